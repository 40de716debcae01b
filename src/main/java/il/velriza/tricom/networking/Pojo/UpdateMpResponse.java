package il.velriza.tricom.networking.Pojo;

/**
 * updateMpName answer of the DRM gateway, read with Gson: {"resultCode":"0"}. resultCode "0" is
 * success.
 */
public class UpdateMpResponse {

    private String resultCode;

    public boolean isSuccess() {
        return "0".equals(resultCode);
    }
}
