/*
 * Adapter for a list or grid of ringback tunes in which a null entry stands for a loading row.
 * Rows are inflated with an inflater taken from the first parent and filled through
 * BaseViewHolder.bind. Taps on a tune row or its set button pass the tapped tune to clickListener.
 * The scrollListener, once attached to a RecyclerView, calls loadMoreListener.dismiss a single
 * time as downward scrolling nears the end, then sets endReached so no further request is made
 * until that flag is reset.
 */
package app.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.circle.AppUtils;
import app.home.cards.BaseViewHolder;
import app.ui.Dismisser;
import app.ui.TypedSharedElementCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import java.util.List;

public class ProfileTuneAdapter extends RecyclerView.Adapter {

  public LayoutInflater                              inflater;
  public List<RingBackToneDTO>                       tunes;
  public TypedSharedElementCallback<RingBackToneDTO> clickListener;

  public Dismisser loadMoreListener;
  /**
   * Set after a load-more request; while it is true the scroll listener asks for no more pages.
   */
  public boolean endReached;

  public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      if (dy > 0 && loadMoreListener != null) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
          int totalItemCount = layoutManager.getItemCount();

          int lastVisibleItemPosition = 0;
          boolean canContinue = false;

          // Both branches read the same value, because GridLayoutManager extends
          // LinearLayoutManager; any other layout manager leaves canContinue false and never
          // triggers loading.
          if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gm = (GridLayoutManager) layoutManager;
            lastVisibleItemPosition = gm.findLastVisibleItemPosition();
            canContinue = true;
          } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            canContinue = true;
          }

          if (canContinue && !endReached) {
            // Fires when the last visible index is within two of the end. With 20 items, showing
            // index 18 gives 20 <= 20 and requests more, while index 17 gives 20 <= 19 and does
            // not.
            if (totalItemCount <= lastVisibleItemPosition + 2) {
              loadMoreListener.dismiss();
              endReached = true;
            }
          }
        }
      }
    }
  };

  public ProfileTuneAdapter(List<RingBackToneDTO> list, TypedSharedElementCallback<RingBackToneDTO> listener) {
    tunes = list;
    clickListener = listener;
  }

  @Override public int getItemCount() {
    return tunes == null ? 0 : tunes.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((BaseViewHolder) holder).bind(tunes.get(position), position);
  }

  // 1 is a tune row, 0 a loading row for a null entry
  @Override public int getItemViewType(int position) {
    return tunes.get(position) != null ? 1 : 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The inflater is created from the first parent's context and reused for every later row.
    if (inflater == null) {
      parent.getContext();
      inflater = LayoutInflater.from(parent.getContext());
    }
    return viewType == 1
        ? new ProfileTuneViewHolder(inflater.inflate(R.layout.layout_profile_tune_item, parent, false))
        : new ProfileLoadingViewHolder(inflater.inflate(R.layout.layout_progress_loading_item, parent, false));
  }

  /**
   * Holder for the loading row; it binds no data, so every hook is empty.
   */
  public class ProfileLoadingViewHolder extends BaseViewHolder {

    public ProfileLoadingViewHolder(View itemView) {
      super(itemView);
    }

    @Override public void bind(Object object, int position) {

    }

    @Override public void attachView(View itemView) {

    }

    @Override public void findViews() {

    }

    @Override public void bindListeners() {

    }
  }

  /**
   * Holder for a tune row. Its views are looked up in attachView, which has to run before bind,
   * since bind writes to infoText and image.
   */
  public class ProfileTuneViewHolder extends BaseViewHolder implements View.OnClickListener {

    public ViewGroup          root;
    public TextView           infoText;
    public AppCompatImageView image;
    public AppCompatTextView  setButton;

    public ProfileTuneViewHolder(View itemView) {
      super(itemView);
    }

    @Override public void bind(Object object, int position) {
      RingBackToneDTO tune = (RingBackToneDTO) object;

      // The text falls back from name to caption to chart name, skipping null or empty values; the
      // chart name is used even when it is empty.
      if (tune.getName() != null && !tune.getName().isEmpty()) {
        infoText.setText(tune.getName());
      } else if (tune.getCaption() != null && !tune.getCaption().isEmpty()) {
        infoText.setText(tune.getCaption());
      } else {
        infoText.setText(tune.getChartName());
      }

      AppUtils.loadAlbumArt(image, tune.getPrimaryImage(), AppConstant.iconSize);
    }

    @Override public void onClick(View v) {
      // Both the row and the set button route here, and the tapped view is passed on so the
      // callback can tell them apart. A negative position means the holder is unbound, and the tap
      // is ignored.
      if (clickListener != null && getAdapterPosition() >= 0)
        clickListener.onItemClick(v, tunes.get(getAdapterPosition()), getAdapterPosition());
    }

    @Override public void attachView(View itemView) {
      root = itemView.findViewById(R.id.rl_root_profile_tune);
      TextView infoText2 = itemView.findViewById(R.id.profile_tune_info1);
      infoText = itemView.findViewById(R.id.profile_tune_info2);
      image = itemView.findViewById(R.id.iv_profile_tune);
      setButton = itemView.findViewById(R.id.tv_set_profile_tune);

      root.setOnClickListener(this);
      setButton.setOnClickListener(this);
    }

    @Override public void findViews() {

    }

    @Override public void bindListeners() {

    }
  }
}
