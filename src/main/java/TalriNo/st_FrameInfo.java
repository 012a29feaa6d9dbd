/*
 * Per-frame data filled by the native read; the poll loop uses width and height for sizing, fps
 * for the encoder and snapFlag for snapshots.
 */
package TalriNo;

public class st_FrameInfo{
	
	public final static  int GET_CMMERA_ERROR_FAIL = 1;
	public final static  int GET_CMMERA_ERROR_TIMEOUT = 2;
	public final static  int GET_CMMERA_ERROR_INVALID_PARAM = 3;

	public int errorCode = 0;
	public  int  iCameraErrorCode = 0;
	public  String sCameraErrorCode = "";
	
	public int snapFlag = 0;
	
	public int width = 640;
	public int height = 640;
	public int datalen = 0;
	public int queueCnt = 0;
	public int fps = 0;
	public int bps = 0;
	
}
