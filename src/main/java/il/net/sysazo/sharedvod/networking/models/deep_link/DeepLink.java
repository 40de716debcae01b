package il.net.sysazo.sharedvod.networking.models.deep_link;

/**
 * A parsed deep link: its type, the id of the event (editorial or node) and its universe. Any of
 * them may be null when the link did not carry it.
 */
public class DeepLink {

    private DeepLinkType deepLinkType;
    private String eventID;
    private String universeID;

    public DeepLink(DeepLinkType deepLinkType, String eventID, String universeID) {
        this.deepLinkType = deepLinkType;
        this.eventID = eventID;
        this.universeID = universeID;
    }

    public DeepLinkType getDeepLinkType() {
        return deepLinkType;
    }

    public String getEventID() {
        return eventID;
    }

    public String getUniverseID() {
        return universeID;
    }
}
