package il.net.sysazo.sharedvod.networking.interactors;

import com.google.gson.Gson;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsRequest;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.managers.Download2GoManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network side of Download2Go: the CDN address of a download, its DRM entitlements, and the order
 * (CDR) and play logs of downloaded content. The first three answer through the manager's
 * completion handlers; the offline log replay blocks.
 */
public class Download2GoInteractor {

    /**
     * Event 6 is the play log of downloaded content; param1 tells a play without network (2, the
     * id also stored for offline replay) from the log sent once the download is ordered (1).
     */
    private static final String DOWNLOAD_LOG_EVENT_ID = "6";
    private static final String OFFLINE_PLAY_ID = "2";
    private static final String DOWNLOAD_ID = "1";

    /**
     * Token from the dev sign-in (SignInNetworkManager.updateToken); used in place of the user's
     * token while Download2Go dev mode is on.
     */
    private String TEMP_TOKEN;

    public void setTEMP_TOKEN(String TEMP_TOKEN) {
        this.TEMP_TOKEN = TEMP_TOKEN;
    }

    private String getToken() {
        return AppController.isIsDownload2GoDev() ? TEMP_TOKEN : UserLoginData.getUser().getDorsafenToken();
    }

    /**
     * Asks the download CDN for the playlist of drmId and hands the playable address from its
     * answer to the handler. No address, an error answer or a failure leave the handler uncalled.
     */
    public void getCdnXML(final String assetId, final String drmId, final Download2GoManager.GetXmlCompletionHandler completionHandler) {
        String urlBase = ApplicationUrls.CDN_BASE_URL_D2GO;
        if (AppController.getFlavoreName().equals("play")) {
            urlBase = ApplicationUrls.PLAY_CDN_BASE_URL_D2GO;
        } else if (AppController.getFlavoreName().equals("next")) {
            urlBase = ApplicationUrls.D2GO_NEXT_XML;
        }
        String url = urlBase + drmId + ApplicationUrls.CDN_D2G;
        NetworkService.getDownload2GoApiXML(urlBase).getCDNXml(url, ApplicationUrls.CDN_D2G_DEVICE, ApplicationUrls.CLIENT_VERSION, getToken())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                AllocationResponse allocationResponse = BodyToObjectConverter.getAllocationResponseFromBodyForCdn(response.body().string());
                                if (allocationResponse != null && allocationResponse.getUrl() != null) {
                                    completionHandler.onComplete(assetId, drmId, allocationResponse.getUrl());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Same request as for streaming (content id drmId, the DRM agent's payload as opaque data, DRM
     * "SWPRM"), sent as JSON. The first entitlement's dcm and dmm go to onComplete; an answer
     * without entitlements or a failure goes to onFail with the error text.
     */
    public void getEntitlements(final String assetId, final String drmId, String initPayload, final Download2GoManager.GetEntitlementsCompletionHandler completionHandler) {
        final EntitlementsRequest.GetEntitlementsRequest getEntitlementsRequest = new EntitlementsRequest.GetEntitlementsRequest();
        getEntitlementsRequest.setApplicationData(getToken());
        getEntitlementsRequest.getContentSpecification().setContentId(drmId);
        getEntitlementsRequest.getDeviceSpecification().setOpaqueData(initPayload);
        getEntitlementsRequest.getDrmSpecification().setName("SWPRM");
        final EntitlementsRequest entitlementsRequest = new EntitlementsRequest();
        entitlementsRequest.setGetEntitlementsRequest(getEntitlementsRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(entitlementsRequest));

        String baseUrl = AppController.isIsDownload2GoDev() ? ApplicationUrls.D2GO_LAB : ApplicationUrls.DORSAFEN_BASE_URL;
        NetworkService.getDownload2GoApiForEntitlements(baseUrl).getEntitlements(baseUrl + "client/" + ApplicationUrls.GET_ENTITLEMENTS, body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        EntitlementsResponse entitlementsResponse = null;
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                entitlementsResponse = BodyToObjectConverter.getEntitlementsResponseFromBody(response.body().string());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (entitlementsResponse != null && entitlementsResponse.getGetEntitlementsResponse() != null
                                && entitlementsResponse.getGetEntitlementsResponse().getEntitlements() != null
                                && entitlementsResponse.getGetEntitlementsResponse().getEntitlements().length > 0) {
                            EntitlementsResponse.GetEntitlementsResponse.Entitlements entitlements = entitlementsResponse.getGetEntitlementsResponse().getEntitlements()[0];
                            completionHandler.onComplete(assetId, drmId, entitlements.getDcm(), entitlements.getDmm());
                        } else {
                            failWithErrorText(assetId, completionHandler);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        failWithErrorText(assetId, completionHandler);
                    }
                });
    }

    /**
     * Gives onFail the error text the backend keeps for getEntitlements' code, as ErrorManager
     * asks for it; without an answer, the no-connection translation ("Flight_mode_alert").
     */
    private void failWithErrorText(final String assetId, final Download2GoManager.GetEntitlementsCompletionHandler completionHandler) {
        ErrorManager errorManager = ErrorManager.getInstance();
        String url = errorManager.concatenateRequestUrlForErrorText(errorManager.getMethodCodeByNameFromGD(ApplicationUrls.GET_ENTITLEMENTS), "");
        NetworkService.getErrorsApi(ApplicationUrls.getHostBaseDevUrl()).getErrorText(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String text = "";
                try {
                    text = new JSONObject(response.body().string()).getJSONObject("data").optString("smsg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                completionHandler.onFail(assetId, text);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                completionHandler.onFail(assetId, ContentHelperUtils.getTranslationByKey("Flight_mode_alert"));
            }
        });
    }

    /**
     * The order log of a download, with the fields of the streaming order log: seasonId is the
     * node ref (falling back to the first node ref of the first VOD item when null, empty or "0"),
     * the products are joined with "-" and the price is the first product's. ga is not sent. The
     * handler is called once the server answered.
     */
    public void sendCdr(Editorial editorial, String account, String ga, String seasonId, String universeId, final Download2GoManager.SendCdrCompletionHandler completionHandler) {
        String userSecretId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String nodeRef = seasonId;
        if (nodeRef == null || nodeRef.isEmpty() || nodeRef.equals("0")) {
            nodeRef = editorial.getChosenTechnical().getProducts().get(0).getVodItems().get(0).getNodeRefs()[0];
        }
        StringBuilder productIds = new StringBuilder();
        for (int i = 0; i < editorial.getChosenTechnical().getProducts().size(); i++) {
            productIds.append(editorial.getChosenTechnical().getProducts().get(i).getId());
            if (i < editorial.getChosenTechnical().getProducts().size() - 1) {
                productIds.append("-");
            }
        }
        String price = editorial.getChosenTechnical().getProducts().get(0).getPrice().getValue();

        NetworkService.getDownload2GoApiHotApi(ApplicationUrls.getHostBaseDevUrl()).sendCdr(ApplicationUrls.LOG_ORDER, getToken(), account, universeId, "1", userSecretId,
                editorial.getId(), editorial.getTitle(), nodeRef, productIds.toString(), Utils.getDeviceName(), price)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        completionHandler.onComplete();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    public void sendLog(String account, String assetId, String assetTitle, String phone, boolean withOfflineId) {
        String request = getLogRequest(account, DOWNLOAD_LOG_EVENT_ID, withOfflineId ? OFFLINE_PLAY_ID : DOWNLOAD_ID, assetId, assetTitle, phone);
        NetworkService.getDownload2GoApiHotApi(ApplicationUrls.getHostBaseDevUrl()).sendLog(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends a log stored while offline, as it was stored. Blocks; a failed send throws so the item
     * stays queued.
     */
    public void sendLogForOfflineItem(OfflineLoggerItem offlineLoggerItem) throws IOException {
        String request = getLogRequest(offlineLoggerItem.getAccountNumber(), offlineLoggerItem.getEventId(), offlineLoggerItem.getParam1(),
                offlineLoggerItem.getAssetID(), offlineLoggerItem.getAssetName(), offlineLoggerItem.getPhone());
        Response<ResponseBody> response = NetworkService.getDownload2GoApiHotApi(ApplicationUrls.getHostBaseDevUrl()).sendLog(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Log not sent: HTTP " + response.code());
        }
    }

    /**
     * A download can be played once it finished, or once enough of it arrived to start playing.
     */
    public boolean shouldShowPlayButtonOnDownload(SharedVodDownload download) {
        return download.getDownloadState() == Download2GoManager.USER_DOWNLOAD_STATE_SUCCESS || download.isReadyForPlaying();
    }

    private String getLogRequest(String account, String eventId, String param1, String assetId, String assetName, String phone) {
        return ApplicationUrls.VERSION + ApplicationUrls.ERROR_MANAGER_Loger + "?accountNumber=" + encode(account) + "&eventID=" + encode(eventId) + "&param1=" + encode(param1)
                + "&param2=" + encode(assetId) + "&param3=" + encode(assetName) + "&phone=" + encode(phone);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
