/*
 * Keeps a copied channel list, a map of per-channel helpers keyed by TV channel number, and a list
 * of the channels the logged-in user has acquired, along with the current channel and its
 * position. getChannelArrayList and setChannelArrayList switch between the full and the acquired
 * list depending on whether the playing manager's video fragment state is 1. The constructor
 * builds the copy, the helper map and the acquired list on a worker thread and waits for it to
 * finish.
 */
package il.net.sysazo.sharedvod.interactors;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.ChannelHelper;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChannelsListInteractor {

    private Channel currentChannel;
    private int currentChannelPosition;
    private String currentChannelID;

    /**
     * Keyed by getTvChannel(), so two channels with the same number leave only the later one's
     * helper, and each helper starts with its flag false.
     */
    private HashMap<Integer, ChannelHelper> channelHelpersHashMap;

    private ArrayList<Channel> channelArrayList;
    /**
     * Filled only while the user is logged in, and kept in the same order as the list it was built
     * from.
     */
    private ArrayList<Channel> acquiredChannels;

    public ChannelsListInteractor(ArrayList<Channel> channelArrayList) {
        // createUniverseContentCopy already sets this field before its thread starts, and this
        // line assigns the same list again.
        this.channelArrayList = createUniverseContentCopy(channelArrayList);
    }

    /**
     * Reads the channelArrayList field, not a parameter, so it reflects whichever list was last
     * stored there, including one stored through setChannelArrayList.
     */
    private void initChannelHeleperHashMap() {
        channelHelpersHashMap = new HashMap<>();
        for (int i = 0; i < channelArrayList.size(); i++) {
            ChannelHelper channelHelper = new ChannelHelper(channelArrayList.get(i).getChannelEditorial().getTitle(), channelArrayList.get(i).getChannelEditorial().getTvChannel(), false);
            channelHelpersHashMap.put(channelArrayList.get(i).getChannelEditorial().getTvChannel(), channelHelper);
        }

    }

    /**
     * The thread copies first, then reverses for RTL, then builds the acquired list. It is waited
     * for, so callers, who read and walk the lists right after construction, get them whole.
     */
    private ArrayList<Channel> createUniverseContentCopy(ArrayList<Channel> channelArrayList) {
        final ArrayList<Channel> channelArrayListCopy = new ArrayList<>();
        // The copy is filled on its own thread, which is waited for below
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    // A null or empty input leaves the copy empty, and then neither the helper map
                    // nor the acquired list is built here.
                    if (channelArrayList != null && channelArrayList.size() > 0) {
                        for (int i = 0; i < channelArrayList.size(); i++) {
                            Channel channel = channelArrayList.get(i).createCopy();
                            channelArrayListCopy.add(channel);
                        }
                        initChannelHeleperHashMap();
                        if (AppController.isRTL()) {
                            Collections.reverse(channelArrayListCopy);
                        }
                        buildChannelsThatHasAcquired(channelArrayListCopy);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The field must point at the copy before the thread starts, because
        // initChannelHeleperHashMap inside the thread reads the field.
        this.channelArrayList = channelArrayListCopy;
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return channelArrayListCopy;
    }



    /**
     * Matches the zap number of the first program against each channel's TV number as a string, so
     * zap "12" matches tvChannel 12. Only the first matching channel in the full list gets the
     * programs; the acquired list is not searched.
     */
    public void setChannelPrograms(Programs programs) {
        if(programs != null && programs.getProgramArrayList() != null && programs.getProgramArrayList().size() > 0) {
            for (Channel channel : channelArrayList) {
                if (programs.getProgramArrayList().get(0).getZapNumber().equals(String.valueOf(channel.getChannelEditorial().getTvChannel()))) {
                    channel.setProgramArrayList(programs.getProgramArrayList());
                    return;
                }

            }
        }
    }


    public ArrayList<Channel> getChannelArrayList() {
        // In state 1 the acquired list is rebuilt whenever it is empty. When the user is not
        // logged in nothing is added, so an empty list is returned and the rebuild is tried again
        // on each call.
        if (AppController.getPlayingManager().getVideoFragmentState() == 1) {
            if (acquiredChannels == null) {
                acquiredChannels = new ArrayList<>();
            }
            if (acquiredChannels.size() == 0) {
                buildChannelsThatHasAcquired(channelArrayList);
            }
            return acquiredChannels;
        } else {
            return channelArrayList;
        }
    }

    public void setChannelArrayList(ArrayList<Channel> data) {
        // Writes to whichever list getChannelArrayList would return in the current video fragment
        // state.
        if (AppController.getPlayingManager().getVideoFragmentState() == 1) {
            this.acquiredChannels = data;
        } else {
            this.channelArrayList = data;
        }
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(Channel currentChannel) {
        this.currentChannel = currentChannel;
    }

    public int getCurrentChannelPosition() {
        return currentChannelPosition;
    }

    public void setCurrentChannelPosition(int currentChannelPosition) {
        this.currentChannelPosition = currentChannelPosition;
    }

    public String getCurrentChannelID() {
        return currentChannelID;
    }

    public void setCurrentChannelID(String currentChannelID) {
        this.currentChannelID = currentChannelID;
    }

    public HashMap<Integer, ChannelHelper> getChannelHelpersArrayList() {
        // The map is rebuilt when it is null or empty, so a list that was empty at construction
        // but set later still gets helpers here.
        if (channelHelpersHashMap == null)
            initChannelHeleperHashMap();
        else if (channelHelpersHashMap.isEmpty())
            initChannelHeleperHashMap();
        return channelHelpersHashMap;
    }

    /**
     * Compares editorial ids and walks the list that matches the current state. getCurrentChannel
     * must be non-null, and a channel that is not found returns 0, the same as a match at the
     * first index.
     */
    public int getCurrentPositionByChannel() {
        for (int i = 0; i < getChannelArrayList().size(); i++) {
            if (getChannelArrayList().get(i).getChannelEditorial().getId().equals(getCurrentChannel().getChannelEditorial().getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * When the user is not logged in the previous contents stay unchanged; otherwise the list is
     * cleared and refilled. After an RTL reversal the acquired list is reversed too, because it
     * follows the order of its input.
     */
    public void buildChannelsThatHasAcquired(ArrayList<Channel> channelArrayList) {
        if (AppController.getIsLoggedIn()) {
            if (acquiredChannels == null)
                acquiredChannels = new ArrayList<>();
            if (acquiredChannels.size() > 0)
                acquiredChannels.clear();

            for (Channel channel : channelArrayList) {

                if (AppController.getPlayingManager().isChannelContentAcquired(channel)) {
                    acquiredChannels.add(channel);
                }

            }
        }
    }

    /**
     * Returns the acquired list whatever the video fragment state, and it is null if it was never
     * built or set.
     */
    public ArrayList<Channel> getChannelArrayListForBigPlayer() {
        return acquiredChannels;
    }

    public void setChannelArrayListForBigPlayer(ArrayList<Channel> data) {
        acquiredChannels = data;
    }


}
