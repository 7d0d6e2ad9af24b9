/*
 * Drives a sign-up form with six fields: name, email, password, password confirmation, birth date
 * and phone. The host activity has to implement JoinFragmentListner; the fragment casts it in
 * onAttach and sends it every request: the email duplicate check, the join request, keyboard
 * control and screen changes. The host's results come back through onCheckEmailResult,
 * onJoinSuccess and onJoinFail, and each of them closes the progress dialog that was opened before
 * the request. Text watchers and focus listeners switch the guide, error and clear icons for each
 * field. A global layout listener resizes the scroll view while the soft keyboard is open.
 */
package net.jallanor.lmm.androidagent.ui.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.data.ManagerListData;
import net.jallanor.lmm.androidagent.ui.MainActivity;
import net.jallanor.lmm.androidagent.ui.progress.ApiProgress;
import net.jallanor.lmm.androidagent.util.JallanorUtils;

/**
 * 회원가입 화면
 * 
 */
public class JoinFragment extends Fragment implements View.OnClickListener , View.OnFocusChangeListener{

	/**
	 * [joinFirstNameEditLayout] : 한 개의 입력창이 시작되는 시작 레이아웃
	 * [joinEmailEditLayout] : 한 개의 입력창이 시작되는 시작 레이아웃
	 * [joinPasswordEditLayout] : 한 개의 입력창이 시작되는 시작 레이아웃
	 * [joinPasswordConfirmEditLayout] : 한 개의 입력창이 시작되는 시작 레이아웃
	 * [joinBirthEditLayout] : 한 개의 입력창이 시작되는 시작 레이아웃
	 * [joinPhoneEditLayout] : 한 개의 입력창이 시작되는 시작 레이아웃
	 * [joinFirstNameEdit] : 이름 입력창
	 * [joinFirstNameError] : 이름 입력창 에러메시지[joinFirstNameGuide] : 이름 입력창안내[joinEmailEdit] : 이메일 입력창[joinEmailError] : 이메일 입력창 에러메시지[joinEmailGuide] : 이메일 입력창안내[joinPasswordEdit] : 비밀번호 입력창[joinPasswordError] : 비밀번호 입력창 에러메시지
	 * [joinPasswordGuide] : 비밀번호 입력창안내
	 * [joinPasswordInputGuide] : 비밀번호-z-+용가능안내메시지
	 * [joinPasswordConfirmEdit] : 비밀번호-z확인 입력창
	 * [joinPasswordConfirmError] : 비밀번호-z확인 입력창 에러메시지
	 * [joinPasswordConfirmGuide] : 비밀번호-z확인 입력창 안내
	 * [joinBirthEdit] : 생일 입력창
	 * [joinBirthGuide] : 생일입력창 안내
	 * [joinPhoneEdit] : 연락처 입력창
	 * [joinPhoneGuide] : 연락처 입력창 안내
	 * [joinFirstNameTextRemoveimg] : 이름textremove버튼
	 * [joinEmailTextRemoveimg] : 이메일textremove버튼
	 * [joinPasswordTextRemoveimg] : 비밀번호textremove버튼
	 * [joinPasswordConfirmTextRemoveimg] : 비밀번호-z확인textremove버튼
	 * [joinBirthTextRemoveimg] : 생일textremove버튼
	 * [joinPhoneTextRemoveimg] : 연락처textremove버튼
	 * [joinConfirmBtn] : 확인버튼
	 * [rootLayout] : 전체 레이아웃
	 * [joinScrollView] : scrollview
	 * [screenHeight] : 전체 화면 높이
	 * [keyboardHeight] : 키보드 높이
	 * [upHeight] : 키보드가 표시되었을 때 전체에서 키보드높이를 뺀 실제 화면 높이
	 * [isLayoutUp] : 키보드표시 여부 flag(true:표시, false:표시하지않음)
	 * [apiProgress] : 로딩 Progressbar
	 * [mMainActivity] : MainActivity와 연동되는 Listner 객체
	 * [mLmmProperties] : LMM시스템 정보(단말정보 포함)관리 객체
	 * [isJoinSuccess] : 회원가입 성공 여부 flag(true:성공, false:실패)
	 */

