/*
 * Generic RecyclerView adapter base that keeps the item list and a typed callback, and leaves
 * holder creation and binding to subclasses through createItemHolder and bindItem. The inflater
 * and context are filled on the first onCreateViewHolder call, before createItemHolder runs, so
 * subclasses can use getInflater and getContext there.
 */
package app.rbt.activity.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.BaseViewHolder;
import app.ui.TypedSharedElementCallback;

import java.util.List;

public abstract class BaseRecyclerAdapter<T extends BaseViewHolder, D> extends RecyclerView.Adapter<T> {
    public Context context;
    public LayoutInflater inflater;
    public List<D> items;
    public TypedSharedElementCallback<D> listener;

    public interface ItemCallback<T, D> {
        void onEvent();
    }

    public abstract void bindItem(T t, int i);

    public abstract T createItemHolder(ViewGroup viewGroup, int i);

    @Override
    public void onBindViewHolder(final T t, final int i) {
        this.bindItem(t, i);
    }

    public List<D> getItems() {
        return this.items;
    }

    public Context getContext() {
        return this.context;
    }

    public LayoutInflater getInflater() {
        return this.inflater;
    }

    public TypedSharedElementCallback<D> getListener() {
        return this.listener;
    }

    @Override
    public int getItemCount() {
        List<D> list = this.items;
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (this.inflater == null) {
            this.context = viewGroup.getContext();
            this.inflater = LayoutInflater.from(viewGroup.getContext());
        }
        return this.createItemHolder(viewGroup, i);
    }

    public BaseRecyclerAdapter(List<D> list, TypedSharedElementCallback<D> typedSharedElementCallback) {
        // Keeps the caller's list itself, not a copy. Later changes to that list show only once
        // the adapter is notified.
        this.items = list;
        this.listener = typedSharedElementCallback;
    }
}
