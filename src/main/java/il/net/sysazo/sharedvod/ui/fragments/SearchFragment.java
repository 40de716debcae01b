/*
 * Runs search as a full-screen dialog. Typing feeds a text watcher that waits 300 ms after the
 * last change and then sends the text to SearchManager. Its result callback shows results only if
 * the query still matches the field, and falls back to the saved history when the field holds at
 * most one character. History is read from and written to DBSearchHistoryManager. Tapping a result
 * switches to that result's universe, records it at the front of a history capped near five items,
 * and asks the metadata manager to load it. If it is already on screen, the dialog is dismissed.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_search_history_manager.DBSearchHistoryManager;
import il.net.sysazo.sharedvod.networking.managers.SearchManager;
import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.SearchResultsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;

public class SearchFragment extends DialogFragment implements SearchResultsAdapter.SearchResultsAdapterListener {

    private Activity activity;
    private SearchManager searchManager;
    private DBSearchHistoryManager dbSearchHistoryManager;
    private ArrayList<SearchItem> searchItems, historySearchItems;
    private SearchResultsAdapter searchResultsAdapter;
    private SearchFragmentTextWatcher searchFragmentTextWatcher;
    private LinearLayout historyHeaderLayout;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private EditText editText;
    private TextView clearHistoryButton, noResultsTextView, searchHistoryTextView;
    private FrameLayout noResultsContainer;
    private SearchFragmentDismissListener searchFragmentDismissListener;

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        setUpManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The window animation is set here because the dialog exists by this point. In release
        // builds, FLAG_SECURE also keeps the window's contents out of screenshots and screen
        // capture.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimations;
        if (AppController.isRelease())
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        View view = inflater.inflate(R.layout.search_fragment_layout, container, false);
        // Views must be looked up before setUpUiElements uses them. The false passed to
        // showSearchHistory means an empty history with no text just shows the list area with
        // nothing in it, not the no-results text.
        findViewsById(view);
        setUpUiElements();
        showSearchHistory(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onResume rebuilds the manager and lists if they were nulled here.
        searchItems = null;
        searchManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchManager == null) {
            setUpManager();
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard to open each time the dialog resumes.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field before super.onDismiss means the next time the dialog opens, it
        // starts with an empty query.
        clearEditTextField();
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is told only after the dialog has been dismissed.
        if (searchFragmentDismissListener != null) {
            searchFragmentDismissListener.onSearchFragmentDismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.closeKeyboard(editText);
    }

    /**
     * Set all needed listeners and the translated texts.
     */
    private void setUpUiElements() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.closeKeyboard(editText);
                dismiss();
            }
        });
        editText.setHint(ContentHelperUtils.getTranslationByKey("Search_hint"));
        searchHistoryTextView.setText(ContentHelperUtils.getTranslationByKey("Search_history"));
        clearHistoryButton.setText(ContentHelperUtils.getTranslationByKey("Search_clear_history_btn"));
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setSearchEditTextFilter();
        setTextWatcherTarget(editText);
        setTargetRecyclerView(recyclerView, getActivity());
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the stored history and empties the in-memory copy, then hides the
                // header. The empty list makes displayListData show the no-results state.
                dbSearchHistoryManager.deleteSearchHistory();
                if (historySearchItems != null) {
                    historySearchItems.clear();
                }
                toggleSearchHistoryHeader(false);
                displayListData(historySearchItems);
            }
        });
        editText.requestFocus();

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard when the list is touched. Returning false leaves the touch to
                // the RecyclerView, so scrolling and clicks still work.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });
    }

    private void findViewsById(View view) {
        noResultsContainer = view.findViewById(R.id.search_fragment_no_results_container);
        noResultsTextView = view.findViewById(R.id.search_fragment_no_results_text_view);
        searchHistoryTextView = view.findViewById(R.id.search_fragment_search_history_tv);
        closeButton = view.findViewById(R.id.search_fragment_close_button);
        recyclerView = view.findViewById(R.id.search_results_recycler_view);
        editText = view.findViewById(R.id.search_edit_text);
        historyHeaderLayout = view.findViewById(R.id.search_fragment_history_header);
        clearHistoryButton = view.findViewById(R.id.search_fragment_clear_history_btn);

    }

    /**
     * Filter that rejects input found in the list of special characters below.
     */
    private void setSearchEditTextFilter() {
        // When the typed input is found inside the special-character string, returning an empty
        // sequence drops it. Returning null keeps the input as typed.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                if (source != null && "~#^|$%&*!@%{}<>()*^&".contains("" + source)) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    private void setUpManager() {
        // Makes new, empty result and history lists and new managers. The listener below is how
        // all search results come back.
        searchItems = new ArrayList<>();
        historySearchItems = new ArrayList<>();
        searchManager = new SearchManager();
        dbSearchHistoryManager = new DBSearchHistoryManager();
        searchManager.setSearchManagerListener(new SearchManager.SearchManagerListener() {
            @Override
            public void onSearchResult(SearchResponse searchResponse, String searchQuery) {
                // A response is used only if the field still holds at least two characters and
                // equals the query it answers. For example, a late reply for "ab" that arrives
                // after the user typed "abc" is dropped. Once the field is cut down to one
                // character or none, the history is shown instead.
                toggleSearchHistoryHeader(false);
                if (!editText.getText().toString().isEmpty() && editText.getText().toString().length() > 1) {
                    if (editText.getText().toString().equals(searchQuery)) {
                        searchItems = searchResponse.getSearchResults();
                        displayListData(searchItems);
                    }
                } else {
                    showSearchHistory(true);
                }
            }
        });
    }

    /**
     * A new adapter is made on each call, so the list always shows exactly the given items. A null
     * or empty list goes to the no-results state instead.
     */
    private void displayListData(ArrayList<SearchItem> searchItems) {
        if (searchItems != null && searchItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noResultsContainer.setVisibility(View.GONE);
            searchResultsAdapter = new SearchResultsAdapter(activity, recyclerView, searchItems, this);
            recyclerView.setAdapter(searchResultsAdapter);
            searchResultsAdapter.notifyDataSetChanged();
        } else {
            showNoResultsMessage(true);
        }
    }

    private void showNoResultsMessage(boolean firstShow) {
        // With exactly one character, the empty container shows with blank text. Otherwise,
        // firstShow chooses between the translated no-results message (true) and the plain list
        // (false).
        if (editText.getText().toString().length() == 1) {
            recyclerView.setVisibility(View.GONE);
            noResultsContainer.setVisibility(View.VISIBLE);
            noResultsTextView.setText("");
        } else {
            if (firstShow) {
                recyclerView.setVisibility(View.GONE);
                noResultsContainer.setVisibility(View.VISIBLE);
                String translation = ContentHelperUtils.getTranslationByKey("Search_no_results");
                noResultsTextView.setText(translation);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noResultsContainer.setVisibility(View.GONE);
            }
        }
    }

    private void showSearchHistory(boolean firstShow) {
        // Acts only while the header is hidden, so repeated calls while the history is shown do
        // not reload it. The history is read from the database each time it is shown.
        if (historyHeaderLayout.getVisibility() == View.GONE) {
            if (dbSearchHistoryManager.searchHistoryExist()) {
                toggleSearchHistoryHeader(true);
                historySearchItems = dbSearchHistoryManager.getSearchHistory();
                displayListData(historySearchItems);
            } else {
                showNoResultsMessage(firstShow);
            }
        }
    }

    private void toggleSearchHistoryHeader(boolean show) {
        if (show) {
            historyHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            historyHeaderLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Initializes the targetEditText and and its TextWatcher.
     *
     * @param target the target editText.
     */
    public void setTextWatcherTarget(EditText target) {
        // Every call adds another watcher to the target, so this is meant to run once per view.
        // setUpUiElements does that.
        editText = target;
        searchFragmentTextWatcher = new SearchFragmentTextWatcher();
        target.addTextChangedListener(searchFragmentTextWatcher);
    }

    /**
     * Set the target recyclerview and its layout manager.
     *
     * @param recyclerView targetRecyclerView
     * @param activity     the main activity of the app.
     */
    public void setTargetRecyclerView(RecyclerView recyclerView, Activity activity) {
        // Stores the activity that displayListData and the touch listener use, so this must run
        // before either of them. Tablets get 5 columns and phones 2.
        this.activity = activity;
        this.recyclerView = recyclerView;
        boolean isTablet = Utils.isTablet(activity);
        if (isTablet) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new SupportRTLGridLayoutManager(activity,
                    5));
        } else {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new SupportRTLGridLayoutManager(activity,
                    2));
        }

    }

    /**
     * This class handles the logic of diferent types of text changes that
     * occur inside targetEditText and sends all the information to SearchManager.
     */
    public class SearchFragmentTextWatcher implements TextWatcher {
        private Handler handler;
        private Runnable r;
        /**
         * Cleared on each change after the first, and set again when the delayed search runs.
         */
        private boolean executeCall = true;
        /**
         * These flags make the first onTextChanged and the first afterTextChanged only set
         * themselves and do nothing else.
         */
        private boolean isFirstTimeOnTextChanged = false;
        private boolean isFirstTimeAfterTextChanged = false;

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isFirstTimeOnTextChanged) {
                // Every change after the first restarts the 300 ms delay. If the user types "a",
                // "b" and "c" 100 ms apart, only one search runs, for "abc", 300 ms after the last
                // key.
                handleDeleteAction();
                // A change that inserts at most one character, including a deletion, also asks for
                // the history when at most one character remains in the field.
                if (count <= 1 && s.length() <= 1) {
                    showSearchHistory(true);
                }
            } else {
                isFirstTimeOnTextChanged = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isFirstTimeAfterTextChanged) {
                // onTextChanged runs just before this for the same edit and, after the first edit,
                // clears executeCall, so the search itself is left to the delayed runnable. When
                // the text drops below two characters, the history is shown at once.
                if (!s.toString().isEmpty() && s.toString().length() > 1) {
                    if (executeCall) {
                        searchManager.searchItem(s.toString());
                    }
                } else {
                    showSearchHistory(true);
                }
            } else {
                isFirstTimeAfterTextChanged = true;
            }
        }

        /**
         * Removes any pending delayed search and schedules a new one in 300 ms.
         * While waiting, executeCall is false so direct searches from afterTextChanged are skipped.
         * When the delay passes, executeCall is set back to true and the current text is searched.
         */
        private void handleDeleteAction() {
            executeCall = false;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = new Handler();
            r = new Runnable() {
                public void run() {
                    executeCall = true;
                    // Whatever text is in the field is searched, however short. If this fails, for
                    // example because onDestroy has set searchManager to null, the exception is
                    // ignored.
                    try {
                        searchManager.searchItem(editText.getText().toString());
                    } catch (Exception e) {
                    }
                }
            };
            handler.postDelayed(r, 300);
        }
    }

    /**
     * Opens the clicked search result and stores it in the search history.
     *
     * @param searchItem The SearchItem that was clicked.
     */
    @Override
    public void onShortClick(SearchItem searchItem) {
        // The text is cleared and the universe switched first. Then that universe's stack is
        // cleared down to its root before the item is opened.
        Utils.closeKeyboard(editText);
        clearEditTextField();
        setCurrentUniverseWithUniverseId(searchItem.getUniverseID());
        AppController.getUniversalsStackManager().clearUniverseStackToRoot(searchItem.getUniverseID());
        if (historySearchItems != null) {
            // Items are told apart by id. An item already in the list is not stored again, so its
            // place in the history does not change.
            if (!listContainsItem(searchItem)) {
                handleSearchHistory(searchItem);
            }
        }

        if (searchItem != null) {
            // If the item is already the current fragment, nothing loads and the dialog just
            // closes. Otherwise, editorial items and node items are fetched through different
            // metadata calls.
            if(!AppController.getUniversalsStackManager().isCurrentFragment(AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                            AppController.getUniversalsStackManager().getCurrentFragmentTag(), searchItem.getId())){
                if(searchItem.isEditorial()) {
                    AppController.getMetaDataManager().serviceActionGetEditorialsForSearchResult(
                            searchItem.getId(), searchItem.getParentID(),
                            searchItem.getUniverseID());
                } else {
                    AppController.getMetaDataManager().serviceActionGetNodesForSearchResult(
                            searchItem.getId(), searchItem.getParentID(),
                            searchItem.getUniverseID());
                }
            }else {
                dismiss();
            }
        }
    }

    /**
     * This method will check the searchItem's universe id, with the current universe id
     * (tv, vod, info).
     * If the item's id is not the same as the current id, then set the current universe
     * to the one containing tat id.
     *
     * @param uuid universe id to check.
     */
    private void setCurrentUniverseWithUniverseId(String uuid) {
        String currentUuid;
        try {
            // If the current id is null, equals throws and the catch leaves the universe as it is.
            // A failure while loading the new universe is ignored the same way.
            currentUuid = AppController.getUniversalsStackManager().getUNIVERSE_ID();
            boolean isSameUuid = currentUuid.equals(uuid);
            if (!isSameUuid) {
                MainActivity.getInstance().loadUniverseWithUniverseId(uuid);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clear the text from the edit text.
     */
    private void clearEditTextField() {
        editText.getText().clear();
    }

    @Override
    public void onLongClick(SearchItem searchItem) {
        // A long press only clears the query.
        clearEditTextField();
    }

    public void setSearchFragmentDismissListener(SearchFragmentDismissListener searchFragmentDismissListener) {
        this.searchFragmentDismissListener = searchFragmentDismissListener;
    }

    @Override
    public String toString() {
        return "SearchFragment{" +
                "activity=" + activity +
                ", searchManager=" + searchManager +
                ", dbSearchHistoryManager=" + dbSearchHistoryManager +
                ", searchItems=" + searchItems +
                ", historySearchItems=" + historySearchItems +
                ", searchResultsAdapter=" + searchResultsAdapter +
                ", fragmentTextWatcher=" + searchFragmentTextWatcher +
                ", historyHeaderLayout=" + historyHeaderLayout +
                ", closeButton=" + closeButton +
                ", recyclerView=" + recyclerView +
                ", editText=" + editText +
                ", clearHistoryButton=" + clearHistoryButton +
                ", noResultsTextView=" + noResultsTextView +
                ", searchHistoryTextView=" + searchHistoryTextView +
                ", noResultsContainer=" + noResultsContainer +
                ", searchFragmentDismissListener=" + searchFragmentDismissListener +
                '}';
    }

    private boolean listContainsItem(SearchItem searchItem) {
        for (SearchItem item : historySearchItems) {
            if (item.getId().equals(searchItem.getId())) {
                return true;
            }
        }
        return false;
    }

    private void handleSearchHistory(SearchItem searchItem) {
        // The history is reloaded from the database, not taken from the in-memory list, and the
        // new item goes first so the newest is at the front. With six entries, the loop reaches i
        // = 5 and remove(5) drops the oldest, leaving five. The list is then wrapped in a
        // SearchResponse so its JSON form can be stored.
        historySearchItems = dbSearchHistoryManager.getSearchHistory();
        historySearchItems.add(0, searchItem);
        if (historySearchItems.size() > 5) {
            for (int i = 0; i < new ArrayList<SearchItem>(historySearchItems).size(); i++) {
                if (i >= 5) {
                    historySearchItems.remove(i);
                }
            }
        }
        SearchResponse response = new SearchResponse();
        response.setSearchResults(historySearchItems);
        dbSearchHistoryManager.insertSearchHistory(response.createJSONObject());
    }


    public interface SearchFragmentDismissListener {
        void onSearchFragmentDismiss();
    }
}
