/*
 * Downloads a thumbnail WebVTT file, parses it into crop rectangles grouped by sprite image name,
 * then downloads those sprites one at a time and cuts each one into JPEG thumbnails keyed by start
 * time. The constructor starts the WebVTT download at once. Its listener parses the file and
 * starts the first sprite download, and each sprite completion starts the next until the iterator
 * runs out, when both listeners get prepared(). A download, parse or decode failure reports
 * failed() to both listeners and ends the chain. getThumbnails() hands over the sorted start times
 * and a copy of the map once, and both it and terminate() null the shared map, which stops further
 * extraction.
 */
package dorsafen.nmp.sdk.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.caption.external.Downloader;
import dorsafen.nmp.sdk.caption.external.OnDownLoadCompleteListener;

class ThumbnailCreator {
    private static final String TAG                    = "ThumbnailCreator";
    
    /**
     * Passed to ListPruner as the limit on how many parsed thumbnails are kept before they are
     * grouped by sprite.
     */
    private static final int MAX_THUMBNAILS_COUNT      = 150;
    
    private ThumbnailWebVTTParser mParser;
    /**
     * Start times are added alongside the mThumbnailImageMap entries in arrival order and are
     * sorted only when getThumbnails() copies them out.
     */
    private List<Long>            mStartTimes;
    private String                mFileUrl;
    private Iterator<String>      mSpriteIterator;
    /**
     * Thumbnail rectangles grouped by sprite image name; set once the WebVTT is parsed and read
     * again each time a sprite arrives.
     */
    private Map<String, List<ThumbnailData>> mThumbnailData;
    /**
     * Filled from sprite callbacks and nulled by terminate() or getThumbnails(); a null value here
     * means no more extraction may happen.
     */
    private Map<Long, Thumbnail> mThumbnailImageMap;
    private boolean mTerminated;
    private final ThumbnailsListener  mInternalListener;
    private final ThumbnailsListener  mClientListener;
    
    private OnDownLoadCompleteListener mWebVTTDownloadListener = new OnDownLoadCompleteListener() {
        
        @Override
        public void onDownloadError(int responseCode, Object tag) {
            notifyFailure(ThumbnailError.COMMUNICATION_ERROR, "Error fetching WebVTT with response code: " + responseCode);
            NMPLog.e("ThumbnailCreator","Error fetching webVTT with response code: "+responseCode);
        }
        
        @Override
        public void onDownLoadComplete(int responseCode, byte[] data,
                int fileSize, String uri, Object tag) {
            // The parser returns an empty list for null content and for any parse exception, so an
            // empty list is the only failure signal here.
            List<ThumbnailData> thumbnails = mParser.parse(data);
            if (!thumbnails.isEmpty()) {
                mThumbnailData = buildThumbnailDataMap(thumbnails);
                startDownloadSprites();
            } else {
                notifyFailure(ThumbnailError.PARSE_ERROR, "Error parsing WebVTT");
            }
        }
        
        private Map<String, List<ThumbnailData>> buildThumbnailDataMap(List<ThumbnailData> thumbnails) {
            // The list is limited to MAX_THUMBNAILS_COUNT and the remaining entries are grouped by
            // image name, so each sprite is downloaded once and cut for all of its rectangles.
            List<ThumbnailData> pruned = new ListPruner<ThumbnailData>().prune(thumbnails, MAX_THUMBNAILS_COUNT);
            ListToMapConverter<String, ThumbnailData> converter = new ListToMapConverter<String, ThumbnailData>();
            return converter.convert(pruned, new ListToMapConverter.TypeToKey<String, ThumbnailData>() {
                    public String convert(ThumbnailData thumbnail) {
                            return thumbnail.getImageName();
                    }
            });
        }
        
        private void startDownloadSprites() {
            // Takes a snapshot of the sprite names; only the first download starts here, and the
            // rest are chained from mSpriteDownloadListener.
            mSpriteIterator = buildImageIterator(mThumbnailData);
            if (mSpriteIterator.hasNext()){
                downloadSprite(mSpriteIterator.next());
            }
        }
    };
    
