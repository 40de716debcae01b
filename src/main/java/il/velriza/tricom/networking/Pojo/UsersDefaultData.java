package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * GetDefaultUsersData answer, read with Gson: {"status":1,"message":..,"data":{"userdataUpdateTime":..,
 * "users":[{"billingAccountNumber","password"}],"client":{"PlatformID","UAVRequestNode","UAVRequestEditorials"}}}.
 * The first user is the anonymous account used before login.
 */
public class UsersDefaultData {

    private int status;
    private String message;
    private Data data;

    /**
     * Only status 1 counts as success.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private long userdataUpdateTime;
        private ArrayList<User> users;
        private Client client;

        public long getUserdataUpdateTime() {
            return userdataUpdateTime;
        }

        public ArrayList<User> getUsers() {
            return users;
        }

        public Client getClient() {
            return client;
        }
    }

    public static class User {
        private String billingAccountNumber;
        private String password;

        public String getBillingAccountNumber() {
            return billingAccountNumber;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * The UAV request templates are metadata queries with the node id and time placeholders of the
     * general declaration, used for favourites and deep links.
     */
    public static class Client {
        @SerializedName("PlatformID")
        private String platformID;
        @SerializedName("UAVRequestNode")
        private String uAVRequestNode;
        @SerializedName("UAVRequestEditorials")
        private String uAVRequestEditorials;

        public String getPlatformID() {
            return platformID;
        }

        public String getUAVRequestNode() {
            return uAVRequestNode;
        }

        public String getUAVRequestEditorials() {
            return uAVRequestEditorials;
        }
    }
}
