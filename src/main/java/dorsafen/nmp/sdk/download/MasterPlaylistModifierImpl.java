package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Rewrites a downloaded master playlist for offline play. With property "Bitrate" other than 0,
 * only the variant of that BANDWIDTH is kept. Kept variants point to "&lt;bandwidth&gt;/index.m3u8"
 * and alternative media to "&lt;GROUP-ID&gt;_&lt;n&gt;/index.m3u8", n counting the media tags
 * that have a TYPE: the folders the download manager stores each track's playlist in, named as
 * Playlist names the tracks. A variant whose URI is also a media tag's URI points to that media
 * folder. I-frame playlists are dropped, as they are not downloaded.
 */
public class MasterPlaylistModifierImpl {

	static final String MEDIA_PLAYLIST_NAME = "index.m3u8";

	public StringBuffer modifyPlayListContent(BufferedReader reader, HashMap<String, String> properties)
			throws IOException {
		int bitrate = 0;
		String bitrateValue = properties.get("Bitrate");
		if (bitrateValue != null) {
			bitrate = Integer.parseInt(bitrateValue);
		}
		StringBuffer output = new StringBuffer();
		Map<String, String> mediaFolders = new HashMap<String, String>();
		int mediaIndex = 0;
		// Set after a kept STREAM-INF: the folder its URI line is replaced with. Set to "" after a
		// dropped one, so its URI line is dropped too.
		String pendingVariant = null;
		String line;
		while ((line = reader.readLine()) != null) {
			String trimmed = Parser.trim(line);
			if (trimmed.isEmpty()) {
				continue;
			}
			switch (Parser.tagType(trimmed)) {
			case Parser.TAG_STREAM_INF: {
				String bandwidth = Parser.parseStreamInf(trimmed).get("BANDWIDTH");
				if (bitrate != 0 && !String.valueOf(bitrate).equals(bandwidth)) {
					pendingVariant = "";
				} else {
					pendingVariant = bandwidth;
					output.append(trimmed).append('\n');
				}
				break;
			}
			case Parser.TAG_MEDIA: {
				Map<String, String> media = Parser.parseMEDIA(trimmed);
				String type = media.get("TYPE");
				if (type == null || type.isEmpty()) {
					output.append(trimmed).append('\n');
					break;
				}
				String folder = media.get("GROUP-ID") + "_" + mediaIndex;
				mediaIndex++;
				String uri = media.get("URI");
				if (uri != null) {
					mediaFolders.put(uri, folder);
					trimmed = trimmed.replace("URI=\"" + uri + "\"", "URI=\"" + folder + "/" + MEDIA_PLAYLIST_NAME + "\"");
				}
				output.append(trimmed).append('\n');
				break;
			}
			case Parser.TAG_OTHER:
				if (trimmed.startsWith("#EXT-X-I-FRAME-STREAM-INF")) {
					break;
				}
				output.append(trimmed).append('\n');
				break;
			case Parser.TAG_NONE:
				if (pendingVariant != null) {
					if (!pendingVariant.isEmpty()) {
						String folder = mediaFolders.containsKey(trimmed) ? mediaFolders.get(trimmed) : pendingVariant;
						output.append(folder).append('/').append(MEDIA_PLAYLIST_NAME).append('\n');
					}
					pendingVariant = null;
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
