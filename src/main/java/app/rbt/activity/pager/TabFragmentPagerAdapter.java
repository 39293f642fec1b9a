package app.rbt.activity.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.base3.BaseFragment;
import app.image.circle.AppState;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles are parallel lists, and every add appends to both. This keeps the title at
 * each index aligned with its fragment.
 */
public class TabFragmentPagerAdapter<T extends BaseFragment> extends FragmentStatePagerAdapter {
    public List<T> fragments;
    public List<String> titles;

    public TabFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, 1);
        this.titles = new ArrayList<>();
        this.fragments = new ArrayList<>();
    }

    // Page count.
    @Override
    public int getCount() {
        List<T> list = this.fragments;
        return list != null ? list.size() : 0;
    }

    // Page title.
    @Override
    public CharSequence getPageTitle(int i) {
        // Throws for an out-of-range index, unlike the fragment lookup below.
        return this.titles.get(i);
    }

    // Page fragment, or null when the position is out of range.
    @Override
    public T getItem(int i) {
        List<T> list = this.fragments;
        try {
            // An out-of-range position returns null instead of throwing.
            return list.get(i);
        } catch (IndexOutOfBoundsException e) {
            e.getMessage();
            AppState.ensureInstance();
            return null;
        }
    }

    public void addAll(List<T> list) {
        if (list != null) {
            for (T t : list) {
                // A null title is added for each fragment to keep the two lists the same length.
                this.titles.add(null);
                this.fragments.add(t);
            }
        }
    }

    public void addFragment(String str, T t) {
        this.titles.add(str);
        this.fragments.add(t);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // After the superclass step, a second transaction is built on the fragment's own manager.
        // Nothing more happens when the fragment has no manager. Like the superclass's own
        // commit, it is allowed after the activity's state was saved.
        super.destroyItem(viewGroup, i, obj);
        Fragment fragment = (Fragment) obj;
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
