package app.ui.home;

import com.vallevel.rbt.baseline.util.cut.ruler.CircularSeekBar;
import com.vallevel.rbt.baseline.util.cut.ruler.WheelRulerView;

/**
 * Pairs a PreBuyAudioFragment with a seek bar listener for WheelRulerView ruler events.
 */
public class RulerSeekForwarder  implements WheelRulerView.RulerListener
{
  public final PreBuyAudioFragment msisdn;

  public final CircularSeekBar.OnSeekBarChangeListener listener;

  public RulerSeekForwarder(PreBuyAudioFragment msisdn, CircularSeekBar.OnSeekBarChangeListener listener)
  {
    this.msisdn = msisdn;
    this.listener = listener;
  }
}
