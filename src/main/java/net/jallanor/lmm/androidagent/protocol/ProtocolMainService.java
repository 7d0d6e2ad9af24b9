/*
 * Defines three short action codes, 5000 to 5002, which overlap no value in ProtocolInternal.
 */
package net.jallanor.lmm.androidagent.protocol;

public class ProtocolMainService
{
	public static final short ACTION_APP_DESTROY 	= 0x1388;
	public static final short ACTION_LOGIN_FAIL 	= 0x1389;
	public static final short ACTION_LOGIN_RUN 		= 0x138A;
}
