/*
 * Plain holder pairing an integer error code with its text.
 */
package TalriNo;

public class st_ErrorCode{
	public int intErrorCode = 0;
	public  String stringErrorCode = "";
}
