package net.jallanor.lmm.androidagent.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.ui.MainActivity;

public class CopyRightFragment extends Fragment implements View.OnClickListener {
    private CopyRightFragmentListner mMainActivity;
    private TextView agreeBtn;
    private TextView disagreeBtn;
    private ImageView firstCheckImg;
    private ImageView secondCheckImg;
    /**
     * Each flag is true exactly when onClick last set its image to the checked drawable.
     */
    private boolean firstImgChecked;
    private boolean secondImgChecked;

    public interface CopyRightFragmentListner {
        public void onReqChangeFragment(MainActivity.FragmentID fragID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement the listener interface, this cast throws a
        // ClassCastException.
        mMainActivity = (CopyRightFragmentListner) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_copy_right, container, false);


        agreeBtn = view.findViewById(R.id.copy_right_agree_btn);
        disagreeBtn = view.findViewById(R.id.copy_right_disagree_btn);
        firstCheckImg = view.findViewById(R.id.copyright_first_check_img);
        secondCheckImg = view.findViewById(R.id.copyright_second_check_img);

        agreeBtn.setOnClickListener(this);
        disagreeBtn.setOnClickListener(this);
        firstCheckImg.setOnClickListener(this);
        secondCheckImg.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both flags are cleared each time this runs after the view is built, so earlier taps do
        // not carry over into the new view's state.
        firstImgChecked = false;
        secondImgChecked = false;
    }

    public void onBackPressed() {
        mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_LOGIN);
    }

    @Override
    public void onClick(View view) {
        int viewId;

        if (null == view) {
            return;
        }

        try {
            viewId = view.getId();
            switch (viewId) {
                case R.id.copy_right_agree_btn:
                    // Only the first check decides whether agree moves on; the second flag is not
                    // read here. For example, with the first checked and the second unchecked,
                    // agree still goes to FRAGMENT_JOIN.
                    if (firstImgChecked == true) {
                        mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_JOIN);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.copy_right_you_are_disagree), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.copy_right_disagree_btn:
                    mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_LOGIN);
                    break;
                case R.id.copyright_first_check_img:
                    // The drawable is chosen from the old flag before the flag is flipped. A false
                    // flag sets the checked image, and the next line then makes it true.
                    if (firstImgChecked == true) {
                        firstCheckImg.setBackgroundResource(R.drawable.copy_right_unchecked);
                    } else {
                        firstCheckImg.setBackgroundResource(R.drawable.copy_right_checked);
                    }
                    firstImgChecked = firstImgChecked ? false : true;
                    break;
                case R.id.copyright_second_check_img:
                    if (secondImgChecked == true) {
                        secondCheckImg.setBackgroundResource(R.drawable.copy_right_unchecked);
                    } else {
                        secondCheckImg.setBackgroundResource(R.drawable.copy_right_checked);
                    }
                    secondImgChecked = secondImgChecked ? false : true;
                    break;
            }
        } catch (Exception e) {
        }
    }
}
