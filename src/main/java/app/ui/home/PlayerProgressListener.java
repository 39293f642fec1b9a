package app.ui.home;

import b.a.a.a.b.c.a;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

/**
 * circles[0] is a one-shot flag shared with the caller. Once set, the call for the current tone
 * runs only once per pass, and the other callbacks clear it so it can fire again.
 */
public class PlayerProgressListener extends a
{
  public final PreBuyAudioFragment msisdn;
  public final boolean circles[];
  public PlayerProgressListener(PreBuyAudioFragment msisdn, boolean circles[])
  {
    this.msisdn = msisdn;
    this.circles = circles;
  }

  @Override
  public void a(b.a.a.a.b.a videoPlayer, float v)
  {
    msisdn.startPosition = v;

    if (msisdn.selectedChipId == msisdn.musicChip.getId())
    {
      msisdn.pausePreview();
    }

    // The position is truncated to whole seconds before the check, so 5.9 is tested as 5.
    if (!circles[0] && AppUtils.isFive((int)msisdn.startPosition))
    {
      circles[0] = true;

      // The tone comes from the card currently shown in the pager. A card without a tone skips the
      // call but still sets the flag.
      RingBackToneDTO bt = msisdn.trackAdapter.getCardFragment(msisdn.trackPager.getCurrentItem()).ringBackTone;
      if (null != bt)
      {
        BaselineApplication.i.b().a(msisdn.callerSource, bt.getId(), false, bt);
      }
    }
    else
    {
      // This branch also runs after the flag is set, so any position under 3 stops the preview.
      if (v < 3)
      {
        msisdn.stopPreviewIfPlaying();
      }
    }
  }

  @Override
  public void b(b.a.a.a.b.a videoPlayer)
  {
    msisdn.videoPlayer = videoPlayer;
    if (msisdn.selectedChipId == msisdn.videoChip.getId())
    {
      msisdn.playPreview();
    }
    circles[0] = false;
  }

  @Override
  public void c(b.a.a.a.b.a videoPlayer, float v)
  {
    super.c(videoPlayer,  v);
    circles[0] = false;
  }

  @Override
  public void a(b.a.a.a.b.a videoPlayer, PlayerConstants.PlayerError error)
  {
    super.a(videoPlayer, error);
    circles[0] = false;
  }

}
