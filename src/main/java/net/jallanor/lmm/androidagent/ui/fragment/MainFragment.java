/*
 * Shows the agent's main screen, with the server session state and the device figures that the
 * host activity pushes in through onSetDisplayData, and runs the app's self-update. A version
 * request on the shared AndroidApi client comes back to restUpdate, which reads the
 * comma-separated response and either asks the user, shows an update button, starts DownloadThread
 * or reports that the app is current. The thread reports through the mAfterDown handler, and
 * showDownloadFile checks the APK's package and signature against the installed app before
 * installing it. Before any of this, when remote control needs it, the user is sent to install an
 * add-on or to enable accessibility, using a receiver and an activity-result launcher that are
 * released in onDestroy. Two static flags carry state between instances.
 */
package net.jallanor.lmm.androidagent.ui.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.data.MainDisplayData;
import net.jallanor.lmm.androidagent.observer.RestCommandObserver;
import net.jallanor.lmm.androidagent.protocol.ProtocolRest;
import net.jallanor.lmm.androidagent.restful.AndroidApi;
import net.jallanor.lmm.androidagent.ui.MainActivity;
import net.jallanor.lmm.androidagent.ui.dialog.LmmTBDialogFragment;
import net.jallanor.lmm.androidagent.ui.progress.ApiProgress;
import net.jallanor.lmm.androidagent.util.JallanorUtils;
import net.jallanor.lmm.androidagent.util.LMMLog;
import net.jallanor.lmm.androidagent.util.LmmPreference;

/**
 * Acts as click listener for the option and update buttons, and as the REST observer that
 * AndroidApi calls with version responses.
 */
public class MainFragment extends Fragment implements View.OnClickListener, RestCommandObserver {

    /**
     * The host activity must implement this: onAttach casts the activity to it, so an activity
     * without it fails there with a ClassCastException.
     */
    public interface MainFragmentListner {

        void onReqChangeFragment(MainActivity.FragmentID id);

        void onReqDataUpdate();

        void onReqDeviceUpdate();

        void onReqCheckAutoRunEvent();

        void openDrawerLayout();


        void closeDrawerLayout();

        void enableDrawerLayout();

        void disableDrawerLayout();


    }

    private Context mContext;

    private MainFragmentListner mMainActivity;

    /**
     * Static, so it is shared by every instance and survives re-creation. It is set when display
     * data arrives and cleared on logout and manual login, and onResume asks for fresh data only
     * while it is true.
     */
    private static boolean isDisplayUpdate = false;


    /**
     * A one-shot request: setShowUpdateDialog sets it and the next onResume clears it and shows
     * the dialog once.
     */
    private static boolean isShowUpdateDialog = false;

    private AndroidApi mAndroidApi;
    private LmmProperties mLmmProperties;
    private GlobalStorage mGlobalStorage;

    private AnySupportCustomDialogFragment mAnySupportCustomDialog;
    private ApiProgress updateProgress;
    /**
     * The download folder on the update site, built in onCreateView; executeUpdate appends "/" and
     * the target file name.
     */
    private String fileURL;
    /**
     * Save_Path is the app's external files directory with a trailing separator, or stays null
     * when storage is not mounted, and then executeUpdate and showDownloadFile do nothing.
     * Target_File_Name comes from the server response, e.g. "lmmse_1.3.apk".
     */
    private String Save_Path, Target_File_Name = "", File_Name = "";
    private DownloadThread dThread;
    private LmmTBDialogFragment updateAddOnDialog;
    /**
     * The installed version from package info. If the lookup fails it stays empty, and the "_" +
     * versionName + "_" tests in restUpdate then look for "__".
     */
    private String versionName = "";
    // Android 버전에 대한 접속 주소를 받아온 이후 다운로드 스레드에서 이후 작업을 처리한다.
    private Handler mAfterDown = new Handler() {
        // Runs on the looper of the thread that built the fragment, so DownloadThread can hand its
        // result back to UI code. what 0 means the download failed and 1 means the file was fully
        // written.
        public void handleMessage(android.os.Message msg) {

            // The progress is dismissed first, whatever the outcome.
            if (updateProgress != null && updateProgress.isShowing()) {
                updateProgress.dismiss();
            }

            try {
                switch (msg.what) {
                    case 0: // 다운로드 실패 또는 파일이 없는 경우
                        Toast.makeText(mContext, getResources().getString(R.string.version_update_fail4), Toast.LENGTH_SHORT).show();
                        getActivity().moveTaskToBack(true);
                        break;
                    case 1:

                        showDownloadFile();
                        break;
                }
            } catch (Exception e) {
                // Reached, for example, when the fragment is detached and getResources throws; the
                // app is still sent to the back.
                getActivity().moveTaskToBack(true);
            }
        }
    };

