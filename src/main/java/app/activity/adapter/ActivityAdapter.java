/*
 * Adapter that shows a user's current and past tones as a list of typed rows, choosing a row
 * holder from each PriceDetail's viewType. Every holder fills its views from the item's
 * SubscriptionInfo in bind. Row taps and switch toggles go to the SharedElementCallback as
 * onItemAction with the item and its adapter position. Ringback rows can stream a preview through
 * one AudioPlayer that all holders share through the adapter's player field. The personalized row
 * turns shuffle on or off through the application connector. The public scrollListener asks for
 * the next page once the user scrolls near the end of the list.
 */
package app.activity.adapter;

import android.app.Activity;
import app.image.circle.AppUtils;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.BaseViewHolder;
import app.dialog.DialogHelper;
import app.tone.client.core.config.AppFeatureConfig;
import app.image.circle.AppState;
import app.player.AudioPlayer;
import app.pricing.PriceDetail;
import app.pricing.SubscriptionInfo;
import app.ui.SharedElementCallback;
import app.ui.Dismisser;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.widget.LabeledView;
import com.vallevel.rbt.du.R;

import java.util.List;

/**
 * List adapter for the activity items.
 * <p/>
 * Expects a {@link List} of type {@link PriceDetail} containing the items to be displayed.
 */
public class ActivityAdapter extends RecyclerView.Adapter {

    public static final String TAG = RingtoneActivityAdapter.class.getSimpleName();
    /**
     * Rows in display order. The constructor stores this exact list. getItemCount treats null as
     * an empty list.
     */
    public List<PriceDetail> items;
    public String source;
    public SharedElementCallback clickListener;
    /**
     * Taken from the first parent passed to onCreateViewHolder, together with context, and reused
     * after that. Every bind that formats strings reads context, which works because a holder is
     * always created before it is bound.
     */
    public LayoutInflater inflater;
    public Context context;
    /**
     * The shared preview player. getPlayer fills it lazily, so one instance serves every ringback
     * row.
     */
    public AudioPlayer player;
    /**
     * Position of the row whose preview was last started by playPreview, or -1 before any preview.
     * The card click compares it with the tapped row so that tapping the playing row only stops
     * playback.
     */
    public int selectedPosition = -1;
    /**
     * Set to true after the scroll listener asks for more items, so that later scrolls do not ask
     * again. Nothing in this class sets it back to false.
     */
    public boolean loadRequested;
    public Dismisser loadMoreListener;

