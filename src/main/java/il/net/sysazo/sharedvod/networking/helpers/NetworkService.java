/*
 * Builds the app's HTTP layer: one OkHttpClient with cookies, timeouts, flavor-based certificate
 * pinning and two interceptors, plus the Retrofit API objects created from it. Each public getter
 * calls init(), which rebuilds the shared client, and then either reuses a cached Retrofit or API
 * object or makes a new one for the given base URL. A request passes ServerUrlInterceptor, which
 * may point it at a configured server, and then HttpInterceptor, which buffers the body, hands it
 * to ErrorManager by status code and can switch the app to offline mode. FLAVORE_NAME should be
 * set before the first getter, because it picks the pins and the error text when init() and the
 * interceptors run. All state lives in static fields shared by every caller.
 */
package il.net.sysazo.sharedvod.networking.helpers;

import il.velriza.tricom.networking.HostAPIService;
import il.velriza.tricom.networking.DorsafenAPIService;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.interfaces.DeepLinkApi;
import il.net.sysazo.sharedvod.networking.interfaces.Download2GoApi;
import il.net.sysazo.sharedvod.networking.interfaces.Download2GoHotApi;
import il.net.sysazo.sharedvod.networking.interfaces.ErrorsApi;
import il.net.sysazo.sharedvod.networking.interfaces.FavoritesApi;
import il.net.sysazo.sharedvod.networking.interfaces.HiddenPageApi;
import il.net.sysazo.sharedvod.networking.interfaces.LaunchApi;
import il.net.sysazo.sharedvod.networking.interfaces.LeadApi;
import il.net.sysazo.sharedvod.networking.interfaces.LoginApi;
import il.net.sysazo.sharedvod.networking.interfaces.MetaDataApi;
import il.net.sysazo.sharedvod.networking.interfaces.PlayingApi;
import il.net.sysazo.sharedvod.networking.interfaces.SearchApi;
import il.net.sysazo.sharedvod.networking.interfaces.SignInApi;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkService {
    /**
     * Read by init(), getCertificatePinnerByFlavore() and HttpInterceptor. The empty default
     * matches no case, so it takes the default branch of each switch and pinning stays on.
     */
    public static String FLAVORE_NAME = "";
    /**
     * Replaced on every init() call. A Retrofit object that is already cached keeps the client it
     * was built with, so later changes to FLAVORE_NAME or to cookies do not reach it.
     */
    private static OkHttpClient httpClient;
    /**
     * hostRetrofit serves launch, login, errors and HostAPIService. dorsafenRetrofit serves
     * metadata, favorites, playing, sign-in, deep link and DorsafenAPIService. Each keeps the base
     * URL of the call that first created it, and later baseUrl arguments are ignored; only
     * getNewSignInApi replaces dorsafenRetrofit.
     */
    private static Retrofit dorsafenRetrofit, dorsafenXmlRetrofit, hostRetrofit;
    /**
     * The API proxies below are cached after their first creation. The exception is playingApi,
     * which is overwritten on every getPlayingApi call.
     */
    private static LoginApi loginApi;

    private static SignInApi signInApi;
    private static MetaDataApi metaDataApi;
    private static LaunchApi launchApi;
    private static FavoritesApi favoritesApi;
    private static PlayingApi playingApi;
    private static ErrorsApi errorsApi;
    private static HostAPIService hostAPIService;
    private static DorsafenAPIService dorsafenAPIService;
    private static SearchApi searchApi;
    private static LeadApi leadApi;
    /**
     * Each of the two Download2GoApi fields is built on its own Retrofit, so XML and entitlement
     * calls can use different base URLs for the same interface.
     */
    private static Download2GoApi download2GoApiForEntitlements;
    private static Download2GoApi download2GoApiForXML;
    private static DeepLinkApi deepLinkApi;
    private static Download2GoHotApi download2GoApiHotApi;

    /**
     * When true, HTTP 500/504 responses and socket timeouts in HttpInterceptor put the app in
     * offline mode. It is false until setShouldCheckTimeOut(true) is called.
     */
    private static boolean shouldCheckTimeOut;

    /**
     * Runs at the start of the getters, so every call builds a fresh client and a fresh cookie
     * store, and cookies held by an earlier client are not carried over. The getters catch its
     * exceptions, print them and go on with httpClient as it was.
     */
    private static void init() throws NoSuchAlgorithmException, KeyManagementException {


        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[]{};
                    }
                }
        };

        CookieManager cookieManager = new CookieManager();
        // ACCEPT_ALL keeps cookies from any host. The manager backs the JavaNetCookieJar given to
        // both client branches below.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        final SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
        // Create an ssl socket factory with our all-trusting manager
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        // HostnameVerifier
        final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String paramString, SSLSession paramSSLSession) {
                // Delegates to the platform default verifier, so each host name is still checked
                // against the certificate the server presents.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
            }
        };

        // create OkHttpClient for retrofit

        if (!FLAVORE_NAME.equals("tricom")) {
            // Pinning applies to every flavor except "tricom". For a host listed in the pinner,
            // OkHttp fails the connection unless the chain contains one of the listed hashes;
            // hosts not listed are not pinned.
            CertificatePinner certificatePinner = getCertificatePinnerByFlavore();
            // ServerUrlInterceptor is added first, so HttpInterceptor sees the rewritten URL.
            // Connect timeout is 30 s and read/write timeouts are 60 s.
            httpClient = new OkHttpClient.Builder().hostnameVerifier(hostnameVerifier).certificatePinner(certificatePinner)
                    .cookieJar(new JavaNetCookieJar(cookieManager))
                    .connectTimeout(30, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new ServerUrlInterceptor()).addInterceptor(new HttpInterceptor()).build();
        } else {
            // Same settings as the branch above, without the pinner. Any change to timeouts or
            // interceptors has to be made in both branches.
            httpClient =
                    new OkHttpClient.Builder().hostnameVerifier(hostnameVerifier)
                            .cookieJar(new JavaNetCookieJar(cookieManager))
                            .connectTimeout(30, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                            .addInterceptor(new ServerUrlInterceptor()).addInterceptor(new HttpInterceptor()).build();

        }
    }

    /**
     * Fetched lazily on the first intercepted request rather than in init(), and shared by every
     * HttpInterceptor instance.
     */
    private static ErrorManager errorManager;

    /**
     * Sends each request to ApplicationUrls.getServerUrl() when that is set: scheme, host and port
     * are replaced, path and query kept. It runs before HttpInterceptor, so a retry there goes to
     * the same server.
     */
    public static class ServerUrlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String serverUrl = ApplicationUrls.getServerUrl();
            // A null or unparseable server URL leaves the request unchanged, because HttpUrl.parse
            // returns null for input it cannot parse.
            HttpUrl server = serverUrl == null ? null : HttpUrl.parse(serverUrl);
            if (server != null) {
                // Example: server https on port 8443, request http port 80 with path /x?y=1, gives
                // https port 8443 with /x?y=1. If the server URL has no port, port() returns the
                // scheme default (443 for https).
                HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * Reads every response body into a string, passes it to ErrorManager according to the status
     * code, and returns a copy whose body is rebuilt from that string so the caller can still read
     * it.
     */
    public static class HttpInterceptor implements Interceptor {

        private final Charset UTF8 = Charset.forName("UTF-8");
        /**
         * Computed once, when the instance is created, from the FLAVORE_NAME value at that moment.
         * Since init() creates a new interceptor each time, a changed flavor takes effect from the
         * next getter call.
         */
        String msg = getDefaultErrorMessage();


        /**
         * Picks the localized default text by flavor; any unknown or empty flavor gets the default
         * branch.
         */
        private String getDefaultErrorMessage() {
            switch (FLAVORE_NAME) {
                case "play":
                    return "אירעה שגיאה , אנא נסה שנית. לתמיכה פנה אלינו באמצעות שירות ותמיכה בתפריט";
                case "tricom":
                    return "Se ha producido un error, intente de nuevo. Para soporte contáctese con nuestro centro de servicio al cliente";

                case "next":
                    return "אופס. משהו השתבש. נסה שנית. לא מסתדר לך? לתמיכה הקש על ''שירות ותמיכה'' בתפריט";
                default:
                    return "אירעה שגיאה, אנא נסה שנית מאוחר יותר";
            }
        }


        @Override
        public Response intercept(Chain chain) throws IOException {
            // Declared outside the try so the timeout handler can still test it.
            String requestUrl = "";
            try {
                if (errorManager == null)
                    errorManager = ErrorManager.getInstance();
                Request request = chain.request();
                requestUrl = request.url().toString();
                System.nanoTime();
                AppController.isRelease();
                Response response = chain.proceed(request);
                AppController.isRelease();

                ResponseBody responseBody = response.body();
                // string() reads the whole body into memory and closes it, so the original body
                // cannot be read again. That is why a new body is built from this string before
                // returning.
                String body = response.body().string();
                AppController.isRelease();
                int returnCode = response.code();

                // Codes not listed here, such as 401 or 403, pass through with no ErrorManager
                // call.
                switch (returnCode) {
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                        try {
                            // For 2xx, any exception from the checker is caught and printed, so a
                            // failure in it never fails the request.
                            errorManager.checkForErrors(body, requestUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;


                    case 400:
                    case 404:
                    case 415:
                    case 416:
                        // Unlike the 2xx branch, exceptions are not caught here, so one thrown by
                        // checkForErrors leaves intercept and reaches the caller instead of a
                        // response.
                        errorManager.checkForErrors(body, requestUrl);
                        try {
                            // The body was already buffered, and the returned response gets a new
                            // body below, so the caller still receives the content.
                            response.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 500:
                    case 504:  //TIME OUT
                        // With the flag off, 500 and 504 are returned unchanged with no side
                        // effect.
                        if (shouldCheckTimeOut()) {
                            AppController.setOfflineMode(true);
                        }
                        break;

                    case 505:
                    case 506:
                        // 505 and 506 show the generic message without passing the body to
                        // ErrorManager.
                        errorManager.showGenericErrorMsg();
                        try {
                            response.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }

                if (responseBody != null) {
                    // responseBody was captured before string() closed it, and only its content
                    // type is reused here.
                    MediaType contentType = responseBody.contentType();
                    response = response.newBuilder().body(ResponseBody.create(contentType, body)).build();
                }

                return response;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                if (shouldCheckTimeOut()) {
                    AppController.setOfflineMode(true);
                    // A timeout on the check_if_il request also calls setIsIsraeliIp(false), but
                    // only while timeout checking is on.
                    if (requestUrl.contains("wsdwsd123/check_if_il"))
                        AppController.setIsIsraeliIp(false);
                }
                // Retries the same request once on the same chain. A timeout on the retry is not
                // caught here and reaches the caller.
                return chain.proceed(chain.request());
            }
        }
    }

    /**
     * Returns the pinner for FLAVORE_NAME. A host may list several hashes, and a chain matching
     * any one of them passes. "tricom" and the default branch carry the same pins, and unknown or
     * empty flavors get the default.
     */
    public static CertificatePinner getCertificatePinnerByFlavore() {

        CertificatePinner certificatePinner;
        switch (FLAVORE_NAME) {
            case "tricom":
                certificatePinner = new CertificatePinner.Builder()
                        .add("prod.play.ott-a.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                        .add("ott-a.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                        .build();
                break;
            case "play":
                certificatePinner = new CertificatePinner.Builder()
                        .add("playapp.tv-c.example", "sha256/zUGmkuY2Sx3yJKdfAhg46YxsnK0Q932mAOZtLMHVGj8=")
                        .add("playapp.tv-c.example", "sha256/vjm4Hx/xu3TuypiULhijpI0CiY8lnAA5Fm3iMOjfvaQ=")
                        .add("playapp.tv-c.example", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
                        .add("auth.tv-c.example", "sha256/zUGmkuY2Sx3yJKdfAhg46YxsnK0Q932mAOZtLMHVGj8=")
                        .add("auth.tv-c.example", "sha256/vjm4Hx/xu3TuypiULhijpI0CiY8lnAA5Fm3iMOjfvaQ=")
                        .add("auth.tv-c.example", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=")
                        .build();
                break;
            case "next":
                certificatePinner = new CertificatePinner.Builder()
                        .add("ottapp.tv-b.example", "sha256/+v/Zv79KtkfuY2g5ZRy0RQ+YwxAY86vQ9eOteGfta3g=")
                        .add("ottapp.tv-b.example", "sha256/77egUF3L58rNeYdn0B4PdVaP+mARqrSYP+mIjIVMRtY=")
                        .add("ottapp.tv-b.example", "sha256/eTr3qEMAAZ4euDioOOg50P867WSaNaG9i3zVxMbXMZo=")
                        .add("ottapp.tv-b.example", "sha256/i7WTqTvh0OioIruIfFR4kMPnBqrS2rdiVPl/s2uC/CY=")
                        .add("auth.tv-c.example", "sha256/zUGmkuY2Sx3yJKdfAhg46YxsnK0Q932mAOZtLMHVGj8=")
                        .add("auth.tv-c.example", "sha256/vjm4Hx/xu3TuypiULhijpI0CiY8lnAA5Fm3iMOjfvaQ=")
                        .build();
                break;

            default:
                certificatePinner = new CertificatePinner.Builder()
                        .add("prod.play.ott-a.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                        .add("ott-a.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                        .build();
                break;

        }

        return certificatePinner;

    }

    static public LaunchApi getLaunchApi(String baseUrl) {
        // init() runs only while launchApi is still null. hostRetrofit is shared with the login,
        // errors and HostAPIService getters, so whichever of them runs first fixes the base URL
        // for all of them.
        if (launchApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (hostRetrofit == null)
                hostRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

            launchApi = hostRetrofit.create(LaunchApi.class);
        }
        return launchApi;
    }

    // login service
    static public LoginApi getLoginApi(String baseUrl) {
        // Same lazy pattern as getLaunchApi, on hostRetrofit.
        if (loginApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (hostRetrofit == null)
                hostRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

            loginApi = hostRetrofit.create(LoginApi.class);
        }
        return loginApi;
    }

    // MetaData service
    static public MetaDataApi getMetaDataApi(String baseUrl) {
        // Lazy; uses dorsafenRetrofit, whose base URL comes from the first dorsafen getter called,
        // or from the latest getNewSignInApi call.
        if (metaDataApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null)
                dorsafenRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
            metaDataApi = dorsafenRetrofit.create(MetaDataApi.class);
        }
        return metaDataApi;
    }

    // Favorites service
    static public FavoritesApi getFavoritesApi(String baseUrl) {
        // Lazy on dorsafenRetrofit, like getMetaDataApi.
        if (favoritesApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null)
                dorsafenRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
            favoritesApi = dorsafenRetrofit.create(FavoritesApi.class);
        }
        return favoritesApi;
    }

    // PlayingApi service
    static public PlayingApi getPlayingApi(String baseUrl) {

        // There is no cache check: every call runs init() and creates a new PlayingApi from the
        // existing dorsafenRetrofit. baseUrl is used only if dorsafenRetrofit is still null.
        try {
            init();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        if (dorsafenRetrofit == null)
            dorsafenRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
        playingApi = dorsafenRetrofit.create(PlayingApi.class);

        return playingApi;
    }

    //errorsApi service
    static public ErrorsApi getErrorsApi(String baseUrl) {
        // Lazy on hostRetrofit.
        if (errorsApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (hostRetrofit == null)
                hostRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
            errorsApi = hostRetrofit.create(ErrorsApi.class);
        }
        return errorsApi;
    }


    // DorsafenXMLAPI
    static public DorsafenAPIService getDorsafenXmlNetworkService(String baseUrl) {

        // Returns a new service on every call, but the Retrofit is cached, so the first call's
        // baseUrl applies to all later ones.
        try {
            init();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        if (dorsafenXmlRetrofit == null)
            dorsafenXmlRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

        return dorsafenXmlRetrofit.create(DorsafenAPIService.class);
    }

    // signIn service
    static public SignInApi getSignInApi(String baseUrl) {
        // Returns the cached proxy once it exists, even if getNewSignInApi has since replaced it
        // with one for another URL.
        if (signInApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null)
                dorsafenRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

            signInApi = dorsafenRetrofit.create(SignInApi.class);
        }
        return signInApi;
    }

    static public SignInApi getNewSignInApi(String baseUrl) {

        try {
            init();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Unconditionally replaces the shared dorsafenRetrofit. Dorsafen APIs created after this
        // call use the new URL; ones already cached keep the old one.
        dorsafenRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

        signInApi = dorsafenRetrofit.create(SignInApi.class);
        return signInApi;
    }

    static public HostAPIService getHostNetworkService(String baseUrl) {
        // Lazy on hostRetrofit.
        if (hostAPIService == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (hostRetrofit == null)
                hostRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
            hostAPIService = hostRetrofit.create(HostAPIService.class);
        }
        return hostAPIService;
    }


    static public DorsafenAPIService getDorsafenNetworkService(String baseUrl) {
        // Lazy on dorsafenRetrofit.
        if (dorsafenAPIService == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null)
                dorsafenRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

            dorsafenAPIService = dorsafenRetrofit.create(DorsafenAPIService.class);
        }
        return dorsafenAPIService;
    }

    static public DorsafenAPIService getOneTimeRequestDorsafenNetworkService(String baseUrl) {
        try {
            init();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // A throwaway Retrofit built on each call, so each call uses its own baseUrl and leaves
        // the cached Retrofit fields alone.
        Retrofit tempNabcaRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

        DorsafenAPIService tempDorsafenAPIService = tempNabcaRetrofit.create(DorsafenAPIService.class);
        return tempDorsafenAPIService;

    }


    static public SearchApi getSearchNetworkService(String baseUrl) {
        try {
            init();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Built on each call like the one-time dorsafen service, so every search proxy uses its
        // own baseUrl.
        Retrofit searchRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

        SearchApi tempSearchApi = searchRetrofit.create(SearchApi.class);
        return tempSearchApi;
    }

    static public LeadApi getLeadNetworkService(String baseUrl) {
        try {
            init();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Same per-call pattern as the search getter.
        Retrofit searchRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();

        LeadApi tempLeadApi = searchRetrofit.create(LeadApi.class);
        return tempLeadApi;
    }

    //HIDDEN PAGE API
    static public HiddenPageApi getHiddenPageNetworkService(String baseUrl) {

        try {
            init();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The only Retrofit here that registers converters. Retrofit tries factories in the order
        // added, so scalars handles String and primitive types before Gson takes the rest.
        Retrofit hiddenPageRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HiddenPageApi hiddenPageApi = hiddenPageRetrofit.create(HiddenPageApi.class);
        return hiddenPageApi;
    }

    static public Download2GoApi getDownload2GoApiXML(String baseUrl) {
        // Cached after the first call, on its own Retrofit that is not shared with the other
        // getters; later baseUrl arguments are ignored.
        if (download2GoApiForXML == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            Retrofit download2GoApiRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
            download2GoApiForXML = download2GoApiRetrofit.create(Download2GoApi.class);
        }
        return download2GoApiForXML;
    }

    static public Download2GoApi getDownload2GoApiForEntitlements(String baseUrl) {
        // Same pattern as the XML getter, kept in a separate field so the two can use different
        // base URLs.
        if (download2GoApiForEntitlements == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            Retrofit download2GoApiRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
            download2GoApiForEntitlements = download2GoApiRetrofit.create(Download2GoApi.class);
        }
        return download2GoApiForEntitlements;
    }

    //SingleCall
    static public Download2GoHotApi getDownload2GoApiHotApi(String baseUrl) {
        // Cached after the first call on its own Retrofit, like the other Download2Go getters.
        if (download2GoApiHotApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            Retrofit download2GoApiRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
            download2GoApiHotApi = download2GoApiRetrofit.create(Download2GoHotApi.class);
        }
        return download2GoApiHotApi;
    }

    static public DeepLinkApi getDeepLinkApi(String baseUrl) {
        // Lazy on dorsafenRetrofit.
        if (deepLinkApi == null) {
            try {
                init();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (dorsafenRetrofit == null)
                dorsafenRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).build();
            deepLinkApi = dorsafenRetrofit.create(DeepLinkApi.class);
        }
        return deepLinkApi;
    }

    public static boolean shouldCheckTimeOut() {
        // Read each time a response or timeout is handled, so a change applies to the next handled
        // response.
        return shouldCheckTimeOut;
    }

    public static void setShouldCheckTimeOut(boolean bool) {
        // Turns offline-mode switching in HttpInterceptor on or off for 500/504 responses and
        // socket timeouts.
        shouldCheckTimeOut = bool;
    }
}
