package app.ui;

import android.view.View;

import d.h.k.b_2;

/**
 * Generic form of SharedElementCallback, where T is the item type.
 */
public interface TypedSharedElementCallback<T> {
    void onSharedElement(View sharedElement,
                         T item, int index, b_2<View, String>... sharedElements);
}
