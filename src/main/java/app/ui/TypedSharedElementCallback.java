/*
 * Generic click callback that passes the shared view, an item T, the index and the transition
 * pairs.
 */
package app.ui;

import android.view.View;
import androidx.core.util.Pair;


public interface TypedSharedElementCallback<T> {
    void onItemClick(View sharedElement,
                         T item, int index, Pair<View, String>... sharedElements);
}
