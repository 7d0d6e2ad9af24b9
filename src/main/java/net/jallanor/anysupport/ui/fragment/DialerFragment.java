/*
 * Lets the user key in a numeric access code on an on-screen keypad and asks the host activity to
 * connect with it. Keypad digits and any code left in AnySupportProperties.mUrlSchemeAccessCode
 * pass through appendAccessCode, which caps the length and, outside the four-digit variant, puts a
 * space after the third digit. onBtnOk checks the length, then startRemoteSession strips that
 * space, shows a non-cancelable progress dialog and hands the number to onReqKmsConnect. The host
 * reports back through updateKmsConnectRes and updateAp2pConnectRes, which close the dialog and
 * either show an alert or switch to the connected screen.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomContextMenu;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.JallanorProgressDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class DialerFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "AnySupport";
    /**
     * Request code matched in onActivityResult; only a result carrying this code updates the
     * overlay flag and starts the session.
     */
    private final int RUNTIME_PERMISSION_REQUEST = 1;

    /**
     * Shared singleton: the overlay flag written here and the URL-scheme code read here live in
     * it, so other screens see the same values.
     */
    private AnySupportProperties mAnySupportProperties;
    /**
     * The host activity, cast in onAttach; every connect, cancel and screen-change request from
     * this screen goes through it.
     */
    private DialerFragmentListner mMainActivity;

    /**
     * Holds the code as typed, including the separating space, so its length counts that space.
     */
    private EditText mEditAccessCode = null;

    /**
     * Kept so the result callbacks can dismiss the dialog opened by showConnectingProgressBar.
     */
    private JallanorProgressDialogFragment mConnectingProgressDialog;
    private AnySupportCustomContextMenu mContextMenu;
    private AnySupportCustomDialogFragment mAnySupportCustomDialog;

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type, so a
     * host without it fails with a ClassCastException.
     */
    public interface DialerFragmentListner
    {
        void onReqCancelConnect();
        void onReqChangeFragment(KNORemoteActivity.FragmentID id);
        void onReqKmsConnect(int accessCode);
    }

    public DialerFragment() {
        mAnySupportProperties = AnySupportProperties.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_dialer, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (DialerFragmentListner)activity;
    }

    /**
     * 다른 앱 위에 그리기 권한 요청 결과를 처리한 뒤 원격 세션을 시작한다.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes skip straight to the superclass call.
        if (requestCode == RUNTIME_PERMISSION_REQUEST) {
            if (Settings.canDrawOverlays(getActivity())) {
                // The overlay flag is set only when overlay drawing is granted and mUseCrypt is
                // on; in every other case it is false, but the session starts anyway.
                if (mAnySupportProperties.mUseCrypt) {
                    mAnySupportProperties.mAppDrawPermission = true;
                    AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is allowd");
                } else {
                    // Crypt를 사용하지 않으면 일반 연결로 처리함
                    mAnySupportProperties.mAppDrawPermission = false;
                    AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
                }

            }
            else {
                mAnySupportProperties.mAppDrawPermission = false;
                AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Runs for both outcomes, so a refused permission still connects, just with
            // mAppDrawPermission false.
            startRemoteSession();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CustomResource.setLogoImage(getActivity());
        CustomResource.setMainTitleImage(getActivity());

        final Button button0 = (Button)getActivity().findViewById(R.id.button_number_00);
        final Button button1 = (Button)getActivity().findViewById(R.id.button_number_01);
        final Button button2 = (Button)getActivity().findViewById(R.id.button_number_02);
        final Button button3 = (Button)getActivity().findViewById(R.id.button_number_03);
        final Button button4 = (Button)getActivity().findViewById(R.id.button_number_04);
        final Button button5 = (Button)getActivity().findViewById(R.id.button_number_05);
        final Button button6 = (Button)getActivity().findViewById(R.id.button_number_06);
        final Button button7 = (Button)getActivity().findViewById(R.id.button_number_07);
        final Button button8 = (Button)getActivity().findViewById(R.id.button_number_08);
        final Button button9 = (Button)getActivity().findViewById(R.id.button_number_09);
        final Button backspaceButton = (Button)getActivity().findViewById(R.id.button_number_backspace);
        final Button okButton = (Button)getActivity().findViewById(R.id.button_number_ok);
        final ImageButton clearButton = (ImageButton)getActivity().findViewById(R.id.button_clear);
        final Button btnMenu = (Button)getView().findViewById(R.id.btn_menu); // the outgoing screen may hold a btn_menu too

        mEditAccessCode = (EditText)getActivity().findViewById(R.id.screen_dialer_editText_num);
        TextView textViewDialerGuide = (TextView)getActivity().findViewById(R.id.textView_dialer_guide);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        btnMenu.setOnClickListener(this);

        // With no input type and no focus, the soft keyboard never opens and the cursor moves only
        // through appendAccessCode and onBtnBackspace, which keep it where they last set it.
        mEditAccessCode.setInputType(InputType.TYPE_NULL);
        mEditAccessCode.setFocusable(false);
        mEditAccessCode.setFocusableInTouchMode(false);

        // Custom Url Scheme Connection
        if (!mAnySupportProperties.mUrlSchemeAccessCode.isEmpty())
        {
            // Each character goes through appendAccessCode, so the same length cap and space
            // insertion apply; characters past the cap are dropped.
            for (int i=0; i<mAnySupportProperties.mUrlSchemeAccessCode.length(); i++) {
                appendAccessCode(String.valueOf(mAnySupportProperties.mUrlSchemeAccessCode.charAt(i)));
            }

            // Cleared once consumed so that creating this screen again does not re-enter the same
            // code.
            mAnySupportProperties.mUrlSchemeAccessCode = "";
        }

        // The guide text is passed through fixSpanColor so any colored parts of the string
        // resource draw fully opaque.
        textViewDialerGuide.setText(fixSpanColor(getText(R.string.screen_dialer_guide)));
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // The digit is the array index, so these ids must stay in order from 0 to 9.
        final int[] digitIds = {R.id.button_number_00, R.id.button_number_01, R.id.button_number_02, R.id.button_number_03, R.id.button_number_04,
                R.id.button_number_05, R.id.button_number_06, R.id.button_number_07, R.id.button_number_08, R.id.button_number_09};
        for (int i = 0; i < digitIds.length; i++) {
            if (v.getId() == digitIds[i]) {
                appendAccessCode(String.valueOf(i));
            }
        }
        if (v.getId() == R.id.button_number_backspace) {
            onBtnBackspace();
        } else if (v.getId() == R.id.button_clear) {
            onBtnClear();
        } else if (v.getId() == R.id.button_number_ok) {
            onBtnOk();
        } else if (v.getId() == R.id.btn_menu) {
            showMenu();
        }
    }

    /**
     * Inserts one character at the cursor and moves the cursor past it. In the four-digit variant
     * the field takes at most four characters; otherwise at most seven, with a space added before
     * the fourth digit, so typing 1 to 6 gives "123 456".
     */
    private void appendAccessCode(String text) {
        if(CustomResource.IsSamsungLifeVer())
        {
            if(mEditAccessCode.length() < 4)
            {
                int curPos = 0;
                curPos = mEditAccessCode.getSelectionStart();
                StringBuffer sb = new StringBuffer(mEditAccessCode.getText().toString());
                sb.insert(curPos, text);
                mEditAccessCode.setText(sb.toString());

                mEditAccessCode.setSelection(curPos + 1);
            }
        }
        else
        {
            if(mEditAccessCode.length() < 7)
            {
                int curPos = 0;
                curPos = mEditAccessCode.getSelectionStart();
                StringBuffer sb = new StringBuffer(mEditAccessCode.getText().toString());
                // Length 3 means three digits are present, so the space goes in with the fourth
                // digit and the cursor moves by two, e.g. "123" plus 4 becomes "123 4" with the
                // cursor at 5.
                if(mEditAccessCode.length() == 3)
                {
                    sb.insert(curPos, " " + text);
                    mEditAccessCode.setText(sb.toString());
                    mEditAccessCode.setSelection(curPos + 2);
                }
                else
                {
                    sb.insert(curPos, text);
                    mEditAccessCode.setText(sb.toString());
                    mEditAccessCode.setSelection(curPos + 1);
                }
            }
        }
    }

    /**
     * Deletes the character just before the cursor; at position 0 nothing happens. Deleting the
     * space from "123 " leaves "123", and the next digit brings the space back.
     */
    public void onBtnBackspace()
    {
        int curPos = 0;
        int delPos = 0;
        curPos = mEditAccessCode.getSelectionStart();
        if(curPos > 0)
        {
            StringBuffer sb = new StringBuffer(mEditAccessCode.getText().toString());
            delPos = curPos - 1;
            sb.delete(curPos - 1, curPos);
            mEditAccessCode.setText(sb.toString());
            mEditAccessCode.setSelection(delPos);
        }
    }

    /**
     * Minimum lengths include the space: four characters in the variant, otherwise five, i.e. "123
     * 4" or longer. A shorter code shows an alert instead of connecting.
     */
    public void onBtnOk() {
        String accessCode = mEditAccessCode.getText().toString();

        if(CustomResource.IsSamsungLifeVer()) {
            if (accessCode.equals("") || accessCode.length() < 4)
            {
                showAlertDialog(getResources().getString(R.string.dialog_msg_no_number));
                return;
            }

        } else {
            if (accessCode.equals("") || accessCode.length() < 5)
            {
                showAlertDialog(getResources().getString(R.string.dialog_msg_no_number));
                return;
            }
        }

        startRemoteSession();
    }

    public void onBtnClear() {
        mEditAccessCode.setText(null);
    }

    /**
     * The field is cleared for every result. Result 0 leaves the progress dialog open; 1 and
     * unlisted values report a connection failure, 2 an authentication failure and 4 a permission
     * failure, each after dismissing the dialog.
     */
    public void updateKmsConnectRes(int result) {
        mEditAccessCode.setText("");

        switch (result)
        {
            case 0:
                break;
            case 1:
                if (mConnectingProgressDialog != null) {
                    mConnectingProgressDialog.dismissAllowingStateLoss();
                }
                showAlertDialog(getResources().getString(R.string.dialog_msg_connection_fail));
                break;

            case 2:
                if (mConnectingProgressDialog != null) {
                    mConnectingProgressDialog.dismissAllowingStateLoss();
                }
                showAlertDialog(getResources().getString(R.string.dialog_msg_authentication_fail));
                break;

            case 4:
                if (mConnectingProgressDialog != null) {
                    mConnectingProgressDialog.dismissAllowingStateLoss();
                }
                showAlertDialog(getResources().getString(R.string.dialog_msg_authentication_permission_fail));
                break;

            default:
                if (mConnectingProgressDialog != null) {
                    mConnectingProgressDialog.dismissAllowingStateLoss();
                }
                showAlertDialog(getResources().getString(R.string.dialog_msg_connection_fail));
                break;
        }
    }

    public void startRemoteSession()
    {
        // The space is removed by position, not by search: "123 456" becomes "123" plus "456",
        // i.e. "123456".
        String accessCode = mEditAccessCode.getText().toString();

        // 4번째 자리의 공백을 제거함
        String accessCodeTrim = accessCode.substring(0,3) + accessCode.substring(4,accessCode.length());

        // In the four-digit variant no space was inserted, so the whole text is used as typed.
        if(CustomResource.IsSamsungLifeVer())
        {
            accessCodeTrim = accessCode.substring(0,accessCode.length());
        }

        showConnectingProgressBar();

        // The digits are sent as an int, so leading zeros do not carry over: "012 345" arrives as
        // 12345.
        mMainActivity.onReqKmsConnect(Integer.valueOf(accessCodeTrim));
    }

    /**
     * The progress dialog is always dismissed first. 0 moves to the connected screen, 1 shows a
     * connection-failure alert, and any other value only closes the dialog.
     */
    public void updateAp2pConnectRes(int result) {

        if (mConnectingProgressDialog != null) {
            mConnectingProgressDialog.dismissAllowingStateLoss();
        }

        switch (result)
        {
            case 0:
                mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_CONNECTED);
                break;

            case 1:
                showAlertDialog(getResources().getString(R.string.dialog_msg_connection_fail));
                break;
        }
    }

    /**
     * Each item id is an IntroFragment.MenuID ordinal, which ContextMenuClickListener turns back
     * into the enum; the help item is left out in the four-digit variant.
     */
    private void showMenu() {
        mContextMenu = new AnySupportCustomContextMenu(getActivity());

        if(!CustomResource.IsSamsungLifeVer())
        {
            mContextMenu.addItem(getResources().getString(R.string.intro_menu_help), R.drawable.menu_help, IntroFragment.MenuID.MENU_ITEM_HELP.ordinal());
        }

        mContextMenu.addItem(getResources().getString(R.string.intro_menu_verinfo), R.drawable.menu_help, IntroFragment.MenuID.MENU_ITEM_VER_INFO.ordinal());
        mContextMenu.addItem(getResources().getString(R.string.intro_menu_setting), R.drawable.menu_setting, IntroFragment.MenuID.MENU_ITEM_SETTING.ordinal());

        mContextMenu.setOnClickListener(new ContextMenuClickListener());

        mContextMenu.show(getFragmentManager(), "");
    }

    /**
     * Maps a chosen menu id back through MenuID.values(): help opens the help_url string in a
     * browser, the other two ask the host to show the settings or version-info screen.
     */
    class ContextMenuClickListener implements AnySupportCustomContextMenu.IconContextMenuOnClickListener {
        @Override
        public void onClick(int menuId) {
            IntroFragment.MenuID id = IntroFragment.MenuID.values()[menuId];

            switch(id)
            {
                case MENU_ITEM_HELP:
                    // start default native browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
                    startActivity(intent);
                    break;

                case MENU_ITEM_SETTING:
                    mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_SETTING);
                    break;

                case MENU_ITEM_VER_INFO:
                    mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_SETTING_INFO);
                    break;
            }
        }
    }

    /**
     * The dialog cannot be closed with the back key or an outside tap, so its cancel button is the
     * only way out before a result arrives; that button also clears the code and asks the host to
     * cancel the connection.
     */
    private void showConnectingProgressBar() {
        mConnectingProgressDialog = new JallanorProgressDialogFragment(getActivity());
        mConnectingProgressDialog.setCancelable(false);
        mConnectingProgressDialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditAccessCode.setText("");
                mConnectingProgressDialog.dismissAllowingStateLoss();
                mMainActivity.onReqCancelConnect();
            }
        });

        mConnectingProgressDialog.show(getFragmentManager(), "");
    }

    /**
     * Non-cancelable, so the OK button, which dismisses the dialog held in
     * mAnySupportCustomDialog, is the only way to close it.
     */
    private void showAlertDialog(String alertMsg) {
        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity()).setDialogMessage(alertMsg).
                setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                    }
                }).build();

        mAnySupportCustomDialog.setCancelable(false);
        mAnySupportCustomDialog.show(getFragmentManager(), "");
    }

    /**
     * Text that is not Spanned is returned unchanged. Otherwise each ForegroundColorSpan is
     * swapped for one with alpha forced to full over the same range and flags, e.g. 0x00FF0000
     * becomes 0xFFFF0000.
     */
    private CharSequence fixSpanColor(CharSequence text)
    {
        if (text instanceof Spanned) {
            ForegroundColorSpan span;
            Spannable spannable = new SpannableString(text);
            int size = spannable.length();
            // The spans are read into an array first, so adding and removing spans inside the loop
            // does not disturb the iteration.
            for (ForegroundColorSpan old : spannable.getSpans(0, size, ForegroundColorSpan.class)) {
                span = new ForegroundColorSpan(old.getForegroundColor() | 0xFF000000);
                spannable.setSpan(span, spannable.getSpanStart(old), spannable.getSpanEnd(old), spannable.getSpanFlags(old));
                spannable.removeSpan(old);
            }
            text = spannable;
        }

        return text;
    }
}
