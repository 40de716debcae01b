/*
 * Runs the app's login flows against the network layer and stores the results on the shared
 * UserLoginData user. These flows are silent login by phone and pin, the over-the-top init, data
 * and account calls, loading the terms of service, logout, and a full SDK logout that restarts the
 * app. Most steps call a static LoginNetworkManager method and copy fields from the JSON data of
 * the returned ResponseInfo into the user object. They report success only when a response arrived
 * and is marked successful. Device and product setup goes to a SignInInteractor built in the
 * constructor. silentLogin chains performSilentLogin, the sign-in sequence and getMediaPlayerId in
 * that order, because each later step reads tokens that the earlier one stored.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import il.velriza.tricom.login.LoginInitInfo;
import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.GeneralContent;
import il.velriza.tricom.networking.Pojo.Paragraph;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.network_managers.LoginNetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import dorsafen.cpak.api.EPakReleaseAction;
import dorsafen.cpak.api.PakCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * This class handles all the login flow among all the different flavours and app versions
 */
public abstract class RootLoginInteractor {

	/**
	 * Created once in the constructor and used for device setup, bookmarks, favorites and the SDK
	 * logout request.
	 */
	private SignInInteractor signInInteractor;
	/**
	 * Last token read from a login response. performSilentLogin (on app entry) and ottLoginData
	 * write it, and each time it is copied onto the user object.
	 */
	private String dorsafenToken;

	private static final String TAG = "RootLoginInteractor";

	/**
	 * The LoginManager is stored as the callBack listener, so it has to be a
	 * RootLoginInteractorListener. Both network managers are initialised here, before any request
	 * method can run.
	 */
	public RootLoginInteractor(LoginManager listener)
	{
		this.callBack = listener;
		LoginNetworkManager.init();
		signInInteractor = new SignInInteractor();
	}

	/**
	 * A null response counts as failure, and network errors propagate as IOException.
	 */
	public boolean loginClearSession() throws IOException {
		ResponseInfo loginResponse = LoginNetworkManager.loginClearSession();
		return loginResponse != null && loginResponse.isSuccess();
	}

