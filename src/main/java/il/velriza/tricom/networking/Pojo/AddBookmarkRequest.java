package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

/**
 * Body of PUT useractivityvault/.../bookmarks/{contentId}, sent through Gson. position is in
 * seconds; creationDate is null for a new bookmark and keeps the first date of a still valid one.
 */
public class AddBookmarkRequest {

    private String account;
    private String userId;
    private String deviceId;
    private String contentId;
    private String title;
    private String contentType;
    private int position;
    private String channelNumber;
    private ArrayList<String> universeIds;
    private String creationDate;
    private String rentalWindow;

    public AddBookmarkRequest(String account, String userId, String deviceId, String contentId, String title,
                              String contentType, int position, String channelNumber, ArrayList<String> universeIds,
                              String creationDate, String rentalWindow) {
        this.account = account;
        this.userId = userId;
        this.deviceId = deviceId;
        this.contentId = contentId;
        this.title = title;
        this.contentType = contentType;
        this.position = position;
        this.channelNumber = channelNumber;
        this.universeIds = universeIds;
        this.creationDate = creationDate;
        this.rentalWindow = rentalWindow;
    }

    public String getAccount() {
        return account;
    }
}
