/*
 * Card holder with empty view lookup and listener binding, so it shows only the base loading view
 * in the card frame.
 */
package app.home.cards;

import android.content.Context;
import android.view.View;

/**
 * Card holder without content views of its own.
 */
public class PlaceholderHolder extends BaseCardHolder {

    public PlaceholderHolder(Context context, View rootView, View loadingView, View contentView) {
        super(context, rootView, loadingView, contentView);

    }

    @Override
    public void findViews() { }

    @Override
    public void bindListeners() { }
}
