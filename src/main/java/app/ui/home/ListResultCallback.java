/*
 * Puts a fetched list into the fragment's adapter and refreshes the fragment, unless the fragment
 * is detached; failures are ignored.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import java.util.List;

public class ListResultCallback implements ResultCallback {

    public final ShuffleListFragment fragment;

    public ListResultCallback(ShuffleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final Object o) {
        final List items = (List) o;
        if (!fragment.isAdded()) {
            return;
        }
        fragment.adapter.setItems(items);
        fragment.refresh();
    }

    @Override
    public void onFailure(final String errorMessage) {
    }
}
