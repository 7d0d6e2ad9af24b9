/*
 * Builds a screen from its layout whose only wired control is a back arrow that returns to the
 * main screen. The host activity must implement ConnectLogFragmentListner, because onAttach casts
 * it to that type. Both the arrow and onBackPressed ask the host to switch to FRAGMENT_MAIN. While
 * building the view, it reads the agent token from the shared GlobalStorage instance and appends
 * it as the token query parameter of the address passed to initWebSetting.
 */
package net.jallanor.lmm.androidagent.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.ui.MainActivity;

public class ConnectLogFragment extends Fragment implements View.OnClickListener {
    private ConnectLogFragmentListner mMainActivity;
    private GlobalStorage globalStorage;
    private ImageView backArrow;

    public interface ConnectLogFragmentListner {
        public void onReqChangeFragment(MainActivity.FragmentID fragID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement the listener interface, this cast throws a
        // ClassCastException.
        mMainActivity = (ConnectLogFragmentListner) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_connect_log, container, false);

        backArrow = view.findViewById(R.id.connect_log_arrow_back);
        backArrow.setOnClickListener(this);

        globalStorage = GlobalStorage.getInstance();
        initWebSetting("https://app.remote.example/#/access/agentRemoteHistory?token="
                + globalStorage.getGlobalConfigDataAgentToken());

        return view;
    }

    private void initWebSetting(String url) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onBackPressed() {
        mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_MAIN);
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored. Any exception thrown while handling the click is caught with no
        // further action, so that click then has no effect.
        if (null == view) {
            return;
        }

        try {
            switch (view.getId()) {
                case R.id.connect_log_arrow_back:
                    mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_MAIN);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
