/*
 * Shows the installed version and updates the app by downloading and installing a newer package.
 * The update button asks the REST API for a version list, and restUpdate, called back as a
 * RestCommandObserver, checks the first comma-separated entry that contains lmmse_. If that
 * entry's version differs from the installed one, restUpdate derives the file name and starts
 * DownloadThread, which streams the file into the app's external files directory and posts the
 * outcome to mAfterDown. On success mAfterDown opens the package installer through a FileProvider
 * URI. Save_Path, versionName and fileURL are filled in onCreateView and read by the later steps.
 */
package net.jallanor.lmm.androidagent.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.observer.RestCommandObserver;
import net.jallanor.lmm.androidagent.protocol.ProtocolRest;
import net.jallanor.lmm.androidagent.restful.AndroidApi;
import net.jallanor.lmm.androidagent.ui.MainActivity;
import net.jallanor.lmm.androidagent.ui.progress.ApiProgress;
import net.jallanor.lmm.androidagent.util.LmmPreference;

public class VersionFragment extends Fragment implements View.OnClickListener, RestCommandObserver {
    /**
     * The host activity must implement this, because onAttach casts it; onReqTestInstall receives
     * a local package path.
     */
    public interface VersionFragmentListner {
        void onReqChangeFragment(MainActivity.FragmentID id);
        void onReqTestInstall(String file);
    }

    /**
     * Download base built from the update address plus a fixed path; executeUpdate appends the
     * file name.
     */
    private String fileURL;
    /**
     * A directory path ending in a separator, set in onCreateView only when external storage is
     * mounted.
     */
    private String Save_Path = null;
    /**
     * File name derived from the server entry; restUpdate sets it before calling executeUpdate,
     * which reads it.
     */
    private String Target_File_Name = "";
    private String File_Name = "";
    /**
     * The installed version; it stays empty if the package lookup fails, and then the update
     * button shows an error toast.
     */
    private String versionName = "";

    private VersionFragmentListner mMainActivity;

    private ImageView backArrow;
    private TextView versionText;
    private TextView updateBtn;
    private Button updateBtnTest;
    private DownloadThread dThread;

