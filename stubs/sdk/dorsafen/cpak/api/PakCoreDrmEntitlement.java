/*
 * Stand-in for the device's DRM agent (dorsafen.cpak.api): an entitlement - the DCM and DMM that
 * the backend granted for a piece of content - either for an open session or stored for offline
 * play. The agent grants nothing by itself: an entitlement is MISSING until the app sets one.
 * The DMM carries the rights as JSON with "expiry" in epoch milliseconds; one the agent cannot
 * read is UNREADABLE, and one past its expiry is EXPIRED.
 */
package dorsafen.cpak.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class PakCoreDrmEntitlement {

    public enum EEntitlementState {
        MISSING,
        VALID,
        EXPIRED,
        UNREADABLE
    }

    private final PakCoreDatabase database;
    private final PakCoreDrmAgent agent;
    private final PakCoreDrmSession session;
    private String dcm;
    private String dmm;
    /** Expiry in epoch milliseconds, or null when the DMM is unreadable or not set. */
    private Long expiry;

    PakCoreDrmEntitlement(PakCoreDatabase database, PakCoreDrmAgent agent, PakCoreDrmSession session) {
        this.database = database;
        this.agent = agent;
        this.session = session;
    }

    public synchronized EEntitlementState getState() {
        if (dcm == null && dmm == null) {
            return EEntitlementState.MISSING;
        }
        if (expiry == null || dcm == null || dcm.isEmpty()) {
            return EEntitlementState.UNREADABLE;
        }
        return expiry > System.currentTimeMillis() ? EEntitlementState.VALID : EEntitlementState.EXPIRED;
    }

    /**
     * Sets the entitlement the backend granted. For a session, the session opens when the
     * entitlement is valid and keeps waiting otherwise; the agent's listeners are told either way.
     */
    public void setEntitlement(String dcm, String dmm) {
        apply(dcm, dmm);
        if (session != null) {
            agent.entitlementChanged(session);
        }
    }

    synchronized void apply(String dcm, String dmm) {
        this.dcm = dcm;
        this.dmm = dmm;
        this.expiry = readExpiry(dmm);
    }

    /**
     * The PRM syntax identifying the content this entitlement is for (derived from its DCM), or
     * null while no entitlement is set.
     */
    public synchronized String generatePrmSyntax() {
        return prmSyntaxOf(dcm);
    }

    /**
     * The request the app sends to the backend to be granted an entitlement: this device and the
     * stream the session is for, as JSON.
     */
    public String getEntitlementPayloadForServer() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("deviceId", database.deviceId);
            payload.put("privateData", session != null ? session.getPrivateData() : "");
            return payload.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When the entitlement ends. An unreadable one gives no rights, so it reads as already
     * expired (the epoch); null while none is set.
     */
    public synchronized Date getExpirationDate() {
        if (dcm == null && dmm == null) {
            return null;
        }
        return new Date(expiry != null ? expiry : 0L);
    }

    static String prmSyntaxOf(String dcm) {
        if (dcm == null || dcm.isEmpty()) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(dcm.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("PRM-");
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Long readExpiry(String dmm) {
        if (dmm == null || dmm.isEmpty()) {
            return null;
        }
        try {
            JSONObject rights = new JSONObject(dmm);
            return rights.has("expiry") ? rights.getLong("expiry") : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
