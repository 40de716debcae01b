/*
 * Loads the native player library once per process, initialises it with the app's native library
 * directory, and exports the device's trusted CA certificates to a private PEM file whose path it
 * registers with native code. Once the library is loaded, each call to load with a non-null
 * context enables hardware decoding when the device supports it and reads the raw resource
 * "profiles" into sConfigJSON for DeviceCalibration. The static fields sLoaded, sDynamicsLibPath,
 * sPathToApplicationSslCaFile and sConfigJSON carry state between calls. So setLibPath must run
 * before the first successful load to take effect, and disableSSLVerification undoes the CA file
 * set up during load.
 */
package dorsafen.nmp.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import dorsafen.nmp.sdk.calibration.DeviceCalibration;

/** The NMP SDK class to handle initialization of native code. */
public final class NMPSDK {
    private static final boolean IS_PRODUCTION_BUILD = true;

    /**
     * Absolute path of the exported CA file. It stays empty until copyCaCertAndSetLocation
     * registers the file, and is reset to empty if that fails.
     */
    static String sPathToApplicationSslCaFile = "";
    static final String APPLICATION_SSL_CA_FILE_NAME = "cert.pem";

    public static final String BUILD_PREFIX = "com.dorsafen.opentv.player.sdk.android";
    public static final int BAMBOO_BUILD_NUM = 19;
    public static final String BUILD_SUFFIX = "1232107";

    public static final int MAJOR = 4;
    public static final int MINOR = 23;
    public static final int REVISION = 2;
    private static final String LIBDEFAULTNAME = "nmpsdk";
    /**
     * Set only after the library loads and native_init runs, so a failed library load leaves it
     * false and the next load call tries again.
     */
    static boolean sLoaded = false;
    /**
     * Holds the last profile text read successfully. A failed read keeps the previous value, and
     * an empty value skips calibration setup.
     */
    static String sConfigJSON = "";

    private static final String CLOSE_RESOURCE_EXCEPTION_MSG = "Close resource cause exception: ";
    /**
     * Compared case-insensitively with the default name. An equal value loads by short name
     * through System.loadLibrary; anything else is treated as a full file path for System.load.
     */
    private static String sDynamicsLibPath = LIBDEFAULTNAME;
    private static final String TAG = "NMPSDK";

    static boolean isProductionBuild() {
        return IS_PRODUCTION_BUILD;
    }

    private NMPSDK() {
        throw new IllegalStateException("NMPSDK is a static class and cannot be instantiated");
    }

    /**
     * Builds the dotted version from the constants, e.g. 4.23.2.1232107.production.
     */
    public static String getSdkVersion() {
        return MAJOR + "." + MINOR + "." + REVISION + "." +
                BUILD_SUFFIX + "." +
                "production";
    }

    /**
     * Load the SDK with application Context needed for Calibration and Initialization.
     *
     * @param context Context used to initialize the SDK.
     */
    public static void load(final Context context) {
        NMPLog.i(TAG, "Enter with sLoaded = " + sLoaded);
        NMPLog.always(TAG, "This player is powered by SDK version: " + getSdkVersion());
        NMPLog.always(TAG, "This device is " + getSupportABIBits());
        if (!sLoaded) {
            try {
                if (LIBDEFAULTNAME.equalsIgnoreCase(sDynamicsLibPath)) {
                    NMPLog.i(TAG, "Start loadLibrary from default path : " + LIBDEFAULTNAME);
                    System.loadLibrary(LIBDEFAULTNAME);
                } else {
                    NMPLog.i(TAG, "Start load from custom path : " + sDynamicsLibPath);
                    System.load(sDynamicsLibPath);
                }
                NMPLog.i(TAG, "End of load Library success");
            } catch (UnsatisfiedLinkError e) {
                NMPLog.e(TAG, "Leave with load Library failed : " + e.toString());
                // Returns before native_init, the CA export and calibration, leaving sLoaded
                // false.
                return;
            }
            //Do this once only
            String lib_path = context == null ? "" : new File(context.getApplicationInfo().nativeLibraryDir).toString();
            // With no context the native side gets an empty directory and the CA file is not
            // exported. Since sLoaded still becomes true, a later call with a context does not
            // export it either.
            native_init(lib_path);
            if (context != null) {
                copyCaCertAndSetLocation(context);
            }
            sLoaded = true;
        }

        // Verify context was provided for Calibration and Initialization
        if (context == null) {
            NMPLog.e(TAG, "Leave with null context, integration issue");
            return;
        }

        //Setup the SDK if the device supports hardware decoding
        if (DeviceCalibration.isHWDecodeSupported()) {
            DeviceCalibration.enableHardwareDecoding();
        }

        //Calibrate the device
        try {
            // When the "profiles" raw resource is missing, getIdentifier returns 0 and
            // openRawResource then throws Resources.NotFoundException, a RuntimeException caught
            // below.
            sConfigJSON = loadResourceFile( context, PROFILE_NAME, PROFILE_TYPE);
        } catch (IOException ex) {
            NMPLog.e(TAG, Arrays.toString(ex.getStackTrace()));
        }catch (RuntimeException ex){
            NMPLog.e(TAG, "The default profiles.json file is missing from res/raw folder.");
        }

        // Skipping empty text leaves DeviceCalibration's configuration unchanged when no profile
        // was read.
        if (sConfigJSON.length() > 0) {
            DeviceCalibration.setConfiguration(sConfigJSON);
        }
        NMPLog.i(TAG, "Leave");
    }

    /**
     * Loads SDK. Calling this is equivalent to the call to {@link #load(Context)}
     *
     * @param context      Context used to initialize the SDK.
     * @param profilesPath Not used.
     */
    @Deprecated
    public static void load(final Context context, final String profilesPath) {
        load(context);
    }

