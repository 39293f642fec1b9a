package app.velbevia;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.vallevel.calldetectionmodule.services.VelbeViaJobScheduler;
import com.vallevel.calldetectionmodule.services.VelbeViaService;
import com.vallevel.calldetectionmodule.services.TallaVelCopyCallStateReceiver;

import app.call.state.CallStateInfo;
import app.velbevia.listener.CallStateListener;
import app.crypto2.EncryptedValue;
import app.tallavel.prefs.PrefsStore;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The type Digital star manager.
 */
public class TallaVelManager extends VelbeViaApp {

	public static Intent serviceIntent;
	public static Context context;
	public EncryptedValue logger = new EncryptedValue(TallaVelManager.class.getSimpleName());
	public static JobScheduler jobScheduler;

	/**
	 * Instantiates a new Digital star manager.
	 *
	 * @param context the context
	 */
	public TallaVelManager(Context context) {
		// Stored statically; the job and stop calls use the last context set, and scheduling is
		// skipped while it is null.
		TallaVelManager.context = context;
	}

	/**
	 * Initialize app.
	 */
	public static void initializeApp() {
		// Runs onCreate on a fresh VelbeViaApp outside the system lifecycle, once: later calls
		// keep that one subscriber, so each call state reaches the listener once.
		if (eventBus == null)
			new VelbeViaApp().onCreate();
	}

	/**
	 * Start detection.
	 *
	 * @param listener    the listener
	 * @param packageName the package name
	 * @param className   the class name
	 */
	public void startDetection(CallStateListener listener, String packageName, String className) {
		initializeApp();
		VelbeViaApp.listener = listener;
		// Persisted so CallStateBroadcaster can rebuild the broadcast target when no listener is
		// set in memory.
		PrefsStore.getInstance(context).prefs.edit().putString("PACKAGE_NAME", packageName).apply();
		PrefsStore.getInstance(context).prefs.edit().putString("CLASS_NAME", className).apply();
		VelbeViaApp.listener = listener;
		// From Android O on, detection runs as a scheduled job with an enabled flag; earlier
		// versions start a service instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PrefsStore.getInstance(context).saveFlag("is_digital_star_enabled", true);
			scheduleVelbeViaJob();
		} else {
			serviceIntent = new Intent(context, VelbeViaService.class);
			context.startService(serviceIntent);
		}
	}

	/**
	 * Overrides the parent handler, so events reaching this instance are not forwarded to the
	 * listener.
	 */
	@Override
	@Subscribe
	public void onEvent(CallStateInfo event) {
		// log message is built but not emitted
		String message = "event " + event.state;
		String tag = logger.tag;
	}

	/**
	 * Schedule call detect job.
	 */
	public static void scheduleVelbeViaJob() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (context != null) {
				ComponentName serviceName = new ComponentName(context,
						VelbeViaJobScheduler.class);
				// Job ID 9999 must match the cancel in stopDetection; scheduling again with the
				// same ID replaces the pending job.
				JobInfo.Builder builder = new JobInfo.Builder(9999, serviceName);
				jobScheduler = context.getSystemService(JobScheduler.class);
				// The job runs no sooner than 5 s (5 * 1000 ms) and no later than 10 s after
				// scheduling.
				builder.setMinimumLatency(5 * 1000);
				builder.setOverrideDeadline(10 * 1000);
				jobScheduler.schedule(builder.build());
			}
		}
	}

	/**
	 * Stop detection.
	 *
	 * @param context the context
	 */
	public static void stopDetection(Context context) {
		TallaVelManager.context = context;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// jobScheduler is set only by scheduleVelbeViaJob; while it is null, no cancel
				// is tried.
				if (jobScheduler != null) {
					jobScheduler.cancel(9999);
				}
				PrefsStore.getInstance(TallaVelManager.context).saveFlag("is_digital_star_enabled", false);
				TallaVelManager.context.stopService(new Intent(TallaVelManager.context, VelbeViaJobScheduler.class));
				if (TallaVelCopyCallStateReceiver.listener != null)
					((TelephonyManager) TallaVelManager.context.getSystemService("phone")).listen(TallaVelCopyCallStateReceiver.listener, PhoneStateListener.LISTEN_NONE);
				// The static reference is dropped once telephony updates are switched off above.
				TallaVelCopyCallStateReceiver.listener = null;
				ComponentName receiver = new ComponentName(TallaVelManager.context, TallaVelCopyCallStateReceiver.class);
				PackageManager pm = TallaVelManager.context.getPackageManager();
				// Disabling the receiver stops broadcasts from starting it until it is enabled
				// again; DONT_KILL_APP keeps the running app alive.
				pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			} else {
				if (serviceIntent != null)
					TallaVelManager.context.stopService(serviceIntent);
			}
			EventBus.getDefault().unregister(TallaVelManager.context);
		} catch (Exception e) {
		}
	}

}