	private RelativeLayout joinFirstNameEditLayout;
	private RelativeLayout joinEmailEditLayout;
	private RelativeLayout joinPasswordEditLayout;
	private RelativeLayout joinPasswordConfirmEditLayout;
	private RelativeLayout joinBirthEditLayout;
	private RelativeLayout joinPhoneEditLayout;
	private EditText joinFirstNameEdit;
	private TextView joinFirstNameError;
	private TextView joinFirstNameGuide;
	private EditText joinEmailEdit;
	private TextView joinEmailError;
	private TextView joinEmailGuide;
	private EditText joinPasswordEdit;
	private TextView joinPasswordError;
	private TextView joinPasswordGuide;
	private TextView joinPasswordInputGuide;
	private EditText joinPasswordConfirmEdit;
	private TextView joinPasswordConfirmError;
	private TextView joinPasswordConfirmGuide;
	private EditText joinBirthEdit;
	private TextView joinBirthGuide;
	private EditText joinPhoneEdit;
	private TextView joinPhoneGuide;
	private ImageView joinFirstNameTextRemoveimg;
	private ImageView joinEmailTextRemoveimg;
	private ImageView joinPasswordTextRemoveimg;
	private ImageView joinPasswordConfirmTextRemoveimg;
	private ImageView joinBirthTextRemoveimg;
	private ImageView joinPhoneTextRemoveimg;
	private TextView joinConfirmBtn;	
	private RelativeLayout rootLayout;
	private ScrollView joinScrollView;
	/**
	 * screenHeight, keyboardHeight and upHeight are in pixels and are recomputed on every global
	 * layout pass in checkKeyboardHeight; setSoftKeyboardUpLayout reads upHeight and
	 * keyboardHeight as they were at the pass that called it.
	 */
	private int screenHeight;
	private int keyboardHeight;
	private int upHeight;
	/**
	 * Records which of the two scroll view layouts is applied now, so the up and down setters
	 * replace layout params only when the keyboard state changes, not on every layout pass.
	 */
	private boolean isLayoutUp = false;
	private ApiProgress apiProgress;
	/**
	 * Set in onAttach and used by every handler below; if the host does not implement the
	 * interface, the cast in onAttach throws.
	 */
	private JoinFragmentListner mMainActivity;
	private LmmProperties mLmmProperties;
	/**
	 * Static, so the flag is shared by all instances and outlives this one; onJoinSuccess sets it
	 * and the next onResume of a JoinFragment clears the form and resets it.
	 */
	private static boolean isJoinSuccess = false;

	/**
	 * Built in initTextWatcher and attached to the matching EditText in onCreateView, one watcher
	 * per field.
	 */
	private TextWatcher firstNameWatcherInput;
	private TextWatcher emailWatcherInput;
	private TextWatcher passwordWatcherInput;
	private TextWatcher passwordConfirmWatcherInput;
	private TextWatcher birthWatcherInput;
	private TextWatcher phoneWatcherInput;

	/**
	 * Callbacks the host activity provides; this fragment calls onReqCheckEmail when the email
	 * field loses focus, onReqJoin after the confirm button passes validation, and the keyboard
	 * and screen-change requests after results arrive.
	 */
	public interface JoinFragmentListner {
		void onReqChangeFragment(MainActivity.FragmentID next);
		void onReqJoin(ManagerListData joinQueryParamInfos);
		void onReqCheckEmail(String email);
		void onReqHideKeyboard();
		void onReqShowKeyboard();
	}

