package il.velriza.tricom.networking.Pojo;

/**
 * updateTokenWithMediaPlayer answer of the DRM gateway: the token bound to the media player, read with Gson: {"resultCode":"0","token":..}. resultCode "0" is success.
 */
public class UpdateTokenWithMediaPlayerResponse {

    private String resultCode;
    private String token;

    public boolean isSuccess() {
        return "0".equals(resultCode);
    }

    public String getToken() {
        return token;
    }
}
