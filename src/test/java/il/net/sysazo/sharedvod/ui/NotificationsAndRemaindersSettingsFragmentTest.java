/*
 * Opens the notifications and reminders settings from the drawer, on a right-to-left Hebrew
 * device, and checks its two switches. The reminders switch only swaps its on and off labels. The
 * notification switch sends the user to the system's notification settings for this app. Once
 * notifications are turned off there, the app is brought back, and the same settings fragment must
 * show the switch unchecked with its off label showing.
 */
package il.net.sysazo.sharedvod.ui;

import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;


import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Notifications and reminders settings (job 25). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "iw-rIL-ldrtl") // a Hebrew device: the drawer opens from the right
public class NotificationsAndRemaindersSettingsFragmentTest {

    @Test
    public void drawerOpensTheSettingsWhoseNotificationSwitchKeepsTheSystemState() throws Exception {
        AppTestSupport app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        ActivityController<MainActivity> controller = app.startMain();
        MainActivity activity = controller.get();

        // The user opens the drawer's notification settings entry.
        AppTestSupport.clickDrawerItem(activity, "התראות ותזכורות");
        // The settings screen is the fragment placed in the main frame layout, and it is read back
        // from there.
        NotificationsAndRemaindersSettingsFragment settings = (NotificationsAndRemaindersSettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
        View view = settings.getView();

        // The reminders switch starts off, with its "off" label, and only swaps its on/off labels.
        assertEquals("תזכורות לתוכניות", ((TextView) view.findViewById(R.id.tvshows_reminder_text)).getText().toString());
        // Before the click the on label is hidden. After one click it shows and the off label
        // hides.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tvshows_reminder_text_is_on).getVisibility());
        view.findViewById(R.id.tvshows_remainders_switch).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvshows_reminder_text_is_on).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tvshows_reminder_text_is_off).getVisibility());

        view.findViewById(R.id.notification_switch).performClick();
        // The switch starts the settings screen for a result. Its intent must carry the
        // APP_NOTIFICATION_SETTINGS action and this app's package as the APP_PACKAGE extra.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", opened.getAction());
        assertEquals(activity.getPackageName(), opened.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // A second started activity is queued and is taken off here, so the later
        // getNextStartedActivity returns the main screen the watcher starts.
        shadowOf(activity).getNextStartedActivity(); // the settings screen, as a plain start
        // The screen is paused and stopped as if the system settings covered it.
        controller.pause().stop();

        // The user turns notifications off there; the watcher brings the app's main screen back.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Polls until the change in notification state has made the app start its main screen
        // again.
        waitFor(() -> AppTestSupport.startedMain(activity));
        // The relaunch intent is delivered through newIntent to the same activity, so its fragment
        // stack stays in place.
        controller.restart().start().newIntent(shadowOf(activity).getNextStartedActivity()).resume();
        AppTestSupport.idle();

        // Comparing the fragment objects shows the settings screen was kept, not rebuilt.
        assertEquals(settings, activity.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout));
        assertFalse(((Switch) view.findViewById(R.id.notification_switch)).isChecked());
        assertEquals(View.VISIBLE, view.findViewById(R.id.notification_text_is_off).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.notification_text_is_on).getVisibility());
        controller.pause().stop().destroy();
        app.stop();
    }
}