	/**
	 * Inflates the layout, looks up every view by id, then wires text watchers, focus listeners
	 * and click listeners to this fragment; the fields set here must exist before any listener or
	 * result callback runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_join, container, false);
		// Kept for its device density, which setSoftKeyboardDownLayout uses to turn its bottom
		// margin from dip into pixels.
		mLmmProperties = LmmProperties.getInstance();

		rootLayout = (RelativeLayout) view.findViewById(R.id.join_root);
		joinScrollView = (ScrollView) view.findViewById(R.id.join_scroll_view);
		joinFirstNameEditLayout = (RelativeLayout) view.findViewById(R.id.join_first_name_edit_layout);
		joinEmailEditLayout = (RelativeLayout) view.findViewById(R.id.join_email_edit_layout);
		joinPasswordEditLayout = (RelativeLayout) view.findViewById(R.id.join_password_edit_layout);
		joinPasswordConfirmEditLayout = (RelativeLayout) view.findViewById(R.id.join_password_confirm_edit_layout);
		joinBirthEditLayout = (RelativeLayout) view.findViewById(R.id.join_birth_edit_layout);
		joinPhoneEditLayout = (RelativeLayout) view.findViewById(R.id.join_phone_edit_layout);
		joinFirstNameEdit = (EditText) view.findViewById(R.id.join_first_name_edit);
		joinFirstNameGuide = (TextView) view.findViewById(R.id.text_view_first_name);
		joinFirstNameError = (TextView) view.findViewById(R.id.text_view_first_name_error);
		joinEmailEdit = (EditText) view.findViewById(R.id.join_email_edit);
		joinEmailGuide = (TextView) view.findViewById(R.id.text_view_email);
		joinEmailError = (TextView) view.findViewById(R.id.text_view_email_error);
		joinPasswordEdit = (EditText) view.findViewById(R.id.join_password_edit);
		joinPasswordGuide = (TextView) view.findViewById(R.id.text_view_password);
		joinPasswordError= (TextView) view.findViewById(R.id.text_view_password_error);
		joinPasswordInputGuide = (TextView) view.findViewById(R.id.text_view_password_guide);
		joinPasswordConfirmEdit = (EditText) view.findViewById(R.id.join_password_confirm_edit);
		joinPasswordConfirmGuide = (TextView) view.findViewById(R.id.text_view_password_confirm);
		joinPasswordConfirmError= (TextView) view.findViewById(R.id.text_view_password_confirm_error);
		joinBirthEdit = (EditText) view.findViewById(R.id.join_birth_edit);
		joinBirthGuide = (TextView) view.findViewById(R.id.text_view_birth);
		joinPhoneEdit = (EditText) view.findViewById(R.id.join_phone_edit);
		joinPhoneGuide = (TextView) view.findViewById(R.id.text_view_phone);
		joinConfirmBtn = (TextView) view.findViewById(R.id.join_confirm_btn);
		joinFirstNameTextRemoveimg = (ImageView)view.findViewById(R.id.join_first_name_text_remove_img);
		joinEmailTextRemoveimg = (ImageView)view.findViewById(R.id.join_email_text_remove_img);
		joinPasswordTextRemoveimg = (ImageView)view.findViewById(R.id.join_password_text_remove_img);
		joinPasswordConfirmTextRemoveimg = (ImageView)view.findViewById(R.id.join_password_confirm_text_remove_img);
		joinBirthTextRemoveimg = (ImageView)view.findViewById(R.id.join_birth_text_remove_img);
		joinPhoneTextRemoveimg = (ImageView)view.findViewById(R.id.join_phone_text_remove_img);

		//TextWatcher 설정
		initTextWatcher();
		// initTextWatcher on the line above has to run first, because it is what sets these
		// watcher fields.
		joinFirstNameEdit.addTextChangedListener(firstNameWatcherInput);
		joinEmailEdit.addTextChangedListener(emailWatcherInput);
		joinPasswordEdit.addTextChangedListener(passwordWatcherInput);
		joinPasswordConfirmEdit.addTextChangedListener(passwordConfirmWatcherInput);
		joinBirthEdit.addTextChangedListener(birthWatcherInput);
		joinPhoneEdit.addTextChangedListener(phoneWatcherInput);

		// One shared focus handler for all six fields; onFocusChange tells them apart by view id.
		joinFirstNameEdit.setOnFocusChangeListener(this);
		joinEmailEdit.setOnFocusChangeListener(this);
		joinPasswordEdit.setOnFocusChangeListener(this);
		joinPasswordConfirmEdit.setOnFocusChangeListener(this);
		joinBirthEdit.setOnFocusChangeListener(this);
		joinPhoneEdit.setOnFocusChangeListener(this);

		// The clear icons and the confirm button share onClick, which also tells them apart by
		// view id.
		joinFirstNameTextRemoveimg.setOnClickListener(this);
		joinEmailTextRemoveimg.setOnClickListener(this);
		joinPasswordTextRemoveimg.setOnClickListener(this);
		joinPasswordConfirmTextRemoveimg.setOnClickListener(this);
		joinBirthTextRemoveimg.setOnClickListener(this);
		joinPhoneTextRemoveimg.setOnClickListener(this);

		joinConfirmBtn.setOnClickListener(this);

		// One progress dialog per view, shown before each email check or join request and closed
		// by the matching result callback.
		apiProgress = new ApiProgress(getActivity(), //프로세스대화창 설정
				getResources().getString(R.string.default_text),
				View.GONE);
		return view;
	}

	/**
	 * Runs before onCreateView, so the listener is already in place when views are wired and user
	 * events start.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (JoinFragmentListner) activity; //MainActivity 객체 받아옴
	}

	/**
	 * Called after onCreateView has set rootLayout, which the keyboard listener needs when it is
	 * registered here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkKeyboardHeight();
	}

	/**
	 * Runs each time the screen comes back to the front; resetEditTextContents only clears the
	 * fields when a join has succeeded since the last reset.
	 */
	public void onResume() {
		super.onResume();
		resetEditTextContents(); //EditBox초기화
	}

