/*
 * Sends each detected call state either as an EventBus post or as a broadcast to a component named
 * in the preferences. The constructor makes sure the shared bus exists through
 * TallaVelManager.initializeApp and caches the target names. Each callback checks
 * VelbeViaApp.listener when it runs, so the route can differ from one call to the next.
 */
package app.velbevia.listener;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vallevel.calldetectionmodule.GlobalConfigConstants$CALL_STATE;

import app.velbevia.VelbeViaApp;
import app.velbevia.TallaVelManager;
import app.call.state.CallStateInfo;
import app.crypto2.EncryptedValue;
import app.tallavel.prefs.PrefsStore;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * This is the CallStateListener implementation that dispatches the call state.
 * <p>
 * When a listener is set on VelbeViaApp, the state is posted to the event
 * bus; otherwise a broadcast intent is sent to the receiver whose package and
 * class names are stored in the preferences.
 */
public class CallStateBroadcaster extends CallStateListener {

	/**
	 * EncryptedValue copies the simple class name into tag, which onIncomingEnd reads.
	 */
	public static final EncryptedValue logger = new EncryptedValue(CallStateBroadcaster.class.getSimpleName());
	public String className;
	public String packageName;
	public EventBus eventBus;
	public Context context;

	public CallStateBroadcaster(Context context) {
		new HashMap<String, String>();
		this.context = context;
		// A new instance's eventBus field is still null here, so this branch runs on every
		// construction, while initializeApp builds the bus only on its first call.
		if (eventBus == null) {
			TallaVelManager.initializeApp();
			// Takes the bus assigned by the first initializeApp.
			eventBus = VelbeViaApp.eventBus;

		}
		// The names are read once here, so names stored later by startDetection reach only
		// broadcasters built after that.
		packageName=PrefsStore.getInstance(context).prefs.getString("PACKAGE_NAME"," ");
		className = PrefsStore.getInstance(context).prefs.getString("CLASS_NAME"," ");
	}
	@Override
	public void onIncomingEnd(String phoneNumber) {
		// log message is built but not emitted
		String message = "incoming end " + phoneNumber;
		String tag = logger.tag;
		// With a listener set, the state goes through the bus to VelbeViaApp.onEvent, which calls
		// that listener; otherwise it is broadcast.
		if (VelbeViaApp.listener != null)
			eventBus.post(new CallStateInfo(
					GlobalConfigConstants$CALL_STATE.ON_INCOMING_END, phoneNumber));
		else {
			Intent intent = new Intent();
			intent.setAction("digital_star_notification");
			intent.putExtra("call_state", GlobalConfigConstants$CALL_STATE.ON_INCOMING_END.value());
			intent.putExtra("call_number", phoneNumber);
			// Lets the broadcast reach the target app even while that app is in the stopped state.
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setComponent(new ComponentName(packageName, className));
			TallaVelManager.initializeApp();
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onIncomingStart(String phoneNumber) {
		// Same routing as onIncomingEnd, with ON_INCOMING_START as the state.
		if (VelbeViaApp.listener != null)
			eventBus.post(new CallStateInfo(
					GlobalConfigConstants$CALL_STATE.ON_INCOMING_START,
					phoneNumber));
		else {
			Intent intent = new Intent();
			intent.setAction("digital_star_notification");
			intent.putExtra("call_state", GlobalConfigConstants$CALL_STATE.ON_INCOMING_START.value());
			intent.putExtra("call_number", phoneNumber);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setComponent(new ComponentName(packageName, className));
			TallaVelManager.initializeApp();
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onOutgoingEnd(String phoneNumber) {
		if (VelbeViaApp.listener != null)
			eventBus.post(new CallStateInfo(
					GlobalConfigConstants$CALL_STATE.ON_OUTGOING_END,
					phoneNumber));
		else {
			Intent intent = new Intent();
			intent.setAction("digital_star_notification");
			// The broadcast carries the enum's value(), while the bus path carries the enum
			// constant itself.
			intent.putExtra("call_state", GlobalConfigConstants$CALL_STATE.ON_OUTGOING_END.value());
			intent.putExtra("call_number", phoneNumber);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setComponent(new ComponentName(packageName, className));
			TallaVelManager.initializeApp();
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onOutgoingStart(String phoneNumber) {
		// Same routing again, for ON_OUTGOING_START.
		if (VelbeViaApp.listener != null)
			eventBus.post(new CallStateInfo(
					GlobalConfigConstants$CALL_STATE.ON_OUTGOING_START,
					phoneNumber));
			else {
			Intent intent = new Intent();
			intent.setAction("digital_star_notification");
			intent.putExtra("call_state", GlobalConfigConstants$CALL_STATE.ON_OUTGOING_START.value());
			intent.putExtra("call_number", phoneNumber);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setComponent(new ComponentName(packageName, className));
			TallaVelManager.initializeApp();
			context.sendBroadcast(intent);
		}
	}

}
