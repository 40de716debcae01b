package il.velriza.tricom.networking.Pojo;

/**
 * signonByUser answer of the DRM gateway, read with Gson: {"resultCode":"0","token":..}. resultCode "0" is success.
 */
public class AnonymousLoginData {

    private String resultCode;
    private String token;

    public boolean isSuccess() {
        return "0".equals(resultCode);
    }

    public String getToken() {
        return token;
    }
}
