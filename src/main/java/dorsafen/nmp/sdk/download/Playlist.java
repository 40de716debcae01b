/*
 * Parses an HLS-style playlist, read from a local file or a stream, into variant streams,
 * alternative media tracks and segments, and can rewrite the local file for download. The
 * constructor stores the playlist URL, which is used to resolve relative URIs, and optionally the
 * local path. A parsePlaylist call must come before the getters, getStreamInfs and the modify
 * methods, since they read the type, flags and lists it fills. Each trimmed line is classified by
 * Parser.tagType. Tag lines set flags or pending state that the next URI line completes: a pending
 * VideoInf in a master playlist, or a pending Segment in a media playlist. The modify methods pass
 * the local file to modifier classes and overwrite it with their output.
 */
package dorsafen.nmp.sdk.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;

public class Playlist {

	private static final String TAG = "Playlist";

	/**
	 * Variants from a master playlist, added only when a URI line follows a stream-info tag that
	 * carried BANDWIDTH.
	 */
	private ArrayList<VideoInf> mMediaVideos = new ArrayList<VideoInf>();
	private ArrayList<MediaTrack> mMediaStreams = new ArrayList<MediaTrack>();
	/**
	 * Segments are appended only when a segment URI line completes a pending Segment.
	 */
	private ArrayList<Segment> mMediaSegments = new ArrayList<Segment>();
	private URL mUrl = null;
	private String mLocalPath = null;
	/**
	 * Stays PLAYLIST_INVALID until a stream-info or segment-info tag is seen; the last such tag
	 * decides the type.
	 */
	private Type mType = Type.PLAYLIST_INVALID;
	private boolean mIsValid = false;
	private boolean mIsScrambled = false;
	/**
	 * Stays true until an end-of-list tag is parsed, so it is also true before any parse.
	 */
	private boolean mIsLive = true;
	private int mFirstSequenceNum = 0;
	/**
	 * Counted when a Segment object is created, not when it is stored in mMediaSegments.
	 */
	private int mSegmentNum = 0;
	/**
	 * Sum of every segment-info duration, in the units Parser.parseINF returns.
	 */
	private int mMediaDuration = 0;
	private String mContentID = "";
	private String mPrmSyntax = "";

	public static enum Type {
		PLAYLIST_MASTER, PLAYLIST_MEDIA, PLAYLIST_INVALID
	};

	/**
	 * Alternative media entry or selected variant; mAbsoluteURI stays null when the entry has no
	 * URI.
	 */
	public class MediaTrack {
		String mType;
		String mName;
		String mAbsoluteURI = null;

		MediaTrack(String type, String name) {
			mType = type;
			mName = name;
		}

		MediaTrack(String type, String name, String uri) {
			mType = type;
			mName = name;
			mAbsoluteURI = uri;
		}
	};

	/**
	 * Variant stream info whose mAbsoluteURI is filled in from the URI line after its tag.
	 */
	class VideoInf {
		int mBitrate;
		String mResolution;
		String mAbsoluteURI = null;

		VideoInf(int bitrate, String resolution) {
			mBitrate = bitrate;
			mResolution = resolution;
		}
	};


	/**
	 * A malformed uri is only logged, and mUrl stays null.
	 */
	public Playlist(String uri) {

		try {

			mUrl = new URL(uri);

		} catch (MalformedURLException e1) {
			NMPLog.e(TAG , "Playlist Exception :" + e1.getMessage());
		}

	}
	/**
	 * mLocalPath is assigned after the URL is built, so a malformed uri also leaves the local path
	 * null.
	 */
	public Playlist(String uri , String localPlaylist) {
		
		try {
			
			mUrl = new URL(uri);
			mLocalPath = localPlaylist;
			
		} catch (MalformedURLException e1) {
			NMPLog.e(TAG , "Playlist Exception :" + e1.getMessage());
		}
		
	}
	
