/*
 * Turns a scroll of the wheel ruler into a cut seek bar position. It calls CutSeekListener's
 * start-tracking, sets the progress, then calls stop-tracking, so a ruler move gets the same
 * sound, overlay and cut preview as a drag.
 */
package app.ui.home;

import com.vallevel.rbt.baseline.util.cut.ruler.CircularSeekBar;
import com.vallevel.rbt.baseline.util.cut.ruler.WheelRulerView;

public class RulerSeekForwarder  implements WheelRulerView.RulerListener
{
  public final PreBuyAudioFragment msisdn;

  public final CircularSeekBar.OnSeekBarChangeListener listener;

  public RulerSeekForwarder(PreBuyAudioFragment msisdn, CircularSeekBar.OnSeekBarChangeListener listener)
  {
    this.msisdn = msisdn;
    this.listener = listener;
  }

  /**
   * Moves the cut seek bar to the ruler's position, wrapped like a user drag.
   */
  @Override
  public void onRulerScrolled(WheelRulerView ruler)
  {
    // The listener must be a CutSeekListener, or this cast throws.
    CutSeekListener seekListener = (CutSeekListener) listener;
    seekListener.onStartTracking(msisdn.cutSeekBar);
    // Scroll divided by line interval gives seconds, times 1000 gives milliseconds; for example,
    // scrollX 240 at interval 20 gives 12000.
    msisdn.cutSeekBar.setProgress((int) (ruler.getScrollView().getScrollX() / ruler.getLineInterval() * 1000.0f), true);
    seekListener.onStopTracking(msisdn.cutSeekBar);
  }
}
