/*
 * Shared constants; TAG.MAIN is the log tag used by the receiver classes.
 */
package net.jallanor.lmm.androidagent.remote;

public class RemoteAgentConstants {

	public interface TAG {
		String MAIN = "LinkMeMine";
	}
	
	public static boolean CUSTOMIZE_LINKMEMINE_VER = true;
	public static short OS_Android = 0x04;
	
}
