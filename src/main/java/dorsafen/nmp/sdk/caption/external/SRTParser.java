/*
 * Turns the bytes of an SRT subtitle file into an array of NMPTimedText cues, each carrying a TTML
 * document. parseCaptions reads the text line by line as a small state machine: a number line
 * opens a cue, and a line with "-->" sets its start and end through timeToLong. Text lines are
 * converted by toXML and escape into styled paragraphs. A blank line closes the cue, wrapping its
 * paragraphs with generateXML. A last cue is flushed after the loop when the content does not end
 * with a blank line.
 */
package dorsafen.nmp.sdk.caption.external;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

/**
 * class SRTParser.
 */
public final class SRTParser
{
    private static final String TAG = "SRTParser";

    private SRTParser()
    {
        throw new IllegalStateException(
                "SRTParser is a static class and cannot be instantiated");
    }

    /**
     * Parse caption content.
     * 
     * @param content
     *            the content needs to be parsed.
     * @return the captions parsed.
     */
    public static NMPTimedText[] parseCaptions(byte[] content)
    {
        NMPTimedText[] timedTexts = null;
        if (content == null)
        {
            NMPLog.e(TAG, "Invalid content");
            // Null input gives callers an empty array rather than null.
            timedTexts = new NMPTimedText[0];
            return timedTexts;
        }
        List<NMPTimedText> list_timedTexts = null;
        BufferedReader reader = null;
        String line;
        int start = 0;
        int end = 0;
        String textNoXML = "";
        String textXML = "";

        // read content as text
        ByteArrayInputStream contestStream = new ByteArrayInputStream(content);
        UnicodeReader unicodeReader = new UnicodeReader(contestStream,
                Charset.defaultCharset().name());
        reader = new BufferedReader(unicodeReader);

        // parse each line and get NMPTimedText object
        list_timedTexts = new ArrayList<NMPTimedText>();
        try
        {
            while ((line = reader.readLine()) != null)
            {
                // "[0-9]*" also matches an empty line, so the length check below keeps blank lines
                // out of this branch and lets them reach the cue-closing branch.
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher matcher = pattern.matcher(line);
                // subtitle line number
                if (matcher.matches() && line.length() > 0)
                {
                    textNoXML = "";
                    // A new cue number discards text of a previous cue that never got a blank line
                    // after it and zeroes both times.
                    start = end = 0;
                }
                // get time
                else if (line.indexOf("-->") > -1)
                {
                    String[] ary = line.split("-->");
                    start = (int) timeToLong(ary[0]);
                    // Text from "X1:" onward, as in "00:00:05,000 X1:100 X2:500", is cut off so
                    // only the time is parsed.
                    if (ary[1].indexOf("X1:") > -1)
                    {
                        ary[1] = ary[1].split("X1:")[0];
                    }
                    end = (int) timeToLong(ary[1]);
                }
                else if (line == null || line.trim().length() == 0)
                {
                    // end == 0 doubles as "no timing line seen yet", so text before any timing
                    // line, or a cue whose end parses to 0, is skipped; repeated blank lines find
                    // no text and do nothing.
                    if (textNoXML.isEmpty() || end == 0)
                    {
                        continue;
                    }
                    // Every cue uses the same region: origin 0% across and 10% down, extent 100%
                    // wide by 80% tall.
                    textXML = generateXML(0, 10, 100, 80, textNoXML);
                    list_timedTexts.add(new NMPTimedText(
                            8, start,
                            end, textXML));
                    textNoXML = "";
                }
                // get text
                else
                {
                    // Each text line becomes its own paragraph, so a two-line cue renders as two
                    // stacked lines.
                    textNoXML += "<p tts:backgroundColor=\"black\">" + toXML(line)
                            + "</p>";
                }
            }
            if (!textNoXML.isEmpty() && end != 0)
            {
                textXML = generateXML(0, 10, 100, 80, textNoXML);
                list_timedTexts.add(new NMPTimedText(
                        8, start, end,
                        textXML));
            }
        }
        catch (IOException e)
        {
            // On a read error the cues gathered so far are still returned.
            NMPLog.e(TAG, "parse SRT file error" + e.getMessage());
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                NMPLog.e(TAG, "IOException: " + e.getMessage());
            }
        }

