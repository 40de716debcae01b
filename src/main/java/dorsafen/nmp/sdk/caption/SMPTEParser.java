package dorsafen.nmp.sdk.caption;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

/**
 * A timed text whose XML is an SMPTE-TT (TTML) document, read into cues.
 * <p>
 * Attributes are keyed by local name, without prefix. A region's attributes are those of the tt
 * element (such as cellResolution), then of the styles it references, then its own, then those of
 * its style children. Each div in the body gives one cue per region its paragraphs use; a div
 * with smpte:backgroundImage gives an image cue holding the Base64 of the smpte:image it names; a
 * div with a region and no text gives an empty window cue. Paragraphs of one cue are separated by
 * line breaks. A document that does not parse gives no cues.
 * </p>
 */
public class SMPTEParser extends NMPTimedText
{
	private static final String TAG = "SMPTEParser";

	private final Map<String, Map<String, String>> mStyles = new HashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> mRegions = new HashMap<String, Map<String, String>>();
	private final Map<String, String> mImages = new HashMap<String, String>();
	private final Map<String, String> mRootAttributes = new HashMap<String, String>();
	private final ArrayList<SMPTECueData> mCues = new ArrayList<SMPTECueData>();
	private long mDocumentDuration = 0;
	private long mDocumentBegin = Long.MAX_VALUE;
	private long mDocumentEnd = 0;

	public SMPTEParser(NMPTimedText text)
	{
		super(text);
		parse(getXML());
	}

	public SMPTECueData[] getCueDataArray()
	{
		return mCues.toArray(new SMPTECueData[mCues.size()]);
	}

	/**
	 * End minus begin of the timed text in ms. When that is not positive, the span of the
	 * document's own begin/end/dur timing is used, and 0 when it has none.
	 */
	public long getDuration()
	{
		long duration = getEndTime() - getBeginTime();
		return duration > 0 ? duration : mDocumentDuration;
	}

