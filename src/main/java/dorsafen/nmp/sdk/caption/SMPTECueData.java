package dorsafen.nmp.sdk.caption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One caption cue: the attributes of the region it is shown in and the text blocks it shows. An
 * image cue has no text blocks and holds its Base64 image under the region attribute "image". A
 * text cue without blocks is an empty caption window.
 */
public class SMPTECueData
{
	/**
	 * Used for any region attribute the caption does not set. Percentages are whole numbers of
	 * the video area: an "auto" region is 80% by 80% at 10%, 10%.
	 */
	private static final Map<String, String> DEFAULT_REGION_ATTRIBUTES;
	static
	{
		Map<String, String> defaults = new HashMap<String, String>();
		defaults.put("origin", "auto");
		defaults.put("extent", "auto");
		defaults.put("color", "white");
		defaults.put("backgroundColor", "transparent");
		defaults.put("textAlign", "center");
		defaults.put("lineHeight", "5%");
		defaults.put("fontSize", "1c");
		defaults.put("cellResolution", "32 15");
		defaults.put("smpteCustOriginXDefault", "10");
		defaults.put("smpteCustOriginYDefault", "10");
		defaults.put("smpteCustExtentWidthDefault", "80");
		defaults.put("smpteCustExtentHeightDefault", "80");
		defaults.put("smpteCustTextSizeScalingFactor", "1.0");
		defaults.put("smpteCustLineHeightScalingFactor", "1.0");
		defaults.put("smpteCustLineHeightCalc", "cellResolution");
		defaults.put("smpteCustBottomSafeArea", "10");
		defaults.put("smpteCustVerticalAlign", "bottom");
		defaults.put("smpteCustAllowRegionWidthExpansion", "false");
		defaults.put("smpteCustApplyRegionBgColor", "false");
		DEFAULT_REGION_ATTRIBUTES = Collections.unmodifiableMap(defaults);
	}

	private final Map<String, String> mRegionAttributes;
	private final ArrayList<SMPTETextBlock> mTextBlocks = new ArrayList<SMPTETextBlock>();

	public SMPTECueData(Map<String, String> regionAttributes)
	{
		mRegionAttributes = new HashMap<String, String>(regionAttributes);
	}

	void addTextBlock(SMPTETextBlock block)
	{
		mTextBlocks.add(block);
	}

	void setRegionAttribute(String key, String value)
	{
		mRegionAttributes.put(key, value);
	}

	/**
	 * The region's value, else the default, else an empty string.
	 */
	public String getRegionAttribute(String key)
	{
		String value = mRegionAttributes.get(key);
		return value != null ? value : getDefaultRegionAttribute(key);
	}

	/**
	 * The default value, or an empty string for an attribute without one.
	 */
	public String getDefaultRegionAttribute(String key)
	{
		String value = DEFAULT_REGION_ATTRIBUTES.get(key);
		return value == null ? "" : value;
	}

	public ArrayList<SMPTETextBlock> getTextBlocks()
	{
		return mTextBlocks;
	}
}
