/*
 * Runs the startup checks of a splash screen and, once screen capture is ready, asks the host
 * activity to switch to the intro fragment. onStart checks the OS. A background task then reads
 * the mobile info and the screen-capture method. The result goes through the dedicated-app check,
 * the main-app version check and a branch on the capture method. Each branch ends in a dialog, in
 * the host's prepare request, or in an Elm/KLM license activation whose result arrives by
 * broadcast under a two-minute timer. The host answers through updatePrepareScreenCaptureResult,
 * which may inject a calibration tap before moving on; all steps share the AnySupportProperties
 * singleton and one dialog field.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProperties.ScreenCaptureMethod;
import net.jallanor.anysupport.ui.AnySupportCustomContextMenu;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity.FragmentID;
import net.jallanor.anysupport.ui.fragment.IntroFragment.MenuID;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

/**
 * Fragment that drives the startup chain; the hosting activity must implement InitFragmentListner,
 * and each step either calls the next step directly or waits for a dialog button, an activity
 * result or a license broadcast to resume it.
 */
public class InitFragment extends Fragment implements View.OnClickListener {

	private final String TAG = "AnySupport";   
	/**
	 * Request codes 1 to 4 only need to differ from each other so onActivityResult can tell which
	 * request finished.
	 */
	private final int DEVICE_ADMIN_REQUEST = 1;
	private final int UNSUPPORTED_MAIN_UNINSTALL_REQUEST = 2;
	private final int UNSUPPORTED_ADDON_UNINSTALL_REQUEST = 3;

	private final int RUNTIME_PERMISSION_REQUEST = 4;
	/**
	 * Same value as Activity.RESULT_OK, so a granted device-admin request compares equal to it.
	 */
	private final int DEVICE_ADMIN_RESULT_OK = -1;
    /**
     * Fallback for a license broadcast without an error-code extra; being nonzero, it sends the
     * receiver down the finish path.
     */
    private int DEFAULT_ERROR_CODE = -1;

    /**
     * Kept so onStop can cancel a check still in flight.
     */
    private CheckAsyncTask mCheckAsyncTask;

    /**
     * Holds whichever dialog was shown last; every show method overwrites it, so
     * updatePrepareScreenCaptureResult dismisses only the most recent one.
     */
    private AnySupportCustomDialogFragment mAnySupportCustomDialog;
	private AnySupportCustomContextMenu mContextMenu;

	private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();
	/**
	 * Registered in onResume and unregistered in onPause, so license broadcasts are only handled
	 * while the fragment is resumed.
	 */
	private InitBroadcastReceiver mInitBroadcastReceiver = new InitBroadcastReceiver();
	private InitFragmentListner mMainActivity;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; the activation timeout runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Set by ElmActivateLimit.stop once the first license result is handled, after which the
     * receiver ignores further license broadcasts; nothing in this class clears it.
     */
    private boolean mElmActivateFailed;
    private ElmActivateLimit mElmActivateLimit = new ElmActivateLimit();

	public InitFragment() {
		// Required empty public constructor
	}

