/*
 * Hosts a transparent, full-screen, untitled activity that shows one consent dialog, chosen by the
 * integer "dialogType" extra of the intent that launched it. For type 2 it starts the system
 * screen-capture permission request instead of showing a dialog. onCreate copies the agent ID,
 * file count, file names and agreement type from the intent into fields, turns agent input off
 * through the shared AnySupportProperties singleton, and dispatches through
 * showAnySupportCustomDialog. Each dialog's buttons report the user's answer to mAddOptionManager
 * or mFileTransferManager on that singleton, dismiss the dialog and finish the activity, and
 * onDestroy turns agent input back on.
 */
package net.jallanor.anysupport.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.fragment.app.FragmentActivity;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupportMobile.R;

public class DialogActivity extends FragmentActivity {

    /**
     * Request code for the screen-capture permission activity. onActivityResult matches on it, and
     * clear and case 2 of the dispatch use it to finish an earlier request that is still running.
     */
    private final int ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE = 100;

    /**
     * Set by the screen-freeze, screen-capture, invite and agreement dialogs; onUserLeaveHint
     * cancels it if it is set.
     */
    private AnySupportCustomDialogFragment mAnySupportCustomDialog;
    /**
     * Set by the eight file-transfer dialogs (types 3 to 10); onUserLeaveHint cancels it if it is
     * set, independently of the field above.
     */
    private AnySupportFiletransferDialogFragment mAnySupportFiletransferDialog;

    private AnySupportProperties mAnySupportProperties;
    /**
     * Copied from the intent in onCreate and read later by the button handlers. mFileName1 feeds
     * every file-transfer message, and mFileName2 is used only by the rename dialog.
     */
    private String mFileName1, mFileName2;
    /**
     * mFileCount is read only by the four send and receive dialogs, and mCusAgreeType only by the
     * agreement dialog; mAgentID is kept for onActivityResult, which has no agent ID argument of
     * its own.
     */
    private int mFileCount, mAgentID, mCusAgreeType;

    /**
     * Fetches the singleton at construction, before onCreate runs, so every lifecycle callback and
     * click handler can use the field without a null check.
     */
    public DialogActivity(){
        mAnySupportProperties = AnySupportProperties.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The no-title feature has to be requested before any content is added, or Android throws,
        // so it comes before super.onCreate; the full-screen flag and transparent background also
        // go first so that only the dialog shows over what is beneath.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        super.onCreate(savedInstanceState);

        // Registers this activity with the shared properties; paired with removeActivity in
        // onDestroy.
        mAnySupportProperties.addActivity(this);

        final Intent intent = getIntent();
        // Missing extras fall back to defaults: type 0 (the screen-freeze dialog), agent ID -1,
        // file count 0, which hides the include-all checkbox, null file names, and agreement type
        // 0, which leaves the agreement message empty.
        int type = intent.getIntExtra("dialogType",0);
        mAgentID = intent.getIntExtra("agentID",-1);
        mFileCount = intent.getIntExtra("fileCount",0);
        mFileName1 = intent.getStringExtra("fileName1");
        mFileName2 = intent.getStringExtra("fileName2");
        mCusAgreeType = intent.getIntExtra("cusAgreeType",0);

        // Agent input stays disabled while the question is on screen; onDestroy sets it back to
        // true however the activity ends.
        mAnySupportProperties.mIsPermitAgentInput.set(false);
        showAnySupportCustomDialog(type,mAgentID);

    }

    /**
     * Finishes the screen-capture permission activity, if one was started with the request code,
     * without finishing this activity.
     */
    public void clear(){
        finishActivity(ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE);
    }

    @Override
    protected void onDestroy(){
        // Runs after a button handler's finish(), after the capture result, and on any
        // system-driven destruction, so input is re-enabled on each of these paths.
        super.onDestroy();
        mAnySupportProperties.mIsPermitAgentInput.set(true);
        mAnySupportProperties.removeActivity(this);
    }

    @Override
    protected void onUserLeaveHint(){
        if(mAnySupportCustomDialog != null) mAnySupportCustomDialog.performCancelClick();
        if(mAnySupportFiletransferDialog != null) mAnySupportFiletransferDialog.performCancelClick();
    }


