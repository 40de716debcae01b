/*
 * Shows a program guide made of a horizontal strip of seven days starting today and a horizontal
 * strip of channels whose programs are loaded a few at a time. On creation it copies the channel
 * list of the configured universe, reverses it in place for left-to-right layouts, and gives it to
 * a channel adapter. The nested pager data manager gathers a small window of channels around the
 * visible position and asks the metadata manager for their programs over the selected day's time
 * range. Results come back through setPrograms, which stores them on the matching channel and
 * updates the adapter. Picking another day clears all loaded programs and rebuilds the adapter and
 * the data manager.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.EPGDay;
import il.net.sysazo.sharedvod.ui.adapters.EPGFragmentsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.EpgDaysAdapter;
import il.net.sysazo.sharedvod.ui.adapters.EpgSingleChannelAdapter;
import il.net.beldelix.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class EPGFragment extends Fragment implements EpgDaysAdapter.EpgDaysAdapterListener, EpgSingleChannelAdapter.EpgSingleDayAdapterListener {

    private RecyclerView daysRecyclerView;
    private RecyclerView channelsRecyclerView;
    private EpgDaysAdapter epgDaysAdapter;

    /**
     * Set only from the stored language preference. It drives the days strip direction and the
     * locale of its day names, while the channel strip follows AppController.isRTL instead.
     */
    private boolean displayRTL = false;
    /**
     * Index of today within dayArrayList, in the range 0 to 6, set while the days are built.
     */
    private int currentDayPosition = 0;
    /**
     * In left-to-right mode this is set to the channel count, one past the last index (20 for 20
     * channels). After each scroll stops it becomes the first visible item.
     */
    private int currentFragmentPosition = 0;


    private Activity activity;
    private UniverseContent universeContent;

    private LinearLayout linearLayoutContainer;
    private EPGDay selectedDay;
    private LinearLayoutManager horizontalLLM;
    private ArrayList<EPGDay> dayArrayList;
    private EPGFragmentsAdapter epgFragmentsAdapter;
    private ChannelProgramsPagerDataManager pagerDataManager;
    /**
     * Read from the arguments. When it is empty, the header shows the translated "all" instead.
     */
    private String filterName = "";
    /**
     * Collections.reverse works in place on the list that getChannelArrayList returns, and a
     * second reversal of the same list would undo the first. This flag records that the first
     * setup already reversed it.
     */
    private boolean channelsReversed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when no bundle was set, so the fragment must be created with
        // an arguments bundle or this line throws.
        filterName = getArguments().getString("filterChannelList", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.epg_fragment_layout, container, false);

        linearLayoutContainer = (LinearLayout) view.findViewById(R.id.container);

        activity = getActivity();

        // The order matters. Views and layout managers come first, and displayRTL must be known
        // before the days strip is built. Channel data must exist before the adapters use it. The
        // data manager comes last because its constructor reads universeContent and selectedDay
        // and fires the first fetch at once.
        findViewsByID(view);

        getViewDirectionByLanguage();

        initChannelsData();

        setUpUiElements();

        pagerDataManager = new ChannelProgramsPagerDataManager();

        return view;

    }

    private void getViewDirectionByLanguage() {
        SharedPreferences settings = activity.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        String language = settings.getString("user_language_prefrence", "en");
        // Only "iw" turns right-to-left on. The default "en" and every other language leave it
        // false.
        if (language.equals("iw")) {
            displayRTL = true;
        }
    }

    private void setUpUiElements() {

        setUpDaysTabView();

        if (universeContent != null) {

            // In left-to-right mode the channel list is shown reversed, so the channel strip
            // starts from the end of the original order.
            if (!AppController.isRTL()) {
                Collections.reverse(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()));
                channelsReversed = true;
            }
            epgFragmentsAdapter = new EPGFragmentsAdapter(getActivity(),
                    universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()),
                    this, channelsRecyclerView);
            channelsRecyclerView.setAdapter(epgFragmentsAdapter);

            if (universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null && !AppController.isRTL()) {
                currentFragmentPosition = universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).size();
            }
        }

        // The linear menu button is always shown, and the EPG linear menu only for the "next"
        // flavor.
        MainActivity.getInstance().toggleLinearMenuButton(true);
        if (AppController.getFlavoreName().equals("next")) {
            MainActivity.getInstance().toggleEpgLinearMenu(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (filterName.isEmpty()) {
            MainActivity.setCategoryName(true, ContentHelperUtils.getTranslationByKey("all"));
        } else {
            MainActivity.setCategoryName(true, filterName);
        }
    }

    private void refreshUiElementsForNewDaySelected() {

        if (universeContent != null) {

            // Programs of the previously selected day are dropped from every channel before the
            // adapter is rebuilt for the new day.
            clearChannelsData();

            if (!AppController.isRTL() && !channelsReversed) {
                // This reverses the list only if first setup has not already reversed it.
                Collections.reverse(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()));
            }
            epgFragmentsAdapter = new EPGFragmentsAdapter(getActivity(),
                    universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()),
                    this, channelsRecyclerView);
            channelsRecyclerView.setAdapter(epgFragmentsAdapter);

            if (universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null && !AppController.isRTL()) {
                currentFragmentPosition = universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).size();
            }
        }
    }

    private void clearChannelsData() {
        if (universeContent != null && universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null) {
            for (Channel channel : universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust())) {
                if (channel.getProgramArrayList() != null) {
                    channel.getProgramArrayList().clear();
                }
            }
        }
    }

    private void setUpDaysTabView() {

        daysRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                displayRTL
        );
        daysRecyclerView.setLayoutManager(linearLayoutManager);

        Calendar cal = Calendar.getInstance();
        String currentDateText = cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR);
        // Day names use Hebrew or English depending on displayRTL. currentDayText is today's long
        // weekday name, used below to recognise today in the loop.
        Locale locale = new Locale(displayRTL ? "iw" : "en");
        String currentDayText = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
        currentDateText = Utils.getDayHebrewName(currentDayText) + "/n" + currentDateText;

        String yearText = String.valueOf(cal.get(Calendar.YEAR));
        String currentYearText = yearText.substring(2, yearText.length());

        dayArrayList = new ArrayList<>();


        cal.set(Calendar.DAY_OF_WEEK, cal.get(Calendar.DAY_OF_WEEK));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd.MM.yy", locale);

        // Builds seven entries starting today. Calendar months are 0-based, hence the +1, and
        // substring(2) keeps the last two digits of a four-digit year.
        for (int i = 0; i < 7; i++) {
            String date = simpleDateFormat.format(cal.getTime());
            String dateTime = cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + String.valueOf(cal.get(Calendar.YEAR)).substring(2);

            // The time is zeroed only after the label is formatted, so each day's start time below
            // is midnight of that day.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            // Today is recognised by its weekday name. Its start is the current time from
            // ContentHelperUtils rather than midnight, and it is flagged true. Other days start at
            // midnight, converted from milliseconds to seconds by dividing by 1000. Every end is
            // that day's midnight plus 24 hours.
            if (date.contains(currentDayText)) {
                dayArrayList.add(new EPGDay(i + 1, date, dateTime, ContentHelperUtils.getCurrentTime(), GeneralUtils.addHoursToGivenTime(cal.getTimeInMillis(), 24), true));
                currentDayPosition = i;

            } else {
                dayArrayList.add(new EPGDay(i + 1, date, dateTime, cal.getTimeInMillis() / 1000, GeneralUtils.addHoursToGivenTime(cal.getTimeInMillis(), 24), false));
            }

            // Adding one to DAY_OF_WEEK moves forward one calendar day, with the month and year
            // rolling over as needed.
            cal.add(Calendar.DAY_OF_WEEK, 1);

        }

        // The default selection is today's entry, which the first program fetch uses for its time
        // range.
        selectedDay = dayArrayList.get(currentDayPosition);

        setDaysRecyclerAdapter(dayArrayList);

    }

    private void setDaysRecyclerAdapter(ArrayList<EPGDay> eDayList) {
        epgDaysAdapter = new EpgDaysAdapter(getActivity(), eDayList, this, daysRecyclerView);
        daysRecyclerView.setAdapter(epgDaysAdapter);
        // Scrolls so that today's tab is in view.
        daysRecyclerView.scrollToPosition(currentDayPosition);
    }


    private void findViewsByID(View rootView) {
        daysRecyclerView = (RecyclerView) rootView.findViewById(R.id.epg_fragment_days_recycler_view);
        channelsRecyclerView = (RecyclerView) rootView.findViewById(R.id.epg_fragment_channels_recycler_view);
        channelsRecyclerView.setHasFixedSize(true);

        // The channel strip is reversed when AppController.isRTL is true, independently of the
        // language preference used for the days.
        horizontalLLM = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                AppController.isRTL()
        );
        channelsRecyclerView.setLayoutManager(horizontalLLM);

        // Each time scrolling comes to rest, a new window of channel programs is requested.
        channelsRecyclerView.addOnScrollListener(new CustomScrollListener());
    }

    public class CustomScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:

                    System.out.println("The RecyclerView is not scrolling - Fetching Channels Programs");

                    // The first visible channel becomes the centre of the next fetch window.
                    int firstVisibleItemPosition = horizontalLLM.findFirstVisibleItemPosition();

                    currentFragmentPosition = firstVisibleItemPosition;

                    pagerDataManager.prepareNextFetchList(currentFragmentPosition);

                    break;
            }
        }
    }

    private void initChannelsData() {

        // Takes the first universe whose id equals the configured universe id. If none matches,
        // universeContent stays null and setUpUiElements skips the channel adapter.
        for (UniverseContent universeC : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (!universeC.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                continue;
            }
            // Work on a copy of the channels so the shared universe data is left untouched
            universeContent = new UniverseContent(universeC.getUniverseId(), universeC.getUniverseName(), universeC.getUniverseRootID());
            // The copy is made by writing the source channels to JSON text and parsing that text
            // into a new Channels object. The copy is then stored in ApplicationContent as the EPG
            // universe content.
            Channels channels = new Channels();
            channels.parcleJsonObject(universeC.getChannels().createJsonObject().toString());
            universeContent.setChannels(channels);
            ApplicationContent.getInstance().setEpgBtvUniverseContent(universeContent);
            break;
        }
    }

    @Override
    public void onDayItemClick(EPGDay selectedDay) {

        // selectedDay must be assigned before the new data manager is built, because its
        // constructor immediately fetches programs for that day's range.
        epgDaysAdapter.notifyDataSetChanged();
        this.selectedDay = selectedDay;
        pagerDataManager = new ChannelProgramsPagerDataManager();

        refreshUiElementsForNewDaySelected();

    }

    @Override
    public void onProgramClick(Channel channel, int position, Channel currentChannel) {
        // Clicking the program that matches the channel's current program by id opens the channel
        // events screen, with a tablet variant, passing the channel editorial id. Any other
        // program opens a details dialog instead.
        if (channel.getProgramArrayList().get(position).getId().equals(currentChannel.getCurrentProgram().getId())) {

            if (Utils.isTablet(activity)) {
                Intent intent = new Intent(activity, ChannelEventsActivityTablets.class);
                intent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ChannelEventsActivity.class);
                intent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
                activity.startActivity(intent);
            }
        } else {
            Utils.showEpgProgramDialog(getActivity(),
                    channel.getProgramArrayList().get(position));
        }


    }

    /**
     * Matches channels by comparing their tvChannel value, converted to a string, with
     * channelEditorialId. Each matching channel gets the programs, or placeholders when the result
     * is empty, and the adapter is told which index changed.
     */
    public void setPrograms(Programs programs, String channelEditorialId) {


        for (int i = 0; i < universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).size(); i++) {

            if (String.valueOf(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).get(i).getChannelEditorial().getTvChannel()).equals(channelEditorialId)) {


                if (programs.getProgramArrayList().isEmpty()) {
                    universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).get(i).setProgramArrayList(makeAFakePrograms());
                } else {
                    universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).get(i).setProgramArrayList(programs.getProgramArrayList());
                }


                epgFragmentsAdapter.setData(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()), i);

            }

        }

    }

    /**
     * Builds ten placeholder programs titled with the "no_current_program" translation. Each one's
     * start is set to -1.
     */
    private ArrayList<Program> makeAFakePrograms() {
        ArrayList<Program> programArrayList = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            Program pg = new Program();
            pg.setTitle(ContentHelperUtils.getTranslationByKey("no_current_program"));
            pg.getPeriod().setStart(-1L);
            programArrayList.add(pg);
        }

        return programArrayList;
    }


    /**
     * Collects a window of channels in tempList, sends one program request for them, then empties
     * the list. The metadata used depends on the flavor, with "tricom" taking the general programs
     * metadata.
     */
    public class ChannelProgramsPagerDataManager {

        private UniverseData.Metadata programsMetadata;
        private ArrayList<Channel> tempList;

        private ChannelProgramsPagerDataManager() {

            if (AppController.getFlavoreName().equals("tricom")) {
                programsMetadata = ContentHelperUtils.getProgramsMetadata();
            } else {
                programsMetadata = ContentHelperUtils.getEpgProgramsMetadata();
            }

            tempList = new ArrayList<>();

            firstFetchTempList();

        }

        /**
         * In left-to-right mode the reversed list starts on screen from its end. It takes the last
         * channel and then up to six more going backwards, so 20 channels give indices 19 down to
         * 13. In right-to-left mode it takes up to the first six. With 3 channels in left-to-right
         * mode, it takes indices 2, 1 and 0.
         */
        private void firstFetchTempList() {

            if (!AppController.isRTL()) {
                if (!universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).isEmpty())
                tempList.add(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).get(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).size() - 1));

                for (int i = 2; i < 8; i++) {
                    if (i <= universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).size()) {
                        tempList.add(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).get(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).size() - i));
                    }

                }

            } else {

                ArrayList<Channel> bigChannelList = universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust());

                for (int i = 0; i < 6; i++) {
                    if (i < bigChannelList.size()) {
                        tempList.add(bigChannelList.get(i));
                    }
                }

            }

            fetchChannelsRangePrograms();

        }


        /**
         * Takes the current channel plus up to four channels on each side, clipped to the list
         * bounds, for at most nine. For position 2 in a list of 10, the order is 2, 1, 3, 0, 4, 5,
         * 6.
         */
        private void prepareNextFetchList(int currentPosition) {


            tempList.add(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).get(currentPosition));

            // Add up to four channels on each side of the current one

            for (int i = 1; i < 5; i++) {

                if (currentPosition - i >= 0) {
                    tempList.add(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).get(currentPosition - i));
                }

                if (currentPosition + i < universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).size()) {
                    tempList.add(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).get(currentPosition + i));
                }

            }

            fetchChannelsRangePrograms();

        }


        private void fetchChannelsRangePrograms() {

            Channels chList = new Channels();
            chList.setTotalRecords(tempList.size());
            chList.setChannelArrayList(tempList);
            chList.setVersion(1L);

            Programs pgList = new Programs();

            for (Channel channel : tempList) {
                pgList.getProgramArrayList().add(channel.getCurrentProgram() != null ? channel.getCurrentProgram() : new Program());
            }
            pgList.setTotal_records(pgList.getProgramArrayList().size());
            pgList.setVersion(1);


            // Programs are requested for the channels in the window between the selected day's
            // start and end times. tempList is cleared afterwards so the next window starts empty.
            AppController.getMetaDataManager().serviceActionGetEPGChannelProgramsForChannelAndMetaData(programsMetadata, chList, selectedDay.getStartTime(), selectedDay.getEndTime());

            tempList.clear();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
