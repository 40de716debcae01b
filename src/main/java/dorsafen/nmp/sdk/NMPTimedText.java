/*
 * Value object for one timed text or subtitle cue. It holds a type code, begin and end times, and
 * an XML payload, all fixed at construction.
 */
package dorsafen.nmp.sdk;

public class NMPTimedText
{
    /**
     * Type codes kept in mType. The constructors do not check that a given type is one of these.
     */
    public static final int TYPE_UNKNOWN       = 0;
    public static final int TYPE_ID3_APIC      = 1;
    public static final int TYPE_ID3_TXXX_BITMAP    = 2;
    public static final int TYPE_ID3_TXXX_TEXT= 3;
    public static final int TYPE_DVB_BITMAP    = 4;
    public static final int TYPE_CC_608        = 5;
    public static final int TYPE_CC_708        = 6;
    public static final int TYPE_WEBVTT        = 7;
    public static final int TYPE_SRT           = 8;
    public static final int TYPE_SMPTE_IMAGE   = 9;
    public static final int TYPE_SMPTE_TEXT    = 10;

    protected int         mType      = TYPE_UNKNOWN;
    protected long        mBeginTime = 0;
    protected long        mEndTime   = 0;
    protected String      mXML       = null;

    /**
     * Copies all four fields from copy, which must not be null; the XML string reference is
     * shared.
     */
    public NMPTimedText(NMPTimedText copy)
    {
        mType       = copy.mType;
        mBeginTime  = copy.mBeginTime;
        mEndTime    = copy.mEndTime;
        mXML        = copy.mXML;
    }

    /**
     * Stores the values exactly as given, including a null xml.
     */
    public NMPTimedText( int type, long beginTime, long endTime, String xml )
    {
        mType       = type;
        mBeginTime  = beginTime;
        mEndTime    = endTime;
        mXML        = xml;
    }

    public int getType()       { return mType; }
    public long getBeginTime() { return mBeginTime; }
    public long getEndTime()   { return mEndTime; }
    public String getXML()     { return mXML; }
}
