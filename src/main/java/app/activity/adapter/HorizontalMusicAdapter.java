/*
 * Binds a horizontal list of RingBackToneDTO tracks and shows a loading row for each null entry.
 * Each track row shows album art, the artist or album name, the track name, a selected marker and
 * a download-count banner. Tapping a track either passes it to the shared-element callback or
 * plays its preview through one shared AudioPlayer. playingPosition and each holder's status keep
 * the play and loading icons in step as PreviewPlayerListener reports player events. When
 * deletable, the delete button stops playback, shows a blocking dialog and asks the connector to
 * remove the tone, and RingtoneDeleteCallback then updates the list.
 */
package app.activity.adapter;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogHelper;
import app.player.AudioPlayer;
import app.rbt.activity.pager.BaseRecyclerAdapter;
import app.home.cards.BaseViewHolder;
import app.ui.Dismisser;
import app.ui.TypedSharedElementCallback;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.List;
import androidx.core.util.Pair;

public class HorizontalMusicAdapter extends BaseRecyclerAdapter<BaseViewHolder, RingBackToneDTO> {

    /**
     * The scroll listener calls dismiss() on this as its load-more signal. While it is null, no
     * signal is sent.
     */
    public Dismisser loadMoreListener;

    /**
     * The delete request is skipped when this is null or empty.
     */
    public String msisdn;

    public String subscriberId;

    /**
     * Created on the first delete and reused after that. dismissDialog or RingtoneDeleteCallback
     * closes it.
     */
    public Dialog progressDialog;

    /**
     * Set once the scroll listener has signalled. Nothing here resets it, so the signal is sent at
     * most once unless the field is reset from outside.
     */
    public boolean allLoaded;

    /**
     * Adapter position of the track whose preview was last started, or -1 before any preview.
     */
    public int playingPosition = -1;

    public AudioPlayer player;

    /**
     * When this equals "type:album", rows show the album name instead of the artist, unless the
     * album name is empty.
     */
    public String contentType = null;

    public boolean deletable;

    /**
     * When true, a card tap opens the item through the shared-element callback instead of playing
     * its preview.
     */
    public boolean useTransition;

    /**
     * Passed to the recent-song tracking call made by PreviewPlayerListener.
     */
    public String sourceName;

    /**
     * The FragmentManager argument is not kept. The items, context, inflater and listener fields
     * used below are not declared in this class, so they come from BaseRecyclerAdapter.
     */
    public HorizontalMusicAdapter(String sourceName,
        final FragmentManager imageRequests, String msisdn,
        String subscriberId, final List<RingBackToneDTO> items, boolean deletable,
        boolean useTransition, final TypedSharedElementCallback<RingBackToneDTO> shared) {
        super(items, shared);
        this.sourceName = sourceName;
        this.msisdn = msisdn;
        this.subscriberId = subscriberId;
        this.deletable = deletable;
        this.useTransition = useTransition;
    }

