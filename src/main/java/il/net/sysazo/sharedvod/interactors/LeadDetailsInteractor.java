/*
 * Collects a lead form's first name, last name, phone and email, plus a terms checkbox and a
 * subscription checkbox. It checks the fields and posts them, along with fixed campaign values and
 * device details, to a remote form endpoint, then reports the outcome to the ILeadResponse given
 * at construction. Text arrives through setText or the individual setters. The validity flags are
 * written only by isValidToSubmit, so their getters show the result of its last call.
 * sendDataToServer does no checking of its own, and its outcome callbacks arrive asynchronously
 * through Retrofit's enqueue.
 */
package il.net.sysazo.sharedvod.interactors;

import android.annotation.SuppressLint;
import android.os.Build;

import il.velriza.tricom.login.UserLoginData;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.LeadApi;
import il.net.sysazo.sharedvod.networking.models.input_validator.InputValidatorBuilder;
import il.net.sysazo.sharedvod.ui.fragments.lead.ILeadResponse;
import il.net.beldelix.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeadDetailsInteractor {
    private static final String ELQ_SITE_ID = "YOUR_ELQ_SITE_ID";
    private static final String ACCOUNT = "NO_CUSTOMER";
    private static final String BUSINESS_UNIT = "HOT";
    private static final String MINISITE_NAME = "play_benefit";
    private static final String ACTIVITY_TYPES = "sales";
    private static final String ELQ_FORM_NAME = "App";
    private static final String UNSUBSCRIBE = "Unsubscribe";
    /**
     * These three device values are read once, in the static initializer, so
     * GeneralUtils.getInstance() runs when the class first loads.
     */
    private static final String APP_VERSION = GeneralUtils.getInstance().getVersionName();
    private static final String DEVICE_MODEL = Build.MODEL;
    private static final String OPERATION_SYSTEM_VERSION = Build.VERSION.RELEASE;
    private static final String SUBSCRIBE = "subscribe";

    public enum LeadDetailsFieldType {NAME, LAST_NAME, PHONE, EMAIL}
    private ILeadResponse iLeadResponse;

    /**
     * The fields start empty rather than null, so validation and sending work even for a field
     * that was never set.
     */
    private String firstName = "";
    private String lastName = "";
    private String phone = "";
    private String email = "";
    /**
     * Every flag is false until isValidToSubmit runs, and after that it keeps the result of the
     * last run, not the current text.
     */
    private boolean nameIsValid, phoneIsValid, lastNameIsValid, emailIsValid;

    /**
     * Terms start off, so submission is blocked until the user toggles them on. Subscription
     * starts on, so "subscribe" is sent unless the user toggles it off.
     */
    private boolean isTermsOn = false;
    private boolean isSubscriberOn = true;

    public LeadDetailsInteractor(ILeadResponse iLeadResponse) {
        this.iLeadResponse = iLeadResponse;
    }

    /**
     * Writes the same fields as the individual setters. A null type throws NullPointerException at
     * the switch.
     */
    public void setText(LeadDetailsFieldType type, String text) {
        switch (type) {
            case NAME:
                firstName = text;
                break;
            case LAST_NAME:
                lastName = text;
                break;
            case PHONE:
                phone = text;
                break;
            case EMAIL:
                email = text;
                break;
        }
    }

    public void sendDataToServer() {
        // The host name is built from the site id, so that constant appears both in the base URL
        // and as a form parameter.
        LeadApi leadApi = NetworkService.getLeadNetworkService("https://s" + ELQ_SITE_ID + ".t.eloqua.com");
        String date = getDate();
        // Arguments are positional and must follow the parameter order of LeadApi.sendLead; one
        // timestamp fills both date slots. Retrofit calls onResponse for any HTTP reply, error
        // statuses included, so onResponse reports error statuses to onSubmitFailure as well.
        leadApi.sendLead("/e/f2", ELQ_FORM_NAME, ELQ_SITE_ID, ACCOUNT, ACTIVITY_TYPES, APP_VERSION, BUSINESS_UNIT, DEVICE_MODEL, email, firstName, lastName, getMediaPlayerID(), MINISITE_NAME, OPERATION_SYSTEM_VERSION, phone, date, isSubscriberOn() ? SUBSCRIBE : UNSUBSCRIBE, date).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful holds only for 2xx status codes.
                if (response.isSuccessful())
                    iLeadResponse.onSubmitSuccess();
                else iLeadResponse.onSubmitFailure();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when no HTTP reply was obtained, for example on a network error, so the
                // user sees the same failure as for an error status.
                iLeadResponse.onSubmitFailure();
            }
        });
    }

    /**
     * Returns the device secret id when a logged-in user with a device initialization exists, and
     * an empty string otherwise, so the request always carries a value.
     */
    private String getMediaPlayerID() {
        return UserLoginData.getUser() != null && UserLoginData.getUser().getDeviceInitialization() != null ? UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId() : "";
    }

    /**
     * Formats the current time as day/month/year and a 12-hour clock joined by dots, with an
     * English AM/PM marker. For example, 14:07:09 becomes "02.07.09 PM", whatever the device
     * locale.
     */
    private String getDate() {
        // A new formatter is created on each call, so no instance is shared between calls.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Each validator runs and stores its flag before the flags are combined with &&, so every flag
     * is refreshed even when an earlier one fails. The rules are: names alphabetic with 2 to 15
     * characters, phone numeric starting with "0" with 9 to 10 characters, email in address form,
     * and terms on.
     */
    public boolean isValidToSubmit() {
        nameIsValid = InputValidatorBuilder.inputValidator().isAlphabetic(true).setMinLength(2).setMaxLength(15).isValid(firstName);
        lastNameIsValid = InputValidatorBuilder.inputValidator().isAlphabetic(true).setMinLength(2).setMaxLength(15).isValid(lastName);
        phoneIsValid = InputValidatorBuilder.inputValidator().isNumeric(true).withPrefix("0").setMinLength(9).setMaxLength(10).isValid(phone);
        emailIsValid = InputValidatorBuilder.inputValidator().emailStructure(true).isValid(email);
        return nameIsValid && lastNameIsValid && phoneIsValid && emailIsValid && isTermsOn();
    }

    /**
     * Terms and subscription change only through these toggles, because their setters are private.
     */
    public void toggleTermsCheck() {
        if (isTermsOn())
            setCheckBoxTerms(false);
        else setCheckBoxTerms(true);
    }

    public void toggleSubscriberCheck() {
        if (isSubscriberOn())
            setSubscriberOn(false);
        else setSubscriberOn(true);
    }

    public boolean isSubscriberOn() {
        return isSubscriberOn;
    }

    public boolean isTermsOn() {
        return isTermsOn;
    }

    private void setCheckBoxTerms(boolean isTermsOn) {
        this.isTermsOn = isTermsOn;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Each of these getters returns the result of the last isValidToSubmit call and is false
     * before the first one.
     */
    public boolean isNameIsValid() {
        return nameIsValid;
    }

    public boolean isPhoneIsValid() {
        return phoneIsValid;
    }

    public boolean isLastNameIsValid() {
        return lastNameIsValid;
    }

    public boolean isEmailIsValid() {
        return emailIsValid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    private void setSubscriberOn(boolean subscriberOn) {
        isSubscriberOn = subscriberOn;
    }
}
