/*
 * Stand-in for the device's DRM agent (dorsafen.cpak.api), which runs natively on the device and
 * cannot be had here: what PakCore.releaseInstance does with the agent's stored data.
 */
package dorsafen.cpak.api;

public enum EPakReleaseAction {
    /** Release the agent and erase its database: device identity, stored licences. */
    PAK_RELEASE_ERASE_DB
}
