/*
 * Scans an HLS playlist line by line, adding up #EXTINF segment durations into a running content
 * time in milliseconds, and groups each requested tag it meets under the time at which it appears.
 * parse() resets that state before each pass, so it can be run again. Each line is split at its
 * first colon and handed to parseLine, which either advances the clock or records the tag's
 * parameters. buildResult then turns the URL, the requested tag names and the time-ordered groups
 * into one JSON string.
 */
package dorsafen.nmp.sdk.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HLSCustomDataExtractor {
    private static final String TAG = HLSCustomDataExtractor.class.getSimpleName();
    
    /**
     * Matches the first unsigned number in the text, for example "10.5" in "10.5,Title".
     */
    private static final String FLOAT_PATTERN = "(\\d+(\\.\\d+)?)";

    private String mPlaylistUrl;
    private String mPlaylist;
    private List<String> mRequestedTags;
    /**
     * Keys are content times in milliseconds. LinkedHashMap keeps them in the order they are first
     * met, which is playlist order in the output.
     */
    private Map<Integer, Map<String, JSONArray>> mParsedTags;
    private int mContentTime;

    public HLSCustomDataExtractor(String url, String content, List<String> tags) {
        mPlaylist = content;
        mPlaylistUrl = url;
        mRequestedTags = tags;
    }

    public String parse() {
        mParsedTags = new LinkedHashMap<>();
        mContentTime = 0;
        String line;
        Scanner scanner = new Scanner(mPlaylist);
        try {
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                // Lines without a colon, such as segment URIs or "#EXTM3U", carry no parameters
                // and are skipped.
                if (!line.contains(":")) {
                    continue;
                }
                String tag = line.substring(0, line.indexOf(':'));
                String params = line.substring(line.indexOf(':') + 1);
                if (tag.isEmpty() || params.isEmpty()) {
                    continue;
                }
                parseLine(tag.trim(), params.trim());
            }
        } finally {
            scanner.close();
        }
        return buildResult().toString();
    }

    /**
     * "9.009,title" yields 9.009 * 1000 = 9009 ms after truncation. Parameters with no number
     * yield 0 and leave the clock unchanged.
     */
    private int getDuration(String params) {
        try {
            Matcher matcher = Pattern.compile(FLOAT_PATTERN).matcher(params);
            if (matcher.find()) {
                double duration = Double.parseDouble(matcher.group(1));
                return (int) (duration * 1000);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            NMPLog.w(TAG, e.getMessage());
        }
        return 0;
    }

    private void parseLine(String tag, String params) {
        if ("#EXTINF".equals(tag)) {
            // A tag is keyed by the sum of all #EXTINF durations seen before it, so tags above the
            // first #EXTINF land at time 0.
            mContentTime += getDuration(params);
        } else if (foundRequestedTag(tag)) {
            parseRequestedTag(tag, params);
        }
    }

    // A tag matches whether it was requested with or without its leading '#'
    private boolean foundRequestedTag(String tag) {
        return mRequestedTags.contains(tag) || mRequestedTags.contains(tag.replaceFirst("#*", ""));
    }

    private void parseRequestedTag(String tag, String params) {
        if (!mParsedTags.containsKey(mContentTime)) {
            mParsedTags.put(mContentTime, new HashMap<String, JSONArray>());
        }
        Map<String, JSONArray> tagsAtMoment = mParsedTags.get(mContentTime);

        // The key is the requested spelling of the tag, so "#EXT-X-AD" requested as "EXT-X-AD" is
        // reported as "EXT-X-AD".
        if (!tagsAtMoment.containsKey(getTagInRequestedFormat(tag))) {
            tagsAtMoment.put(getTagInRequestedFormat(tag), new JSONArray());
        }
        JSONArray data = tagsAtMoment.get(getTagInRequestedFormat(tag));

        // If every comma-separated item is key=value, one JSON object is appended; otherwise the
        // raw params string is appended. A repeated key keeps its last value.
        List<Pair<String, String>> dataItems = getDataItems(params);
        if (!dataItems.isEmpty()) {
            JSONObject keyValue = new JSONObject();
            
            for (Pair<String, String> dataItem : dataItems) {
                try {
                    keyValue.put(dataItem.first, dataItem.second);
                } catch (JSONException e) {
                    NMPLog.e(TAG, e.getMessage());
                }
            }
            data.put(keyValue);
        } else {
            data.put(params);
        }
    }

    private String getTagInRequestedFormat(String tag) {
        for (String requestedTag : mRequestedTags) {
                if (requestedTag.equals(tag) || requestedTag.equals(tag.replaceFirst("#*", ""))) {
                    return requestedTag;
                }
        }
        return "";
    }

    private List<Pair<String, String>> getDataItems(String params) {
        List<Pair<String, String>> dataItems = new ArrayList<>();
        String[] items = params.split(",");
        
        for (String item : items) {
            // A value that itself contains '=' or a comma splits into extra parts, which fails the
            // length check and makes the whole line fall back to a raw string.
            String[] keyValue = item.trim().split("=");
            if (keyValue.length != 2) {
                return new ArrayList<>();
            }
            dataItems.add(new Pair<>(keyValue[0], keyValue[1]));
        }

        return dataItems;
    }

    private JSONObject buildResult() {
        JSONObject result = new JSONObject();

        // A JSONException here stops filling the object, so the caller may get a result missing
        // its later fields.
        try {
            result.put("playlistUrl", mPlaylistUrl);
            result.put("requestedTags", getRequestedTags());
            result.put("parsedTags", getParsedTags());
        } catch (JSONException e) {
            NMPLog.e(TAG, e.getMessage());
        }
        return result;
    }

    private JSONArray getRequestedTags() {
        JSONArray requestedTags = new JSONArray();
        
        for (String tag : mRequestedTags) {
            requestedTags.put(tag);
        }
        return requestedTags;
    }

    private JSONArray getParsedTags() {
        JSONArray parsedTags = new JSONArray();
        
        try {
            for (Map.Entry<Integer, Map<String, JSONArray>> tagsAtMoment : mParsedTags.entrySet()) {
                JSONArray tags = new JSONArray();
                for (Map.Entry<String, JSONArray> tagsEntry : tagsAtMoment.getValue().entrySet()) {
                    JSONObject tagInfo = new JSONObject();
                    tagInfo.put("name", tagsEntry.getKey());
                    tagInfo.put("data", tagsEntry.getValue());
                    tags.put(tagInfo);
                }

                JSONObject parsedTagsAtMoment = new JSONObject();
                // Each group holds its time together with one {name, data} entry per tag name seen
                // at that moment.
                parsedTagsAtMoment.put("contentTimeMs", tagsAtMoment.getKey());
                parsedTagsAtMoment.put("tags", tags);
                parsedTags.put(parsedTagsAtMoment);
            }
        } catch (JSONException e) {
            NMPLog.e(TAG, e.getMessage());
        }
        return parsedTags;
    }

}