    @Override
    public BaseViewHolder createItemHolder(final ViewGroup parent, final int viewType) {
        final View view;
        // Type 1 means a real track and any other type means a loading row, matching
        // getItemViewType.
        if (viewType == 1) {
            view = inflater
                .inflate(R.layout.layout_horizon_music_child_item, parent, false);
            return new TrackViewHolder(view);
        }
        view = inflater
            .inflate(R.layout.layout_horizon_music_child_loading_item, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    public void bindItem(final BaseViewHolder item, final int position) {
        // Every holder receives the raw item, so a loading row receives null and ignores it.
        item.bind(items.get(position), position);
    }

    // Asks for more items once the last visible item is within two of the end.
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            if (dy > 0) {
                if (loadMoreListener != null) {
                    int pastVisibleItems, visibleItemCount, totalItemCount;
                    final RecyclerView.LayoutManager layoutManager = recyclerView
                        .getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    totalItemCount = layoutManager.getItemCount();
                    boolean valid = false;
                    // GridLayoutManager extends LinearLayoutManager, so both branches call the
                    // same method. Any other layout manager leaves valid false, and nothing
                    // happens.
                    if (layoutManager instanceof GridLayoutManager) {
                        pastVisibleItems = ((GridLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                        valid = true;
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        pastVisibleItems = ((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                        valid = true;
                    } else {
                        pastVisibleItems = 0;
                    }

                    if (valid && !allLoaded) {
                        // Example: with 10 items and the last visible item at position 8, 8 + 2 =
                        // 10 and 10 <= 10, so the signal fires. At position 7 the sum is 9, and
                        // nothing happens.
                        visibleItemCount = pastVisibleItems + 2;
                        if (totalItemCount <= visibleItemCount) {
                            loadMoreListener.dismiss();
                            allLoaded = true;
                        }
                    }
                }
            }

        }
    };

    @Override
    public int getItemViewType(final int position) {
        // A null entry gets type 0, and createItemHolder inflates the loading layout for it.
        if (items.get(position) != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The holder itself handles clicks and long clicks for the card, play and delete views. It
     * keeps its own player state in status.
     */
    public class TrackViewHolder extends BaseViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

        // Outer adapter, used by the preview player callback.
        public final HorizontalMusicAdapter owner = HorizontalMusicAdapter.this;

        public LinearLayout itemLayout;

        public CardView card;

        public AppCompatImageView previewImage;

        public AppCompatTextView artistView;

        public AppCompatTextView trackNameView;

        public AppCompatImageView playIcon;

        public ContentLoadingProgressBar progressBar;

        public ViewGroup playLayout;

        public ViewGroup deleteLayout;

        public ViewGroup downloadLayout;

        public AppCompatTextView downloadCountView;

        public AppCompatImageView selectedIcon;

        /**
         * Starts as stop. Only showLoading, showPlaying and showStopped change it, and each also
         * sets the icon and progress bar to match.
         */
        public AppConstant.PlayerStatus status = AppConstant.PlayerStatus.stop;

        public TrackViewHolder(final View view) {
            super(view);
        }

        public void showLoading() {
            status = AppConstant.PlayerStatus.loading;
            progressBar.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
        }

        public void showPlaying() {
            status = AppConstant.PlayerStatus.playing;
            progressBar.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.ic_pause_accent_12dp);
        }

        public void showStopped() {
            status = AppConstant.PlayerStatus.stop;
            progressBar.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.ic_play_accent_12dp);
        }

        @Override
        public void bind(final Object item, final int position) {
            RingBackToneDTO itemDto = (RingBackToneDTO) item;
            applyItemMargin(itemLayout);

            // The holder's own status is re-applied only when it is bound to the playing position;
            // any other track is shown stopped.
            switch (position == playingPosition ? status : AppConstant.PlayerStatus.stop) {
                case playing: {
                    showPlaying();
                    break;
                }
                case loading: {
                    showLoading();
                    break;
                }
                case stop:
                default: {
                    showStopped();
                }
            }

            AppUtils.loadAlbumArt(previewImage, itemDto.getPrimaryImage(), AppConstant.iconSize);

            if (contentType != null && contentType.equals("type:album") &&
                !TextUtils.isEmpty(itemDto.getAlbumName())) {
                artistView.setText(itemDto.getAlbumName());
            } else {
                artistView.setText(itemDto.getPrimaryArtistName());
            }

            trackNameView.setText(itemDto.getTrackName());

            // The check icon shows when the connector reports the tone's id in any of its lists.
            selectedIcon.setVisibility(
                BaselineApplication.instance.getConnector()
                    .isInAnyList(itemDto.getId()) ? View.VISIBLE : View.GONE);

            AppUtils.showBannerText(downloadLayout, downloadCountView,
                itemDto.getDisplayDownloadCount());
        }

        @Override
        public void onClick(final View view) {
            // A negative adapter position means the holder no longer belongs to a row, so the
            // click is ignored.
            if (getAdapterPosition() < 0) {
                return;
            }

            if (view.getId() == card.getId()) {
                // When useTransition is true but no listener is set, a card tap does nothing.
                if (useTransition && listener != null) {
                    listener.onItemClick(previewImage,
                        items.get(getAdapterPosition()), getAdapterPosition(),
                        new Pair<View, String>(view,
                            "transitionImage"));
                } else if (!useTransition) {
                    playPreview(HorizontalMusicAdapter.this, getAdapterPosition(), this);
                }
            } else if (view.getId() == playLayout.getId()) {
                playPreview(HorizontalMusicAdapter.this, getAdapterPosition(), this);
            } else if (view.getId() == deleteLayout.getId()) {
                // The player is released before deleting whether or not it is playing. When it is
                // idle, release may throw, and that exception is swallowed.
                if (getPlayer().isPlaying()) {
                    getPlayer().release();
                } else {
                    try {
                        getPlayer().release();
                    } catch (final Exception ex) {
                        ;
                    }

                }
                int itemPosition = getAdapterPosition();
                RingBackToneDTO dto = items.get(getAdapterPosition());
                if (!TextUtils.isEmpty(msisdn) && dto != null) {
                    // The dialog is built once and reused, and show is skipped while it is already
                    // up, so repeated taps do not stack dialogs.
                    if (progressDialog == null) {
                        progressDialog = DialogHelper.createBlockingDialog(context);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // The result comes back through RingtoneDeleteCallback, which removes this dto
                    // from items and closes the dialog.
                    BaselineApplication.instance.getConnector()
                        .removeContentFromUdp(msisdn, subscriberId, dto.getId(),
                            dto.getTrackName(), dto.getLanguage(),
                            new RingtoneDeleteCallback(HorizontalMusicAdapter.this, dto));
                }
            }
        }

        @Override
        public boolean onLongClick(final View view) {
            // A long press on the card always goes to the shared-element callback, even when
            // useTransition is false. Returning true consumes the press, so the click does not
            // also fire.
            if (view.getId() == card.getId()) {
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onItemClick(previewImage,
                        items.get(getAdapterPosition()), getAdapterPosition(),
                        new Pair<View, String>(view,
                            "transitionImage"));
                    return true;
                }
            }

            return false;
        }

        @Override
        public void attachView(final View itemView) {
            // The row layout must contain every id looked up below. A missing id leaves its field
            // null, and the first use of that field fails.
            itemLayout = (LinearLayout) itemView
                .findViewById(R.id.layout_horizontal_music_item_child);
            card = (CardView) itemView
                .findViewById(R.id.card_horizontal_music_item_child);
            previewImage = (AppCompatImageView) itemView.findViewById(R.id.iv_preview_horizontal_music_item_child);
            artistView = (AppCompatTextView) itemView
                .findViewById(R.id.tv_artist_horizontal_music_item_child);
            trackNameView = (AppCompatTextView) itemView
                .findViewById(R.id.tv_track_horizontal_music_item_child);
            playIcon = (AppCompatImageView) itemView
                .findViewById(R.id.iv_play_horizontal_music_child_item);
            progressBar = (ContentLoadingProgressBar) itemView
                .findViewById(R.id.progress_play_horizontal_music_child_item);
            playLayout = (ViewGroup) itemView
                .findViewById(R.id.layout_play_horizontal_music_child_item);
            deleteLayout = (ViewGroup) itemView
                .findViewById(R.id.layout_delete_horizontal_music_child_item);
            selectedIcon = (AppCompatImageView) itemView
                .findViewById(R.id.iv_rbt_selected_horizontal_music_item_child);
            downloadLayout = (ViewGroup) itemView
                .findViewById(R.id.layout_download_count);
            downloadCountView = (AppCompatTextView) itemView.findViewById(R.id.tv_download_count);
        }

        @Override
        public void findViews() {

        }

        @Override
        public void bindListeners() {
            // These calls use views that attachView sets, so attachView must run before this
            // method.
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
            playLayout.setOnClickListener(this);
            // When the adapter is not deletable, the delete button is hidden and gets no listener.
            deleteLayout.setVisibility(deletable ? View.VISIBLE : View.GONE);
            if (deletable) {
                deleteLayout.setOnClickListener(this);
            }
        }

    }

    /**
     * The instance is created on first use and then cached. Every row's preview uses this same
     * player, so starting one preview stops the previous one.
     */
    public final AudioPlayer getPlayer() {
        if (player == null) {
            player = AudioPlayer.getInstance();
        }
        return player;
    }

    public class LoadingViewHolder extends BaseViewHolder implements View.OnClickListener {

        public LinearLayout layout;

        public LoadingViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final Object item, final int position) {
            applyItemMargin(layout);
        }

        @Override
        public void attachView(final View itemView) {
            layout = (LinearLayout) itemView
                .findViewById(R.id.layout_horizontal_music_item_child);
        }

        @Override
        public void findViews() {

        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void onClick(final View view) {
        }

    }

    /**
     * Replaces whatever params the layout XML set with WRAP_CONTENT in both directions and a right
     * margin equal to the half-padding dimension. A null layout is skipped.
     */
    public final void applyItemMargin(final ViewGroup layout) {
        if (layout == null) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        float padding = context.getResources().getDimension(
            R.dimen.horizontal_music_item_half_padding);
        params.setMargins(0, 0, (int) padding, 0);
        layout.setLayoutParams(params);
    }

    /**
     * If the player is playing, it is released first. Tapping the same position again only stops
     * playback, while a different position waits 200 ms before starting. If the player is not
     * playing, release is still tried, any exception is ignored, and the new preview starts with
     * no delay.
     */
    public static void playPreview(final HorizontalMusicAdapter adapter, final int position,
        final TrackViewHolder itemHolder) {
        long delaying = 0;

        if (adapter.getPlayer().isPlaying()) {
            adapter.getPlayer().release();
            if (adapter.playingPosition == position) {
                return;
            }
            delaying = 200;
        } else {
            try {
                adapter.getPlayer().release();
            } catch (final Exception ex) {
                ;
            }
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, as click callbacks do.
        new Handler().postDelayed(() -> {
            adapter.playingPosition = position;
            String stream = adapter.items.get(position).getPreviewStreamUrl();
            // The new listener replaces the previous one, so only this holder receives events from
            // now on.
            itemHolder.owner.getPlayer().listener = new PreviewPlayerListener(itemHolder);
            // The row starts in the stopped state, and the listener moves it to loading and then
            // playing as the player reports events.
            itemHolder.showStopped();
            adapter.getPlayer().sourceUrl = stream;
            adapter.getPlayer().prepare(adapter.context);
        }, delaying);
    }

    /**
     * Closes the delete dialog if it exists and is showing, and does nothing otherwise.
     */
    public static void dismissDialog(final HorizontalMusicAdapter adapter) {
        if (adapter.progressDialog != null &&
            adapter.progressDialog.isShowing()) {
            adapter.progressDialog.dismiss();
        }
    }
}
