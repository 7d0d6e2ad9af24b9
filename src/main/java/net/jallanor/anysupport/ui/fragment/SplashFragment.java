/*
 * Holds the app's start until the runtime permissions in REQUEST_PERMISSIONS_LIST and the
 * draw-over-other-apps permission are granted, then asks the host activity to switch to the init
 * fragment. The host must implement SplashFragmentListner. onAttach stores the host and signals
 * mMainActivityAttached, so onServiceConnected, which can run before attachment, waits for it. The
 * runtime permissions are checked first; if any is requested, onRequestPermissionsResult continues
 * the chain with the overlay check, whose settings screen reports back through onActivityResult. A
 * denial at either step shows a dialog that either runs the whole chain again or finishes the
 * activity.
 */
package net.jallanor.anysupport.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity.FragmentID;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class SplashFragment extends Fragment {
    // used to request permissions when target sdk version is greater than or equal to 23(M)
    private static final int REQUEST_PERMISSIONS = 0x01;
    private static final int REQUEST_OVERLAY_PERMISSION = 0x02;
    private static final String TAG = "AnySupport";

    /**
     * Set and notified under its own monitor in onAttach and waited on in onServiceConnected, so
     * the listener field is assigned before the waiting thread reads it.
     */
    private AtomicBoolean mMainActivityAttached = new AtomicBoolean();
    /**
     * Filled by casting the host activity in onAttach; a host that does not implement the
     * interface throws ClassCastException there.
     */
    private SplashFragmentListner mMainActivity;
    private Handler mHandler = new Handler();

    private AnySupportCustomDialogFragment mAnySupportCustomDialog;

    public interface SplashFragmentListner {
        void onReqChangeFragment(FragmentID id);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // A screenOrientation resource value of 0 selects the landscape layout; any other value
        // selects the portrait one.
        if(getResources().getInteger(R.integer.screenOrientation) == 0)
        {
            v = inflater.inflate(R.layout.screen_splash_land, container, false);
        }else{
            v = inflater.inflate(R.layout.screen_splash, container, false);
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        synchronized (mMainActivityAttached) {
            mMainActivity = (SplashFragmentListner)activity;
            mMainActivityAttached.set(true);
            mMainActivityAttached.notifyAll();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Passes the activity to CustomResource for the logo and subtitle images once the activity
        // exists.
        CustomResource.setLogoImage(getActivity());
        CustomResource.setSubTitleImage(getActivity());


        super.onActivityCreated(savedInstanceState);
    }

    public void onServiceConnected() {
        synchronized (mMainActivityAttached) {
            // If onAttach has not run yet, this blocks the calling thread until onAttach sets the
            // flag and calls notifyAll; an interrupt is logged and finishes the activity.
            if( !mMainActivityAttached.get() ) {
                try {
                    mMainActivityAttached.wait();
                } catch (InterruptedException e) {
                    AnySupportLog.v(TAG, String.format("[Main] Service Connect Wait <error : %s>", e.toString()));
                    getActivity().finish();
                }
            }
        }

        // check permissions.
        // for Marshmallow.
        if( checkAndRequestPermission(this.getActivity(), REQUEST_PERMISSIONS, REQUEST_PERMISSIONS_LIST)
                && checkAndRequestSystemOveray(this.getActivity(), REQUEST_OVERLAY_PERMISSION)) {
            // Reached only when both checks return true, meaning nothing had to be requested; &&
            // skips the overlay check while runtime permissions are still being requested.
            mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_INIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used; the overlay permission itself is queried again to decide between
        // moving on and showing the denial dialog.
        if( requestCode == REQUEST_OVERLAY_PERMISSION ) {

            if (Settings.canDrawOverlays(this.getActivity())) {
                mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_INIT);

            } else {
                showAlertDialogPermissionDenied();
            }
        }
    }

    /*
     * Permissions required by the app.
     *
     */
    private static final String[] REQUEST_PERMISSIONS_LIST = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Returns only the given permissions that are not yet granted, in their original order; for
     * example, if only READ_PHONE_STATE is granted, the two storage permissions are returned. An
     * empty array means all are granted.
     */
    public static String[] getRequiredPermissions(Context context, String... permissions) {

        List<String> permissionList = new ArrayList<>();

        if (context == null) {
            return permissionList.toArray(new String[1]);
        }
        //Asking permission one by one
        for (String value : permissions) {
            // Check granted permission(permission list)
            if (ContextCompat.checkSelfPermission(context, value) ==
                    PackageManager.PERMISSION_GRANTED) continue;

            permissionList.add(value);
        }
        return permissionList.toArray(new String[permissionList.size()]);
    }



    /**
     * Below API 23 the overlay permission needs no runtime grant, so true is returned. Otherwise a
     * missing permission opens this package's settings screen and returns false; the answer
     * arrives in onActivityResult under REQUEST_OVERLAY_PERMISSION.
     */
    public boolean checkAndRequestSystemOveray(Activity activity, int requestCode)
    {
        //If the draw over permission is not available to share the screen
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            return true;
        } else if (!Settings.canDrawOverlays(this.getActivity())) {
            //Request permission to draw over apps
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            return false;
        }
        return true;
    }

    /*
     * Requests any missing permissions and reports whether all of them are already granted
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @return boolean
     */

    public boolean checkAndRequestPermission(Activity activity, int requestCode, String... permissions) {
        String[] permissionList = getRequiredPermissions(activity, permissions);
        // When the activity is already destroyed, no request is made and true is returned.
        if (permissionList.length > 0 && !activity.isDestroyed()) {
            // The fragment's requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult, not to the activity's.
            requestPermissions(permissionList, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // One denied permission is enough to show the dialog. An empty grantResults passes the
            // loop and goes on to the overlay check.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    showAlertDialogPermissionDenied();
                    return;
                }
            }

            if( checkAndRequestSystemOveray(this.getActivity(), REQUEST_OVERLAY_PERMISSION)) {
                mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_INIT);
            }
        }
    }

    public void showAlertDialogPermissionDenied() {
        showAlertDialog(this.getResources().getString(R.string.dialog_single_fail_permissions));
    }

    /**
     * The dialog is not cancelable by back or by touching outside it, so the user must either
     * retry the full permission chain or close the activity.
     */
    private void showAlertDialog(String finalMsg) {



        mAnySupportCustomDialog =  new AnySupportCustomDialogFragment.Builder(this.getActivity())
                .setDialogMessage(this.getResources().getString(R.string.dialog_single_fail_permissions))
                .setOKButton(this.getResources().getString(R.string.dialog_single_retry_permissions), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismissAllowingStateLoss lets the dismissal go through even after the
                        // fragment's state has been saved.
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        if( checkAndRequestPermission(getActivity(), REQUEST_PERMISSIONS, REQUEST_PERMISSIONS_LIST)
                                && checkAndRequestSystemOveray(getActivity(), REQUEST_OVERLAY_PERMISSION)) {
                            mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_INIT);
                        }
                    }
                }).setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                }).build();

        mAnySupportCustomDialog.setCancelable(false);
        mAnySupportCustomDialog.show(getFragmentManager(), "");


    }



}
