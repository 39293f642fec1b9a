package com.vallevel.calldetectionmodule.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.call.observer.CallObserver;

/**
 * Long-running service that registers the call-state receiver at runtime and tears it down in
 * onDestroy.
 */
public class VelbeViaService extends Service implements CallObserver {
    public final String className = VelbeViaService.class.getName();
    public Context context;
    public ComponentName receiverComponent;
    public TallaVelCopyCallStateReceiver callStateReceiver;

    public VelbeViaService() {

    }

    @Override
    public void onCreate() {

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = VelbeViaService.this;
        initialize();

        receiverComponent = new ComponentName(VelbeViaService.this, TallaVelCopyCallStateReceiver.class);
        if (callStateReceiver != null) {
            unregisterReceiver(callStateReceiver);
        }
        callStateReceiver = new TallaVelCopyCallStateReceiver();
        startListening();

        // START_STICKY has the system recreate the service after it is killed, passing a null
        // intent.
        return Service.START_STICKY;
    }

    public void startListening() {
        // This replaces the instance created in onStartCommand. Only this one is registered and
        // later unregistered.
        callStateReceiver = new TallaVelCopyCallStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);// listen to phone state changes
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);// listen to outgoing calls
        registerReceiver(callStateReceiver, intentFilter);
        // receiverComponent must already be set, as onStartCommand does before calling this.
        int receiverState = context.getPackageManager().getComponentEnabledSetting(receiverComponent);
        if (receiverState == 1) {
        }
    }

    @Override
    public void onDestroy() {
        stopListening();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void initialize() {

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {//so that our service can be restarted when removed by user from task manager.
        Intent intentService = new Intent(getApplicationContext(), VelbeViaService.class);
        intentService.setPackage(getPackageName());
        // With FLAG_ONE_SHOT the pending intent can be used only once.
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, intentService,
                PendingIntent.FLAG_ONE_SHOT);

        //Restart service in 1 second
        AlarmManager alarmService = (AlarmManager) getSystemService(
                Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so the restart can be delayed until it is
        // awake.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000, restartServicePI);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void stopListening() {
        if (TallaVelCopyCallStateReceiver.listener != null) {
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // If telephony is unavailable, the static listener stays set.
            if (telephony != null) {
                telephony.listen(TallaVelCopyCallStateReceiver.listener, PhoneStateListener.LISTEN_NONE);
                TallaVelCopyCallStateReceiver.listener = null;
            }
        }

        // This is null after the first stop, so a repeated call skips the package manager.
        if (receiverComponent != null) {
            context.getPackageManager().setComponentEnabledSetting(
                    receiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            receiverComponent = null;
        }

        try {
            if (callStateReceiver != null) {
                unregisterReceiver(callStateReceiver);
                callStateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
