package il.net.sysazo.sharedvod.ui.activities;

import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;

import il.velriza.tricom.networking.Pojo.Editorials;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The developer test screen (job 27): its buttons run the launch and the sign-in against the backend. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private AppTestSupport app;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void launchThenSignInButtonsReportSuccess() throws Exception {
        app.startMain(); // the app runs (its DRM agent is up) when the developer opens the test screen
        Application context = ApplicationProvider.getApplicationContext();
        AppTestSupport.bindable(context, LaunchAndLoginService.class);
        AppTestSupport.bindable(context, MetaDataService.class);
        long silentLogins = app.count("/silentLogin/");
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        AppTestSupport.onTop(screen);

        screen.findViewById(R.id.fetch_button).performClick();
        waitFor(() -> ShadowToast.showedToast("Launch Success!!!"));

        screen.findViewById(R.id.go_to_secound_activity_button).performClick();
        waitFor(() -> ShadowToast.showedToast("START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN Success!!!"));
        assertTrue(app.count("/silentLogin/") > silentLogins);

        // The launch signs in by itself too; once both sign-ins have reported, the metadata button reads the
        // main universe's folders from the metadata gateway.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        screen.findViewById(R.id.fetch_metadata_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("MainFolderResponse{"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("id='N_MOVIES'"));

        // The promotions button: what the screen receives reads as the editorials it asked for.
        List<String> promotions = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                promotions.add(intent.getStringExtra(MetaDataService.GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID));
            }
        }, new IntentFilter(MetaDataService.ACTION_BROADCAST_META_DATA));
        screen.findViewById(R.id.fetch_promotions_button).performClick();
        waitFor(() -> ShadowToast.showedToast("editorials"));
        Editorials editorials = new Editorials();
        assertTrue(editorials.parcleJsonObject(promotions.get(promotions.size() - 1)) && !editorials.getEditorials().isEmpty());
    }
}
