/*
 * Exposes two ways to reach video-metadata operations. The serviceAction methods forward each
 * request unchanged to a service binder, which must be supplied through setServiceBinder. The
 * methods below the divider call a MetaDataInteractor synchronously and return its result. In that
 * second group, a failure becomes a printed stack trace and an empty result object.
 * fetchAppContent joins the two groups: it loads the primary universe through the interactor and
 * then asks the bound service to continue the rest of the fetch.
 */
package il.net.sysazo.sharedvod.networking.managers;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.networking.interactors.MetaDataInteractor;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;

import java.io.IOException;
import java.util.ArrayList;

public class MetaDataManager implements MetaDataInteractor.MetaDataInteractorListener
{
    /**
     * Stays null until setServiceBinder is called. Only the two fetch-content forwarders check for
     * null, so every other serviceAction method needs the binder set first or it throws a
     * NullPointerException.
     */
    private MetaDataService.IFetchMetaDataService serviceMethods;
    private MetaDataInteractor metaDataInteractor;

    public MetaDataManager()
    {
        // The interactor is created once, with this manager as its listener, and is kept for the
        // manager's lifetime; getMetaDataInteractor hands out this same instance.
        metaDataInteractor = new MetaDataInteractor(this);
    }

    public void setServiceBinder(MetaDataService.IFetchMetaDataService serviceMethods)
    {
        this.serviceMethods = serviceMethods;
    }

