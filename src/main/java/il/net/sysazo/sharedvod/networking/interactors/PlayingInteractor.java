/*
 * Wraps the playing network calls for on-demand, catch-up and live playback, and keeps the session
 * state those calls produce. createSession and createLinearSession store the returned session id
 * and timeout, pass the id to PlayingManager, and replace any earlier keep-alive Timer with one
 * whose task calls back into the app's playing manager. Both flows share sessionId,
 * shouldKeepAliveTimerRun and keepAliveTimer, so a new session of either kind cancels the previous
 * timer. Bookmark sends first work out whether a stored creation date is still inside its rental
 * window, then update the user's in-memory bookmarks and the bookmark database, and only then post
 * to the server.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AddBookmarkRequest;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.network_managers.PlayingNetworkManager;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PlayingInteractor {

    private PlayingManager playingManager;
    /**
     * Last id returned by either create call. The timer tasks read this field on every tick rather
     * than capturing it, so setSessionId changes which id is kept alive.
     */
    private String sessionId;
    private String contentType;
    private int timeout;
    /**
     * Checked by the timer tasks on each tick; setting it to false makes the running timer cancel
     * itself on its next tick.
     */
    private boolean shouldKeepAliveTimerRun;
    /**
     * Cleared when either create call returns a response; an exception from the network call
     * leaves it unchanged.
     */
    private boolean isCreatingSeassion;
    private Timer keepAliveTimer;

    public PlayingInteractor(PlayingManager playingManager) {
        PlayingNetworkManager.init();
        this.playingManager = playingManager;
    }

    public AllocationResponse getXML(String url) throws Exception {
       return PlayingNetworkManager.getXML(url);
    }

    public EntitlementsResponse getEntitlements(String url, String contentId) throws Exception {
        return PlayingNetworkManager.getEntitlements(url, contentId);
    }

    public CreateSessionResponse createSession(String contentId, String sessionUrl) throws Exception {
        CreateSessionResponse response = PlayingNetworkManager.createSession(contentId, sessionUrl);
        isCreatingSeassion = false;
        if ( response.getSuccessResponse() != null ) {
            // The old session is closed before sessionId is overwritten. After the assignment, the
            // previous id can no longer be read here.
            playingManager.closeLinearSession(sessionId);
            sessionId = response.getSuccessResponse().getSessionId();
            playingManager.setCurrentSessionId(sessionId);
            timeout = response.getSuccessResponse().getTimeout();
            // An empty or null id still schedules the timer below, but the flag is false, so the
            // first tick cancels it.
            shouldKeepAliveTimerRun = sessionId!=null && !sessionId.isEmpty();

            cancelKeepAliveTimer();
            keepAliveTimer = new Timer();
            // The server timeout is multiplied by a configured factor and cast to long, which
            // drops any fraction. For example, timeout 120 with a factor of 0.5 gives 60 seconds,
            // so both the first delay and the period are 60000 ms. A result of 0 makes
            // scheduleAtFixedRate throw IllegalArgumentException.
            long intervalTime = (long) (timeout * GeneralDeclaration.getInstance().getData().getGdParameters().getDorsafenTimeoutInterval());
            // Fixed-rate scheduling means that ticks delayed by a busy Timer thread run back to
            // back to catch up, rather than drifting later.
            keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(shouldKeepAliveTimerRun) {
                        AppController.getPlayingManager().serviceActionSendKeepAlive(sessionId);
                    } else {
                        cancelKeepAliveTimer();
                    }
                }},
                    TimeUnit.SECONDS.toMillis(intervalTime), TimeUnit.SECONDS.toMillis(intervalTime));
        }
        return response;
    }

    /**
     * Safe to call when no timer exists. After cancel a Timer cannot be rescheduled, which is why
     * both create methods build a new one.
     */
    public void cancelKeepAliveTimer() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
        }
    }

    public String sendLogOrder(Editorial editorial, String logUrl, String sessionId, String action, String contentType) throws Exception {
        return PlayingNetworkManager.sendLogOrder(editorial, logUrl, sessionId, action,contentType);
    }

    public String sendKeepAlive(String sessionId) throws Exception {
        return PlayingNetworkManager.sendKeepAlive(sessionId);
    }

    public String closeSession(String sessionId) throws Exception {
        return PlayingNetworkManager.closeSession(sessionId);
    }

    /**
     * Stores the content type, builds the request from the logged-in user's account, user id and
     * device uid, updates local bookmarks, then posts. Exceptions from the network call, or from
     * parsing the rental window, reach the caller.
     */
    public String sendBookmarks(Editorial editorial, String contentType, int bookmarkPosition) throws Exception {
        this.contentType = contentType;
        UserLoginData userLoginData = UserLoginData.getUser();
        // The bookmark is keyed by the editorial id on the server as in the local cache below, the
        // id every reader (player resume, movie page, downloads) looks it up by.
        String contentId = editorial.getId();
        // The creation date is derived before handleLocalUserBookmarks runs. That way it reads the
        // stored entry's date, not the empty date a newly added entry gets.
        AddBookmarkRequest addBookmarkRequest = new AddBookmarkRequest(userLoginData.getCurrentAccount(), userLoginData.getUserID(),
                userLoginData.getContextServiceInfo().getResult().getDeviceUid(), contentId, editorial.getTitle(), contentType,
                bookmarkPosition, null, new ArrayList<>(Arrays.asList(editorial.getUniverseId())),
                handleBookmarkCreationDate(editorial), editorial.getRentalWindow());
        handleLocalUserBookmarks(editorial, contentType, bookmarkPosition);
        return PlayingNetworkManager.addBookmark(contentId, addBookmarkRequest);
    }

    /**
     * Returns the creation date of the first bookmark whose content id matches the editorial id,
     * but only if that rental has not yet lapsed. Otherwise it returns null, and the request is
     * built with a null date.
     */
    private String handleBookmarkCreationDate(Editorial editorial) {
        String creationDate = null;
        if(UserLoginData.getUser().getBookmarks() != null && UserLoginData.getUser().getBookmarks().getBookmarks() != null) {
            for (BookmarksResponse.Bookmark bookmark : UserLoginData.getUser().getBookmarks().getBookmarks()) {
                if(editorial.getId().equals(bookmark.getContentId())){
                    try {
                        // 'Z' is a quoted literal, not a zone pattern, so the text is read in the
                        // device's default time zone.
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                                new Locale(AppController.isRTL() ? "iw" : "en"));
                        long bookmarkDateSeconds = TimeUnit.MILLISECONDS.toSeconds(dateFormat.parse(bookmark.getCreationDate()).getTime());
                        // Without a rental window the loop still stops at this bookmark, and null
                        // is returned.
                        if (editorial.getRentalWindow() != null && !editorial.getRentalWindow().equals("")) {
                            // The rental window is taken as seconds. A non-numeric value throws
                            // NumberFormatException, which is not caught here. Example: created at
                            // time T with window "7200", the rental ends at T+2h. The date is kept
                            // only while now minus 3 hours is before T+2h, meaning now is less
                            // than 5 hours after T.
                            bookmarkDateSeconds += Integer.parseInt(editorial.getRentalWindow());
                            long mills = System.currentTimeMillis();
                            Calendar cal = Calendar.getInstance();
                            Date currentDate = new Date(mills);
                            cal.setTime(currentDate);
                            cal.add(Calendar.HOUR_OF_DAY, -3);
                            mills = TimeUnit.MILLISECONDS.toSeconds(cal.getTime().getTime());
                            if (bookmarkDateSeconds > mills)
                                creationDate = bookmark.getCreationDate();
                        }
                        // Only reached when parsing succeeds. A ParseException skips the break, so
                        // the loop goes on to any later bookmark with the same content id.
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return creationDate;
    }

    /**
     * Sets the position on the first bookmark with the editorial's id, or appends a new one with
     * an empty creation date. The whole bookmark list is then written to the database.
     */
    private void handleLocalUserBookmarks(Editorial editorial, String contentType, int position) {
        if (UserLoginData.getUser().getBookmarks() != null && UserLoginData.getUser().getBookmarks().getBookmarks() != null ) {
            boolean isHandled = false;
            for (BookmarksResponse.Bookmark bookmark: UserLoginData.getUser().getBookmarks().getBookmarks()) {
                if(editorial.getId().equals(bookmark.getContentId())){
                    bookmark.setPosition(position);
                    isHandled = true;
                    break;
                }
            }
            // A new local entry gets an empty creation date, which handleBookmarkCreationDate
            // cannot parse. It therefore yields null until the list is replaced with server data.
            if(!isHandled) UserLoginData.getUser().getBookmarks().addBookmark(new BookmarksResponse.Bookmark(editorial.getId(), position, ""));
            AppController.getDbBookmarksManager().insertOrUpdateBookmarks(AppController.getDbBookmarksManager().
                    buildInsertObject(UserLoginData.getUser().getBookmarks()));
        } else {
            // When the user has no bookmark list yet, a fresh one holding just this entry replaces
            // it.
            BookmarksResponse bookmarks = new BookmarksResponse(editorial.getId(), position, "");
            UserLoginData.getUser().setBookmarks(bookmarks);
            AppController.getDbBookmarksManager().insertOrUpdateBookmarks(AppController.getDbBookmarksManager().
                    buildInsertObject(UserLoginData.getUser().getBookmarks()));
        }
    }

    /**
     * Same flow as sendBookmarks, but keyed by the program id. It also sends the program's zap
     * number and a fixed one-item tag list instead of the editorial's universe id.
     */
    public String sendCatchupBookmarks(Program program, String contentType, int bookmarkPosition) throws Exception {
        this.contentType = contentType;
        UserLoginData userLoginData = UserLoginData.getUser();
        AddBookmarkRequest addBookmarkRequest = new AddBookmarkRequest(userLoginData.getCurrentAccount(), userLoginData.getUserID(),
                userLoginData.getContextServiceInfo().getResult().getDeviceUid(), program.getId(), program.getTitle(), contentType,
                bookmarkPosition, program.getZapNumber(),new ArrayList<>(Arrays.asList("288")),
                handleCatchupBookmarkCreationDate(program),program.getRentalWindow());
        handleCatchupLocalUserBookmarks(program, contentType, bookmarkPosition);
        return PlayingNetworkManager.addBookmark(program.getId(), addBookmarkRequest);
    }

    /**
     * Same rule as handleBookmarkCreationDate, matched on the program id: the first matching
     * bookmark decides, its date is returned only while the rental window plus 3 hours has not
     * passed, and a parse failure moves on to the next match.
     */
    private String handleCatchupBookmarkCreationDate(Program program) {
        String creationDate = null;
        if(UserLoginData.getUser().getBookmarks() != null && UserLoginData.getUser().getBookmarks().getBookmarks() != null) {
            for (BookmarksResponse.Bookmark bookmark : UserLoginData.getUser().getBookmarks().getBookmarks()) {
                if(program.getId().equals(bookmark.getContentId())){
                    try {
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                                new Locale(AppController.isRTL() ? "iw" : "en"));
                        long bookmarkDateSeconds = TimeUnit.MILLISECONDS.toSeconds(dateFormat.parse(bookmark.getCreationDate()).getTime());
                        if (program.getRentalWindow() != null && !program.getRentalWindow().equals("")) {
                            bookmarkDateSeconds += Integer.parseInt(program.getRentalWindow());
                            long mills = System.currentTimeMillis();
                            Calendar cal = Calendar.getInstance();
                            Date currentDate = new Date(mills);
                            cal.setTime(currentDate);
                            cal.add(Calendar.HOUR_OF_DAY, -3);
                            mills = TimeUnit.MILLISECONDS.toSeconds(cal.getTime().getTime());
                            if (bookmarkDateSeconds > mills)
                                creationDate = bookmark.getCreationDate();
                        }
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return creationDate;
    }

    /**
     * Same local update as handleLocalUserBookmarks, keyed by the program id.
     */
    private void handleCatchupLocalUserBookmarks(Program program, String contentType, int position) {
        if (UserLoginData.getUser().getBookmarks() != null && UserLoginData.getUser().getBookmarks().getBookmarks() != null ) {
            boolean isHandled = false;
            for (BookmarksResponse.Bookmark bookmark: UserLoginData.getUser().getBookmarks().getBookmarks()) {
                if(program.getId().equals(bookmark.getContentId())){
                    bookmark.setPosition(position);
                    isHandled = true;
                    break;
                }
            }
            if(!isHandled) UserLoginData.getUser().getBookmarks().addBookmark(new BookmarksResponse.Bookmark(program.getId(), position, ""));
            AppController.getDbBookmarksManager().insertOrUpdateBookmarks(AppController.getDbBookmarksManager().
                    buildInsertObject(UserLoginData.getUser().getBookmarks()));
        } else {
            BookmarksResponse bookmarks = new BookmarksResponse(program.getId(), position, "");
            UserLoginData.getUser().setBookmarks(bookmarks);
            AppController.getDbBookmarksManager().insertOrUpdateBookmarks(AppController.getDbBookmarksManager().
                    buildInsertObject(UserLoginData.getUser().getBookmarks()));
        }
    }

    public AllocationResponse getLinearXML(String url, String channel, String sessionName, boolean cdvr) throws IOException {
        return PlayingNetworkManager.getLinearXML(url, channel, sessionName, cdvr);
    }

    public EntitlementsResponse getLinearEntitlements(String url, String sessionName) throws IOException {
        return PlayingNetworkManager.getLinearEntitlements(url, sessionName);
    }

    /**
     * Unlike createSession, this does not close the previous session before replacing sessionId.
     */
    public CreateSessionResponse createLinearSession(String viewToken, String playerToken) throws IOException {
        CreateSessionResponse response = PlayingNetworkManager.createLinearSession(viewToken, playerToken);
        isCreatingSeassion = false;
        if ( response.getSuccessResponse() != null ) {
            sessionId = response.getSuccessResponse().getSessionId();
            playingManager.setCurrentSessionId(sessionId);
            timeout = response.getSuccessResponse().getTimeout();
            if(sessionId==null || sessionId.isEmpty()){
                shouldKeepAliveTimerRun=false;
            } else {
                shouldKeepAliveTimerRun=true;
            }
            cancelKeepAliveTimer();
            keepAliveTimer = new Timer();
            // The first tick runs immediately, with delay 0, then repeats every timeout*450 ms
            // using int arithmetic. For example, timeout 60 gives a 27000 ms period. A timeout of
            // 0 makes schedule throw IllegalArgumentException.
            keepAliveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stops not only when the flag is cleared but also as soon as the playing
                    // manager reports that nothing is playing.
                    if(shouldKeepAliveTimerRun && AppController.getPlayingManager().isCurrentlyPlaying()) {
                        AppController.getPlayingManager().serviceActionSendLinearKeepAlive(sessionId);
                    } else {
                        // Cancels whichever Timer the field holds when the tick runs.
                        keepAliveTimer.cancel();
                        keepAliveTimer.purge();
                    }
                }},
                    0, timeout*450);
        }
        return response;
    }

    public String sendLinearCdr(Channel channel, String sessionId) throws IOException {
        return PlayingNetworkManager.sendLinearCdr(channel, sessionId);
    }

    public String sendLinearLogOrder(Channel channel, String sessionId, String action, String viewToken) throws IOException {
        return PlayingNetworkManager.sendLinearLogOrder(channel, sessionId, action, viewToken);
    }

    public String sendLinearKeepAlive(String sessionId) throws IOException {
        return PlayingNetworkManager.sendLinearKeepAlive(sessionId);
    }

    /**
     * Static, unlike the other calls, so it can be used without an instance and touches none of
     * the session fields.
     */
    public static String closeLinearSession(String url) throws IOException {
        return PlayingNetworkManager.closeLinearSession(url);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Setting this to false is the way to stop a running keep-alive timer without calling
     * cancelKeepAliveTimer directly.
     */
    public boolean isShouldKeepAliveTimerRun() {
        return shouldKeepAliveTimerRun;
    }

    public void setShouldKeepAliveTimerRun(boolean shouldKeepAliveTimerRun) {
        this.shouldKeepAliveTimerRun = shouldKeepAliveTimerRun;
    }

    public boolean isCreatingSeassion() {
        return isCreatingSeassion;
    }

    public void setCreatingSeassion(boolean creatingSeassion) {
        isCreatingSeassion = creatingSeassion;
    }

    /**
     * Maps "S" or "series" to tag "1" and "M" or "movie" to tag "2"; any other value gives an
     * empty list. A null argument throws NullPointerException, because switch on a String
     * dereferences it.
     */
    private ArrayList<String> getBookmarkTag(String universeID){
        ArrayList<String> tags = new ArrayList<>();
        switch (universeID){
            case "S":
            case "series":
                tags.add("1");
                break;
            case "M":
            case "movie":
                tags.add("2");
                break;
        }
        return tags;
    }

}
