package app.ui;

import android.view.View;

import app.pricing.PriceDetail;

import d.h.k.b_2;

/**
 * PriceDetail form of TypedSharedElementCallback; sharedElements is varargs and may be empty.
 */
public interface SharedElementCallback {
    void onSharedElement(View sharedElement,
                         PriceDetail priceDetail, int index, b_2<View, String>... sharedElements);
}
