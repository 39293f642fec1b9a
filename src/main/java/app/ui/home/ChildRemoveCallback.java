/*
 * Handles the reply to a child-removal request sent from GiftChildFragment. Both outcomes close
 * the progress dialog and show a snack bar, and success also asks the host GiftRbtActivity to
 * reload parent info.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationResponseDTO;
import com.vallevel.rbt.baseline.activities.GiftRbtActivity;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

public class ChildRemoveCallback implements ResultCallback
{
  public final GiftChildFragment msisdn;
  public ChildRemoveCallback(GiftChildFragment msisdn)
  {
    this.msisdn = msisdn;
  }

  @Override
  public void onSuccess(Object object)
  {
    final ChildOperationResponseDTO dto= (ChildOperationResponseDTO) object;
    // Skipped once detached, because getString and getActivity need a fragment that is still
    // attached.
    if (msisdn.isAdded())
    {
      msisdn.showProgress(false);
      msisdn.showSecondSnackBar(AppSnackBar.Type.SUCCESS, msisdn.getString(R.string.child_removed_successfully));
      ((GiftRbtActivity)msisdn.getActivity()).loadParentInfo();
    }
  }

  @Override
  public void onFailure(String reason)
  {
    if (!msisdn.isAdded())
      return;
    msisdn.showProgress(false);
    msisdn.showSecondSnackBar(AppSnackBar.Type.FAILURE, reason);
    return;
  }
}
