/*
 * Stand-in for the device's DRM agent (dorsafen.cpak.api), which runs natively on the device and
 * cannot be had here. The agent is READY once created. The player opens a session for each stream
 * it plays (private data = the stream's URL); a session waits for an entitlement until the app
 * sets the one the backend granted, or opens from a licence stored for offline play (found by the
 * PRM syntax in a stored stream's key tag). Session listeners are
 * told at each change of the sessions; the agent's state never changes. It grants nothing by itself.
 */
package dorsafen.cpak.api;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PakCoreDrmAgent {

    public enum EPakState {
        READY,
        ERROR_CONNECTION_REQUIRED
    }

    private final PakCoreDatabase database;
    private final List<PakCoreDrmSession> sessions = new ArrayList<>();
    private final List<IPakCoreNotifListener> sessionsListeners = new CopyOnWriteArrayList<>();
    private final EPakState state = EPakState.READY;

    PakCoreDrmAgent(PakCoreDatabase database) {
        this.database = database;
    }

    public EPakState getState() {
        return state;
    }

    /** The agent stays READY, so a state listener has no change to be told of. */
    public void addPakStateChangedListener(IPakCoreNotifListener listener) {
    }

    public void addSessionsChangedListener(IPakCoreNotifListener listener) {
        sessionsListeners.add(listener);
    }

    public void removeSessionsChangedListener(IPakCoreNotifListener listener) {
        sessionsListeners.remove(listener);
    }

    /** The open sessions, oldest first, as a new list. */
    public synchronized List<PakCoreDrmSession> getDrmSessions() {
        return new ArrayList<>(sessions);
    }

    /** The device's initialization request for the backend: this device's identity, as JSON. */
    public String getInitializationPayloadForServer() {
        return "{\"deviceId\":\"" + database.deviceId + "\"}";
    }

    // region sessions (opened and closed by the player)

    /**
     * Opens the session for a stream, or joins the one already open for it. A licence stored
     * for the content last entitled on this stream is applied at once.
     */
    public PakCoreDrmSession openDrmSession(String privateData) {
        PakCoreDrmSession session;
        synchronized (this) {
            for (PakCoreDrmSession open : sessions) {
                if (open.getPrivateData().equals(privateData)) {
                    open.holders++;
                    return open;
                }
            }
            session = new PakCoreDrmSession(privateData, database, this);
            synchronized (database) {
                String prm = database.prmByPrivateData.get(privateData);
                if (prm == null) {
                    prm = prmSyntaxOfStoredStream(privateData);
                }
                String[] licence = prm != null ? database.licences.get(prm) : null;
                if (licence != null) {
                    session.getRelatedDrmEntitlement().apply(licence[0], licence[1]);
                }
            }
            updateStatus(session);
            sessions.add(session);
        }
        notifySessionsChanged();
        return session;
    }

    /**
     * A stream stored on the device names its content in its key tag (prmSyntax), which is how a
     * licence kept for offline play is found; a master playlist is followed to its first variant.
     */
    private static String prmSyntaxOfStoredStream(String privateData) {
        if (!privateData.startsWith("file:")) {
            return null;
        }
        try {
            File playlist = new File(URI.create(privateData));
            for (int hop = 0; hop < 2 && playlist.isFile(); hop++) {
                String variant = null;
                boolean streamInf = false;
                for (String line : Files.readAllLines(playlist.toPath(), StandardCharsets.UTF_8)) {
                    line = line.trim();
                    Matcher prm = PRM_SYNTAX.matcher(line);
                    if (line.startsWith("#EXT-X-KEY") && prm.find()) {
                        return prm.group(1);
                    }
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        streamInf = true;
                    } else if (streamInf && variant == null && !line.isEmpty() && !line.startsWith("#")) {
                        variant = line;
                    }
                }
                if (variant == null) {
                    return null;
                }
                playlist = new File(playlist.getParentFile(), variant);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    private static final Pattern PRM_SYNTAX = Pattern.compile("prmSyntax=\"([^\"]*)\"");

    /** Lets go of a session; it closes when no player holds it any more. */
    public void closeDrmSession(PakCoreDrmSession session) {
        synchronized (this) {
            if (!sessions.contains(session) || --session.holders > 0) {
                return;
            }
            sessions.remove(session);
        }
        notifySessionsChanged();
    }

    void entitlementChanged(PakCoreDrmSession session) {
        String prm = session.getRelatedDrmEntitlement().generatePrmSyntax();
        if (prm != null) {
            synchronized (database) {
                database.prmByPrivateData.put(session.getPrivateData(), prm);
            }
        }
        synchronized (this) {
            if (!sessions.contains(session)) {
                return;
            }
            updateStatus(session);
        }
        notifySessionsChanged();
    }

    private static void updateStatus(PakCoreDrmSession session) {
        boolean valid = session.getRelatedDrmEntitlement().getState() == PakCoreDrmEntitlement.EEntitlementState.VALID;
        session.setStatus(valid ? PakCoreDrmSession.EDRMSessionStatus.OPENED
                : PakCoreDrmSession.EDRMSessionStatus.WAITING_FOR_ENTITLEMENT);
    }

    /** On release every session fails and is closed. */
    void release() {
        synchronized (this) {
            for (PakCoreDrmSession session : sessions) {
                session.setStatus(PakCoreDrmSession.EDRMSessionStatus.FAILED);
            }
        }
        notifySessionsChanged();
        synchronized (this) {
            sessions.clear();
        }
    }

    private void notifySessionsChanged() {
        for (IPakCoreNotifListener listener : sessionsListeners) {
            listener.onNotification();
        }
    }

    // endregion

    // region stored licences

    /**
     * Keeps licences for offline play, by PRM syntax (derived from the DCM when the licence has
     * none). A licence already kept for the same content is replaced only when overwrite is set.
     */
    public void importLicenses(List<IPakCoreLicense> licenses, boolean overwrite) {
        synchronized (database) {
            for (IPakCoreLicense license : licenses) {
                String prm = license.getPrmSyntax();
                if (prm == null || prm.isEmpty()) {
                    prm = PakCoreDrmEntitlement.prmSyntaxOf(license.getDcm());
                }
                if (prm == null || (!overwrite && database.licences.containsKey(prm))) {
                    continue;
                }
                database.licences.put(prm, new String[]{license.getDcm(), license.getDmm()});
            }
        }
    }

    /** The stored entitlements; expired ones only when includeExpired is set. */
    public List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(boolean includeExpired) {
        List<PakCoreDrmEntitlement> result = new ArrayList<>();
        for (PakCoreDrmEntitlement entitlement : storedEntitlements(null, null)) {
            if (includeExpired || entitlement.getState() == PakCoreDrmEntitlement.EEntitlementState.VALID) {
                result.add(entitlement);
            }
        }
        return result;
    }

    /** The stored entitlements with the given DCM and PRM syntax; a null argument matches any. */
    public List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(String dcm, String prmSyntax) {
        return storedEntitlements(dcm, prmSyntax);
    }

    private List<PakCoreDrmEntitlement> storedEntitlements(String dcm, String prmSyntax) {
        List<PakCoreDrmEntitlement> result = new ArrayList<>();
        synchronized (database) {
            for (Map.Entry<String, String[]> licence : database.licences.entrySet()) {
                if ((prmSyntax == null || prmSyntax.equals(licence.getKey()))
                        && (dcm == null || dcm.equals(licence.getValue()[0]))) {
                    PakCoreDrmEntitlement entitlement = new PakCoreDrmEntitlement(database, this, null);
                    entitlement.apply(licence.getValue()[0], licence.getValue()[1]);
                    result.add(entitlement);
                }
            }
        }
        return result;
    }

    // endregion
}
