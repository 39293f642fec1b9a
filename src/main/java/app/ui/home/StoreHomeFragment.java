/*
 * Hosts a store list. On its first resume it creates a ShuffleListFragment with the "Store" label
 * and the storeConfig trigger, then places it in the helper layout through a child fragment
 * transaction. Because the fragment is kept in storeFragment, later resumes do not replace it.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;

import app.ui.base3.BaseFragment;
import app.ui.Trigger;

import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class StoreHomeFragment extends BaseFragment {

    public Trigger storeConfig;

    public ShuffleListFragment storeFragment;

    public StoreHomeFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_helper;
    }

    @Override
    public String createPageTag() {
        return StoreHomeFragment.class.getSimpleName();
    }

    @Override
    public void initArguments(Bundle args) {

    }

    @Override
    public void initView(final View view) {

    }

    @Override
    public void bindViews(final View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (storeFragment == null) {
            storeFragment = ShuffleListFragment.newInstance("Store", null);
            // storeConfig must be set before the first resume, because it is handed to the child
            // only when the child is created.
            storeFragment.setTrigger(storeConfig);

            FragmentTransaction compat;
            compat = getChildFragmentManager().beginTransaction();
            compat.replace(R.id.layout_helper, storeFragment, null);
            compat.commit();
        }
    }
}