	/**
	 * Inflates the splash layout for the configured orientation and installs a touch listener that
	 * measures the control scale from the test tap injected by checkCompleteAndMoveNextPage.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;
		// An integer resource of 0 selects the landscape splash layout; any other value selects
		// the portrait one.
		if(getResources().getInteger(R.integer.screenOrientation) == 0) {
			view = inflater.inflate(R.layout.screen_splash_land, container, false);
		} else {
			view = inflater.inflate(R.layout.screen_splash, container, false);
		}

		AnySupportLog.v(TAG, String.format("[Main]setOnTouchListener"));
		// Returning true consumes every event, so the view keeps receiving the rest of each
		// gesture after ACTION_DOWN, including the ACTION_UP that triggers performClick.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Calibration only matters for the three capture methods that inject input
						// through the remote-injection API.
						if( mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM ||
							mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
							mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG ) {
							float x = motionEvent.getX();
							float y = motionEvent.getY();

                            // For the Lollipop variant the tap is expected at x = 100, and any
                            // other reported x is taken as the ratio between injected and received
                            // coordinates; only single-pointer events with an unknown tool type
                            // count, which is how an event built by MotionEvent.obtain without a
                            // tool type is reported.
                            if (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG && x != 100) {
                                if(motionEvent.getPointerCount() == 1 && motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
                                    // Example: with mScreenCaptureScale 0.5 and the tap received
                                    // at x = 50, the scale is 100 * 0.5 / 50 = 1.0; received at x
                                    // = 200 with scale 1.0, it becomes 0.5.
                                    mAnySupportProperties.mControlScale = ((double)100 * mAnySupportProperties.mScreenCaptureScale) / x;
                                }
                            } else {
                                // x = 100 means the coordinates arrived unscaled, so the capture
                                // scale is used as is, which matches the formula above at x = 100;
                                // for the Elm methods any other x resets the scale to 1.
                                if (x == 100) {
                                    mAnySupportProperties.mControlScale = mAnySupportProperties.mScreenCaptureScale;
                                } else {
                                    mAnySupportProperties.mControlScale = 1;
                                }
                            }
							AnySupportLog.v(TAG, String.format("[Main] set control scale <controlScale : %f><x : %f><y : %f><screenScale : %f>", mAnySupportProperties.mControlScale, x, y, mAnySupportProperties.mScreenCaptureScale));
						}
						break;
					case MotionEvent.ACTION_UP:
						// Forwards the release as a click so the view still behaves as clickable
						// while touches are consumed here.
						v.performClick();
						break;
				}
				return true;
			}
		});

		return view;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {

        CustomResource.setLogoImage(getActivity());
		CustomResource.setSubTitleImage(getActivity());

        Button menuButton = (Button) getView().findViewById(R.id.btn_menu); // the outgoing screen may hold a btn_menu too
		if (menuButton != null) {
            menuButton.setOnClickListener(this);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// An unsupported OS stops the chain at a dialog whose only button finishes the activity;
		// otherwise a fresh task is created on each start, because an AsyncTask can execute only
		// once.
		if (!AnySupportProperties.isSupportedOS()) {
			showUnSupportedDeviceDialog();
		} else {
            mCheckAsyncTask = new CheckAsyncTask();
            mCheckAsyncTask.execute();
		}
	}

	@Override
	public void onStop() {
        // Drops a pending activation timeout so its dialog is not shown on a stopped fragment.
        mHandler.removeCallbacks(mElmActivateLimit);

        // cancel(true) may interrupt the background work and keeps onPostExecute from running, so
        // a stopped fragment does not continue the chain.
        if (mCheckAsyncTask != null) {
            mCheckAsyncTask.cancel(true);
        }
		super.onStop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement InitFragmentListner.
		mMainActivity = (InitFragmentListner) activity;
	}

	@Override
	public void onPause() {
		// Must stay paired with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mInitBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
		filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
		// Both the older license action and the newer one are filtered, because activation may go
		// through either activateElm or activateKLM.
		getActivity().registerReceiver(mInitBroadcastReceiver, filter);
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AnySupportLog.v(TAG, String.format("[Main] onActivityResult <requestCode : %d><resultCode : %d>", requestCode, resultCode));
		switch (requestCode) {
			case DEVICE_ADMIN_REQUEST:
				// A granted device-admin request resumes the chain at checkSamsungElm; a refusal
				// closes the app.
				if (resultCode == DEVICE_ADMIN_RESULT_OK) {
					AnySupportLog.v(TAG, "[Main] DEVICE_ADMIN_RESULT_OK");
					checkSamsungElm();
				} else {
					AnySupportLog.v(TAG, "[Main] DEVICE_ADMIN_RESULT_FALE");    
					getActivity().finish();
				}
				break;
			case UNSUPPORTED_MAIN_UNINSTALL_REQUEST:
			case UNSUPPORTED_ADDON_UNINSTALL_REQUEST:
				// After an uninstall screen returns OK the version checks restart from the main
				// app.
				if (resultCode == Activity.RESULT_OK) {
                    checkMainAppUpdate();
				} else {
					getActivity().finish();
				}
				break;
			// The overlay permission result is only logged and does not affect the chain; control
			// then falls into the default branch.
			case RUNTIME_PERMISSION_REQUEST: 
				if (resultCode == Activity.RESULT_OK) {
					AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is allowd");
				} else {
					AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
				}
            default:
                break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String permission[], int[] grantResults) {
		
	    AnySupportLog.v(TAG, "[Main] ");
	
	}

	@Override
	public void onClick(View view) {
		
		// Only the menu button is handled; any other view id does nothing.
		switch (view.getId()) {
			case R.id.btn_menu:
				showMenu();
			    break;
            default:
                break;
		}
	}

	/**
	 * When the dedicated app should be used and this package's name differs, ignoring case, from
	 * the expected one, the chain stops at a dialog that sends the user to the market; otherwise
	 * it goes on to the main-app version check.
	 */
	private void checkDedicatedApp() {
		if (mAnySupportProperties.checkUseOfSaumsungDediacatedApp(getActivity())) {
			if (!getActivity().getPackageName().equalsIgnoreCase(mAnySupportProperties.getAppropriatePackageName(getActivity()))) {
				showDedicatedAppDialog();
				return;
			}
		}
		checkMainAppUpdate();
	}

