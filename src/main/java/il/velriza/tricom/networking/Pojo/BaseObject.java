/*
 * Base for content objects that carry a modification date, a universe id and editorial layout
 * text, and that each subclass must read from and write to JSON. Natural ordering is by
 * modification date, so sorting a list gives ascending date order, earliest first.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.Date;

import org.json.JSONObject;

public abstract class  BaseObject implements Comparable<BaseObject> {

    private Date modifiedDate;
    private String universeId;
    private String editorialLayoutInfo;

    public BaseObject() {
    }


    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getUniverseId() {
        return universeId;
    }

    public void setUniverseId(String universeId) {
        this.universeId = universeId;
    }

    public String getEditorialLayoutInfo() {
        return editorialLayoutInfo;
    }

    public void setEditorialLayoutInfo(String editorialLayoutInfo) {
        this.editorialLayoutInfo = editorialLayoutInfo;
    }

    @Override
    public int compareTo(BaseObject o) {
        // A null date sorts before any non-null date, and two null dates compare as equal.
        if (getModifiedDate() == null || o.getModifiedDate() == null) {
            // Example: this date null and the other set gives 0 - 1 = -1; this set and the other
            // null gives 1 - 0 = 1.
            return (getModifiedDate() == null ? 0 : 1) - (o.getModifiedDate() == null ? 0 : 1);
        }
        return getModifiedDate().compareTo(o.getModifiedDate());
    }

    @Override
    public String toString() {
        return "BaseObject{" +
                "modifiedDate=" + modifiedDate +
                ", universeId='" + universeId + '\'' +
                ", editorialLayoutInfo='" + editorialLayoutInfo + '\'' +
                '}';
    }

    public abstract boolean parcleJsonObject(String result);

    public abstract JSONObject createJsonObject();
}
