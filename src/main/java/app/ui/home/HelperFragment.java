/*
 * Container page that, on its first resume, places a ProfileFragment into the layout_helper
 * container through the child fragment manager, with login analytics marked as pending. Its other
 * lifecycle hooks do nothing.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;

import app.ui.base3.BaseFragment;

import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class HelperFragment extends BaseFragment {

    public ProfileFragment helperFragment;

    @Override
    public void initArguments(Bundle arguments) {
    }

    @Override
    public String createPageTag() {
        return HelperFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_helper;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void bindViews(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check stops later resumes from building and swapping in a new child; replace
        // removes whatever the container held before.
        if (helperFragment == null) {
            helperFragment = new ProfileFragment();
            helperFragment.setLoginAnalyticsPending(true);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.replace(R.id.layout_helper, helperFragment, null);
            // commit is asynchronous, so the child is attached when the transaction later runs,
            // not on return.
            transaction.commit();
        }
    }
}
