/*
 * Runs reboot and power-off through a root shell: each method starts su, writes the command to its
 * standard input, closes that input and waits for su to exit.
 */
package net.jallanor.lmm.androidagent.components;

import android.content.Context;

import java.io.OutputStream;

import net.jallanor.lmm.androidagent.util.LMMLog;

public class ComponentCommand {

	public ComponentCommand() {
	}

	public boolean restartCommand(Context context) {
		boolean returnFlag = false;

		try {
			Process process = Runtime.getRuntime().exec("su", null, null);
			OutputStream out = process.getOutputStream();
			out.write("reboot".getBytes("ASCII"));
			out.flush();
			out.close();
			process.waitFor();

			// True is set once su has exited, whatever its exit code; an exception, such as su
			// failing to start, is logged and leaves false.
			returnFlag = true;
		} catch (Exception e) {
            LMMLog.e("LinkMeMine", "Reboot fail. : " + e);
		}

		return returnFlag;
	}

	public boolean shutdownCommand(Context context) {
		boolean returnFlag = false;

		try {
			Process process = Runtime.getRuntime().exec("su", null, null);
			OutputStream out = process.getOutputStream();
			out.write("reboot -p".getBytes("ASCII"));
			out.flush();
			out.close();
			process.waitFor();
			
			returnFlag = true;
		} catch (Exception e) {
            LMMLog.e("LinkMeMine", "Shutdown fail. : " + e);
		}

		return returnFlag;
	}

	public boolean fileManagerCommand() {
		boolean returnFlag = false;

		return returnFlag;
	}

	public boolean remoteControlCommand() {
		boolean returnFlag = false;
		
		return returnFlag;
	}

	public boolean updateCommand() {
		boolean returnFlag = false;

		return returnFlag;
	}
}