    /**
     * Sets the path of the native SDK library to load instead of the default library.
     *
     * @param dynamicsLibPath path of the native library
     */
    public static void setLibPath(String dynamicsLibPath) {
        // Only read by load while sLoaded is false, so a path set after the first successful load
        // is ignored.
        sDynamicsLibPath = dynamicsLibPath;
        NMPLog.i(TAG, "The SDK native path is: " + dynamicsLibPath);
    }

    /**
     * Disable default SSL certificates.
     */

    public static boolean disableSSLVerification(){
        // Deletes the exported CA file if one was registered. A failed delete is only logged, and
        // the native location is still cleared.
        if (!sPathToApplicationSslCaFile.isEmpty()){
            if(!new File(sPathToApplicationSslCaFile).delete()){
                NMPLog.w(TAG,"CA file could not be deleted");
            }
        }
        // Returns whatever the native call reports for registering an empty location.
        return _setSSLCertificateLocation("");
    }

    //*=========*//
    //   helper //
    //*=========*//

    private static final String PROFILE_NAME = "profiles";
    private static final String PROFILE_TYPE = "raw";

    /**
     * Resolves the resource by name and type in the app's package and returns its text with lines
     * joined without separators, e.g. lines "{" and "}" become "{}". Callers must pass a non-null
     * context.
     */
    static String loadResourceFile(Context context, final String profileName, final String profileType) throws IOException {
        NMPLog.i(TAG, "Loading " + profileName + " " + profileType);
        InputStream inS = null;
        InputStreamReader inSR = null;
        BufferedReader buffR = null;
        String resposeData = "";
        final Resources resources = context.getResources();
        int resID = resources.getIdentifier(profileName, profileType, context.getPackageName());
        try {
            inS = resources.openRawResource(resID);
            inSR = new InputStreamReader(inS);
            buffR = new BufferedReader(inSR);
            String s = "";
            while ((s = buffR.readLine()) != null) {
                resposeData += s;
            }
        } finally {
            if (inS != null) {
                try {
                    inS.close();
                } catch (IOException e) {
                    NMPLog.e(TAG, CLOSE_RESOURCE_EXCEPTION_MSG + e.getMessage());
                }
            }
            if (inSR != null){
                try {
                    inSR.close();
                } catch (IOException e) {
                    NMPLog.e(TAG, CLOSE_RESOURCE_EXCEPTION_MSG + e.getMessage());
                }
            }
            if(buffR != null) {
                try {
                    buffR.close();
                } catch (IOException e) {
                    NMPLog.e(TAG, CLOSE_RESOURCE_EXCEPTION_MSG + e.getMessage());
                }
            }
        }
        // Empty string if the resource has no content.
        return resposeData;
    }

    private static void copyCaCertAndSetLocation(Context context) {
        final String TAG = "NMPSDK";
        NMPLog.d(TAG, "Enter");
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream certMozillaFileStream = null;
        try {
            // "AndroidCAStore" is Android's keystore of the device's trusted CA certificates.
            // load(null, null) must run before its aliases can be read.
            KeyStore ks = KeyStore.getInstance("AndroidCAStore");
            ks.load(null, null);
            Enumeration aliases = ks.aliases();
            StringBuilder stringBuilder = new StringBuilder();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                byte[] byCert = cert.getEncoded();
                // Base64.DEFAULT wraps the output at 76 characters and ends it with a newline, so
                // the END marker starts on its own line as PEM expects.
                byCert = Base64.encode(byCert, Base64.DEFAULT);
                String certCa = new String(byCert);
                stringBuilder.append("-----BEGIN CERTIFICATE-----").append("\n");
                stringBuilder.append(certCa);
                stringBuilder.append("-----END CERTIFICATE-----").append("\n");
            }

            // openFileOutput writes into getFilesDir(), which is why the path below is built from
            // that directory. MODE_PRIVATE replaces any earlier file.
            certMozillaFileStream = context.openFileOutput(APPLICATION_SSL_CA_FILE_NAME, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(certMozillaFileStream);

            outputStreamWriter.write(stringBuilder.toString());

            sPathToApplicationSslCaFile = context.getFilesDir().getAbsolutePath() + "/" + APPLICATION_SSL_CA_FILE_NAME;

            if (!_setSSLCertificateLocation(sPathToApplicationSslCaFile)) {
                throw new IOException("Unable to register Application SSL Ca file with JNI");
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException e) {
            NMPLog.e(TAG, "Error copying CA File " + e.getMessage());
            // Clearing the path makes disableSSLVerification skip the file deletion.
            sPathToApplicationSslCaFile = "";
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    NMPLog.e(TAG, CLOSE_RESOURCE_EXCEPTION_MSG + e.getMessage());
                }
            }

            if (certMozillaFileStream != null) {
                try {
                    certMozillaFileStream.close();
                } catch (IOException e) {
                    NMPLog.e(TAG, CLOSE_RESOURCE_EXCEPTION_MSG + e.getMessage());
                }
            }

        }

        NMPLog.d(TAG, "Leave");
    }

    private static String getSupportABIBits() {
        String deviceBits = "32-Bit";
        String supportABIs = TextUtils.join(", ", Build.SUPPORTED_ABIS);
        // Any ABI containing "64" marks the device 64-bit, e.g. "arm64-v8a, armeabi-v7a" or
        // "x86_64"; a list like "armeabi-v7a, armeabi" stays 32-bit.
        if (supportABIs.contains("64")) {
            deviceBits = "64-Bit";
        }
        return deviceBits;

    }


    //*=======================*//
    //  native methods       //
    //*=======================*//

    private static native void native_init(String nativeLibDir);
    private static native boolean _setSSLCertificateLocation( String sPathToApplicationSslCaFile );
}
