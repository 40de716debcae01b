package il.velriza.tricom.login;

import android.os.Build;

/**
 * Device and language settings sent with setSettings, ottLoginInit and silentLogin. The app runs in
 * Hebrew (language id 1, "he"); the resolution is the screen density.
 */
public class UserSetting {

    private int lang_id = 1;
    private String lang = "he";
    private int resolution;
    private String application_version;
    private String deviceName = Build.MODEL;
    private String deviceType = "android";

    public UserSetting(int resolution, String application_version) {
        this.resolution = resolution;
        this.application_version = application_version;
    }

    public int getLang_id() {
        return lang_id;
    }

    public String getLang() {
        return lang;
    }

    public int getResolution() {
        return resolution;
    }

    public String getApplication_version() {
        return application_version;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
