/*
 * Runs the login screen of the agent app: it takes an account id and password, checks that they
 * are filled in, and passes them to the host activity through LoginFragmentListner. The activity
 * reports results back by calling the public methods here (onSessionLoginSuccess, onLoginFail,
 * onSendEmailResult, autoRunRestLoginOk/Fail, onReqUpdateAgent). Auto-run and auto-login show a
 * wait progress and post the hideChecking timer on mMainHandler. Success, failure, the cancel
 * button and onDestroy remove that timer. The auto-login flag and the last successful account are
 * stored in LmmPreference under PREF_AUTO_LOGIN and PREF_LOGIN_ACCOUNT, and are read again on
 * every resume.
 */
package net.jallanor.lmm.androidagent.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.protocol.ProtocolInternal;
import net.jallanor.lmm.androidagent.ui.MainActivity;
import net.jallanor.lmm.androidagent.ui.dialog.LmmEmailDomainDialogFragment;
import net.jallanor.lmm.androidagent.ui.dialog.LmmForgetPasswordDialogFragment;
import net.jallanor.lmm.androidagent.ui.dialog.LmmForgetPasswordSuccessDialogFragment;
import net.jallanor.lmm.androidagent.ui.dialog.LmmTBDialogFragment;
import net.jallanor.lmm.androidagent.ui.progress.ApiProgress;
import net.jallanor.lmm.androidagent.util.JallanorUtils;
import net.jallanor.lmm.androidagent.util.LMMLog;
import net.jallanor.lmm.androidagent.util.LmmPreference;

