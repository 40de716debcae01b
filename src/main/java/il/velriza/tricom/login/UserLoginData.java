/*
 * Keeps the signed-in user's session state in one lazily created instance that login and network
 * code fill through setters and read back later. Product replies from the account service are
 * split as they arrive. setProducts sorts entries into a purchased list and an IMPULSE (tvod)
 * list. setLinearProductsAndAssignCorrectCust matches linear products against the configured
 * linear packages to pick the cust value and the lean-version flag. getCurrentAccount combines an
 * explicit account, the accounts list and an index, and clearAllData empties most fields so the
 * same instance can serve the next login.
 */
package il.velriza.tricom.login;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AccountsArrayInfo;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.ContextResponseInfo;
import il.velriza.tricom.networking.Pojo.CrmData;
import il.velriza.tricom.networking.Pojo.InitializeDeviceResponse;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

/**
 * One shared holder of the logged-in session state, obtained through getUser(). clearAllData does
 * not reset cust, isLeanVersion, defaultUsersData, balanceInfo or crmSitesInfo.
 */
public class UserLoginData {

    private static UserLoginData user;
    String userID;
    String tokenSession;
    String accountStatus;
    String dorsafenToken;
    AccountUidResponse products;
    AccountUidResponse linearProducts;
    AccountUidResponse tvodProducts;

    private InitializeDeviceResponse deviceInitialization;
    private ArrayList<String> accountArray;
    private BookmarksResponse bookmarks;
    private ContextResponseInfo contextServiceInfo;
    private LoginInitInfo loginInfo;
    private UsersDefaultData defaultUsersData;
    /**
     * Position in accountArray read by getCurrentAccount; setCurrentAccount stores it without a
     * range check, so it must lie within the list whenever the list is non-null.
     */
    private int currentAccountIndex = 0;
    /**
     * When non-empty, returned by getCurrentAccount in place of the indexed accounts-list entry.
     */
    private String account;
    private AccountsArrayInfo balanceInfo;
    private boolean isLeanVersion = false;

    /**
     * Starts empty and is replaced only when setLinearProductsAndAssignCorrectCust finds an active
     * matching package; a run with no match leaves the previous value in place.
     */
    private String cust = "";

    public void setAccount(String account) {
        this.account = account;
    }

    public CrmData getCrmSitesInfo() {
        return crmSitesInfo;
    }

    private CrmData crmSitesInfo;

    //return the shared instance of the user login data
    public static UserLoginData getUser() {
        if (user == null) {
            user = new UserLoginData();
        }
        return user;
    }

