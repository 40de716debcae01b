package il.velriza.tricom.login;

/**
 * Push settings returned by the silent login, kept as the decimal strings the server values were
 * read as ("1.0" / "0.0").
 */
public class LoginInitInfo {

    private String pushIsOn;
    private String pushSound;

    public LoginInitInfo(String pushIsOn, String pushSound) {
        this.pushIsOn = pushIsOn;
        this.pushSound = pushSound;
    }

}
