/*
 * Persists one silent-login record in the default Realm under id 1, holding tokens, account
 * number, PIN, phone number, an accounts array and the VOD, TVOD and linear product lists as JSON
 * text. buildInsertObject assembles an unmanaged object from login values and three
 * AccountUidResponse results, and insertOrUpdateLoginDetails either creates the record
 * synchronously or updates it in an asynchronous transaction. The choice between the two depends
 * on detailsExist, which requires a non-null account number. deleteLoginDetails removes the record
 * asynchronously, and fetchUserDetails returns it or an empty object.
 */
package il.net.sysazo.sharedvod.managers.db_login_manager;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.net.sysazo.sharedvod.Utils;

import io.realm.Realm;

public class DBLoginDetailsManager {

    public void insertOrUpdateLoginDetails(SilentLoginDetails silentLoginDetails) {
        // Existence is judged by the account number, while deleteLoginDetails judges by the phone
        // number, so the two checks can disagree on the same record.
        if (detailsExist()) {
            updateLoginDetails(silentLoginDetails);
        } else {
            insertLoginDetails(silentLoginDetails);
        }
    }

    private void insertLoginDetails(SilentLoginDetails details) {

        Realm realm = Realm.getDefaultInstance();
        try {

        realm.beginTransaction();

        // Realm creates the object as managed inside the open transaction, so each setter below
        // writes straight to the stored record.
        SilentLoginDetails silentLoginDetails = realm.createObject(SilentLoginDetails.class);

        silentLoginDetails.setId(1);
        silentLoginDetails.setAccountNumber(details.getAccountNumber());
        silentLoginDetails.setDorsafenToken(details.getDorsafenToken());
        silentLoginDetails.setPhoneNumber(details.getPhoneNumber());
        silentLoginDetails.setSessionToken(details.getSessionToken());
        silentLoginDetails.setPinNumber(details.getPinNumber());
        // The login time is taken from the clock here rather than copied from details.
        silentLoginDetails.setLastLoginTimestampMs(System.currentTimeMillis());
        // The accounts array is copied only when non-null.
        if (details.getAccountsArray() != null)silentLoginDetails.setAccountsArray(details.getAccountsArray());
        silentLoginDetails.setVodProducts(details.getVodProducts());
        silentLoginDetails.setTvodProducts(details.getTvodProducts());
        // The two string literals never compare equal. As a result, the first branch runs whenever
        // Utils.isBTV() is true and the else-if branch never runs, so linear products are stored
        // only under isBTV.
        if(!"play".equals("tricom") && Utils.isBTV()) {
            silentLoginDetails.setLinearProducts(details.getLinearProducts());
        }
        else if ("play".equals("tricom")) {
            silentLoginDetails.setLinearProducts(details.getLinearProducts());
        }
        // The timestamp is set again just before commit, so the stored value is the time this line
        // runs.
        silentLoginDetails.setLastLoginTimestampMs(System.currentTimeMillis());

        realm.commitTransaction();
        } finally {
            // An open transaction here means an exception skipped the commit, so the partial write
            // is rolled back before closing.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }

    private void updateLoginDetails(final SilentLoginDetails silentLoginDetails) {

        Realm realm = Realm.getDefaultInstance();
        // The transaction uses its own background Realm passed to execute, so the outer instance
        // is closed at the end without waiting for the write. No error callback is registered, and
        // the success callback does nothing.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SilentLoginDetails details = realm.where(SilentLoginDetails.class)
                        .equalTo("id", 1)
                        .findFirst();
                // If no record exists when the background transaction runs, nothing is written.
                if (details != null) {
                    details.setPhoneNumber(silentLoginDetails.getPhoneNumber());
                    details.setAccountNumber(silentLoginDetails.getAccountNumber());
                    details.setDorsafenToken(silentLoginDetails.getDorsafenToken());
                    details.setPinNumber(silentLoginDetails.getPinNumber());
                    details.setSessionToken(silentLoginDetails.getSessionToken());
                    details.setLastLoginTimestampMs(System.currentTimeMillis());
                    // A null accounts array in the input keeps the stored value. By contrast, null
                    // VOD or TVOD strings overwrite what is stored.
                    if (silentLoginDetails.getAccountsArray() != null)details.setAccountsArray(silentLoginDetails.getAccountsArray());
                    details.setVodProducts(silentLoginDetails.getVodProducts());
                    details.setTvodProducts(silentLoginDetails.getTvodProducts());
                    // As in insertLoginDetails, this branch effectively runs only when
                    // Utils.isBTV() is true. Otherwise the stored linear products are kept.
                    if(!"play".equals("tricom") && Utils.isBTV()) {
                        details.setLinearProducts(silentLoginDetails.getLinearProducts());
                    }
                    else if ("play".equals("tricom")) {
                        details.setLinearProducts(silentLoginDetails.getLinearProducts());
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
            }
        });
        realm.close();
    }

    public void deleteLoginDetails() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(realm1 -> {

            SilentLoginDetails silentLoginDetails = realm1.where(SilentLoginDetails.class)
                    .equalTo("id", 1)
                    .findFirst();

            if (silentLoginDetails != null) {
                // The record is deleted only when its phone number is non-null and non-empty. A
                // record with a blank phone number remains.
                if (silentLoginDetails.getPhoneNumber() != null && !silentLoginDetails.getPhoneNumber().isEmpty()) {
                    silentLoginDetails.deleteFromRealm();
                }
            }

        });
        // Closing here does not cancel the delete, which runs on its own background Realm.
        realm.close();
    }

