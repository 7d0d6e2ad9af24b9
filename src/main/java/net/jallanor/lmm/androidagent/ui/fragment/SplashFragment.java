/*
 * Runs the startup gate that takes the user through a fixed chain of access checks before handing
 * control to the login screen. After the service connects and the host activity has attached,
 * checkMainAppUpdate checks, in order, runtime permissions, all-files access, overlay drawing and
 * the battery-optimisation whitelist. Any check that is not yet met launches a system request and
 * returns false, and that request's result callback re-enters the chain at the remaining checks.
 * When every check passes, checkCompleteAndMoveNextPage asks the host to switch fragments and
 * records that the splash was passed. A denial shows a dialog whose retry button restarts the
 * chain and whose cancel button finishes the activity.
 */
package net.jallanor.lmm.androidagent.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.ui.MainActivity;
import net.jallanor.lmm.androidagent.ui.dialog.LmmOBDialogFragment;
import net.jallanor.lmm.androidagent.ui.dialog.LmmTBDialogFragment;
import net.jallanor.lmm.androidagent.util.JallanorUtils;
import net.jallanor.lmm.androidagent.util.LMMLog;

public class SplashFragment extends Fragment {
    /**
     * The host activity must implement this, because onAttach casts the activity to it and a host
     * without it fails with ClassCastException.
     */
    public interface SplashFragmentListner {
        void onReqChangeFragment(MainActivity.FragmentID id);
    }

