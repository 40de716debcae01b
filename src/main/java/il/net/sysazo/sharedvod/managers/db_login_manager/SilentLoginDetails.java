/*
 * Realm model for the single silent-login record written and read by DBLoginDetailsManager. Apart
 * from id and the login time in milliseconds, every stored value is a String, and the VOD, TVOD
 * and linear product lists hold JSON text. Getters and setters are plain field access. The three
 * get*FromString methods rebuild AccountUidResponse objects from that text, first passing it
 * through fixJsonObjectStructureForParcel and then feeding the resulting JSON to parcleJsonObject
 * on a fresh response.
 */
package il.net.sysazo.sharedvod.managers.db_login_manager;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;

import io.realm.RealmObject;

import org.json.JSONObject;

public class SilentLoginDetails extends RealmObject {

    /**
     * DBLoginDetailsManager always writes and queries this as 1.
     */
    private long id;
    private String sessionToken;
    private String dorsafenToken;
    private String pinNumber;
    private String phoneNumber;
    private String accountNumber;
    /**
     * Copied only when non-null on insert and update, so it can outlive later logins that supply
     * none.
     */
    private String accountsArray;
    /**
     * Set only when Utils.isBTV() is true at save time, so otherwise it is null on a fresh record.
     */
    private String linearProducts;
    /**
     * JSON text produced by AccountUidResponse.createJSONObjectForDb, the same format as the other
     * two product fields.
     */
    private String vodProducts;
    private String tvodProducts;
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis at insert or update.
     */
    private long lastLoginTimestampMs;


    /**
     * Realm requires a public no-argument constructor on RealmObject subclasses, and the managers
     * also use it to build unmanaged objects.
     */
    public SilentLoginDetails() {
    }

    /**
     * Product fields, accounts array and timestamp keep their defaults of null and 0.
     */
    public SilentLoginDetails(long id, String sessionToken, String dorsafenToken, String pinNumber, String phoneNumber, String accountNumber) {
        this.id = id;
        this.sessionToken = sessionToken;
        this.dorsafenToken = dorsafenToken;
        this.pinNumber = pinNumber;
        this.phoneNumber = phoneNumber;
        this.accountNumber = accountNumber;
    }

    public SilentLoginDetails(long id, String sessionToken, String dorsafenToken, String pinNumber, String phoneNumber, String accountNumber, String accountsArray) {
        this.id = id;
        this.sessionToken = sessionToken;
        this.dorsafenToken = dorsafenToken;
        this.pinNumber = pinNumber;
        this.phoneNumber = phoneNumber;
        this.accountNumber = accountNumber;
        this.accountsArray = accountsArray;
    }

    /**
     * The timestamp comes before id and both are long, so swapping those two arguments still
     * compiles and silently stores the wrong values.
     */
    public SilentLoginDetails(long lastLoginTimestampMs, long id, String sessionToken, String dorsafenToken, String pinNumber, String phoneNumber, String accountNumber, String accountsArray) {

        this.lastLoginTimestampMs = lastLoginTimestampMs;
        this.id = id;
        this.sessionToken = sessionToken;
        this.dorsafenToken = dorsafenToken;
        this.pinNumber = pinNumber;
        this.phoneNumber = phoneNumber;
        this.accountNumber = accountNumber;
        this.accountsArray = accountsArray;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getDorsafenToken() {
        return dorsafenToken;
    }

    public void setDorsafenToken(String dorsafenToken) {
        this.dorsafenToken = dorsafenToken;
    }

    public String getPinNumber() {
        return pinNumber;
    }

    public void setPinNumber(String pinNumber) {
        this.pinNumber = pinNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountsArray() {
        return accountsArray;
    }

    public void setAccountsArray(String accountsArray) {
        this.accountsArray = accountsArray;
    }

    public String getVodProducts() {
        return vodProducts;
    }

    public void setVodProducts(String vodProducts) {
        this.vodProducts = vodProducts;
    }

    public String getLinearProducts() {
        return linearProducts;
    }

    public void setLinearProducts(String linearProducts) {
        this.linearProducts = linearProducts;
    }

    public String getTvodProducts() {
        return tvodProducts;
    }

    public void setTvodProducts(String tvodProducts) {
        this.tvodProducts = tvodProducts;
    }

    public long getLastLoginTimestampMs() {
        return lastLoginTimestampMs;
    }

    public void setLastLoginTimestampMs(long lastLoginTimestampMs) {
        this.lastLoginTimestampMs = lastLoginTimestampMs;
    }

    public AccountUidResponse getVodProductsFromString() {
        // A throwaway AccountUidResponse is used only to reshape the stored VOD text. The reshaped
        // JSONObject is then turned back into text and parsed into a fresh response, which is
        // returned.
        JSONObject oldJsonObject = new AccountUidResponse().fixJsonObjectStructureForParcel(getVodProducts());
        AccountUidResponse response = new AccountUidResponse();
        response.parcleJsonObject(oldJsonObject.toString());
        return response;
    }

    public AccountUidResponse getTvodProductsFromString() {
        // Same two-step rebuild as getVodProductsFromString, applied to the TVOD text.
        JSONObject oldJsonObject = new AccountUidResponse().fixJsonObjectStructureForParcel(getTvodProducts());
        AccountUidResponse response = new AccountUidResponse();
        response.parcleJsonObject(oldJsonObject.toString());
        return response;
    }

    public AccountUidResponse getLinearProductsFromString() {
        // Same rebuild applied to the linear text, which can be null when the record was saved
        // without Utils.isBTV().
        JSONObject oldJsonObject = new AccountUidResponse().fixJsonObjectStructureForParcel(getLinearProducts());
        AccountUidResponse response = new AccountUidResponse();
        response.parcleJsonObject(oldJsonObject.toString());
        return response;
    }

}