    private boolean detailsExist() {
        Realm realm = Realm.getDefaultInstance();
        SilentLoginDetails users = realm.where(SilentLoginDetails.class).equalTo("id", 1).findFirst();

        // The fields are read into a boolean before the instance is closed, so the managed object
        // is not touched afterwards.
        boolean exists = users != null && users.getAccountNumber() != null;
        realm.close();
        return exists;
    }

    public SilentLoginDetails fetchUserDetails() {
        Realm realm = Realm.getDefaultInstance();
        SilentLoginDetails silentLoginDetails = realm.where(SilentLoginDetails.class)
                .equalTo("id", 1)
                .findFirst();

        // The returned object is managed and bound to the Realm instance opened here. When nothing
        // is stored, an unmanaged object with null fields and zero id comes back instead.
        if (silentLoginDetails != null) {
            return silentLoginDetails;
        }

        return new SilentLoginDetails();
    }

    /**
     * The VOD and TVOD responses are dereferenced unconditionally and must be non-null, while the
     * linear response is used only when Utils.isBTV() is true. Id, accounts array and timestamp
     * are left unset, and the insert path fills id and time.
     */
    public SilentLoginDetails buildInsertObject(String sessionToken,
                                                String dorsafenToken,
                                                String accountNumber,
                                                String pinNumber,
                                                String phoneNumber,
                                                AccountUidResponse vodAccountUidResponse,
                                                AccountUidResponse linearAccountUidResponse,
                                                AccountUidResponse tvodAccountUidResponse) {
        SilentLoginDetails silentLoginDetails = new SilentLoginDetails();
        silentLoginDetails.setSessionToken(sessionToken);
        silentLoginDetails.setDorsafenToken(dorsafenToken);
        silentLoginDetails.setAccountNumber(accountNumber);
        silentLoginDetails.setPinNumber(pinNumber);
        silentLoginDetails.setPhoneNumber(phoneNumber);
        // Each product list is stored as the text of createJSONObjectForDb, which
        // SilentLoginDetails later parses back through its get*FromString methods.
        silentLoginDetails.setVodProducts(vodAccountUidResponse.createJSONObjectForDb().toString());
        silentLoginDetails.setTvodProducts(tvodAccountUidResponse.createJSONObjectForDb().toString());
        if(!"play".equals("tricom") && Utils.isBTV()) {
            silentLoginDetails.setLinearProducts(linearAccountUidResponse.createJSONObjectForDb().toString());
        }
        else if ("play".equals("tricom")) {
            silentLoginDetails.setLinearProducts(linearAccountUidResponse.createJSONObjectForDb().toString());
        }

        return silentLoginDetails;
    }

}
