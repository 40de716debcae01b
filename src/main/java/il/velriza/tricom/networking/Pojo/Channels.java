/*
 * Holds the channel line-up reply: the full list of channels, a record count and a version, plus
 * per-cust lists built while parsing. parcleJsonObject first prepares an empty list for every cust
 * among the linear packages from GeneralDeclaration. It then adds each channel to the list of
 * every cust that its technical data flags with "1". getChannelArrayList returns the full list for
 * an empty cust and the cust's own list otherwise, while createJsonObject writes only the full
 * list.
 */
package il.velriza.tricom.networking.Pojo;

import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channels extends BaseObjectsList {

    private ArrayList<Channel> channelArrayList;
    private int totalRecords;
    private long version;
    boolean isLightPlayChannel = false;
    /**
     * Keyed by cust and filled only by parcleJsonObject, so before a parse every lookup returns
     * null.
     */
    private HashMap<String, ArrayList<Channel>> channlesHashMap = new HashMap<>();


    public Channels() {
        this.channelArrayList = new ArrayList<>();
        this.totalRecords = 0;
        this.version = 0;
    }

    public Channels(ArrayList<Channel> channelArrayList, int totalRecords, long version) {
        this.channelArrayList = channelArrayList;
        this.totalRecords = totalRecords;
        this.version = version;
    }

    public boolean setIsLightPlayChannel(boolean isLightPlayChannel){
        this.isLightPlayChannel = isLightPlayChannel;
        return this.isLightPlayChannel;
    }

    public ArrayList<Channel> getChannelArrayList(String cust) {


        // cust must be non-null; a cust that no linear package declared has no entry and yields
        // null.
        if (cust.isEmpty()){

            return channelArrayList;

        }else {

             return channlesHashMap.get(cust);

        }


    }

    public void setChannelArrayList(ArrayList<Channel> channelArrayList) {
        this.channelArrayList = channelArrayList;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < channelArrayList.size(); i++) {
                jsonArray.put(channelArrayList.get(i).createJsonObject());
            }
            jsonObject.put("services", jsonArray);
            jsonObject.put("totalRecords", totalRecords);
            jsonObject.put("version", version);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;

    }

    public boolean parcleJsonObject(String data) {


        try {

            // Replaces the full list on each parse; per-cust lists are replaced only for custs
            // among the current linear packages.
            channelArrayList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("services");

            //iterate over all custs and create an array list for each
            for (GeneralDeclaration.LinearPackage linearPackage : GeneralDeclaration.getInstance().getData().getLinearPackages()) {
                channlesHashMap.put(linearPackage.getCust(),new ArrayList<Channel>());
            }


            for (int i = 0; i < jsonArray.length(); i++) {

                Channel channel = new Channel();
                channel.parcleJsonObject(jsonArray.get(i).toString());
                channelArrayList.add(channel);

                // Any exception while sorting a channel into cust lists is ignored, so the channel
                // stays in the full list even when its technical data or cust map is missing.
                try {
                    Set<String> custs = channel.getTechnical().getCustHashMap().keySet();
                    for (String cust : custs){
                        // Example: a cust map {A: "1", B: "0"} adds the channel to A's list only.
                        if (channel.getTechnical().getCustHashMap().get(cust).equals("1")){
                            channlesHashMap.get(cust).add(channel);
                        }
                    }
                }
                catch (Exception ignored){

                }



            }

            // version is required: if it is absent the method returns false after the lists have
            // already been rebuilt.
            this.totalRecords = jsonObject.has("total_records") ? jsonObject.getInt("total_records") : 0;
            this.version = jsonObject.getLong("version");

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return "Channels{" +
                "channelArrayList=" + channelArrayList +
                ", totalRecords=" + totalRecords +
                ", version=" + version +
                '}';
    }
}
