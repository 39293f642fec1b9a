/*
 * Reads a track's duration in seconds from the Content-FT-Duration header of an OkHttp response.
 * It applies the duration to PreBuyAudioFragment on the UI thread, but only while the fragment is
 * added and in cut mode. With restart set, it replays the stored track's preview; otherwise it
 * sets the cut seek bar maximum and the ruler for cutMode 2 or for any other mode.
 */
package app.ui.home;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DurationCallback  implements Callback
{
  public final PreBuyAudioFragment msisdn;

  public final boolean restart;

  public final String track;

  public DurationCallback(PreBuyAudioFragment msisdn, boolean restart, String track)
  {
    this.msisdn = msisdn;
    this.restart = restart;
    this.track = track;
  }

  @Override
  public void onFailure(Call call, IOException e)
  {
    e.printStackTrace();
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException
  {
    if (!response.isSuccessful()) {
      // The response is closed before throwing, so its connection is released.
      response.close();
      throw new IOException("Unexpected code " + response);
    }

    final String duration = response.headers().get("Content-FT-Duration");
    if (null != duration && !duration.isEmpty())
    {
      msisdn.getHostActivity().runOnUiThread(() ->
      {
        if (msisdn.isAdded())
        {
          if (msisdn.isCutMode)
          {
            // The header is in seconds; for example, "95" gives 95000 ms.
            msisdn.trackDurationMs = Integer.parseInt(duration)*1000;
            // the duration is known now: restart the preview or set up the cut range
            if (restart)
              msisdn.playPreviewUrl(track);
            else
            {
              // With 95 seconds, mode 2 sets the maximum to 92000 and the other mode sets it to
              // 65000, leaving room for a 30-second cut.
              if (msisdn.cutMode == 2)
              {
                msisdn.cutSeekBar.setMax((Integer.parseInt(duration)*1000) - 3000);
                msisdn.cutRuler.setup(Integer.parseInt(duration), 2);
              }
              else
              {
                msisdn.cutSeekBar.setMax((Integer.parseInt(duration) * 1000) - 30000);
                msisdn.cutRuler.setup(Integer.parseInt(duration), 1);
              }
            }
          }
        }
      });
    }
    response.close();
  }
}
