package il.velriza.tricom.networking.Pojo;

/**
 * userLoginInfoBalanceStatus answer, read with Gson: {"status":1,"message":..}.
 */
public class AccountsArrayInfo {

    private int status;
    private String message;

    /**
     * Only status 1 counts as success.
     */
    public boolean isSuccess() {
        return status == 1;
    }
}
