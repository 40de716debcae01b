/*
 * Settings screen with two switches and a list of TV show reminders. The reminder switch only
 * swaps which on/off label is visible. The notification switch opens the system notification
 * settings for this app and starts a NotificationSettingsStateChangeThread, which returns the user
 * to MainActivity if the setting changes. When the fragment resumes with inSettings set, it reads
 * the real state, updates the switch and labels, and stops the watcher. onPause saves the list's
 * scroll state and onResume restores it.
 */
package il.net.sysazo.sharedvod.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.TvShowsRemaindersAdapter;

import java.util.ArrayList;

public class NotificationsAndRemaindersSettingsFragment extends Fragment implements View.OnClickListener {

    private Programs allPrograms;
    private RecyclerView recyclerViewTVshowsRemainders;
    private Switch tvShowsRemaindersSwitch;
    private Switch notificationSwitch;
    private NotificationSettingsStateChangeThread notificationSettingsStateChangeThread;
    private Parcelable currentState;
    private TextView notificationText;
    private TextView notificationTextIsOff;
    private TextView notificationTextIsOn;
    private TextView tvActiveReminders;
    private TextView tvInfo;
    private TextView tvshowsReminderText;
    private TextView tvshowsReminderTextIsOn;
    private TextView tvshowsReminderTextIsOff;
    private TextView tvTitle;

    /**
     * Set only when the notification settings screen was opened, so onResume syncs the switch on
     * the way back from that screen and not on every resume.
     */
    private boolean inSettings = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_and_remainders_activity_layout, container, false);
        findViews (view);
        setListeners ();
        initRecyclerView ();
        // Created here so it reads the current notification state now; it only starts running
        // after the notification switch is clicked.
        notificationSettingsStateChangeThread = new NotificationSettingsStateChangeThread (getActivity ());
        return view;
    }


    private void findViews(View view) {
        tvInfo = (TextView)view. findViewById(R.id.tv_info);
        tvActiveReminders = (TextView) view.findViewById(R.id.tv_active_reminders);
        tvshowsReminderText = (TextView) view.findViewById(R.id.tvshows_reminder_text);
        tvshowsReminderTextIsOn = (TextView) view.findViewById(R.id.tvshows_reminder_text_is_on);
        tvshowsReminderTextIsOff = (TextView) view.findViewById(R.id.tvshows_reminder_text_is_off);
        notificationText = (TextView) view.findViewById(R.id.notification_text);
        notificationTextIsOff = (TextView) view.findViewById(R.id.notification_text_is_off);
        notificationTextIsOn = (TextView) view.findViewById(R.id.notification_text_is_on);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        notificationSwitch = (Switch) view.findViewById(R.id.notification_switch);
        tvShowsRemaindersSwitch = (Switch) view.findViewById(R.id.tvshows_remainders_switch);
        recyclerViewTVshowsRemainders = (RecyclerView) view.findViewById(R.id.recycler_view_tvshows_reminders);
    }

    private void setListeners() {
        tvShowsRemaindersSwitch.setOnClickListener (this);
        notificationSwitch.setOnClickListener (this);
    }

    private void initRecyclerView() {
        ArrayList<Program>newPrograms = new ArrayList<> ();
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());
        newPrograms.add (new Program ());

        allPrograms = new Programs (120,2, newPrograms);

        // The adapter receives the application context rather than the activity, plus the
        // RecyclerView itself and the Programs built above.
        TvShowsRemaindersAdapter tvShowsRemaindersAdapter = new TvShowsRemaindersAdapter (getActivity ().getApplicationContext (), recyclerViewTVshowsRemainders, allPrograms);
        recyclerViewTVshowsRemainders.setLayoutManager (new LinearLayoutManager (getActivity()));
        recyclerViewTVshowsRemainders.setAdapter (tvShowsRemaindersAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId ()) {
            case R.id.tvshows_remainders_switch:
                // A Switch flips its checked state before onClick runs, so isChecked already
                // reports the new position. INVISIBLE, not GONE, keeps the hidden label's space so
                // the layout does not shift.
                if (tvShowsRemaindersSwitch.isChecked ()) {
                    tvshowsReminderTextIsOn.setVisibility (View.VISIBLE);
                    tvshowsReminderTextIsOff.setVisibility (View.INVISIBLE);
                }
                else {
                    tvshowsReminderTextIsOn.setVisibility (View.INVISIBLE);
                    tvshowsReminderTextIsOff.setVisibility (View.VISIBLE);
                }
                break;

            case R.id.notification_switch:
                // The click has already flipped this switch, but onResume overwrites it with the
                // real system setting when the user comes back. The flag is set before the
                // settings screen opens, so it is in place when onResume runs.
                inSettings = true;
                startNotificationSettingsScreen ();
                notificationSettingsStateChangeThread.start ();
                break;
        }
    }

    private void startNotificationSettingsScreen() {
        Intent intent = new Intent ();
        // The package and uid are set under the older extra names, and the package again under the
        // EXTRA_APP_PACKAGE name, so a settings screen reading either form finds this app.
        intent.setAction ("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra ("app_package", getActivity ().getPackageName ());
        intent.putExtra ("app_uid", getActivity ().getApplicationInfo ().uid);
        intent.putExtra ("android.provider.extra.APP_PACKAGE", getActivity ().getPackageName ());
        startActivityForResult (intent, 0);
    }

    @Override
    public void onResume() {
        super.onResume ();
        // currentState stays null until the first onPause, so the first resume skips restoring the
        // scroll position.
        if (currentState != null) {
            recyclerViewTVshowsRemainders.getLayoutManager ().onRestoreInstanceState (currentState);
        }

        if (inSettings) {
            // Reads the setting from the system rather than from the switch, because the click
            // toggled the switch no matter what the user then chose.
            if (NotificationManagerCompat.from (getActivity ().getApplicationContext ()).areNotificationsEnabled ()) {
                notificationTextIsOn.setVisibility (View.VISIBLE);
                notificationTextIsOff.setVisibility (View.INVISIBLE);
                notificationSwitch.setChecked (true);
            }
            else {
                notificationTextIsOn.setVisibility (View.INVISIBLE);
                notificationTextIsOff.setVisibility (View.VISIBLE);
                notificationSwitch.setChecked (false);
            }

            // Stopping here covers a user who changed nothing and came back on their own, which
            // leaves the watcher still running.
            notificationSettingsStateChangeThread.stop ();
            inSettings = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause ();
        // Saves the layout manager's scroll state so onResume can put the list back where it was.
        currentState = recyclerViewTVshowsRemainders.getLayoutManager ().onSaveInstanceState ();
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        // Interrupts the watcher if it is still running; stop does nothing when no thread was
        // started.
        notificationSettingsStateChangeThread.stop ();
    }
}
