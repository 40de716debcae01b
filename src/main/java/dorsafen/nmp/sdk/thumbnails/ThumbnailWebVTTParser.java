/*
 * Turns thumbnail WebVTT bytes into a list of ThumbnailData, one per cue. The accepted format is
 * strict: a first line of exactly WEBVTT, then repeated blocks of an empty line, a start --> end
 * time line, and a name#xywh=x,y,w,h line. parse() runs the read loop and hands each time line and
 * image line to parseTimes() and parseImageDetails(), which fill a reused ThumbnailDataBuilder.
 * Any exception clears the result and yields an empty list.
 */
package dorsafen.nmp.sdk.thumbnails;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.caption.external.UnicodeReader;

/* package */ class ThumbnailWebVTTParser {
    private static final String TAG          = "ThumbnailWebVTTParser";
    private static final String INVALID_LINE = "Invalid Line";
    
    /**
     * parse() returns this list directly, so the caller holds the same object; it is created once
     * per parser and each parse adds to it.
     */
    private List<ThumbnailData> thumbnailDatas;
    
    public ThumbnailWebVTTParser() {
        thumbnailDatas = new ArrayList<ThumbnailData>();
    }
    
    public List<ThumbnailData> parse(byte[] webVTTContent) {
        byte[] content = webVTTContent;
        // Null or empty input returns the list unchanged rather than throwing.
        if (content == null || 0 == content.length) {
            NMPLog.e(TAG, "Invalid content");
            return thumbnailDatas;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new UnicodeReader(new ByteArrayInputStream(content),
                            Charset.defaultCharset().name()));
            String line = null;
            
            if (!"WEBVTT".equals(reader.readLine())) {
                throw new InvalidWEBVTTParse("Invalid WebVTT file");
            }
            ThumbnailDataBuilder dataBuilder = new ThumbnailDataBuilder();
            ThumbnailData previousData = null;
            // Any non-empty line where a separator is expected fails the parse, so cue identifiers
            // and notes are not accepted.
            while ((line = reader.readLine()) != null) {
                if (line.length() != 0) {
                    throw new InvalidWEBVTTParse(INVALID_LINE + " " + line);
                }
                
                dataBuilder.reset();
                line = reader.readLine();
                // A trailing empty line at the end of the file ends parsing normally.
                if (line == null)
                    break;
                if (!line.contains("-->")) {
                    throw new InvalidWEBVTTParse(INVALID_LINE + " " + line);
                }
                parseTimes(dataBuilder, line);
                line = reader.readLine();
                parseImageDetails(dataBuilder, line);
                
                ThumbnailData currentData = dataBuilder.build();
                // The first cue is always accepted; each later one must touch the previous span,
                // for example 0-5000 followed by 5000-10000.
                if (previousData == null || previousData.isContinuation(currentData)) {
                    thumbnailDatas.add(currentData);
                    previousData = currentData;
                } else  {
                    throw new InvalidWEBVTTParse("Thumbnail isn't a continuation of previous thumbnail.");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception  " + e.getMessage());
            thumbnailDatas.clear();
        }
        return thumbnailDatas;
    }
    
    private void parseImageDetails(ThumbnailDataBuilder dataBuilder, String line)
            throws InvalidWEBVTTParse {
        if (line == null || !line.contains("#xywh=")) {
            throw new InvalidWEBVTTParse(INVALID_LINE + " " + line);
        }
        
        String split[] = line.split("#xywh=");
        if (split.length != 2) {
            throw new InvalidWEBVTTParse(INVALID_LINE + " " + line);
        }
        
        // For sprite1.jpg#xywh=0, 90, 160, 90 the name is sprite1.jpg, and the spaces are stripped
        // before the split into 0, 90, 160, 90; values beyond the fourth are ignored.
        dataBuilder.setImageName(split[0].trim());
        split[1] = split[1].replaceAll("\\s+", "");
        String coordinates[] = split[1].split(",");
        if (coordinates.length < 4) {
            throw new InvalidWEBVTTParse("Invalid dimensions");
        }
        dataBuilder.setOriginX(Integer.parseInt(coordinates[0]));
        dataBuilder.setOriginY(Integer.parseInt(coordinates[1]));
        dataBuilder.setWidth(Integer.parseInt(coordinates[2]));
        dataBuilder.setHeight(Integer.parseInt(coordinates[3]));
    }
    
    private void parseTimes(ThumbnailDataBuilder dataBuilder, String timeLine)
            throws InvalidWEBVTTParse {
        if (!timeLine.contains("-->")) {
            throw new InvalidWEBVTTParse(INVALID_LINE + " " + timeLine);
        }
        String times[] = timeLine.split("-->");
        if (times.length != 2) {
            throw new InvalidWEBVTTParse(INVALID_LINE + " " + timeLine);
        }
        dataBuilder.setStartTime(timeToMs(times[0]));
        dataBuilder.setEndTime(timeToMs(times[1]));
    }
    
    protected static long timeToMs(String time) {
        String onlyTime = time.replaceAll("\\s+", "");
        String timeParts[] = onlyTime.split(":");
        
        // A two-part value is read as minutes and seconds by padding it with zero hours.
        if (timeParts.length == 2) {
            timeParts = new String[] { "00", timeParts[0], timeParts[1] };
        }
        
        if (timeParts.length < 3) {
            throw new NumberFormatException("Invalid number");
        }
        
        long h = Integer.parseInt(timeParts[0]);
        long m = Integer.parseInt(timeParts[1]);
        
        timeParts = timeParts[2].split("\\.");
        if (timeParts.length == 0) {
            throw new NumberFormatException("Invalid number");
        }
        
        long s = Integer.parseInt(timeParts[0]);
        long ms = 0;
        if (timeParts.length > 1) {
            ms = Integer.parseInt(timeParts[1]);
        }
        // For 00:01:05.250 this is 60000 + 5000 + 250 = 65250 ms; 01:05.250 gives the same value
        // after padding.
        return h * 3600000 + m * 60000 + s * 1000 + ms;
    }
    
}
