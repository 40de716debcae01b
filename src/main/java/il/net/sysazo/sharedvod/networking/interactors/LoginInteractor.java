/*
 * Runs a two-stage login and records the results in the UserLoginData singleton, reporting
 * progress through the callBack inherited from RootLoginInteractor. The first stage clears the
 * session, shows the SMS token popup and sends the OTT init request with phone and id. The second
 * stage logs in the OTT account. With several accounts it stops to show an account chooser built
 * from CRM site data, and continueLoginSequenceWithChosenAccount finishes after the user picks.
 * With one account it chains user info, set account, eligibility check, sign-in, media player id,
 * bookmarks and favorites, stopping at the first step that fails.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountsArrayInfo;
import il.velriza.tricom.networking.Pojo.CrmData;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.network_managers.LoginNetworkManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class LoginInteractor extends RootLoginInteractor {


    public LoginInteractor(LoginManager callback) {
        super(callback);
    }

    /**
     * Execute the login sequence for the user
     *
     * @param IdNumber    - the user id
     * @param phoneNumber - the user phone number
     * @return true iff the login operation done successfully
     */
    @Override
    public boolean startLoginSequenceForId(final String IdNumber, final String phoneNumber) {
        try {
            // Nothing else runs unless the session is cleared first: no popup is shown and no init
            // request is sent.
            if (!super.loginClearSession()) {
                // Return in case of failure
                return false;
            }
            // Success
            callBack.showSmsTokenPopup();
            // The popup is already shown before this request, so it stays up even when init fails
            // and the method returns false.
            if (super.ottLoginInit(phoneNumber, IdNumber)) {
                return true;
            }

        } catch (IOException e) {
            // An IOException from either step is printed and ends in the false return below.
            e.printStackTrace();
        }
        return false;

    }

    @Override
    public boolean continueLoginSequenceForSmsToken(final String smsCode) {
        try {

            if (super.ottUserLoginAccount()) {
                // With more than one account the sequence ends here. The result then reflects only
                // the CRM request, and the remaining steps run later in
                // continueLoginSequenceWithChosenAccount.
                if (UserLoginData.getUser().getAccountsArray().size() > 1) {
                    return getSitesCrm();
                }
                // First request
                if (!userLoginInfo()) {
                    // Return in case of failure
                    return false;
                }

                // Success - go on with the next actions
                if (setAccount()) {
                    // Each step runs only if the previous one returned true, and the first false
                    // falls through to return false. Unlike the chosen-account path, bookmarks and
                    // favorites must both succeed here before success is reported.
                    if (eligibilityCheck()) {
                        if (super.performUserSignInSequence()) {
                            if (super.getMediaPlayerId()) {
                                if (super.getBookmarks()) {
                                    if (super.getFavorites()) {

                                        // Success
                                        callBack.onLoginSequenceSuccess();
                                        return true;
                                    }
                                }

                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            // This catches every Exception, not only IOException, so runtime errors in any step
            // also end as false.
            e.printStackTrace();
        }


        // Return false if any precondition failed
        return false;

    }

    @Override
    public boolean continueLoginSequenceWithChosenAccount() {
        boolean result = false;

        // Balance info replaces user info as the first request on this path.
        try {


            // First request
            if (!ottUserLoginInfoBalance()) {
                // Return in case of failure
                return result;
            }

            // Success - go on with the next actions
            if (setAccount()) {
                if (eligibilityCheck()) {
                    if (super.performUserSignInSequence()) {
                        if (super.getMediaPlayerId()) {
                            // The result is set true before bookmarks and favorites run, so their
                            // failure or exceptions never change the returned value.
                            result = true;
                            // Success
                            callBack.onLoginSequenceSuccess();
                            // Start GetBookmarks but ignore result
                            try {
                                super.getBookmarks();

                                // Start GetFavorites but ignore result
                                super.getFavorites();
                            } catch (Exception ignored) {

                            }

                        }

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Return false if any precondition failed
        return result;
    }


    /**
     * Builds one display line per CRM account whose number appears in the user's account list,
     * hands the lines to the accounts popup, and stores the CRM data on the user.
     */
    public boolean getSitesCrm() throws IOException {
        CrmData crmData = LoginNetworkManager.getSitesCrm();

        UserLoginData.getUser().setCrmSitesInfo(crmData);

        ArrayList<String> sites = new ArrayList<String>(crmData.getData().getAccountsArr().size());

        ArrayList<CrmData.AccountsArr> accountsArr = crmData.getData().getAccountsArr();
        ArrayList<CrmData.AccountsArr> accountsToLogin = new ArrayList<>();

        // The outer loop follows the user's account order, so the popup lines do too. An account
        // number with no CRM match adds nothing, and a number matching two CRM entries adds both.
        for (String accountNumber : UserLoginData.getUser().getAccountsArray()) {
            for (CrmData.AccountsArr account : accountsArr) {
                if (account.getAccountNumber().equals(accountNumber)) {
                    accountsToLogin.add(account);
                }
            }
        }

        for (CrmData.AccountsArr account : accountsToLogin) {
            String city = "";
            String streetName = "";
            String streetNumber = "";
            String apartment = "";
            if (account.getSiteAddressInfo() != null && account.getSiteAddressInfo().getBasicAddressesInfo() != null) {
                // Only the first address of a site is used. Without address info all four parts
                // stay empty strings.
                CrmData.BasicAddressesInfo basicAddressesInfo = (CrmData.BasicAddressesInfo) account.getSiteAddressInfo().getBasicAddressesInfo().get(0);
                CrmData.AddressInfo addressInfo = basicAddressesInfo.getAddressInfo();

                city = addressInfo.getCityName();
                streetName = addressInfo.getStreetName();
                streetNumber = addressInfo.getHouse();
                // A null apartment gives an empty part; otherwise the number follows a fixed
                // label.
                apartment = addressInfo.getApartment() == null ? "" : " דירה" + addressInfo.getApartment();

            }
            String fullName = account.getFirstName() + " " + account.getLastName();
            // Example: first "A", last "B", street "Main", house "5", city "Town", no apartment
            // gives "A B, Main 5, Town, ".
            sites.add(fullName + ", " + streetName + " " + streetNumber + ", " + city + ", " + apartment);

        }
        callBack.showAccountsPopup(sites);
        // The popup is shown before this check, so it appears even when the response reports
        // failure.
        return crmData != null && crmData.isSuccess();
    }


    public boolean userLoginInfo() throws IOException {
        ResponseInfo info = LoginNetworkManager.userLoginInfo();

        return info != null && info.isSuccess();
    }

    public boolean
    setAccount() throws IOException {
        ResponseInfo info = LoginNetworkManager.setAccount();

        return info != null && info.isSuccess();
    }

    public boolean eligibilityCheck() throws IOException {
        ResponseInfo info = LoginNetworkManager.eligibilityCheck();

        // The Ntoken is read only from a successful response. A missing key or non-JSONObject data
        // is ignored, and the check still counts as passed.
        if (info != null && info.isSuccess()) {
            try {
                JSONObject obj = (JSONObject) info.getData();

                String nToken = obj.getString("Ntoken");

                UserLoginData.getUser().setDorsafenToken(nToken);

            } catch (Exception ignored) {

            }
        }
        return info != null && info.isSuccess();
    }


    public boolean ottUserLoginInfoBalance() throws IOException {
        AccountsArrayInfo accountsArrayInfo = LoginNetworkManager.ottUserLoginInfoBalance();

        // The balance info is stored on the user even when it is null or unsuccessful.
        UserLoginData.getUser().setBalanceInfo(accountsArrayInfo);

        return accountsArrayInfo != null && accountsArrayInfo.isSuccess();


    }


}
