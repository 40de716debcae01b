/*
 * Gson fills these nested classes from the answer. A caller checks isSuccess(), then walks
 * getData(), getAccountsArr(), getSiteAddressInfo(), getBasicAddressesInfo() and getAddressInfo()
 * to reach an account's name and address. Every level except accountsArr is null when its key is
 * missing, so each step of that walk needs a null check.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

/**
 * userLoginInfoSitesCrm answer, read with Gson: {"status":1,"data":{"accountsArr":[{"accountNumber",
 * "firstName","lastName","siteAddressInfo":{"basicAddressesInfo":[{"addressInfo":{"cityName",
 * "streetName","house","apartment"}}]}}]}}.
 */
public class CrmData {

    private int status;
    private String message;
    /**
     * Null when the answer has no data key.
     */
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
        /**
         * Starts as an empty list, so data without accountsArr gives an empty list rather than
         * null, since Gson keeps field initialisers when it builds the object through its
         * no-argument constructor.
         */
        private ArrayList<AccountsArr> accountsArr = new ArrayList<>();

        public ArrayList<AccountsArr> getAccountsArr() {
            return accountsArr;
        }
    }

    public static class AccountsArr {
        private String accountNumber;
        private String firstName;
        private String lastName;
        private SiteAddressInfo siteAddressInfo;

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public SiteAddressInfo getSiteAddressInfo() {
            return siteAddressInfo;
        }
    }

    public static class SiteAddressInfo {
        /**
         * Has no default, unlike accountsArr, so a missing key leaves it null.
         */
        private ArrayList<BasicAddressesInfo> basicAddressesInfo;

        public ArrayList<BasicAddressesInfo> getBasicAddressesInfo() {
            return basicAddressesInfo;
        }
    }

    public static class BasicAddressesInfo {
        private AddressInfo addressInfo;

        public AddressInfo getAddressInfo() {
            return addressInfo;
        }
    }

    public static class AddressInfo {
        private String cityName;
        private String streetName;
        private String house;
        private String apartment;

        public String getCityName() {
            return cityName;
        }

        public String getStreetName() {
            return streetName;
        }

        public String getHouse() {
            return house;
        }

        public String getApartment() {
            return apartment;
        }
    }
}
