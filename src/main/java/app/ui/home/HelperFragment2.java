/*
 * Hosts an ActivityRbtFragment in its layout_helper container. It creates and attaches that child
 * on the first resume and reuses it afterwards. releaseHelper forwards a visibility call to the
 * child once it exists.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;

import app.tone.client.core.config.AppFeatureConfig;
import app.ui.base3.BaseFragment;

import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class HelperFragment2 extends BaseFragment
{
  /**
   * Stays null until the first onResume.
   */
  public ActivityRbtFragment helperFragment;


  public HelperFragment2()
  {

  }

  @Override
  public void initArguments(Bundle arguments)
  {

  }

  @Override
  public int getLayoutId()
  {
    return R.layout.fragment_home_helper;
  }

  @Override
  public void initView(View root)
  {

  }

  @Override
  public void bindViews(View root)
  {

  }

  @Override
  public void initData()
  {

  }

  @Override
  public String createPageTag()
  {
    return HelperFragment2.class.getSimpleName();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    AppFeatureConfig.isRtSupported2();
    // The null check keeps later resumes from adding a second child fragment.
    if (null == helperFragment)
    {
      helperFragment = new ActivityRbtFragment();
      helperFragment.setActivity(getHostActivity());
      FragmentTransaction fragment = getChildFragmentManager().beginTransaction();
      // Replace removes any fragment already in layout_helper before adding this one, and no tag
      // is set.
      fragment.replace(R.id.layout_helper, helperFragment, null);
      fragment.commit();
    }
  }


  public void releaseHelper()
  {
    AppFeatureConfig.isRtSupported2();
    // The tab shown: nothing to do if onResume never created the child fragment.
    if (null != helperFragment)
    {
      helperFragment.applyVisibility(true);
    }
  }
}
