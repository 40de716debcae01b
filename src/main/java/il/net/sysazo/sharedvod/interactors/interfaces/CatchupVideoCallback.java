/*
 * Delivers a single URL string to the implementer through onUrlReceived.
 */
package il.net.sysazo.sharedvod.interactors.interfaces;

public interface CatchupVideoCallback {
    void onUrlReceived(String url);
}
