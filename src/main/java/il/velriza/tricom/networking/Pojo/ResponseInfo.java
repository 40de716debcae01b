package il.velriza.tricom.networking.Pojo;

import org.json.JSONObject;

/**
 * Answer of the host API: {"status":"1","message":..,"err":..,"data":..}. BodyToObjectConverter
 * keeps data as the org.json value (usually a JSONObject); read with Gson it is a map.
 */
public class ResponseInfo {

    private String status;
    private String message;
    private Object err;
    private Object data;

    public ResponseInfo() {
    }

    public ResponseInfo(String status, String message, Object err, Object data) {
        this.status = status;
        this.message = message;
        this.err = err;
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    /**
     * Only status "1" counts as success.
     */
    public boolean isSuccess() {
        return "1".equals(status);
    }

    /**
     * The geo check answers data {"isIsraeliIp": true|false}; anything else counts as outside.
     */
    public boolean isIsraelIpCheck() {
        return isSuccess() && data instanceof JSONObject && ((JSONObject) data).optBoolean("isIsraeliIp", false);
    }

    @Override
    public String toString() {
        return "ResponseInfo{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", err=" + err +
                ", data=" + data +
                '}';
    }
}
