/*
 * Holds one action that a user started before logging in, and runs it after login succeeds. Each
 * setActionToExecuteOnLoginSuccess overload records the action kind together with the data that
 * kind needs, such as an editorial, channel, node, favorite button, download view or activity, and
 * raises the pending flag. executeAction later switches on the stored kind: it toggles favorite
 * icons and sends favorite requests, calls back into the registered UI listeners, fetches
 * favorites, or starts a download. After any kind it lowers the flag. Every piece of state is held
 * in one lazily created shared instance, so only one pending action exists at a time.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.widget.ImageButton;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;

import java.util.ArrayList;

public class PostLoginActionsManager
{
    /**
     * Created on the first getInstance call; later calls return the same object, so all screens
     * share its pending action.
     */
    private static PostLoginActionsManager actionsManager;
    private PostLoginSuccess postLoginSuccessCallback;
    private PostLoginActionsManagerCallBacks callBacks;
    private ArrayList<Editorial> editorialArrayList;
    /**
     * Null until an overload sets it. executeAction switches on it, and a switch on a null enum
     * throws NullPointerException, so an overload must run before executeAction.
     */
    private ACTION_TO_EXECUTE actionToExecute;
    private ProgressUpdatesHandler.ScreenType screenType;
    private ImageButton favoriteButton;
    private Editorial editorial;
    private Channel channel;
    private boolean isFavorite;
    private Node node;
    /**
     * Raised by every overload and lowered at the end of executeAction; callers read it through
     * hasActionToExecute to decide whether to run the action.
     */
    private boolean hasActionToExecute = false;
    private boolean showVodFavorites = false;
    private Activity activity;
    private RingProgressBar downloadView;

    public static PostLoginActionsManager getInstance()
    {
        if (actionsManager == null)
        {
            actionsManager = new PostLoginActionsManager();
        }
        return actionsManager;
    }

    public RingProgressBar getDownloadView() {
        return downloadView;
    }

    public void setDownloadView(RingProgressBar downloadView) {
        this.downloadView = downloadView;
    }

    public Editorial getEditorial()
    {
        return editorial;
    }

    public void setEditorial(Editorial editorial)
    {
        this.editorial = editorial;
    }

    public Node getNode()
    {
        return node;
    }

    public void setNode(Node node)
    {
        this.node = node;
    }

    public void setChannel(Channel channel)
    {
        this.channel = channel;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public interface PostLoginSuccess
    {
        void onAddContinueWatchCatchupUI();

        void onLoadCatchupMediaPlayer();

        void onPlayCatchup();

        void fetchMyWatchData();
    }

    public interface PostLoginActionsManagerCallBacks {
        void onPlayClick(Editorial editorial,ArrayList<Editorial> editorialArrayList);
    }

    public enum ACTION_TO_EXECUTE {
        PLAY_EDITORIAL,
        LOAD_CATCHUP_MEDIA_PLAYER,
        PLAY_CATCHUP,
        UPDATE_CATCHUP_CHANNEL_UI,
        ADD_FAVORITE_EDITORIAL,
        ADD_FAVORITE_NODE,
        FETCH_FAVORITES,
        ADD_FAVORITE_CHANNEL,
        DOWNLOAD_ASSET,
        FETCH_MYWATCH,
        NOTHING
    }

    public ArrayList<Editorial> getEditorialArrayList()
    {
        return editorialArrayList;
    }

    public void setEditorialArrayList(ArrayList<Editorial> editorialArrayList)
    {
        this.editorialArrayList = editorialArrayList;
    }

    public boolean hasActionToExecute()
    {
        return hasActionToExecute;
    }


    public void setHasActionToExecute(boolean hasActionToExecute)
    {
        this.hasActionToExecute = hasActionToExecute;
    }

    public void setCallBacks(PostLoginActionsManagerCallBacks callBacks)
    {
        this.callBacks = callBacks;
    }

    public void setCatchupCallback(PostLoginSuccess postLoginSuccessCallback)
    {
        this.postLoginSuccessCallback = postLoginSuccessCallback;
    }

    public ProgressUpdatesHandler.ScreenType getScreenType()
    {
        return screenType;
    }

    public void setScreenType(ProgressUpdatesHandler.ScreenType screenType)
    {
        this.screenType = screenType;
    }

    /**
     * Each overload overwrites only the fields it takes. Fields set by an earlier action, such as
     * editorial, channel or activity, keep their old values.
     */
    public void setActionToExecuteOnLoginSuccess(ACTION_TO_EXECUTE actionToExecute, Editorial editorial, ArrayList<Editorial> editorialArrayList)
    {
        setEditorial(editorial);
        setEditorialArrayList(editorialArrayList);
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
    }

    public void setActionToExecuteOnLoginSuccess(ACTION_TO_EXECUTE actionToExecute)
    {
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
    }

    public void setActionToExecuteOnLoginSuccess(ACTION_TO_EXECUTE actionToExecute, Editorial editorial, boolean isFavorite, ImageButton favoriteButton)
    {

        setEditorial(editorial);
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        this.isFavorite = isFavorite;
        this.favoriteButton = favoriteButton;

    }

    public void setActionToExecuteOnLoginSuccess(ACTION_TO_EXECUTE actionToExecute, Channel channel, boolean isFavorite, ImageButton favoriteButton)
    {

        setChannel(channel);
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        this.isFavorite = isFavorite;
        this.favoriteButton = favoriteButton;

    }

    public void setActionToExecuteOnLoginSuccess(ACTION_TO_EXECUTE actionToExecute, Node node, boolean isFavorite, ImageButton favoriteButton)
    {

        setNode(node);
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        this.isFavorite = isFavorite;
        this.favoriteButton = favoriteButton;

    }

    public void setActionToExecuteOnLoginSuccess(ACTION_TO_EXECUTE actionToExecute, boolean showVodFavorites,Activity activity)
    {
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        this.showVodFavorites = showVodFavorites;
        this.activity = activity;
    }

    public void setActionToExecuteOnLoginSuccess(ACTION_TO_EXECUTE actionToExecute, Editorial editorial,RingProgressBar downloadView,ProgressUpdatesHandler.ScreenType screenType)
    {
        setHasActionToExecute(true);
        this.actionToExecute = actionToExecute;
        setEditorial(editorial);
        setDownloadView(downloadView);
        setScreenType(screenType);
        // activity is cleared here; the DOWNLOAD_ASSET branch replaces it with MainActivity's
        // instance anyway, so a FETCH_FAVORITES activity left over from before is not used.
        this.activity = null;
    }


    public void executeAction()
    {
        // Every kind except NOTHING has a case; NOTHING falls through without doing anything and
        // only lowers the pending flag.
        switch (actionToExecute)
        {
            case ADD_FAVORITE_NODE:
                // The icon is flipped before the request is sent. The request carries the current
                // universe id and a category string that differs per kind ("series", "movies",
                // "linearFragment").
                toggleFavoriteIcon(isFavorite, favoriteButton);
                AppController.getFavoritesManager().serviceActionAddFavoriteNode(getNode(), AppController.getUniversalsStackManager().getUNIVERSE_ID(),"series");
                break;

            case ADD_FAVORITE_EDITORIAL:

                toggleFavoriteIcon(isFavorite, favoriteButton);
                AppController.getFavoritesManager().serviceActionAddFavoriteEditorial(getEditorial(), AppController.getUniversalsStackManager().getUNIVERSE_ID(),"movies");
                break;

            case PLAY_EDITORIAL:
                // callBacks must have been set through setCallBacks; there is no null check on
                // this path.
                callBacks.onPlayClick(getEditorial(),editorialArrayList);
                break;

            case LOAD_CATCHUP_MEDIA_PLAYER:
                // The three catchup cases call postLoginSuccessCallback without a null check, so
                // setCatchupCallback must have run; only FETCH_MYWATCH checks for null.
                postLoginSuccessCallback.onLoadCatchupMediaPlayer();
                break;

            case PLAY_CATCHUP:
                postLoginSuccessCallback.onPlayCatchup();
                break;

            case UPDATE_CATCHUP_CHANNEL_UI:
                postLoginSuccessCallback.onAddContinueWatchCatchupUI();
                break;

            case FETCH_FAVORITES:
                // The progress dialog appears only when an activity was stored; the favorites
                // request is sent either way.
                if(activity!=null) Utils.showProgressDialog(activity);
                AppController.getFavoritesManager().serviceActionGetFavorites();
                break;

            case FETCH_MYWATCH:
                if(postLoginSuccessCallback!=null)
                postLoginSuccessCallback.fetchMyWatchData();
                break;

            case ADD_FAVORITE_CHANNEL:
                toggleFavoriteIcon(isFavorite, favoriteButton);
                AppController.getFavoritesManager().serviceActionAddFavoriteChannel(getChannel(), AppController.getUniversalsStackManager().getUNIVERSE_ID(),"linearFragment");
                break;


            case DOWNLOAD_ASSET:
                activity = MainActivity.getInstance();
                // Asks the download manager whether to go ahead under network restrictions. When
                // it returns false, no download starts and the button is set back to its prepared
                // state.
                if(AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity,false))
                {
                    if(activity!=null)Utils.showProgressDialog(activity);
                    AppController.getDownload2GoManager().initDownload(getEditorial(), getDownloadView(), getScreenType());
                }
                else
                {
                    // downloadView must be non-null on this path, because it is dereferenced
                    // without a check.
                    getDownloadView().setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                }

                break;
        }

        // Only the flag is lowered; actionToExecute keeps its value, so calling executeAction
        // again repeats the same action.
        setHasActionToExecute(false);
    }


    private void toggleFavoriteIcon( boolean isFavorite,  ImageButton button)
    {
        // A null button skips the visual change, but the caller still sends its favorite request.
        if (button!=null)
        {
            // Shows the state opposite to isFavorite: an item that was a favorite (true) gets the
            // icon for false, and one that was not gets the icon for true.
            if (isFavorite)
            {
                button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
            }
            else
            {
                button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
            }
        }
    }
    public void clearActionToExecuteParameters()
    {
        // Only the kind is reset to NOTHING. The pending flag and the stored editorial, channel,
        // node and views keep their values.
        actionToExecute = ACTION_TO_EXECUTE.NOTHING;
    }
}
