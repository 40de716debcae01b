/*
 * Checks the caption path from input to views. SRTParser and SMPTEParser turn documents into
 * NMPTimedText or cue data, and CaptionRenderer places SMPTETextRenderer or SMPTEImageRenderer
 * children in a laid-out RelativeLayout. Timing is driven by advancing the Robolectric main
 * looper, so each expiry, pause and restart is checked at set millisecond points just before and
 * after a cue's end. The parser test reads the style cascade, region defaults and durations
 * directly, without views.
 */
package dorsafen.nmp.sdk.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import dorsafen.nmp.sdk.NMPTimedText;
import dorsafen.nmp.sdk.caption.external.SRTParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptionRendererTest {

    /**
     * Cue 1 runs from 1000 to 3500 ms and mixes bold, underline, italic, an ampersand and a font
     * colour over two lines. Cue 2 runs from 4000 to 5000 ms, so it lasts 1000 ms.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:03,500\nHello <b>and</b> <u>so</u> on <i>here</i>\nyou & <font color=\"#ff0000\">me</font>\n\n"
            + "2\n00:00:04,000 --> 00:00:05,000\nBye\n";

    /**
     * Each call builds a fresh activity whose content is a 1920x1200 layout, the size the image
     * placement numbers are computed from.
     */
    private RelativeLayout parent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        parent.layout(0, 0, 1920, 1200);
        return parent;
    }

    /** Job 28: an SRT cue is shown as a text caption with its lines and markup, and cleared when its time is over. */
    @Test
    public void srtCueIsRenderedAsTextCaptionUntilItsDurationEnds() {
        NMPTimedText[] cues = SRTParser.parseCaptions(SRT.getBytes(StandardCharsets.UTF_8));
        assertEquals(2, cues.length);
        assertEquals(1000, cues[0].getBeginTime());
        assertEquals(3500, cues[0].getEndTime());

        RelativeLayout parent = parent();
        CaptionRenderer renderer = new CaptionRenderer(parent.getContext(), parent);
        renderer.updateVideoDisplayArea(1280, 720);
        renderer.renderCaption(cues[0]);

        assertEquals(1, parent.getChildCount());
        SMPTETextRenderer text = (SMPTETextRenderer) parent.getChildAt(0);
        assertEquals(1, text.getChildCount());
        SubtitleView line = (SubtitleView) text.getChildAt(0);
        // The markup tags are gone from the text and the line break is kept, while the styles
        // survive as spans.
        assertEquals("Hello and so on here\nyou & me", line.getText().toString());
        Spanned shown = (Spanned) line.getText();
        StyleSpan[] styles = shown.getSpans(0, shown.length(), StyleSpan.class);
        // The italic span is taken as the last StyleSpan, so this relies on the span order putting
        // the italic part after the bold one.
        StyleSpan italic = styles[styles.length - 1];
        assertEquals(Typeface.ITALIC, italic.getStyle());
        assertEquals("here", shown.subSequence(shown.getSpanStart(italic), shown.getSpanEnd(italic)).toString());
        // The region's white applies to the text, as the SRT region styles it.
        ForegroundColorSpan[] colours = ((Spanned) line.getText()).getSpans(0, line.getText().length(), ForegroundColorSpan.class);
        assertEquals(Color.WHITE, colours[0].getForegroundColor());

        // The cue lasts 3500 - 1000 = 2500 ms. At 2400 ms it is still shown; 200 ms later, at 2600
        // ms, it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertEquals(1, text.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, text.getChildCount());
    }

    /** A paused caption keeps its time left: it is not cleared while paused, and is after start. */
    @Test
    public void pausedCaptionStaysUntilRestarted() {
        NMPTimedText[] cues = SRTParser.parseCaptions(SRT.getBytes(StandardCharsets.UTF_8));
        RelativeLayout parent = parent();
        CaptionRenderer renderer = new CaptionRenderer(parent.getContext(), parent);
        renderer.renderCaption(cues[1]);
        SMPTETextRenderer text = (SMPTETextRenderer) parent.getChildAt(0);

        // Cue 2 lasts 1000 ms. Pausing after 600 ms leaves 400 ms, so five paused seconds change
        // nothing, and 450 ms after start passes its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        renderer.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, text.getChildCount());
        renderer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals(0, text.getChildCount());
    }

    /** Job 28: an SMPTE-TT image caption is decoded and placed by its region origin and extent. */
    @Test
    public void smpteImageCaptionIsPlacedByItsRegion() {
        // An 8x4 red PNG is put into the document as Base64, so the renderer has a real image to
        // decode.
        Bitmap image = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The region starts 10% across and 80% down and spans 80% by 10%; these fractions give the
        // expected paddings.
        String xml = "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\""
                + " xmlns:smpte=\"http://www.smpte-ra.org/schemas/2052-1/2010/smpte-tt\">"
                + "<head><metadata><smpte:image xml:id=\"img1\" imagetype=\"PNG\" encoding=\"Base64\">\n"
                + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)
                + "</smpte:image></metadata><layout>"
                + "<region xml:id=\"r1\" tts:origin=\"10% 80%\" tts:extent=\"80% 10%\"/></layout></head>"
                + "<body><div region=\"r1\" begin=\"0s\" end=\"2s\" smpte:backgroundImage=\"#img1\"/></body></tt>";

        RelativeLayout parent = parent();
        CaptionRenderer renderer = new CaptionRenderer(parent.getContext(), parent);
        renderer.updateVideoDisplayArea(1280, 720);
        renderer.renderCaption(new NMPTimedText(NMPTimedText.TYPE_SMPTE_IMAGE, 0, 0, xml));

        SMPTEImageRenderer images = (SMPTEImageRenderer) parent.getChildAt(0);
        assertEquals(1, images.getChildCount());
        ImageView view = (ImageView) images.getChildAt(0);
        assertNotNull(view.getDrawable());
        // The example of SMPTEImageRenderer: area x 0, y 60, 1920x1080 gives L192 T924 R192 B168.
        assertEquals(192, view.getPaddingLeft());
        // Left 192 is 0.10 x 1920. Top 924 is 60 + 0.80 x 1080. Right 192 is 1920 - (192 + 0.80 x
        // 1920). Bottom 168 is 1200 - (924 + 0.10 x 1080).
        assertEquals(924, view.getPaddingTop());
        assertEquals(192, view.getPaddingRight());
        assertEquals(168, view.getPaddingBottom());

        // Without begin and end on the timed text, the document's own 2 s apply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, images.getChildCount());
    }

    /** Styles cascade from referenced styles to spans, paragraphs break lines, and a region without text is a window cue. */
    @Test
    public void smpteTextStylesCascadeIntoTextBlocks() {
        // cellResolution is set on the root, region win has only an origin, and r1 takes yellow
        // and italic from style s1 through its style attribute.
        String xml = "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\""
                + " xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" ttp:cellResolution=\"40 20\">"
                + "<head><styling><style xml:id=\"s1\" tts:color=\"yellow\" tts:fontStyle=\"italic\"/></styling>"
                + "<layout><region xml:id=\"win\" tts:origin=\"5% 5%\"/>"
                + "<region xml:id=\"r1\" style=\"s1\" tts:origin=\"10% 70%\" tts:extent=\"80% 20%\"/></layout></head>"
                + "<body><div region=\"win\"/><div region=\"r1\"><p>One <span tts:color=\"#00FF00\">A &amp; B</span></p>"
                + "<p>Two</p></div></body></tt>";
        SMPTEParser parser = new SMPTEParser(new NMPTimedText(NMPTimedText.TYPE_SMPTE_TEXT, 0, 1000, xml));

        SMPTECueData[] cues = parser.getCueDataArray();
        assertEquals(2, cues.length);
        // The empty div in win still becomes a cue with no text, and the extent it never set reads
        // as auto.
        assertTrue(cues[0].getTextBlocks().isEmpty());
        assertEquals("5% 5%", cues[0].getRegionAttribute("origin"));
        assertEquals("auto", cues[0].getRegionAttribute("extent"));
        // The root's cell resolution can be read through the cue's region attributes.
        assertEquals("40 20", cues[1].getRegionAttribute("cellResolution"));
        assertEquals(3, cues[1].getTextBlocks().size());
        SMPTETextBlock one = cues[1].getTextBlocks().get(0);
        SMPTETextBlock span = cues[1].getTextBlocks().get(1);
        SMPTETextBlock two = cues[1].getTextBlocks().get(2);
        assertEquals("One ", one.getText());
        assertEquals("yellow", one.getAttribute("color"));
        // The escaped ampersand is kept as written, and the span's own green overrides the
        // inherited yellow. Italic still comes from s1.
        assertEquals("A &amp; B", span.getText());
        assertEquals("#00FF00", span.getAttribute("color"));
        assertEquals("italic", span.getAttribute("fontStyle"));
        // The second paragraph starts with <br>, which is how paragraphs break lines. A fontWeight
        // that nothing sets reads as empty.
        assertEquals("<br>Two", two.getText());
        assertEquals("", two.getAttribute("fontWeight"));
        // With a cue time of 0 to 1000 ms, the duration comes from the cue: 1000 ms.
        assertEquals(1000, parser.getDuration());

        // Without a cue time, the document lasts from its earliest begin to its latest end.
        String timed = "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div><p begin=\"0s\" end=\"2s\">One</p>"
                + "<p begin=\"2s\" end=\"4s\">Two</p></div></body></tt>";
        // Begin and end are both 0 here, so the document's own span from 0 s to 4 s gives 4000 ms.
        assertEquals(4000, new SMPTEParser(new NMPTimedText(NMPTimedText.TYPE_SMPTE_TEXT, 0, 0, timed)).getDuration());
    }

    /** A document that does not parse gives no cues, so nothing is shown. */
    @Test
    public void malformedCaptionShowsNothing() {
        RelativeLayout parent = parent();
        CaptionRenderer renderer = new CaptionRenderer(parent.getContext(), parent);
        // The unclosed tags make the document fail to parse.
        renderer.renderCaption(new NMPTimedText(NMPTimedText.TYPE_SMPTE_TEXT, 0, 1000, "<tt><body><div>"));

        SMPTETextRenderer text = (SMPTETextRenderer) parent.getChildAt(0);
        assertEquals(0, text.getChildCount());
    }
}
