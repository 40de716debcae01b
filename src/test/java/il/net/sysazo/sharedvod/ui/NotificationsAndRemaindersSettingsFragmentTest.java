package il.net.sysazo.sharedvod.ui;

import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Notifications and reminders settings (job 25). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndRemaindersSettingsFragmentTest {

    @Test
    public void notificationSwitchOpensTheSystemSettingsAndShowsTheirStateOnReturn() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        NotificationsAndRemaindersSettingsFragment settings = new NotificationsAndRemaindersSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        View view = settings.getView();

        // The reminders switch only swaps its on/off labels.
        view.findViewById(R.id.tvshows_remainders_switch).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvshows_reminder_text_is_on).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tvshows_reminder_text_is_off).getVisibility());

        view.findViewById(R.id.notification_switch).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", opened.getAction());
        assertEquals(activity.getPackageName(), opened.getStringExtra("android.provider.extra.APP_PACKAGE"));
        shadowOf(activity).getNextStartedActivity(); // the settings screen, as a plain start

        // The user turns notifications off there; the watcher brings the app's main screen back.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        host.pause().resume();

        assertFalse(((Switch) view.findViewById(R.id.notification_switch)).isChecked());
        assertEquals(View.VISIBLE, view.findViewById(R.id.notification_text_is_off).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.notification_text_is_on).getVisibility());
    }
}
