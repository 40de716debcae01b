/*
 * Holds one account service reply: a result code, token, request id and a list of purchased items,
 * each a Result with an origin key, purchase type and validity dates. parcleJsonObject fills it
 * from the reply text. createJSONObjectForDb writes it back with the result array flattened to a
 * string, and fixJsonObjectStructureForParcel turns that stored form back into a real array so the
 * text can be parsed again. Result.isTvodProduct is the test UserLoginData uses to split products.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUidResponse {


    ArrayList<Result> result;


    String resultCode;
    String token;
    String requestId;


    public ArrayList<Result> getResult() {
        return result;
    }

    public void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isSuccess(){
        // Requires resultCode to be set, since a reply without it leaves the field null; only the
        // exact string "0" counts as success.
        return resultCode.equals("0");
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean parcleJsonObject(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            // Top-level fields are assigned only when present, so values from an earlier parse
            // remain if a later reply omits them.
            if (jsonObject.has("resultCode")) {
                this.resultCode = jsonObject.getString("resultCode");
            }
            if (jsonObject.has("token")) {
                this.token = jsonObject.getString("token");
            }
            if (jsonObject.has("requestId")) {
                this.requestId = jsonObject.getString("requestId");
            }
            // The result list is always replaced, even when the reply has no result key, leaving
            // an empty list.
            result=new ArrayList<Result>();
            JSONArray resultsArray = new JSONArray();

            // A failure inside the array, including a result value held as a string the way
            // createJSONObjectForDb writes it, is logged and keeps the items read so far; the
            // method still returns true. Only unparseable top-level text returns false.
            if (jsonObject.has("result")) {
                try {
                    resultsArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < resultsArray.length(); i++) {

                        Result resultObject = new Result();
                        // The item's own parse result is not checked, so an element that is not an
                        // object is still added with null fields.
                        resultObject.parcleJsonObject(resultsArray.get(i).toString());
                        this.result.add(resultObject);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public JSONObject createJSONObjectForDb() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("token", token);
            jsonObject.put("requestId", requestId);
            if (result != null && !result.isEmpty()) {

                JSONArray jsonArray = new JSONArray();

                for (Result res : result) {
                    jsonArray.put(res.createJSONObject());
                }

                // The array is stored as its text rather than as a nested array;
                // fixJsonObjectStructureForParcel reverses this before parsing. A null or empty
                // list writes no result key at all.
                jsonObject.put("result", jsonArray.toString());


            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns an empty object for null input or text that is not JSON; if the result value is not
     * array text it is left as it was and the error is logged.
     */
    public JSONObject fixJsonObjectStructureForParcel(String accounts_uid_data) {
        JSONObject fixedJsonObject = new JSONObject();

        if (accounts_uid_data != null) {

            try {
                fixedJsonObject = new JSONObject(accounts_uid_data);
                if (fixedJsonObject.has("result")) {

                    try {

                        fixedJsonObject.put("result", new JSONArray(fixedJsonObject.getString("result")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return fixedJsonObject;
    }

    public class Result {

        String purchasedItemOriginKey;
        String purchaseType;
        String validFrom;
        String expiryDate;

        public String getPurchasedItemOriginKey() {
            return purchasedItemOriginKey;
        }

        public void setPurchasedItemOriginKey(String purchasedItemOriginKey) {
            this.purchasedItemOriginKey = purchasedItemOriginKey;
        }

        public String getPurchaseType() {
            return purchaseType;
        }

        public void setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
        }

        public String getValidFrom() {
            return validFrom;
        }

        public void setValidFrom(String validFrom) {
            this.validFrom = validFrom;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public boolean parcleJsonObject(String data) {
             try {
                JSONObject jsonObject = new JSONObject(data);
                // Missing keys become empty strings rather than null, so isTvodProduct and
                // equality checks on the origin key work on any parsed item.
                this.purchasedItemOriginKey = jsonObject.has("purchasedItemOriginKey") ? jsonObject.getString("purchasedItemOriginKey") : "";
                this.purchaseType = jsonObject.has("purchaseType") ? jsonObject.getString("purchaseType") : "";
                this.validFrom = jsonObject.has("validFrom") ? jsonObject.getString("validFrom") : "";
                this.expiryDate = jsonObject.has("expiryDate") ? jsonObject.getString("expiryDate") : "";

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;


        }

        public JSONObject createJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {

                // Null and empty fields are omitted; parsing the output turns them back into empty
                // strings, so a round trip keeps values but not the difference between null and
                // empty.
                if (!(purchasedItemOriginKey == null || purchasedItemOriginKey.isEmpty()))
                    jsonObject.put("purchasedItemOriginKey", purchasedItemOriginKey);

                if (!(purchaseType == null || purchaseType.isEmpty()))
                    jsonObject.put("purchaseType", purchaseType);

                if (!(validFrom == null || validFrom.isEmpty()))
                    jsonObject.put("validFrom", validFrom);


                if (!(expiryDate == null || expiryDate.isEmpty()))
                    jsonObject.put("expiryDate", expiryDate);


            } catch (JSONException e) {

                e.printStackTrace();
            }
            return jsonObject;
        }

        //if the package is a tvod one
        public boolean isTvodProduct() {
            // Requires purchaseType to be non-null, which holds after parcleJsonObject but not for
            // an item built only with setters.
            return getPurchaseType().equals("IMPULSE");

        }
    }

}
