/*
 * Builds a preview panel for a ring-back tone track inside a given container. The constructor
 * inflates a layout chosen by type, adds it to the container and lets a holder find its views.
 * After that, updateTrack hands each track to that holder's bind. MusicPreview also drives audio
 * preview: tapping the card starts or stops the player from getPlayer, and the player's callbacks
 * switch the button between play, pause and loading. ShufflePreview only shows text and a blurred
 * image. updateTrack does nothing unless the constructor produced a view.
 */
package app.ui.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import app.image.circle.AppUtils;
import app.player.AudioPlayer;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

public class PreviewSheet {

    /**
     * Chooses the layout and holder in the constructor. MusicPreview also reads it: 2 hides the
     * artist line, and only 1 reports played previews. A value outside 1 to 5 leaves view and
     * holder null.
     */
    public int type;
    /**
     * Label sent with recent-song tracking. For example, name "Home" gives "Home slider", while a
     * null or empty name gives just "slider".
     */
    public String tag;
    public View view;
    public Context context;
    public ViewGroup container;
    /**
     * Filled lazily by getPlayer, so read it through getPlayer rather than directly, or it may
     * still be null.
     */
    public AudioPlayer player;
    public PreviewHolder holder;

    /**
     * If context or container is null nothing is inflated, so view and holder stay null and
     * updateTrack returns at once.
     */
    public PreviewSheet(String name, int type, Context context, ViewGroup container) {
        this.tag = (!TextUtils.isEmpty(name) ? name + " " : "") + "slider";
        this.type = type;
        this.context = context;
        this.container = container;
        if (this.context != null && this.container != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // types 1, 2, 3 and 5 use the music layout, type 4 the shuffle layout
            switch (type) {
                case 1:
                case 2:
                case 3: {
                    // Inflated without a parent, so the view is attached only by the addView call
                    // below.
                    view = inflater.inflate(R.layout.bottom_sheet_layout_preview_music, null);
                    holder = new MusicPreview();
                    break;
                }
                case 4: {
                    view = inflater.inflate(R.layout.bottom_sheet_layout_preview_shuffle, null);
                    holder = new ShufflePreview();
                    break;
                }
                case 5: {
                    view = inflater.inflate(R.layout.bottom_sheet_layout_preview_music, null);
                    holder = new MusicPreview();
                    break;
                }
            }
            // view stays null for an unmatched type, and holder is set in exactly the same cases,
            // so this check also keeps holder.bindViews from running on null.
            if (view != null) {
                this.container.addView(view);
                // Runs after the view is in the container; bind relies on the fields found here.
                holder.bindViews(view);
            }
        }
    }

    /**
     * Binds the track into the holder. previewAllowed only matters to MusicPreview, where it allows
     * the tap-to-play card.
     */
    public void updateTrack(boolean previewAllowed, RingBackToneDTO track) {
        if (view == null || holder == null || track == null) {
            return;
        }

        // A later call with another track rebinds the same views, replacing text, image and click
        // handler.
        holder.bind(previewAllowed, track);
    }

    /**
     * Releases the player returned by getPlayer, fetching it first if this sheet has not used it
     * yet.
     */
    public void stopPreview() {
        getPlayer().release();
    }

    /**
     * Fetches AudioPlayer.getInstance on the first call and caches it in player; being final,
     * subclasses keep this lazy lookup.
     */
    public final AudioPlayer getPlayer() {
        if (player == null) {
            player = AudioPlayer.getInstance();
        }
        return player;
    }

    /**
     * Inner class, so holders read the sheet's type, tag and context. The sheet calls bindViews
     * once after inflation, then bind for each track.
     */
    public abstract class PreviewHolder {

        public abstract void bindViews(View view);

        public abstract void bind(boolean previewAllowed, RingBackToneDTO track);
    }

    /**
     * Also the player's callback target: the card click registers this holder as listener, and the
     * callbacks below turn player events into button states.
     */
    public class MusicPreview extends PreviewHolder implements AudioPlayer.PlayerCallback {
        public CardView card;
        public AppCompatImageView image;
        public AppCompatTextView artistText;
        public AppCompatTextView trackText;
        public FrameLayout playerLayout;
        public AppCompatImageButton playButton;
        public ContentLoadingProgressBar progressBar;
        public ViewGroup downloadCountLayout;
        public AppCompatTextView downloadCountText;
        /**
         * Stay null until bind runs with preview allowed; showPlayState called before that sets a
         * null drawable.
         */
        public Drawable playIcon;
        public Drawable pauseIcon;
        /**
         * Last bound track, kept so onProgress can report its id.
         */
        public RingBackToneDTO track;


        /**
         * Each lookup gives null if the id is not in the inflated layout; showPlayState is the
         * only method here that checks its views for null.
         */
        @Override
        public void bindViews(View view) {
            if (view == null) {
                return;
            }
            card = view.findViewById(R.id.card_preview_bottom_sheet);
            image = view.findViewById(R.id.iv_preview_bottom_sheet);
            artistText = view.findViewById(R.id.tv_artist_bottom_sheet);
            trackText = view.findViewById(R.id.tv_track_bottom_sheet);
            playerLayout = view.findViewById(R.id.layout_player_bottom_sheet);
            playButton = view.findViewById(R.id.ib_play_player_bottom_sheet);
            progressBar = view.findViewById(R.id.progress_play_player_bottom_sheet);
            downloadCountLayout = view.findViewById(R.id.layout_download_count);
            downloadCountText = view.findViewById(R.id.tv_download_count);
        }