/**
 * Acts as the click and focus listener for its own views, and also for the dialogs and the
 * auto-run progress it creates, so onClick must tell them apart by view id.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
		LmmEmailDomainDialogFragment.EmailDomainDialogListner,
		LmmForgetPasswordDialogFragment.ForgetPasswordDialogListner,
		LmmForgetPasswordSuccessDialogFragment.ForgetPasswordSuccessDialogListner {

	/**
	 * Wrappers around the two input fields; their backgrounds are switched together with the
	 * fields' own backgrounds on focus change.
	 */
	private RelativeLayout				idEditLayout;
	private RelativeLayout				pwEditLayout;

	private TextView					loginBtn;
	private EditText					pwEdit;
	private EditText					idEdit;
	private TextView					idEditGuide;
	private TextView 					pwEditGuide;
	private TextView					idErrorTw;
	private TextView					pwErrorTw;
	private ImageView 					idEditRemoveView;
	private ImageView 					pwEditRemoveView;
	
	private TextView 					forgotAccountTv;
	private TextView 					createAccountTv;
	
	/**
	 * Image-only toggle; its picture is set by setRememberAccount from sharedValueRememberAccount.
	 */
	private ImageView 					rememberAccount;

	/**
	 * Progress for manual requests (login, password mail); autoRunWaitProgress is a separate
	 * progress with a cancel button, used while auto-run or auto-login waits.
	 */
	private ApiProgress 				apiProgress;
	private LmmPreference 				lmmPref;
	private LmmProperties 				mLmmProperties;
	private GlobalStorage 	        	mGlobalStorage;

	/**
	 * In-memory copy of PREF_AUTO_LOGIN; read again in onCreateView and onResume, and flipped and
	 * written back by the checkbox click.
	 */
	private boolean 					sharedValueRememberAccount;

	/**
	 * The attached activity, cast to the listener interface in onAttach; every request to log in,
	 * change screens or show the keyboard goes through it.
	 */
	private LoginFragmentListner 	mMainActivity;
	private TextWatcher 				idTextWatcherInput;
	private TextWatcher 				pwTextWatcherInput;
	
	// Forget password
	private LmmForgetPasswordDialogFragment 	forgetPassDialog;
	/**
	 * Created once per onCreateView and reused; it is not cancelable, so it closes only through
	 * its exit button or onClickSendEmailSuccessOk.
	 */
	private LmmForgetPasswordSuccessDialogFragment forgetPassSuccessDialog;
	private LmmEmailDomainDialogFragment 		emailDomainDialog;
	
	// Api 진행 중
	private ApiProgress 				autoRunWaitProgress;

	// Handler
	private Handler 					mMainHandler;

    // Version 체크 다이얼로그
	private LmmTBDialogFragment versionCheckDialog;

	// 일정 시간 후에도 자동 로그인 처리가 되지 않을 경우 앱을 백그라운드로 보낸다.
	Runnable hideChecking = new Runnable() {
		public void run() {
			// Posted with a 5000 ms delay by checkAutoRun and onResume. Login success, login
			// failure, the cancel button and onDestroy all remove it, so it only fires if none of
			// them arrives within 5 s.
			getActivity().moveTaskToBack(true);
		}
	};

	// Fragment listner
	public interface LoginFragmentListner {
		/**
		 * Implemented by the host activity; the fragment only calls these and receives results
		 * through its own public methods.
		 */
		void onReqChangeFragment(MainActivity.FragmentID fragment);
		void onReqChangeFragmentManualLogin(); // 수동 로그인 후 화면 전환
		void onReqClickAutoLoginToggle(boolean value);
		// Step 1
		void onReqKmsFirstLogin(String accountId, String password);
		/**
		 * Neither the first-step REST call nor onReqKmsSecondLogin's counterpart for manual login
		 * is invoked from this fragment; manual login starts with onReqKmsFirstLogin, and
		 * executeAutoRun calls onReqRestSecondLogin.
		 */
		void onReqRestFirstLogin(String accountId, String password);
		// Step 2
		void onReqKmsSecondLogin();
		void onReqRestSecondLogin(String accountId, String password);

		void onReqUpdateAgentResult(boolean success);

		void onReqLoginCheckAutoRun();
		
		void onReqForgetSendEmail(String email);
		
		void onReqShowKeyboard();
		void onReqHideKeyboard();
		void onReqCancelAutoRunWaiting();
	}

	@Override    
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Throws ClassCastException if the host activity does not implement LoginFragmentListner,
		// so any activity that hosts this fragment must implement it.
		mMainActivity = (LoginFragmentListner)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.screen_login, container, false);
		idEditLayout 		= (RelativeLayout) v.findViewById(R.id.idEditLayout);
		pwEditLayout		= (RelativeLayout) v.findViewById(R.id.pwEditLayout);
		loginBtn			= (TextView) v.findViewById(R.id.loginBtn);
		pwEdit				= (EditText) v.findViewById(R.id.pwEdit);
		idEdit 				= (EditText) v.findViewById(R.id.idEdit);
		idEditGuide			= (TextView) v.findViewById(R.id.idEditGuide);
		pwEditGuide			= (TextView) v.findViewById(R.id.pwEditGuide);
		idErrorTw 			= (TextView) v.findViewById(R.id.text_view_id_edit_error);
		pwErrorTw 			= (TextView) v.findViewById(R.id.text_view_pw_edit_error);

		idEditRemoveView	= (ImageView) v.findViewById(R.id.login_id_text_remove_img);
		pwEditRemoveView	= (ImageView) v.findViewById(R.id.login_pw_text_remove_img);

		forgotAccountTv 	= (TextView) v.findViewById(R.id.forget_account_tv);
		createAccountTv 	= (TextView) v.findViewById(R.id.create_account_tv);
		
		rememberAccount 	= (ImageView) v.findViewById(R.id.checkBox);

		// Registered here rather than in onActivityCreated, so the clear buttons work as soon as
		// the view exists.
		idEditRemoveView.setOnClickListener(this);
		pwEditRemoveView.setOnClickListener(this);

		// [S] Popup Dialog
		forgetPassDialog 		= new LmmForgetPasswordDialogFragment();
		// The fragment is both the result listener and the click listener of the dialog; its exit
		// and domain buttons arrive in onClick as forget_dialog_exit and domain_list.
		forgetPassDialog.setListener(this);
		forgetPassDialog.setOkOnClickListener(this);
		forgetPassDialog.setDomainClickListener(this);
		forgetPassDialog.setExitClickListener(this);
		forgetPassSuccessDialog = new LmmForgetPasswordSuccessDialogFragment();
		forgetPassSuccessDialog.setListener(this);
		forgetPassSuccessDialog.setCancelable(false);
		forgetPassSuccessDialog.setExitClickListener(this);
		emailDomainDialog 		= new LmmEmailDomainDialogFragment();
		emailDomainDialog.setListener(this);
		// [E] Popup Dialog

		apiProgress = new ApiProgress(getActivity(), getResources().getString(R.string.default_text), View.GONE);

		// autorun
		autoRunWaitProgress = new ApiProgress(getActivity(), getResources().getString(R.string.default_autorun_wait_text), View.GONE);
		// The cancel button of the wait progress arrives in onClick as api_cancelButton.
		autoRunWaitProgress.setCancelButtonListener(this);

		lmmPref = new LmmPreference(getActivity());
		mLmmProperties = LmmProperties.getInstance();
		mGlobalStorage = GlobalStorage.getInstance();
		// Loads the stored flag and the last account before the handler exists; the text watchers
		// are not attached yet, so this setText does not update the guide or clear icon.
		sharedValueRememberAccount = lmmPref.getValue("PREF_AUTO_LOGIN", false);
		setRememberAccount();
		setAccountByPref();

		// Handler
		mMainHandler = new Handler();

		// 자동로그인
		checkAutoRun();

		// mMainHandler must be created before checkAutoRun, because checkAutoRun posts
		// hideChecking on it.
		return v;
	}

	/**
	 * The click, focus and text listeners are attached here, after onCreateView has filled the id
	 * field, so that setText does not fire the watchers.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		loginBtn.setOnClickListener(this);
		forgotAccountTv.setOnClickListener(this);
		createAccountTv.setOnClickListener(this);

		rememberAccount.setOnClickListener(this);

		idEdit.setOnFocusChangeListener(this);
		pwEdit.setOnFocusChangeListener(this);

		initTextWatcher();
		idEdit.addTextChangedListener(idTextWatcherInput);
		pwEdit.addTextChangedListener(pwTextWatcherInput);

		// When a remembered account was filled in, the cursor starts in the password field.
		if (!idEdit.getText().toString().equals(""))
			pwEdit.requestFocus();

		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Runs on every return to the screen, after onActivityCreated, so the text watchers are
	 * already attached and the setText calls below update the guides and clear icons.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The password is never kept across a pause; the id is reloaded from PREF_LOGIN_ACCOUNT
		// just below.
		pwEdit.setText("");

		sharedValueRememberAccount = lmmPref.getValue("PREF_AUTO_LOGIN", false);
		setRememberAccount();
		setAccountByPref();

		// 로그아웃 해서 나눠진 token 이 없을 경우에는 체크할 필요가 없다.
		String token = lmmPref.getValue("PREF_LOGIN_TOKEN", "");
		// An empty PREF_LOGIN_TOKEN ends here, so neither the splash flag nor auto-login is
		// touched.
		if (token.equals("")) return;

		// 자동로그인을 켜야만, 그리고 스플래시 화면을 지난 다음이라야만 해당사항
		if (sharedValueRememberAccount && mLmmProperties.getIsPassSplash()) {
			// 스플래시 화면은 한번만 지나면 된다.
			mLmmProperties.setIsPassSplash(false);
			// Only the first resume after the splash starts the second-step login; the flag is
			// cleared in both branches, so later resumes skip it.
			autoRunWaitProgress.show();

			// KMS_STEP 2
			mMainActivity.onReqKmsSecondLogin();

			// 5s 동안 성공하지 못할 경우 백그라운드로 이동
			mMainHandler.postDelayed(hideChecking, 5000);
		}
		else {
			// Clears the splash flag even when auto-login is off, so turning it on later does not
			// start a login on the next resume.
			mLmmProperties.setIsPassSplash(false);
		}
	}

	// 자동로그인에 따른 체크 박스 이미지 설정
	public void setRememberAccount() {
		// Only changes the image; the preference is written by the checkbox click.
		if(sharedValueRememberAccount)
			rememberAccount.setImageResource(R.drawable.remember_checked);
		else
			rememberAccount.setImageResource(R.drawable.remember_unchecked);
	}

	/**
	 * Any exception, for example a null view before onCreateView, is swallowed and leaves the
	 * field as it was.
	 */
	public void setAccountByPref() {
		try {
			String lastAccount = lmmPref.getValue("PREF_LOGIN_ACCOUNT", "");
			// 맨 마지막으로 로그인한 성공한 계정이 있을 경우에는 Email 창에 넣어주도록 한다.
			idEdit.setText(lastAccount);
			// setText has just shown the clear icon through the watcher (once attached); hiding it
			// again means a prefilled id shows the icon only after the field gains focus.
			if (!lastAccount.equals(""))
				idEditRemoveView.setVisibility(View.GONE);
		} catch (Exception e) {}
	}

	/**
	 * Called by the host activity when a newer agent version is reported.
	 */
	public void onReqUpdateAgent() {
		// Version Check dialog
		showUpdateDialog();
	}

	// Version Check dialog
	private void showUpdateDialog() {
		// Any failure while building or showing the dialog is reported as
		// onReqUpdateAgentResult(false), so the activity still gets an answer.
		try {
			// Only one version dialog is kept; a second call replaces the one already shown.
			if (versionCheckDialog != null) {
				versionCheckDialog.dismiss();
				versionCheckDialog = null;
			}

			// Example: if the latest version from GlobalStorage is "2.0", the text is confirm1 +
			// "(2.0)" + confirm2.
			String message = getResources().getString(R.string.dialog_message_update_confirm1) + "("
					+ mGlobalStorage.getGlobalConfigDataLatestVersion() + ")"
					+ getResources().getString(R.string.dialog_message_update_confirm2);

			versionCheckDialog = new LmmTBDialogFragment();
			versionCheckDialog.setCancelable(false);
			versionCheckDialog.setTitleText(getResources().getString(R.string.dialog_title_default));
			versionCheckDialog.setMessageText(message);
			// OK opens the market for the main app package and finishes the activity; it never
			// calls onReqUpdateAgentResult.
			versionCheckDialog.setOkOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// market 실행
					JallanorUtils.installAppFromMarket(getActivity(), LmmProperties.getMainAppPackagename(getActivity()));
					versionCheckDialog.dismiss();

					// JallanorAgent 종료
					getActivity().finish();
				}
			});
			// Cancel reports false so the activity can continue without the update.
			versionCheckDialog.setCancelOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					versionCheckDialog.dismiss();
					mMainActivity.onReqUpdateAgentResult(false);
				}
			});
			// The dialog is not cancelable, so it closes only through OK or Cancel.
			versionCheckDialog.show(getFragmentManager(), "VersionCheck");

		} catch (Exception e) {
			LMMLog.e("LinkMeMine", "showUpdateDialog exception : " + e);
			mMainActivity.onReqUpdateAgentResult(false);
		}
	}

	/**
	 * Called by the activity when the whole login is done; it closes both progresses and stops the
	 * background timer before leaving the screen.
	 */
	public void onSessionLoginSuccess() {
		try {
			// Either progress may be showing, depending on whether this was a manual login or
			// auto-login, so both are dismissed.
			if (apiProgress != null) apiProgress.dismiss();
			if (autoRunWaitProgress != null) autoRunWaitProgress.dismiss();
		} catch (Exception e) {}
		try {
			// Handler.removeCallbacks removes every pending post of hideChecking, including one
			// posted by both checkAutoRun and onResume.
			mMainHandler.removeCallbacks(hideChecking);
		} catch (Exception e) {	}

		// 마지막으로 성공한 계정을 보관한다.
		lmmPref.put("PREF_LOGIN_ACCOUNT", idEdit.getText().toString());

		// 두번째 로그인까지 완료 후에 화면을 전환하도록 한다.
		Toast.makeText(getActivity(), getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
		// PREF_LOGIN_ACCOUNT is written before the screen changes, so the next onResume or
		// onCreateView fills in this id.
		mMainActivity.onReqChangeFragmentManualLogin();
	}

	// 로그인 실패 코드에 따른 메시지 표시
	public void onLoginFail(int errorCode) {
		// Cleanup matches onSessionLoginSuccess: both progresses closed and the timer removed
		// before the message is chosen.
		try {
			if (apiProgress != null) apiProgress.dismiss();
			if (autoRunWaitProgress != null) autoRunWaitProgress.dismiss();
		} catch (Exception e) {}
		try {
			mMainHandler.removeCallbacks(hideChecking);
		} catch (Exception e) {	}


		String message;
		// Maps the failure code to a toast text; Java rejects duplicate case labels, so the
		// ProtocolInternal constants and the numeric literals here must all be different values.
		switch (errorCode) {
			// Of all the cases, only no-user and invalid-password move focus and show the
			// keyboard; the other cases only pick a message.
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_REQUIRED_PARAMETER:
				message = getResources().getString(R.string.login_fail_no_required_param);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_NO_USER:
				message = getResources().getString(R.string.login_fail_no_user);
				idEdit.requestFocus();
				mMainActivity.onReqShowKeyboard();
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_INVALID_PASSWORD:
				message = getResources().getString(R.string.login_fail_no_auth);
				pwEdit.requestFocus();
				mMainActivity.onReqShowKeyboard();
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_SERVER_ERROR:
				message = getResources().getString(R.string.login_fail_server_error);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_NO_EMAIL_ACTIVATION:
				message = getResources().getString(R.string.login_fail_no_email_activation);
				break;

			// Step 2
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_REQUIRED_PARAMETER:
				message = getResources().getString(R.string.login_fail_step2_required_pram);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_USER:
				message = getResources().getString(R.string.login_fail_step2_no_manager);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_DEVICE:
				message = getResources().getString(R.string.login_fail_step2_device_not_found);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_SESSION_SERVER:
				message = getResources().getString(R.string.login_fail_step2_server_not_found);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_SERVER_ERROR:
				message = getResources().getString(R.string.login_fail_step2_server_error);
				break;

			// Register
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_REGISTER_REQUIRED_PARAMETER:
				message = getResources().getString(R.string.login_fail_register_required_pram);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_REGISTER_NO_GROUP:
				message = getResources().getString(R.string.login_fail_register_no_group);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_REGISTER_SERVER_ERROR:
				message = getResources().getString(R.string.login_fail_register_server_error);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_REGISTER_ERROR:
				message = getResources().getString(R.string.login_fail_register_error);
				break;

			// License
			case 231:
			// The literal codes 231/1035 share one message, and 270 and 1036 are separate cases
			// with the same text.
			case 1035:
				message = getResources().getString(R.string.login_fail_not_enough_license);
				break;
			case 270:
				message = getResources().getString(R.string.login_fail_license_expired);
				break;
			case 1036:
				message = getResources().getString(R.string.login_fail_license_expired);
				break;
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_INVALID_TOKEN:
				message = getResources().getString(R.string.login_fail_step2_invalid_token);
				break;

			// Error
			case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_ERROR:
				message = getResources().getString(R.string.login_fail_error);
				break;

			// KMS 로그인 실패 (이메일 또는 비번 회원정보 오류)
			case 222:
				message = getResources().getString(R.string.login_error);
				break;

			// KMS 로그인 실패
			case 272:
				message = getResources().getString(R.string.kms_login_fail);
				break;

			// KMS 서버 서비스 연결 실패
			case 4002:
				message = getResources().getString(R.string.kms_connect_fail);
				break;

			// 출입통제 서비스 연결 실패
			case ProtocolInternal.MSG_GET_SERVER_FAIL:
				message = getResources().getString(R.string.linux_api_fail);
				break;

			// Any code not listed, including unknown server codes, gets the generic failure text.
			default:
				message = getResources().getString(R.string.login_fail_default);
				break;
		}

		// Shown for every code; the screen and its fields stay as they are, so the user can retry.
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	// Forget Password result
	@Override
	public void onClickSendEmailSuccessOk() {
		// Closes the success dialog; it has no other way to close because it is not cancelable.
		try {
			LMMLog.e("LinkMeMine","onClickSendEmailSuccessOk");
			if (forgetPassSuccessDialog != null) forgetPassSuccessDialog.dismiss();
		} catch (Exception e) {}
	}
	
	// 비밀번호 찾기 메일 발송 결과
	public void onSendEmailResult(boolean result) {
		// Closes the progress shown by onClickConfirmSendMail, whatever the result.
		try {
			if (apiProgress != null) apiProgress.dismiss();
		} catch (Exception e) {}

		// On success both the request dialog and the domain list are closed before the success
		// dialog appears; on failure they stay open so the user can retry.
		if (result) {
			try {
				if (forgetPassDialog != null) forgetPassDialog.dismiss();
				if (emailDomainDialog != null) emailDomainDialog.dismiss();
			} catch (Exception e) {}	

			// Reuses the instance made in onCreateView, so showing it again after a dismiss is
			// expected.
			if (forgetPassSuccessDialog != null)
				forgetPassSuccessDialog.show(getFragmentManager(), "ForgetPasswordSuccess");
		}
		else {
			Toast.makeText(getActivity(), getResources().getString(R.string.forget_email_send_fail_text), Toast.LENGTH_SHORT).show();
		}
	}

	// Override from EmailDomainDialog
	@Override
	public void onSetEmailItem(int index, String domain) {
		// Choosing the default list entry moves focus to the domain field for typed input; any
		// other domain, or null, is passed to the dialog as is.
		if (emailDomainDialog != null) emailDomainDialog.dismiss();
		if (domain != null && domain.equals(getResources().getString(R.string.domain_list_default)))
			forgetPassDialog.reqFocusToDomainEdit();
		else {
			forgetPassDialog.setEmailDomainEditText(domain);
			forgetPassDialog.setEmailDomainGuideTextVisible(false);
		}
	}

	// Override from ForgetPasswordDialog
	@Override
	public void onClickConfirmSendMail(String id, String domain) {
		// Example: id "a" with domain "b" sends "a@b" to onReqForgetSendEmail; the result comes
		// back in onSendEmailResult.
		if (apiProgress != null) apiProgress.show();
		mMainActivity.onReqForgetSendEmail(id + "@" + domain);
	}

	@Override
	public void onShowKeyboard() {
		mMainActivity.onReqShowKeyboard();
	}

	/**
	 * Finishes the whole host activity instead of popping back through fragments.
	 */
	public void onBackPressed() {
		getActivity().finish();
	}

	@Override
	public void onDestroy() {
		// The background move must not fire once the fragment has left its activity.
		if (mMainHandler != null) mMainHandler.removeCallbacks(hideChecking);
		super.onDestroy();
	}

	// 자동로그인 실행 함수
	public void checkAutoRun() {
		// Only shows the wait and arms the 5 s timer; it sends no login request itself.
		if (mLmmProperties.getIsAutoRun()) {
			autoRunWaitProgress.show();

			// 5s 동안 성공하지 못할 경우 백그라운드로 이동
			mMainHandler.postDelayed(hideChecking, 5000);
		}
	}

	/**
	 * Sends whatever is currently in the two fields; no empty check is made here, unlike the login
	 * button path.
	 */
	public void executeAutoRun() {
		// After onResume the password field has been cleared, so this sends an empty password
		// unless one was typed since.
		String accountId 	= idEdit.getText().toString();
		String password 	= pwEdit.getText().toString();

		if (apiProgress != null) apiProgress.show();
		mMainActivity.onReqRestSecondLogin(accountId, password);
	}

	/**
	 * After the REST step succeeds the cancel button is hidden, so the wait can no longer be
	 * cancelled.
	 */
	public void autoRunRestLoginOk() {
		try {
			if (autoRunWaitProgress != null) autoRunWaitProgress.setCancelButtonVisible(View.GONE);
		} catch (Exception e) {}
	}

	/**
	 * After a REST failure the cancel button is shown, so the user can leave the wait before
	 * hideChecking fires.
	 */
	public void autoRunRestLoginFail() {
		try {
			if (autoRunWaitProgress != null) autoRunWaitProgress.setCancelButtonVisible(View.VISIBLE);
		} catch (Exception e) {}
	}

	/**
	 * Gives the focused field a highlighted border on both the field and its layout; losing focus
	 * always hides the clear icon.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == null) return;

		try {
			switch (v.getId()) {
			case R.id.idEdit:
				// The clear icon appears on focus only when the field has text.
				if (hasFocus) {
					if (!idEdit.getText().toString().equals("") && idEdit.getText().toString().length() > 0)
						idEditRemoveView.setVisibility(View.VISIBLE);
					idEdit.setBackgroundResource(R.drawable.login_input_border_selected);
					idEditLayout.setBackgroundResource(R.drawable.login_input_border_selected);
				} else {
					idEditRemoveView.setVisibility(View.GONE);
					idEdit.setBackgroundResource(R.drawable.login_input_border);
					idEditLayout.setBackgroundResource(R.drawable.login_input_border);
				}
				break;
			case R.id.pwEdit:
				if (hasFocus) {
					if (!pwEdit.getText().toString().equals("") && pwEdit.getText().toString().length() > 0)
						pwEditRemoveView.setVisibility(View.VISIBLE);
					pwEdit.setBackgroundResource(R.drawable.login_input_border_selected);
					pwEditLayout.setBackgroundResource(R.drawable.login_input_border_selected);
				} else {
					pwEditRemoveView.setVisibility(View.GONE);
					pwEdit.setBackgroundResource(R.drawable.login_input_border);
					pwEditLayout.setBackgroundResource(R.drawable.login_input_border);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {}
	}

	/**
	 * Handles clicks from the screen's views, from the forget-password dialogs and from the
	 * auto-run wait progress; any exception in a branch is swallowed.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) return;

		try {
			switch (v.getId()) {
			case R.id.loginBtn:
				LMMLog.e("LinkMeMine","onClick loginBtn");
				mMainActivity.onReqHideKeyboard();

				String accountId = idEdit.getText().toString();
				String password = pwEdit.getText().toString();

				// The id and password checks are independent, so an empty id and an empty password
				// both show their errors, and focus ends in the password field because that check
				// runs last.
				boolean isValid = true;
				if (accountId.equals("")) {
					idErrorTw.setText(getResources().getString(R.string.login_email_no_input_error));
					idErrorTw.setVisibility(View.VISIBLE);
					idEdit.requestFocus();
					mMainActivity.onReqShowKeyboard();
					
					isValid = false;
				}
				else if (!JallanorUtils.isAccount(accountId)) {
					// A malformed id is erased, its error shown, and focus goes to the password
					// field.
					idEdit.setText("");
					idErrorTw.setText(getResources().getString(R.string.login_invalid_email_error));
					idErrorTw.setVisibility(View.VISIBLE);
					pwEdit.requestFocus();
					mMainActivity.onReqShowKeyboard();
					isValid = false;
				}
				// Each error text is hidden again by the text watcher as soon as its field gets
				// input.
				if (password.equals("")) {
					pwErrorTw.setText(getResources().getString(R.string.login_password_no_input_error));
					pwErrorTw.setVisibility(View.VISIBLE);
					pwEdit.requestFocus();
					mMainActivity.onReqShowKeyboard();
					
					isValid = false;
				}

				// The auto-run REST status is reset before step 1, so a manual login does not
				// follow the state of an earlier auto-login.
				if (isValid) {
					if (apiProgress != null) apiProgress.show();

					// 자동로그인 중 REST 인증 요청 이력 초기화
					mLmmProperties.setBeAutoRunRestRequestStatue(false);
					// KMS STEP 1
					mMainActivity.onReqKmsFirstLogin(accountId, password);
				}
				break;

			// 자동로그인 체크 박스 토글
			case R.id.checkBox:
				// The new value is stored, drawn and then reported, so the activity reads a
				// preference that already matches.
				sharedValueRememberAccount = !sharedValueRememberAccount;

				lmmPref.put("PREF_AUTO_LOGIN", sharedValueRememberAccount);
				setRememberAccount();

				mMainActivity.onReqClickAutoLoginToggle(sharedValueRememberAccount);
				break;

			case R.id.forget_account_tv:
				// 패스워드 잊음 처리
				Uri forgetPageUri = Uri.parse("https://account.example/#/ko/forgot");
				// If no app handles the view intent, startActivity throws and the catch below
				// swallows it, so the click does nothing.
				Intent forgetPageIntent = new Intent(Intent.ACTION_VIEW, forgetPageUri);
				startActivity(forgetPageIntent);

				break;
			case R.id.create_account_tv:
				// 회원가입 처리
				Uri joinUsPageUri = Uri.parse("https://account.example/#/ko/join-us");
				Intent joinUsPageIntent = new Intent(Intent.ACTION_VIEW, joinUsPageUri);
				startActivity(joinUsPageIntent);
				
				break;
			// Clearing the text also fires the watcher, which shows the guide again.
			case R.id.login_id_text_remove_img:
				idEdit.setText("");
				idEditRemoveView.setVisibility(View.GONE);
				break;
			case R.id.login_pw_text_remove_img:
				pwEdit.setText("");
				pwEditRemoveView.setVisibility(View.GONE);
				break;

			// Forget
			case R.id.domain_list:
				// The domain list is opened from the forget-password dialog and returns its choice
				// through onSetEmailItem.
				if (emailDomainDialog != null)
					emailDomainDialog.show(getFragmentManager(), "DomainList");
				break;

			// Forget
			case R.id.forget_dialog_exit:
				// Exit buttons of the two forget-password dialogs; the success dialog can close
				// only here or through onClickSendEmailSuccessOk.
				if (forgetPassDialog != null) forgetPassDialog.dismiss();
				break;

			// Forget Success
			case R.id.forget_success_dialog_exit:
				if (forgetPassSuccessDialog != null) forgetPassSuccessDialog.dismiss();
				break;
			// The user cancels the auto-run wait: the progress closes, the timer is removed so the
			// app is not sent to the background, and then the activity is told.
			case R.id.api_cancelButton:
				LMMLog.d("LinkMeMine", "[LoginFragment] onClick api_cancelButton!!!!!!");
				if (autoRunWaitProgress != null) autoRunWaitProgress.dismiss();
				try {
					mMainHandler.removeCallbacks(hideChecking);
				} catch (Exception e) {	}
				mMainActivity.onReqCancelAutoRunWaiting();
				break;
			default:
				break;
			}	
		} catch (Exception e) {}
	}

	// Add textWatcher
	private void initTextWatcher() {
		// Both watchers read the field itself rather than the CharSequence argument, and they work
		// the same way for their own field.
		idTextWatcherInput	= new TextWatcher() {
			public void afterTextChanged(Editable s) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			// Empty text shows the guide and hides the clear icon; any text hides the guide and
			// the error and shows the clear icon, even when the field has no focus.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (idEdit.getText().toString().length() == 0) {
					idEditGuide.setVisibility(View.VISIBLE);
					idEditRemoveView.setVisibility(View.GONE);
				} else {
					idEditGuide.setVisibility(View.GONE);
					idErrorTw.setVisibility(View.GONE);
					idEditRemoveView.setVisibility(View.VISIBLE);
				}		
			}
		};
		
		// Same rules as the id watcher, applied to the password field, its guide, error and clear
		// icon.
		pwTextWatcherInput	= new TextWatcher() {
			public void afterTextChanged(Editable s) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (pwEdit.getText().toString().length() == 0) {
					pwEditGuide.setVisibility(View.VISIBLE);
					pwEditRemoveView.setVisibility(View.GONE);
				} else {
					pwEditGuide.setVisibility(View.GONE);
					pwErrorTw.setVisibility(View.GONE);
					pwEditRemoveView.setVisibility(View.VISIBLE);
				}				
			}
		};
	}
}
