/*
 * Handles the reply to creating a user-defined playlist for a track. On success it dismisses the
 * fragment's progress dialog and passes the new playlist id to handleCreateUdp. On failure it
 * dismisses the dialog and reopens the create dialog with the entered name and the reason. Neither
 * path runs once the fragment is detached.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.udp.UserDefinedPlaylistDTO;

public class PlaylistCreateCallback implements ResultCallback
{
  public final PreBuyAudioFragment.PlaylistOwner msisdn;

  /**
   * The name the user typed, given back to the create dialog on failure.
   */
  public final String mName;

  public PlaylistCreateCallback(PreBuyAudioFragment.PlaylistOwner msisdn, String name)
  {
    this.msisdn = msisdn;
    mName = name;
  }

  @Override
  public void onSuccess(Object object)
  {
    final UserDefinedPlaylistDTO dto = (UserDefinedPlaylistDTO) object;
    if (msisdn.getFragment().isAdded())
    {
      msisdn.getFragment().progressDialog.dismiss();
      msisdn.getFragment().handleCreateUdp(msisdn.getTrack(), dto.getId());
    }
  }

  @Override
  public void onFailure(String reason)
  {
    if (!msisdn.getFragment().isAdded())
      return;
    msisdn.getFragment().progressDialog.dismiss();
    msisdn.getFragment().showCreateUdpDialog(msisdn.getTrack(), mName, reason);
    return;
  }
}
