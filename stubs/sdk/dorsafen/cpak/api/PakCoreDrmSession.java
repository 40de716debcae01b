/*
 * Stand-in for the device's DRM agent (dorsafen.cpak.api): the DRM session of one stream the
 * player opened. Its private data is the stream's URL. It waits for an entitlement until the app
 * sets one the backend granted (or a stored licence applies), and is opened only while that
 * entitlement is valid.
 */
package dorsafen.cpak.api;

public class PakCoreDrmSession {

    public enum EDRMSessionStatus {
        WAITING_FOR_ENTITLEMENT,
        OPENED,
        FAILED,
        FAILED_NOT_ALLOWED
    }

    private final String privateData;
    private final PakCoreDrmEntitlement entitlement;
    private volatile EDRMSessionStatus status = EDRMSessionStatus.WAITING_FOR_ENTITLEMENT;
    /** How many players hold the session; it closes when the last one lets go. */
    int holders = 1;

    PakCoreDrmSession(String privateData, PakCoreDatabase database, PakCoreDrmAgent agent) {
        this.privateData = privateData;
        this.entitlement = new PakCoreDrmEntitlement(database, agent, this);
    }

    public EDRMSessionStatus getStatus() {
        return status;
    }

    void setStatus(EDRMSessionStatus status) {
        this.status = status;
    }

    public String getPrivateData() {
        return privateData;
    }

    public PakCoreDrmEntitlement getRelatedDrmEntitlement() {
        return entitlement;
    }
}
