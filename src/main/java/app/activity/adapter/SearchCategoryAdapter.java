/*
 * Shows search results as a vertical list of category rows, each holding a horizontal list of that
 * category's tones. The outer adapter binds the title and the "more" link and gives each row a new
 * ToneAdapter over the same category, and both adapters report taps to one shared listener. The
 * context used for titles is taken when the adapter is attached to its RecyclerView, so binding
 * relies on that having happened first.
 */
package app.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.circle.AppUtils;
import app.ui.TypedSharedElementCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategoricalSearchItemDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import java.util.List;

/**
 * Search results, one row per category (songs, artists, albums): its title, a "more" link and
 * its first results side by side. A tap on a result or on "more" goes to the listener with the
 * category and the result's position in it.
 */
public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.CategoryHolder> {

    public final FragmentManager fragmentManager;
    /**
     * Held as passed, not copied, so the row count and content follow this list.
     */
    public final List<CategoricalSearchItemDTO> categories;
    public final TypedSharedElementCallback<CategoricalSearchItemDTO> listener;
    public String query;
    /**
     * Set in onAttachedToRecyclerView and null before that, so getTitle cannot be used earlier.
     */
    public Context context;

    public SearchCategoryAdapter(FragmentManager fragmentManager, List<CategoricalSearchItemDTO> categories,
                                 TypedSharedElementCallback<CategoricalSearchItemDTO> listener) {
        this.fragmentManager = fragmentManager;
        this.categories = categories;
        this.listener = listener;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The row title for a category type ("type:song", "type:artist" or "type:album").
     */
    public String getTitle(String type) {
        if ("type:artist".equals(type)) {
            return context.getString(R.string.search_category_artists);
        } else if ("type:album".equals(type)) {
            return context.getString(R.string.search_category_albums);
        }
        // Any other type, including null, gets the songs title.
        return context.getString(R.string.search_category_songs);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        CategoricalSearchItemDTO category = categories.get(position);
        holder.titleView.setText(getTitle(category.getType()));
        Integer total = category.getTotalItemCount();
        List<RingBackToneDTO> items = category.getItems();
        int shown = items != null ? items.size() : 0;
        // The link shows only when the total count exceeds the items the row holds. A total of 12
        // with 5 items shows it, and a null total hides it.
        holder.moreView.setVisibility(total != null && total > shown ? View.VISIBLE : View.GONE);
        // The position is read at click time and is the row's place in categories, not a tone's
        // position.
        holder.moreView.setOnClickListener(v -> listener.onItemClick(v, category, holder.getAdapterPosition()));
        // A fresh inner adapter is made on each bind, so a recycled row shows the new category's
        // tones.
        holder.itemsView.setAdapter(new ToneAdapter(category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView moreView;
        public final RecyclerView itemsView;

        public CategoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title_search_content_item);
            moreView = itemView.findViewById(R.id.tv_more_search_content_item);
            itemsView = itemView.findViewById(R.id.rv_items_search_content_item);
            // Set once per holder, so rebinding only swaps the adapter and not the layout.
            itemsView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        }
    }

    /**
     * The results of one category.
     */
    public class ToneAdapter extends RecyclerView.Adapter<ToneHolder> {
        public final CategoricalSearchItemDTO category;

        public ToneAdapter(CategoricalSearchItemDTO category) {
            this.category = category;
        }

        @NonNull
        @Override
        public ToneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_category_tone, parent, false);
            return new ToneHolder(view);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ToneHolder holder, int position) {
            RingBackToneDTO tone = category.getItems().get(position);
            holder.nameView.setText(tone.getName());
            AppUtils.loadAlbumArt(holder.artworkView, tone.getPrimaryImage(), AppConstant.thumbnailSize);
            // Passes the artwork as the clicked view, the tone's position within its category, and
            // a shared-element pair named transitionImage for the screen transition.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.artworkView, category, holder.getAdapterPosition(),
                    new Pair<>(holder.artworkView, "transitionImage")));
        }

        @Override
        public int getItemCount() {
            // A category with null items shows no tones, so onBindViewHolder, which reads the list
            // without a null check, is not called for it.
            return category.getItems() != null ? category.getItems().size() : 0;
        }
    }

    /**
     * Static, unlike the adapters, because it needs nothing from the outer adapter; its clicks are
     * wired in ToneAdapter.
     */
    public static class ToneHolder extends RecyclerView.ViewHolder {
        public final ImageView artworkView;
        public final TextView nameView;

        public ToneHolder(View itemView) {
            super(itemView);
            artworkView = itemView.findViewById(R.id.iv_search_category_tone);
            nameView = itemView.findViewById(R.id.tv_search_category_tone);
        }
    }
}