    private OnDownLoadCompleteListener mSpriteDownloadListener = new OnDownLoadCompleteListener() {
        
        @Override
        public void onDownloadError(int responseCode, Object tag) {
            // The sprite name was passed as the download tag in downloadSprite(), so it is
            // recovered here for the message.
            String spriteName = (String) tag;
            notifyFailure(ThumbnailError.COMMUNICATION_ERROR, "Error fetching sprite named " + spriteName + " with response code: " + responseCode);
        }
        
        @Override
        public void onDownLoadComplete(int responseCode, byte[] data,
                int fileSize, String uri, Object tag) {
            // terminate() and getThumbnails() null mThumbnailImageMap, so extraction must not run afterwards.
            if (mTerminated || mThumbnailImageMap == null)
                return;
            
            String spriteName = (String) tag;
            // Requests a garbage collection before a whole sprite bitmap is decoded.
            System.gc();
            
            try{
                extractThumbnailsFromSprite(mThumbnailData, spriteName, data);
                // Downloads are strictly sequential: the next sprite is requested only after this
                // one has been cut, and prepared is sent after the last one.
                if (mSpriteIterator.hasNext()) {
                    downloadSprite(mSpriteIterator.next());
                } else {
                    notifyPrepared();
                }
            } catch (OutOfMemoryError e) {
                notifyFailure(ThumbnailError.DATA_ERROR, e.getMessage());
            } catch (Exception e) {
                notifyFailure(ThumbnailError.DATA_ERROR, e.getMessage());
            }
        }
        
        private void extractThumbnailsFromSprite(Map<String, List<ThumbnailData>> thumbnailData,
                String spriteName, byte[] data) {
            Bitmap sprite = BitmapFactory.decodeByteArray(data, 0, data.length);
            if(sprite != null)
            {
                createThumbnailsFromSprite(thumbnailData.get(spriteName), sprite);
                // The thumbnails are JPEG byte copies, so the sprite can be recycled as soon as it
                // has been cut.
                sprite.recycle();
            }
            else
            {
                throw new IllegalStateException("Error extracting thumbnail bitmaps from sprite");
            }
        }
        
        private void createThumbnailsFromSprite(List<ThumbnailData> spriteData, Bitmap sprite) {
            for (ThumbnailData thumbnailData : spriteData) {
                Pair<Long, Thumbnail> thumbnail = thumbnailData.createThumbnail(sprite);
                mThumbnailImageMap.put(thumbnail.first, thumbnail.second);
                mStartTimes.add(thumbnail.first);
            }
        }

        // The internal listener is told first, then the client.
        private void notifyPrepared() {
            mInternalListener.prepared();
            mClientListener.prepared();
        }
    };
    private void downloadSprite(String spriteUrl) {
        Downloader.start(buildUrlFromSpriteName(spriteUrl), mSpriteDownloadListener, spriteUrl);
    }
    
    private String buildUrlFromSpriteName(String spriteName) {
        // Every occurrence of web.vtt in the WebVTT URL is replaced, so for example path/web.vtt
        // with sprite s1.jpg gives path/s1.jpg; sprites must therefore sit beside the WebVTT file.
        return mFileUrl.replace("web.vtt", spriteName);
    }
    
    public ThumbnailCreator(String fileUrl, ThumbnailsListener internalListener, ThumbnailsListener listener) {
        mParser            = new ThumbnailWebVTTParser();
        mFileUrl           = "";
        mSpriteIterator    = null;
        mFileUrl           = fileUrl;
        mTerminated        = false;
        mStartTimes        = null;
        mInternalListener = internalListener;
        mClientListener = listener;
        mThumbnailImageMap = new ConcurrentHashMap<Long, Thumbnail>();
        mStartTimes        = new ArrayList<Long>() {
        };
        // The listeners and collections are set up before the download starts because its
        // callbacks use them.
        Downloader.start(mFileUrl, mWebVTTDownloadListener, null);
    }
    
    /**
     * The key order follows the map's key set, so the sprite download order depends on the map
     * built by ListToMapConverter.
     */
    private Iterator<String> buildImageIterator(Map<String, List<ThumbnailData>> thumbnailData) {
        Set<String> keyset = thumbnailData.keySet();
        String keys[] = new String[0];
        keys = keyset.toArray(keys);
        List<String> imageNames = Arrays.asList(keys);
        return imageNames.iterator();
    }
    
    private void notifyFailure(ThumbnailError error, String message) {
        // Failures are dropped after terminate(); otherwise the client hears first, then the
        // internal listener.
        if (mTerminated)
            return;
        mClientListener.failed(error, message);
        mInternalListener.failed(error, message);
    }

    public void terminate(){
        // Setting the flag before nulling the map makes pending sprite and failure callbacks
        // return without touching either.
        mTerminated = true;
        if (mThumbnailImageMap != null) {
            mThumbnailImageMap.clear();
            mThumbnailImageMap = null;
        }
    }

    public Pair<Long[], Map<Long, Thumbnail>> getThumbnails(){
        Pair<Long[], Map<Long, Thumbnail>> result = null;
        // The first call returns the sorted start times plus a HashMap copy and then clears both
        // collections, so later calls, or calls after terminate(), return null.
        if (mThumbnailImageMap != null) {
            Collections.sort(mStartTimes);
            Long[] startTimes = new Long[mStartTimes.size()];
            startTimes = mStartTimes.toArray(startTimes);
            result = new Pair <Long[], Map<Long, Thumbnail>>(startTimes, new HashMap<Long, Thumbnail>(mThumbnailImageMap));
            mStartTimes.clear();
            mStartTimes = null;
            mThumbnailImageMap.clear();
            mThumbnailImageMap = null;
        }
        NMPLog.d("ThumbnailCreator", "Leave");
        return result;
    }


}
