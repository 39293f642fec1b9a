/*
 * Shows the gift screen for a parent with no children. It offers only an add button that opens the
 * host GiftRbtActivity's contact picker. bindViews enables the button and its click listener only
 * when the connector reports an active user; otherwise the button is disabled and has no listener.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.base3.BaseFragment;

import com.vallevel.rbt.baseline.activities.GiftRbtActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

public class NoChildFragment extends BaseFragment implements View.OnClickListener {

    public TextView addFriendsView;
    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment
     */
    public static NoChildFragment newInstance()
    {
        // The bundle stays empty, and initArguments reads nothing from it.
        NoChildFragment fragment = new NoChildFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initArguments(Bundle arguments)
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_gift_rbt_no_child;
    }

    @Override
    public void initView(View root)
    {
    }

    @Override
    public void bindViews(View root)
    {
        addFriendsView = root.findViewById(R.id.tv_add_friends);
        // Checked each time the views are bound, so the button follows the user's current state.
        if (BaselineApplication.instance.getConnector().isUserActive())
        {
            addFriendsView.setEnabled(true);
            this.addFriendsView.setOnClickListener(this);
        }
        else
        {
            addFriendsView.setEnabled(false);
            this.addFriendsView.setOnClickListener(null);
        }
    }

    @Override
    public void initData()
    {

    }

    @Override
    public String createPageTag()
    {
        return NoChildFragment.class.getSimpleName();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tv_add_friends)
        {
            ((GiftRbtActivity)getActivity()).openContactPicker();
        }
    }
}
