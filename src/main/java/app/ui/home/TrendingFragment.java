/*
 * Hosts a discover card stack and routes its card clicks. On its first resume it creates a
 * DiscoverStackFragment for itemType, wires in the click listener and config trigger, and places
 * it in the discover container. onAttach requires the hosting context to implement ItemBinder,
 * because clicks on types 2 and 8 ask it to bind a ShuffleListFragment. Visibility changes are
 * passed on to the stack so it refreshes and updates when shown.
 */
package app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.activity.adapter.DiscoverStackAdapter;
import app.ui.base3.BaseFragment;
import app.pricing.ItemConfig;
import app.ui.Trigger;
import app.image.circle.AppState;

import com.vallevel.rbt.baseline.activities.DynamicShuffleChartActivity;
import com.vallevel.rbt.baseline.activities.ProfileTuneSeeAllActivity;
import com.vallevel.rbt.baseline.exception.IllegalFragmentBindingException;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class TrendingFragment extends BaseFragment {

    /**
     * Defaults to 2 unless the arguments supply another value; it is read only when the stack is
     * first created.
     */
    public int itemType = 2;
    public Trigger config;
    public BaseFragment.ItemBinder<TrendingFragment, ItemConfig> callback;
    public DiscoverStackFragment discoverFragment;

    /**
     * Opens the matching screen for a clicked discover card.
     */
    public final DiscoverStackAdapter.CardActionListener itemClickListener = new DiscoverStackAdapter.CardActionListener() {
        @Override
        public void onCardChanged(final int pos, final ItemConfig ref) {
        }

        @Override
        public void onCardClicked(final int pos, final ItemConfig ref) {
            if (ref == null) {
                return;
            }
            // Types other than 2, 3, 5 and 8 are ignored. Type 3 needs a List payload, which is
            // opened as a see-all list; type 5 only checks that the payload is non-null and does
            // not pass it on.
            switch (ref.type) {
                case 2: {
                    callback.bindTarget(TrendingFragment.this, ShuffleListFragment.class, null);
                    break;
                }
                case 3: {
                    if (ref.payload != null && ref.payload instanceof List) {
                        Bundle args = new Bundle();
                        args.putSerializable("key:data-list-item", new ListItem(null, (List) ref.payload));
                        getHostActivity().launchActivityChecked(ProfileTuneSeeAllActivity.class, args, false, false);
                    }
                    break;
                }
                case 5: {
                    if (ref.payload != null) {
                        getHostActivity().launchActivityChecked(DynamicShuffleChartActivity.class, null, false, false);
                    }
                    break;
                }
                case 8: {
                    callback.bindTarget(TrendingFragment.this, ShuffleListFragment.class, null);
                    break;
                }
            }
        }
    };

    public TrendingFragment() {
    }

    @Override
    public void initArguments(final Bundle args) {
        if (args != null) {
            itemType = args.getInt("key:discover-stack-item-type", itemType);
        }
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
    public int getLayoutId() {
        return R.layout.fragment_home_trending;
    }

    @Override
    public String createPageTag() {
        return TrendingFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The generic type arguments are not checked at runtime, so only the raw interface is
            // verified; a context that does not implement it ends in
            // IllegalFragmentBindingException.
            callback = (BaseFragment.ItemBinder<TrendingFragment, ItemConfig>) context;
        } catch (ClassCastException ex) {
            getPageTag();
            ex.getMessage();
            AppState.logError();
            throw new IllegalFragmentBindingException("Must implement AdapterInternalCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created only once, so returning to this fragment keeps the same stack and its state.
        if (discoverFragment == null) {
            discoverFragment = DiscoverStackFragment.newInstance(itemType).setAdapterListener(itemClickListener);

            // Bind stack listener and content callbacks.
            discoverFragment.setStackListener(config);
            discoverFragment.setReady(true);
            discoverFragment.setForceRefresh(true);

            // Append and apply discover stack.
            FragmentTransaction compat;
            compat = getChildFragmentManager().beginTransaction();
            compat.replace(R.id.layout_home_discover_container, discoverFragment, null);
            compat.commit();
        }
    }

    public void reload() {

    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);

        // The hint can arrive before onResume has created the stack; in that case nothing is
        // passed on.
        if (discoverFragment != null) {
            discoverFragment.setForceRefresh(visible);
            discoverFragment.updateVisibility(visible);
        }
    }
}
