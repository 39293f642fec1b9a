/*
 * Callback for item actions that passes the shared view, its PriceDetail, the index and the
 * transition pairs.
 */
package app.ui;

import android.view.View;

import app.pricing.PriceDetail;
import androidx.core.util.Pair;


public interface SharedElementCallback {
    void onItemAction(View sharedElement,
                         PriceDetail priceDetail, int index, Pair<View, String>... sharedElements);
}
