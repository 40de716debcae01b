/*
 * Empty interface with no methods, so it declares no requests at all.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

public interface CatchupAPI {
}
