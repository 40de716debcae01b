/*
 * Stores one JSON document of root universe content in Realm under primary key 1, reads it back as
 * a detached copy, and parses it into the universe list held by the ApplicationContent singleton.
 * The calls are meant to run in the order insert, setRootUniversalsContent,
 * getMetaDataVersionCode, because the last one reads the first element of the list that the second
 * one publishes. Each method opens its own default Realm instance and closes it when done.
 */
package il.net.sysazo.sharedvod.managers.db_root_content_manager;

import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.networking.models.UniversalsDataWerraper;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;

import io.realm.Realm;

import org.json.JSONObject;

public class DBUniverseContentManager {

    /**
     * Serializes the whole JSON object to one string and writes it as the single RootContent row
     * with id 1. The write runs asynchronously, so a fetch issued right after this call may not
     * see it yet.
     */
    public void insertRootUniverseContent(JSONObject universeContents) {
        if (rootContentExist()) {
            deleteRootUniverseContent();
        }
        // This instance is closed in the success and error callbacks rather than in a finally
        // block, because the transaction finishes after this method returns.
        final Realm realmInstance = Realm.getDefaultInstance();
        realmInstance.executeTransactionAsync(new Realm.Transaction() {
                                                               @Override
                                                               public void execute(Realm realm) {
                                                                   RootContent rootContent = new RootContent();
                                                                   rootContent.setId(1);
                                                                   rootContent.setRootContent(universeContents.toString());
                                                                   realm.insert(rootContent);
                                                               }
                                                           }, new Realm.Transaction.OnSuccess() {
                                                               @Override
                                                               public void onSuccess()
                                                               {
                                                                   realmInstance.close();

                                                               }
                                                           }, new Realm.Transaction.OnError() {
                                                               @Override
                                                               public void onError(Throwable error)
                                                               {
                                                                   realmInstance.close();
                                                               }
                                                           });
    }

    public void deleteRootUniverseContent() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.where(RootContent.class).equalTo("id", 1).findFirst().deleteFromRealm();
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * Returns a copy detached by copyFromRealm so it stays readable after the instance is closed
     * below. With no row it returns a fresh RootContent whose content string is null.
     */
    public RootContent fetchRootContent(){
        Realm realm = Realm.getDefaultInstance();
        try {
            RootContent result = realm.where(RootContent.class).equalTo("id", 1).findFirst();
            if(result != null){
                return realm.copyFromRealm(result);
            }
            return new RootContent();
        } finally {
            realm.close();
        }
    }

    public boolean rootContentExist(){
        return false;
    }

    /**
     * Publishes the parsed universe list to ApplicationContent only when parsing succeeds. On
     * failure the list already set is left as it is and false is returned.
     */
    public boolean setRootUniversalsContent(){
        RootContent rootContent = fetchRootContent();
        UniversalsDataWerraper universalsDataWerraper = new UniversalsDataWerraper();
        boolean isSuccess = universalsDataWerraper.parcelJsonObject(rootContent.getRootContent());
        if(isSuccess) {
            ApplicationContent.getInstance().setUniverseContentArrayList(universalsDataWerraper.getUniverseDataArrayList());
        }
        return isSuccess;
    }

    /**
     * Requires the ApplicationContent list to hold at least one element, and the first must be a
     * UniverseContent or the cast throws.
     */
    public long getMetaDataVersionCode(){
        UniverseContent universeContent = (UniverseContent) ApplicationContent.getInstance().getUniverseContentArrayList().get(0);
        return universeContent.getVersionCode();
    }
}