	/**
	 * Offers to uninstall conflicting packages before the version checks, and goes straight to
	 * checkMainAppUpdate when there are none.
	 */
	private void checkUnsupportedApp() {
		if (mAnySupportProperties.checkUnsupportedApp(getActivity())) {
			showUnsupportedAppUninstallDialog();
		} else {
			checkMainAppUpdate();
		}
	}

	private void checkMainAppUpdate() {
        AnySupportLog.v(TAG, "checkMainAppUpdate");
		// A failed version check shows the update dialog, whose cancel button can still resume at
		// checkAddonAppUpdate when the update is not forced.
		if (!mAnySupportProperties.checkMainAppVersion(getActivity())) {
            AnySupportLog.v(TAG, "checkMainAppUpdate - showUpdateDialog");
			showUpdateDialog();
		} else {
            AnySupportLog.v(TAG, "checkMainAppUpdate -> checkAddonAppUpdate");
            checkAddonAppUpdate();
		}
	}


	/**
	 * Chooses the last step from the capture method that CheckAsyncTask stored; a method not
	 * listed in the switch ends the chain here with no dialog and no page change.
	 */
	private void checkAddonAppUpdate() {

        switch (mAnySupportProperties.mScreenCaptureMethod) {
            case SCREEN_CAPTURE_NOT_PERMITTED:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_NOT_PERMITTED");
                prepareScreenCaptureRequest();
                break;
            case SCREEN_CAPTURE_LOLLIPOP:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP");
                // With Lollipop control in use, the add-on must be both installed and current, and
                // either failure leads to the add-on dialog; without it, capture is prepared
                // directly.
                if (mAnySupportProperties.isLollipopControl()) {
                    if (mAnySupportProperties.checkAddonInstall(getActivity())) {
                        if (!mAnySupportProperties.checkAddonAppVersion(getActivity())) {
                            AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(showAddonUpdateDialog)");
                            showAddonUpdateDialog();
                        } else {
                            AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(prepareScreenCaptureRequest)");
                            prepareScreenCaptureRequest();
                        }
                    } else {
                        AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(showAddonUpdateDialog)");
                        showAddonUpdateDialog();
                    }
                } else {
                    AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(prepareScreenCaptureRequest)");
                    prepareScreenCaptureRequest();
                }
                break;
            case SCREEN_CAPTURE_ADDON_SERVICE:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_ADDON_SERVICE");
                // Short-circuit order matters: the add-on version is read only after installation
                // has been confirmed.
                if (mAnySupportProperties.checkAddonInstall(getActivity())
                        && mAnySupportProperties.checkAddonAppVersion(getActivity())) {
                    prepareScreenCaptureRequest();
                } else {
                    showAddonUpdateDialog();
                }
                break;
            case SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP");
                prepareScreenCaptureRequest();
                break;
            // The older Elm path first needs device-admin rights, which may need a round trip
            // through onActivityResult.
            case SCREEN_CAPTURE_SAMSUNG_ELM_OLD:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_ELM_OLD");
                checkSamsungElmOld();
                break;
            // Both methods share the license activation path, and checkSamsungElm tells them apart
            // again.
            case SCREEN_CAPTURE_SAMSUNG_ELM:
            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_ELM");
                checkSamsungElm();
                break;
        }
	}

