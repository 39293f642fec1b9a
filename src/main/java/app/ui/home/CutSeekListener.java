/*
 * Links the circular cut seek bar of PreBuyAudioFragment to its ruler and to preview playback.
 * Starting a drag stops any preview, plays a rewind sound, clears the played color, shows an
 * overlay and releases the fragment's manager. A progress change that does not come from the user
 * scrolls the ruler. Ending a drag hides the overlay and starts a 30-second cut preview from the
 * new position.
 */
package app.ui.home;

import android.media.MediaPlayer;
import android.view.View;

import com.vallevel.rbt.baseline.util.cut.ruler.CircularSeekBar;
import com.vallevel.rbt.du.R;

public class CutSeekListener implements CircularSeekBar.OnSeekBarChangeListener
{
    public final PreBuyAudioFragment msisdn;
    public CutSeekListener(PreBuyAudioFragment p)
    {
        msisdn = p;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser)
    {
        // The played mark is reset and the wheel fades on every change, whether it comes from the
        // user or from code.
        seekBar.setPlayedProgress(0);
        PreBuyAudioFragment.fadeOutWheelProgress(msisdn);

        if (fromUser)
            return;

        float interval = msisdn.cutRuler.getLineInterval();
        // Progress is in milliseconds, and integer division drops the fraction; for example,
        // progress 12500 with interval 20 gives 12 * 20 = 240 pixels.
        msisdn.cutRuler.getScrollView().scrollTo((int) ((progress / 1000) * (interval)), 0);
    }

    @Override
    public void onStopTracking(CircularSeekBar seekBar)
    {
        if (null != msisdn.previewController)
            msisdn.previewController.stop();

        View view = msisdn.cutView.findViewById(R.id.background_overlay);
        view.setVisibility(View.GONE);
        msisdn.currentTone.setCutStart(msisdn.cutSeekBar.getProgress());
        // The cut window is 30000 ms long, so start 45000 gives end 75000.
        msisdn.currentTone.setCutEnd((int)(msisdn.cutSeekBar.getProgress()+30000L));
        msisdn.startCutPreview(msisdn.currentTone);
    }

    @Override
    public void onStartTracking(CircularSeekBar seekBar)
    {
        if (null != msisdn.previewController)
        {
            Object resource=R.raw.rewind;
            msisdn.previewController.stop();
            // play the rewind sound while the user drags the seek bar
            if (resource instanceof Integer)
            {
                // If creating or starting the rewind sound fails, the error is dropped and the
                // drag goes on.
                try
                {
                    msisdn.previewController.mediaPlayer = MediaPlayer.create(msisdn.previewController.context, ((Integer) resource).intValue());
                    msisdn.previewController.mediaPlayer.start();
                }
                catch (Exception e)
                {
                }
            }
        }

        msisdn.cutSeekBar.setPlayedColor(msisdn.attachedContext.getResources().getColor(R.color.transparent));

        View view = msisdn.cutView.findViewById(R.id.background_overlay);
        view.setVisibility(View.VISIBLE);

        if (null != msisdn.getManager())
            msisdn.getManager().release();
    }
}
