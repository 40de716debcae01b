/*
 * Shows a dialog of download settings stored in the shared preferences named by
 * Constants.SHARED_PREFERENCES_SETTINGS. onCreateView fills in the texts, sets the Wi-Fi switch
 * from its stored value and wires three handlers. The switch stores its value and tells the
 * download manager. The quality row opens a popup whose two choices store the quality and refresh
 * the row's sub-text, and the storage row opens a popup showing free and total space. The
 * preferences are fetched again on each use instead of being cached.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import il.net.beldelix.Constants;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;

/**
 * The downloads settings dialog: download over Wi-Fi only, the quality downloads are made in
 * (normal or high, chosen in a popup) and the storage space left on the device (detailed in a
 * popup). The choices are kept in the downloads' shared preferences, where the download manager
 * reads them; changing the Wi-Fi setting pauses or resumes the download queue at once.
 */
public class DownloadsManagerSettingsFragment extends DialogFragment {

    /**
     * Kept as a field because the popup's clicks update it after onCreateView has returned; it is
     * set before updateVideoQualitySubText first runs.
     */
    private TextView videoQualitySubTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set. getDialog is null
        // when the fragment is shown as a plain fragment rather than as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.downloads_manager_settings_fragment, container, false);
        // Final so that the switch listener can use it.
        final SharedPreferences preferences = getPreferences();

        TextView titleTextView = view.findViewById(R.id.text_view_page_title);
        titleTextView.setText(R.string.downloads_manager_settings_title);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved on closing, because each choice is stored as it is made.
                dismiss();
            }
        });

        // Wi-Fi only
        ((TextView) view.findViewById(R.id.text_view_wifi)).setText(R.string.downloads_manager_wifi);
        ((TextView) view.findViewById(R.id.text_view_wifi_sub_text)).setText(R.string.downloads_manager_wifi_sub_text);
        CompoundButton wifiSwitch = view.findViewById(R.id.switch_wifi);
        // Wi-Fi only is off when it was never stored.
        wifiSwitch.setChecked(preferences.getBoolean(Constants.DOWNLOAD_WIFI_ONLY, false));
        // The listener is attached after setChecked, so restoring the stored value does not fire
        // it and rewrite the preference.
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so a read made right after sees the new value.
                preferences.edit().putBoolean(Constants.DOWNLOAD_WIFI_ONLY, isChecked).apply();
                AppController.getDownload2GoManager().handleDownloadQueueOnNetworkPreferencesChange(isChecked);
            }
        });

        // Video quality
        ((TextView) view.findViewById(R.id.text_view_video_quality)).setText(R.string.downloads_manager_video_quality);
        videoQualitySubTextView = view.findViewById(R.id.text_view_quality_sub_text);
        // Filled from the stored quality, which reads as normal when missing.
        updateVideoQualitySubText();
        view.findViewById(R.id.relative_layout_video_quality_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoQualityPopup();
            }
        });

        // Storage space
        ((TextView) view.findViewById(R.id.text_view_storage_space)).setText(R.string.downloads_manager_storage_space);
        ((TextView) view.findViewById(R.id.text_view_internal_memory)).setText(R.string.downloads_manager_internal_memory);
        ((TextView) view.findViewById(R.id.text_view_space)).setText(getFreeSpaceText());
        view.findViewById(R.id.relative_layout_storage_space_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStorageSpacePopup();
            }
        });
        return view;
    }

    private SharedPreferences getPreferences() {
        return requireContext().getSharedPreferences(Constants.SHARED_PREFERENCES_SETTINGS, Context.MODE_PRIVATE);
    }

    private boolean isHighQuality() {
        // Only a stored string equal to DOWNLOAD_QUALITY_HIGH counts as high; a missing key or any
        // other value reads as normal.
        return Constants.DOWNLOAD_QUALITY_HIGH.equals(getPreferences().getString(Constants.DOWNLOAD_QUALITY, Constants.DOWNLOAD_QUALITY_NORMAL));
    }

    private void updateVideoQualitySubText() {
        videoQualitySubTextView.setText(isHighQuality()
                ? R.string.downloads_manager_settings_popup_video_quality_advance_title
                : R.string.downloads_manager_video_quality_normal_text);
    }

    /**
     * Stores the choice, then refreshes the row so that it matches at once.
     */
    private void setVideoQuality(String quality) {
        getPreferences().edit().putString(Constants.DOWNLOAD_QUALITY, quality).apply();
        updateVideoQualitySubText();
    }

    private void showVideoQualityPopup() {
        // A new popup is made on each click and is closed by either choice or by the user.
        final Dialog popup = new Dialog(requireContext());
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.video_quality_popup_layout);
        ((TextView) popup.findViewById(R.id.text_view_popup_video_quality_base_title)).setText(R.string.downloads_manager_settings_popup_video_quality_base_title);
        ((TextView) popup.findViewById(R.id.text_view_popup_video_quality_base_sub_title)).setText(R.string.downloads_manager_settings_popup_video_quality_base_sub_title);
        ((TextView) popup.findViewById(R.id.text_view_popup_video_quality_advance_title)).setText(R.string.downloads_manager_settings_popup_video_quality_advance_title);
        ((TextView) popup.findViewById(R.id.text_view_popup_video_quality_advance_sub_title)).setText(R.string.downloads_manager_settings_popup_video_quality_advance_sub_title);
        View normal = popup.findViewById(R.id.popup_video_quality_normal);
        View high = popup.findViewById(R.id.popup_video_quality_high);
        // Exactly one of the two rows shows as selected, matching the stored quality.
        normal.setSelected(!isHighQuality());
        high.setSelected(isHighQuality());
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoQuality(Constants.DOWNLOAD_QUALITY_NORMAL);
                // The popup closes after storing, whichever option is chosen; choosing the current
                // option writes the same value again.
                popup.dismiss();
            }
        });
        high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoQuality(Constants.DOWNLOAD_QUALITY_HIGH);
                popup.dismiss();
            }
        });
        popup.show();
    }

    private void showStorageSpacePopup() {
        // A read-only popup whose free space is measured when it opens, so it can differ from the
        // figure on the settings row, which was measured in onCreateView.
        Dialog popup = new Dialog(requireContext());
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.storage_space_popup_layout);
        ((TextView) popup.findViewById(R.id.text_view_popup_internal_storage_title)).setText(R.string.downloads_manager_settings_popup_internal_storage_title);
        ((TextView) popup.findViewById(R.id.text_view_popup_internal_storage_capacity)).setText(
                getString(R.string.downloads_manager_settings_popup_internal_storage_capacity) + " " + getFreeSpaceText());
        ((TextView) popup.findViewById(R.id.text_view_popup_storage_device)).setText(R.string.downloads_manager_settings_popup_storage_device);
        ((TextView) popup.findViewById(R.id.text_view_popup_storage_device_status)).setText(R.string.downloads_manager_settings_popup_storage_device_status);
        popup.show();
    }

    /**
     * Free and total space of the storage the downloads are kept in, for example "1.2 GB / 32 GB".
     */
    private String getFreeSpaceText() {
        // Measures the file system holding the app's internal files directory. getAvailableBytes
        // counts only space available to apps, and formatShortFileSize rounds the value for
        // display using the context's locale.
        StatFs statFs = new StatFs(requireContext().getFilesDir().getAbsolutePath());
        return Formatter.formatShortFileSize(requireContext(), statFs.getAvailableBytes())
                + " / " + Formatter.formatShortFileSize(requireContext(), statFs.getTotalBytes());
    }
}
