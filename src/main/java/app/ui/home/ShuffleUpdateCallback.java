/*
 * Handles the reply to a shuffle update for ProfileFragment. Success hides the progress and shows
 * the result dialog for the requested state. Failure hides the progress and shows the reason in a
 * snack bar. Neither path runs once the fragment is detached.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.UpdateUserDefinedShuffleResponseDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

public class ShuffleUpdateCallback implements ResultCallback
{
  public final ProfileFragment msisdn;

  /**
   * The requested state, passed to showShuffleResultDialog because the reply object is not read.
   */
  public final boolean isShuffle;
  public ShuffleUpdateCallback(ProfileFragment msisdn, boolean isShuffle)
  {
    this.msisdn = msisdn;
    this.isShuffle = isShuffle;
  }

  @Override
  public void onSuccess(Object object)
  {
    final UpdateUserDefinedShuffleResponseDTO dto= (UpdateUserDefinedShuffleResponseDTO) object;
    if (msisdn.isAdded())
    {
      msisdn.showProgress(false);
      msisdn.showShuffleResultDialog(isShuffle);
    }
  }

  @Override
  public void onFailure(String reason)
  {
    if (!msisdn.isAdded())
      return;
    msisdn.showProgress(false);
    msisdn.showSecondSnackBar(AppSnackBar.Type.FAILURE, reason);
  }
}
