/*
 * Shows a mixed list of PriceDetail rows in a RecyclerView, where each row's viewType picks a
 * holder for a ringtone entry, a small or big title, or a loading placeholder. A ringtone row
 * marks itself active when its media id matches the current or preview content set on the adapter.
 * Taps on the row and its switch go to clickListener, and a tap on the image card plays a preview.
 * All holders share one AudioPlayer, fetched lazily, and the playingPosition field through the
 * adapter, so starting one preview releases whatever another row was playing.
 */
package app.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import app.image.circle.AppUtils;
import app.player.AudioPlayer;
import app.home.cards.BaseViewHolder;
import app.ui.SharedElementCallback;
import app.pricing.PriceDetail;

import com.welleto.vspain.rtsdk.model.RTContentDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.widget.CustomSwitchCompact;
import com.vallevel.rbt.du.R;

import java.util.List;

public class RingtoneActivityAdapter extends RecyclerView.Adapter {
    /**
     * Set together with inflater on the first onCreateViewHolder, from the parent's context. bind
     * depends on it already being set, which holds because RecyclerView creates a holder before
     * binding it.
     */
    public Context context;
    public LayoutInflater inflater;
    public List<PriceDetail> items;
    public SharedElementCallback clickListener;
    /**
     * Filled on first use by BaseRingtoneViewHolder.getPlayer and then shared by every holder.
     */
    public AudioPlayer audioPlayer;
    /**
     * Adapter position of the row whose preview was last started. startPreview sets it before
     * looking for a URL, and onClick compares it so that tapping a playing row's card only stops
     * playback.
     */
    public int playingPosition;
    /**
     * Content id that marks a ringtone row as active, compared with the row's media id ignoring
     * case. It is read only in bind, so a new value shows on a row once that row is rebound.
     */
    public RTContentDTO currentContent;
    public RTContentDTO previewContent;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i, List list) {
        // Payloads are ignored, so a partial update rebinds the whole row.
        onBindViewHolder((BaseViewHolder) holder, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        ((BaseViewHolder) holder).bind(this.items.get(i), i);
    }

    @Override
    public int getItemCount() {
        List<PriceDetail> list = this.items;
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int i) {
        // The item's own viewType chooses the holder in onCreateViewHolder.
        return this.items.get(i).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (this.inflater == null) {
            this.context = viewGroup.getContext();
            this.inflater = LayoutInflater.from(viewGroup.getContext());
        }
        // Types 3, 4, 6 and 10 share the ringtone row, 1 and 2 are title rows, and any other
        // value, for example 0 or 5, falls through to the loading row.
        if (i == 3 || i == 4 || i == 6 || i == 10) {
            return new RingtoneViewHolder(this.inflater.inflate(R.layout.layout_activity_item_ringtone, viewGroup, false));
        }
        if (i == 1) {
            return new TitleSmallViewHolder(this.inflater.inflate(R.layout.layout_activity_item_title_small, viewGroup, false));
        }
        if (i == 2) {
            return new TitleBigViewHolder(this.inflater.inflate(R.layout.layout_activity_item_title_big, viewGroup, false));
        }
        return new ProgressViewHolder(this.inflater.inflate(R.layout.layout_progress_loading_item, viewGroup, false));
    }

    /**
     * Placeholder row that only shows the loading layout. Every callback is empty, so it ignores
     * its item.
     */
    public class ProgressViewHolder extends BaseViewHolder implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }

        @Override
        public void findViews() {
        }

        @Override
        public void bind(Object obj, int currentPosition) {
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void attachView(View view) {
        }

        public ProgressViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Ringtone row with a switch. bind expects info.item to be a RingBackToneDTO.
     */
    public class RingtoneViewHolder extends BaseRingtoneViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public TextView callerText;
        public TextView dateText;
        public TextView endDateText;
        public RelativeLayout parentLayout;
        public AppCompatImageView overflowButton;
        public ImageView ringtoneImage;
        public CustomSwitchCompact switchButton;
        public TextView subtitleView;
        public TextView titleView;

        public RingtoneViewHolder(View view) {
            // The superclass constructor calls attachView before this constructor's body runs, so
            // the view fields are set by then. Giving those fields initializers would overwrite
            // the lookups, because initializers run after super returns.
            super(view);
        }

        @Override
        public void findViews() {
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void bind(Object obj, int currentPosition) {
            PriceDetail priceDetail = (PriceDetail) obj;
            AppUtils.loadAlbumArt(this.ringtoneImage, priceDetail.info.imageUrl, AppConstant.iconSize);
            // Resets to the history background first, so a recycled row that was active does not
            // keep the current background.
            this.parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
            this.endDateText.setVisibility(View.GONE);
            this.overflowButton.setVisibility(View.GONE);

            // The cast assumes every ringtone-type item carries a RingBackToneDTO.
            RingBackToneDTO ringBackToneDTO = (RingBackToneDTO) priceDetail.info.item;
            ringBackToneDTO.getRecordRTDTO().getPurchaseItemDetailsDTO().getDownloadUrl();

            String str = ringBackToneDTO.getRecordRTDTO().getPurchaseItemDetailsDTO().getMediaId();

            // Without a current content id, the row shows as not playing unless the preview check
            // below marks it active.
            if (currentContent != null && currentContent.getContentId() != null) {
                // Case is ignored, so a current id "ab12" matches a media id "AB12" and the row
                // shows as active.
                if (currentContent.getContentId().equalsIgnoreCase(str)) {
                    this.switchButton.setChecked(true, false);
                    this.callerText.setText(context.getString(R.string.activity_caller_text_active));
                    this.parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
                } else if (previewContent == null || !previewContent.getContentId().equalsIgnoreCase(str)) {
                    this.switchButton.setChecked(false, false);
                    this.callerText.setText(context.getString(R.string.download_model_not_playing_anyone));
                } else {
                    this.switchButton.setChecked(true, false);
                    this.callerText.setText(context.getString(R.string.activity_caller_text_active));
                    this.parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
                }
            } else {
                this.switchButton.setChecked(false, false);
                this.callerText.setText(context.getString(R.string.download_model_not_playing_anyone));
            }

            // Applied after the branch above, so a preview match marks the row active even when
            // there is no current content.
            if (previewContent != null && previewContent.getContentId().equalsIgnoreCase(str)) {
                this.switchButton.setChecked(true, false);
                this.callerText.setText(context.getString(R.string.activity_caller_text_active));
                this.parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
            }

            // The listener is attached after the switch state for this row has been set.
            this.switchButton.setOnCheckedChangeListener(this);
            this.titleView.setText(priceDetail.info.title);
            this.subtitleView.setText(priceDetail.info.subtitle);
            this.dateText.setVisibility(View.GONE);
        }

        @Override
        public void attachView(View view) {
            // Calls super first so that cardView is looked up before the null check below.
            super.attachView(view);
            this.titleView = view.findViewById(R.id.title);
            this.subtitleView = view.findViewById(R.id.subtitle);
            this.callerText = view.findViewById(R.id.caller_textview);
            this.dateText = view.findViewById(R.id.setdate_textview);
            this.parentLayout = view.findViewById(R.id.parent_layout);
            this.ringtoneImage = view.findViewById(R.id.rbt_imageview);
            this.switchButton = view.findViewById(R.id.switch_button);
            this.endDateText = view.findViewById(R.id.end_date_textview);
            this.overflowButton = view.findViewById(R.id.img_overflow);
            // Row taps and image-card taps both reach onClick, which tells them apart by view id.
            this.parentLayout.setOnClickListener(this);
            if (this.cardView != null) {
                this.cardView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Delay before the preview starts. It stays at 200 ms when a playing preview had to be
            // released, and drops to 0 when nothing was playing.
            long timer = 200L;
            // Captured now so the delayed preview uses this position.
            int currentPosition = getAdapterPosition();
            if (view.getId() == R.id.card_rbt_imageview) {
                if (getPlayer().isPlaying()) {
                    getPlayer().release();
                    // Tapping the card of the row that is already playing only stops it. Any other
                    // row goes on to start its own preview.
                    if (RingtoneActivityAdapter.this.playingPosition == currentPosition) {
                        return;
                    }
                } else {
                    timer = 0;
                    // Releases the player even when it is idle; any exception from this is
                    // swallowed.
                    try {
                        getPlayer().release();
                    } catch (Exception e) {
                    }
                }
                // The Handler is bound to the calling thread's looper, which is the UI thread for
                // click events, so startPreview runs there.
                new Handler().postDelayed(() -> startPreview(currentPosition, RingtoneViewHolder.this), timer);
            } else if (getAdapterPosition() >= 0) {
                if (getPlayer().isPlaying()) {
                    getPlayer().release();
                }
                if (RingtoneActivityAdapter.this.clickListener != null) {
                    RingtoneActivityAdapter.this.clickListener.onItemAction(view, RingtoneActivityAdapter.this.items.get(getAdapterPosition()), this.getAdapterPosition());
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
            // Forwards like a row tap but passes the switch as the view, so the callback can tell
            // a toggle from a row tap.
            if (getAdapterPosition() >= 0) {
                if (getPlayer().isPlaying()) {
                    getPlayer().release();
                }
                if (RingtoneActivityAdapter.this.clickListener != null) {
                    RingtoneActivityAdapter.this.clickListener.onItemAction(switchButton, RingtoneActivityAdapter.this.items.get(getAdapterPosition()), this.getAdapterPosition());
                }
            }
        }
    }

    /**
     * Base for rows with a playable image card. It looks up the card, play button and progress
     * bar, and holds the show-state helpers and the preview start.
     */
    public abstract class BaseRingtoneViewHolder<T> extends BaseViewHolder<T> {
        public final RingtoneActivityAdapter adapter = RingtoneActivityAdapter.this;
        public CardView cardView;
        public AppCompatImageButton playButton;
        public ContentLoadingProgressBar progressBar;

        public BaseRingtoneViewHolder(View view) {
            super(view);
            AppConstant.PlayerStatus status = AppConstant.PlayerStatus.stop;
            // Called from the constructor, so a subclass override runs before the subclass's own
            // constructor body.
            attachView(view);
        }

        @Override
        public void attachView(View view) {
            // Exceptions during lookup are printed and swallowed, which leaves the affected fields
            // null.
            try {
                this.cardView = view.findViewById(R.id.card_rbt_imageview);
                this.playButton = view.findViewById(R.id.ib_play_activity_rbt);
                this.progressBar = view.findViewById(R.id.progress_play_activity_rbt);
                TextView text = view.findViewById(R.id.rbt_status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Loading state: the progress bar replaces the play button.
         */
        public void showLoading() {
            AppConstant.PlayerStatus status = AppConstant.PlayerStatus.loading;
            this.progressBar.setVisibility(View.VISIBLE);
            this.playButton.setVisibility(View.GONE);
        }

        public AudioPlayer getPlayer() {
            // Fetched once and stored on the adapter, so every holder uses the same player.
            if (RingtoneActivityAdapter.this.audioPlayer == null) {
                RingtoneActivityAdapter.this.audioPlayer = AudioPlayer.getInstance();
            }
            return RingtoneActivityAdapter.this.audioPlayer;
        }

        /**
         * Playing state: the play button comes back with the pause icon.
         */
        public void showPlaying() {
            AppConstant.PlayerStatus status = AppConstant.PlayerStatus.playing;
            this.progressBar.setVisibility(View.GONE);
            this.playButton.setVisibility(View.VISIBLE);
            this.playButton.setImageResource(R.drawable.ic_pause_accent_10dp);
        }

        /**
         * Stopped state: the play button comes back with the play icon.
         */
        public void showStopped() {
            AppConstant.PlayerStatus status = AppConstant.PlayerStatus.stop;
            this.progressBar.setVisibility(View.GONE);
            this.playButton.setVisibility(View.VISIBLE);
            this.playButton.setImageResource(R.drawable.ic_play_accent_10dp);
        }

        public void startPreview(int position, BaseRingtoneViewHolder holder) {
            // Recorded before the URL check, so it changes even when no preview can be played.
            RingtoneActivityAdapter.this.playingPosition = position;
            String previewStreamUrl = null;
            Object item = RingtoneActivityAdapter.this.items.get(position).info.item;
            if (item != null) {
                if (item instanceof RingBackToneDTO) {
                    previewStreamUrl = ((RingBackToneDTO) item).getPreviewStreamUrl();
                } else if (item instanceof ChartItemDTO) {
                    List<RingBackToneDTO> ringtoneTones = ((ChartItemDTO) item).getRingBackToneDTOS();
                    if (ringtoneTones != null && ringtoneTones.size() > 0) {
                        previewStreamUrl = ringtoneTones.get(0).getPreviewStreamUrl();
                    }
                }
            }
            // A null or empty URL means nothing is prepared.
            if (!TextUtils.isEmpty(previewStreamUrl)) {
                // The listener is given the holder that asked for playback, and that row shows the
                // play icon as preparation begins with the adapter's context.
                holder.getPlayer().listener = new AutoPlayListener(holder);
                holder.showStopped();
                getPlayer().sourceUrl = previewStreamUrl;
                getPlayer().prepare(RingtoneActivityAdapter.this.context);
            }
        }
    }

    /**
     * Big heading row that shows only the item's title.
     */
    public class TitleBigViewHolder extends BaseViewHolder {
        public TextView titleView;

        @Override
        public void bindListeners() {
        }

        @Override
        public void findViews() {
        }

        public TitleBigViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object obj, int currentPosition) {
            PriceDetail priceDetail = (PriceDetail) obj;
            this.titleView.setText(priceDetail.info.title);
        }

        @Override
        public void attachView(View view) {
            this.titleView = view.findViewById(R.id.title_big);
        }
    }

    /**
     * Small heading row whose background marks history or current items.
     */
    public class TitleSmallViewHolder extends BaseViewHolder {
        public RelativeLayout parentLayout;
        public TextView titleView;

        @Override
        public void bindListeners() {
        }

        @Override
        public void findViews() {
        }

        public TitleSmallViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object obj, int currentPosition) {
            PriceDetail priceDetail = (PriceDetail) obj;
            this.titleView.setText(priceDetail.info.title);
            // History items get the history background, and all other items get the current one.
            if (priceDetail.history) {
                this.parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
            } else {
                this.parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
            }
        }

        @Override
        public void attachView(View view) {
            this.titleView = view.findViewById(R.id.title_small);
            this.parentLayout = view.findViewById(R.id.parent_layout);
        }
    }
}