	//Back버튼처리기능
	public void onBackPressed() {
		mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_COPYRIGHT);
	}

	/* 회원가입에 성공한 뒤 화면이 다시 표시될 경우 EditBox의 문자열 전부 제거 */
	private void resetEditTextContents() {
		// The flag is cleared before the fields are emptied, and each setText("") fires that
		// field's watcher, so every guide text is shown again and every clear icon is hidden.
		if (isJoinSuccess) {
			isJoinSuccess = false;
			this.joinFirstNameEdit.setText("");
			this.joinEmailEdit.setText("");
			this.joinPasswordEdit.setText("");
			this.joinPasswordConfirmEdit.setText("");
			this.joinBirthEdit.setText("");
			this.joinPhoneEdit.setText("");
		}
	}

	//키보드 높이 설정(키보드가 표시될 때 나타날 EditBox의 높이 계산)
	private void checkKeyboardHeight() {
		// The listener is never removed, so it runs on every layout of the view tree for as long
		// as this view exists and keeps isLayoutUp in step with the keyboard.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(r);
				screenHeight = rootLayout.getRootView().getHeight();
				// The gap between the root view's height and the bottom of the visible frame is
				// the keyboard, or only a navigation bar. For example, root 1920 and r.bottom 1100
				// give keyboardHeight 820, so upHeight is 1920 - 820 = 1100, which always equals
				// r.bottom.
				keyboardHeight = screenHeight - r.bottom;
				upHeight = screenHeight - keyboardHeight;
				// A gap of up to 15% of the screen is a navigation bar, not a keyboard, and keeps
				// the "down" layout.
				if (keyboardHeight > screenHeight * 0.15) {
					// Example: root 1920 with a keyboard of 820 is above the 288 pixel limit (15%
					// of 1920), so the up layout is used.
					setSoftKeyboardUpLayout();
				} else {//키보드 표시되지 않았을때 레이아웃 설정
					setSoftKeyboardDownLayout();
				}
			}
		});
	}


	/* 이메일주소 중복체크 확인 결과 처리 */
	public void onCheckEmailResult(boolean isEmailNotExist) {
		// Closes the progress dialog opened when the email field lost focus. If the address is
		// free, focus moves on to the password field; if it is taken, the email is cleared and an
		// error shown. The host is asked to show the keyboard in both cases. Any exception while
		// updating views is caught and the method returns.
		try {
			if (apiProgress != null) {
				apiProgress.dismiss();
			}
			if (isEmailNotExist) {//사용가능
				Toast.makeText(getActivity(), getResources().getString(R.string.join_email_not_exist), Toast.LENGTH_SHORT).show();
				joinPasswordEdit.requestFocus();
				mMainActivity.onReqShowKeyboard();
			} else {//중복
				joinEmailEdit.setText("");
				joinEmailError.setText(getResources().getString(R.string.join_email_already_exist));
				joinEmailError.setVisibility(View.VISIBLE);
				joinEmailEdit.requestFocus();
				mMainActivity.onReqShowKeyboard();
			}
		} catch (Exception e) {
		}
	}

	/* 키보드가 표시되었을 경우 레이아웃 변경 처리 */
	private void setSoftKeyboardUpLayout() {
		// Pins the scroll view to the bottom of its parent with height upHeight and a bottom
		// margin of keyboardHeight. In a parent as tall as the root view, its top lands at 0 and
		// its bottom at the keyboard's top edge.
		if (isLayoutUp)
			return;
		isLayoutUp = true;
		// Example: root 1920, keyboard 820 gives a height of 1100 and a margin of 820, so the view
		// covers pixels 0 to 1100.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,upHeight);
		params.bottomMargin = keyboardHeight;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		joinScrollView.setLayoutParams(params);
	}

	/* 키보드가 사라졌을 경우 레이아웃 원래대로 복원 */
	private void setSoftKeyboardDownLayout() {
		// Returns the scroll view to its resting place: content height, between the logo and the
		// footer views, with a 10 dip bottom margin. Does nothing unless the up layout is applied.
		if (!isLayoutUp)
			return;
		isLayoutUp = false;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Ten dip: at density 2.625 the margin is 26 px.
		params.bottomMargin = (int) (mLmmProperties.getDeviceDip() * 10);
		params.addRule(RelativeLayout.BELOW, R.id.join_logo);
		params.addRule(RelativeLayout.ABOVE, R.id.join_corp);
		joinScrollView.setLayoutParams(params);
	}

	/* 포커스 변경 */
	@Override
	public void onFocusChange(View v, boolean focus) {
		// On focus gain, a field gets the selected border and shows its clear icon if it holds
		// text. On focus loss, the plain border returns and the icon is hidden. Unlike the other
		// fields, the password confirm field keeps its border as it is in both cases and only
		// switches its icon. Exceptions thrown inside are caught and dropped.
		if (v == null) return;
		try {
			if (focus) {
				switch (v.getId()) {
					case R.id.join_first_name_edit:
						// Both tests are true exactly when the field is non-empty, so the clear
						// icon appears only when there is text to remove.
						if (!this.joinFirstNameEdit.getText().toString().equals("") &&
							(this.joinFirstNameEdit.getText().toString().length() > 0)) {
							this.joinFirstNameTextRemoveimg.setVisibility(View.VISIBLE);
						}
						this.joinFirstNameEdit.setBackgroundResource(R.drawable.join_input_border_selected);
						this.joinFirstNameEditLayout.setBackgroundResource(R.drawable.join_input_border_selected);
					break;

					case R.id.join_email_edit:
						if (!this.joinEmailEdit.getText().toString().equals("") &&
							(this.joinEmailEdit.getText().toString().length() > 0)) {
							this.joinEmailTextRemoveimg.setVisibility(View.VISIBLE);
						}
						this.joinEmailEdit.setBackgroundResource(R.drawable.join_input_border_selected);
						this.joinEmailEditLayout.setBackgroundResource(R.drawable.join_input_border_selected);
					break;
					case R.id.join_password_edit:
						if (!this.joinPasswordEdit.getText().toString().equals("") &&
							(this.joinPasswordEdit.getText().toString().length() > 0)) {
							this.joinPasswordTextRemoveimg.setVisibility(View.VISIBLE);
						}
						this.joinPasswordEdit.setBackgroundResource(R.drawable.join_input_border_selected);
						this.joinPasswordEditLayout.setBackgroundResource(R.drawable.join_input_border_selected);
					break;

					case R.id.join_password_confirm_edit:
						if (!this.joinPasswordConfirmEdit.getText().toString().equals("") &&
							(this.joinPasswordConfirmEdit.getText().toString().length() > 0)) {
							this.joinPasswordConfirmTextRemoveimg.setVisibility(View.VISIBLE);
						}
					break;

					case R.id.join_birth_edit:
						if (!this.joinBirthEdit.getText().toString().equals("") &&
							(this.joinBirthEdit.getText().toString().length()   > 0)) {
							this.joinBirthTextRemoveimg.setVisibility(View.VISIBLE);
						}
						this.joinBirthEdit.setBackgroundResource(R.drawable.join_input_border_selected);
						this.joinBirthEditLayout.setBackgroundResource(R.drawable.join_input_border_selected);
					break;

					case R.id.join_phone_edit:
						if (!this.joinPhoneEdit.getText().toString().equals("") &&
							(this.joinPhoneEdit.getText().toString().length()   > 0)) {
							this.joinPhoneTextRemoveimg.setVisibility(View.VISIBLE);
						}
						this.joinPhoneEdit.setBackgroundResource(R.drawable.join_input_border_selected);
						this.joinPhoneEditLayout.setBackgroundResource(R.drawable.join_input_border_selected);
					break;
				}

			} else {
				switch (v.getId()) {
					case R.id.join_first_name_edit:
						this.joinFirstNameEdit.setBackgroundResource(R.drawable.join_input_border);
						this.joinFirstNameEditLayout.setBackgroundResource(R.drawable.join_input_border);
						this.joinFirstNameTextRemoveimg.setVisibility(View.GONE);
					break;

					case R.id.join_email_edit:
						this.joinEmailEdit.setBackgroundResource(R.drawable.join_input_border);
						this.joinEmailEditLayout.setBackgroundResource(R.drawable.join_input_border);
						this.joinEmailTextRemoveimg.setVisibility(View.GONE);
						// The duplicate check runs only when the field loses focus with a
						// well-formed address, as judged by JallanorUtils.isEmail. An empty or
						// malformed address sends no request and shows no error here; the confirm
						// button reports those cases.
						if (!this.joinEmailEdit.getText().toString().equals("") && this.joinEmailEdit.getText().toString().length() != 0) {
							if(JallanorUtils.isEmail(this.joinEmailEdit.getText().toString())) {
								this.joinEmailError.setVisibility(View.GONE);
								// The dialog stays open until the host calls onCheckEmailResult,
								// which closes it.
								if (apiProgress != null) { //중복확인 체크 시작
									apiProgress.show();
								}
								mMainActivity.onReqCheckEmail(this.joinEmailEdit.getText().toString());
							}
						}
					break;

					case R.id.join_password_edit:
						this.joinPasswordEdit.setBackgroundResource(R.drawable.join_input_border);
						this.joinPasswordEditLayout.setBackgroundResource(R.drawable.join_input_border);
						this.joinPasswordTextRemoveimg.setVisibility(View.GONE);
					break;

					case R.id.join_password_confirm_edit:
						this.joinPasswordConfirmTextRemoveimg.setVisibility(View.GONE);
					break;
					case R.id.join_birth_edit:
						this.joinBirthEdit.setBackgroundResource(R.drawable.join_input_border);
						this.joinBirthEditLayout.setBackgroundResource(R.drawable.join_input_border);
						this.joinBirthTextRemoveimg.setVisibility(View.GONE);
					break;

					case R.id.join_phone_edit:
						this.joinPhoneEdit.setBackgroundResource(R.drawable.join_input_border);
						this.joinPhoneEditLayout.setBackgroundResource(R.drawable.join_input_border);
						this.joinPhoneTextRemoveimg.setVisibility(View.GONE);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/* 버튼 클릭 이벤트 처리 */
	@Override
	public void onClick(View v) {
		// Clear icons empty their field and hide themselves; the confirm button validates the form
		// and, if every check passes, sends the join request. Exceptions are caught and dropped.
		if (v == null) return;
		try {
			switch (v.getId()) {
				case R.id.join_first_name_text_remove_img:
					// setText("") also fires this field's watcher, which shows the guide text
					// again and hides the icon before the next line does the same.
					this.joinFirstNameEdit.setText("");
					this.joinFirstNameTextRemoveimg.setVisibility(View.GONE);
				break;

				case R.id.join_email_text_remove_img:
					this.joinEmailEdit.setText("");
					this.joinEmailTextRemoveimg.setVisibility(View.GONE);
				break;

				case R.id.join_password_text_remove_img:
					this.joinPasswordEdit.setText("");
					this.joinPasswordTextRemoveimg.setVisibility(View.GONE);
				break;

				case R.id.join_password_confirm_text_remove_img:
					this.joinPasswordConfirmEdit.setText("");
					this.joinPasswordConfirmTextRemoveimg.setVisibility(View.GONE);
				break;

				case R.id.join_birth_text_remove_img:
					this.joinBirthEdit.setText("");
					this.joinBirthTextRemoveimg.setVisibility(View.GONE);
				break;

				case R.id.join_phone_text_remove_img:
					this.joinPhoneEdit.setText("");
					this.joinPhoneTextRemoveimg.setVisibility(View.GONE);
				break;

				case R.id.join_confirm_btn:
					// Every check runs even after one fails, so all errors are shown at once. The
					// request goes out only if none of them cleared the flag.
					boolean isAllChecked = true;
					// Both tests are true exactly when the field is empty; the first test alone
					// would give the same result.
					if ((this.joinFirstNameEdit.getText().toString().equals("") || this.joinFirstNameEdit.getText().toString().length() == 0)) {
						this.joinFirstNameError.setVisibility(View.VISIBLE);
						isAllChecked = false;
					} else { //입력창에 문자유무로 회원가입 가능유무 판단하도록 처리
						this.joinFirstNameError.setVisibility(View.GONE);
					}
					if((this.joinEmailEdit.getText().toString().equals("") || this.joinEmailEdit.getText().toString().length() == 0)) {
						this.joinEmailError.setText(getResources().getString(R.string.join_email_input_error));
						this.joinEmailError.setVisibility(View.VISIBLE);
						isAllChecked = false;
					} else {
						if(JallanorUtils.isEmail(this.joinEmailEdit.getText().toString())) {
							this.joinEmailError.setVisibility(View.GONE);
						} else {
							// The malformed address is cleared before its error is set. The
							// watcher's empty branch shows the guide but leaves the error as it
							// is, so the invalid-format message stays visible.
							this.joinEmailEdit.setText("");
							this.joinEmailError.setText(getResources().getString(R.string.join_email_input_error_invalid_type));
							this.joinEmailError.setVisibility(View.VISIBLE);
							isAllChecked = false;
						}
					}
					if((this.joinPasswordEdit.getText().toString().equals("") || this.joinPasswordEdit.getText().toString().length() == 0)) {
						this.joinPasswordError.setText(getResources().getString(R.string.join_password_input_error));
						this.joinPasswordError.setVisibility(View.VISIBLE);
						isAllChecked = false;
					} else {
						if(JallanorUtils.isPasswordValidation(this.joinPasswordEdit.getText().toString())) {
							this.joinPasswordError.setVisibility(View.GONE);
						} else {
							// Clearing the field runs the password watcher, whose empty branch
							// makes the input guide visible; the line after the error text hides
							// that guide again, so this order must be kept.
							this.joinPasswordEdit.setText("");
							this.joinPasswordError.setText(getResources().getString(R.string.join_password_input_error_invalid_type));
							this.joinPasswordError.setVisibility(View.VISIBLE);
							this.joinPasswordInputGuide.setVisibility(View.GONE);
							isAllChecked = false;
						}
					}
					//비밀번호랑 비밀번호-z확인 입력창 입력값scan
					if((this.joinPasswordConfirmEdit.getText().toString().equals("") || this.joinPasswordConfirmEdit.getText().toString().length() == 0)) {
						this.joinPasswordConfirmError.setText(getResources().getString(R.string.join_password_confirm_input_error));
						this.joinPasswordConfirmError.setVisibility(View.VISIBLE);
						isAllChecked = false;
					} else {
						// This compares with the password field as it is now, after any clearing
						// above. Example: a password rejected by isPasswordValidation has just
						// been set to "", so a non-empty confirmation cannot match and is cleared
						// with the not-matching error as well.
						if(!this.joinPasswordEdit.getText().toString().equals(this.joinPasswordConfirmEdit.getText().toString())) {
							this.joinPasswordConfirmEdit.setText("");
							this.joinPasswordConfirmError.setText(getResources().getString(R.string.join_password_confirm_input_error_not_matching));
							this.joinPasswordConfirmError.setVisibility(View.VISIBLE);
							isAllChecked = false;
						} else {
							this.joinPasswordConfirmError.setVisibility(View.GONE);
						}
					}

					// Birth date and phone are not checked; they go into the request as typed,
					// even when empty.
					if(isAllChecked) {
						if (apiProgress != null) { //회원가입 요청 진행 표시
							apiProgress.show();
						}
						// Arguments are passed in the order email, password, name, phone, birth
						// date; the progress dialog stays open until onJoinSuccess or onJoinFail
						// closes it.
						mMainActivity.onReqJoin(new ManagerListData (
								this.joinEmailEdit.getText().toString(),
								this.joinPasswordEdit.getText().toString(),
								this.joinFirstNameEdit.getText().toString(),
								this.joinPhoneEdit.getText().toString(),
								this.joinBirthEdit.getText().toString()
						));
					}

				break;
			}
		} catch (Exception e) {
		}
	}

	/* 전체 EditBox를 제어하기 위한 TextWatcher 설정 */
	private void initTextWatcher() {
		// Each watcher acts only in onTextChanged and reads its field's text directly. An empty
		// field shows its guide and hides its clear icon. A non-empty field hides the guide, hides
		// any error and shows the icon. Birth and phone have no error views, so their watchers
		// only toggle guide and icon.
		this.firstNameWatcherInput = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on typing and on every setText, including the clears done by validation and
				// by resetEditTextContents.
				if(JoinFragment.this.joinFirstNameEdit.getText().toString().length() == 0) {
					JoinFragment.this.joinFirstNameGuide.setVisibility(View.VISIBLE);
					JoinFragment.this.joinFirstNameTextRemoveimg.setVisibility(View.GONE);
				} else {
					JoinFragment.this.joinFirstNameGuide.setVisibility(View.GONE);
					JoinFragment.this.joinFirstNameError.setVisibility(View.GONE);
					JoinFragment.this.joinFirstNameTextRemoveimg.setVisibility(View.VISIBLE);
				}
			}
		};
		this.emailWatcherInput = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing any character here hides the duplicate or format error left by
				// onCheckEmailResult or by the confirm button.
				if(JoinFragment.this.joinEmailEdit.getText().toString().length() == 0) {
					JoinFragment.this.joinEmailGuide.setVisibility(View.VISIBLE);
					JoinFragment.this.joinEmailTextRemoveimg.setVisibility(View.GONE);
				} else {
					JoinFragment.this.joinEmailGuide.setVisibility(View.GONE);
					JoinFragment.this.joinEmailError.setVisibility(View.GONE);
					JoinFragment.this.joinEmailTextRemoveimg.setVisibility(View.VISIBLE);
				}
			}
		};
		this.passwordWatcherInput = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The password watcher also toggles the separate input guide
				// (joinPasswordInputGuide), which shows and hides together with the label guide.
				if(JoinFragment.this.joinPasswordEdit.getText().toString().length() == 0) {
					JoinFragment.this.joinPasswordGuide.setVisibility(View.VISIBLE);
					JoinFragment.this.joinPasswordInputGuide.setVisibility(View.VISIBLE);
					JoinFragment.this.joinPasswordTextRemoveimg.setVisibility(View.GONE);
				} else {
					JoinFragment.this.joinPasswordGuide.setVisibility(View.GONE);
					JoinFragment.this.joinPasswordInputGuide.setVisibility(View.GONE);
					JoinFragment.this.joinPasswordError.setVisibility(View.GONE);
					JoinFragment.this.joinPasswordTextRemoveimg.setVisibility(View.VISIBLE);
				}
			}
		};
		this.passwordConfirmWatcherInput = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(JoinFragment.this.joinPasswordConfirmEdit.getText().toString().length() == 0) {
					JoinFragment.this.joinPasswordConfirmGuide.setVisibility(View.VISIBLE);
					JoinFragment.this.joinPasswordConfirmTextRemoveimg.setVisibility(View.GONE);
				} else {
					JoinFragment.this.joinPasswordConfirmGuide.setVisibility(View.GONE);
					JoinFragment.this.joinPasswordConfirmError.setVisibility(View.GONE);
					JoinFragment.this.joinPasswordConfirmTextRemoveimg.setVisibility(View.VISIBLE);
				}
			}
		};

		this.birthWatcherInput = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// No error view exists for the birth date, so only the guide and the clear icon
				// change here.
				if(JoinFragment.this.joinBirthEdit.getText().toString().length() == 0) {
					JoinFragment.this.joinBirthGuide.setVisibility(View.VISIBLE);
					JoinFragment.this.joinBirthTextRemoveimg.setVisibility(View.GONE);
				} else {
					JoinFragment.this.joinBirthGuide.setVisibility(View.GONE);
					JoinFragment.this.joinBirthTextRemoveimg.setVisibility(View.VISIBLE);
				}
			}
		};
		this.phoneWatcherInput = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(JoinFragment.this.joinPhoneEdit.getText().toString().length() == 0) {
					JoinFragment.this.joinPhoneGuide.setVisibility(View.VISIBLE);
					JoinFragment.this.joinPhoneTextRemoveimg.setVisibility(View.GONE);
				} else {
					JoinFragment.this.joinPhoneGuide.setVisibility(View.GONE);
					JoinFragment.this.joinPhoneTextRemoveimg.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/* 회원가입 진행중에 오류 발생하였을 경우 프로세스 창 제어 */
	public void onJoinFail (int errorCode) {

		// Only the progress dialog is closed; the form keeps what was typed, so the user can try
		// again without entering it all anew.
		if (apiProgress != null) {
			apiProgress.dismiss();
		}
	}

	/* 회원가입이 완료되었을 경우 처리 */
	public void onJoinSuccess () {

		if (apiProgress != null) {
			apiProgress.dismiss();
		}

		// The static flag is set before leaving for the login screen, so the form is emptied the
		// next time a JoinFragment resumes rather than while this one is still on screen.
		isJoinSuccess = true;
		Toast.makeText(getActivity(), getResources().getString(R.string.join_success), Toast.LENGTH_SHORT).show();
		mMainActivity.onReqHideKeyboard();
	    mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_LOGIN); //로그인화면으로 이동
	}

}
