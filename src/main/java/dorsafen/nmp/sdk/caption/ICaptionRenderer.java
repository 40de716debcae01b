package dorsafen.nmp.sdk.caption;

import dorsafen.nmp.sdk.NMPTimedText;

/**
 * A caption view that CaptionRenderer drives: it shows the captions given to setData inside the
 * video display area, and follows playback through pause, start and clean.
 */
public interface ICaptionRenderer
{
	void pause();

	void start();

	void clean();

	void setData(NMPTimedText text);

	void setVideoDisplayArea(int x, int y, int width, int height);
}