    /**
     * Like every serviceAction method, this returns nothing and passes its arguments straight to
     * the binder, so any data it fetches does not come back through this call.
     */
    public void serviceActionGetNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId,String actionId)
    {
        serviceMethods.getNodesForMetaDataAndParentNodeId(metadata, parentNodeId,actionId);
    }

    public void serviceActionGetEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId,String actionId,int pageNumber)
    {
        serviceMethods.getEditorialsForMetaDataAndParentNodeId(metadata, parentNodeId,actionId,pageNumber);
    }

    public void serviceActionGetPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId)
    {
        serviceMethods.getPromotionsForMetaDataAndParentNodeId(metadata, parentNodeId);
    }

    public void serviceActionGetCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId,String actionId)
    {
        serviceMethods.getCarouselsNodesForMetaDataAndParentNodeId(metadata, parentNodeId,actionId);
    }

    public void serviceActionGetCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String parentNodeId,String actionId)
    {
        serviceMethods.getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metadata, parentNodeId,actionId);
    }

    public void serviceActionGetChannelsForMetaDataAndParentId(UniverseData.Metadata metaData, String parentNodeId,String actionId)
    {
        serviceMethods.getChannelsForMetaDataAndParentId(metaData, parentNodeId,actionId);
    }

    public void serviceActionGetChannelProgramsForChannelAndMetaData(UniverseData.Metadata metaData, Channels channels,Programs programs,String actionId)
    {
        serviceMethods.getChannelProgramsForChannelAndMetaData(metaData,channels,programs,actionId);
    }

    public void serviceActionGetEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metaData, Channels channels,long epochTimeStart,long epochTimeEnd)
    {
        serviceMethods.getEPGChannelProgramsForChannelAndMetaData(metaData,channels,epochTimeStart,epochTimeEnd);
    }

    public void serviceActionGetChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metaData, Channel channel,String actionId)
    {
        serviceMethods.getChannelCurrentProgramForChannelAndMetaData(metaData,channel,actionId);
    }

    public void serviceActionGetAllChannelsCurrentProgramsForMetaData(UniverseData.Metadata metaData, String[] ids, String actionId)
    {
        // Records the start time in milliseconds before the batch request goes out, so the
        // request's timing can be read from the log.
        AppLogger.d("MetaDataManager","START => GetAllChannelsCurrentPrograms: "+System.currentTimeMillis());
        serviceMethods.getChannelsCurrentProgramsForMetaData(metaData,ids,actionId);
    }

    public void serviceActionGetProgramsForCatchUpChannelAndMetaData(UniverseData.Metadata metaData, Channel catchUpChanel)
    {
        serviceMethods.getChannelProgramsForCatchup(metaData,catchUpChanel);
    }

    public void serviceActionFetchAppContent()
    {
        // The null check makes a call made before binding a silent no-op. fetchAppContent depends
        // on this when it asks for the continuation step.
        if(serviceMethods!=null)
        {
            serviceMethods.fetchAppContent();
        }
    }

    public void serviceActionContinueFetchAppContentAfterPrimaryUniverseFetched()
    {
        if(serviceMethods!=null)
        {
            serviceMethods.continueFetchAppContentAfterPrimaryUniverseFetched();
        }
    }

    /**
     * Unlike the fetch-content forwarders, this one has no null check and needs the binder set
     * first.
     */
    public void serviceActionCheckMetaDataVersionCodeAndFetchRootIfNeeded(String versionCode)
    {       serviceMethods.checkMetaDataVersionCodeAndFetchRootIfNeeded(versionCode);
    }

    public void serviceActionGetNodesForSearchResult(String query, String actionId, String searchResultIds)
    {
        serviceMethods.getNodesForSearchResult(query,actionId,searchResultIds);
    }

    public void serviceActionGetEditorialsForSearchResult(String query, String actionId, String searchResultIds)
    {
        serviceMethods.getEditorialsForSearchResult(query,actionId,searchResultIds);
    }

    public void handlerDeepLink() {
        serviceMethods.deepLink();
    }


    /////////////////////////////////////////////////////////Interactor Methods//////////////////////////////////////////////

    public Nodes getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId,String actionId)
    {
        // This is the pattern for the interactor methods: the call runs on the caller's thread.
        // Any exception is printed and replaced by an empty Nodes, so a failed request looks to
        // the caller like a request that found nothing.
        try {
            return metaDataInteractor.getNodesForMetaDataAndParentNodeId(metadata,parentNodeId,actionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Nodes();
    }

    public Editorials getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId,int pageNumber)
    {
        try {
            // Only IOException is caught here; a runtime exception from the interactor reaches the
            // caller instead of producing an empty Editorials.
            return metaDataInteractor.getEditorialsForMetaDataAndParentNodeId(metadata,parentNodeId,pageNumber);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new Editorials();
    }

    public ArrayList<BaseObject> getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId)
    {
        try {
            // As with editorials, only IOException falls back to an empty list; other exceptions
            // propagate.
            return metaDataInteractor.getPromotionsForMetaDataAndParentNodeId(metadata,parentNodeId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public Nodes getCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId,String actionId)
    {
        try {
            return metaDataInteractor.getCarouselsNodesForMetaDataAndParentNodeId(metadata,parentNodeId,actionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Nodes();
    }

    public Nodes getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String parentNodeId,String actionId)
    {
        try {
            return metaDataInteractor.getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metadata,parentNodeId,actionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Nodes();
    }

    public Channels getChannelsForMetaDataAndParentId(UniverseData.Metadata metaData, String parentNodeId,String actionId)
    {
        try {
            // The interactor is given only the metadata, so its result depends on metaData alone.
            return metaDataInteractor.getChannelsForMetaDataAndParentId(metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Channels();
    }

    public Programs getChannelProgramsForChannelAndMetaData(UniverseData.Metadata metaData, Channel linearChannel, Program program)
    {
        try {
            return metaDataInteractor.getChannelProgramsForChannelAndMetaData(metaData,linearChannel,program);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Programs();
    }

    public Programs getChannelPrograms(UniverseData.Metadata metaData, Channel linearChannel)
    {
        try {
            return metaDataInteractor.getChannelPrograms(metaData,linearChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Programs();
    }

    public Programs getEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metaData, int channelId,long epochTimeStart,long epochTimeEnd)
    {
        try {
            return metaDataInteractor.getEPGChannelProgramsForChannelAndMetaData(metaData,channelId,epochTimeStart,epochTimeEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Programs();
    }

    public Programs getEPGDayProgramsForAllChannelsAndMetaData(UniverseData.Metadata metaData, String[] metaDataProviderIds, long epochTimeStart, long epochTimeEnd)
    {
        try {
            // Sends every provider id from the array in one request for the given epoch window,
            // unlike getEPGChannelProgramsForChannelAndMetaData, which takes a single channel id.
            return metaDataInteractor.getEPGDayProgramsForAllChannelsAndMetaData(metaData,metaDataProviderIds,epochTimeStart,epochTimeEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Programs();
    }

    public Programs getChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metaData, Channel linearChannel,String actionId)
    {
        try {
            return metaDataInteractor.getChannelCurrentProgramForChannelAndMetaData(metaData,linearChannel,actionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Programs();
    }

    public Programs getAllChannelsCurrentProgramsForMetaData(UniverseData.Metadata metaData,String[] ids,String actionId)
    {
        try {
            return metaDataInteractor.getAllChannelsCurrentProgramForMetaData(metaData,ids,actionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Programs();
    }

    public boolean fetchAppContent()
    {
        try
        {
            // Two phases. The primary universe is fetched synchronously here, and only when that
            // returns true is the remaining fetch handed to the service. If no binder is set, the
            // hand-off is skipped and true is still returned.
            if(metaDataInteractor.fetchPrimaryUniverseContent())
            {
                serviceActionContinueFetchAppContentAfterPrimaryUniverseFetched();
                return true;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached when the primary fetch returns false or throws; in both cases no continuation is
        // requested.
        return false;
    }

    public boolean continueFetchAppContentAfterPrimaryUniverseFetched()
    {
        // There is no try/catch, so any exception from the interactor reaches the caller rather
        // than being turned into false.
        return metaDataInteractor.continueFetchAppContentAfterPrimaryUniverseFetched();
    }

    public boolean checkMetaDataVersionCodeAndFetchRootIfNeeded(String metaDataId)
    {
        try
        {
            // The interactor's boolean is returned as-is; false also stands for a thrown
            // exception, so callers cannot tell "no fetch needed" from "check failed".
            return metaDataInteractor.checkMetaDataVersionCodeAndFetchRootIfNeeded(metaDataId);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        return false;

    }

    public Nodes getNodesForSearchResult(String query, String actionId, String searchResultIds)
    {
        try {
            return metaDataInteractor.getNodesForSearchResult(query,actionId,searchResultIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Nodes();
    }

    public Editorials getEditorialsForSearchResult(String query, String actionId, String searchResultIds)
    {
        try {
            // Only IOException is caught; other exceptions propagate instead of producing an empty
            // Editorials.
            return metaDataInteractor.getEditorialsForSearchResult(query,actionId,searchResultIds);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new Editorials();
    }

    public MetaDataInteractor getMetaDataInteractor() {
        return metaDataInteractor;
    }
}
