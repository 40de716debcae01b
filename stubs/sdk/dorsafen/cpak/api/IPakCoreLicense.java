/*
 * Stand-in for the device's DRM agent (dorsafen.cpak.api): a licence the app hands to the agent
 * to keep for offline play (the entitlement's DCM and DMM as the backend granted them, and the PRM
 * syntax that identifies the protected content).
 */
package dorsafen.cpak.api;

public interface IPakCoreLicense {
    String getDcm();

    String getDmm();

    String getPrmSyntax();
}
