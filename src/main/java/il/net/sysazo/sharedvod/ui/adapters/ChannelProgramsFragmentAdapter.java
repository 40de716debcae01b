/*
 * Shows a channel's program schedule in a RecyclerView. The program airing now gets a richer row
 * that can host the shared live player, a bookmark progress bar and action buttons; every other
 * program gets a plainer row. Each Program carries its own view type, expanded flag and more-info
 * flag: fixItemsLayoutInfo sets the first two, clicks change them, and onBindViewHolder reads them
 * back, so a full notifyDataSetChanged redraws every row from that state. The adapter remembers
 * the last bound current-program holder, and the progress, lock and player methods act on that
 * holder. The RecyclerView used to map clicked views to positions comes from the four-argument
 * constructor or from onAttachedToRecyclerView.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderChannelProgram;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderCurrentProgram;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;

import java.util.ArrayList;

public class ChannelProgramsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the position of an expanded current-program row that is tapped while it holds the
     * shared player.
     */
    private ChannelProgramsFragmentAdapterListener fragmentAdapterListener;
    private ChannelProgramsFragmentInitilizedListener channelProgramFragmentInitializedCallback;
    private ArrayList<Program> programArrayList;
    private Channel channel;
    private Activity activity;
    /**
     * Built at construction from the channel's number and title, followed by "primary" or
     * "secondary" depending on which constructor ran, and exposed through getTag.
     */
    private String tag;
    /**
     * False after the three-argument constructor and true after the four-argument one;
     * setInitialized can change it later.
     */
    private boolean isInitialized;

    /**
     * Both click handlers need this to turn the clicked view into an adapter position.
     */
    private RecyclerView recyclerView;
    private boolean displayRTL = false;
    private boolean isVideoFragmentAdded = false;
    /**
     * One flag shared by all rows for the more-info panel. A toggle click flips it, and a row
     * click resets it to true while clearing every program's moreInfo, so the first toggle after a
     * row click opens the panel.
     */
    private boolean isCollapsed = true;
    /**
     * The page index passed in at construction, returned unchanged by getFragmentPosition.
     */
    private int fragmentPosition = 0;
    private Handler bookmarkProggressHandler;
    /**
     * Holder of the most recently bound view type 9 row. The progress bar, lock icon and shared
     * player methods all work through it and check it for null first, except updateProgressBar.
     */
    private ItemViewHolderCurrentProgram itemViewHolderCurrentProgram;
    private boolean firstCall=true;

    /**
     * Leaves recyclerView unset and assigns no view types, so the programs keep whatever layout
     * info they already carry until setList or setChannelData runs fixItemsLayoutInfo.
     */
    public ChannelProgramsFragmentAdapter(Activity activity, Channel channel, int position) {
        setInitialized(false);
        this.channel = channel;
        this.programArrayList = channel.getProgramArrayList();
        this.activity = activity;
        this.fragmentPosition = position;
        tag = channel.getTechnical().getTvChannel() + " " + channel.getChannelEditorial().getTitle() + " primary";
    }


    /**
     * Marks the adapter initialized and keeps the RecyclerView for click handling; setHasFixedSize
     * tells the RecyclerView that adapter changes do not alter its own size.
     */
    public ChannelProgramsFragmentAdapter(Activity activity,
                                          Channel channel,
                                          RecyclerView recyclerView,
                                          int position) {
        setInitialized(true);
        this.channel = channel;
        this.programArrayList = channel.getProgramArrayList();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.recyclerView.setHasFixedSize(true);
        this.fragmentPosition = position;
        tag = channel.getTechnical().getTvChannel() + " " + channel.getChannelEditorial().getTitle() + " secondary";
        // View types are assigned only when there are at least two programs; a single program
        // keeps whatever layout info it arrived with.
        if (this.programArrayList.size() > 1) {
            fixItemsLayoutInfo(this.programArrayList);
        }

    }

    /**
     * Must be set before the expanded current-program row is tapped while it holds the player,
     * because onProgramClicked is called on this listener directly.
     */
    public void setChannelProgramsFragmentAdapterListener(ChannelProgramsFragmentAdapterListener callback) {
        this.fragmentAdapterListener = callback;
    }

    public void setChannelProgramFragmentInitializedListener(ChannelProgramsFragmentInitilizedListener channelProgramFragmentInitilizedListener) {
        this.channelProgramFragmentInitializedCallback = channelProgramFragmentInitilizedListener;
    }

    /**
     * Zeroing the bar makes the next setProgressBar animate from zero again instead of jumping
     * straight to the bookmark.
     */
    public void resetProgressBar() {
        if (itemViewHolderCurrentProgram != null) {
            itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar.setProgress(0);
        }
    }

    public String getTag() {
        return tag;
    }

    public interface ChannelProgramsFragmentAdapterListener {
        void onProgramClicked(int position);
    }

    /**
     * The adapter only stores this listener through setChannelProgramFragmentInitializedListener;
     * fragmentInitialized is not called anywhere in this class.
     */
    public interface ChannelProgramsFragmentInitilizedListener {
        void fragmentInitialized(int position);
    }

    // Layout info 9 marks the program airing now, 10 every other program.
    private void fixItemsLayoutInfo(ArrayList<Program> list) {
        // The helper picks the index of the program airing now, and the list must be non-empty
        // since that index is read with get. Example: for five programs with the third on air,
        // index 2 becomes type 9 and expanded, while indexes 0, 1, 3 and 4 become type 10 and
        // collapsed.
        int currentProgramPositoin = ContentHelperUtils.getPositionOfCurrentProgramByTime(list);
        list.get(currentProgramPositoin).setLayoutInfo(9);
        list.get(currentProgramPositoin).setExpandedView(true);
        // Every other item in list gets type 10 and is collapsed.
        for (int i = 0; i < list.size(); i++) {
            if (i != currentProgramPositoin) {
                list.get(i).setLayoutInfo(10);
                list.get(i).setExpandedView(false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view types 9 and 10 produce a holder; any other layout info leaves vh null.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 9:
                // Type 9 rows inflate the layout SharedVodLayoutManager returns for class 7, and
                // type 10 rows use class 8.
                View v = LayoutInflater.from(parent.getContext()).inflate(SharedVodLayoutManager.getLayoutForClass(7), parent, false);
                vh = new ItemViewHolderCurrentProgram(activity, v, new ItemViewHolderCurrentProgram.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        // Audio is resumed on the playing manager's linear listener whenever one
                        // is registered, before the expand logic runs.
                        if (AppController.getPlayingManager().getPlayingManagerLinearListener() != null)
                            AppController.getPlayingManager().getPlayingManagerLinearListener().resumeAudio();
                        // The position comes from recyclerView, which the four-argument
                        // constructor or onAttachedToRecyclerView sets.
                        int position = recyclerView.getChildLayoutPosition(view);
                        Program program = programArrayList.get(position);
                        // The first tap on a collapsed current-program row expands it, collapses
                        // every other row and closes every more-info panel. It then redraws all
                        // rows so each holder rebinds from the updated flags.
                        if (!program.isExpandedView()) {
                            program.setExpandedView(true);
                            for (int i = 0; i < programArrayList.size(); i++) {
                                if (position != i) {
                                    programArrayList.get(i).setExpandedView(false);
                                }
                                programArrayList.get(i).setMoreInfo(false);
                            }
                            isCollapsed = true;
                            notifyDataSetChanged();
                        } else {
                            // A tap on the already expanded row reaches the listener only when
                            // that row holds the shared player; otherwise the tap does nothing.
                            if (needToOpenFullScreen()) {
                                fragmentAdapterListener.onProgramClicked(position);
                            }
                        }
                    }

                    @Override
                    public void onLongClick(View view) {
                    }
                });
                break;
            case 10:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(SharedVodLayoutManager.getLayoutForClass(8), parent, false);
                vh = new ItemViewHolderChannelProgram(activity, v2, new ItemViewHolderChannelProgram.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View view) {
                        // On phones, a tap on any other program pauses the live audio; on tablets
                        // the audio keeps playing.
                        if (AppController.getPlayingManager().getPlayingManagerLinearListener() != null && !Utils.isTablet(activity))
                            AppController.getPlayingManager().getPlayingManagerLinearListener().pauseAudio();
                        int position = recyclerView.getChildLayoutPosition(view);
                        Program program = programArrayList.get(position);
                        // Unlike the current-program row, a tap on an already expanded row here
                        // has no extra action. It repeats the collapse of the other rows and the
                        // full redraw.
                        if (!program.isExpandedView()) {
                            program.setExpandedView(true);
                        }
                        for (int i = 0; i < programArrayList.size(); i++) {
                            if (position != i) {
                                programArrayList.get(i).setExpandedView(false);
                            }
                            programArrayList.get(i).setMoreInfo(false);
                        }
                        isCollapsed = true;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onLongClick(View view) {

                    }
                });
                break;
            default:
                break;
        }
        return vh;
    }

    /**
     * True only when a current-program row has been bound and its holder contains the shared
     * linear player, which setVideoView sets and removeVideoView clears.
     */
    private boolean needToOpenFullScreen() {
        if (itemViewHolderCurrentProgram != null && itemViewHolderCurrentProgram.isContainSharedLinear()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // photoUrl keeps its initial value unless the program has at least one promo image.
        String photoUrl = "";
        switch (holder.getItemViewType()) {
            case 9:
                // Storing this holder lets the progress, lock and player methods reach the
                // current-program row later. Binding any other type 9 row replaces it.
                itemViewHolderCurrentProgram = (ItemViewHolderCurrentProgram) holder;
                if (programArrayList.get(position).isExpandedView()) {
                    itemViewHolderCurrentProgram.collapsed_view_container.setVisibility(View.GONE);
                    itemViewHolderCurrentProgram.expanded_view_container.setVisibility(View.VISIBLE);
                    itemViewHolderCurrentProgram.programName.setText(programArrayList.get(position).getTitle());
                    // Only the first language entry of the genre is shown; when there are no
                    // entries, the genre text keeps whatever it held before.
                    if (!programArrayList.get(position).getGenre().getLang().isEmpty()) {
                        itemViewHolderCurrentProgram.genereTextView.setText(programArrayList.get(position).getGenre().getLang().get(0).getTitle());
                    }
                    // For the "next" flavor, the program's rating is adjusted through Utils before
                    // its title is read.
                    if (AppController.getFlavoreName().equals("next")) {
                        Utils.fixProgramRating(programArrayList.get(position));
                    }
                    // The white separator is shown only when there is a rating title beside it.
                    if (programArrayList.get(position).getRating().getTitle().isEmpty()) {
                        itemViewHolderCurrentProgram.whiteLine.setVisibility(View.GONE);
                    } else {
                        itemViewHolderCurrentProgram.whiteLine.setVisibility(View.VISIBLE);
                    }
                    itemViewHolderCurrentProgram.ratingTextView.setText(programArrayList.get(position).getRating().getTitle());

                    final String startTime = ContentHelperUtils.getDateFromMilli(programArrayList.get(position).getPeriod().getStart(), "HH:mm");
                    String end = ContentHelperUtils.getDateFromMilli(programArrayList.get(position).getPeriod().getEnd(), "HH:mm");
                    String programDay = ContentHelperUtils.getDayNameFromMilli(programArrayList.get(position).getPeriod().getStart());
                    // The "tricom" flavor shows the whole day name. Other flavors split it on
                    // spaces and show the second word, falling back to the whole string if that
                    // entry is null.
                    if (AppController.getFlavoreName().equals("tricom")) {
                        itemViewHolderCurrentProgram.dayTextView.setText(programDay);
                    } else {
                        try {
                            String[] partialDay = programDay.split(" ");
                            if (partialDay[1] != null) {
                                itemViewHolderCurrentProgram.dayTextView.setText(partialDay[1]);
                            } else {
                                itemViewHolderCurrentProgram.dayTextView.setText(programDay);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    // The date shows day and month, so a start on the 5th of March reads 05.03;
                    // the time row joins start and end, for example 20:00-21:30.
                    itemViewHolderCurrentProgram.dateTextView.setText(ContentHelperUtils.getDateFromMilli(programArrayList.get(position).getPeriod().getStart(), "dd.MM"));
                    itemViewHolderCurrentProgram.timeTextView.setText(startTime + "-" + end);
                    itemViewHolderCurrentProgram.synopsisTextView.setText(programArrayList.get(position).getSynopsis());
                    itemViewHolderCurrentProgram.moreInfoTextTV.setText(ContentHelperUtils.getTranslationByKey("small_player_more_information"));
                    if (programArrayList.get(position).getPromoImages() != null && programArrayList.get(position).getPromoImages().size() > 0)
                        photoUrl = PhotoManager.concatenateChannelCurrentProgramImagePath(programArrayList.get(position));
                    // Glide loads the image with a cross-fade, fit-center scaling and the flavor's
                    // placeholder; the load is skipped when activity is null.
                    if (activity != null) {
                        Glide.with(activity)
                                .load(photoUrl)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(new RequestOptions()
                                        .fitCenter()
                                        .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity)))
                                .into(itemViewHolderCurrentProgram.currentProgramImageView);
                    }
                    // The program's moreInfo flag decides whether the panel is restored open.
                    // moreInfoToggle takes true to hide the panel and false to show it.
                    if (programArrayList.get(position).isMoreInfo()) {
                        moreInfoToggle(itemViewHolderCurrentProgram, false);
                    } else {
                        moreInfoToggle(itemViewHolderCurrentProgram, true);
                    }
                    itemViewHolderCurrentProgram.moreInfoPluseImageView.setImageResource(R.drawable.ic_add_black_24dp);
                    // The listener captures this bind's position. It flips the shared isCollapsed
                    // flag and records the new state on that program, so the next rebind shows the
                    // same panel state.
                    itemViewHolderCurrentProgram.moreInfoToggleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isCollapsed) {
                                isCollapsed = false;
                                moreInfoToggle(itemViewHolderCurrentProgram, false);
                                programArrayList.get(position).setMoreInfo(true);
                            } else {
                                isCollapsed = true;
                                moreInfoToggle(itemViewHolderCurrentProgram, true);
                                programArrayList.get(position).setMoreInfo(false);
                            }
                        }
                    });

                    // The "tricom" flavor hides the action row and the bookmarks live label. Every
                    // other flavor shows the live label and progress bar, sets up the bookmark
                    // progress and builds a horizontal action list.
                    if (AppController.getFlavoreName().equals("tricom")) {
                        itemViewHolderCurrentProgram.actionsRecyclerView.setVisibility(View.GONE);
                        itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbarLiveLabelTv.setVisibility(View.GONE);
                    } else {
                        itemViewHolderCurrentProgram.linearLayoutContainerLabelLive.setVisibility(View.VISIBLE);
                        itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar.setVisibility(View.VISIBLE);
                        itemViewHolderCurrentProgram.videoFragmentDorsafenLiveLableTv.setText(ContentHelperUtils.getTranslationByKey("small_player_live"));
                        // Pending bookmark callbacks are dropped before the bar is set up again
                        // for this bind.
                        stopBookmarkProgressHandler();
                        setProgressBar();
                        itemViewHolderCurrentProgram.actionsRecyclerView.setHasFixedSize(true);
                        LinearLayoutManager llm = new LinearLayoutManager(activity);
                        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                        itemViewHolderCurrentProgram.actionsRecyclerView.setLayoutManager(llm);
                        // A fresh actions adapter and layout manager are built on every bind from
                        // the program actions held by AppController.
                        LinearProgramActionsAdapter linearProgramActionsAdapter = new LinearProgramActionsAdapter(activity, AppController.getLinearProgramActionsManager().getProgramActions(), itemViewHolderCurrentProgram.actionsRecyclerView);
                        itemViewHolderCurrentProgram.actionsRecyclerView.setAdapter(linearProgramActionsAdapter);
                        // The live label's bottom margin, in pixels, is 6 on tablets and 8 on
                        // phones; the existing params object is changed in place.
                        if (Utils.isTablet(activity)) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemViewHolderCurrentProgram.linearLayoutContainerLabelLive.getLayoutParams();
                            params.bottomMargin = 6;
                        } else {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemViewHolderCurrentProgram.linearLayoutContainerLabelLive.getLayoutParams();
                            params.bottomMargin = 8;
                        }

                    }
                    // The screen-size button is hidden on every bind, whatever the flavor.
                    itemViewHolderCurrentProgram.videoFragmentDorsafenScreenSizeBtn.setVisibility(View.GONE);

                    // Tapping the lock opens a dialog titled with the PurchaseChannelPopup_Title
                    // translation, with a single OK button and an empty callback.
                    itemViewHolderCurrentProgram.lockImageView.setOnClickListener((View v) ->
                            new Utils.CallBackDialog(activity, ContentHelperUtils.getTranslationByKey("PurchaseChannelPopup_Title"), ContentHelperUtils.getTranslationByKey("General_popupBtnOk"), false, true, Utils.CallBackDialog.AutoComplete.NONE, b -> {
                            }).show());
                    // The lock is shown only while the channel's content has not been acquired.
                    if (AppController.getPlayingManager().isChannelContentAcquired(channel)) {
                        itemViewHolderCurrentProgram.lockImageView.setVisibility(View.GONE);
                    } else {
                        itemViewHolderCurrentProgram.lockImageView.setVisibility(View.VISIBLE);
                    }

                    // If this row holds the shared player but the player is paused, binding
                    // resumes the video through the linear listener.
                    if (itemViewHolderCurrentProgram.isContainSharedLinear) {
                        if (!AppController.getPlayingManager().getSharedLinearPlayer().isPlaying()) {
                            AppController.getPlayingManager().getPlayingManagerLinearListener().resumeVideo();
                        }
                    }
                } else {
                    // A collapsed current-program row shows only the title, the start time and the
                    // translated live label.
                    itemViewHolderCurrentProgram.collapsed_view_name_tv.setText(programArrayList.get(position).getTitle());

                    String startTime = ContentHelperUtils.getDateFromMilli(programArrayList.get(position).getPeriod().getStart(), "HH:mm");
                    itemViewHolderCurrentProgram.collapsed_view_time_tv.setText(startTime);
                    itemViewHolderCurrentProgram.collapsed_view_container.setVisibility(View.VISIBLE);
                    itemViewHolderCurrentProgram.expanded_view_container.setVisibility(View.GONE);
                    itemViewHolderCurrentProgram.liveLableTv.setText(ContentHelperUtils.getTranslationByKey("small_player_live"));
                }
                break;
            case 10:
                // Expanded type 10 rows use the same layout rules as the current-program row, but
                // the more-info panel and lock icon are wired only for flavors other than
                // "tricom". These rows have no player, progress bar or actions list.
                ItemViewHolderChannelProgram itemViewHolderChannelProgram = (ItemViewHolderChannelProgram) holder;
                if (programArrayList.get(position).isExpandedView()) {
                    itemViewHolderChannelProgram.collapsed_details_view_container.setVisibility(View.GONE);
                    itemViewHolderChannelProgram.expandedProgramDetailsContainer.setVisibility(View.VISIBLE);
                    itemViewHolderChannelProgram.programNameExpandede.setText(programArrayList.get(position).getTitle());
                    if (!programArrayList.get(position).getGenre().getLang().isEmpty()) {
                        itemViewHolderChannelProgram.genereTextView.setText(programArrayList.get(position).getGenre().getLang().get(0).getTitle());
                    }
                    if (AppController.getFlavoreName().equals("next")) {
                        Utils.fixProgramRating(programArrayList.get(position));
                    }
                    if (programArrayList.get(position).getRating().getTitle().isEmpty()) {
                        itemViewHolderChannelProgram.whiteLine.setVisibility(View.GONE);
                    } else {
                        itemViewHolderChannelProgram.whiteLine.setVisibility(View.VISIBLE);
                    }
                    itemViewHolderChannelProgram.ratingTextView.setText(programArrayList.get(position).getRating().getTitle());
                    String startTime = ContentHelperUtils.getDateFromMilli(programArrayList.get(position).getPeriod().getStart(), "HH:mm");
                    String end = ContentHelperUtils.getDateFromMilli(programArrayList.get(position).getPeriod().getEnd(), "HH:mm");

                    String programDay = ContentHelperUtils.getDayNameFromMilli(programArrayList.get(position).getPeriod().getStart());
                    // Same day-name rule as the current-program row: the full name for "tricom",
                    // otherwise the second space-separated word.
                    if (AppController.getFlavoreName().equals("tricom")) {
                        itemViewHolderChannelProgram.dayTextView.setText(programDay);
                    } else {
                        String[] partialDay = programDay.split(" ");
                        if (partialDay[1] != null) {
                            itemViewHolderChannelProgram.dayTextView.setText(partialDay[1]);
                        } else {
                            itemViewHolderChannelProgram.dayTextView.setText(programDay);
                        }
                    }
                    itemViewHolderChannelProgram.dateTextView.setText(ContentHelperUtils.getDateFromMilli(programArrayList.get(position).getPeriod().getStart(), "dd.MM"));

                    itemViewHolderChannelProgram.timeTextViewExpandede.setText(startTime + "-" + end);
                    itemViewHolderChannelProgram.synopsisTextView.setText(programArrayList.get(position).getSynopsis());

                    if (programArrayList.get(position).getPromoImages() != null && programArrayList.get(position).getPromoImages().size() > 0)
                        photoUrl = PhotoManager.concatenateChannelCurrentProgramImagePath(programArrayList.get(position));
                    if (activity != null) {
                        Glide.with(activity)
                                .load(photoUrl)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(new RequestOptions()
                                        .fitCenter()
                                        .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity)))
                                .into(itemViewHolderChannelProgram.imageView);
                    }

                    if (!AppController.getFlavoreName().equals("tricom")) {
                        itemViewHolderChannelProgram.moreInfoPluseImageView.setImageResource(R.drawable.ic_add_black_24dp);
                        itemViewHolderChannelProgram.moreInfoTextTV.setText(ContentHelperUtils.getTranslationByKey("small_player_more_information"));
                        if (programArrayList.get(position).isMoreInfo()) {
                            moreInfoToggle(itemViewHolderChannelProgram, false);
                        } else {
                            moreInfoToggle(itemViewHolderChannelProgram, true);
                        }
                        // Same shared-flag toggle as the current-program row, recording the panel
                        // state on this program so rebinding restores it.
                        itemViewHolderChannelProgram.moreInfoToggleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isCollapsed) {
                                    isCollapsed = false;
                                    moreInfoToggle(itemViewHolderChannelProgram, false);
                                    programArrayList.get(position).setMoreInfo(true);
                                } else {
                                    isCollapsed = true;
                                    moreInfoToggle(itemViewHolderChannelProgram, true);
                                    programArrayList.get(position).setMoreInfo(false);
                                }
                            }
                        });
                        itemViewHolderChannelProgram.itemViewHolderChannelProgramLockImageView.setOnClickListener((View v) ->
                                new Utils.CallBackDialog(activity, ContentHelperUtils.getTranslationByKey("PurchaseChannelPopup_Title"), ContentHelperUtils.getTranslationByKey("General_popupBtnOk"), false, true, Utils.CallBackDialog.AutoComplete.NONE, b -> {
                                }).show());
                        if (AppController.getPlayingManager().isChannelContentAcquired(channel)) {
                            itemViewHolderChannelProgram.itemViewHolderChannelProgramLockImageView.setVisibility(View.GONE);
                        } else {
                            itemViewHolderChannelProgram.itemViewHolderChannelProgramLockImageView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {//not expanded
                    // Collapsed program rows show only the title and start time.
                    itemViewHolderChannelProgram.expandedProgramDetailsContainer.setVisibility(View.GONE);
                    itemViewHolderChannelProgram.collapsed_details_view_container.setVisibility(View.VISIBLE);
                    itemViewHolderChannelProgram.programName.setText(programArrayList.get(position).getTitle());
                    String startTime = ContentHelperUtils.getDateFromMilli(programArrayList.get(position).getPeriod().getStart(), "HH:mm");
                    itemViewHolderChannelProgram.timeTextView.setText(startTime);
                }
                break;
        }
    }

    /**
     * Reads the channel's bookmark maximum and position from ContentHelperUtils and applies them
     * only when a current-program row has been bound.
     */
    private void setProgressBar() {
        int bookmarkDuration = ContentHelperUtils.getChannelBookmarkMax(channel);
        int bookmarkPosition = ContentHelperUtils.getChannelBookmarkPosition(channel);
        if(itemViewHolderCurrentProgram!=null)
            setProgressBarLinearAnimation(itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar, bookmarkDuration, bookmarkPosition);

    }

    /**
     * When the bar is at zero, it schedules a one-second animation from 0 to the position,
     * starting after a one-second delay. Otherwise it sets the position directly. Example: with
     * max 3600 and position 900 the bar ends a quarter full, animated if it started at 0 and set
     * at once if not.
     */
    private void setProgressBarLinearAnimation(ProgressBar linearProgressBar, int bookmarkDuration, int bookmarkPosition) {
        linearProgressBar.setMax(bookmarkDuration);
        // The check reads the remembered holder's bar, which is the same bar that setProgressBar
        // passes in.
        if(itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar.getProgress()==0) {
            Utils.ProgressBarAnimation linearAnim = new Utils.ProgressBarAnimation(linearProgressBar, 0, bookmarkPosition);
            linearAnim.setDuration(1000);
            // The listener is attached before the animation starts so the holder's end flag is
            // cleared at the start and set at the end.
            linearProgressBarAnimationListener(linearAnim, linearProgressBar);
            linearProgressBar.postDelayed(new Runnable() {
                public void run() {
                    if (linearProgressBar != null) {
                        linearProgressBar.startAnimation(linearAnim);
                    }
                }
            }, 1000);
        }else{
            linearProgressBar.setProgress(bookmarkPosition);
        }

    }
    /**
     * Sets the bar straight to the channel's current bookmark position, without animation. A
     * current-program row must have been bound first, because the holder is used without a null
     * check.
     */
    public void updateProgressBar(Channel channel) {
        itemViewHolderCurrentProgram.videoFragmentDorsafenBookmarksProgressbar.setProgress(ContentHelperUtils.getChannelBookmarkPosition(channel));
    }

    /**
     * The flag becomes false when the animation starts and true when it ends, on whichever holder
     * is current at that moment.
     */
    private void linearProgressBarAnimationListener(Utils.ProgressBarAnimation linearAnim, ProgressBar linearProgressBar) {
        linearAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (itemViewHolderCurrentProgram != null) {
                    itemViewHolderCurrentProgram.setProgressBarAnimationDidEnd(false);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (itemViewHolderCurrentProgram != null) {
                    itemViewHolderCurrentProgram.setProgressBarAnimationDidEnd(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns false both while the animation is running and when no current-program row has been
     * bound.
     */
    public boolean isProgressBarAnimationDidEnd() {
        if (itemViewHolderCurrentProgram != null) {
            return itemViewHolderCurrentProgram.isProgressBarAnimationDidEnd();
        }
        return false;
    }

    /**
     * Removing every pending callback and message and then dropping the reference makes repeated
     * calls do nothing.
     */
    public void stopBookmarkProgressHandler() {
        if (bookmarkProggressHandler != null) {
            bookmarkProggressHandler.removeCallbacksAndMessages(null);
            bookmarkProggressHandler = null;
        }
    }

    /**
     * A flag of true collapses the panel and shows the plus icon; false expands it and shows the
     * minus icon. The two holder types keep the panel in differently named views, hence the
     * instanceof checks; any other holder type is ignored. The image is cleared before the new
     * resource is set.
     */
    private void moreInfoToggle(@NonNull RecyclerView.ViewHolder holder, boolean flag) {
        if (flag) {
            if (holder instanceof ItemViewHolderChannelProgram) {
                ItemViewHolderChannelProgram itemViewHolderChannelProgram = (ItemViewHolderChannelProgram) holder;
                itemViewHolderChannelProgram.itemViewHolderChannelProgramMoreInfoLayoutContainer.setVisibility(View.GONE);
                itemViewHolderChannelProgram.moreInfoPluseImageView.setImageDrawable(null);
                itemViewHolderChannelProgram.moreInfoPluseImageView.setImageResource(R.drawable.ic_add_black_24dp);
            } else if (holder instanceof ItemViewHolderCurrentProgram) {
                ItemViewHolderCurrentProgram itemViewHolderCurrentProgram = (ItemViewHolderCurrentProgram) holder;
                itemViewHolderCurrentProgram.moreInfoLayout.setVisibility(View.GONE);
                itemViewHolderCurrentProgram.moreInfoPluseImageView.setImageDrawable(null);
                itemViewHolderCurrentProgram.moreInfoPluseImageView.setImageResource(R.drawable.ic_add_black_24dp);
            }

        } else {
            if (holder instanceof ItemViewHolderChannelProgram) {
                ItemViewHolderChannelProgram itemViewHolderChannelProgram = (ItemViewHolderChannelProgram) holder;
                itemViewHolderChannelProgram.itemViewHolderChannelProgramMoreInfoLayoutContainer.setVisibility(View.VISIBLE);
                itemViewHolderChannelProgram.moreInfoPluseImageView.setImageDrawable(null);
                itemViewHolderChannelProgram.moreInfoPluseImageView.setImageResource(R.drawable.ic_minus_white_24dp);
            } else if (holder instanceof ItemViewHolderCurrentProgram) {
                ItemViewHolderCurrentProgram itemViewHolderCurrentProgram = (ItemViewHolderCurrentProgram) holder;
                itemViewHolderCurrentProgram.moreInfoLayout.setVisibility(View.VISIBLE);
                itemViewHolderCurrentProgram.moreInfoPluseImageView.setImageDrawable(null);
                itemViewHolderCurrentProgram.moreInfoPluseImageView.setImageResource(R.drawable.ic_minus_white_24dp);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Counts every program in whichever list was assigned last.
        return programArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the RecyclerView for the click handlers, which covers the three-argument
        // constructor that does not receive one.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Returns the adapter's own list reference, so a caller's changes to it appear at the next
     * bind.
     */
    public ArrayList<Program> getList() {
        return programArrayList;
    }

    /**
     * Replaces the list, reassigns view types and redraws every row; the list must be non-empty
     * because fixItemsLayoutInfo reads an entry by index.
     */
    public void setList(ArrayList<Program> list) {
        this.programArrayList = list;
        fixItemsLayoutInfo(programArrayList);
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the list without assigning view types or notifying. The caller must notify, and rows
     * keep whatever layout info the programs already carry.
     */
    public void setListWithoutNotify(ArrayList<Program> list) {
        this.programArrayList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the program's layout info, which is 9 or 10 after fixItemsLayoutInfo.
        return programArrayList.get(position).getLayoutInfo();
    }

    /**
     * Detaches the shared player from the current row's frame. A full redraw follows only when the
     * holder was not flagged as containing the player. The flag is then cleared in both cases, so
     * needToOpenFullScreen returns false until setVideoView runs again.
     */
    public void removeVideoView() {
        this.isVideoFragmentAdded = false;
        if (itemViewHolderCurrentProgram != null) {
            itemViewHolderCurrentProgram.frameLayout.removeView(AppController.getPlayingManager().getSharedLinearPlayer());
            if (!itemViewHolderCurrentProgram.isContainSharedLinear()) {
                notifyDataSetChanged();
            }
            itemViewHolderCurrentProgram.setIsContainSharedLinear(false);
        }
    }
    /**
     * Adds the player only when a current-program row exists, the player reports it is not added
     * and it has no parent, since Android rejects adding a view that already has one. On success
     * it hides the loading spinner, marks the holder and returns true; otherwise nothing changes
     * and it returns false.
     */
    public boolean setVideoView(SharedLinearPlayer sharedLinearPlayer) {
        if(itemViewHolderCurrentProgram!=null&&!sharedLinearPlayer.isAdded()&&sharedLinearPlayer.getParent()==null) {
            itemViewHolderCurrentProgram.progressBar.setVisibility(View.GONE);
            itemViewHolderCurrentProgram.frameLayout.addView(sharedLinearPlayer);
            itemViewHolderCurrentProgram.setIsContainSharedLinear(true);
            return true;
        }
        return false;
    }

    /**
     * Replaces the channel and its program list, reassigns view types and redraws all rows; the
     * tag is not rebuilt.
     */
    public void setChannelData(Channel channel) {
        this.channel = channel;
        programArrayList = this.channel.getProgramArrayList();
        fixItemsLayoutInfo(programArrayList);
        notifyDataSetChanged();
    }

    /**
     * Acts only on the remembered current-program row. Lock icons on type 10 rows change at their
     * next bind.
     */
    public void setLockImageViewVisible() {
        if(itemViewHolderCurrentProgram!=null) {
            itemViewHolderCurrentProgram.lockImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setUnlockImageView() {
        if(itemViewHolderCurrentProgram!=null) {
            itemViewHolderCurrentProgram.lockImageView.setVisibility(View.GONE);
        }
    }

    public int getFragmentPosition() {
        return fragmentPosition;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Changes only at construction or through setInitialized; nothing inside the adapter reads it.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }
}
