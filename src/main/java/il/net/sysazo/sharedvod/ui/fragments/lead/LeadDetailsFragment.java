/*
 * Shows a dialog that collects first name, last name, phone and email plus terms and marketing
 * checkboxes, keeping every value in a LeadDetailsInteractor and redrawing the form from it. Each
 * edit passes through a MyTextWatcher, which validates the field, writes the value into the
 * interactor and calls bindScreen. bindScreen detaches the watchers, copies interactor state back
 * into the views, reattaches the watchers, then sets the submit button and the field underline
 * colors. Checkbox clicks toggle interactor flags and rebind the same way. Submit goes to the
 * interactor, and the result comes back through onSubmitSuccess or onSubmitFailure; both dismiss
 * and ask the host listener to play the editorial.
 */
package il.net.sysazo.sharedvod.ui.fragments.lead;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.LeadDetailsInteractor;
import il.net.sysazo.sharedvod.networking.models.input_validator.InputValidatorBuilder;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

/**
 * Acts as the click, touch and editor-action listener for its own views, and as the ILeadResponse
 * target that the interactor reports submit results to. setILeadDeatilsListener must be called
 * before the terms link is tapped, a submit result arrives or the dialog is dismissed, because
 * those paths call the listener without a null check.
 */
public class LeadDetailsFragment extends DialogFragment implements
        ILeadResponse,
        View.OnClickListener,
        View.OnTouchListener,
        TextView.OnEditorActionListener {

    // View Components
    private Button btnSubmit;
    /**
     * The checked state shown here is overwritten from the interactor on each bindScreen, so the
     * interactor, not the widget, holds the real value.
     */
    private CheckBox cbTerms;
    private CheckBox cbSubscriber;
    private TextView tvTopTitle;

    // TextWatcher
    private MyTextWatcher nameTextWatcher;
    /**
     * Watchers are kept in fields so the same instances can be detached and reattached by
     * removeWatchers and addWatchers.
     */
    private MyTextWatcher lastNameTextWatcher;
    private MyTextWatcher phoneTextWatcher;
    private MyTextWatcher emailTextWatcher;

    /*
      Text View
     */
    // TextViews
    private TextView tvTerms;
    private TextView tvSubscriber;
    private TextView tvSubTitle;

    /*
      TextInputEditText
     */
    private TextInputEditText textInputETName;
    private TextInputEditText textInputETLastName;
    private TextInputEditText textInputETPhone;
    private TextInputEditText textInputETEmail;

    /*
      TextInputEditTextLayout
     */
    private TextInputLayout inputNameLayout;
    private TextInputLayout inputETLastNameLayout;
    private TextInputLayout inputETPhoneLayout;
    private TextInputLayout inputETEmailLayout;

    // Listener
    private ILeadDetailsListener iLeadDetailsListener;

    // Interactor
    private LeadDetailsInteractor leadDetailsInteractor;

    /**
     * Runs once per fragment instance, before any view exists, so the interactor outlives view
     * recreation and still holds the typed values when a new view is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);

        // Initialize leadDetailsInteractor
        leadDetailsInteractor = new LeadDetailsInteractor(LeadDetailsFragment.this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lead_details_fragment, container, false);
    }

    /**
     * Order matters: views must be found first, translations must be set before
     * setTermsTextClickable reads tvTerms, and watchers must be created before setListeners
     * registers them.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        setTranslations();

        createWatchers();

        setListeners();

        setFirstTimeFocus();

        setTermsTextClickable();
    }

    // ------------------------------------------ Init Views ---------------------------------
    private void findViews(View view) {

        // TextInputEditText
        textInputETName = view.findViewById(R.id.tiet_name);
        textInputETLastName = view.findViewById(R.id.tiet_last_name);
        textInputETPhone = view.findViewById(R.id.tiet_phone);
        textInputETEmail = view.findViewById(R.id.tiet_email);

        // TextInputEditTextLayout
        inputNameLayout = view.findViewById(R.id.tiet_name_layout);
        inputETLastNameLayout = view.findViewById(R.id.tiet_last_name_layout);
        inputETPhoneLayout = view.findViewById(R.id.tiet_phone_layout);
        inputETEmailLayout = view.findViewById(R.id.tiet_email_layout);

        // Submit button
        btnSubmit = view.findViewById(R.id.btn_submit);

        // TextViews
        tvTerms = view.findViewById(R.id.tv_terms);
        tvTopTitle = view.findViewById(R.id.tv_top_title);
        tvSubTitle = view.findViewById(R.id.tv_sub_title);

        // CheckBoxes
        cbTerms = view.findViewById(R.id.cb_terms);
        cbSubscriber = view.findViewById(R.id.cb_subscriber);
        tvSubscriber = view.findViewById(R.id.tv_subscriber);
    }

    /**
     * Set all translation values
     */
    private void setTranslations() {
        // Top title
        String topTitle = ContentHelperUtils.getTranslationByKey("Leadform_header");

        tvTopTitle.setText(topTitle);

        // SubTitle
        String subTitle = ContentHelperUtils.getTranslationByKey("LeadForm_text");

        tvSubTitle.setText(subTitle);

        // Name TI
        String nameHint = ContentHelperUtils.getTranslationByKey("LeadForm_NameHolder");

        inputNameLayout.setHint(nameHint);

        // Last Name TI
        String lastNameHint = ContentHelperUtils.getTranslationByKey("LeadForm_SurNameHolder");

        inputETLastNameLayout.setHint(lastNameHint);

        // Phone TI
        String phoneHint = ContentHelperUtils.getTranslationByKey("LeadForm_MobileHolder");

        inputETPhoneLayout.setHint(phoneHint);

        // Email TI
        String emailHint = ContentHelperUtils.getTranslationByKey("LeadForm_EmailHolder");

        inputETEmailLayout.setHint(emailHint);

        // Terms
        String terms = ContentHelperUtils.getTranslationByKey("LeadForm_TOU");
        // setTermsTextClickable later reads this text back and marks its tail as a link, so the
        // link string must be the last part of this translation.
        tvTerms.setText(terms);

        // Subscribe
        String subscribeTerms = ContentHelperUtils.getTranslationByKey("LeadForm_MarketingConsent");
        tvSubscriber.setText(subscribeTerms);

        // Submit
        String submit = ContentHelperUtils.getTranslationByKey("LeadForm_Button");
        btnSubmit.setText(submit);
    }

    /**
     * Each watcher is bound to one field and switches on that field's id to decide what to
     * validate and store.
     */
    private void createWatchers() {
        nameTextWatcher = new MyTextWatcher(textInputETName);
        lastNameTextWatcher = new MyTextWatcher(textInputETLastName);
        emailTextWatcher = new MyTextWatcher(textInputETEmail);
        phoneTextWatcher = new MyTextWatcher(textInputETPhone);
    }

    // ------------------------------------------ Setup Listeners ----------------------------
    private void setListeners() {
        // -- OnClick Listeners -----------------------------
        addClick();

        // -- Text Watchers ---------------------------------
        addWatchers();

        // -- On Editor Action -------------------------------
        addEditorActions();

        // -- Touch Listeners	------------------------------
        addTouch();
    }

    /**
     * Add on click listener
     */
    private void addClick() {
        // All three views share onClick, which tells them apart by id.
        btnSubmit.setOnClickListener(LeadDetailsFragment.this);

        cbTerms.setOnClickListener(LeadDetailsFragment.this);

        cbSubscriber.setOnClickListener(LeadDetailsFragment.this);
    }

    /**
     * Add text watchers
     */
    private void addWatchers() {
        textInputETName.addTextChangedListener(nameTextWatcher);

        textInputETLastName.addTextChangedListener(lastNameTextWatcher);

        textInputETPhone.addTextChangedListener(phoneTextWatcher);

        textInputETEmail.addTextChangedListener(emailTextWatcher);
    }

    /**
     * Add on editor action
     */
    private void addEditorActions() {
        textInputETName.setOnEditorActionListener(LeadDetailsFragment.this);

        textInputETLastName.setOnEditorActionListener(LeadDetailsFragment.this);

        textInputETPhone.setOnEditorActionListener(LeadDetailsFragment.this);

        textInputETEmail.setOnEditorActionListener(LeadDetailsFragment.this);
    }

    /**
     * Add on touch listener
     */
    private void addTouch() {
        // A touch on the root view, outside the fields, reaches onTouch, which hides the keyboard
        // and clears focus.
        View view = getView();

        if (view != null) {
            view.setOnTouchListener(LeadDetailsFragment.this);
        }
    }

    // ------------------------------------------ Focus --------------------------------------
    private void setFirstTimeFocus() {
        // Focusing the name field first puts the cursor in the first input when the dialog opens.
        textInputETName.requestFocus();
    }

    // ------------------------------------------ Text View Clickable -------------------------
    private void setTermsTextClickable() {
        String termsTXT = "Leadform_TOU_LinkString";

        // The link text is looked up separately from the full terms text and must match its
        // ending.
        String partOfText = ContentHelperUtils.getTranslationByKey(termsTXT);
        SpannableString ss = new SpannableString(tvTerms.getText().toString());
        // The link text is the tail of the terms text
        int startIndex = ss.length() - partOfText.length();

        ClickableSpan recipeMain = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link asks the host to show the terms.
                iLeadDetailsListener.showTerms();
            }
        };
        // INCLUSIVE_EXCLUSIVE means text inserted at the start of the span joins it, and text
        // inserted at its end does not.
        ss.setSpan(recipeMain, startIndex, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTerms.setText(ss);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the link would not respond.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        Context context = getContext();
        if (context != null) {
            tvTerms.setLinkTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    // ------------------------------------------ onResume -----------------------------------
    @Override
    public void onResume() {
        super.onResume();

        // Redraws the form from the interactor each time the dialog resumes.
        bindScreen();
    }

    // ------------------------------------------ Bind Screen --------------------------------
    public void bindScreen() {
        // Remove watchers
        removeWatchers();

        // Set Texts
        setText();

        // Set Checks
        setChecksBox();

        // Add watchers
        addWatchers();

        // Is Submit valid
        if (isValidToSubmit()){
            btnSubmitOn();
        } else {
            btnSubmitOff();
        }

        // Change InputEditText bottom line color if needed
        changeInputEditTextBottomLineIfNeeded(textInputETName, leadDetailsInteractor.isNameIsValid());

        // Change InputEditText bottom line color if needed
        changeInputEditTextBottomLineIfNeeded(textInputETLastName, leadDetailsInteractor.isLastNameIsValid());

        // Change InputEditText bottom line color if needed
        changeInputEditTextBottomLineIfNeeded(textInputETPhone, leadDetailsInteractor.isPhoneIsValid());

        // Change InputEditText bottom line color if needed
        changeInputEditTextBottomLineIfNeeded(textInputETEmail, leadDetailsInteractor.isEmailIsValid());
    }

    /**
     * Detaching the watchers matters because setText and editable changes would otherwise call
     * afterTextChanged again, which calls bindScreen, and so on.
     */
    private void removeWatchers() {
        textInputETName.removeTextChangedListener(nameTextWatcher);

        textInputETLastName.removeTextChangedListener(lastNameTextWatcher);

        textInputETPhone.removeTextChangedListener(phoneTextWatcher);

        textInputETEmail.removeTextChangedListener(emailTextWatcher);
    }

    private void setText() {
        // setText replaces the whole content and moves the cursor, so each field's cursor end is
        // saved first and restored afterward.
        int nameSelection = textInputETName.getSelectionEnd();

        int lastNameSelection = textInputETLastName.getSelectionEnd();

        int phoneSelection = textInputETPhone.getSelectionEnd();

        int emailSelection = textInputETEmail.getSelectionEnd();

        // Fields show the interactor's values, so the interactor's copy is what the user sees
        // after each rebind.
        textInputETName.setText(leadDetailsInteractor.getFirstName());

        textInputETLastName.setText(leadDetailsInteractor.getLastName());

        textInputETPhone.setText(leadDetailsInteractor.getPhone());

        textInputETEmail.setText(leadDetailsInteractor.getEmail());

        setCourserToEditText(nameSelection, lastNameSelection, phoneSelection, emailSelection);
    }

    /**
     * Restore the cursor position of each field
     */
    private void setCourserToEditText(int nameSelection, int lastNameSelection, int phoneSelection, int emailSelection) {
        // Puts each cursor back at the position saved before setText, so typing in the middle of a
        // field continues where it was.
        textInputETName.setSelection(nameSelection);

        textInputETLastName.setSelection(lastNameSelection);

        textInputETPhone.setSelection(phoneSelection);

        textInputETEmail.setSelection(emailSelection);
    }

    private void setChecksBox() {
        // Checkbox states always come from the interactor, even right after a click has changed
        // the widget.
        cbSubscriber.setChecked(leadDetailsInteractor.isSubscriberOn());

        cbTerms.setChecked(leadDetailsInteractor.isTermsOn());
    }

    /**
     * Is valid to submit
     *
     * @return true if valid
     */
    private boolean isValidToSubmit() {
        // Submit rules live in the interactor; this fragment only reflects the answer.
        return leadDetailsInteractor.isValidToSubmit();
    }

    private void btnSubmitOn() {
        // Red and enabled marks a form that can be sent. Grey and disabled, below, blocks submit
        // until the interactor accepts the data.
        btnSubmit.setBackgroundColor(Color.RED);
        btnSubmit.setEnabled(true);
    }

    private void btnSubmitOff() {
        btnSubmit.setBackgroundColor(Color.LTGRAY);
        btnSubmit.setEnabled(false);
    }

    /**
     * Is input is valid to validate
     */
    private void changeInputEditTextBottomLineIfNeeded(TextInputEditText textInputEditText, boolean isFieldValid) {
        // Used on every bindScreen for each of the four fields, with the interactor's validity
        // flag for that field.
        Context context = getContext();

        // Does nothing while the fragment is detached (no context) or the field has no text
        // object.
        if (textInputEditText.getText() == null || context == null) {
            return;
        }

        // Field is empty, change line to white
        if (textInputEditText.getText().toString().isEmpty()) {
            // An empty field always gets the white line, so fields not yet filled in are not
            // flagged red.
            changeInputEditTextBottomLine(textInputEditText, ContextCompat.getDrawable(context, R.drawable.rect_edit_text_white_line));
            return;
        }

        // A non-empty field gets the red line only when the interactor says it is invalid, for
        // example an email the interactor rejects.
        if (isFieldValid) {
            // Field is valid to submit change to white
            changeInputEditTextBottomLine(textInputEditText, ContextCompat.getDrawable(context, R.drawable.rect_edit_text_white_line));
        } else {
            // Field is not valid to submit change color
            changeInputEditTextBottomLine(textInputEditText, ContextCompat.getDrawable(context, R.drawable.rect_edit_text_red_line));
        }
    }

    /**
     * Change drawable Bottom Line
     *
     * @param drawable to change
     */
    private void changeInputEditTextBottomLine(TextInputEditText textInputEditText, Drawable drawable) {
        // The bottom line is drawn by the field's background drawable, so swapping the background
        // changes its color.
        textInputEditText.setBackground(drawable);
    }

    // ------------------------------------------ On Click --------------------------------------
    @Override
    public void onSubmitSuccess() {
        // Success to subscribe
        dismiss();

        // Records the submission after dismiss has been requested and before the host is asked to
        // play.
        saveLeadInSharedPreferences();

        // Play editorial
        playEditorial();
    }

    @Override
    public void onSubmitFailure() {
        // A failed submit also closes the form and continues to playback, so the user is not held
        // at the form.
        dismiss();

        playEditorial();
    }

    // Remember that the lead form was submitted
    private void saveLeadInSharedPreferences() {
        // Stored in a static field of MainActivity, so the value lasts only as long as the app
        // process.
        MainActivity.didSumbitLeadForm = true;
    }

    // Play Editorial
    private void playEditorial() {
        // The host decides what playing the editorial means; this fragment only signals it.
        iLeadDetailsListener.playEditorial();
    }

    /**
     * Submit form to service
     */
    private void submit() {
        // The result comes back through onSubmitSuccess or onSubmitFailure, not as a return value.
        leadDetailsInteractor.sendDataToServer();
    }

    @Override
    public void onClick(View view) {
        // Each view is told apart by its id.
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;

            case R.id.cb_terms:
                // The interactor flag is toggled first, and bindScreen then sets the checkbox and
                // the submit button from it.
                toggleTermsCheck();

                bindScreen();
                break;

            case R.id.cb_subscriber:
                toggleSubscriberCheck();

                bindScreen();
                break;
        }
    }

    private void toggleTermsCheck() {
        leadDetailsInteractor.toggleTermsCheck();
    }

    private void toggleSubscriberCheck() {
        leadDetailsInteractor.toggleSubscriberCheck();
    }

    // ------------------------------------------ On Touch ----------------------------------------
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Hides the soft keyboard on any touch outside the fields.
        Utils.closeKeyboard(view);

        // Clear text focus
        clearTextInputFocus();

        // Returning false leaves the touch unconsumed, so other handling of the event still runs.
        return false;
    }

    /**
     * Clear text input focus
     */
    public void clearTextInputFocus() {
        textInputETEmail.clearFocus();

        textInputETName.clearFocus();

        textInputETLastName.clearFocus();

        textInputETPhone.clearFocus();
    }

    // ------------------------------------------ On Editor Action ----------------------------------
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Go to next Editor action
        if (actionId == EditorInfo.IME_ACTION_NEXT) {

            // Perform action on Key press
            switch (textView.getId()) {
                // NEXT moves focus in order: name, last name, phone, email. NEXT on the email
                // field changes nothing.
                case R.id.tiet_name:
                    textInputETLastName.requestFocus();
                    break;

                case R.id.tiet_last_name:
                    textInputETPhone.requestFocus();
                    break;

                case R.id.tiet_phone:
                    textInputETEmail.requestFocus();
                    break;
            }
            // Returning true consumes every NEXT, so the IME does not move focus on its own.
            return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            // DONE clears focus only on the email field, and false is returned so the TextView's
            // default DONE handling, such as hiding the keyboard, still runs.
            if (textView.getId() == R.id.tiet_email) {
                textInputETEmail.clearFocus();
            }
        }
        return false;
    }

    // ------------------------------------------ on Dismiss --------------------------------------
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is closed before the host is notified, since the dialog window that owned
        // it is going away.
        super.onDismiss(dialog);

        if (getView() != null) {
            Utils.closeKeyboard(getView());
        }

        // Notifies the host on every dismiss, including after a submit result and after a cancel.
        iLeadDetailsListener.onDismiss();
    }

    // ------------------------------------------ Getter Setter -----------------------------------
    public void setILeadDeatilsListener(ILeadDetailsListener iLeadDetailsListener) {
        this.iLeadDetailsListener = iLeadDetailsListener;
    }

    // ------------------------------------------ Watcher -----------------------------------------
    public class MyTextWatcher implements TextWatcher {
        /**
         * The field this watcher serves, checked by id in each callback.
         */
        TextInputEditText textInputEditText;
        /**
         * The cursor end saved just before an edit, used by validationInput to put the cursor back
         * when the edit is rejected.
         */
        int selected = 0;

        MyTextWatcher(TextInputEditText textInputEditText) {
            this.textInputEditText = textInputEditText;
        }

        /**
         * Runs before the edit is applied, so charSequence still holds the previous text.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                      int after) {
            // get cursor position
            switch (textInputEditText.getId()) {
                case R.id.tiet_name:
                    selected = textInputEditText.getSelectionEnd();
                    // Stores the pre-edit name so that setVariables can read it back from the
                    // interactor as the last value to restore.
                    leadDetailsInteractor.setFirstName(charSequence.toString());
                    break;

                case R.id.tiet_last_name:
                    selected = textInputEditText.getSelectionEnd();
                    leadDetailsInteractor.setLastName(charSequence.toString());
                    break;

                case R.id.tiet_phone:
                    // Only the cursor is saved for phone. Its restore value is whatever
                    // afterTextChanged last stored with setPhone.
                    selected = textInputETPhone.getSelectionEnd();
                    break;
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        /**
         * Watchers are detached while the value is validated and stored, because validationInput
         * may rewrite the editable, which would fire this watcher again.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // Remove watchers
            removeWatchers();

            // Set Variable
            setVariables(editable);

            // Add watchers
            addWatchers();

            // Bind screen
            bindScreen();
        }

        /**
         * Validation runs before the value is stored. After a rejection the editable already holds
         * the old value, so storing it keeps the previous value.
         */
        private void setVariables(Editable editable) {
            switch (textInputEditText.getId()) {
                case R.id.tiet_name:
                    validationInput(textInputETName, editable, leadDetailsInteractor.getFirstName());
                    leadDetailsInteractor.setFirstName(editable.toString());
                    break;

                case R.id.tiet_last_name:
                    validationInput(textInputETLastName, editable, leadDetailsInteractor.getLastName());
                    leadDetailsInteractor.setLastName(editable.toString());
                    break;

                case R.id.tiet_phone:
                    validationInput(textInputETPhone, editable, leadDetailsInteractor.getPhone());
                    leadDetailsInteractor.setPhone(editable.toString());
                    break;

                // Email is stored without validation here. Its validity shows only through the
                // underline color and the submit button.
                case R.id.tiet_email:
                    leadDetailsInteractor.setEmail(editable.toString());
                    break;
            }
        }

        /**
         * If input is not valid keep he's last stage and clear the entry value
         *
         * @param textInputEditText to put the value
         * @param editable          to set value
         * @param lastValidValue    for the editable string
         */
        private void validationInput(TextInputEditText textInputEditText, Editable editable,
                                     String lastValidValue) {
            // Set true only when a name, last name or phone value fails its check. Other fields
            // are never reverted.
            boolean isClearAllValues = false;

            // Validate edit text
            switch (textInputEditText.getId()) {

                case R.id.tiet_name:
                case R.id.tiet_last_name:
                    // Names must pass the alphabetic check and a maximum length of 15.
                    isClearAllValues = !InputValidatorBuilder.inputValidator()
                            .isAlphabetic(true).setMaxLength(15).isValid(editable.toString());
                    break;

                case R.id.tiet_phone:
                    // Phone must pass the numeric check and a maximum length of 10, so an 11th
                    // digit is rejected.
                    isClearAllValues = !InputValidatorBuilder.inputValidator().
                            isNumeric(true).setMaxLength(10).isValid(editable.toString());
                    break;
            }

            if (isClearAllValues) {
                // Replaces the rejected text with the last value. For example, typing "1" after
                // "Dan" gives "Dan1", which fails the alphabetic check and is turned back into
                // "Dan".
                editable.clear();
                editable.append(lastValidValue);

                // Puts the cursor back where it was before the rejected edit, position 3 in the
                // "Dan" example.
                textInputEditText.setSelection(selected);
            }
        }
    }

    /**
     * The interface to communicate between activity and fragment
     */
    public interface ILeadDetailsListener {
        /**
         * Called when the clickable terms link is tapped.
         */
        void showTerms();

        /**
         * Called from onDismiss after the keyboard is closed.
         */
        void onDismiss();

        /**
         * Called after a submit result, whether it succeeded or failed.
         */
        void playEditorial();
    }
}
