package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Rewrites a downloaded media playlist for offline play: each segment URI line becomes the file
 * the segment is stored in, under property "MediaFolder", named as Playlist names it. Byte-range
 * tags are dropped, because every range is stored as a file of its own. Key tags stay, so the
 * stored licence is still used.
 */
public class MediaPlaylistModifierImpl {

	public StringBuffer modifyPlayListContent(BufferedReader reader, HashMap<String, String> properties)
			throws IOException {
		String folder = properties.get("MediaFolder");
		String prefix = folder == null || folder.isEmpty() ? "" : (folder.endsWith("/") ? folder : folder + "/");
		StringBuffer output = new StringBuffer();
		boolean haveSegment = false;
		int segmentIndex = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			String trimmed = Parser.trim(line);
			if (trimmed.isEmpty()) {
				continue;
			}
			switch (Parser.tagType(trimmed)) {
			case Parser.TAG_INF:
				haveSegment = true;
				output.append(trimmed).append('\n');
				break;
			case Parser.TAG_BYTERANGE:
				haveSegment = true;
				break;
			case Parser.TAG_NONE:
				// As in Playlist, only a URI line that follows a segment tag is a segment.
				if (haveSegment && Parser.isSegmentUrl(trimmed)) {
					output.append(prefix).append(Parser.segmentFileName(segmentIndex, trimmed)).append('\n');
					segmentIndex++;
					haveSegment = false;
				} else {
					output.append(trimmed).append('\n');
				}
				break;
			default:
				output.append(trimmed).append('\n');
				break;
			}
		}
		return output;
	}
}
