package dorsafen.nmp.sdk.download;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads HLS playlist lines: which tag a line holds, and the values of that tag.
 */
public final class Parser {

	/**
	 * Tag numbers returned by tagType, as Playlist reads them. URI lines and anything else that is not a tag give
	 * TAG_NONE; comments and tags the playlists do not use give TAG_OTHER.
	 */
	static final int TAG_NONE = -1;
	static final int TAG_HEADER = 0;
	static final int TAG_INF = 1;
	static final int TAG_BYTERANGE = 2;
	static final int TAG_TARGETDURATION = 3;
	static final int TAG_MEDIA_SEQUENCE = 4;
	static final int TAG_KEY = 5;
	static final int TAG_VERSION = 6;
	static final int TAG_PLAYLIST_TYPE = 7;
	static final int TAG_DISCONTINUITY = 8;
	static final int TAG_ENDLIST = 9;
	static final int TAG_MEDIA = 10;
	static final int TAG_STREAM_INF = 11;
	static final int TAG_OTHER = 12;

	private Parser() {
	}

	public static String trim(String line) {
		return line == null ? "" : line.trim();
	}

	/**
	 * The tag is matched up to its ':' (or the whole line), so "#EXT-X-MEDIA" does not take
	 * "#EXT-X-MEDIA-SEQUENCE".
	 */
	public static int tagType(String line) {
		if (!line.startsWith("#")) {
			return TAG_NONE;
		}
		int colon = line.indexOf(':');
		String tag = colon >= 0 ? line.substring(0, colon) : line;
		if ("#EXTM3U".equals(tag)) return TAG_HEADER;
		if ("#EXTINF".equals(tag)) return TAG_INF;
		if ("#EXT-X-BYTERANGE".equals(tag)) return TAG_BYTERANGE;
		if ("#EXT-X-TARGETDURATION".equals(tag)) return TAG_TARGETDURATION;
		if ("#EXT-X-MEDIA-SEQUENCE".equals(tag)) return TAG_MEDIA_SEQUENCE;
		if ("#EXT-X-KEY".equals(tag)) return TAG_KEY;
		if ("#EXT-X-VERSION".equals(tag)) return TAG_VERSION;
		if ("#EXT-X-PLAYLIST-TYPE".equals(tag)) return TAG_PLAYLIST_TYPE;
		if ("#EXT-X-DISCONTINUITY".equals(tag)) return TAG_DISCONTINUITY;
		if ("#EXT-X-ENDLIST".equals(tag)) return TAG_ENDLIST;
		if ("#EXT-X-MEDIA".equals(tag)) return TAG_MEDIA;
		if ("#EXT-X-STREAM-INF".equals(tag)) return TAG_STREAM_INF;
		return TAG_OTHER;
	}

	/**
	 * The attribute list after the tag's ':' as name to value, quotes removed. Commas inside
	 * quotes belong to the value, so CODECS="avc1.4d401f,mp4a.40.2" stays whole.
	 */
	private static Map<String, String> parseAttributes(String line) {
		Map<String, String> map = new HashMap<String, String>();
		int colon = line.indexOf(':');
		if (colon < 0) {
			return map;
		}
		String list = line.substring(colon + 1);
		int i = 0;
		while (i < list.length()) {
			int eq = list.indexOf('=', i);
			if (eq < 0) {
				break;
			}
			String name = list.substring(i, eq).trim();
			int j = eq + 1;
			String value;
			if (j < list.length() && list.charAt(j) == '"') {
				int close = list.indexOf('"', j + 1);
				if (close < 0) {
					close = list.length();
				}
				value = list.substring(j + 1, close);
				j = close + 1;
				int comma = list.indexOf(',', j);
				j = comma < 0 ? list.length() : comma + 1;
			} else {
				int comma = list.indexOf(',', j);
				int end = comma < 0 ? list.length() : comma;
				value = list.substring(j, end).trim();
				j = end + 1;
			}
			if (name.length() > 0) {
				map.put(name, value);
			}
			i = j;
		}
		return map;
	}

	public static Map<String, String> parseStreamInf(String line) {
		return parseAttributes(line);
	}

	public static Map<String, String> parseMEDIA(String line) {
		return parseAttributes(line);
	}

	/**
	 * All attributes of the key tag, under the names the playlist uses (such as METHOD, URI,
	 * contentID, prmSyntax).
	 */
	public static Map<String, String> parseKEY(String line) {
		return parseAttributes(line);
	}

	/**
	 * Whole seconds of "#EXTINF:&lt;duration&gt;,[title]", rounded: "9.97," gives 10. A duration
	 * that does not parse gives 0.
	 */
	public static int parseINF(String line) {
		int colon = line.indexOf(':');
		if (colon < 0) {
			return 0;
		}
		String value = line.substring(colon + 1);
		int comma = value.indexOf(',');
		if (comma >= 0) {
			value = value.substring(0, comma);
		}
		try {
			return (int) Math.round(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * "#EXT-X-BYTERANGE:&lt;n&gt;[@&lt;o&gt;]" as "n" (length) and "o" (offset, empty when absent).
	 */
	public static Map<String, String> parseBYTERANGE(String line) {
		Map<String, String> map = new HashMap<String, String>();
		int colon = line.indexOf(':');
		String value = colon < 0 ? "" : line.substring(colon + 1).trim();
		int at = value.indexOf('@');
		if (at >= 0) {
			map.put("n", value.substring(0, at).trim());
			map.put("o", value.substring(at + 1).trim());
		} else {
			map.put("n", value);
			map.put("o", "");
		}
		return map;
	}

	public static String getFirstSequenceNumber(String line) {
		int colon = line.indexOf(':');
		return colon < 0 ? "" : line.substring(colon + 1).trim();
	}

	/**
	 * True for a URI with a scheme, such as "http://host/a.m3u8". A null URI counts as absolute,
	 * so it is kept as it is.
	 */
	public static boolean isAbsolutePath(String uri) {
		if (uri == null) {
			return true;
		}
		return uri.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*");
	}

	/**
	 * A URI line: not a tag and without blanks.
	 */
	public static boolean isSegmentUrl(String line) {
		return line.length() > 0 && !line.startsWith("#") && !line.matches(".*\\s.*");
	}

	/**
	 * Whether the path, before any query or fragment, ends in ".mp4".
	 */
	public static boolean isMp4Url(String url) {
		if (url == null) {
			return false;
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		return path.toLowerCase().endsWith(".mp4");
	}

	/**
	 * The local file name of the index-th segment whose URI line is uri, as Playlist names it:
	 * "seg/c5.ts?t=x" at index 3 gives "3_c5.ts", "c5.ts?t=x" gives "3_c5.ts".
	 */
	static String segmentFileName(int index, String uri) {
		String name = uri;
		int slash = name.lastIndexOf("/");
		if (slash != -1) {
			name = name.substring(slash + 1);
		}
		int query = name.indexOf("?");
		if (query != -1) {
			name = name.substring(0, query);
		}
		return index + "_" + name;
	}
}