	private void parse(String xml)
	{
		if (xml == null || xml.length() == 0)
		{
			NMPLog.w(TAG, "no XML to parse");
			return;
		}
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))));
			Element root = document.getDocumentElement();
			putAttributes(root, mRootAttributes);

			readImages(root);
			for (Element style : descendants(root, "style"))
			{
				String id = style.getAttributeNS("http://www.w3.org/XML/1998/namespace", "id");
				if (id.length() > 0 && !"region".equals(localName(style.getParentNode())))
				{
					Map<String, String> attributes = new HashMap<String, String>();
					putAttributes(style, attributes);
					mStyles.put(id, attributes);
				}
			}
			for (Element region : descendants(root, "region"))
			{
				mRegions.put(region.getAttributeNS("http://www.w3.org/XML/1998/namespace", "id"), regionAttributes(region));
			}
			Element body = first(root, "body");
			if (body != null)
			{
				readTiming(body, 0);
				Map<String, String> bodyStyle = new HashMap<String, String>();
				applyStyle(body, bodyStyle);
				readDivs(body, body.getAttribute("region"), bodyStyle);
			}
		}
		catch (Exception e)
		{
			NMPLog.e(TAG, "could not parse caption XML: " + e.getMessage());
			mCues.clear();
		}
		NMPLog.d(TAG, "cues: " + mCues.size());
	}

	private void readImages(Element root)
	{
		for (Element image : descendants(root, "image"))
		{
			String id = image.getAttributeNS("http://www.w3.org/XML/1998/namespace", "id");
			if (id.length() > 0)
			{
				mImages.put(id, image.getTextContent().replaceAll("\\s+", ""));
			}
		}
	}

	private Map<String, String> regionAttributes(Element region)
	{
		Map<String, String> attributes = new HashMap<String, String>(mRootAttributes);
		attributes.remove("id");
		applyStyle(region, attributes);
		for (Node child = region.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && "style".equals(localName(child)))
			{
				applyStyle((Element) child, attributes);
			}
		}
		return attributes;
	}

	/**
	 * Styles the element references first, then the element's own attributes, over target.
	 */
	private void applyStyle(Element element, Map<String, String> target)
	{
		String styleRefs = element.getAttribute("style");
		if (styleRefs.length() > 0)
		{
			for (String ref : styleRefs.trim().split("\\s+"))
			{
				Map<String, String> style = mStyles.get(ref);
				if (style != null)
				{
					applyStyle(style, target);
				}
			}
		}
		Map<String, String> own = new HashMap<String, String>();
		putAttributes(element, own);
		own.remove("style");
		own.remove("region");
		own.remove("id");
		target.putAll(own);
	}

	private void applyStyle(Map<String, String> style, Map<String, String> target)
	{
		for (Map.Entry<String, String> entry : style.entrySet())
		{
			if (!"id".equals(entry.getKey()) && !"style".equals(entry.getKey()))
			{
				target.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private void readDivs(Element parent, String region, Map<String, String> style)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && "div".equals(localName(child)))
			{
				readDiv((Element) child, region, style);
			}
		}
	}

	private void readDiv(Element div, String region, Map<String, String> style)
	{
		{
			String divRegion = div.hasAttribute("region") ? div.getAttribute("region") : region;
			Map<String, String> divStyle = new HashMap<String, String>(style);
			applyStyle(div, divStyle);

			String image = attributeByLocalName(div, "backgroundImage");
			if (image != null)
			{
				SMPTECueData cue = new SMPTECueData(regionOf(divRegion));
				String imageData = mImages.get(image.startsWith("#") ? image.substring(1) : image);
				cue.setRegionAttribute("image", imageData == null ? "" : imageData);
				mCues.add(cue);
				return;
			}

			// One cue per region used by the div's paragraphs, in order of first use.
			Map<String, SMPTECueData> cues = new LinkedHashMap<String, SMPTECueData>();
			boolean hasParagraph = false;
			for (Node p = div.getFirstChild(); p != null; p = p.getNextSibling())
			{
				if (p instanceof Element && "p".equals(localName(p)))
				{
					hasParagraph = true;
					Element paragraph = (Element) p;
					String pRegion = paragraph.hasAttribute("region") ? paragraph.getAttribute("region") : divRegion;
					SMPTECueData cue = cues.get(pRegion);
					if (cue == null)
					{
						cue = new SMPTECueData(regionOf(pRegion));
						cues.put(pRegion, cue);
					}
					Map<String, String> blockStyle = new HashMap<String, String>(regionOf(pRegion));
					blockStyle.putAll(divStyle);
					applyStyle(paragraph, blockStyle);
					readText(paragraph, blockStyle, cue, !cue.getTextBlocks().isEmpty());
				}
				else if (p instanceof Element && "div".equals(localName(p)))
				{
					// A nested div's cues follow those of the paragraphs before it.
					mCues.addAll(cues.values());
					cues.clear();
					readDiv((Element) p, divRegion, divStyle);
					hasParagraph = true;
				}
			}
			if (!hasParagraph && divRegion.length() > 0)
			{
				// A region with nothing to show is the caption window.
				cues.put(divRegion, new SMPTECueData(regionOf(divRegion)));
			}
			mCues.addAll(cues.values());
		}
	}

	/**
	 * Adds a block for each run of text under element, with spans adding their style.
	 *
	 * @return whether a line break is still owed to the next block
	 */
	private boolean readText(Element element, Map<String, String> style, SMPTECueData cue, boolean lineBreak)
	{
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				String text = child.getNodeValue().replaceAll("\\s+", " ");
				ArrayList<SMPTETextBlock> blocks = cue.getTextBlocks();
				if (text.startsWith(" ") && !lineBreak && !blocks.isEmpty())
				{
					// A block's leading space would be dropped when it is shown, so the space
					// ends the block before it on the same line.
					SMPTETextBlock last = blocks.get(blocks.size() - 1);
					if (!last.getText().endsWith(" "))
					{
						blocks.set(blocks.size() - 1, last.withTrailingSpace());
					}
					text = text.substring(1);
				}
				if (text.trim().length() == 0)
				{
					continue;
				}
				String html = TextUtils.htmlEncode(text);
				cue.addTextBlock(new SMPTETextBlock(lineBreak ? "<br>" + html : html, style));
				lineBreak = false;
			}
			else if (child instanceof Element)
			{
				String name = localName(child);
				if ("br".equals(name))
				{
					if (lineBreak)
					{
						cue.addTextBlock(new SMPTETextBlock("<br>", style));
					}
					lineBreak = true;
				}
				else if ("span".equals(name))
				{
					Map<String, String> spanStyle = new HashMap<String, String>(style);
					applyStyle((Element) child, spanStyle);
					lineBreak = readText((Element) child, spanStyle, cue, lineBreak);
				}
			}
		}
		return lineBreak;
	}

	private Map<String, String> regionOf(String id)
	{
		Map<String, String> region = mRegions.get(id);
		if (region == null)
		{
			region = new HashMap<String, String>(mRootAttributes);
			region.remove("id");
		}
		return region;
	}

	/**
	 * Records the span from the earliest begin to the latest end of the timed elements, in ms.
	 */
	private void readTiming(Element element, long parentBegin)
	{
		long begin = parentBegin;
		if (element.hasAttribute("begin"))
		{
			begin = parentBegin + parseTime(element.getAttribute("begin"));
		}
		long end = -1;
		if (element.hasAttribute("end"))
		{
			end = parentBegin + parseTime(element.getAttribute("end"));
		}
		else if (element.hasAttribute("dur"))
		{
			end = begin + parseTime(element.getAttribute("dur"));
		}
		if (end > 0)
		{
			mDocumentBegin = Math.min(mDocumentBegin, begin);
			mDocumentEnd = Math.max(mDocumentEnd, end);
			mDocumentDuration = Math.max(mDocumentDuration, mDocumentEnd - mDocumentBegin);
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				readTiming((Element) child, begin);
			}
		}
	}

	/**
	 * "hh:mm:ss", "hh:mm:ss.fff", "hh:mm:ss:ff" (frames at 30 per second), or an offset such as
	 * "2.5s", "500ms", "1m" or "1h". Anything else is 0.
	 */
	static long parseTime(String time)
	{
		String value = time.trim();
		try
		{
			if (value.contains(":"))
			{
				String[] parts = value.split(":");
				long ms = Long.parseLong(parts[0]) * 3600000L + Long.parseLong(parts[1]) * 60000L
						+ Math.round(Double.parseDouble(parts[2]) * 1000);
				if (parts.length > 3)
				{
					ms += Long.parseLong(parts[3]) * 1000L / 30;
				}
				return ms;
			}
			if (value.endsWith("ms"))
			{
				return Math.round(Double.parseDouble(value.substring(0, value.length() - 2)));
			}
			if (value.endsWith("s"))
			{
				return Math.round(Double.parseDouble(value.substring(0, value.length() - 1)) * 1000);
			}
			if (value.endsWith("m"))
			{
				return Math.round(Double.parseDouble(value.substring(0, value.length() - 1)) * 60000);
			}
			if (value.endsWith("h"))
			{
				return Math.round(Double.parseDouble(value.substring(0, value.length() - 1)) * 3600000);
			}
		}
		catch (RuntimeException e)
		{
			NMPLog.w(TAG, "unknown time " + time);
		}
		return 0;
	}

	private static void putAttributes(Element element, Map<String, String> target)
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			String name = localName(attribute);
			String qualified = attribute.getNodeName();
			if (qualified.startsWith("xmlns"))
			{
				continue;
			}
			target.put(name, attribute.getNodeValue());
		}
	}

	private static String attributeByLocalName(Element element, String name)
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			if (name.equals(localName(attributes.item(i))))
			{
				return attributes.item(i).getNodeValue();
			}
		}
		return null;
	}

	private static String localName(Node node)
	{
		String name = node.getLocalName();
		if (name == null)
		{
			name = node.getNodeName();
			int colon = name.indexOf(':');
			if (colon >= 0)
			{
				name = name.substring(colon + 1);
			}
		}
		return name;
	}

	private static Element first(Element parent, String name)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && name.equals(localName(child)))
			{
				return (Element) child;
			}
		}
		return null;
	}

	private static ArrayList<Element> descendants(Element root, String name)
	{
		ArrayList<Element> found = new ArrayList<Element>();
		NodeList all = root.getElementsByTagNameNS("*", name);
		for (int i = 0; i < all.getLength(); i++)
		{
			found.add((Element) all.item(i));
		}
		return found;
	}
}
