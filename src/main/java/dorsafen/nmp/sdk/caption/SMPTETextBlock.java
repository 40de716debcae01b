package dorsafen.nmp.sdk.caption;

import java.util.HashMap;
import java.util.Map;

/**
 * A run of caption text with one style. The text is HTML (escaped characters and &lt;br&gt; for
 * line breaks). The attributes are the TTML styling names without prefix ("color",
 * "backgroundColor", "fontStyle", ...), already merged from the region down to the span.
 */
public class SMPTETextBlock
{
	private final String mText;
	private final Map<String, String> mAttributes;

	public SMPTETextBlock(String text, Map<String, String> attributes)
	{
		mText = text;
		mAttributes = new HashMap<String, String>(attributes);
	}

	public String getText()
	{
		return mText;
	}

	/**
	 * This block with a space after its text, for the space that the next run on its line starts with.
	 */
	SMPTETextBlock withTrailingSpace()
	{
		return new SMPTETextBlock(mText + " ", mAttributes);
	}

	/**
	 * An empty string for an attribute the block does not have.
	 */
	public String getAttribute(String key)
	{
		String value = mAttributes.get(key);
		return value == null ? "" : value;
	}
}