        @Override
        public void bind(boolean previewAllowed, RingBackToneDTO track) {
            if (track == null) {
                return;
            }
            this.track = track;
            AppUtils.loadAlbumArt(image, track.getPrimaryImage(), AppConstant.thumbnailSize);
            // Type 2 shows one title line: the track's name, or its trackName when name is null or
            // empty. For example, name "" and trackName "Intro" shows "Intro".
            if (type == 2) {
                artistText.setVisibility(View.GONE);
                trackText.setText(!TextUtils.isEmpty(track.getName()) ? track.getName() : track.getTrackName());
            } else {
                artistText.setVisibility(View.VISIBLE);
                artistText.setText(track.getPrimaryArtistName());
                trackText.setText(track.getTrackName());
            }
            // The player row and tap-to-play are offered only when preview is allowed and the
            // track has a non-empty preview URL.
            if (previewAllowed && !TextUtils.isEmpty(track.getPreviewStreamUrl())) {
                playerLayout.setVisibility(View.VISIBLE);
                // Loaded before any tap so showPlayState has both icons when callbacks arrive.
                playIcon = AppUtils.getDrawableCompat(R.drawable.ic_play_accent_10dp, context);
                pauseIcon = AppUtils.getDrawableCompat(R.drawable.ic_pause_accent_10dp, context);
                card.setOnClickListener(v -> {
                    String url = track.getPreviewStreamUrl();
                    // A tap while playing stops playback. Otherwise it points the player at this
                    // track and registers this holder before prepare, so the preparing and
                    // progress callbacks update this card.
                    if (getPlayer().isPlaying()) {
                        stopPreview();
                    } else {
                        getPlayer().sourceUrl = url;
                        getPlayer().listener = this;
                        if (getPlayer().isPlaying()) {
                            stopPreview();
                        }
                        getPlayer().prepare(context);
                    }
                });
            } else {
                // Clearing the listener keeps a handler set for an earlier bound track from
                // playing it.
                playerLayout.setVisibility(View.GONE);
                card.setOnClickListener(null);
            }
            // Shows the track's display download count through AppUtils.showBannerText in the
            // layout's banner views.
            AppUtils.showBannerText(downloadCountLayout, downloadCountText, track.getDisplayDownloadCount());
        }

        @Override
        public void onPreparing() {
            showPlayState(false, true);
        }

        /**
         * Every progress callback shows the pause icon, then may record the track as a recent
         * song.
         */
        @Override
        public void onProgress(int percent) {
            showPlayState(true, false);
            if (track == null) {
                return;
            }
            // only previews on type 1 sheets are reported
            if (type == 1 && AppUtils.isInRangeFiveToNine(getPlayer().getPosition())) {
                // Records this track under tag when the position from getPlayer passes
                // AppUtils.isInRangeFiveToNine.
                BaselineApplication.instance.getConnector().addRecentSongWithTracking(tag, track.getId(), true, track);
            }
        }

        /**
         * Completion, error and release all return the button to the play icon with the spinner
         * hidden.
         */
        @Override
        public void onComplete() {
            showPlayState(false, false);
        }

        @Override
        public void onError() {
            showPlayState(false, false);
        }

        @Override
        public void onRelease() {
            showPlayState(false, false);
        }

        /**
         * playing wins over isPreparing, so (true, true) shows the pause icon. INVISIBLE rather
         * than GONE keeps the hidden view's space, so the layout does not shift between states.
         */
        public final void showPlayState(boolean playing, boolean isPreparing) {
            if (playButton == null || progressBar == null) {
                return;
            }
            if (playing) {
                playButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                playButton.setImageDrawable(pauseIcon);
            } else if (isPreparing) {
                playButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                playButton.setImageDrawable(playIcon);
            }
        }
    }

    /**
     * Shuffle layout holder. It has no player and ignores previewAllowed.
     */
    public class ShufflePreview extends PreviewHolder {
        public AppCompatImageView previewImage;
        public AppCompatImageView discImage;
        public AppCompatTextView artistText;
        public AppCompatTextView trackText;

        /**
         * Uses the same ids as the music layout for image and text, plus a disc image that bind
         * passes to AppUtils.setBlurredImage.
         */
        @Override
        public void bindViews(View view) {
            if (view == null) {
                return;
            }
            previewImage = view.findViewById(R.id.iv_preview_bottom_sheet);
            discImage = view.findViewById(R.id.iv_preview_disc_bottom_sheet);
            artistText = view.findViewById(R.id.tv_artist_bottom_sheet);
            trackText = view.findViewById(R.id.tv_track_bottom_sheet);
        }

        /**
         * Skips null tracks; unlike MusicPreview it keeps no reference to the track.
         */
        @Override
        public void bind(boolean previewAllowed, RingBackToneDTO track) {
            if (track == null) {
                return;
            }
            artistText.setText(track.getPrimaryArtistName());
            trackText.setText(track.getTrackName());
            // The bitmap handed to the load listener is passed, with both image views, to
            // AppUtils.setBlurredImage.
            AppUtils.loadImageWithListener(previewImage, track.getPrimaryImage(),
                    AppConstant.thumbnailSize, bitmap -> AppUtils.setBlurredImage(previewImage,
                            discImage, bitmap, 0.0f));
        }
    }
}
