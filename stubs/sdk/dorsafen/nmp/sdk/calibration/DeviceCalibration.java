/*
 * Stand-in for the player core's device calibration (dorsafen.nmp.sdk.calibration), a native
 * part of the player that cannot be had here. It asks the platform whether the device has a
 * hardware video decoder, and logs the hardware-decoding switch and the calibration profile
 * (JSON) the SDK gives it.
 */
package dorsafen.nmp.sdk.calibration;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceCalibration {

    private static final String TAG = "DeviceCalibration";
    private static final String AVC = "video/avc";

    private DeviceCalibration() {
    }

    /** True when the platform lists a hardware decoder for H.264 video. */
    public static boolean isHWDecodeSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            boolean hardware = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info.isHardwareAccelerated();
            if (!hardware) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (AVC.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void enableHardwareDecoding() {
        Log.i(TAG, "Hardware decoding enabled");
    }

    /** Logs the calibration profile; a profile that is not a JSON object is refused and logged. */
    public static void setConfiguration(String configJson) {
        try {
            JSONObject configuration = new JSONObject(configJson);
            Log.i(TAG, "Calibration profile set (" + configuration.length() + " entries)");
        } catch (JSONException e) {
            Log.e(TAG, "Calibration profile is not valid JSON: " + e.getMessage());
        }
    }
}
