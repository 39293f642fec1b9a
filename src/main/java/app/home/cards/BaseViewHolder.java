/*
 * Abstract row holder that keeps its root view and, from its constructor, calls findViews,
 * attachView with that root, and bindListeners, in that order. These calls run before any subclass
 * field initializers; bind fills the row for each item.
 */
package app.home.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public View view;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        findViews();
        attachView(view);
        bindListeners();
    }

    public abstract void findViews();

    public abstract void bind(T bindObject, int position);

    public abstract void bindListeners();

    public abstract void attachView(View view);

}
