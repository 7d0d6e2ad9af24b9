/*
 * Fragment whose only wired control is a back arrow that asks the host activity to return to
 * FRAGMENT_MAIN, the same target onBackPressed uses. The host must implement
 * RemoteSettingFragmentListner, because onAttach casts the activity to it. The view is inflated
 * without attaching it to the container, which leaves that step to the fragment system.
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
import net.jallanor.lmm.androidagent.ui.MainActivity;

public class RemoteSettingFragment extends Fragment implements View.OnClickListener {
    private RemoteSettingFragmentListner mMainActivity;
    private ImageView backArrow;

    public interface RemoteSettingFragmentListner {
        public void onReqChangeFragment(MainActivity.FragmentID fragID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (RemoteSettingFragmentListner) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_remote_setting, container, false);

        // The arrow is found by the version_arrow_back id, the same id that onClick matches, so
        // the two must stay the same.
        backArrow = view.findViewById(R.id.version_arrow_back);
        backArrow.setOnClickListener(this);
        return view;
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
        if (null == view) {
            return;
        }

        try {
            switch (view.getId()) {
                case R.id.version_arrow_back:
                    mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_MAIN);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
