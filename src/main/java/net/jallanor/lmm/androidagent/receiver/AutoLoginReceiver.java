/*
 * Handles the boot-completed broadcast by scheduling AutoLoginJobService to run at least a minute
 * later, instead of starting the main service right away. If building or scheduling the job
 * throws, it falls back to startLmmService, which applies the same checks as the job service.
 * Those checks skip the start when an activity is already running, and otherwise start
 * LmmMainService with the auto-run flag only when auto-login is enabled. Every other broadcast
 * action is only logged.
 */
package net.jallanor.lmm.androidagent.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.remote.RemoteAgentConstants.TAG;
import net.jallanor.lmm.androidagent.service.LmmMainService;
import net.jallanor.lmm.androidagent.util.LMMLog;
import net.jallanor.lmm.androidagent.util.LmmPreference;

public class AutoLoginReceiver extends BroadcastReceiver {

	private Context mContext;
	private LmmProperties	mLmmProperties;
	private LmmPreference	lmmPreference;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		LMMLog.e(TAG.MAIN, "AutoLoginReceiver: " + intent.getAction());
		
		// 재부팅 완료
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			scheduleJob(context);
		}
	}
	
	/**
	 * LMMService 시작
	 * @param context
	 */
	private void startLmmService(Context context) {
		mLmmProperties = LmmProperties.getInstance();
		lmmPreference = new LmmPreference(context);

		// This uses the same default as the job service, so nothing starts without a stored
		// preference.
		boolean isSettingAutoLogin = lmmPreference.getValue("PREF_AUTO_LOGIN", false);
		
		// Activity가 실행중인지 확인 후 중복 실행 방지
		if (mLmmProperties.getIsActivityRun()) {
			LMMLog.e(TAG.MAIN, "BOOT_COMPLETED already activity active.");
			return;
		}

		if (isSettingAutoLogin) {
			// LMM service 실행
			Intent lmmServiceIntent = new Intent(context, LmmMainService.class);
			lmmServiceIntent.putExtra(context.getResources().getString(R.string.flag_autorun), true);// 자동 실행임을 명시
			context.startService(lmmServiceIntent);
		}
	}

    private void scheduleJob(Context context) {
        try {
            ComponentName componentName = new ComponentName(context, AutoLoginJobService.class);
            JobInfo info = new JobInfo.Builder(JOB_ID, componentName)
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .setMinimumLatency(MINIMUM_INITIAL_RUN_MS)
                    .build();

            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Cancelling first leaves at most one pending job with this ID, so a repeated boot
            // broadcast replaces the earlier job rather than adding another.
            scheduler.cancel(JOB_ID);

            int result = scheduler.schedule(info);

            // A failure result is not logged and does not trigger the fallback; only a thrown
            // exception does.
            if (result == JobScheduler.RESULT_SUCCESS) {
                LMMLog.e(TAG.MAIN, String.format("[%s] AutoLogin task scheduled",
                        (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date())));
            }

        } catch (Exception e) {
            e.printStackTrace();
            startLmmService(context);
        }
    }

    private static final int    JOB_ID = 1807;
    /**
     * 60 * 1000 ms gives a 60-second minimum delay before the job may run.
     */
    private static final long   MINIMUM_INITIAL_RUN_MS = 60 * 1000L;
}
