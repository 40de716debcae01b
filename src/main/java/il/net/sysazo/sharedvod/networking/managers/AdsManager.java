/*
 * Declares an empty manager class with no fields or methods.
 */
package il.net.sysazo.sharedvod.networking.managers;

public class AdsManager {
}