	/**
	 * Starts the license activation for the current capture method and arms the two-minute timer;
	 * the result comes back as a broadcast to InitBroadcastReceiver, not as a return value.
	 */
	private void checkSamsungElm() {
	    AnySupportLog.v(TAG, "checkSamsungElm");
		// The older method passes true to activateElm; the other two use activateKLM when
		// checkUseOfKnoxSDK reports the SDK in use, and activateElm with false otherwise.
		if (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
			AnySupportUtil.activateElm(getActivity(), true);
		} else {
			if (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM) {
				if (AnySupportProperties.checkUseOfKnoxSDK()) {
                    AnySupportUtil.activateKLM(getActivity());
				} else {
					AnySupportUtil.activateElm(getActivity(), false);
				}
			} else if (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                if (AnySupportProperties.checkUseOfKnoxSDK()) {
                    AnySupportUtil.activateKLM(getActivity());
                } else {
                    AnySupportUtil.activateElm(getActivity(), false);
                }
            }
        }

		// Started after the activation request for every method, so a broadcast that never arrives
		// ends in the network dialog after 120000 ms.
		mElmActivateLimit.start();
	}

	private void checkSamsungElmOld() {
	    AnySupportLog.v(TAG, "checkSamsungElmOld");
		// A false return means no admin request was launched, so activation proceeds at once; a
		// true return waits for DEVICE_ADMIN_REQUEST in onActivityResult.
		if (!AnySupportUtil.registerDeviceAdmin(this, DEVICE_ADMIN_REQUEST)) {
		    AnySupportLog.v(TAG, "checkSamsungElmOld - direct request Elm");
			checkSamsungElm();
		}	
	}

	/**
	 * Hands capture preparation to the host, which reports back through
	 * updatePrepareScreenCaptureResult; on tablets the activity is also allowed to rotate with the
	 * sensor from here on.
	 */
	private void prepareScreenCaptureRequest() {
		mMainActivity.onPrepareScreenCaptureRequest();

        if(AnySupportUtil.isTablet(getContext()))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	/**
	 * Entry point for the host once capture preparation ends: it dismisses the current dialog,
	 * allowing state loss, and completes the chain.
	 */
	public void updatePrepareScreenCaptureResult(boolean prepared) {
		if (mAnySupportCustomDialog != null)
			mAnySupportCustomDialog.dismissAllowingStateLoss();
		checkCompleteAndMoveNextPage();
	}

	/**
	 * For the injection-based methods, sends a synthetic tap through RemoteInjection to let
	 * onTouch compute mControlScale, waits, then requests the intro fragment; for other methods it
	 * moves on at once.
	 */
	private void checkCompleteAndMoveNextPage() {
        if( mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM ||
            mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
            mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG ) {
            try {
                EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(getActivity().getApplicationContext());
                RemoteInjection injection = enterpriseDeviceManager.getRemoteInjection();
                // The tap is placed 100 pixels right of and below the window's screen origin, so
                // an unscaled delivery reaches the root view at x = 100.
                Point screenPoint = AnySupportUtil.getLocationOnScreen( getActivity().getWindow().getDecorView() );
                long downTime = SystemClock.uptimeMillis();

                // Inject a test tap at (100, 100) inside the window so onTouch can calibrate the control scale
                {
                    // The down and up events share downTime so they form one gesture; the trailing
                    // 0 is the meta state.
                    MotionEvent downEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, screenPoint.x + 100, screenPoint.y + 100, 0);
                    injection.injectPointerEvent(downEvent, false);

                    // The release is stamped 51 ms after the press, so the pair reads as a short
                    // tap.
                    MotionEvent upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis() + 51, MotionEvent.ACTION_UP, screenPoint.x + 100, screenPoint.y + 100, 0);
                    injection.injectPointerEvent(upEvent, false);
                }


                AnySupportLog.v(TAG, String.format("[Main] test control scale <scale : %f><x : %f><y : %f>", mAnySupportProperties.mControlScale, screenPoint.x + 100.0f, screenPoint.y + 100.0f));

                // Blocks the calling thread for one second before the page change; only
                // InterruptedException is caught here, and other exceptions from the injection
                // calls propagate.
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                AnySupportLog.v(TAG, "checkCompleteAndMoveNextPage : error" + e.toString());
                e.printStackTrace();
            }
        }

