/*
 * Converts cached lists to and from JSON text shaped as an object whose data member holds a list
 * array. The parse methods build a fresh object for each array element and return whatever was
 * gathered, swallowing JSON errors. The create methods serialize each element and return an empty
 * object if any put fails. DBOfflineDataManager stores such text and passes it back to the parse
 * methods.
 */
package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.SideMenuObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineJsonHandler {

    /**
     * Returns an empty list when data or list is missing. A JSONException in the middle of the
     * loop keeps the items already parsed, so a list of three whose third entry is not an object
     * yields two.
     */
    public static ArrayList<UniverseData.Universe> parseUniverseArrayJsonObject(String UniverseJSONObject) {
        ArrayList<UniverseData.Universe> universeList = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(UniverseJSONObject);
            if (jsonObj.has("data")) {
                jsonObj = jsonObj.getJSONObject("data");
                //parse universeList
                if (jsonObj.has("list")) {
                    JSONArray uni = jsonObj.getJSONArray("list");
                    for (int i = 0; i < uni.length(); i++) {
                        UniverseData.Universe item = new UniverseData.Universe();
                        item.parseJsonObject(uni.getJSONObject(i).toString());
                        universeList.add(item);
                    }
                }
            }
        } catch (final JSONException e) {
        }
        return universeList;
    }

    /**
     * Prefixes each image name with the media server from GeneralDeclaration, so a server value
     * srv/ and an imageOn of on.png are stored as srv/on.png. The setters are called on
     * tempUniverse, which is built from the input, never on the input universe itself.
     */
    public static JSONObject createUniverseArrayJSONObject(ArrayList<UniverseData.Universe> universeList) {
        JSONObject json = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        JSONArray uni = new JSONArray();
        try {
            for (UniverseData.Universe universe : universeList) {
                JSONObject jsonObject;
                UniverseData.Universe tempUniverse = new UniverseData.Universe(universe);
                String imageOn = GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() +
                        universe.getImageOn();
                String imageOff = GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() +
                        universe.getImageOff();
                tempUniverse.setImageOn(imageOn);
                tempUniverse.setImageOff(imageOff);
                jsonObject = tempUniverse.createJsonObject();
                uni.put(jsonObject);
            }
            dataJsonObj.put("list", uni);
            json.put("data", dataJsonObj);
        } catch (JSONException e) {
            // A failure discards the partial output and returns {}, which the parse methods read
            // back as an empty list.
            return new JSONObject();
        }
        return json;
    }

    /**
     * Uses the same data/list walk and error handling as the universe parser, but hands each
     * element to jsonToSideMenuObject as a JSONObject rather than as text.
     */
    public static ArrayList<SideMenuObject> parseSideMenuArrayJsonObject(String sideMenuJSONObject) {
        ArrayList<SideMenuObject> sideMenuList = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(sideMenuJSONObject);
            if (jsonObj.has("data")) {
                jsonObj = jsonObj.getJSONObject("data");
                //parse sideMenuList
                if (jsonObj.has("list")) {
                    JSONArray sideArray = jsonObj.getJSONArray("list");
                    for (int i = 0; i < sideArray.length(); i++) {
                        SideMenuObject item = new SideMenuObject();
                        item.jsonToSideMenuObject(sideArray.getJSONObject(i));
                        sideMenuList.add(item);
                    }
                }
            }
        } catch (final JSONException e) {
        }
        return sideMenuList;
    }

    public static JSONObject createSideMenuArrayJSONObject(ArrayList<SideMenuObject> sideMenuList) {
        JSONObject json = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        JSONArray sideMenuArray = new JSONArray();
        try {
            for (SideMenuObject sideMenuObject : sideMenuList) {
                sideMenuArray.put(sideMenuObject.createJsonObject());
            }
            dataJsonObj.put("list", sideMenuArray);
            json.put("data", dataJsonObj);
        } catch (JSONException e) {
            return new JSONObject();
        }
        return json;
    }
}