    /**
     * Used below API 33; from API 33 the next list replaces it, dropping the two storage
     * permissions and adding notification posting.
     */
    private static final String[] REQUEST_PERMISSIONS_LIST = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] REQUEST_PERMISSIONS_LIST_SDK33 = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Request codes compared in onActivityResult; the battery code is also passed to
     * startActivityForResult from the whitelist dialog.
     */
    private static final int REQUEST_PERMISSIONS = 0x01;
    private static final int REQUEST_OVERLAY_PERMISSION = 0x02;
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 0x03;
    private static final int REQUEST_ALLFILES_PERMISSIONS = 0x04;
    /**
     * Set when the whitelist dialog is first built and never cleared, so runWhiteListProcess shows
     * that dialog at most once per fragment instance.
     */
    AlertDialog.Builder whiteListDialog = null;

    private SplashFragmentListner mMainActivity;
    private AnySupportCustomDialogFragment mAnySupportCustomDialog;
    private Handler mHandler;
    private LmmProperties mLmmProperties;
    /**
     * Doubles as the monitor that onServiceConnected waits on; onAttach sets it to true and wakes
     * the waiter.
     */
    private AtomicBoolean mMainActivityAttached = new AtomicBoolean();

    private LmmOBDialogFragment mLmmOBDialogFragment;
    private LmmTBDialogFragment mLmmTBDialogFragment;

    public SplashFragment() {
        mLmmProperties = LmmProperties.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (SplashFragmentListner) activity;
        // A Handler made without a Looper argument binds to the looper of the calling thread,
        // which is the one running onAttach.
        mHandler = new Handler();
        // The flag is set under the same lock before notifyAll, so a thread already waiting wakes
        // up and a later caller sees true and skips the wait.
        synchronized (mMainActivityAttached) {
            mMainActivityAttached.set(true);
            mMainActivityAttached.notifyAll();
        }
    }

    @Override
    public void onDestroy() {

        try {
            if(mAnySupportCustomDialog != null) {
                try {
                    // dismiss throws once the fragment state has been saved; the fallback
                    // dismisses without committing state, and the outer catch keeps onDestroy
                    // reaching super.onDestroy.
                    mAnySupportCustomDialog.dismiss();
                }catch (Exception e) {
                    mAnySupportCustomDialog.dismissAllowingStateLoss();
                }

                mAnySupportCustomDialog = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        } //end of try

        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_splash_lmm, container, false);
    }

    /**
     * Blocks the calling thread until onAttach has run, then starts the check chain. If the wait
     * is interrupted it logs and finishes the activity, then still falls through to
     * checkMainAppUpdate.
     */
    public void onServiceConnected() {
        synchronized (mMainActivityAttached) {
            if (!mMainActivityAttached.get()) {
                try {
                    // A single wait with no loop; one notifyAll from onAttach releases it.
                    mMainActivityAttached.wait();
                }
                catch (InterruptedException e) {
                    LMMLog.v("LinkMeMine", String.format("[Main] Service Connect Wait <error : %s>", e.toString()));
                    getActivity().finish();
                }
            }
        }

        checkMainAppUpdate();
    }

    /**
     * Each check returns true only when its condition already holds, so each nested step runs only
     * after all earlier ones pass. For example, with runtime permissions and all-files access
     * granted but overlays not allowed, the first two return true, the overlay check opens the
     * settings screen and returns false, and overlayPermissionLauncher continues the chain later.
     */
    private void checkMainAppUpdate() {
        if(checkAndRequestPermission(getActivity(), REQUEST_PERMISSIONS)) {
            if(checkAndRequestAllFilePermission(getActivity(), REQUEST_ALLFILES_PERMISSIONS)) {
                if (checkAndRequestSystemOveray(getActivity(), REQUEST_OVERLAY_PERMISSION)) {
                    // When JallanorUtils.getWhiteList reports false, the whitelist dialog comes
                    // first; otherwise the chain completes at once.
                    if (!JallanorUtils.getWhiteList(getActivity())) {
                        runWhiteListProcess();
                    } else {
                        checkCompleteAndMoveNextPage();
                    }
                }
            }
        }
    }

    /**
     * Final step on every path: it switches to the login fragment and sets the splash-passed flag.
     * On a matching manufacturer it then calls either activateKLM or activateElm, depending on
     * checkUseOfKnoxSDK.
     */
    private void checkCompleteAndMoveNextPage() {
        mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_LOGIN);
        mLmmProperties.setIsPassSplash(true);

        if (AnySupportProperties.getManufacturer().equalsIgnoreCase("samsung1")) {
            if(AnySupportProperties.checkUseOfKnoxSDK()){
                AnySupportUtil.activateKLM(getActivity());
            }else{
                AnySupportUtil.activateElm(getActivity(), false);
            }
        }
    }

    private boolean runWhiteListProcess() {
        int uid = Process.myUid();
        // Processes running as root or under the system, phone or bluetooth UID skip the dialog
        // and complete directly.
        if (uid == 0 || uid == Process.SYSTEM_UID || uid == Process.PHONE_UID ||
                uid == Process.BLUETOOTH_UID) {
            checkCompleteAndMoveNextPage();
            return true;
        }

        if( whiteListDialog != null) return true;

        whiteListDialog = new AlertDialog.Builder(getActivity());
        whiteListDialog
                .setTitle(getActivity().getResources().getString(R.string.permission_request_title))
                .setMessage(getActivity().getResources().getString(R.string.permission_whitelist_warning_text))
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Completion runs before the settings screen opens, so the login fragment
                        // is requested whatever the user then chooses in that screen.
                        checkCompleteAndMoveNextPage();
                        String action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
                        Intent intent = new Intent(action);
                        String pkgName = getActivity().getPackageName();
                        Uri data = Uri.parse("package:" + pkgName);
                        intent.setData(data);
                        // Started from the activity, not the fragment, so the result reaches the
                        // activity's onActivityResult and gets here only if the activity passes it
                        // on.
                        getActivity().startActivityForResult(intent, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the whitelist request closes the whole activity.
                        getActivity().finish();
                    }
                }).create().show();

        return false;
    }

    /**
     * Overlay result: if overlays are now allowed it continues with runtime permissions, all-files
     * access and the whitelist, skipping the overlay check itself; otherwise it shows the denial
     * dialog. Battery result: if still not whitelisted it calls runWhiteListProcess again,
     * otherwise it checks all-files access and completes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Settings.canDrawOverlays(getActivity())) {
                if (checkAndRequestPermission(getActivity(), REQUEST_PERMISSIONS)) {
                    if(checkAndRequestAllFilePermission(getActivity(), REQUEST_ALLFILES_PERMISSIONS)) {
                        if (!JallanorUtils.getWhiteList(getActivity())) {
                            runWhiteListProcess();
                        } else {
                            checkCompleteAndMoveNextPage();
                        }
                    }
                }
            } else {
                showAlertDialogPermissionDenied(getResources().getString(R.string.dialog_single_fail_overlay_permissions));
            }
        } else if( requestCode == REQUEST_IGNORE_BATTERY_OPTIMIZATIONS ) {
            if(!JallanorUtils.getWhiteList(getActivity())) {
                runWhiteListProcess();
            } else {
                if(checkAndRequestAllFilePermission(getActivity(), REQUEST_ALLFILES_PERMISSIONS)) {
                    checkCompleteAndMoveNextPage();
                }
            }
        }
    }

    /**
     * Registered in a field initializer, because registerForActivityResult must be called before
     * the fragment is created. The callback treats any single denial as failure; for example
     * {READ_PHONE_STATE=true, POST_NOTIFICATIONS=false} stops at the false entry and shows the
     * denial dialog. When all are granted it continues with all-files access, overlay and
     * whitelist.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher
            = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        boolean isAllPermissionsGranted = true;
        for(String permission: result.keySet()) {
            if(result.get(permission) == false) {
                isAllPermissionsGranted = false;
                break;
            }
        }

        //부여되지 않은 권한이 있을때
        if(!isAllPermissionsGranted) {
            showAlertDialogPermissionDenied(getResources().getString(R.string.dialog_single_fail_permissions));
        } else {//모든 권한이 부여됐을때
            if(checkAndRequestAllFilePermission(getActivity(), REQUEST_ALLFILES_PERMISSIONS)) {
                if (checkAndRequestSystemOveray(getActivity(), REQUEST_OVERLAY_PERMISSION)) {
                    if (!JallanorUtils.getWhiteList(getActivity())) {
                        runWhiteListProcess();
                    } else {
                        checkCompleteAndMoveNextPage();
                    }
                }
            }
        }
    });

    /**
     * The result code is not read; the callback re-reads Settings.canDrawOverlays and, if it is
     * now allowed, reruns the chain from runtime permissions without the overlay step.
     */
    private final ActivityResultLauncher<Intent> overlayPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (Settings.canDrawOverlays(getActivity())) {
                    if (checkAndRequestPermission(getActivity(), REQUEST_PERMISSIONS)) {
                        if(checkAndRequestAllFilePermission(getActivity(), REQUEST_ALLFILES_PERMISSIONS)) {
                            if (!JallanorUtils.getWhiteList(getActivity())) {
                                runWhiteListProcess();
                            } else {
                                checkCompleteAndMoveNextPage();
                            }
                        }
                    }
                } else {
                    showAlertDialogPermissionDenied(getResources().getString(R.string.dialog_single_fail_overlay_permissions));
                }
            });

    /**
     * The request is launched only on API 30 and above, so below that the callback does nothing.
     * If all-files access is now held, it continues with runtime permissions, overlay and
     * whitelist; otherwise it shows the denial dialog.
     */
    private final ActivityResultLauncher<Intent> allFileAccessPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    if (checkAndRequestPermission(getActivity(), REQUEST_PERMISSIONS)) {
                        if (checkAndRequestSystemOveray(getActivity(), REQUEST_OVERLAY_PERMISSION)) {
                            if (!JallanorUtils.getWhiteList(getActivity())) {
                                runWhiteListProcess();
                            } else {
                                checkCompleteAndMoveNextPage();
                            }
                        }
                    }
                } else {
                    showAlertDialogPermissionDenied(getResources().getString(R.string.dialog_single_fail_allfileaccess_permissions));
                }
            }
        });

    /**
     * Keeps, in their given order, the permissions that are not yet granted; an empty array means
     * nothing is left to request. For example, with READ_PHONE_STATE granted and
     * POST_NOTIFICATIONS not, the result is {POST_NOTIFICATIONS}.
     */
    public static String[] getRequiredPermissions(Context context, String ... permission) {
        List<String> neededPermissions = new ArrayList<>();
        if (context == null) {
            return neededPermissions.toArray(new String[1]);
        }
        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(p);
            }
        }
        return neededPermissions.toArray(new String[neededPermissions.size()]);
    }

    /**
     * Returns false only after launching a request for the missing permissions. It returns true
     * when nothing is missing, when the activity is already destroyed, or when any step throws, so
     * in those cases the chain moves on.
     */
    public boolean checkAndRequestPermission(Activity activity, int requestPermissions) {

        try {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = getRequiredPermissions(activity, REQUEST_PERMISSIONS_LIST_SDK33);
            } else {
                permissions = getRequiredPermissions(activity, REQUEST_PERMISSIONS_LIST);
            }

            if (permissions.length > 0 && !activity.isDestroyed()) {
                requestPermissionLauncher.launch(permissions);
                return false;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return true;
    }

    /**
     * If overlays are not allowed, opens this app's overlay settings page through
     * overlayPermissionLauncher and returns false.
     */
    public boolean checkAndRequestSystemOveray(Activity activity, int requestSystemOverlayPermission) {
        if (!Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            overlayPermissionLauncher.launch(intent);
            return false;
        }
        return true;
    }

    /**
     * Asks for all-files access only on API 30 and above and only for ordinary app UIDs, the same
     * list runWhiteListProcess exempts; in every other case it returns true straight away.
     */
    private boolean checkAndRequestAllFilePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int uid = Process.myUid();
            if(!(uid == 0 || uid == Process.SYSTEM_UID || uid == Process.PHONE_UID ||
                    uid == Process.BLUETOOTH_UID)) {
                if (!Environment.isExternalStorageManager()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    String pkgName = activity.getPackageName();
                    Uri data = Uri.parse("package:" + pkgName);
                    intent.setData(data);
                    allFileAccessPermissionLauncher.launch(intent);
                    return false;
                }
            }
        }

        return true;
    }

    public void showAlertDialogPermissionDenied(String message) {
        showAlertDialog(message);
    }

    /**
     * Builds a non-cancelable dialog whose retry button reruns the whole chain from runtime
     * permissions and whose cancel button finishes the activity. It is kept in
     * mAnySupportCustomDialog so onDestroy can dismiss it.
     */
    private void showAlertDialog(String message) {
        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
                .setDialogMessage(message)
                .setOKButton(getResources().getString(R.string.dialog_single_retry_permissions), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // dismissAllowingStateLoss does not throw if the state was saved while the
                        // dialog was open.
                        mAnySupportCustomDialog.dismissAllowingStateLoss();

                        if( checkAndRequestPermission(getActivity(), REQUEST_PERMISSIONS)) {
                            if(checkAndRequestAllFilePermission(getActivity(), REQUEST_ALLFILES_PERMISSIONS)) {
                                if (checkAndRequestSystemOveray(getActivity(), REQUEST_OVERLAY_PERMISSION)) {
                                    if( !JallanorUtils.getWhiteList(getActivity()) ) {
                                        runWhiteListProcess();
                                    } else {
                                        checkCompleteAndMoveNextPage();
                                    }
                                }
                            }
                        }
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                })
                .build();

        mAnySupportCustomDialog.setCancelable(false);
        // show needs the fragment manager of a live activity; when detached, the dialog is built
        // but not shown.
        if(getActivity() != null)
            mAnySupportCustomDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Empty, so back presses forwarded here do nothing; leaving this screen goes through the
     * dialogs' cancel buttons or the completed chain.
     */
    public void onBackPressed()
    {
    }
}