		// Reached both after calibration and when calibration is skipped or interrupted.
		mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_INTRO);
	}

	/**
	 * Non-cancelable error dialog reused for a failed network check, failed mobile info and an
	 * activation timeout: OK closes the app and the second button opens settings.
	 */
	private void showNetworkUnavailableDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_network_unavailable))
				.setOKButton(getResources().getString(R.string.dialog_btn_ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				})
				.setCancelButton(getResources().getString(R.string.intro_menu_setting), new OnClickListener() {
					@Override
					public void onClick(View v) {
                        // If a plain dismiss throws, as it can after the state has been saved, the
                        // dialog is dismissed allowing state loss instead.
                        try {
					        mAnySupportCustomDialog.dismiss();
                        } catch(Exception e) {
                            mAnySupportCustomDialog.dismissAllowingStateLoss();
                        }
                        mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_SETTING);
					}
				})
				.build();
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}

	/**
	 * Single-button dialog whose OK finishes the activity, so an unsupported OS never reaches the
	 * checks.
	 */
	private void showUnSupportedDeviceDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_msg_unsupported_os_version)).
						setOKButton(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								getActivity().finish();
							}
						})
				.build();
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}

	/**
	 * Same choice as the network dialog, but its second button uses a fixed label instead of a
	 * string resource.
	 */
	private void showMobileInfoFailDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_msg_connection_fail))
				.setOKButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				})
				.setCancelButton("설정", new OnClickListener() {
					@Override
					public void onClick(View v) {
                        // Dismisses allowing state loss before switching to the settings fragment.
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_SETTING);
					}
				})
				.build();
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}

	/**
	 * Both buttons finish the activity; OK first opens the market page of the package returned by
	 * getAppropriatePackageName.
	 */
	private void showDedicatedAppDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_msg_dedicated_app_confirm))
				.setOKButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAnySupportCustomDialog.dismissAllowingStateLoss();

						// The package name is read again at click time rather than kept from
						// checkDedicatedApp.
						AnySupportUtil.installAppFromMarket(getActivity(),
								mAnySupportProperties.getAppropriatePackageName(getActivity()));
						getActivity().finish();
					}
				})
				.setCancelButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAnySupportCustomDialog.dismissAllowingStateLoss();
						getActivity().finish();
					}
				})
				.build();
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}

	/**
	 * Single-button dialog; the user can only go on by starting the uninstall screens.
	 */
	private void showUnsupportedAppUninstallDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_msg_unsupported_app_uninstall_confirm))
				.setOKButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAnySupportCustomDialog.dismissAllowingStateLoss();

						// The add-on and the package from getUnAppropriatePackageName are each
						// uninstalled only if installed, so either, both or neither screen may
						// open.
						if (mAnySupportProperties.checkAddonInstall(getActivity())) {
							uninstallUnsupportedApp(mAnySupportProperties.getAddonPackageName(), UNSUPPORTED_ADDON_UNINSTALL_REQUEST);
						}
						if (AnySupportUtil.checkApplicationInstall(getActivity(),
								mAnySupportProperties.getUnAppropriatePackageName(getActivity()))) {
							uninstallUnsupportedApp(mAnySupportProperties.getUnAppropriatePackageName(getActivity()),
									UNSUPPORTED_MAIN_UNINSTALL_REQUEST);
						}

                        // The chain continues at once without waiting for either uninstall screen
                        // to close.
                        checkMainAppUpdate();
					}
				})
				.build();
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}

	/**
	 * OK sends the user to the market page of this app's own package and finishes the activity;
	 * Cancel closes the app when the update is forced and otherwise skips to the add-on check.
	 */
	private void showUpdateDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_msg_update_confirm))
				.setOKButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAnySupportCustomDialog.dismissAllowingStateLoss();
						String packageName = getActivity().getPackageName();
						AnySupportUtil.installAppFromMarket(getActivity(), packageName);
						getActivity().finish();
					}
				})
				.setCancelButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAnySupportCustomDialog.dismissAllowingStateLoss();

						if (mAnySupportProperties.checkMainAppForceUpdate(getActivity())) {
							getActivity().finish();
						} else {
							checkAddonAppUpdate();
						}
					}
				})
				.build();
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}

	/**
	 * OK opens the add-on's market page and dismisses the dialog without calling a further step;
	 * Cancel keeps the dialog open and either finishes or prepares capture without the add-on.
	 */
	private void showAddonUpdateDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_msg_addon_install_confirm))
				.setOKButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						AnySupportUtil.installAppFromMarket(getActivity(), mAnySupportProperties.getAddonPackageName());
						mAnySupportCustomDialog.dismissAllowingStateLoss();
					}
				})
				.setCancelButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A forced add-on update leaves no way forward except closing the app.
						if (mAnySupportProperties.checkAddonAppForceUpdate(getActivity())) {
							getActivity().finish();
						} else {
							prepareScreenCaptureRequest();
						}
					}
				})
				.build();
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}

	/**
	 * Opens the system uninstall screen for the package, started in a new task; any failure to
	 * launch it is only logged, and requestCode is not read by this method.
	 */
	public void uninstallUnsupportedApp(String packageName, int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(Uri.parse("package:" + packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[Main] uninstall Unsupported App fail <packagename : %s><error : %s>", packageName, e.toString()));
		}
	}

	/**
	 * Builds the context menu each time it is shown; the item ids are MenuID ordinals, which
	 * ContextMenuClickListener turns back into MenuID values.
	 */
	private void showMenu() {
		mContextMenu = new AnySupportCustomContextMenu(getActivity());
		// Builds flagged by IsSamsungLifeVer leave out the help item; the version-info item reuses
		// the help icon.
		if (!CustomResource.IsSamsungLifeVer()) {
			mContextMenu.addItem(getResources().getString(R.string.intro_menu_help), R.drawable.menu_help, MenuID.MENU_ITEM_HELP.ordinal());
		}
		mContextMenu.addItem(getResources().getString(R.string.intro_menu_verinfo), R.drawable.menu_help, MenuID.MENU_ITEM_VER_INFO.ordinal());
		mContextMenu.addItem(getResources().getString(R.string.intro_menu_setting), R.drawable.menu_setting, MenuID.MENU_ITEM_SETTING.ordinal());
		mContextMenu.setOnClickListener(new ContextMenuClickListener());
		mContextMenu.show(getFragmentManager(), "");
	}
	
	class ContextMenuClickListener implements AnySupportCustomContextMenu.IconContextMenuOnClickListener {
		@Override
		public void onClick(int menuId) {
			// Works because showMenu passes ordinals as ids; an id outside MenuID's range would
			// throw ArrayIndexOutOfBoundsException.
			MenuID menu = MenuID.values()[menuId];
			switch (menu) {
				case MENU_ITEM_HELP:
					// Opens the help URL from resources with whatever app handles the view action.
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.help_url)));
					startActivity(intent);
					break;
				case MENU_ITEM_SETTING:
                    mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_SETTING);
					break;
				case MENU_ITEM_VER_INFO:
                    mMainActivity.onReqChangeFragment(FragmentID.FRAGMENT_SETTING_INFO);
					break;
			}
		}
	}

	/**
	 * Runs the network-dependent lookups off the main thread and resumes the chain on the main
	 * thread in onPostExecute.
	 */
	public class CheckAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// With no network the task cancels itself before doInBackground runs, so only the
			// dialog shown here is left and onPostExecute is not called.
			if (!AnySupportUtil.isNetWorkAvailable(getActivity())) {
                cancel(true);
				showNetworkUnavailableDialog();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isCancelled()) {
				// The mobile-info result decides success; the capture-method lookup runs before
				// returning, ahead of onPostExecute, where checkAddonAppUpdate later reads
				// mScreenCaptureMethod.
				boolean networdIsOK = mAnySupportProperties.getMobileInfo(getActivity());
				mAnySupportProperties.getScreenCaptureMethod(getActivity());
				return networdIsOK;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		    AnySupportLog.v(TAG, String.format("[Main] CheckAsyncTask - onPostExecute"));
			// Success goes through the dedicated-app check only when mUseSamsungDediacatedApp is
			// set; a false result shows the network dialog instead.
			if (!isCancelled()) {
                if (!result) {
                    showNetworkUnavailableDialog();
                } else {
                    if (mAnySupportProperties.mUseSamsungDediacatedApp) {
                        checkDedicatedApp();
                    } else {
                        checkMainAppUpdate();
                    }
                }
            }
		}
	}

	/**
	 * Completes the license activation begun in checkSamsungElm: an error code of 0 continues to
	 * capture preparation, and any other code, including the -1 default for a missing extra,
	 * finishes the activity.
	 */
	public class InitBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AnySupportLog.v(TAG, String.format("[Main] InitFragment <action : %s>", action));
			if(action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                // Only the first license broadcast is handled, because stop() sets this flag; a
                // result that arrives after the timer has fired is still handled, since run() does
                // not set it.
                if (mElmActivateFailed)
                    return;
                mElmActivateLimit.stop();

				// Each action carries its error code under its own extra key.
				int mErrorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);

                if (mErrorCode == 0) {

                    prepareScreenCaptureRequest();
				} else {
					AnySupportLog.v(TAG, String.format("[Main] Samsung Klm Result <errorCode : %d>", mErrorCode));
					getActivity().finish();
				}
			} else if(action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {

                if (mElmActivateFailed)
                    return;

                mElmActivateLimit.stop();

				int mErrorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);

				if (mErrorCode == 0) {
					prepareScreenCaptureRequest();

				} else {
					AnySupportLog.v(TAG, String.format("[Main] Samsung Elm Result <errorCode : %d>", mErrorCode));
					getActivity().finish();
				}
			}
		}
	}

    /**
     * Two-minute watchdog over license activation: start posts this runnable, stop cancels it and
     * marks a result as handled, and run shows the network dialog if no result came in time.
     */
    public class ElmActivateLimit implements Runnable {
        /**
         * 120000 ms equals two minutes.
         */
        private final int ELM_ACTIVATE_LIMITE = 120000;

        public void start() {
            mHandler.postDelayed(this, ELM_ACTIVATE_LIMITE);
        }

        /**
         * Sets the flag before removing the callback, so the receiver ignores later broadcasts
         * even if run has already fired.
         */
        public void stop() {
            mElmActivateFailed = true;
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            showNetworkUnavailableDialog();
        }
    }

	/**
	 * Contract the host activity must fulfil: onReqChangeFragment switches screens, and
	 * onPrepareScreenCaptureRequest starts capture preparation, which must end with a call to
	 * updatePrepareScreenCaptureResult.
	 */
	public interface InitFragmentListner {
		public void onReqChangeFragment(FragmentID fid);
		public void onPrepareScreenCaptureRequest();
	}
}
