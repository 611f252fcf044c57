/*
 * Holds one shared integer request-code constant, SCAN_OID, equal to 1.
 */
package cn.renridex.voice.contanst;

public class RequestCode {
	public static final int SCAN_OID = 1;
}