	/**
	 * If the local file cannot be opened, the current mType is returned, which is PLAYLIST_INVALID
	 * unless an earlier parse set it.
	 */
	public Type parsePlaylist() {
		
		try {
			return parsePlaylist(new BufferedReader(new FileReader(mLocalPath)));
		} catch (FileNotFoundException e) {
			NMPLog.e(TAG , "parsePlaylist Exception :" + e.getMessage());
		}
		return mType;
	}
	
	//parses a playlist read from the given stream
	public Type parsePlaylist(InputStream localPlaylist) {
		return parsePlaylist(new BufferedReader(new InputStreamReader(localPlaylist)));
	}
	
	/**
	 * The reader is closed in the finally block, which also closes a caller's InputStream.
	 */
	private Type parsePlaylist(BufferedReader br) {

		try {

			String line = null;
			VideoInf inf = null;
			Segment segment = null;
			// Set by a stream-info or segment-info tag; the next untagged line is treated as a URI
			// only while this is set.
			boolean isInfTag = false;
			// True only when the stream-info tag had BANDWIDTH, which guarantees inf is non-null
			// when the URI line arrives.
			boolean haveStreamInf = false;
			int segmentIndex = 0;

			// If the reader reports nothing ready, no line is parsed and the current mType is
			// returned.
			if (br.ready()) { // Test for readline was ok

				while ((line = br.readLine()) != null) {
					//remove space at head or tail
					line = Parser.trim(line);
					//check whether the line is empty
					if (line.isEmpty()) {
						continue;
					}

					switch (Parser.tagType(line)) {

					case 0: // playlist header
						mIsValid = true;
						break;

					// For unsupported codecs the break comes before isInfTag is set, so the
					// variant's URI line is ignored.
					case 11: // stream info of a master playlist
						mType = Type.PLAYLIST_MASTER;
						Map<String, String> map = Parser.parseStreamInf(line);
						String codecs = "";
						if(map.get("CODECS") != null) {
							codecs = map.get("CODECS");
						}
						//check whether the playlist is support by phone or not.
						if(!supportedCodecFormat(codecs)) {
							break;
						}
						String bitrate = map.get("BANDWIDTH");
						String resolution = "";
						if(map.get("RESOLUTION") != null) {
							resolution = map.get("RESOLUTION");
						}
						if(bitrate != null) {
							NMPLog.d(TAG , "bandwidth: " + bitrate);
							NMPLog.d(TAG , "resolution: " + resolution);
							inf = new VideoInf(Integer.parseInt(bitrate) , resolution);
							//haveStreamInf true means that the following uri line belongs to this streaminf tag.
							haveStreamInf =true;
						}
						isInfTag = true;
						break;

					// A Segment already created by a byte-range tag is reused, and only its
					// duration is set.
					case 1: // segment info
						mType = Type.PLAYLIST_MEDIA;
						isInfTag = true;
						int duration = Parser.parseINF(line);
						mMediaDuration += duration;
						if(segment == null) {
							segment = new Segment(duration);
							mSegmentNum ++;
						}else {
							segment.mDuration = duration;
						}
						break;
						
                    // A zero offset, whether absent or given as zero, becomes the end of the last
                    // stored segment; for example, a previous offset of 1000 and length of 500
                    // give 1500.
                    case 2: // byte range of a segment
    					Map<String, String> brMap = Parser.parseBYTERANGE(line);
    					String length = brMap.get("n");
    					String offset = brMap.get("o");
    					if(segment == null) {
							segment = new Segment();
							mSegmentNum ++;
                        }
                        segment.mLength = Long.parseLong(length);
    					if(!offset.isEmpty()) {
    	                    segment.mOffset = Long.parseLong(offset);
    					}
                        if (segment.mOffset==0 && mMediaSegments.size()>0) {
                        	Segment lastsegment = mMediaSegments.get(mMediaSegments.size()-1);
    				        segment.mOffset = lastsegment.mOffset+lastsegment.mLength;
                            NMPLog.w(TAG, "No Offset, calculate with previous segments and get Offset:"+segment.mOffset);
                        }
                        segment.mIsByterange=true;
                        break;

					// contentID and prmSyntax take whatever the key map holds, which is null if
					// the attribute is missing.
					case 5: // key
						mIsScrambled = true;
						Map<String, String> keyMap = Parser.parseKEY(line);
						mContentID = keyMap.get("contentID");
						mPrmSyntax = keyMap.get("prmSyntax");
						break;

					case 9: // end of list
						mIsLive = false;
						break;

					case 3:
					case 6:
					case 7:
					case 8:
					case 12:
						// tags that need no handling
						break;
					case 4: // media sequence number
						mFirstSequenceNum = Integer.parseInt(Parser.getFirstSequenceNumber(line));
						NMPLog.d(TAG, "FirstSequenceNum: " + mFirstSequenceNum);
						break;
					// Entries without TYPE are skipped. A relative URI is resolved against mUrl,
					// and the track name uses the list size before adding.
					case 10: // alternative media
						Map<String, String> mediamap = Parser.parseMEDIA(line);
						String type = mediamap.get("TYPE");
						String group = mediamap.get("GROUP-ID");
						String trackType = mediamap.get("NAME");
						String uri = mediamap.get("URI");
						NMPLog.d(TAG, "TYPE: " + type);
						NMPLog.d(TAG, "GROUP-ID: " + group);
						NMPLog.d(TAG, "NAME: " + trackType);	
						NMPLog.d(TAG, "URI: " + uri);
						if(type == null || type.isEmpty()) {
							NMPLog.w(TAG , "Not support media type");
							break;
						}
						if(uri != null && !Parser.isAbsolutePath(uri)) {
							// A MalformedURLException here is an IOException, so it ends the whole
							// parse through the outer catch.
							URL url = new URL(mUrl, uri);
							NMPLog.i(TAG, "absloute url: " + url.toString());
							uri = url.toString();
						}
						// track name is the group id followed by the track index
						MediaTrack track = new MediaTrack(type , group + "_" + mMediaStreams.size() , uri);
						mMediaStreams.add(track);
						break;
					// Any line that is not a known tag is taken as a URI, but only right after a
					// stream-info or segment-info tag.
					default:
						//load uri at here
						if(isInfTag) {
							switch(mType) {
							case PLAYLIST_MASTER:
								//save the absolute URI of the variant stream
								if(!Parser.isAbsolutePath(line)) {
									URL url = new URL(mUrl, line);
									NMPLog.i(TAG, "absloute url: " + url.toString());
									line = url.toString();
								}
								// When BANDWIDTH was missing, the URI is resolved but no variant
								// is stored.
								if(haveStreamInf) {
									inf.mAbsoluteURI = line;
									mMediaVideos.add(inf);
									haveStreamInf = false;
									inf =null;
								}
								isInfTag = false;
								break;
							case PLAYLIST_MEDIA:
								// If the line fails isSegmentUrl or no segment is pending,
								// isInfTag stays set and a later line can still complete the
								// segment.
								if(Parser.isSegmentUrl(line) && segment != null) {
									//save the absolute URI of the segment
									segment.mAbsoluteURI =  Parser.isAbsolutePath(line) ? line : new URL(mUrl, line).toString();
									// The path and the query are stripped. Example: "seg/c5.ts?t=x"
									// and "c5.ts?t=x" at index 3 both become "3_c5.ts".
									int nameindex = line.lastIndexOf("/");
									if(nameindex != -1) {
										line = line.substring(nameindex + 1);
									}
									nameindex = line.indexOf("?");
									if(nameindex != -1) {
										line = line.substring(0, nameindex);
									}
									// prefix the segment index to keep segment file names unique
									line = segmentIndex + "_" +line;
									segmentIndex++;
									segment.mFileName = line;
									mMediaSegments.add(segment);
									isInfTag = false;
									segment = null;
								}
								break;
							default:
								NMPLog.e(TAG,"Wild happen, check...");
								break;
							}
						}

						break;
					}
				}
			}

		} catch (FileNotFoundException e) {
			NMPLog.e(TAG , "FileNotFoundException :" + e.getMessage());
		} catch (IOException e) {
			NMPLog.e(TAG , "IOException :" + e.getMessage());
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					NMPLog.e(TAG , "IOException :" + e.getMessage());
				}
			}
		}
		return mType;
	}
	/**
	 * Returns true for an empty string. Otherwise it returns false if any comma-separated entry
	 * contains neither "avc1" nor "mp4a"; for example, "avc1.4d401f,mp4a.40.2" gives true, and
	 * "avc1.4d401f,ec-3" gives false.
	 */
	private boolean supportedCodecFormat(String codecString) {
		if(codecString.isEmpty()) return true;
		Boolean isSupported = true;
		String[] codecNameArray = codecString.split(",");
		for(int i = 0; i < codecNameArray.length; i++) {
			if(codecNameArray[i].contains("avc1") || codecNameArray[i].contains("mp4a")) {
			}else {
				NMPLog.w(TAG , "Codec not support " + codecNameArray[i]);
				isSupported = false;
			}
		}
		return isSupported;
	}
	
	/**
	 * For a media playlist, each call appends another entry with bitrate 0 and the URL path to the
	 * stored list.
	 */
	public ArrayList<VideoInf> getVideoInfs() {
		if(mType == Type.PLAYLIST_MEDIA) {
			VideoInf videoInf = new VideoInf(0, "");
			videoInf.mAbsoluteURI = mUrl.getPath();
			mMediaVideos.add(videoInf);
		}
		return mMediaVideos;
	}
	
	/**
	 * Returns and changes mMediaStreams itself, so repeated calls keep adding tracks. With
	 * bitrateflag 0, each variant whose URI matches no track already in the list is inserted at
	 * the front, so variants end up in reverse order ahead of the alternative tracks. A nonzero
	 * flag appends only the first variant with exactly that bitrate and returns at once; if none
	 * matches, the list is returned unchanged.
	 */
	public ArrayList<MediaTrack> getStreamInfs(int bitrateflag) {
		int playtimes = 0;

		ArrayList<MediaTrack> streaminfs = mMediaStreams;
		switch(mType) {
		case PLAYLIST_MASTER:
			for(playtimes = 0; playtimes < mMediaVideos.size(); playtimes++){
				if (bitrateflag == 0) {
					VideoInf video = mMediaVideos.get(playtimes);
					boolean bRepeat = false;
					MediaTrack track;
					for(Iterator iter = streaminfs.iterator(); iter.hasNext();)
					{
						track = (MediaTrack) iter.next();
						// The list also holds video tracks added earlier in this loop, so variants
						// with the same URI are added once.
						if(video.mAbsoluteURI.equals(track.mAbsoluteURI))
						{
							bRepeat = true;
							NMPLog.w(TAG , "exclude the repeated audio media playlist: (" + video.mAbsoluteURI + ") in streaminf tag of master playlist from canal+ streams");
							break;
						}
					}
					if(!bRepeat)
					{
						track = new MediaTrack("VIDEO", String.valueOf(video.mBitrate), video.mAbsoluteURI);
						NMPLog.i(TAG , String.valueOf(playtimes) + "- bitrate: " + video.mBitrate);
						NMPLog.i(TAG , String.valueOf(playtimes) + "- absoluteURI: " + video.mAbsoluteURI);
						streaminfs.add(0, track);
					}
				}
				else if(bitrateflag == mMediaVideos.get(playtimes).mBitrate){
					VideoInf video = mMediaVideos.get(playtimes);
					NMPLog.i(TAG , "selected bitrate: " + video.mBitrate);
					NMPLog.i(TAG , "selected videoTrack: " + String.valueOf(video.mBitrate));
					boolean bRepeat = false;
					for(Iterator iter = streaminfs.iterator(); iter.hasNext();)
					{
						MediaTrack track = (MediaTrack) iter.next();
						if(video.mAbsoluteURI.equals(track.mAbsoluteURI))
						{
							bRepeat = true;
							NMPLog.w(TAG , "exclude the repeated audio media playlist in streaminf tag of master playlist from canal+ streams");
							break;
						}
					}
					if(!bRepeat)
					{
						MediaTrack track = new MediaTrack("VIDEO", String.valueOf(video.mBitrate), video.mAbsoluteURI);
						streaminfs.add(track);
					}
					return streaminfs;
				}
			}
			break;
		// A media playlist has no variants, so the track is named after bitrateflag and points at
		// the URL path.
		case PLAYLIST_MEDIA:
			MediaTrack track = new MediaTrack("VIDEO" ,String.valueOf(bitrateflag) , mUrl.getPath());
			streaminfs.add(track);
			break;
		default:
			NMPLog.e(TAG, "Error Playlist type, wild happen...");
			// An invalid playlist gets a fresh empty list, and the stored tracks are left
			// untouched.
			return new ArrayList<MediaTrack>();
		}
		return streaminfs;
	}

	public boolean isScrambled() {
		return mIsScrambled;
	}
	public String getContentID(){
		return mContentID;
	}
	public String getPrmSyntax(){
		return mPrmSyntax;
	}
	public int getSegmentsNum() {
		return mSegmentNum;
	}
	public int getMediaDuration() {
		return mMediaDuration;
	}
	
	/**
	 * Works only on a master playlist, and it passes the limit to the modifier under the "Bitrate"
	 * key.
	 */
	public void modifyMasterPlaylist(int maxBitrate) {
		if(mType != Type.PLAYLIST_MASTER) {
			NMPLog.e(TAG , "Current playlist is not master, please check...");
			return;
		}
		File file = new File(mLocalPath);
		HashMap<String, String> modifierProperties = new HashMap<String, String>();
		modifierProperties.put("Bitrate", Integer.toString(maxBitrate));
		BufferedReader br = null;
		FileOutputStream outputStream = null;

		try {
			br = new BufferedReader(new FileReader(file));
			StringBuffer outputBuffer = null;
			// The whole content is read before the FileOutputStream is opened, because opening it
			// truncates the file being read.
			outputBuffer = new MasterPlaylistModifierImpl().modifyPlayListContent(br, modifierProperties);
			outputStream = new FileOutputStream(file);
			// getBytes uses the platform default charset.
			outputStream.write(outputBuffer.toString().getBytes());
		} catch (FileNotFoundException e) {
			NMPLog.e(TAG , "FileNotFoundException :" + e.getMessage());
		} catch (IOException e) {
			NMPLog.e(TAG , "IOException :" + e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					NMPLog.e(TAG , "Close br cause exception :" + e.getMessage());
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					NMPLog.e(TAG , "Close br cause exception :" + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Works only on a media playlist, and it passes the folder to the modifier under the
	 * "MediaFolder" key.
	 */
	public void modifyMediaPlaylist(String DownloadFolder) {
		if(mType != Type.PLAYLIST_MEDIA) {
			NMPLog.e(TAG , "Current playlist is not media, please check...");
			return;
		}
		File file = new File(mLocalPath);
		HashMap<String, String> modifierProperties = new HashMap<String, String>();
		modifierProperties.put("MediaFolder", DownloadFolder);
		BufferedReader bufferedReader = null;
		FileOutputStream outputStream = null;

		try {
			bufferedReader = new BufferedReader(new FileReader(file));
			StringBuffer outputBuffer = null;
			// The file must be fully read here before opening the output stream truncates it.
			outputBuffer = new MediaPlaylistModifierImpl().modifyPlayListContent(bufferedReader, modifierProperties);
			outputStream = new FileOutputStream(file);
			outputStream.write(outputBuffer.toString().getBytes());
		} catch (FileNotFoundException e) {
			NMPLog.e(TAG , "FileNotFoundException :" + e.getMessage());
		} catch (IOException e) {
			NMPLog.e(TAG,"IOException :" + e.getMessage());
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					NMPLog.e(TAG , "Close buffered reader cause exception :" + e.getMessage());
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					NMPLog.e(TAG , "Close output stream cause exception :" + e.getMessage());
				}
			}
		}

	}
	
	/**
	 * Holds only segments that received a URI line, so its length can be smaller than
	 * getSegmentsNum.
	 */
	public Segment[] getTrackSegments() {
		return mMediaSegments.toArray(new Segment[mMediaSegments.size()]);
	}
	
	public boolean isLive() {
		return mIsLive;
	}
}
