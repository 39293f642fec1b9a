/*
 * Lays out and binds one grid cell for a ring back tone track, and forwards taps on the cell's
 * card to a shared-element click callback. The constructor stores the list, the callback and the
 * child type, and derives a card height from the given item width. attachView looks up the child
 * views that bind and bindListeners then use, so it has to run before either of them. bind sizes
 * the container and card using either the fixed item width or a share of the screen width, then
 * loads the artwork and the title.
 */
package app.store.track.child;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;

import app.image.circle.AppUtils;
import app.home.cards.BaseViewHolder;
import app.ui.TypedSharedElementCallback;
import app.image.circle.AppState;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.widget.AspectRatioLinearLayout;
import com.vallevel.rbt.du.R;

import java.util.List;

public class StoreTrackChildHolder extends BaseViewHolder implements View.OnClickListener {

    public static final String TAG = StoreTrackChildHolder.class.getSimpleName();

    public AppCompatImageView previewImage;
    public AppCompatTextView trackName;
    public Context context;
    public LinearLayout childLayout;

    public List<RingBackToneDTO> ringBackTones;
    public TypedSharedElementCallback<RingBackToneDTO> clickListener;
    public String childType;
    public Resources resources;
    public AspectRatioLinearLayout cardView;
    /**
     * Together with itemWidth, this selects the layout branch in bind: both must be positive to
     * use the fixed item width.
     */
    public int spanCount = 0;
    public int itemWidth;
    /**
     * Stays 0 when no item width is given; otherwise it holds two thirds of itemWidth.
     */
    public int cardHeight = 0;

    public StoreTrackChildHolder(View itemView, List<RingBackToneDTO> ringBackTones,
                                 int itemwidth, int spancount,
                                 TypedSharedElementCallback<RingBackToneDTO> clickListener,
                                 String childType) {
        super(itemView);

        this.ringBackTones = ringBackTones;
        this.context = itemView.getContext();
        this.childType = childType;
        this.resources = itemView.getResources();
        this.clickListener = clickListener;
        spanCount = spancount;
        itemWidth = itemwidth;
        if (itemWidth != 0) {
            // Integer math, so for example itemWidth 300 gives 200 and 301 gives 200.
            cardHeight = (itemWidth * 2) / 3;
        }
    }

    @Override
    public void bind(Object instance, int pos) {

        RingBackToneDTO track = (RingBackToneDTO) instance;
        LinearLayout container = childLayout;
        View cardViewVar = cardView;
        int padding = (int) resources.getDimension(R.dimen.track_child_item_margin);
        // The cast requires the item to be laid out by a GridLayoutManager; any other parent
        // params throw ClassCastException.
        ViewGroup.MarginLayoutParams containerParams =
                (GridLayoutManager.LayoutParams) container.getLayoutParams();
        LinearLayout.LayoutParams cardParams =
                (LinearLayout.LayoutParams) cardViewVar.getLayoutParams();
        if (itemWidth > 0 && spanCount > 0) {
            int elevationPx = (int) resources.getDimension(R.dimen.track_card_elevation);
            int effectiveMargin = (int) resources.getDimension(R.dimen.track_child_margin);
            // The left margin is shrunk by twice the elevation, for example margin 16 and
            // elevation 4 give 8.
            int marginleft = (effectiveMargin - (elevationPx * 2));
            String pos1 = "position = " + pos + " marginleft = "
                    + (pos % 2 == 0 ? marginleft - (elevationPx * 2) : 0);
            AppState.ensureInstance();
            containerParams.setMargins(marginleft, 0, 0, 0);
            // Width and height both lose padding, so a 300 by 200 cell with padding 8 becomes 292
            // wide with a 192 high card.
            containerParams.width = itemWidth - padding;
            cardParams.height = cardHeight - padding;
        } else {
            // A span count of 0 or 1 is treated as two items per row. For example, a 1080 screen
            // gives 1080 / 2 * 0.9 = 486 wide and 324 high, less padding.
            int itemsPINRow = spanCount <= 1 ? 2 : spanCount;
            int screenWidth = (int) (AppUtils.getScreenWidth(context) / itemsPINRow * 0.9);
            int expectedWidth = (screenWidth);
            int expectedHeight = (expectedWidth * 2) / 3;
            cardParams.height = expectedHeight - padding;
            // Even positions get a full left and half right margin, and odd positions the mirror,
            // so two adjacent cells leave a gutter of one full padding between them.
            if (pos % 2 == 0) {
                containerParams.setMargins(padding, 0, (padding / 2), padding);
            } else {
                containerParams.setMargins((padding / 2), 0, padding, padding);
            }
        }

        // The edited params are set back so the view requests a new layout with them.
        container.setLayoutParams(containerParams);
        cardViewVar.setLayoutParams(cardParams);

        AppUtils.loadAlbumArt(previewImage, track.getPrimaryImage(), AppConstant.thumbnailSize);
        track.getPrimaryArtistName();

        // The description is preferred and the name is used only when the description is null.
        String trackName = track.getDescription() != null ? track.getDescription() : track
                .getName();
        StoreTrackChildHolder.this.trackName.setText(trackName);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == cardView.getId()) {

            // getAdapterPosition is -1 when the holder is not bound to an adapter item, so that
            // case is ignored; the position is also used as an index into ringBackTones.
            if (clickListener != null && getAdapterPosition() >= 0) {
                // The child type is stamped on the DTO before the callback, so the receiver can
                // read which section the track came from.
                ringBackTones.get(getAdapterPosition()).setChildType(childType);
                this.clickListener.onItemClick(previewImage, ringBackTones.get(getAdapterPosition()), getAdapterPosition(), new
                    Pair<>((View) v, "transitionImage"));
            }
        }
    }

    @Override
    public void findViews() {
    }

    @Override
    public void bindListeners() {

        // Only the card is clickable, which is why onClick compares the view id with the card's
        // id.
        cardView.setOnClickListener(this);
    }

    @Override
    public void attachView(View view) {

        childLayout = (LinearLayout) view.findViewById(R.id.layout_store_item_child);
        previewImage = (AppCompatImageView) view.findViewById(R.id.iv_preview_store_item_child);
        trackName = (AppCompatTextView) view.findViewById(R.id.tv_track_store_item_child);
        cardView = (AspectRatioLinearLayout) view.findViewById(R.id.card_store_item_child);
    }
}
