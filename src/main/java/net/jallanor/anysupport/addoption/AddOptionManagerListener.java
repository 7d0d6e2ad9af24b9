package net.jallanor.anysupport.addoption;

import android.content.Intent;

/**
 * What AddOptionManager hands to the engine (core/AnySupportMain) once the viewer's request or the
 * user's answer needs it.
 */
public interface AddOptionManagerListener {
	/**
	 * The user let the agent release the screen freeze (pause).
	 */
	public void onScreenSharingResumeByAgent();

	/**
	 * result: 0 refused, 1 continuous screenshots, 2 one screenshot.
	 */
	public void onScreenCaptureRequestResult(int result, int agentID);

	/**
	 * The system screen-capture consent: the activity result and its data.
	 */
	public void onScreenCaptureLollipopRequest(int resultCode, Intent data, int agentID);

	public void onScreenViewerResize(int width, int height);

	/**
	 * The user let another agent join: the engine invites it with this connection type.
	 */
	public void onSessionInvited(int connectionType);
}
