/*
 * Tracks a YouTube preview for PreBuyAudioFragment. Each reported second stores the position and
 * pauses the preview while the music chip is selected. The tone is recorded as recently played
 * once, at the first second that AppUtils.isFive accepts. The one-element circles array is a flag
 * shared with the caller: that recording sets it, and onReady, onVideoDuration and onError clear
 * it.
 */
package app.ui.home;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

public class PlayerProgressListener extends AbstractYouTubePlayerListener
{
  public final PreBuyAudioFragment msisdn;
  public final boolean circles[];
  public PlayerProgressListener(PreBuyAudioFragment msisdn, boolean circles[])
  {
    this.msisdn = msisdn;
    this.circles = circles;
  }

  @Override
  public void onCurrentSecond(YouTubePlayer videoPlayer, float v)
  {
    msisdn.startPosition = v;

    if (msisdn.selectedChipId == msisdn.musicChip.getId())
    {
      msisdn.pausePreview();
    }

    // Once set, the flag blocks further recording until a reset callback runs.
    if (!circles[0] && AppUtils.isFive((int)msisdn.startPosition))
    {
      circles[0] = true;

      RingBackToneDTO bt = msisdn.trackAdapter.getItem(msisdn.trackPager.getCurrentItem()).ringBackTone;
      if (null != bt)
      {
        BaselineApplication.instance.getConnector().addRecentSongWithTracking(msisdn.callerSource, bt.getId(), false, bt);
      }
    }
    else
    {
      // Any other second under 3 stops a preview that is playing.
      if (v < 3)
      {
        msisdn.stopPreviewIfPlaying();
      }
    }
  }

  @Override
  public void onReady(YouTubePlayer videoPlayer)
  {
    msisdn.videoPlayer = videoPlayer;
    // Playback starts on ready only when the video chip is selected.
    if (msisdn.selectedChipId == msisdn.videoChip.getId())
    {
      msisdn.playPreview();
    }
    circles[0] = false;
  }

  @Override
  public void onVideoDuration(YouTubePlayer videoPlayer, float v)
  {
    super.onVideoDuration(videoPlayer,  v);
    circles[0] = false;
  }

  @Override
  public void onError(YouTubePlayer videoPlayer, PlayerConstants.PlayerError error)
  {
    super.onError(videoPlayer, error);
    circles[0] = false;
  }

}
