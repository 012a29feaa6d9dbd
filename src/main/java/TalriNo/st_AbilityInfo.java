package TalriNo;

/**
 * Filled in by the native ability and parameter calls: the formats the camera offers, the
 * resolutions and frame rates of one format, and the mode that is set now.
 */
public class st_AbilityInfo{

	/**
	 * Every array below has MAX_NUM slots, whatever the count fields hold.
	 */
	public final static int MAX_NUM = 80;

	public int FormatNum = 0;
	public int[] format = new int[MAX_NUM];

	public int ResoluNum = 0;
	/**
	 * width, height and maxfps are read together by index. Each index describes one resolution of
	 * the current format.
	 */
	public int[] width = new int[MAX_NUM];
	public int[] height = new int[MAX_NUM];
	public int[] maxfps = new int[MAX_NUM];

	public int setFormat = 0;
	public int setWidth = 0;
	public int setHeight = 0;

	/**
	 * 0 is YUYV and 1 is MJPEG, the default format in ConfUtils.
	 */
	public String GetFormatString(int format){
		switch(format){
		case 0:
			return "YUYV";
		case 1:
			return "MJPEG";
		default:
			return "UNKNOWN";
		}
	}
}
