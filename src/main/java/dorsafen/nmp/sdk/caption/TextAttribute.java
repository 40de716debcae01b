package dorsafen.nmp.sdk.caption;

/**
 * Style of one text block, kept by SubtitleView for drawing uniform-edge text: with that edge the
 * spans carry the edge colour, and SubtitleView fills the glyphs with color and draws underline
 * itself.
 */
public class TextAttribute
{
	public String text = "";
	public int color = 0;
	public boolean underline = false;
	public boolean italic = false;
	public boolean bold = false;
}
