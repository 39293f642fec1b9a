package app.rbt.activity.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.base3.BaseFragment;
import app.image.circle.AppState;

import d.k.a.i_2;
import d.k.a.j_2;
import d.k.a.r;
import d.k.a.s;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles are parallel lists, and every add appends to both. This keeps the title at
 * each index aligned with its fragment.
 */
public class TabFragmentPagerAdapter<T extends BaseFragment> extends r {
    public List<T> fragments;
    public List<String> titles;

    public TabFragmentPagerAdapter(i_2 fragmentManager) {
        super(fragmentManager, 1);
        this.titles = new ArrayList<>();
        this.fragments = new ArrayList<>();
    }

    // Page count.
    @Override
    public int a() {
        List<T> list = this.fragments;
        return list != null ? list.size() : 0;
    }

    // Page title.
    @Override
    public CharSequence a(int i) {
        // Throws for an out-of-range index, unlike the fragment lookup below.
        return this.titles.get(i);
    }

    // Page fragment, or null when the position is out of range.
    @Override
    public T b(int i) {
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
    public void a(ViewGroup viewGroup, int i, Object obj) {
        // After the superclass step, a second transaction is built on the fragment's own manager.
        // Nothing more happens when the fragment has no manager.
        super.a(viewGroup, i, obj);
        Fragment fragment = (Fragment) obj;
        i_2 fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            j_2 managerImpl = (j_2) fragmentManager;
            s transaction = new d.k.a.a(managerImpl);
            transaction.d(fragment);
            transaction.b();
        }
    }
}
