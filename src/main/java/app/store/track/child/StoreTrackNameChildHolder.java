/*
 * Lays out and binds one grid cell for a ring back tone track that shows the track name under a
 * tall card, and forwards taps on the card to a shared-element click callback. The constructor
 * halves the given item width after subtracting margins, but bind only checks that this result is
 * positive and takes the actual width from the screen. attachView must run before bind and
 * bindListeners, which use the views it finds.
 */
package app.store.track.child;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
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

public class StoreTrackNameChildHolder extends BaseViewHolder implements View.OnClickListener {

    public static final String TAG = StoreTrackNameChildHolder.class.getSimpleName();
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
     * The default of 2 is always replaced by the constructor argument.
     */
    public int spanCount = 2;
    public int itemWidth;

    public StoreTrackNameChildHolder(View itemView,
                                     List<RingBackToneDTO> ringBackTones,
                                     int itemwidth,
                                     int spancount,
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

        int trackChildMargin = (int) resources.getDimension(R.dimen.track_child_margin);
        int itemMargin = (int) resources.getDimension(R.dimen.track_child_item_margin);
        // Three outer margins plus two item margins are removed. For example, margins 16 and 8
        // give 48 + 16 = 64.
        int totalmarginLeft = trackChildMargin * 3;
        int totalmarginRight = itemMargin * 2;

        int totalMargin = totalmarginRight + totalmarginLeft;

        // With a 1000 item width and the 64 total from above, itemWidth becomes (1000 - 64) / 2 =
        // 468. A width smaller than the margins turns negative, and bind then falls back to the
        // screen-based branch.
        if (itemWidth != 0) {
            itemWidth = itemWidth - (totalMargin);
            itemWidth = itemWidth / 2;
        }
    }

    @Override
    public void bind(Object instance, int pos) {
        RingBackToneDTO track = (RingBackToneDTO) instance;
        LinearLayout container = childLayout;
        View cardViewVar = cardView;
        int padding = (int) resources.getDimension(R.dimen.track_child_item_margin);
        // The cast requires a GridLayoutManager parent; other layout params throw
        // ClassCastException.
        GridLayoutManager.LayoutParams containerParams =
                (GridLayoutManager.LayoutParams) container.getLayoutParams();
        LinearLayout.LayoutParams cardParams =
                (LinearLayout.LayoutParams) cardViewVar.getLayoutParams();
        if (itemWidth > 0 && spanCount > 0) {
            int screenWidth = AppUtils.getScreenWidth(context);
            int trackChildMargin = (int) resources.getDimension(R.dimen.track_child_margin);
            // Two item paddings plus two outer margins. For example, padding 8 and margin 16 give
            // 48.
            int totalMargin = (padding * 2) + (trackChildMargin * 2);

            // A screen width of 0 is left at 0 instead of going negative. Otherwise, for example,
            // (1080 - 48) / 2 = 516.
            if (screenWidth != 0) {
                screenWidth = (screenWidth - (totalMargin)) / 2;
            }

            int elevationPx = (int) resources.getDimension(R.dimen.track_card_elevation);
            // This branch offsets by three times the elevation, unlike the two used in the other
            // holder.
            int marginleft = (trackChildMargin - (elevationPx * 3));
            containerParams.setMargins(marginleft, 0, 0, 0);
            containerParams.width = screenWidth;
            // The card is 1.6 times the cell width, truncated, for example 516 gives 825.
            cardParams.height = (int) (screenWidth * 1.6);
        } else {
            // The integer halving happens before the 0.9 scale, for example 1080 / 2 = 540, then
            // 486, with a card height of 777.
            int screenWidth = (int) (AppUtils.getScreenWidth(context) / 2 * 0.9);
            int expectedWidth = (screenWidth);
            int expectedHeight = (int) (expectedWidth * 1.6);
            cardParams.height = expectedHeight;
            // Even positions get a wider left margin and odd positions a wider right margin, so
            // the gutter between the two columns is one full padding.
            if (pos % 2 == 0) {
                containerParams.setMargins(padding, 0, (padding / 2), padding);
            } else {
                containerParams.setMargins((padding / 2), 0, padding, padding);
            }
        }

        container.setLayoutParams(containerParams);
        cardViewVar.setLayoutParams(cardParams);
        AppUtils.loadAlbumArt(previewImage, track.getPrimaryImage(), AppConstant.thumbnailSize);

        String pos1 = "name = " + track.getName();
        AppState.ensureInstance();
        // Only the name is shown here; the description is not consulted.
        trackName.setText(track.getName());

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == cardView.getId()) {

            // A position of -1 means the holder is detached, and the click is dropped. The
            // position also indexes ringBackTones directly.
            if (clickListener != null && getAdapterPosition() >= 0) {
                // The child type is written on the DTO before the callback so the receiver knows
                // the source section.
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

        // Only the card gets the listener, which matches the id check in onClick.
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
