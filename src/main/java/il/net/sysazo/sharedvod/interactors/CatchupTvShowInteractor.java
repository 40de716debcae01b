/*
 * Fetches a catchup stream URL for one program through the shared playing manager and hands it to
 * a caller-supplied listener. requstUrl registers this object as the manager's
 * catchupVideoCallback, makes the program's channel current, and asks for the linear XML with the
 * program's start and end formatted as UTC ISO strings. The manager later calls onUrlReceived.
 */
package il.net.sysazo.sharedvod.interactors;

import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;

import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.interactors.interfaces.CatchupVideoCallback;

import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

public class CatchupTvShowInteractor implements CatchupVideoCallback {

    private final Program program;
    private Consumer<String> listener;

    public CatchupTvShowInteractor(Program program) {
        this.program = program;
    }

    public void requstUrl(Consumer<String> listener)
    {
        this.listener = listener;
        // The callback is a single shared field, so registering it before the request ensures the
        // reply reaches this object, and a later interactor's request replaces it.
        AppController.getPlayingManager().catchupVideoCallback = this;
        AppController.getPlayingManager().setCurrentChannel(program.getChannel());
        AppController.getPlayingManager().serviceActionGetLinearXML(program.getChannel().getTechnical().getNetworkLocation(),true,getISODateFromUnix(program.getPeriod().getStart()),getISODateFromUnix(program.getPeriod().getEnd()));
    }

    /**
     * Multiplies seconds by 1000 in long arithmetic and formats in UTC with a literal Z, so 0
     * becomes "1970-01-01T00:00:00.000Z" and 90 becomes "1970-01-01T00:01:30.000Z".
     */
    public String getISODateFromUnix(long unixSeconds)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String finalString = sdf.format(new Date(unixSeconds * 1000));
        return finalString;

    }

    public Program getProgram() {
        return program;
    }

    @Override
    public void onUrlReceived(String url) {
        if (listener != null)
            listener.accept(url);
    }
}
