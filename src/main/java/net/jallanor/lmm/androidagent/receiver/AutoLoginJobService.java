/*
 * Runs the deferred boot-time auto-start. When the job fires, it reads the auto-login preference
 * and starts LmmMainService with the auto-run extra set, unless an activity is already marked as
 * running. All the work is done synchronously inside onStartJob, so both callbacks return false.
 */
package net.jallanor.lmm.androidagent.receiver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.remote.RemoteAgentConstants.TAG;
import net.jallanor.lmm.androidagent.service.LmmMainService;
import net.jallanor.lmm.androidagent.util.LMMLog;
import net.jallanor.lmm.androidagent.util.LmmPreference;

public class AutoLoginJobService extends JobService {

	private LmmProperties	mLmmProperties;
	private LmmPreference	lmmPreference;
	
	@Override
	public boolean onStartJob(JobParameters params) {
		LMMLog.e(TAG.MAIN, String.format("[%s] AutoLogin JobService onStartJob()",
				(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date())));

		mLmmProperties = LmmProperties.getInstance();
		lmmPreference = new LmmPreference(getApplicationContext());

		// Defaults to false, so a device that never saved the preference is not auto-started.
		boolean isSettingAutoLogin = lmmPreference.getValue("PREF_AUTO_LOGIN", false);
		
		// Activity가 실행중인지 확인 후 중복 실행 방지
		if (mLmmProperties.getIsActivityRun()) {
			LMMLog.e(TAG.MAIN, "BOOT_COMPLETED already activity active.");
			// Returning false tells the scheduler the job is already finished, so jobFinished
			// never has to be called.
			return false;
		}

		if (isSettingAutoLogin) {
			// LMM service 실행
			Intent lmmServiceIntent = new Intent(getApplicationContext(), LmmMainService.class);
			// The extra key comes from a string resource, so LmmMainService must read the same
			// resource key to see the flag.
			lmmServiceIntent.putExtra(getApplicationContext().getResources().getString(R.string.flag_autorun), true);// 자동 실행임을 명시
			getApplicationContext().startService(lmmServiceIntent);
		}
		
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		LMMLog.e(TAG.MAIN, "AutoLogin JobService onStopJob()");
		// False means the scheduler will not retry this job after it is stopped.
		return false;
	}

}
