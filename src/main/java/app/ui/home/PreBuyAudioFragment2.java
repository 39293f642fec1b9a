/*
 * Subclass of PreBuyAudioFragment whose overrides delegate to the parent, except getLayoutId,
 * which returns fragment_prebuy_audio whatever the parent returns.
 */
package app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallevel.rbt.du.R;

public class PreBuyAudioFragment2 extends PreBuyAudioFragment
{
  @Override
  public void initArguments(Bundle arguments)
  {
    // arguments is dereferenced after the super call, so it must not be null here.
    super.initArguments(arguments);

    // the caller source is read but not used
    arguments.getString("key:intent-caller-source");
  }

  @Override
  public int getLayoutId()
  {
    // The parent's layout id is computed and discarded.
    super.getLayoutId();
    return R.layout.fragment_prebuy_audio;
  }

  @Override
  public void bindViews(View root)
  {
    super.bindViews(root);
  }

  @Override
  public void initData()
  {
    super.initData();
  }

  @Override
  public String createPageTag()
  {
    return super.createPageTag();
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void initView(View root)
  {
    super.initView(root);
  }
}
