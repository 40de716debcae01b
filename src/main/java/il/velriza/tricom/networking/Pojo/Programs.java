/*
 * Holds one page of programs with its total record count and version, and converts it to and from
 * a JSON object with the keys total_records, version and programs. parcleJsonObject passes each
 * array element to Program's own parser and keeps the ones it accepts. createJsonObject builds
 * each element with Program.createJsonObject, so a page it writes can be parsed back into the same
 * shape.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of EPG programs from the metadata server: {"total_records":..,"version":..,"programs":[..]}.
 * createJsonObject writes the same shape, so it also carries programs between the services and
 * the screens.
 */
public class Programs extends BaseObject {

    private int total_records;
    private int version;
    /**
     * Starts empty, so an object built with the no-argument constructor has a list to read and
     * write; the three-argument constructor and a successful parse replace it.
     */
    private ArrayList<Program> programArrayList = new ArrayList<>();

    public Programs() {
    }

    public Programs(int total_records, int version, ArrayList<Program> programArrayList) {
        this.total_records = total_records;
        this.version = version;
        this.programArrayList = programArrayList;
    }

    /**
     * Returns the held list itself, so a caller's changes to it show up in later createJsonObject
     * output.
     */
    public ArrayList<Program> getProgramArrayList() {
        return programArrayList;
    }

    public void setTotal_records(int total_records) {
        this.total_records = total_records;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * "programs" is required; the list is replaced. A program that fails to parse is skipped.
     */
    @Override
    public boolean parcleJsonObject(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 for a missing or non-numeric key. Both counters are written before
            // programs is read, so a parse that then fails can still change them while the list
            // stays as it was.
            total_records = jsonObject.optInt("total_records");
            version = jsonObject.optInt("version");
            JSONArray jsonArray = jsonObject.getJSONArray("programs");
            ArrayList<Program> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Program program = new Program();
                if (program.parcleJsonObject(jsonArray.getJSONObject(i).toString())) {
                    list.add(program);
                }
            }
            programArrayList = list;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Program program : programArrayList) {
                jsonArray.put(program.createJsonObject());
            }
            jsonObject.put("total_records", total_records);
            jsonObject.put("version", version);
            jsonObject.put("programs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "Programs{" +
                "total_records=" + total_records +
                ", version=" + version +
                ", programArrayList=" + programArrayList +
                '}';
    }
}
