/*
 * Caches server payloads and images in the default Realm so they can be read back without a
 * network. Four payload kinds (universe list, side menu, translations and GD parameters) are each
 * kept as one JSON string in a row with primary key 1, so every insert replaces the previous copy.
 * Images are rows keyed by their path, and logger events are rows with increasing ids. Inserts and
 * most deletes are queued as asynchronous transactions while the exist, fetch and get methods
 * query on the calling thread, so a read made right after an insert may not see it yet.
 */
package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.beldelix.SideMenuObject;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DBOfflineDataManager {
    /**
     * Stores the universe payload as JSON text in the singleton row and returns before the write
     * has happened.
     */
    public void insertUniversArray(JSONObject universeJSONObject) {
        // Realm's insertOrUpdate() replaces any row already stored under id 1 within the same
        // transaction.
        Realm realm = Realm.getDefaultInstance();
        // The success callback is empty, so the caller gets no signal when the row has actually
        // been written.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UniverseArrayItems universeArrayItems = new UniverseArrayItems();
                universeArrayItems.setId(1);
                // toString() runs when the background transaction executes, not when the method is
                // called, so changes made to the JSONObject in between end up in the stored text.
                universeArrayItems.setUniverseArray(universeJSONObject.toString());
                realm.insertOrUpdate(universeArrayItems);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Transaction was a success.
            }
        });
    }

    /**
     * Removes the universe row in a background transaction; if no row is stored, the null check
     * turns the call into a no-op.
     */
    public void deleteUniverseArray() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // Find the first matching item and delete it.
                UniverseArrayItems universeArrayItems = bgRealm.where(UniverseArrayItems.class)
                        .equalTo("id", 1).findFirst();
                if (universeArrayItems != null) {
                    universeArrayItems.deleteFromRealm();
                }
            }
        });
    }

    /**
     * True only when the row exists and its payload string is non-null; an empty string still
     * counts as present.
     */
    public boolean universeArrayExist() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        UniverseArrayItems universeArrayItems = realm.where(UniverseArrayItems.class).equalTo("id", 1).findFirst();
        if (universeArrayItems != null && universeArrayItems.getUniverseArray() != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored row, or a new unmanaged UniverseArrayItems with a null payload when none
     * exists, so callers never receive null.
     */
    public UniverseArrayItems fetchUniverseArray() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        UniverseArrayItems universeArrayItems = realm.where(UniverseArrayItems.class).equalTo("id", 1).findFirst();
        if (universeArrayItems != null) {
            return universeArrayItems;
        } else return new UniverseArrayItems();
    }

    /**
     * Turns the cached text into Universe objects through OfflineJsonHandler, which reads the same
     * data/list shape that createUniverseArrayJSONObject writes.
     */
    public ArrayList<UniverseData.Universe> getBottomBarList() {
        UniverseArrayItems universeArrayItems = fetchUniverseArray();
        return OfflineJsonHandler.parseUniverseArrayJsonObject(universeArrayItems.getUniverseArray());
    }

    /**
     * Same replacement as insertUniversArray, for the side-menu payload.
     */
    public void insertSideMenuArray(JSONObject sideMenuJSONObject) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SideMenuItems sideMenuItems = new SideMenuItems();
                sideMenuItems.setId(1);
                // As in insertUniversArray, the JSON text is taken from the captured object only
                // when the background write runs.
                sideMenuItems.setSideMenuItems(sideMenuJSONObject.toString());
                realm.insertOrUpdate(sideMenuItems);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Transaction was a success.
            }
        });
    }

    public void deleteSideMenuArray() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // Find the first matching item and delete it.
                SideMenuItems sideMenuItems = bgRealm.where(SideMenuItems.class).equalTo("id", 1).findFirst();
                if (sideMenuItems != null) {
                    sideMenuItems.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Same presence test as universeArrayExist, applied to the side-menu row.
     */
    public boolean SideMenuArrayExist() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        SideMenuItems sideMenuItems = realm.where(SideMenuItems.class).equalTo("id", 1).findFirst();
        if (sideMenuItems != null && sideMenuItems.getSideMenuItems() != null) {
            return true;
        }
        return false;
    }

    public SideMenuItems fetchSideMenuArray() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        SideMenuItems sideMenuItems = realm.where(SideMenuItems.class).equalTo("id", 1).findFirst();
        if (sideMenuItems != null) {
            return sideMenuItems;
        } else return new SideMenuItems();
    }

    /**
     * Returns null, not an empty list, when no row is stored or its payload is null or empty.
     * Otherwise it returns the parser's list, which is empty when the JSON lacks data or list.
     */
    public ArrayList<SideMenuObject> getSideMenuList() {
        SideMenuItems sideMenuItems = fetchSideMenuArray();
        if (sideMenuItems != null && sideMenuItems.getSideMenuItems() != null && !sideMenuItems.getSideMenuItems().isEmpty()) {
            return OfflineJsonHandler.parseSideMenuArrayJsonObject(sideMenuItems.getSideMenuItems());
        }
        return null;
    }

    /**
     * Same replacement as insertUniversArray, for the translations payload.
     */
    public void insertTranslationsArray(JSONObject translationsJSONObject) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                TranslationsItems translationsItems = new TranslationsItems();
                translationsItems.setId(1);
                translationsItems.setTranslationsItems(translationsJSONObject.toString());
                realm.insertOrUpdate(translationsItems);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Transaction was a success.
            }
        });
    }

    public void deleteTranslationsArray() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // Find the first matching item and delete it.
                TranslationsItems translationsItems = bgRealm.where(TranslationsItems.class)
                        .equalTo("id", 1).findFirst();
                if (translationsItems != null) {
                    translationsItems.deleteFromRealm();
                }
            }
        });
    }

    public boolean translationsArrayExist() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        TranslationsItems translationsItems = realm.where(TranslationsItems.class).equalTo("id", 1).findFirst();
        if (translationsItems != null && translationsItems.getTranslationsItems() != null) {
            return true;
        }
        return false;
    }

    public TranslationsItems fetchTranslationsArray() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        TranslationsItems translationsItems = realm.where(TranslationsItems.class).equalTo("id", 1).findFirst();
        if (translationsItems != null) {
            return translationsItems;
        } else return new TranslationsItems();
    }

    /**
     * Rebuilds the translations object from the stored text. A missing row and a null payload both
     * give an empty JSONObject, and text that fails to parse is also turned into an empty object,
     * so callers cannot tell absent from unreadable data.
     */
    public JSONObject getTranslationsArray() {
        try {
            TranslationsItems translationsItems = fetchTranslationsArray();
            // The fallback from fetchTranslationsArray has a null payload, and this check returns
            // early for it.
            if (translationsItems.getTranslationsItems() == null) return new JSONObject();
            JSONObject translateList = new JSONObject(translationsItems.getTranslationsItems());
            return translateList;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Same replacement as insertUniversArray, for the GD parameters payload.
     */
    public void insertGDParametersArray(JSONObject gdParametersJSONObject) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GDParameters gdParameters = new GDParameters();
                gdParameters.setId(1);
                gdParameters.setGdParameters(gdParametersJSONObject.toString());
                realm.insertOrUpdate(gdParameters);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Transaction was a success.
            }
        });
    }

    public void deleteGDParametersArray() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // Find the first matching item and delete it.
                GDParameters gdParameters = bgRealm.where(GDParameters.class).equalTo("id", 1).findFirst();
                if (gdParameters != null) {
                    gdParameters.deleteFromRealm();
                }
            }
        });
    }

    public boolean gdParametersArrayExist() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        GDParameters gdParameters = realm.where(GDParameters.class).equalTo("id", 1).findFirst();
        if (gdParameters != null && gdParameters.getGdParameters() != null) {
            return true;
        }
        return false;
    }

    public GDParameters fetchGDParametersArray() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        GDParameters gdParameters = realm.where(GDParameters.class).equalTo("id", 1).findFirst();
        if (gdParameters != null) {
            return gdParameters;
        } else return new GDParameters();
    }

    /**
     * Applies the same two fallbacks as getTranslationsArray: a null payload and a JSONException
     * both yield an empty JSONObject.
     */
    public JSONObject getGDParametersArray() {
        try {
            GDParameters gdParameters = fetchGDParametersArray();
            if (gdParameters.getGdParameters() == null) return new JSONObject();
            JSONObject gdParametersList = new JSONObject(gdParameters.getGdParameters());
            return gdParametersList;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Caches image bytes under their path. Because imagePath is the primary key, insertOrUpdate
     * overwrites the bytes of an earlier image saved with the same path rather than adding a
     * second row.
     */
    public void insertImage(final String imagePath, final byte[] imageByteArray) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                OfflineImage offlineImage = new OfflineImage();
                offlineImage.setImagePath(imagePath);
                // The array reference is captured by the anonymous transaction, so its contents
                // are read when the background write runs.
                offlineImage.setImageByteArray(imageByteArray);
                realm.insertOrUpdate(offlineImage);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Transaction was a success.
            }
        });
    }

    /**
     * Deletes the row whose path matches exactly; an unknown path leaves the table unchanged.
     */
    public void deleteImage(String imagePath) {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // Find the first matching item and delete it.
                OfflineImage offlineImage = bgRealm.where(OfflineImage.class).equalTo("imagePath", imagePath).findFirst();
                if (offlineImage != null) {
                    offlineImage.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Checks only that a row is stored for the path, not that its bytes are present or decodable.
     */
    public boolean imageExist(String imagePath) {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        OfflineImage offlineImage = realm.where(OfflineImage.class).equalTo("imagePath", imagePath).findFirst();
        if (offlineImage != null && offlineImage.getImagePath() != null) {
            return true;
        }
        return false;
    }

    /**
     * Like the other fetch methods, falls back to a new unmanaged OfflineImage with null path and
     * bytes instead of returning null.
     */
    public OfflineImage fetchImage(String imagePath) {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        OfflineImage offlineImage = realm.where(OfflineImage.class).equalTo("imagePath", imagePath).findFirst();
        if (offlineImage != null) {
            return offlineImage;
        } else return new OfflineImage();
    }

    /**
     * Decodes the stored bytes for the path into a Bitmap and then closes the Realm instance this
     * method opened.
     */
    public Bitmap getOfflineImageBitmap(String imagePath) {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        OfflineImage offlineImage = realm.where(OfflineImage.class).equalTo("imagePath", imagePath).findFirst();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable asks BitmapFactory for a bitmap whose pixels can be changed after decoding, so
        // callers may draw on or edit the result.
        options.inMutable = true;
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(offlineImage.getImageByteArray(), 0, offlineImage.getImageByteArray().length, options);
        // The close comes after decodeByteArray has read the bytes, because the managed row's
        // fields cannot be read through a closed Realm.
        realm.close();
        return imageBitmap;
    }

    /**
     * Appends a logger event whose id is the highest stored id plus 1, or 1 on an empty table. For
     * example, stored ids 1, 2 and 5 give 6. If 5 is then deleted, the next insert gets 3, so an
     * id can return after its row is gone.
     */
    public void insertOfflineLoggerItem(final OfflineLoggerItem offlineLoggerItem) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The max is read inside the write transaction, and Realm write transactions do
                // not overlap, so two queued inserts each see the other's row and get different
                // ids.
                Number maxId = realm.where(OfflineLoggerItem.class).max("id");
                int nextID = ((maxId != null) ? maxId.intValue() + 1 : 1);
                offlineLoggerItem.setId(nextID);
                // insert does not overwrite an existing key the way insertOrUpdate does; the
                // freshly computed id keeps the key unused.
                realm.insert(offlineLoggerItem);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Transaction was a success.
            }
        });
    }

    /**
     * Unlike the other deletes, this runs synchronously and blocks until the row is gone.
     * synchronized also stops two threads from entering it at once on the same manager instance.
     */
    public synchronized void deleteOfflineLoggerItem(final long id) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Because id is the primary key, at most one row matches; an id that is not stored
                // leaves an empty result and nothing is deleted.
                realm.where(OfflineLoggerItem.class).equalTo("id", id).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Looks only at the first row the query returns, so the result depends on that row's assetID
     * alone; an empty table gives false.
     */
    public boolean offlineLoggerItemsExist() {
        // Access the realm to all
        Realm realm = Realm.getDefaultInstance();
        OfflineLoggerItem offlineLoggerItems = realm.where(OfflineLoggerItem.class).findFirst();
        if (offlineLoggerItems != null && offlineLoggerItems.getAssetID() != null) {
            return true;
        }
        return false;
    }

    /**
     * Copies the query results into an ArrayList, whose membership stays fixed even if rows are
     * later added or deleted; an empty table gives an empty list.
     */
    public ArrayList<OfflineLoggerItem> fetchOfflineLoggerItemsArray() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OfflineLoggerItem> results = realm.where(OfflineLoggerItem.class).findAll();
        return new ArrayList<OfflineLoggerItem>(results);
    }
}
