/*
 * Submits a lead form as a form-encoded POST to a URL given by the caller. Each argument becomes
 * one form field under the exact name in its annotation, so renaming a Java parameter changes
 * nothing on the wire, while changing an annotation string changes what the server receives.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LeadApi {



    /**
     * Retrofit omits any field passed as null, so optional values can be left null rather than
     * sent as empty strings.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> sendLead(@Url String url
            ,@Field("elqFormName") String elqFormName
            ,@Field("elqSiteID") String elqSiteID
            ,@Field("Account") String Account
            ,@Field("Activity_Type") String Activity_Type
            ,@Field("App_Version") String App_Version
            ,@Field("Business_Unit") String Business_Unit
            ,@Field("Device_Model") String Device_Model
            ,@Field("Email_Address") String Email_Address
            ,@Field("First_Name") String First_Name
            ,@Field("Last_Name") String Last_Name
            ,@Field("Media_Player_Id") String Media_Player_Id
            ,@Field("Minisite_Name") String Minisite_Name
            ,@Field("Operation_System_Version") String Operation_System_Version
            ,@Field("Phone_Number") String Phone_Number
            ,@Field("Submission_Date") String Submission_Date
            ,@Field("Subscription_Status") String Subscription_Status
            ,@Field("Subscription_Status_Date") String Subscription_Status_Date);


}
