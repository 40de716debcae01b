package il.net.sysazo.sharedvod.ui.fragments.advertise;

/**
 * The startup advertisement's screen, as its interactor drives it.
 */
public interface IAdvertiseView {

    /**
     * Closes the advertisement, for example when its display time has passed.
     */
    void closeAdvertise();

    /**
     * Tells the login flow that the advertisement's time is over.
     */
    void onFinishToShowAdvertise();

    /**
     * Shows the fetched advertisement image.
     */
    void setImage();
}
