/*
 * Hides or shows the profile screen's gift view in response to flag callbacks. The enabled and
 * visibility callbacks hide it whatever their argument. A selection change shows it only when the
 * connector already holds parent info, and first writes the child count into the fragment's text
 * view.
 */
package app.ui.home;

import android.view.View;

import app.ui.FlagListener;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetParentInfoResponseDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

public class ChildCountListener implements FlagListener
{
  public final ProfileFragment fragment;

  public ChildCountListener(ProfileFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onEnabledChanged(boolean hidden)
  {
    fragment.giftRbtView.setVisibility(View.GONE);
  }

  @Override
  public void onVisibilityChanged(boolean success)
  {
    fragment.giftRbtView.setVisibility(View.GONE);
  }

  @Override
  public void onSelectionChanged(boolean hideEasy)
  {
    // With no parent info loaded, the gift view stays hidden and the count text is left untouched.
    if (null == BaselineApplication.instance.getConnector().getParentInfo())
    {
      fragment.giftRbtView.setVisibility(View.GONE);
      return;
    }
    GetParentInfoResponseDTO dto = BaselineApplication.instance.getConnector().getParentInfo();

    // For example, three children give "3"; a null or empty list clears the text.
    if ((dto.getChilds() != null) && (dto.getChilds().size() > 0))
      fragment.addMoreContactText.setText(""+dto.getChilds().size());
    else
      fragment.addMoreContactText.setText("");
    fragment.giftRbtView.setVisibility(View.VISIBLE);
  }
}