    @Override
    public void onActivityResult( final int requestCode, int resultCode, Intent data ){

        // Only the capture request's result is forwarded. The result code and intent data go,
        // together with the stored agent ID, to onScreenCaptureLollipopRequest. The forward is
        // skipped if mAddOptionManager is null, but the activity still finishes, since type 2
        // shows no dialog that could close it.
        if(requestCode == ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE){
            if(mAnySupportProperties.mAddOptionManager != null) {
                mAnySupportProperties.mAddOptionManager.onScreenCaptureLollipopRequest(resultCode, data, mAgentID);
            }
            finish();
        }

        // Results with other request codes get only the default handling.
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Maps dialogType 0 to 12 to one action each. Any other value shows nothing, so the activity
     * stays open with agent input off until it is destroyed, for example by onUserLeaveHint never
     * firing a cancel and the user leaving.
     */
    public void showAnySupportCustomDialog(int type, int agentID){
        switch (type){
            case 0:
                showScreenFreezeEnableDialog(agentID);
                break;
            case 1:
                showScreenCaptureRequestDialog(agentID);
                break;
            case 2:
                // Case 2 asks for MediaProjection consent with the standard capture intent. Any
                // earlier request with the same code is finished first, so only one consent screen
                // is pending. The answer arrives in onActivityResult.
                MediaProjectionManager projectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                finishActivity(ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE);
                break;
            case 3:
                showAskSendFileDialog(agentID);
                break;
            case 4:
                showAskSendDirectoryDialog(agentID);
                break;
            case 5:
                showAskReceiveFileDialog(agentID);
                break;
            case 6:
                showAskReceiveDirectoryDialog(agentID);
                break;
            case 7:
                showAskCreateDirectoryDialog(agentID);
                break;
            case 8:
                showAskDeleteFileDialog(agentID);
                break;
            case 9:
                showAskDeleteDirectoryDialog(agentID);
                break;
            case 10:
                showAskRenameDialog(agentID);
                break;
            case 11:
                showInviteAgentDialog(agentID);
                break;
            case 12:
                showCusAgreeDialog(agentID);
                break;
            default:
                break;
        }

    }

    /**
     * OK reports true and Cancel reports false, each with the agent ID, to
     * onScreenFreezeEnableDialogResult.
     */
    public void showScreenFreezeEnableDialog(final int agentID){

        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(this)
                .setDialogMessage(getResources().getString(R.string.dailog_ask_screenfreezeoff))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mAddOptionManager.onScreenFreezeEnableDialogResult(true, agentID);
                        // Dismissing with state loss allowed avoids an exception if the click
                        // lands after the activity's state was saved; finish() then ends the host
                        // and runs onDestroy.
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0){
                        mAnySupportProperties.mAddOptionManager.onScreenFreezeEnableDialogResult(false, agentID);
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }
                }).build();

        // Not cancelable, so Back or a tap outside cannot close it without an answer; only its
        // buttons, or onUserLeaveHint through the cancel action, end it. Every dialog here is set
        // up the same way.
        mAnySupportCustomDialog.setCancelable(false);
        mAnySupportCustomDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * The three-way answer goes to onScreenCaptureRequestResult as an int: 1 for continue, 2 for
     * once, 0 for reject. The message text comes from getScreenShotGuideMessage.
     */
    public void showScreenCaptureRequestDialog(final int agentID){

        String dialogMessage = getScreenShotGuideMessage();

        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(this)
                .setDialogMessage(dialogMessage)
                .setOKButton(getResources().getString(R.string.dialog_request_capture_continue), new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0){
                        mAnySupportProperties.mAddOptionManager.onScreenCaptureRequestResult(1, agentID);
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.dialog_request_capture_once),  new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0){
                        mAnySupportProperties.mAddOptionManager.onScreenCaptureRequestResult(2, agentID);
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(getResources().getString(R.string.dialog_reject),  new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0){
                        mAnySupportProperties.mAddOptionManager.onScreenCaptureRequestResult(0, agentID);
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportCustomDialog.setCancelable(false);
        mAnySupportCustomDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * Shows the first file's name. Only when more than one file is pending (mFileCount > 1) does a
     * checkbox appear offering to include the rest, with the count in its label.
     */
    public void showAskSendFileDialog(final int agentID){

        boolean showCheckButton = false;
        String checkMessage = "";

        if(mFileCount > 1) {
            showCheckButton = true;
            checkMessage = String.format(getResources().getString(R.string.dailog_transfer_text_include1), mFileCount);
        }


        mAnySupportFiletransferDialog = new AnySupportFiletransferDialogFragment.Builder()
                .setDialogMessage(String.format(getResources().getString(R.string.dailog_transfer_send_message_file), mFileName1))
                .setCheckButton(showCheckButton, checkMessage)
                .setOKButton(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0){
                        // The count sent depends on the checkbox. With mFileCount 3, OK with the
                        // box checked reports (agent, true, true, 3), and unchecked reports
                        // (agent, true, false, 1). Cancel always reports count 0 but still passes
                        // the checkbox state.
                        mAnySupportProperties.mFileTransferManager.onAskSendFileResult(agentID, true, mAnySupportFiletransferDialog.isChecked(), (mAnySupportFiletransferDialog.isChecked()) ? mFileCount : 1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0){
                        mAnySupportProperties.mFileTransferManager.onAskSendFileResult(agentID, false, mAnySupportFiletransferDialog.isChecked(), 0);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportFiletransferDialog.setCancelable(false);
        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Same flow and counts as the file-send dialog, but with the folder message, the include2
     * checkbox label and onAskSendDirectoryResult.
     */
    public void showAskSendDirectoryDialog(final int agentID){

        boolean showCheckButton = false;
        String checkMessage = "";

        if(mFileCount > 1) {
            showCheckButton = true;
            checkMessage = String.format(getResources().getString(R.string.dailog_transfer_text_include2), mFileCount);
        }


        mAnySupportFiletransferDialog = new AnySupportFiletransferDialogFragment.Builder()
                .setDialogMessage(String.format(getResources().getString(R.string.dailog_transfer_send_message_folder), mFileName1))
                .setCheckButton(showCheckButton, checkMessage)
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskSendDirectoryResult(agentID, true, mAnySupportFiletransferDialog.isChecked(), (mAnySupportFiletransferDialog.isChecked()) ? mFileCount : 1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskSendDirectoryResult(agentID, false, mAnySupportFiletransferDialog.isChecked(), 0);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportFiletransferDialog.setCancelable(false);
        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Same flow and counts as the file-send dialog, with the receive-file message and
     * onAskReceiveFileResult.
     */
    public void showAskReceiveFileDialog(final int agentID){

        boolean showCheckButton = false;
        String checkMessage = "";

        if(mFileCount > 1) {
            showCheckButton = true;
            checkMessage = String.format(getResources().getString(R.string.dailog_transfer_text_include1), mFileCount);
        }


        mAnySupportFiletransferDialog = new AnySupportFiletransferDialogFragment.Builder()
                .setDialogMessage(String.format(getResources().getString(R.string.dailog_transfer_receiver_message_file), mFileName1))
                .setCheckButton(showCheckButton, checkMessage)
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskReceiveFileResult(agentID, true, mAnySupportFiletransferDialog.isChecked(), (mAnySupportFiletransferDialog.isChecked()) ? mFileCount : 1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskReceiveFileResult(agentID, false, mAnySupportFiletransferDialog.isChecked(), 0);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportFiletransferDialog.setCancelable(false);
        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
     }

    /**
     * Same flow and counts as the file-send dialog, with the receive-folder message, the include2
     * label and onAskReceiveDirectoryResult.
     */
    public void showAskReceiveDirectoryDialog(final int agentID){

        boolean showCheckButton = false;
        String checkMessage = "";

        if(mFileCount > 1) {
            showCheckButton = true;
            checkMessage = String.format(getResources().getString(R.string.dailog_transfer_text_include2), mFileCount);
        }


        mAnySupportFiletransferDialog = new AnySupportFiletransferDialogFragment.Builder()
                .setDialogMessage(String.format(getResources().getString(R.string.dailog_transfer_receiver_message_folder), mFileName1))
                .setCheckButton(showCheckButton, checkMessage)
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskReceiveDirectoryResult(agentID, true, mAnySupportFiletransferDialog.isChecked(), (mAnySupportFiletransferDialog.isChecked()) ? mFileCount : 1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskReceiveDirectoryResult(agentID, false, mAnySupportFiletransferDialog.isChecked(), 0);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportFiletransferDialog.setCancelable(false);
        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * There is no checkbox. Both buttons send the yes or no answer together with mFileName1 to
     * onAskCreateDirectoryResult.
     */
    public void showAskCreateDirectoryDialog(final int agentID){

        mAnySupportFiletransferDialog = new AnySupportFiletransferDialogFragment.Builder()
                .setDialogMessage(String.format(getResources().getString(R.string.dailog_transfer_create_folder_message), mFileName1))
                .setCheckButton(false, "")
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskCreateDirectoryResult(agentID, true, mFileName1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskCreateDirectoryResult(agentID, false, mFileName1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportFiletransferDialog.setCancelable(false);
        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * There is no checkbox. Both buttons send the answer with mFileName1 to onAskDeleteFileResult.
     */
    public void showAskDeleteFileDialog(final int agentID){

        mAnySupportFiletransferDialog = new AnySupportFiletransferDialogFragment.Builder()
                .setDialogMessage(String.format(getResources().getString(R.string.dailog_transfer_delete_file_message), mFileName1))
                .setCheckButton(false, "")
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskDeleteFileResult(agentID, true, mFileName1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskDeleteFileResult(agentID, false, mFileName1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportFiletransferDialog.setCancelable(false);
        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * There is no checkbox. Both buttons send the answer with mFileName1 to
     * onAskDeleteDirectoryResult.
     */
    public void showAskDeleteDirectoryDialog(final int agentID){

        mAnySupportFiletransferDialog = new AnySupportFiletransferDialogFragment.Builder()
                .setDialogMessage(String.format(getResources().getString(R.string.dailog_transfer_delete_folder_message), mFileName1))
                .setCheckButton(false, "")
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskDeleteDirectoryResult(agentID, true, mFileName1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskDeleteDirectoryResult(agentID, false, mFileName1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportFiletransferDialog.setCancelable(false);
        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");

    }

    public void showAskRenameDialog(final int agentID){

        // Builds the text by concatenation: mFileName1, the rename_old string, mFileName2, then
        // the rename_new string. With names "a.txt" and "b.txt" this gives "a.txt" + old text +
        // "b.txt" + new text, and that whole string fills the rename message format.
        String renameMessage = mFileName1 + getResources().getString(R.string.dialog_transfer_rename_old) + mFileName2 + getResources().getString(R.string.dialog_transfer_rename_new) ;

        mAnySupportFiletransferDialog = new AnySupportFiletransferDialogFragment.Builder()
                .setDialogMessage(String.format(getResources().getString(R.string.dailog_transfer_rename_file_message), renameMessage))
                .setCheckButton(false, "")
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Only mFileName1 goes back with the answer; mFileName2 is shown but not
                        // reported.
                        mAnySupportProperties.mFileTransferManager.onAskRenameResult(agentID, true, mFileName1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mFileTransferManager.onAskRenameResult(agentID, false, mFileName1);
                        mAnySupportFiletransferDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .build();

        mAnySupportFiletransferDialog.setCancelable(false);
        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * OK reports true and Cancel reports false, each with the agent ID, to
     * onInviteAgentDialogResult.
     */
    public void showInviteAgentDialog(final int agentID){

        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(this)
                .setDialogMessage(getResources().getString(R.string.screen_invite_message))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mAddOptionManager.onInviteAgentDialogResult(true, agentID);
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0){
                        mAnySupportProperties.mAddOptionManager.onInviteAgentDialogResult(false, agentID);
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }
                }).build();

        mAnySupportCustomDialog.setCancelable(false);
        mAnySupportCustomDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * A message is set only for mCusAgreeType 1; any other type shows an empty message. OK sends 1
     * and Cancel sends 2, together with the agent ID and type, to onServerResponseCusAgreeResult.
     */
    public void showCusAgreeDialog(final int agentID) {

        String dialogMessage = "";
        if(mCusAgreeType == 1){
            dialogMessage = getResources().getString(R.string.dailog_ask_screenrecoding);
        }

        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(this)
                .setDialogMessage(dialogMessage)
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mAddOptionManager.onServerResponseCusAgreeResult(agentID, mCusAgreeType, 1);
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mAnySupportProperties.mAddOptionManager.onServerResponseCusAgreeResult(agentID, mCusAgreeType, 2);
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        finish();
                    }

                }).build();

        mAnySupportCustomDialog.setCancelable(false);
        mAnySupportCustomDialog.show(getSupportFragmentManager(), "");

    }

    /**
     * Chooses the capture guidance text by device manufacturer with case-sensitive equals. Only an
     * exact match of the first string compared returns the home-key text. Every other value,
     * listed or not, returns the volume-key text.
     */
    private String getScreenShotGuideMessage() {
        String manufacturer = AnySupportProperties.getManufacturer();
        if(manufacturer.equals("samsung1")){
            return getResources().getString(R.string.agent_request_capture_home);
        }else if(manufacturer.equals("PANTECH")){
            return getResources().getString(R.string.agent_request_capture_volume);
        }else if(manufacturer.equals("LGE")){
            return getResources().getString(R.string.agent_request_capture_volume);
        }else if(manufacturer.equals("KTTech")){
            return  getResources().getString(R.string.agent_request_capture_volume);
        }else{
            return  getResources().getString(R.string.agent_request_capture_volume);
        }
    }

    /**
     * Sends system key event 7 through mControlManager when it exists, and does nothing otherwise.
     */
    private void turnOnScreen() {
        if(mAnySupportProperties.mControlManager != null) {
            mAnySupportProperties.mControlManager.onSystemKeyEvent(7);
        }
    }

}
