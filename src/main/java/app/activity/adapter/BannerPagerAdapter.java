/*
 * Supplies a view pager with one BannerFragment page per BannerDTO in the banners list, so the
 * page count always equals the list size. Each page gets its arguments in a Bundle: the caller
 * string under the intent-caller-source key and the banner itself, as a Serializable, under "Tab".
 */
package app.activity.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.home.BannerFragment;

import com.vallevel.baseline.http.api_action.dtos.BannerDTO;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class BannerPagerAdapter extends FragmentStatePagerAdapter {

    public String caller;
    public List<BannerDTO> banners;

    public BannerPagerAdapter(String caller, FragmentManager fm, List<BannerDTO> banners) {
        // Behaviour 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so
        // only the visible banner page is resumed.
        super(fm, 1);
        this.caller = caller;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Fragment getItem(int position) {
        String source = caller;
        BannerDTO banner = banners.get(position);
        Fragment fragment = new BannerFragment();
        Bundle bundle = new Bundle();
        // The caller is copied into every page so each banner fragment knows which screen opened
        // it.
        bundle.putString("key:intent-caller-source", source);
        bundle.putSerializable("Tab", banner);
        fragment.setArguments(bundle);
        return fragment;
    }
}
