package app.ui;

import android.view.View;
import androidx.core.util.Pair;


/**
 * Generic form of SharedElementCallback, where T is the item type.
 */
public interface TypedSharedElementCallback<T> {
    void onSharedElement(View sharedElement,
                         T item, int index, Pair<View, String>... sharedElements);
}
