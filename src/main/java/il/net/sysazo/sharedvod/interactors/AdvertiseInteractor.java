/*
 * Prepares one advertisement from the GeneralDeclaration singleton and controls its timed close
 * and its link. The constructor reads either the first or the second offer once and keeps it as an
 * Advertise, and the view then calls startTimer, which calls IAdvertiseView.closeAdvertise when
 * the delay runs out. destroyTimer stops that close early. setLink passes the offer's target to
 * the app's deep link manager.
 */
package il.net.sysazo.sharedvod.interactors;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.models.Advertise;
import il.net.sysazo.sharedvod.ui.fragments.advertise.IAdvertiseView;
import il.net.beldelix.GeneralDeclaration;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertiseInteractor {

    private Advertise advertise;
    private TimerTask timerTask;
    private Timer timer;
    private IAdvertiseView iAdvertiseView;

    public AdvertiseInteractor(IAdvertiseView iAdvertiseView, boolean isSecondOffer) {
        this.iAdvertiseView = iAdvertiseView;
        advertise = getAdvertise(isSecondOffer);
    }

    /**
     * Each offer is a Map read by the keys "url_type", "url", "url_external" and "image". When the
     * offer list is null or empty all four stay null, but the delay is still read from the GD
     * parameters. A second offer needs at least two entries in the list.
     */
    private Advertise getAdvertise(boolean isSecondOffer) {
        String type = null, deepLink = null, externalLink = null, image = null;
        GeneralDeclaration generalDeclaration = GeneralDeclaration.getInstance();
        if(generalDeclaration.getAdvertiseOffers() != null && !generalDeclaration.getAdvertiseOffers().isEmpty()) {
            if (isSecondOffer) {
                type = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(1)).get("url_type");
                deepLink = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(1)).get("url");
                externalLink = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(1)).get("url_external");
                image = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(1)).get("image");
            } else {
                type = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(0)).get("url_type");
                deepLink = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(0)).get("url");
                externalLink = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(0)).get("url_external");
                image = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(0)).get("image");
            }
        }
        int delayTimeInSec = generalDeclaration.getData().getGdParameters().getAdvertiseDelayInSec();
        Advertise advertise = new Advertise(delayTimeInSec, image, type,deepLink,externalLink);
        return advertise;
    }

    /**
     * Each call makes a new Timer and TimerTask and overwrites the fields. The task clears the
     * timer fields before calling closeAdvertise, and it runs on the Timer's own background
     * thread, not the UI thread.
     */
    public void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                destroyTimer();
                iAdvertiseView.closeAdvertise();
            }
        };
        timer.schedule(timerTask, advertise.getDelayTimeInSec());
    }

    /**
     * Both cancels are null-checked, so this can run before startTimer or twice in a row and ends
     * in the same state.
     */
    public void destroyTimer() {
        cancelTimer();
        setTimerToNull();
    }

    private void cancelTimer() {
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
    }

    private void setTimerToNull() {
        timer = null;
        timerTask = null;
    }

    public Advertise getAdvertise() {
        return advertise;
    }

    /**
     * A url_type containing "external" anywhere, for example "url_external", sends the external
     * URL. Any other non-null type parses the deep link URL, and a null type does nothing.
     */
    public void setLink() {
        if(advertise.getUrlType() != null) {
            if (advertise.getUrlType().contains("external")) {
                AppController.getDeepLinkManager().setExternalUrl(advertise.getExternalUrl());
            } else {
                AppController.getDeepLinkManager().parseDeepLink(advertise.getUrlDeepLink());
            }
        }
    }
}