	/*
    Perform login, get the returned dorsafen token and store it
     */
	public boolean performSilentLogin(String phnPinMargin, String phone, String pin,
									  String account, ArrayList<String>userAccountsArr, boolean isAppEntry)
			throws IOException {
		// Fields are read from any response that arrived, even one not marked successful. Only the
		// returned value depends on isSuccess.
		ResponseInfo responseInfo = LoginNetworkManager.silentLogin(phnPinMargin, phone, pin, account, userAccountsArr);

		if (responseInfo != null)
		{
			JSONObject data = (JSONObject) responseInfo.getData();
			// Both flags default to 0 when missing. A missing push_is_on also skips push_sound,
			// since both are read in one try block.
			double push_is_on = 0;
			double push_sound = 0;
			try {
				push_is_on = data.getDouble("push_is_on");
				push_sound = data.getDouble("push_sound");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (isAppEntry)
			{
				try {
					// When isAppEntry is false, dorsafenToken keeps the value from this instance's
					// last read. That value is written back below and is null if nothing was read
					// yet.
					dorsafenToken = data.getString("Ntoken");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The flags are stored as the text of a double, so a 1 in the response becomes "1.0".
			LoginInitInfo initInfo = new LoginInitInfo(String.valueOf(push_is_on) , String.valueOf(push_sound));
			UserLoginData.getUser().setLoginInfo(initInfo);
			UserLoginData.getUser().setDorsafenToken(dorsafenToken);
		}

		return (responseInfo != null && responseInfo.isSuccess());
	}

	public boolean performUserSignInSequence() throws IOException {
		return signInInteractor.performUserLoginSequence();
	}

	/**
	 * Needs the token session and the device initialization that SignInInteractor.initializeDevice
	 * stores, so it must run after the sign-in sequence. Only the success flag of the response is
	 * used.
	 */
	public boolean getMediaPlayerId() throws IOException {
		String mediaPlayerName = AppController.getDeviceIdFromSystem();
		ResponseInfo responseInfo = LoginNetworkManager.getMediaPlayerId(UserLoginData.getUser().getTokenSession(),
				UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId(), mediaPlayerName);
		return responseInfo != null && responseInfo.isSuccess();
	}

	public boolean getBookmarks() throws IOException
	{
		return signInInteractor.getBookmarks();
	}

	public boolean getFavorites() throws IOException
	{
		return signInInteractor.getFavorites();
	}


	/**
	 * Catches IOException and returns false, unlike the other request methods, which rethrow it.
	 */
	public boolean logout() {
		ResponseInfo responseInfo = null;
		try {
			responseInfo = LoginNetworkManager.logout();
			return responseInfo != null && responseInfo.isSuccess();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void forceLogout()
	{
		// Clears only the local user data; no request is sent.
		UserLoginData.getUser().clearAllData();
	}


	/**
	 * Init login on Over-the-top platform.
	 *
	 * @param userName User entered credential
	 * @param password User entered credential
	 * @return True if successful, false otherwise.
	 *
	 * @throws IOException
	 */
	public boolean ottLoginInit(String userName, String password) throws IOException {
		ResponseInfo loginInitResponse = LoginNetworkManager.ottLoginInit(userName, password);
		// A JSON error while reading tokenSession is ignored, so the method can return true
		// without storing a session token.
		if (loginInitResponse != null && loginInitResponse.isSuccess()) {
			try {
				JSONObject dataObject = (JSONObject) loginInitResponse.getData();
				String tokenSession = dataObject.getString("tokenSession");
				UserLoginData.getUser().setTokenSession(tokenSession);
			} catch (JSONException e) { }
		}
		return loginInitResponse != null && loginInitResponse.isSuccess();
	}

	/**
	 * Complete login procedure on Over-the-top platform.
	 *
	 * @return True if successful, false otherwise.
	 *
	 * @throws IOException
	 */
	public boolean ottLoginData() throws IOException {
		ResponseInfo loginDataResponse = LoginNetworkManager.ottLoginData();
		if (loginDataResponse != null && loginDataResponse.isSuccess()) {
			try {
				JSONObject dataObject = (JSONObject) loginDataResponse.getData();

				// The token is stored at once, so it is kept even if a later field is missing and
				// throws.
				dorsafenToken = dataObject.getString("Ntoken");
				UserLoginData.getUser().setDorsafenToken(dorsafenToken);

				String account_number = dataObject.getString("account_number");
				// accountStatus is stored as the text of a double, so 2 becomes "2.0".
				double temp = dataObject.getDouble("accountStatus");

				// The single account number replaces the stored accounts list as a one-element
				// list.
				ArrayList<String> dummy = new ArrayList<>();
				dummy.add(account_number);

				UserLoginData.getUser().setAccountsArray(dummy);
				UserLoginData.getUser().setAccountStatus(String.valueOf(temp));
				UserLoginData.getUser().setDorsafenToken(dorsafenToken);
			} catch (JSONException e) { }
		}
		return loginDataResponse != null && loginDataResponse.isSuccess();
	}

	/**
	 * Retrieve specific user account on Over-the-top platform.
	 *
	 * @return True if successful, false otherwise.
	 *
	 * @throws IOException
	 */
	public boolean ottUserLoginAccount() throws Exception {
		ResponseInfo userLoginAccountResponse = LoginNetworkManager.ottUserLoginAccount();
		// The account list is replaced only when userAccountsArr is present; otherwise the earlier
		// list stays. Data is read even from a response not marked successful.
		if (userLoginAccountResponse != null) {
			JSONObject dataObject = (JSONObject) userLoginAccountResponse.getData();
			try {
				if (dataObject.has("userAccountsArr")) {
					ArrayList<String> temp = new ArrayList<>();
					JSONArray jsonArray = dataObject.getJSONArray("userAccountsArr");
					for (int i = 0; i < jsonArray.length(); i++) {
						temp.add(jsonArray.getString(i));
					}
					UserLoginData.getUser().setAccountsArray(temp);
				}
				String token_session = dataObject.getString("tokenSession");
				UserLoginData.getUser().setTokenSession(token_session);
			} catch (JSONException e) {}
		}
		return userLoginAccountResponse != null && userLoginAccountResponse.isSuccess();
	}

	public boolean getTermsOfService() throws IOException {
		ResponseInfo termsOfServiceContentsResponse = LoginNetworkManager.getTermsOfService();
		if (termsOfServiceContentsResponse != null) {
			ArrayList<GeneralContent> generalContentArrayList = new ArrayList<GeneralContent>();

			JSONObject jsonObject = (JSONObject) termsOfServiceContentsResponse.getData();
			try
			{
				// Each top-level value must be an object with subtitle, id, title and paragraphs,
				// and each paragraph needs content, subtitle, title and bold_words.
				Iterator iterator = jsonObject.keys();
				while(iterator.hasNext())
				{

					JSONObject alphaObjects = jsonObject.getJSONObject((String) iterator.next());
					String subtitle = alphaObjects.getString("subtitle");
					String id = alphaObjects.getString("id");
					String title = alphaObjects.getString("title");
					ArrayList<Paragraph> paragraphArrayList = new ArrayList<Paragraph>();
					JSONArray paragraphsJSONArray = alphaObjects.getJSONArray("paragraphs");
					for (int i = 0; i < paragraphsJSONArray.length(); i++) {
						JSONObject paragraphObject = (JSONObject) paragraphsJSONArray.getJSONObject(i);
						String content = paragraphObject.getString("content");
						String subtitle_paragraph = paragraphObject.getString("subtitle");
						String title_paragraph = paragraphObject.getString("title");
						JSONArray boldWordsArray = paragraphObject.getJSONArray("bold_words");
						ArrayList<String> boldWordsAraryList = new ArrayList<String>();
						for (int j = 0; j < boldWordsArray.length(); j++) {

							boldWordsAraryList.add(boldWordsArray.getString(j));
						}
						Paragraph paragraph = new Paragraph(title_paragraph, subtitle_paragraph, content, boldWordsAraryList);
						paragraphArrayList.add(paragraph);
					}

					GeneralContent generalContent = new GeneralContent(id, title, subtitle, paragraphArrayList);
					generalContentArrayList.add(generalContent);
				}
				// Published only if every section parsed. Any JSON error stops the loop and leaves
				// the earlier content in place, while the method still returns the response's
				// success flag.
				ApplicationContent.getInstance().setgeneralContent(generalContentArrayList);
			} catch (JSONException e) {
			}
		}
		return termsOfServiceContentsResponse != null && termsOfServiceContentsResponse.isSuccess();
	}

	public SignInInteractor getSignInInteractor() {
		// Falls back to a new instance that is not stored when the field is null. The constructor
		// sets the field, so callers normally get the shared one.
		return signInInteractor != null ? signInInteractor : new SignInInteractor();
	}


	/*interface to be overridden*/
	public abstract boolean continueLoginSequenceForSmsToken(String smsPin);

	public abstract boolean continueLoginSequenceWithChosenAccount();

	public abstract boolean startLoginSequenceForId(String userName, String password);

	/**
	 * The default does nothing and reports failure.
	 */
	public boolean startSilentLoginSessionOpenFromSessionManager() throws IOException {
		return false;
	}

	/**
	 * Reuses the stored session token and the pin, phone and account held by the LoginManager.
	 */
	public boolean startSilentLoginSessionClosedFromSessionManager() {
		return silentLogin(UserLoginData.getUser().getTokenSession(),
				AppController.getLoginManager().getPin(),
				AppController.getLoginManager().getPhone(),
				AppController.getLoginManager().getAccount());
	}


    public boolean silentLogin(String tokenSession, String pin, String phone ,String account)
    {
        try
        {
            // When logged in, the full silent sequence runs; otherwise only the server session is
            // cleared, and that result is returned.
            if(AppController.getLoginManager().isLoggedIn())
            {
                boolean performLoginSequenceSuccess;
                // The && chain stops at the first failure, so the sign-in sequence runs only after
                // a token was stored, and the media player request runs only after device
                // initialization.
                performLoginSequenceSuccess = performSilentLogin(phone, pin, account, tokenSession, UserLoginData.getUser().getAccountsArray(), true) &&
                        performUserSignInSequence() && getMediaPlayerId();

                if (performLoginSequenceSuccess) {
                    // Loading bookmarks and favorites and merging bookmarks are best effort: their
                    // results and exceptions never change the true result.
                    try {
                        getBookmarks();
                        getFavorites();

                        // build flavor check
                        if(!"play".equals("tricom")) {
                            BookMarksCoordinator.mergeAllBookmarks();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            }
            else
            {
                boolean performLoginSequenceSuccess = loginClearSession();

                if(performLoginSequenceSuccess)
                {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

	public boolean anonymousSignInSequence() throws IOException {
		return signInInteractor.performAnonymousSignInSequence();
	}

	/**
	 * Callbacks for the sms and account popups, login success and starting the session manager;
	 * this class only stores the listener.
	 */
	public interface RootLoginInteractorListener{

		void showSmsTokenPopup();

		void showAccountsPopup(ArrayList<String> value);

		void onLoginSequenceSuccess();

		void startSessionManager();
	}

    public RootLoginInteractorListener callBack;


    /**
     * Launches the app's launcher activity as a fresh task, then ends the process with exit code
     * 0. A null launch intent throws inside the inner try, so the error is logged and the app
     * keeps running.
     */
    public static void doRestart(Context c) {
		try {
			if (c != null) {
				try {
					c.startActivity(Intent.makeRestartActivityTask(c.getPackageManager()
							.getLaunchIntentForPackage(c.getPackageName()).getComponent()));
					Runtime.getRuntime().exit(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				AppLogger.e("TAG", "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {
			AppLogger.e("TAG", "Was not able to restart application");
		}
	}

	/**
	 * This flag makes dorsafenLogout skip its work. apply() updates memory at once but writes to disk
	 * asynchronously.
	 */
	public void saveDorsafenLogoutSharedPreferences(Context context)
	{
        if (context != null)
        {
            // Same file and key that dorsafenLogout reads.
            SharedPreferences.Editor editor = context.getSharedPreferences("dorsafen_logout", Context.MODE_PRIVATE).edit();
            editor.putBoolean("execute_dorsafen_logout", true);
            editor.apply();
        }
	}

	public void dorsafenLogout(final Context context, String phone, String pin, String account)
			throws IOException {
		boolean isDorsafenLogoutSuccessful = false;

		// Once the flag is set, every later call does nothing, since nothing here resets it.
		SharedPreferences sharedPref = context.getSharedPreferences("dorsafen_logout", Context.MODE_PRIVATE);
		boolean check = sharedPref.getBoolean("execute_dorsafen_logout", false);

		if (!check)
		{
			String logoutResponse = signInInteractor.dorsafenLogut(phone, pin,account);

			try {
				// A response that is not valid JSON is logged and treated as failure, so no flag
				// is saved and no restart follows.
				JSONObject jsonObject = new JSONObject(logoutResponse);
				if(jsonObject != null)
				{
					// Only status "1" counts as success; a missing status key throws and counts as
					// failure.
					if(jsonObject.getString("status") != null && jsonObject.getString("status").equals("1"))
					{
						isDorsafenLogoutSuccessful = true;
						// The SDK instance is released with its database erased and then reloaded,
						// before the flag is saved.
						PakCore.releaseInstance(EPakReleaseAction.PAK_RELEASE_ERASE_DB);
						DorsafenSdkInstance.getInstance().loadDorsafenSdk();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(isDorsafenLogoutSuccessful)
			{
				// The flag is written before the restart, so after the restart this logout is
				// skipped.
				saveDorsafenLogoutSharedPreferences(context);
				// new Handler() binds to the calling thread's Looper, so this method must run on a
				// thread that has one. The restart then runs 800 milliseconds later on that
				// thread.
				Handler restartHandler = new Handler();

				restartHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						doRestart(context);
					}
				}, 800);

			}
		}
	}

}
