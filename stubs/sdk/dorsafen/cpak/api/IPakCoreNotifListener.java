/*
 * Stand-in for the device's DRM agent (dorsafen.cpak.api): a listener told that the agent's state
 * or its sessions changed; the listener reads the new values from the agent.
 */
package dorsafen.cpak.api;

public interface IPakCoreNotifListener {
    void onNotification();
}
