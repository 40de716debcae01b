/*
 * Fetches the nodes and editorials linked to one deep-link id and returns them as one list. init
 * must run before any request, because every request method uses the deepLinkApi it builds.
 * getData calls getNodes and then getSpecificEditorial. Each of those takes a request template
 * from the logged-in user's default data and fills in its GeneralDeclaration placeholders with the
 * quoted id and the current Unix time in seconds. It then posts the body through getNodeByUrl or
 * getEditorialByUrl, which turn a failed status or a missing body into an IOException.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.DeepLinkApi;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class DeepLinkNetworkManager {

    private static DeepLinkApi deepLinkApi;

    public static void init (){

        deepLinkApi = NetworkService.getDeepLinkApi(ApplicationUrls.DORSAFEN_BASE_URL);

    }

    /**
     * Posts the prepared JSON body together with the current user's dorsafen token and parses the
     * whole response text into Editorials.
     */
    public static Editorials getEditorialByUrl(String bodyJson) throws  IOException{

        Call<ResponseBody>  call =   deepLinkApi.getEditorials(bodyJson,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> rawResponse = call.execute();
        // A non-2xx status or an absent body is reported as an IOException, so callers never parse
        // an error page.
        if (!rawResponse.isSuccessful() || rawResponse.body() == null)
            throw new IOException("Editorial request failed with HTTP " + rawResponse.code());
        String response  = rawResponse.body().string();
        Editorials editorialsResponse =  BodyToObjectConverter.getEditorialsFromBody(response);
        return  editorialsResponse;
    }


    public static Nodes getNodeByUrl(String bodyJson) throws  IOException{

        Call<ResponseBody>  call =   deepLinkApi.getNodes(bodyJson,UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> rawResponse = call.execute();
        if (!rawResponse.isSuccessful() || rawResponse.body() == null)
            throw new IOException("Node request failed with HTTP " + rawResponse.code());
        String response  = rawResponse.body().string();
        Nodes nodesResponse =  BodyToObjectConverter.getNodesFromBody(response);

        // The mapping step is skipped when parsing gave no object or no node list, and that result
        // is returned unchanged.
        if (nodesResponse  != null && nodesResponse.getNodes() != null ) {

            List<Node> nodes =nodesResponse.getNodes();
            for (Node node : nodes){
                // Each node's context id is overwritten with the value
                // Utils.getScreenIdByContextId derives from that node.
                node.setContextId(Utils.getScreenIdByContextId(node));

            }
        }

        return  nodesResponse;
    }



    private static Editorials getSpecificEditorial(String id) throws  IOException{

        // Requires a logged-in user whose default data carries the editorials request template.
        String bodyRequest =   UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestEditorials();


        bodyRequest = Utils.fixFavoritesBody(bodyRequest);

        // String.replace swaps every occurrence of the placeholder token, so id 42 appears as "42"
        // wherever the token appears.
        bodyRequest = bodyRequest.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(),addQuotesToString(id));
        // Milliseconds are divided down to whole seconds, so 5,999 ms becomes "5".
        bodyRequest = bodyRequest.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000L));
        Editorials editorials  =  DeepLinkNetworkManager.getEditorialByUrl(bodyRequest);


        if(editorials != null) {
            return editorials;
        }else
            return new Editorials();

    }

    /**
     * Same template flow as getSpecificEditorial, but it uses the node request template and
     * getNodeByUrl.
     */
    public static Nodes getNodes(String _id) throws  IOException{

        String bodyRequest =   UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestNode();
        bodyRequest = Utils.fixFavoritesBody(bodyRequest);

        bodyRequest = bodyRequest.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(),addQuotesToString(_id));
        bodyRequest = bodyRequest.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000L));

        Nodes nodes  =  DeepLinkNetworkManager.getNodeByUrl(bodyRequest);



        if(nodes != null) {
            return nodes;
        }else
            return new Nodes();
    }

    /**
     * The quotes make the substituted id a JSON string literal; a null input becomes "null" with
     * its quotes.
     */
    private static String addQuotesToString(String input){
        return "\"" + input +"\""  ;
    }


    public static ArrayList<BaseObject> getData(String _id) throws  IOException{

        ArrayList<BaseObject> deepLinkObjects = new  ArrayList<BaseObject>();

        // Nodes are requested first, so if that request throws, the editorials request is never
        // sent.
        Nodes node = getNodes(_id);
        Editorials eds = getSpecificEditorial(_id);


        if(node == null)
            node = new Nodes();

        if(eds == null)
            eds = new Editorials();

        // Editorials come before nodes in the combined list.
        deepLinkObjects.addAll(eds.getEditorials());
        deepLinkObjects.addAll(node.getNodes());


        return deepLinkObjects;
    }
}
