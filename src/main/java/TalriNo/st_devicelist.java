/*
 * Plain holder of four public int fields, each starting at zero.
 */
package TalriNo;

public class st_devicelist{
	public int usblist = 0;
	public int cameralist = 0;
	public int cameravid = 0;
	public int camerapid = 0;
}