    private ImageView sessionStateImage;
    private TextView sessionStateTw;
    private ImageView optionBtn;
    private TextView cpuUsageTw;
    private TextView hddUsageTw;
    private TextView memUsageTw;
    private TextView runningTimeTw;

    private TextView phyMemTw;
    private TextView phyHddTw;
    private TextView macAddressTw;
    private TextView netMaskTw;

    private ProgressBar cpuUsageProgress;
    private ProgressBar memUsageProgress;
    private ProgressBar hddUsageProgress;
    private Button UpdateBtn;

    private LmmTBDialogFragment updateConfirmDialog;

    private BroadcastReceiver mAccessibilityServiceReceiver = null;

    // Launcher for Accessibility 설정
    private ActivityResultLauncher<Intent> accessibilityPermissionLauncher = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Stored so that every later callback to the activity goes through the listener interface.
        mMainActivity = (MainFragmentListner) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_main, container, false);


        sessionStateTw = (TextView) view.findViewById(R.id.mainSessionStateContent);
        sessionStateImage = (ImageView) view.findViewById(R.id.mainSessionStateImage);
        optionBtn = (ImageView) view.findViewById(R.id.optionBtn);
        cpuUsageProgress = (ProgressBar) view.findViewById(R.id.progress_cpu_usage);
        hddUsageProgress = (ProgressBar) view.findViewById(R.id.progress_hdd_usage);
        memUsageProgress = (ProgressBar) view.findViewById(R.id.progress_mem_usage);

        cpuUsageTw = (TextView) view.findViewById(R.id.main_cpu_usage_text);
        hddUsageTw = (TextView) view.findViewById(R.id.main_hdd_usage_text);
        memUsageTw = (TextView) view.findViewById(R.id.main_mem_usage_text);

        runningTimeTw = (TextView) view.findViewById(R.id.main_running_time_text);

        phyMemTw = (TextView) view.findViewById(R.id.main_phy_mem_text);
        phyHddTw = (TextView) view.findViewById(R.id.main_phy_hdd_text);
        macAddressTw = (TextView) view.findViewById(R.id.main_mac_address_text);
        netMaskTw = (TextView) view.findViewById(R.id.main_net_mask_text);
        UpdateBtn = (Button) view.findViewById(R.id.updateBtn);

        // Shown while a version request is in flight and dismissed by restUpdate or mAfterDown.
        updateProgress = new ApiProgress(getActivity(), getResources().getString(R.string.default_text), View.GONE);

        mContext = getActivity();

        mLmmProperties = LmmProperties.getInstance();
        mGlobalStorage = GlobalStorage.getInstance();

        // Shared client instance. This fragment registers as an observer here and removes itself
        // in onDestroy, so callbacks stop after destruction.
        // The update site is the PREF_UPDATE_ADDRESS setting, by default the vendor's.
        String updateAddress = new LmmPreference(getActivity()).getValue("PREF_UPDATE_ADDRESS", "https://ss.vendor.example");
        // With update address A, the folder is A + "/download/android/program_kr".
        fileURL = updateAddress + "/download/android/program_kr";
        mAndroidApi = AndroidApi.getInstance(updateAddress);
        mAndroidApi.createAsyncHttpClint(false);
        // From here on this fragment receives restUpdate calls, until onDestroy removes it.
        mAndroidApi.registerRestObserver(this);

        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;

            // Assigned here and nowhere else in this class; the download name comes from the
            // server response instead.
            File_Name = "lmmse_" + versionName + ".apk";
        } catch (Exception e) {
        }

        // Save_Path is set only when external storage is mounted, so every later use checks it for
        // null or empty first.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Save_Path = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator;
        }

        // 초기 세션 상태 세팅
        initSessionState();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both buttons share onClick, which dispatches on the view id.
        optionBtn.setOnClickListener(this);
        UpdateBtn.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity-result launcher must be registered before the fragment is started, so it is
        // done in onCreate and not when the launcher is first needed.
        registerAccessibilityPermissionLauncher();
    }


    @Override
    public void onResume() {
        // Data is requested again on resume only after an earlier display update.
        if (isDisplayUpdate) {

            mMainActivity.onReqDataUpdate();
        }

        // The auto-run event is cleared before the request, so it fires once and not on every
        // later resume.
        if (mLmmProperties.getInitAutoRunState()
                && mLmmProperties.getAutoRunEvent()) {

            mLmmProperties.setAutoRunEvent(false);

            mMainActivity.onReqDataUpdate();
        }

        // Both flags are reset on every resume, whatever the branches above did.
        mLmmProperties.setIsPassSplash(false);
        mLmmProperties.setIsAutoRun(false);

        super.onResume();

        // Runs after super.onResume, so the dialog is committed while the fragment is resumed.
        if (isShowUpdateDialog) {
            isShowUpdateDialog = false;
            showUpdateDialog();
        }
    }

    public static void setShowUpdateDialog() {
        isShowUpdateDialog = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The exception is swallowed, which also covers a client that was never set because
            // the view was not created.
            mAndroidApi.removeRestObserver(this);
        } catch (Exception e) {
        }
        // Both helpers check for null and reset their field, so calling them again does nothing.
        unregisterAccessibilityPermissionLauncher();
        unregisterAccessibilityReceiver();
    }

    public void onLogout() {
        isDisplayUpdate = false;
    }

    public void onForceLogout() {

        String msg = getResources().getString(R.string.kms_force_logout);

        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void onAuthFailLogout(int nErr) {

        String msg = getResources().getString(R.string.kms_auth_fail_logout);
        // Codes 231, 270 and 272 choose their own message; any other code keeps the generic
        // auth-fail text.
        switch (nErr) {
            case 231:
                msg = getResources().getString(R.string.login_fail_not_enough_license);
                break;
            case 270:
                msg = getResources().getString(R.string.login_fail_license_expired);
                break;
            case 272:
                msg = getResources().getString(R.string.kms_login_fail);
        }


        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * back key에 대한 처리
     */
    public void onBackPressed() {

        getActivity().moveTaskToBack(true);
    }

    private void initSessionState() {

        // Starts from the connection flag held in GlobalStorage; later changes arrive through
        // onUpdateSessionState.
        onUpdateSessionState(mGlobalStorage.getServerConn());
    }

    public void onUpdateSessionState(boolean isConnect) {

        // Errors are dropped, e.g. when the fragment is not attached and getResources throws.
        try {
            // 상태에 따라 텍스트뷰 및 이미지를 세팅함
            if (isConnect) {
                sessionStateTw.setText(getResources().getString(R.string.drawer_title_session_state_connect));
                sessionStateImage.setImageResource(R.drawable.connected);
            } else {

                sessionStateTw.setText(getResources().getString(R.string.drawer_title_session_state_disconnect));
                sessionStateImage.setImageResource(R.drawable.disconnected);
            }
        } catch (Exception e) {
        }
    }


    public void onManualLoginSuccess() {

        // The handler uses the calling thread's looper; the work runs one second after login.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // Clearing the flag stops onResume from asking for data until new data
                    // arrives. The progress is shown here and dismissed by restUpdate.
                    isDisplayUpdate = false;
                    if (updateProgress != null) {
                        updateProgress.show();
                    }

                    // GET_ANDROID_INFO is the plain check: restUpdate asks the user before
                    // downloading.
                    mAndroidApi.GetAndroidVersionURL(getActivity(), ProtocolRest.GET_ANDROID_INFO);

                    mMainActivity.onReqDeviceUpdate();


                } catch (Exception e) {

                    LMMLog.e("LinkMeMine", "onManualLoginSuccess : " + e);
                }
            }
        }, 1000);
    }

    public void onSetDisplayData(MainDisplayData displayData) {

        // A null update is ignored and leaves isDisplayUpdate unchanged.
        if (displayData == null) return;

        try {
            // Set first, so onResume requests data again even if a view update below throws.
            isDisplayUpdate = true;

            // The views are null until onCreateView has run, so each one is checked before use.
            if (cpuUsageProgress != null) {
                cpuUsageProgress.setProgress(displayData.getCpuUsage());
            }
            if (hddUsageProgress != null) {
                hddUsageProgress.setProgress(displayData.getHddUsage());
            }
            if (memUsageProgress != null) {
                memUsageProgress.setProgress(displayData.getMemUsage());
            }

            if (cpuUsageTw != null) {
                // The value is written as the int followed by the percent_str resource.
                cpuUsageTw.setText(displayData.getCpuUsage() + getResources().getString(R.string.percent_str));
            }
            if (hddUsageTw != null) {
                hddUsageTw.setText(displayData.getHddUsage() + getResources().getString(R.string.percent_str));
            }
            if (memUsageTw != null) {
                memUsageTw.setText(displayData.getMemUsage() + getResources().getString(R.string.percent_str));
            }

            // A null value leaves the text field's previous content in place.
            if (runningTimeTw != null && displayData.getRunningTime() != null) {

                runningTimeTw.setText(displayData.getRunningTime());
            }


            if (phyMemTw != null && displayData.getPhyMem() != null) {

                phyMemTw.setText(displayData.getPhyMem() + getResources().getString(R.string.MegaByte_str));
            }

            if (phyHddTw != null && displayData.getPhyHdd() != null) {
                phyHddTw.setText(displayData.getPhyHdd() + getResources().getString(R.string.MegaByte_str));
            }

            if (macAddressTw != null && displayData.getMacAddr() != null) {
                macAddressTw.setText(displayData.getMacAddr());
            }
            if (netMaskTw != null && displayData.getNetMask() != null) {
                netMaskTw.setText(displayData.getNetMask());
            }

        } catch (Exception e) {
            LMMLog.e("LinkMeMine", "onSetDisplayData : " + e);
        }

    }

    @Override
    public void onClick(View view) {

        if (view == null) return;

        try {
            int id = view.getId();

            switch (id) {
                case R.id.optionBtn:

                    LMMLog.e("LinkMeMine", "onClick optionBtn");
                    // Asks the activity for fresh device data before the drawer opens.
                    mMainActivity.onReqDeviceUpdate();
                    mMainActivity.openDrawerLayout();
                    break;

                case R.id.updateBtn:
                    // The dialog's OK sends the forced request, whose response then downloads
                    // without asking again.
                    showUpdateDialog();
                    break;
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void restUpdate(short command, String errMsg, Message message) {
        try {

            switch (command) {
                // Falls through: both commands share the parsing below, and the command only
                // chooses between asking and downloading.
                case ProtocolRest.GET_ANDROID_INFO:

                    // 수동 업데이트 체크
                case ProtocolRest.GET_ANDROID_INFO_FORCE_UPDATE:


                    // A null message returns at once and leaves the progress showing.
                    if (message == null) return;


                    if (updateProgress != null && updateProgress.isShowing()) {

                        updateProgress.dismiss();
                    }

                    // In remote-control mode a missing add-on or disabled accessibility stops the
                    // update check here, and the version response is dropped.
                    if (AnySupportProperties.getInstance().isLollipopControl()) {
                        // 원격제어 Addon 설치를 먼저 유도함
                        if (!AnySupportUtil.checkApplicationInstall(getActivity(), AnySupportProperties.getInstance().getAddonPackageName())) {

                            showAddonUpdateDialog();
                            return;
                        }
                        // 서비스에 대한 설정이 활성화 되지 않은 경우 먼저 우선적으로 확인함
                        else if (checkAccessibility()) {

                            return;
                        }
                    }


                    // If the "response" key is missing, getString returns null and split throws,
                    // so the outer catch shows version_update_fail3.
                    String updateCheck = message.getData().getString("response");
                    // The response is a comma-separated list. The first entry that matches a
                    // branch decides the outcome, and every branch returns. The branches are
                    // tested in this order: forced update for another version, normal update,
                    // already up to date. The version is matched whole, between its '_'s, so
                    // "1.2" does not match "lmmse_1.2.3_force".
                    String[] url_array = updateCheck.split(",");

                    // Example: installed "1.2" and response "lmmse_1.3_force,lmmse_1.2_normal".
                    // The first entry has "lmmse_", lacks "_1.2_" and has "force", so
                    // Target_File_Name becomes "lmmse_1.3.apk".
                    for (String updateUrl : url_array) {
                        if (updateUrl.contains("lmmse_")
                                && !updateUrl.contains("_" + versionName + "_") && updateUrl.contains("force")) {

                            // "lmmse_1.3_force" splits into "lmmse", "1.3" and "force". An entry
                            // with no "_" after the prefix throws ArrayIndexOutOfBounds, which the
                            // outer catch handles.
                            String[] up_array = updateUrl.split("_");
                            Target_File_Name = up_array[0] + "_" + up_array[1] + ".apk";

                            // The user-confirmed request (111) downloads; the others ask first.
                            if (command == ProtocolRest.GET_ANDROID_INFO_FORCE_UPDATE) {
                                executeUpdate();
                            } else {
                                showUpdateDialog();
                            }
                            return;
                        } else if (updateUrl.contains("lmmse_") && updateUrl.contains("normal")) {

                            // Unlike the force branch, this one has no version test, so a normal
                            // entry naming the installed version also matches and the button logic
                            // below filters it.
                            if (updateProgress != null && updateProgress.isShowing()) {

                                updateProgress.dismiss();
                            }

                            // A parse error here is only printed, so the download or move-to-back
                            // step below still runs.
                            try {

                                String[] up_array = updateUrl.split("_");
                                Target_File_Name = up_array[0] + "_" + up_array[1] + ".apk";

                                String newVersion = up_array[1];

                                if (UpdateBtn != null) {
                                    // Example: "lmmse_1.3_normal" with "1.2" installed shows
                                    // "label ( 1.2 → 1.3 )" when compareVersions ranks 1.3 above
                                    // 1.2; otherwise the button keeps its current state.
                                    if (newVersion != null && JallanorUtils.compareVersions(newVersion, versionName) > 0) {
                                        String buttonText = String.format("%s ( %s → %s )",
                                                getString(R.string.version_update_btn_text),
                                                versionName,
                                                up_array[1]);

                                        UpdateBtn.setText(buttonText);
                                        UpdateBtn.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                            // The confirmed request downloads right away. A plain check only moves
                            // the task back, and the update button is the way to update later.
                            if (command == ProtocolRest.GET_ANDROID_INFO_FORCE_UPDATE) {

                                executeUpdate();

                            } else {
                                getActivity().moveTaskToBack(true);
                            }

                            return;
                        } else if (updateUrl.contains("lmmse_") && updateUrl.contains("_" + versionName + "_")) {

                            if (updateProgress != null && updateProgress.isShowing()) {

                                updateProgress.dismiss();
                            }

                            Toast.makeText(mContext, getResources().getString(R.string.version_update_latest_version), Toast.LENGTH_SHORT).show();
                            getActivity().moveTaskToBack(true);

                            return;
                        }

                    }

                    // No entry matched, e.g. an empty response or entries without "lmmse_".
                    if (updateProgress != null && updateProgress.isShowing()) {

                        updateProgress.dismiss();
                    }

                    Toast.makeText(mContext, getResources().getString(R.string.version_update_fail5), Toast.LENGTH_SHORT).show();
                    getActivity().moveTaskToBack(true);

                    break;

                // The request itself failed.
                case ProtocolRest.GET_ANDROID_INFO_FAIL:
                    if (updateProgress != null && updateProgress.isShowing()) {

                        updateProgress.dismiss();
                    }

                    Toast.makeText(mContext, getResources().getString(R.string.version_update_fail2), Toast.LENGTH_SHORT).show();
                    getActivity().moveTaskToBack(true);

                    break;

                // Any other command also dismisses the progress and sends the app to the back.
                default:

                    if (updateProgress != null && updateProgress.isShowing()) {

                        updateProgress.dismiss();
                    }

                    getActivity().moveTaskToBack(true);
                    break;
            }

        } catch (Exception e) {

            // Covers parse errors and calls made while the fragment is detached.
            Log.e("LinkMeMine", "MainFragment restUpdate exception : " + e.getMessage());
            if (updateProgress != null && updateProgress.isShowing()) {

                updateProgress.dismiss();
            }

            Toast.makeText(mContext, getResources().getString(R.string.version_update_fail3), Toast.LENGTH_SHORT).show();
            getActivity().moveTaskToBack(true);

        }

    }

    private void showUpdateDialog() {
        try {

            // Any earlier dialog is dismissed and replaced, so the field always holds the current
            // one.
            if (updateConfirmDialog != null) {

                updateConfirmDialog.dismiss();
                updateConfirmDialog = null;
            }

            String message = getResources().getString(R.string.dialog_message_update_confirm1) + getResources().getString(R.string.dialog_message_update_confirm2);

            updateConfirmDialog = new LmmTBDialogFragment();
            // Not cancelable, so the user must choose OK or Cancel.
            updateConfirmDialog.setCancelable(false);

            updateConfirmDialog.setTitleText(getResources().getString(R.string.dialog_title_default));
            updateConfirmDialog.setMessageText(message);
            updateConfirmDialog.setOkOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    updateConfirmDialog.dismiss();

                    if (updateProgress != null) {
                        updateProgress.show();
                    }

                    // Sends GET_ANDROID_INFO_FORCE_UPDATE, whose response in restUpdate goes
                    // straight to executeUpdate.
                    executeUpdateApi();
                }
            });
            updateConfirmDialog.setCancelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    updateConfirmDialog.dismiss();
                    // Declining leaves the app installed as it is and sends the task to the back.
                    getActivity().moveTaskToBack(true);
                }
            });

            updateConfirmDialog.show(getFragmentManager(), "CheckUpdate");

        } catch (Exception e) {

            LMMLog.e("LinkMeMine", "showUpdateDialog exception : " + e);
        }
    }

    private void showAddonUpdateDialog() {
        try {

            // Same replace-the-previous pattern as showUpdateDialog.
            if (updateAddOnDialog != null) {

                updateAddOnDialog.dismiss();
                updateAddOnDialog = null;
            }


            updateAddOnDialog = new LmmTBDialogFragment();
            updateAddOnDialog.setCancelable(false);

            updateAddOnDialog.setTitleText(getResources().getString(R.string.dialog_title_default));
            updateAddOnDialog.setMessageText(getResources().getString(R.string.dialog_msg_addon_install_confirm));

            updateAddOnDialog.setOkOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    updateAddOnDialog.dismiss();

                    // 플레이스토어에서 유니버셜 애드온 설치를 유도함
                    AnySupportUtil.installAppFromMarket(getActivity(), AnySupportProperties.getInstance().getAddonPackageName());
                }
            });
            updateAddOnDialog.setCancelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    updateAddOnDialog.dismiss();
                    getActivity().moveTaskToBack(true);
                }
            });

            updateAddOnDialog.show(getFragmentManager(), "CheckAddOnUpdate");

        } catch (Exception e) {

            LMMLog.e("LinkMeMine", "showUpdateAddOnDialog exception : " + e);
        }
    }

    public void executeUpdateApi() {
        // Does nothing if the client was never set.
        if (mAndroidApi != null) {
            mAndroidApi.GetAndroidVersionURL(getActivity(), ProtocolRest.GET_ANDROID_INFO_FORCE_UPDATE);
        }
    }

    private void executeUpdate() {

        File saveDir;
        // Without a save path or a target name it returns without a toast or any message to
        // mAfterDown.
        if (Save_Path != null && !Save_Path.isEmpty() && Target_File_Name != null && !Target_File_Name.isEmpty()) {

            Toast.makeText(getActivity(), getString(R.string.version_update_start), Toast.LENGTH_SHORT).show();

            try {
                saveDir = new File(Save_Path);
                if (!saveDir.exists()) {
                    // mkdir creates only the last directory level.
                    saveDir.mkdir();
                }

                File targetFile = new File(Save_Path + Target_File_Name);
                if (targetFile.exists()) {
                    // A leftover file from an earlier attempt is removed, so the new download
                    // writes a fresh file.
                    targetFile.delete();
                }

                // Example: fileURL + "/lmmse_1.3.apk" is saved to Save_Path + "lmmse_1.3.apk".
                dThread = new DownloadThread(fileURL + "/" + Target_File_Name, Save_Path + Target_File_Name);
                dThread.start();

            } catch (Exception e) {

                Log.e("LinkMeMine", "executeUpdate exception : " + e.getMessage());
            }

        } // end if
    } // end executeUpdate

    /**
     * An inner class, so run can post to the fragment's mAfterDown. It sends 1 after the file is
     * written and closed, and 0 on a malformed URL or an I/O error.
     */
    public class DownloadThread extends Thread {
        String ServerUrl;
        String LocalPath;

        DownloadThread(String serverPath, String localPath) {
            ServerUrl = serverPath;
            LocalPath = localPath;
        }

        public void run() {

            URL myURL;
            try {
                myURL = new URL(ServerUrl);

                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();

                // When the length is known the buffer holds the whole file, so a 2,000,000-byte
                // APK gets a 2,000,000-byte array.
                int filesize = conn.getContentLength();
                // Content length is -1 when the server does not send it
                byte[] tmpByte = new byte[filesize > 0 ? filesize : 8192];

                InputStream is = conn.getInputStream();
                File file = new File(LocalPath);
                FileOutputStream fos = new FileOutputStream(file);
                while (true) {
                    int read = is.read(tmpByte);
                    // Stops when read returns -1 at end of stream, or 0; each chunk is written
                    // with the count that was actually read.
                    if (read <= 0) {
                        break;
                    }
                    fos.write(tmpByte, 0, read); // file 생성
                }

                is.close();
                fos.close();
                conn.disconnect();

                // Sent only after both streams are closed, so the handler sees the complete file.
                mAfterDown.sendEmptyMessage(1);

            } catch (MalformedURLException e) {
                Log.e("LinkMeMine", "DownloadThread MalformedURLException : " + e.getMessage());
                mAfterDown.sendEmptyMessage(0);
            } catch (IOException e) {

                Log.e("LinkMeMine", "DownloadThread IOException : " + e.getMessage());
                mAfterDown.sendEmptyMessage(0);
            }
        }
    }

    private void showDownloadFile() {

        // Same preconditions as executeUpdate; the path is rebuilt from the same two fields.
        if (Save_Path != null && !Save_Path.isEmpty() && Target_File_Name != null && !Target_File_Name.isEmpty()) {

            File apkFile = new File(Save_Path + Target_File_Name);

            Log.e("LinkMeMine", "Run showDownloadFile [" + Save_Path + Target_File_Name + "]");

            Toast.makeText(getActivity(), getString(R.string.version_download_success), Toast.LENGTH_SHORT).show();

            try {

                // The APK must carry this app's package name and signatures; otherwise the method
                // logs, returns and leaves the file on disk.
                if (!isSignedLikeThisApp(apkFile)) {
                    Log.e("LinkMeMine", "showDownloadFile : package or signature mismatch [" + Save_Path + Target_File_Name + "]");
                    return;
                }

                int uid = android.os.Process.myUid();
                // system uids install silently through a PackageInstaller session
                if (uid == 0 || uid == android.os.Process.SYSTEM_UID || uid == android.os.Process.PHONE_UID || uid == android.os.Process.BLUETOOTH_UID) {

                    // The session path writes the APK into one session stream, syncs it and
                    // commits. No install dialog is shown on this path.
                    PackageInstaller packageInstaller = mContext.getPackageManager().getPackageInstaller();
                    PackageInstaller.SessionParams params =
                            new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    int sessionId = packageInstaller.createSession(params);

                    PackageInstaller.Session session = packageInstaller.openSession(sessionId);

                    // The try-with-resources closes both streams before commit, as
                    // PackageInstaller requires all session write streams to be closed first.
                    try (InputStream in = new FileInputStream(apkFile.getAbsolutePath());
                         OutputStream out = session.openWrite("COSU", 0, -1)) {
                        byte[] buffer = new byte[65536];
                        int c;
                        while ((c = in.read(buffer)) != -1) {
                            out.write(buffer, 0, c);
                        }

                        session.fsync(out);
                    }

                    // The commit result is delivered to this app's launch intent. Using sessionId
                    // as the request code keeps each session's PendingIntent separate.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getApplicationContext().getPackageName());

                    // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, sessionId, intent, PendingIntent.FLAG_IMMUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT);
                    IntentSender statusReceiver = pendingIntent.getIntentSender();

                    session.commit(statusReceiver);

                    Log.e("LinkMeMine", "Updating showDownloadFile [" + Save_Path + Target_File_Name + "]");

                } else {

                    Intent apkInstall = new Intent(Intent.ACTION_VIEW);
                    Uri fileURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", apkFile);

                    apkInstall.setDataAndType(fileURI, "application/vnd.android.package-archive");

                    // Read and write access is granted to every activity that can handle the
                    // install intent.
                    List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(apkInstall, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : resInfoList)
                        mContext.grantUriPermission(info.activityInfo.packageName, fileURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // setFlags replaces all earlier flags, so the URI grant flags are set again
                    // here alongside NEW_TASK and CLEAR_TOP.
                    apkInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    getActivity().startActivity(apkInstall);
                }
            } catch (Exception e) {

                Log.e("LinkMeMine", String.format("[showDownloadFile] App install failed <error : %s>", e.toString()));
                e.printStackTrace();
            }

        }

    }

    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        // Returns false if the archive cannot be parsed, names another package or has no
        // signatures.
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !mContext.getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element and in order, against those
            // of the installed package.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 사용자 접근 허용 설정
     */
    public boolean checkAccessibility() {

        // Returns true only when the universal add-on is in use and accessibility is off. In that
        // case it has started the add-on activity, and the caller stops its own work.
        if (AnySupportProperties.getInstance().isUseUniversalAddon()
                && !AnySupportUtil.isAccessibilitySettingsOn(getActivity())) {

            // The receiver is registered before the add-on starts, so a connection broadcast sent
            // while it runs is received.
            registerAccessibilityReceiver();

            startAccessibilityAddOn();

            return true;
        }

        return false;
    }

    private void registerAccessibilityReceiver() {
        try {


            // The null check keeps the receiver from being registered twice.
            if (mAccessibilityServiceReceiver == null) {
                mAccessibilityServiceReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {

                        if (intent.getAction().equals("net.jallanor.lmmse.androidagent.ACCESSIBILITY_SERVICE_CONNECTED")) {

                            // On connection, if the setting is really on, MainActivity is brought
                            // to the front; CLEAR_TOP with SINGLE_TOP reuses the existing
                            // instance.
                            if (AnySupportUtil.isAccessibilitySettingsOn(getActivity())) {

                                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainIntent);
                            }
                        }
                    }
                };

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("net.jallanor.lmmse.androidagent.ACCESSIBILITY_SERVICE_CONNECTED");

                // On Android 13 and later, registerReceiver needs an explicit export flag; this
                // receiver is exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    getActivity().registerReceiver(mAccessibilityServiceReceiver, intentFilter, Context.RECEIVER_EXPORTED);

                } else {
                    getActivity().registerReceiver(mAccessibilityServiceReceiver, intentFilter);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterAccessibilityReceiver() {
        if (mAccessibilityServiceReceiver != null) {

            try {
                getActivity().unregisterReceiver(mAccessibilityServiceReceiver);
            } catch (Exception e) {

                e.printStackTrace();
            }
            // Cleared after unregistering, so a later call does nothing and a later registration
            // builds a new receiver.
            mAccessibilityServiceReceiver = null;
        }
    }

    private void startAccessibilityAddOn() {
        Intent intent;
        try {

            try {
                intent = new Intent();
                intent.setClassName("net.jallanor.lmmse.androidagent"
                        , "net.jallanor.anysupport.addon.AddOnActivity");

                // Launched through the result launcher, so its callback checks the setting when
                // the add-on activity returns.
                accessibilityPermissionLauncher.launch(intent);
            } catch (android.content.ActivityNotFoundException e) {

                try {
                    // When the add-on activity is missing, the market URI is tried first and the
                    // web page second.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.jallanor.lmmse.androidagent")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.jallanor.lmmse.androidagent")));
                }
            }

        } catch (Exception e) {
            // Also catches the NullPointerException from a launcher that was already unregistered
            // in onDestroy.
            e.printStackTrace();
        }
    }

    private void registerAccessibilityPermissionLauncher() {
        if (accessibilityPermissionLauncher == null) {
            accessibilityPermissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // If accessibility is now on, the task goes to the back after two seconds;
                        // if not, the retry dialog is shown.
                        if (AnySupportUtil.isAccessibilitySettingsOn(getActivity())) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().moveTaskToBack(true);
                                }
                            }, 2000);
                        } else {
                            showAlertDialog(getResources().getString(R.string.dialog_single_fail_accessibility_permissions));
                        }
                    });
        }
    }

    private void unregisterAccessibilityPermissionLauncher() {
        if (accessibilityPermissionLauncher != null) {
            // unregister frees the launcher's registry entry; the field is nulled so a second call
            // does nothing.
            accessibilityPermissionLauncher.unregister();
            accessibilityPermissionLauncher = null;
        }
    }

    private void showAlertDialog(String message) {
        // Only one dialog at a time: the field is non-null while it is up, and both buttons clear
        // it.
        if (mAnySupportCustomDialog == null) {
            mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
                    .setDialogMessage(message)
                    .setOKButton(getResources().getString(R.string.dialog_btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mAnySupportCustomDialog.dismissAllowingStateLoss();
                            mAnySupportCustomDialog = null;
                            // OK gives up and sends the task to the back.
                            getActivity().moveTaskToBack(true);
                        }
                    }).setCancelButton(getResources().getString(R.string.dialog_single_retry_permissions), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mAnySupportCustomDialog.dismissAllowingStateLoss();
                            // Retry starts the add-on again, and if it fails again the result
                            // callback shows a new dialog.
                            startAccessibilityAddOn();

                            mAnySupportCustomDialog = null;
                        }
                    }).build();
            mAnySupportCustomDialog.setCancelable(false);

            // The dialog is built but not shown if the fragment is no longer attached.
            if (getActivity() != null) {

                mAnySupportCustomDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }
}