    private ApiProgress apiProgress;
    private AndroidApi mAndroidApi;
    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (VersionFragmentListner) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_version, container, false);

        backArrow = (ImageView) view.findViewById(R.id.version_arrow_back);
        versionText = (TextView) view.findViewById(R.id.version_text);
        updateBtn = (TextView) view.findViewById(R.id.update_btn);
        apiProgress = new ApiProgress(getActivity(), getResources().getString(R.string.default_text), View.GONE);
        updateBtnTest = (Button) view.findViewById(R.id.update_btn_test);
        versionText.setText("Ver. 1.1.5");
        mContext = getActivity();

        backArrow.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        updateBtnTest.setOnClickListener(this);

        // The update site is the PREF_UPDATE_ADDRESS setting, by default the vendor's.
        String updateAddress = new LmmPreference(getActivity()).getValue("PREF_UPDATE_ADDRESS", "http://ss.app-vendor.example");
        fileURL = updateAddress + "/download/android/program_kr";
        // The API singleton gets the same base address, and registering as an observer routes its
        // replies to restUpdate; onDestroy removes the registration.
        mAndroidApi = AndroidApi.getInstance(updateAddress);
        mAndroidApi.createAsyncHttpClint(false);
        mAndroidApi.registerRestObserver(this);

        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            // For example, versionName 1.1.5 gives lmmse_1.1.5.apk; only the test-install button
            // uses this name.
            File_Name = "lmmse_" + versionName + ".apk";
        } catch (Exception ignore) {

        }

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // getExternalFilesDir(null) is app-specific storage, so writing there needs no storage
            // permission.
            Save_Path = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator;
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public void onBackPressed()
    {
        mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_MAIN);
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Unregisters so the shared AndroidApi instance stops calling back into this destroyed
            // fragment; any exception here is ignored.
            mAndroidApi.removeRestObserver(this);
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        try {
            switch (view.getId()) {
                case R.id.version_arrow_back: {
                    mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_MAIN);
                    break;
                } //end of case R.id.version_arrow_back

                case R.id.update_btn : {
                    // Without the installed version, the server list cannot be compared.
                    if(versionName.isEmpty()) {
                        Toast.makeText(mContext, getResources().getString(R.string.version_update_fail1), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if( this.apiProgress != null ) this.apiProgress.show();
                    // The request is asynchronous, so the progress indicator stays up until
                    // restUpdate or mAfterDown dismisses it.
                    mAndroidApi.GetAndroidVersionURL(getActivity(), ProtocolRest.GET_ANDROID_INFO);
                    break;
                } //end of case R.id.update_btn

                case R.id.update_btn_test : {
                    mMainActivity.onReqTestInstall(Save_Path + "/" + File_Name);
                    break;
                } //end of case R.id.update_btn_test

            } //end of switch (view.getId())
        }catch (Exception ignore) {

        }
    }

    /**
     * Makes sure the save directory exists, removes any earlier copy and downloads on a background
     * thread. The else branch runs only when the delete failed, and it offers the existing file
     * for install.
     */
    public void executeUpdate() {
        try {
            File path = new File(Save_Path);
            if(!path.exists()) {
                // mkdir creates only the last directory level.
                path.mkdir();
            }

            File file = new File(Save_Path + "/" + Target_File_Name);
            // A file left by an earlier download may be partial, so it is fetched again.
            if(file.exists()) file.delete();
            if(!file.exists()){
                dThread = new DownloadThread(fileURL + "/" + Target_File_Name, Save_Path + "/" + Target_File_Name);
                dThread.start();
            } else {
                if(apiProgress != null) apiProgress.dismiss();
                showDownloadFile();
            }
        } catch (Exception e) {
            Log.e("LinkMeMine", "executeUpdate exception : " + e.getMessage());
        }
    }

    /**
     * The FileProvider authority is the package name plus .provider, which must match the provider
     * declared for the app. The read-grant flag lets the installer open the content URI.
     */
    private void showDownloadFile() {
        File file = new File(Save_Path + "/" + Target_File_Name);

        Log.e("LinkMeMine", "Run showDownloadFile [" + Save_Path + "/" + Target_File_Name + "]");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.v("LinkMeMine", String.format("[showDownloadFile] App install failed <error : %s>", e.toString()));
        }
    }

    @Override
    public void restUpdate(short commandID, String statusCode, Message response) {
        switch (commandID) {
            case ProtocolRest.GET_ANDROID_INFO: {
                try {
                    if(response == null) return;

                    if(apiProgress != null) apiProgress.dismiss();
                    String values = response.getData().getString("response");
                    String[] AppVersion = values.split(",");
                    for(String versionValue : AppVersion) {
                        // The version is matched whole, so "1.2" does not match "lmmse_1.2.3_normal".
                        if(versionValue.contains("lmmse_") && !versionValue.contains("_" + versionName + "_")) {
                            String[] targetName = versionValue.split("_");
                            Target_File_Name = targetName[0] + "_" + targetName[1] + ".apk";
                            executeUpdate();
                            return;
                        }else if(versionValue.contains("lmmse_") && versionValue.contains("_" + versionName + "_")) {
                            if(apiProgress != null) apiProgress.dismiss();
                            Toast.makeText(mContext, getResources().getString(R.string.version_update_latest_version), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } //end of for

                    // Reached when no entry contains lmmse_.
                    if(apiProgress != null) apiProgress.dismiss();
                    Toast.makeText(mContext, getResources().getString(R.string.version_update_fail5), Toast.LENGTH_SHORT).show();
                    return;
                }catch (Exception ignore) {

                }

                // Reached only when parsing threw, for example when the reply bundle has no
                // response string.
                if(apiProgress != null) apiProgress.dismiss();
                Toast.makeText(mContext, getResources().getString(R.string.version_update_fail3), Toast.LENGTH_SHORT).show();
                break;
            } //end of case ProtocolRest.GET_ANDROID_INFO

            case ProtocolRest.GET_ANDROID_INFO_FAIL: {
                try {
                    // The server request failed, so the progress is dismissed and a failure toast
                    // is shown.
                    if(apiProgress != null) apiProgress.dismiss();
                    Toast.makeText(mContext, getResources().getString(R.string.version_update_fail2), Toast.LENGTH_SHORT).show();
                    return;
                }catch (Exception ignore) {

                }

                if(apiProgress != null) apiProgress.dismiss();
                Toast.makeText(mContext, getResources().getString(R.string.version_update_fail3), Toast.LENGTH_SHORT).show();
                break;
            } //end of case ProtocolRest.GET_ANDROID_INFO_FAIL

        } //end of switch (commandID)
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that creates the fragment
     * and carries DownloadThread's outcome back to it. A what of 0 means download failure and 1
     * means success.
     */
    private Handler mAfterDown = new Handler(){
        public void handleMessage(Message msg) {
            if(apiProgress != null) apiProgress.dismiss();

            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, getResources().getString(R.string.version_update_fail4), Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    showDownloadFile();
                    break;
            }
        }
    };

    /**
     * Copies the body at ServerUrl to LocalPath on its own thread and reports the outcome to
     * mAfterDown instead of touching views directly.
     */
    public class DownloadThread extends Thread  {
        String ServerUrl;
        String LocalPath;

        DownloadThread(String serverPath, String localPath){
            ServerUrl = serverPath;
            LocalPath = localPath;
        }

        @Override
        public void run() {
            URL url = null;

            try {
                url = new URL(ServerUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                int filesize = conn.getContentLength();
                // Content length is -1 when the server does not send it
                byte[] tmpByte = new byte[filesize > 0 ? filesize : 8192];
                InputStream is = conn.getInputStream();
                File file = new File(LocalPath);
                FileOutputStream fos = new FileOutputStream(file);

                int read;
                // The loop ends when read returns -1 at end of stream, and each chunk is written
                // with only the count actually read.
                while((read = is.read(tmpByte)) > 0) {
                    fos.write(tmpByte, 0, read);
                }

                is.close();
                fos.close();
                conn.disconnect();
                // Sent only after the streams are closed, so the installer opens the complete
                // file.
                mAfterDown.sendEmptyMessage(1);

            } catch(MalformedURLException e) {
                Log.e("LinkMeMine", "DownloadThread MalformedURLException : " + e.getMessage());
                mAfterDown.sendEmptyMessage(0);
            } catch(IOException e) {
                Log.e("LinkMeMine", "DownloadThread IOException : " + e.getMessage());
                mAfterDown.sendEmptyMessage(0);
            }
        }
    }
}
