/*
 * Realm row caching one image's encoded bytes, keyed by its path string. Because the path is the
 * primary key, saving again for the same path replaces the bytes rather than adding a row, and
 * DBOfflineDataManager decodes them with BitmapFactory.
 */
package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OfflineImage extends RealmObject {
    //In Realm the primary key attribute can be of type String
    @PrimaryKey
    private String imagePath;
    private byte[] imageByteArray;

    public OfflineImage() {
    }

    public OfflineImage(String imagePath, byte[] imageByteArray) {
        this.imagePath = imagePath;
        this.imageByteArray = imageByteArray;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public byte[] getImageByteArray() {
        return imageByteArray;
    }

    public void setImageByteArray(byte[] imageByteArray) {
        this.imageByteArray = imageByteArray;
    }
}