        timedTexts = new NMPTimedText[list_timedTexts.size()];
        list_timedTexts.toArray(timedTexts);
        return timedTexts;
    }

    /**
     * Wraps the cue paragraphs in a complete TTML document; rx and ry set the region origin and ex
     * and ey its extent, all in percent, with white, centred text.
     */
    private static String generateXML(int rx, int ry, int ex, int ey,
            String content)
    {
        String result = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<tt xmlns=\"http://www.w3.org/ns/ttml\" "
                + "xmlns:tts=\"http://www.w3.org/ns/ttml#styling\" "
                + "xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" ttp:cellResolution=\"32 19\">"
                + "<head>"
                + "<layout>"
                + "<region xml:id=\"4b7de2a5-cd60-4c5b-9ad7-eca5c26a24f8\">"
                + "<style tts:origin=\"" + rx + "% " + ry + "%\"/>"
                + "<style tts:extent=\"" + ex + "% " + ey + "%\"/>"
                + "<style tts:lineHeight=\"125%\"/>" + "<style tts:textAlign=\"center\"/>"
                + "<style tts:backgroundColor=\"dorsafenDefault\"/>"
                + "<style tts:color=\"white\"/>" + "</region>" + "</layout>"
                + "</head>"
                + "<body><div region=\"4b7de2a5-cd60-4c5b-9ad7-eca5c26a24f8\">"
                + content + "</div></body></tt>";
        return result;
    }

    /**
     * The line's text escaped for XML, with SRT's <i>, <b> and <u> as styled spans; a tag left open
     * is closed at the line's end and a close without its open is dropped. Any other tag is dropped
     * and its words are kept.
     */
    private static String toXML(String line)
    {
        // Group 1 is the optional slash and group 2 the tag name; any attributes, as in <font
        // color=red>, are consumed with the tag.
        Matcher tag = Pattern.compile("<(/?)([a-zA-Z]+)[^<>]*>").matcher(line);
        StringBuilder result = new StringBuilder();
        // Counts spans still open; the closing tag's name is not matched against the opener, so
        // </b> after <i> closes the italic span.
        int open = 0;
        int from = 0;
        while (tag.find())
        {
            // Text between tags is escaped so that a bare & or < cannot break the TTML.
            result.append(escape(line.substring(from, tag.start())));
            from = tag.end();
            String name = tag.group(2).toLowerCase();
            String style;
            if (name.equals("i"))
            {
                style = "tts:fontStyle=\"italic\"";
            }
            else if (name.equals("b"))
            {
                style = "tts:fontWeight=\"bold\"";
            }
            else if (name.equals("u"))
            {
                style = "tts:textDecoration=\"underline\"";
            }
            else
            {
                // from has already moved past this tag, so only its markup is dropped and the
                // surrounding words stay.
                continue;
            }
            if (tag.group(1).length() == 0)
            {
                result.append("<span ").append(style).append(">");
                open++;
            }
            else if (open > 0)
            {
                result.append("</span>");
                open--;
            }
        }
        result.append(escape(line.substring(from)));
        // For "<i>Hi & bye" this appends the missing close, giving <span tts:fontStyle="italic">Hi
        // &amp; bye</span>.
        while (open > 0)
        {
            result.append("</span>");
            open--;
        }
        return result.toString();
    }

    private static String escape(String text)
    {
        // & is replaced first; replacing it later would turn the &lt; and &gt; just written into
        // &amp;lt; and &amp;gt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Converts an SRT timestamp to milliseconds, e.g. "00:01:02,500" gives 0 + 60000 + 2000 + 500
     * = 62500.
     */
    protected static long timeToLong(String time)
    {
        String regex = "\\s+";
        // Whitespace is removed first because splitting on "-->" leaves spaces around each time.
        String tmp = time.replaceAll(regex, "");
        String[] str_h_m_s = tmp.split(":");
        if (str_h_m_s == null)
        {
            return 0;
        }
        // Fewer than three colon-separated fields, as in "01:02,500", yield 0, which parseCaptions
        // treats as a missing time.
        if (str_h_m_s.length < 3)
        {
            return 0;
        }
        int hour = 0;
        int min = 0;
        int second = 0;
        int millisecond = 0;
        try
        {
            hour = Integer.parseInt(str_h_m_s[0]);
            min = Integer.parseInt(str_h_m_s[1]);
            // Seconds and milliseconds are split on the comma; without a comma only whole seconds
            // count, and a dot as in "02.500" fails parseInt and returns 0 from the catch.
            str_h_m_s = str_h_m_s[2].split(",");
            if (str_h_m_s != null)
            {
                if (str_h_m_s.length > 1)
                {
                    second = Integer.parseInt(str_h_m_s[0]);
                    millisecond = Integer.parseInt(str_h_m_s[1]);
                }
                else if (str_h_m_s.length == 1)
                {
                    second = Integer.parseInt(str_h_m_s[0]);
                }
            }
        }
        catch (NumberFormatException e)
        {
            NMPLog.e(TAG, e.getMessage());
            return 0;
        }
        // The long multipliers keep the hour term from overflowing int during the sum;
        // parseCaptions casts the result back to int.
        return ((hour * 3600L) * 1000) + ((min * 60L) * 1000)
                + (second * 1000L) + millisecond;
    }
}
