package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.networking.models.CatchupDay;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Catch-up screen logic: which channels offer catch-up and how they are filtered into tabs, and
 * for one channel its programs of the last week grouped by day. The programs are requested through
 * the metadata service; MainActivity hands the answer back through setProgramsForChannel.
 */
public class CatchupInteractor {

    /**
     * The catch-up request covers one week, so there are seven day rows: today first.
     */
    private static final int CATCHUP_DAYS = 7;

    public interface CatchupInteractorDelegate {
        void onProgramsLoaded(ArrayList<CatchupDay> catchupDayList);
    }

    private CatchupInteractorDelegate delegate;
    private UniverseContent catchupUniverseContent;
    private UniverseData.Universe catchupUniverse;
    private ArrayList<Channel> channelList;
    private Channel channel;
    private ArrayList<Program> programs;
    private ArrayList<CatchupDay> catchupDays;

    public void setDelegate(CatchupInteractorDelegate delegate) {
        this.delegate = delegate;
    }

    public void setCatchupUniverseContent(UniverseContent catchupUniverseContent) {
        this.catchupUniverseContent = catchupUniverseContent;
    }

    public void setCatchupUniverse(UniverseData.Universe catchupUniverse) {
        this.catchupUniverse = catchupUniverse;
    }

    public void setChannelList(ArrayList<Channel> channelList) {
        this.channelList = channelList;
    }

    /**
     * The channels whose editorial declares catch-up support, in the order of the channel list.
     */
    public ArrayList<Channel> getCatchupChannels() {
        ArrayList<Channel> catchupChannels = new ArrayList<>();
        if (channelList != null) {
            for (Channel channel : channelList) {
                if (channel.getChannelEditorial() != null && channel.getChannelEditorial().getCatchUpSupport()) {
                    catchupChannels.add(channel);
                }
            }
        }
        return catchupChannels;
    }

    /**
     * The first tab shows every catch-up channel and is named after the catch-up universe; each
     * root category of the catch-up universe adds a tab with its title.
     */
    public ArrayList<String> getFilterNames() {
        ArrayList<String> filterNames = new ArrayList<>();
        filterNames.add(getAllChannelsFilterName());
        if (catchupUniverseContent != null && catchupUniverseContent.getRootCategories() != null) {
            for (Node category : catchupUniverseContent.getRootCategories()) {
                if (category.getTitle() != null && !filterNames.contains(category.getTitle())) {
                    filterNames.add(category.getTitle());
                }
            }
        }
        return filterNames;
    }

    /**
     * The all-channels tab gives every catch-up channel; a category tab gives the catch-up
     * channels listed among that category's children (by channel id or channel number).
     */
    public ArrayList<Channel> getChannelsByFilter(String filterName) {
        ArrayList<Channel> catchupChannels = getCatchupChannels();
        if (filterName == null || filterName.equals(getAllChannelsFilterName())) {
            return catchupChannels;
        }
        ArrayList<Channel> filteredChannels = new ArrayList<>();
        Node category = getCategoryByTitle(filterName);
        if (category != null && category.getChildren() != null) {
            for (Channel channel : catchupChannels) {
                if (category.getChildren().contains(channel.getChannelEditorial().getId())
                        || category.getChildren().contains(String.valueOf(channel.getChannelEditorial().getTvChannel()))) {
                    filteredChannels.add(channel);
                }
            }
        }
        return filteredChannels;
    }

    /**
     * Asks the metadata service for the channel's programs of the last week, using the first
     * metadata of the catch-up universe's root screen type.
     */
    public void fetchData(Channel channel) {
        this.channel = channel;
        UniverseData.Metadata metadata = new UniverseData.Metadata();
        if (catchupUniverse != null) {
            UniverseData.ScreenType rootScreenType = ContentHelperUtils.getRootRequestedScreenType(catchupUniverse);
            if (rootScreenType != null && rootScreenType.getMetadata() != null && !rootScreenType.getMetadata().isEmpty()) {
                metadata = rootScreenType.getMetadata().get(0);
                metadata.setUniversId(catchupUniverse.getUniverseID());
            }
        }
        AppController.getMetaDataManager().serviceActionGetProgramsForCatchUpChannelAndMetaData(metadata, channel);
    }

    /**
     * channelId is the channel number the request was sent for; an answer for another channel
     * than the one last fetched is dropped.
     */
    public void setProgramsForChannel(Programs programs, String channelId) {
        if (channel == null || !String.valueOf(channel.getChannelEditorial().getTvChannel()).equals(channelId)) {
            return;
        }
        this.programs = programs.getProgramArrayList() != null ? programs.getProgramArrayList() : new ArrayList<Program>();
        organizedProgramsToDays();
        if (delegate != null) {
            delegate.onProgramsLoaded(catchupDays);
        }
    }

    /**
     * Rebuilds the day rows from the loaded programs: one row per day from today back, holding the
     * programs that started that day and have already ended. A logged-in user with bookmarks on
     * some of these programs gets a leading continue-watching row, marked by a null date.
     */
    public void organizedProgramsToDays() {
        if (catchupDays == null) {
            catchupDays = new ArrayList<>();
        }
        // The list object is kept, since the adapter shown holds it.
        catchupDays.clear();
        if (programs == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;

        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < CATCHUP_DAYS; i++) {
            CatchupDay catchupDay = new CatchupDay(day.getTime());
            for (Program program : programs) {
                if (program.getPeriod() != null && program.getPeriod().getEnd() <= now
                        && catchupDay.isFromSameDay(program.getPeriod().getStart())) {
                    catchupDay.addProgram(program);
                }
            }
            catchupDays.add(catchupDay);
            day.add(Calendar.DAY_OF_YEAR, -1);
        }

        if (AppController.getLoginManager().isLoggedIn()) {
            CatchupDay continueWatching = new CatchupDay(null);
            for (CatchupDay catchupDay : catchupDays) {
                for (Program program : catchupDay.getPrograms()) {
                    if (ContentHelperUtils.getBookmarkDuration(program.getId()) > 0) {
                        continueWatching.addProgram(program);
                    }
                }
            }
            if (!continueWatching.getPrograms().isEmpty()) {
                catchupDays.add(0, continueWatching);
            }
        }
    }

    public ArrayList<CatchupDay> getCatchupDays() {
        return catchupDays;
    }

    private String getAllChannelsFilterName() {
        return catchupUniverse != null && catchupUniverse.getUniverseMarketingname() != null ? catchupUniverse.getUniverseMarketingname() : "";
    }

    private Node getCategoryByTitle(String title) {
        if (catchupUniverseContent != null && catchupUniverseContent.getRootCategories() != null) {
            for (Node category : catchupUniverseContent.getRootCategories()) {
                if (title.equals(category.getTitle())) {
                    return category;
                }
            }
        }
        return null;
    }
}
