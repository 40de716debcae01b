package il.net.beldelix;

import android.content.Context;
import android.graphics.Typeface;

import il.net.sysazo.sharedvod.AppLogger;

import java.lang.reflect.Field;

/**
 * Replaces one of the system's default typefaces (Typeface.SERIF, SANS_SERIF, MONOSPACE...) with a
 * font from the app's assets, so that views using that family show the app's font.
 */
public class TypefaceUtil {

    private static final String TAG = "TypefaceUtil";

    /**
     * @param defaultFontNameToOverride name of the Typeface field, e.g. "SERIF"
     * @param customFontFileNameInAssets path of the font below assets, e.g. "fonts/x.ttf"
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            // the system font stays in place
            AppLogger.e(TAG, "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride + ": " + e);
        }
    }
}