    public ActivityAdapter(String source, List<PriceDetail> items, SharedElementCallback clickListener) {
        this.source = source;
        this.items = items;
        this.clickListener = clickListener;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own viewType drives onCreateViewHolder. Items with the same type share
        // recycled holders.
        return items.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Only the first call captures context and the inflater. Later calls reuse them for every
        // row type.
        if (inflater == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Types 3, 4, 6 and 10 share the ringback layout, and bind hides the overflow icon for 4
        // and 10. Types 1, 2, 9, 5, 8 and 7 each have their own layout. Any other value, including
        // 0, falls through to the loading footer.
        if (viewType == 3 || viewType == 4 || viewType == 6 || viewType == 10) {
            viewHolder = new RingbackViewHolder(inflater.inflate(R.layout.layout_activity_item_ringback, parent, false));
        } else if (viewType == 1) {
            viewHolder = new TitleSmallViewHolder(inflater.inflate(R.layout.layout_activity_item_title_small, parent, false));
        } else if (viewType == 2) {
            viewHolder = new TitleBigViewHolder(inflater.inflate(R.layout.layout_activity_item_title_big, parent, false));
        } else if (viewType == 9) {
            viewHolder = new PersonalizedViewHolder(inflater.inflate(R.layout.layout_activity_item_personalized_big, parent, false));
        } else if (viewType == 5) {
            viewHolder = new RecordingViewHolder(inflater.inflate(R.layout.layout_activity_item_recording, parent, false));
        } else if (viewType == 8) {
            viewHolder = new VideoViewHolder(inflater.inflate(R.layout.layout_activity_item_video, parent, false));
        } else if (viewType == 7) {
            viewHolder = new ShuffleViewHolder(inflater.inflate(R.layout.layout_activity_item_shuffle, parent, false));
        } else {
            viewHolder = new LoadingViewHolder(inflater.inflate(R.layout.layout_progress_loading_item, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind(items.get(position), position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payload) {
        onBindViewHolder(holder, position);
        if (holder instanceof PersonalizedViewHolder) {
            setPersonalizedViews(((PersonalizedViewHolder) holder).rootView, ((PersonalizedViewHolder) holder).labeledView, ((PersonalizedViewHolder) holder).dummySpace, ((PersonalizedViewHolder) holder).topDivider, ((PersonalizedViewHolder) holder).bottomDivider);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Shuffle row: a blurred cover image on a disc, title, caller and dates, a switch showing
     * whether the entry is active, and an activation-pending label. Only the parent layout takes
     * clicks.
     */
    public class ShuffleViewHolder extends BaseViewHolder<PriceDetail> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        public ImageView shuffleImage;
        public TextView titleText;
        public TextView subtitleText;
        public TextView callerText;
        public TextView setDateText;
        public RelativeLayout parentLayout;
        public ImageView discImage;
        public SwitchCompat switchButton;
        public TextView endDateText;
        public TextView rbtStatus;

        public ShuffleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View itemView) {
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subtitle);
            callerText = itemView.findViewById(R.id.caller_textview);
            setDateText = itemView.findViewById(R.id.setdate_textview);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            shuffleImage = itemView.findViewById(R.id.activity_rbt_shuffle_image);
            discImage = itemView.findViewById(R.id.activity_rbt_shuffle_disc_image);
            switchButton = itemView.findViewById(R.id.switch_button);
            endDateText = itemView.findViewById(R.id.end_date_textview);
            rbtStatus = itemView.findViewById(R.id.rbt_status);

            parentLayout.setOnClickListener(this);
        }

        @Override
        public void bind(PriceDetail item, int position) {

            // The image loads asynchronously. When the bitmap arrives, the callback draws a
            // blurred copy through AppUtils onto the disc image, so the disc may update after bind
            // returns.
            AppUtils.loadImageWithListener(shuffleImage, item.info.imageUrl, AppConstant.iconSize, (bitmap) -> AppUtils.setBlurredImage(shuffleImage, discImage, bitmap, 0.0F));

            // History rows use the history background and show an end date only when it is
            // non-empty. Active rows always hide the end date. When the selection model is not
            // model 2, a download-model row also gets the history background even though it is
            // active.
            if (item.history) {
                parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
                if (!TextUtils.isEmpty(item.info.endDate)) {
                    endDateText.setText(item.info.endDate);
                    endDateText.setVisibility(View.VISIBLE);
                } else {
                    endDateText.setVisibility(View.GONE);
                }
            } else {
                if (!AppFeatureConfig.isSelectionModel2() && item.info.downloadModel) {
                    parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
                } else {
                    parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
                }
                endDateText.setVisibility(View.GONE);
            }

            // The listener is removed before setChecked, so the state set during binding does not
            // fire onCheckedChanged and send an action for a recycled row. It is attached again
            // only after the state is set.
            switchButton.setOnCheckedChangeListener(null);
            // Checked means active. When the selection model is not model 2, a download-model item
            // counts as inactive. For example, history=false and downloadModel=true give an
            // unchecked switch, while under model 2 the same item is checked.
            if (!AppFeatureConfig.isSelectionModel2()) {
                switchButton.setChecked(!(item.history || item.info.downloadModel));
            } else {
                switchButton.setChecked(!item.history);
            }
            switchButton.setOnCheckedChangeListener(this);

            titleText.setText(item.info.title);
            subtitleText.setText(item.info.subtitle);
            // Download-model rows get a fixed message. All other rows format the history or active
            // template with the caller name, and an empty name is replaced by the all-callers
            // string.
            if (!AppFeatureConfig.isSelectionModel2() && item.info.downloadModel) {
                callerText.setText(R.string.download_model_not_playing_anyone);
            } else {
                callerText.setText(
                        String.format(context.getString(item.history ? R.string.activity_caller_text_history : R.string.activity_caller_text_active), TextUtils.isEmpty(item.info.callerName) ? context.getString(R.string.all_callers) : item.info.callerName)
                );
            }

            // INVISIBLE keeps the set-date line's space in the layout, while a missing end date
            // uses GONE and gives its space up.
            if (!TextUtils.isEmpty(item.info.setDate)) {
                setDateText.setText(String.format(context.getString(R.string.activity_setdate_text), item.info.setDate));
                setDateText.setVisibility(View.VISIBLE);
            } else {
                setDateText.setVisibility(View.INVISIBLE);
            }

            // This call runs after the switch state is set. It either disables the switch and
            // shows the pending label, or re-enables the switch and hides the label, which also
            // clears leftovers on a recycled holder.
            bindActivationPending(item, switchButton, rbtStatus);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // getAdapterPosition is negative while the holder is detached or being removed. The
            // guard keeps items.get from receiving an invalid index.
            if (clickListener != null && getAdapterPosition() >= 0) {
                clickListener.onItemAction(switchButton, items.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && getAdapterPosition() >= 0) {
                clickListener.onItemAction(v, items.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        @Override
        public void bindListeners() {

        }

        @Override
        public void findViews() {
        }
    }

    /**
     * Ringback row that adds an overflow icon, a download-count banner and a tap-to-preview card
     * on top of the shuffle row's fields.
     */
    public class RingbackViewHolder extends BaseRingbackViewHolder<PriceDetail> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        public ImageView imageView;
        public TextView titleText;
        public TextView subtitleText;
        public TextView callerText;
        public TextView setDateText;
        public RelativeLayout parentLayout;
        public SwitchCompat switchButton;
        public TextView endDateText;
        public AppCompatImageView overflowImage;
        public ViewGroup downloadCountLayout;
        public AppCompatTextView downloadCountText;

        public RingbackViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View itemView) {
            // The base lookup runs first so that cardView exists before it is given a click
            // listener below. The base constructor calls this override during construction. These
            // fields have no initializers, so the values assigned here survive; adding an
            // initializer to any of them would overwrite its value once the super constructor
            // returns.
            super.attachView(itemView);
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subtitle);
            callerText = itemView.findViewById(R.id.caller_textview);
            setDateText = itemView.findViewById(R.id.setdate_textview);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            imageView = itemView.findViewById(R.id.rbt_imageview);
            switchButton = itemView.findViewById(R.id.switch_button);
            endDateText = itemView.findViewById(R.id.end_date_textview);
            overflowImage = itemView.findViewById(R.id.img_overflow);
            downloadCountLayout = itemView.findViewById(R.id.layout_download_count);
            downloadCountText = itemView.findViewById(R.id.tv_download_count);

            parentLayout.setOnClickListener(this);
            // The layout may not contain the card, in which case findViewById gives null. A card
            // click reaches onClick with the card_rbt_imageview id, which starts the preview
            // branch.
            if (null != cardView)
                cardView.setOnClickListener(this);
        }

        @Override
        public void bind(PriceDetail item, int position) {

            ActivityAdapter.getTag();
            String logMessage = "RingbackViewHolder bind = " + item.info.imageUrl;
            AppState.ensureInstance();

            final SubscriptionInfo info = item.info;
            // A null image URL is replaced by a fixed placeholder string before the art is loaded.
            // The value is written into the item's SubscriptionInfo, so it stays in place for
            // later binds.
            if (info.imageUrl == null) {
                info.imageUrl = "https://    ";
            }
            AppUtils.loadAlbumArt(imageView, item.info.imageUrl, AppConstant.iconSize);
            if (item.history) {
                parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
                if (!TextUtils.isEmpty(item.info.endDate)) {
                    endDateText.setText(item.info.endDate);
                    endDateText.setVisibility(View.VISIBLE);
                } else {
                    endDateText.setVisibility(View.GONE);
                }
            } else {
                if (!AppFeatureConfig.isSelectionModel2() && item.info.downloadModel) {
                    parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
                } else {
                    parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
                }
                endDateText.setVisibility(View.GONE);
            }

            AppFeatureConfig.isRtSupported2();
            // The overflow icon shows for every ringback type except 4 and 10. INVISIBLE keeps the
            // row's layout the same width either way.
            if (item.viewType != 4 && item.viewType != 10) {
                overflowImage.setVisibility(View.VISIBLE);
            } else {
                overflowImage.setVisibility(View.INVISIBLE);
            }

            switchButton.setOnCheckedChangeListener(null);
            if (!AppFeatureConfig.isSelectionModel2()) {
                switchButton.setChecked(!(item.history || item.info.downloadModel));
            } else {
                switchButton.setChecked(!item.history);
            }
            switchButton.setOnCheckedChangeListener(this);

            titleText.setText(item.info.title);
            subtitleText.setText(item.info.subtitle);
            if (!AppFeatureConfig.isSelectionModel2() && item.info.downloadModel) {
                callerText.setText(R.string.download_model_not_playing_anyone);
            } else {
                callerText.setText(
                        String.format(context.getString(item.history ? R.string.activity_caller_text_history : R.string.activity_caller_text_active), TextUtils.isEmpty(item.info.callerName) ? context.getString(R.string.all_callers) : item.info.callerName)
                );
            }
            if (!TextUtils.isEmpty(item.info.setDate)) {
                setDateText.setText(String.format(context.getString(R.string.activity_setdate_text), item.info.setDate));
                setDateText.setVisibility(View.VISIBLE);
            } else {
                setDateText.setVisibility(View.INVISIBLE);
            }

            // statusText comes from the base holder's rbt_status lookup.
            bindActivationPending(item, switchButton, statusText);
            // The download-count banner applies only to RingBackToneDTO items. A
            // NullPointerException raised while building it is caught, so the rest of the row
            // stays bound.
            try {
                if (info.item instanceof RingBackToneDTO)
                    AppUtils.showBannerText(downloadCountLayout, downloadCountText, ((RingBackToneDTO) info.item).getDisplayDownloadCount());
            } catch (NullPointerException e) {

            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any running preview is released before the toggle is reported, so playback does not
            // go on under a changed selection.
            if (getAdapterPosition() >= 0) {
                if (getPlayer().isPlaying()) {
                    getPlayer().release();
                }
                if (clickListener != null) {
                    clickListener.onItemAction(switchButton, items.get(getAdapterPosition()), getAdapterPosition());
                }
            }
        }

        @Override
        public void onClick(View v) {
            //Play preview
            if (v.getId() == R.id.card_rbt_imageview) {
                // The position is read now because the runnable below may run after a delay.
                int position = this.getAdapterPosition();
                long delay;
                //If some player is playing then stop it.
                if (getPlayer().isPlaying()) {
                    getPlayer().release();

                    //If the selected row is playing then only stop it & return
                    if (ActivityAdapter.this.selectedPosition == position) {
                        return;
                    }

                    delay = 200L;
                } else {
                    try {
                        getPlayer().release();
                    } catch (Exception e) {
                    }

                    delay = 0L;
                }

                // Handler() binds to the calling thread's looper, which for a click is the main
                // thread. The check on the captured position skips rows that had no adapter
                // position when tapped.
                new Handler().postDelayed(() -> {
                    if (position >= 0) {
                        playPreview(position, this);
                    }
                }, delay);

            } else if (getAdapterPosition() >= 0) {
                if (getPlayer().isPlaying()) {
                    getPlayer().release();
                }
                if (clickListener != null) {
                    clickListener.onItemAction(v, items.get(getAdapterPosition()), getAdapterPosition());
                }
            }
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void findViews() {

        }
    }

    /**
     * Video row: cover art, title, caller and dates, with a switch that is checked only when the
     * entry is not history. There is no download-model, overflow or pending handling.
     */
    public class VideoViewHolder extends BaseViewHolder<PriceDetail> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        public ImageView imageView;
        public TextView titleText;
        public TextView subtitleText;
        public TextView callerText;
        public TextView setDateText;
        public RelativeLayout parentLayout;
        public SwitchCompat switchButton;
        public TextView endDateText;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View itemView) {
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subtitle);
            callerText = itemView.findViewById(R.id.caller_textview);
            setDateText = itemView.findViewById(R.id.setdate_textview);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            imageView = itemView.findViewById(R.id.rbt_imageview);
            switchButton = itemView.findViewById(R.id.switch_button);
            endDateText = itemView.findViewById(R.id.end_date_textview);

            parentLayout.setOnClickListener(this);
        }

        @Override
        public void bind(PriceDetail item, int position) {

            // History decides both the background and whether a non-empty end date is shown.
            AppUtils.loadAlbumArt(imageView, item.info.imageUrl, AppConstant.iconSize);
            if (item.history) {
                parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
                if (!TextUtils.isEmpty(item.info.endDate)) {
                    endDateText.setText(item.info.endDate);
                    endDateText.setVisibility(View.VISIBLE);
                } else {
                    endDateText.setVisibility(View.GONE);
                }
            } else {
                parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
                endDateText.setVisibility(View.GONE);
            }

            // The listener is removed while the bound state is set so that binding fires no
            // action.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(!item.history);
            switchButton.setOnCheckedChangeListener(this);

            titleText.setText(item.info.title);
            subtitleText.setText(item.info.subtitle);
            callerText.setText(
                    String.format(context.getString(item.history ? R.string.activity_caller_text_history : R.string.activity_caller_text_active), TextUtils.isEmpty(item.info.callerName) ? context.getString(R.string.all_callers) : item.info.callerName)
            );
            if (!TextUtils.isEmpty(item.info.setDate)) {
                setDateText.setText(String.format(context.getString(R.string.activity_setdate_text), item.info.setDate));
                setDateText.setVisibility(View.VISIBLE);
            } else {
                setDateText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reports the toggle with the current item. Rows with no adapter position are skipped.
            if (clickListener != null && getAdapterPosition() >= 0) {
                clickListener.onItemAction(switchButton, items.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {

            if (clickListener != null && getAdapterPosition() >= 0) {
                clickListener.onItemAction(v, items.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void findViews() {
        }
    }

    /**
     * Recording row with the same layout handling and switch rules as the video row.
     */
    public class RecordingViewHolder extends BaseViewHolder<PriceDetail> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public ImageView imageView;
        public TextView titleText;
        public TextView subtitleText;
        public TextView callerText;
        public TextView setDateText;
        public RelativeLayout parentLayout;
        public SwitchCompat switchButton;
        public TextView endDateText;

        public RecordingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View itemView) {
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subtitle);
            callerText = itemView.findViewById(R.id.caller_textview);
            setDateText = itemView.findViewById(R.id.setdate_textview);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            imageView = itemView.findViewById(R.id.rbt_imageview);
            switchButton = itemView.findViewById(R.id.switch_button);
            endDateText = itemView.findViewById(R.id.end_date_textview);

            parentLayout.setOnClickListener(this);
        }

        @Override
        public void bind(PriceDetail item, int position) {

            ActivityAdapter.getTag();
            String logMessage = "RecordingViewHolder bind = " + item.info.imageUrl;
            AppState.ensureInstance();
            // Loads the cover art into the row's image view at AppConstant.iconSize.
            AppUtils.loadAlbumArt(imageView, item.info.imageUrl, AppConstant.iconSize);

            if (item.history) {
                parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
                if (!TextUtils.isEmpty(item.info.endDate)) {
                    endDateText.setText(item.info.endDate);
                    endDateText.setVisibility(View.VISIBLE);
                } else {
                    endDateText.setVisibility(View.GONE);
                }
            } else {
                parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
                endDateText.setVisibility(View.GONE);
            }

            // The listener is removed before setChecked so that a recycled row does not report a
            // toggle during binding.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(!item.history);
            switchButton.setOnCheckedChangeListener(this);

            titleText.setText(item.info.title);
            subtitleText.setText(item.info.subtitle);

            callerText.setText(
                    String.format(context.getString(item.history ? R.string.activity_caller_text_history : R.string.activity_caller_text_active), TextUtils.isEmpty(item.info.callerName) ? context.getString(R.string.all_callers) : item.info.callerName)
            );
            if (!TextUtils.isEmpty(item.info.setDate)) {
                setDateText.setText(String.format(context.getString(R.string.activity_setdate_text), item.info.setDate));
                setDateText.setVisibility(View.VISIBLE);
            } else {
                setDateText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void findViews() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reports the switch change for the row at its current adapter position.
            if (clickListener != null && getAdapterPosition() >= 0) {
                clickListener.onItemAction(switchButton, items.get(getAdapterPosition()), getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && getAdapterPosition() >= 0) {
                clickListener.onItemAction(v, items.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    /**
     * Header row holding the personalized-shuffle toggle. bind does nothing here: the row's
     * visibility and toggle state come from setPersonalizedViews, called both from bindListeners
     * and from the payload bind.
     */
    public class PersonalizedViewHolder extends BaseViewHolder<PriceDetail> {
        public final ActivityAdapter adapter = ActivityAdapter.this;

        public View rootView;
        public LabeledView labeledView;
        public View dummySpace;
        public View topDivider;
        public View bottomDivider;

        public PersonalizedViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View itemView) {
            labeledView = itemView.findViewById(R.id.labeled_personalized_shuffle);
            dummySpace = itemView.findViewById(R.id.dummy_space);
            topDivider = itemView.findViewById(R.id.top_divider);
            bottomDivider = itemView.findViewById(R.id.bottom_divider);

            // The adapter's context is already set here, because onCreateViewHolder captures it
            // before inflating any layout.
            TextView labelView = labeledView.getLabelTextView();
            AppUtils.applyFont(context, labelView, "Roboto-Bold.ttf");
            rootView = itemView;
        }

        @Override
        public void bind(PriceDetail item, int position) {
        }

        @Override
        public void bindListeners() {
            // onToggled puts the toggle back to its previous state straight away (isOn true calls
            // setOff), then sends the request. In this class, only the OK button of
            // showShuffleDialog moves the toggle to the requested state.
            setPersonalizedViews(rootView, labeledView, dummySpace, topDivider, bottomDivider);
            labeledView.setListener(new LabeledView.OnToggleListener() {
                @Override
                public void onToggled(LabeledView labeledView, boolean isOn) {
                    if (isOn) {
                        PersonalizedViewHolder.this.labeledView.setOff();
                    } else {
                        PersonalizedViewHolder.this.labeledView.setOn();
                    }
                    updatePersonalizedShuffle(PersonalizedViewHolder.this, isOn);
                }

                @Override
                public void onTapped(LabeledView labeledView) {
                }
            });
        }

        @Override
        public void findViews() {
        }

        public final void showShuffleDialog(boolean isEnabled) {
            // Builds a non-cancelable dialog with the enabled or disabled success message. OK is
            // the only way to close it, and OK applies the matching toggle state.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String message;
            if (isEnabled) {
                message = context.getString(R.string.personalized_shuffle_enabled_success_message);
            } else {
                message = context.getString(R.string.personalized_shuffle_disable_success_message);
            }
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.personalized_shuffle_ok_button, (dialog, which) -> {
                        if (isEnabled) {
                            labeledView.setOn();
                        } else {
                            labeledView.setOff();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        public void showProgress(final boolean show) {
            // The dialog is created on first use and then reused for every show and hide. The cast
            // requires the context to be an Activity.
            if (progressDialog == null) {
                progressDialog = context == null ? null : DialogHelper.createProgressDialog((Activity) context, context.getString(R.string.loading_with_dots));
                progressDialog.setCancelable(false);
            }

            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }

        /**
         * The holder's single progress dialog, shared by its show and hide calls.
         */
        public ProgressDialog progressDialog;

        public void updatePersonalizedShuffle(final PersonalizedViewHolder holder, final boolean shuffle) {
            // The progress dialog is shown before the request goes out. The callback receives this
            // holder and the requested state so that it can update this row.
            holder.showProgress(true);
            BaselineApplication.instance.getConnector().updateShuffleStatus("Activity Page", shuffle, new ShuffleUpdateCallback(holder, shuffle));
        }

    }

    /**
     * Large section header that shows only the item's title.
     */
    public class TitleBigViewHolder extends BaseViewHolder<PriceDetail> {

        public TextView titleText;

        public TitleBigViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View itemView) {
            titleText = itemView.findViewById(R.id.title_big);
        }

        @Override
        public void bind(PriceDetail item, int position) {
            titleText.setText(item.info.title);
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void findViews() {
        }
    }

    /**
     * Small section header whose background follows the history flag, like the tone rows.
     */
    public class TitleSmallViewHolder extends BaseViewHolder<PriceDetail> {

        public TextView titleText;
        public RelativeLayout parentLayout;

        public TitleSmallViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View itemView) {
            titleText = itemView.findViewById(R.id.title_small);
            parentLayout = itemView.findViewById(R.id.parent_layout);
        }

        @Override
        public void bind(PriceDetail item, int position) {
            titleText.setText(item.info.title);
            if (item.history) {
                parentLayout.setBackgroundResource(R.drawable.activity_rbt_History);
            } else {
                parentLayout.setBackgroundResource(R.drawable.activity_rbt_current);
            }
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void findViews() {
        }
    }

    /**
     * Footer row used for any view type without its own layout. It binds nothing and its click
     * handler is empty.
     */
    public class LoadingViewHolder extends BaseViewHolder<PriceDetail> implements View.OnClickListener {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View itemView) {
        }

        @Override
        public void bind(PriceDetail item, int position) {
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void findViews() {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Base for rows with a preview card. It holds the card, the play button, the progress bar and
     * the status label, and it runs the preview through the adapter's shared player.
     */
    public abstract class BaseRingbackViewHolder<T> extends BaseViewHolder<T> {
        public final ActivityAdapter adapter = ActivityAdapter.this;

        public CardView cardView;
        public ContentLoadingProgressBar progressBar;
        public AppCompatImageButton playButton;
        public TextView statusText;

        public BaseRingbackViewHolder(View itemView) {
            super(itemView);
            AppConstant.PlayerStatus playerStatus = AppConstant.PlayerStatus.stop;
            // attachView is called from here, so subclass overrides run before the subclass
            // constructor body.
            attachView(itemView);
        }

        @Override
        public void attachView(View itemView) {
            // The four lookups are wrapped in a try block, and any exception is printed instead of
            // stopping construction.
            try {
                cardView = itemView.findViewById(R.id.card_rbt_imageview);
                playButton = itemView.findViewById(R.id.ib_play_activity_rbt);
                progressBar = itemView.findViewById(R.id.progress_play_activity_rbt);
                statusText = itemView.findViewById(R.id.rbt_status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public AudioPlayer getPlayer() {
            // The player is stored in the adapter field rather than the holder, so every holder's
            // getPlayer returns the same instance.
            if (player == null) {
                player = AudioPlayer.getInstance();
            }
            return player;
        }

        public void showStopped() {
            AppConstant.PlayerStatus playerStatus = AppConstant.PlayerStatus.stop;
            // Stopped state: the progress bar is hidden and the play button shows the play icon.
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_play_accent_10dp);
        }

        public void showPlaying() {
            AppConstant.PlayerStatus playerStatus = AppConstant.PlayerStatus.playing;
            // Playing state: the play button shows the pause icon in place of play.
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_pause_accent_10dp);
        }

        public void showLoading() {
            AppConstant.PlayerStatus playerStatus = AppConstant.PlayerStatus.loading;
            // Loading state: the progress bar replaces the play button until the playing or
            // stopped state is applied.
            progressBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        }

        public void playPreview(final int position, final BaseRingbackViewHolder holder) {

            // selectedPosition is recorded before the URL is looked up, so it changes even when
            // the row has no preview URL.
            selectedPosition = position;
            String toBePlayedUrl = null;

            // RingBackToneDTO items use their own preview URL. ChartItemDTO items use the first
            // tone in their list, and a null or empty list gives no URL. Any other item type also
            // gives no URL, and then nothing is played.
            final Object object = items.get(position).info.item;
            if (object instanceof RingBackToneDTO) {
                toBePlayedUrl = ((RingBackToneDTO) object).getPreviewStreamUrl();
            } else if (object instanceof ChartItemDTO) {
                final List<RingBackToneDTO> ringBackToneDTOS = ((ChartItemDTO) object).getRingBackToneDTOS();
                if (ringBackToneDTOS != null && ringBackToneDTOS.size() > 0) {
                    toBePlayedUrl = ringBackToneDTOS.get(0).getPreviewStreamUrl();
                }
            }

            if (!TextUtils.isEmpty(toBePlayedUrl)) {
                // The listener is attached before prepare so that player callbacks reach this
                // holder, and the button starts from the stopped state. holder.getPlayer and
                // getPlayer return the same shared instance.
                holder.getPlayer().listener = new PreviewCallback(holder);
                holder.showStopped();
                getPlayer().sourceUrl = toBePlayedUrl;
                getPlayer().prepare(context);
            }
        }
    }

    /**
     * Shows the shuffle toggle only when the connector reports shuffle settings, set on or off
     * from the connector's opt-in flag. Otherwise all five views, the row root included, are GONE
     * and the row takes no space.
     */
    public final void setPersonalizedViews(View rootView, LabeledView labeledView, View dummySpace, View topDivider, View bottomDivider) {
        int visibility;
        if (BaselineApplication.instance.getConnector().hasShuffleSettings()) {
            if (BaselineApplication.instance.getConnector().isUdsOptedIn()) {
                labeledView.setOn();
            } else {
                labeledView.setOff();
            }
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        labeledView.setVisibility(visibility);
        dummySpace.setVisibility(visibility);
        topDivider.setVisibility(visibility);
        bottomDivider.setVisibility(visibility);

        rootView.setVisibility(visibility);
    }

    /**
     * Marks a row as activation-pending when any play rule for its tone has that status, ignoring
     * case. The status label then shows in the accent color and the switch is disabled.
     */
    public final void bindActivationPending(PriceDetail item, SwitchCompat switchButton, TextView statusText) {
        String rbtId = null;

        // The tone ID comes from a RingBackToneDTO directly, or from a ChartItemDTO converted with
        // String.valueOf. Any other item leaves the ID null, and the rule lookup is skipped.
        if (item.info.item != null) {
            if (item.info.item instanceof RingBackToneDTO) {
                rbtId = ((RingBackToneDTO) item.info.item).getId();
            } else if (item.info.item instanceof ChartItemDTO) {
                rbtId = String.valueOf(((ChartItemDTO) item.info.item).getId());
            }
            if (!TextUtils.isEmpty(rbtId)) {

                List<PlayRuleDTO> playRules = BaselineApplication.instance.getConnector().getPlayRules(rbtId);
                if (playRules != null && playRules.size() > 0) {
                    for (PlayRuleDTO playRuleDTO : playRules) {
                        // Null rules and rules with an empty status are passed over. The first
                        // matching rule ends the method, so the code at the end does not undo it.
                        if (playRuleDTO != null && !TextUtils.isEmpty(playRuleDTO.getStatus()) && playRuleDTO.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.ACTIVATION_PENDING.getValue())) {
                            statusText.setText(context.getString(R.string.label_activation_pending));
                            statusText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            statusText.setVisibility(View.VISIBLE);
                            switchButton.setEnabled(false);
                            return;
                        }
                    }
                }
            }
        }
        // Reached when no rule is pending. It hides the label and re-enables the switch, clearing
        // state left from the row's previous item.
        statusText.setVisibility(View.GONE);
        switchButton.setEnabled(true);
    }

    /**
     * Callers attach this listener to the RecyclerView themselves. It reacts only to downward
     * scrolls and only when a loadMoreListener is set.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && loadMoreListener != null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();

                int visibleItemPosition = 0;
                boolean isLayoutValid = false;

                // GridLayoutManager is tested before LinearLayoutManager. Layout managers of any
                // other type leave isLayoutValid false, and no load is requested.
                if (layoutManager instanceof GridLayoutManager) {
                    visibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    isLayoutValid = true;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    visibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    isLayoutValid = true;
                }

                // Request the next page when the end of the list is within two items
                if (isLayoutValid && !loadRequested) {
                    // Example: 20 items with the last visible at position 18 gives 20 <= 20 and
                    // requests a load. With the last visible at 17, 20 <= 19 fails and no load is
                    // requested.
                    if (totalItemCount <= visibleItemPosition + 2) {
                        // The request is sent by calling dismiss() on loadMoreListener. Setting
                        // loadRequested right after it blocks repeat requests during the same
                        // scroll.
                        loadMoreListener.dismiss();
                        loadRequested = true;
                    }
                }
            }
        }
    };
}