    public String getUserID() {
        // The id comes from the stored context service response, so setContextServiceInfo must
        // have been called first with a response whose result is present.
        return contextServiceInfo.getResult().getAccountUid();
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTokenSession() {
        return tokenSession;
    }

    public void setTokenSession(String tokenSession) {
        this.tokenSession = tokenSession;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getDorsafenToken() {
        return dorsafenToken;
    }

    public void setDorsafenToken(String dorsafenToken) {
        this.dorsafenToken = dorsafenToken;
    }

    public AccountUidResponse getProducts() {
        return products;
    }

    /**
     * The passed object is not stored: its entries are split into this.products and tvodProducts,
     * each created empty on first use, and its resultCode, token and requestId are dropped.
     */
    public void setProducts(AccountUidResponse products) {

        if (this.products == null) {
            this.products = new AccountUidResponse();

            if (this.products.getResult() == null) {
                this.products.setResult(new ArrayList<>());
            }
        }

        if (tvodProducts == null) {
            tvodProducts = new AccountUidResponse();

            if (tvodProducts.getResult() == null) {
                tvodProducts.setResult(new ArrayList<>());
            }
        }

        // Entries append to whatever the lists already hold, so a second call without clearAllData
        // in between adds its items after the earlier ones. Example: results [IMPULSE, SVOD] add
        // one entry to tvodProducts and one to products; a null or empty argument only creates the
        // lists.
        if (products != null &&
                products.getResult() != null &&
                products.getResult().size() > 0) {
            for (AccountUidResponse.Result r : products.getResult()) {
                if (r.isTvodProduct()) {
                    tvodProducts.getResult().add(r);
                } else {
                    this.products.getResult().add(r);
                }
            }
        }


    }

    public void setDeviceInitialization(InitializeDeviceResponse deviceInitialization) {
        this.deviceInitialization = deviceInitialization;
    }

    public InitializeDeviceResponse getDeviceInitialization() {
        return deviceInitialization;
    }

    public void setBookmarks(BookmarksResponse bookmarks) {
        this.bookmarks = bookmarks;
    }

    public BookmarksResponse getBookmarks() {
        return bookmarks;
    }

    public void setContextServiceInfo(ContextResponseInfo contextServiceInfo) {
        this.contextServiceInfo = contextServiceInfo;
    }

    public ContextResponseInfo getContextServiceInfo() {
        return contextServiceInfo;
    }

    public void setLoginInfo(LoginInitInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public LoginInitInfo getLoginInfo() {
        return loginInfo;
    }

    public void setAccountsArray(ArrayList<String> accountArray)
    {
        this.accountArray=accountArray;
    }

    public ArrayList<String> getAccountsArray()
    {
        return this.accountArray;
    }

    public void setDefaultUsersData(UsersDefaultData defaultUsersData) {
        this.defaultUsersData=defaultUsersData;
    }
    public UsersDefaultData getDefaultUsersData() {
        return this.defaultUsersData;
    }

    public AccountUidResponse getLinearProducts() {
        return linearProducts;
    }

    public void setLinearProductsAndAssignCorrectCust(AccountUidResponse linearProducts,ArrayList<GeneralDeclaration.LinearPackage> linearPackages) {
        this.linearProducts = linearProducts;
        // Example: packages [tier 10 inactive, tier 20 active with cust X] and a linear product
        // keyed 20 give cust X and lean version true. The first package that is both active and
        // matched wins, so package order decides the cust; with no such package the flag becomes
        // false.
        boolean isIdExist = false;
        for (GeneralDeclaration.LinearPackage linearPackage : linearPackages){

            if (isProductIdExist(linearPackage.getTierId())&&
                    linearPackage.isActive()){
                isIdExist = true;
                this.cust = linearPackage.getCust();
                break;
            }
        }
        isLeanVersion = isIdExist;


    }

    //if the id exist in the products list
    private boolean isProductIdExist(String tierId) {

        // Compares tierId with each product's purchasedItemOriginKey; parsed results default that
        // key to an empty string, so a product without the key matches only an empty tierId.
        boolean isExist = false;

        //if we have products
        if (linearProducts != null &&
                linearProducts.getResult() != null){
            //run on all the products
             for (AccountUidResponse.Result res : linearProducts.getResult()){
                 //if the ID exist
                 if (res.getPurchasedItemOriginKey().equals(tierId)){
                     isExist = true;
                     break;
                 }
             }
        }

        return isExist;
    }

    public AccountUidResponse getTvodProducts() {
        return tvodProducts;
    }

    public void setTvodProducts(AccountUidResponse tvodProducts) {
        this.tvodProducts = tvodProducts;
    }

    public void clearAllData(){
        // Strings become empty and object fields null, so the next setProducts rebuilds both
        // product lists from scratch and getCurrentAccount returns an empty string.
        userID="";
        tokenSession="";
        accountStatus="";
        dorsafenToken="";
        products=null;
        linearProducts = null;
        tvodProducts = null;
        deviceInitialization=null;
        bookmarks=null;
        contextServiceInfo=null;
        loginInfo=null;
        accountArray=null;
        account=null;
        currentAccountIndex = 0;
    }

    public String getCurrentAccount(){
        // An explicit account wins only when the accounts list exists and has a non-null entry at
        // the current index; otherwise the empty string is returned even if account is set. An
        // index outside the list throws.
        if (getAccountsArray()!=null && getAccountsArray().get(currentAccountIndex)!=null) {
            if (account != null && !account.equals("")) {
               return account;
            } else {
               return getAccountsArray().get(currentAccountIndex);
            }
        }else {
            return "";
        }
    }

    public void setCrmSitesInfo(CrmData crmSitesInfo) {
        this.crmSitesInfo=crmSitesInfo;
    }

    public void setCurrentAccount(int index){
        currentAccountIndex=index;
    }

    public void setBalanceInfo(AccountsArrayInfo balanceInfo) {
        this.balanceInfo=balanceInfo;
    }
    public AccountsArrayInfo getBalanceInfo() {
        return balanceInfo;
    }


    public boolean isLeanVersion() {
        return isLeanVersion;
    }

    public String getCust() {
        return cust;
    }



}
