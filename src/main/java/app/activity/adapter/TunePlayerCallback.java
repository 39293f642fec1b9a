/*
 * Maps AudioPlayer events onto one tune row's button. Preparing shows the spinner, early progress
 * shows pause, and error, release or completion show the play icon.
 */
package app.activity.adapter;

import app.player.AudioPlayer;

public class TunePlayerCallback implements AudioPlayer.PlayerCallback {
	
	public final RingbackTuneAdapter.TuneItemViewHolder holder;
	
	public TunePlayerCallback(RingbackTuneAdapter.TuneItemViewHolder holder) {
		this.holder = holder;
	}
	
	@Override public void onError() {
		holder.showStopped();
	}
	
	@Override public void onPreparing() {
		holder.showLoading();
	}
	
	@Override public void onRelease() {
		holder.showStopped();
	}
	
	@Override public void onProgress(int progress) {
		// Only progress values below 10 switch the icon to pause.
		if (progress < 10)
			holder.showPlaying();
	}
	
	@Override public void onComplete() {
		holder.showStopped();
	}
}
