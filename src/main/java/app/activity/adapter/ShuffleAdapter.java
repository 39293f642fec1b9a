/*
 * Shows shuffle cards in a paged RecyclerView whose items are RingBackToneDTO or UdpAssetDTO
 * objects; null entries are drawn as a loading row. Scrolling down near the end calls the
 * load-more Dismisser once, and resetLoadTrigger must be called before it can fire again. A tap
 * goes to the base adapter's listener when one is set. Otherwise the card opens a SetShuffleSheet,
 * warns about an empty UDP count, or shows a delete/edit popup for UDP items. A confirmed set runs
 * through RatingManager with a callback that launches HomeActivity. While the adapter is
 * registered on the EventBus, an IntHolder value below 1 dismisses the stored edit sheet.
 */
package app.activity.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rbt.activity.pager.BaseRecyclerAdapter;
import app.zendanix.tuneplans.SetShuffleSheet;
import app.dialog.DialogHelper;
import app.dialog.MenuItemClickListener;
import app.ui.confirmation.RatingManager;
import app.home.cards.BaseViewHolder;
import app.model.holder.IntHolder;
import app.ui.base.BaseActivity;
import app.ui.DialogCallback;
import app.ui.Dismisser;
import app.ui.TypedSharedElementCallback;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.StoreActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShuffleAdapter extends BaseRecyclerAdapter<BaseViewHolder, Object> {

    /**
     * Only the edit sheet from showUdpEditDialog is kept here, for onMessage to dismiss; sheets
     * opened from card taps are local variables and are not stored.
     */
    public SetShuffleSheet shuffleDialog;
    /**
     * FragmentManager used to show every SetShuffleSheet this adapter opens.
     */
    public FragmentManager imageRequestManager;
    public ProgressDialog progressDialog;
    /**
     * Latch that lets the scroll listener request more items only once; it stays true until
     * resetLoadTrigger clears it.
     */
    public boolean loadTriggered;
    public Dismisser loadMoreListener;
    /**
     * Called with onEvent only when the edit sheet's four-argument result reports that nothing was
     * set.
     */
    public ItemCallback cancelListener;

    public ShuffleAdapter(FragmentManager imageRequestManager,
                          List<Object> items,
                          ItemCallback itemCallback,
                          TypedSharedElementCallback<Object> listener) {
        super(items, listener);
        this.imageRequestManager = imageRequestManager;
        this.cancelListener = itemCallback;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(getItems().get(position), position);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // View type 1 is a real item; any other type, which getItemViewType gives only for null
        // entries, becomes the loading row.
        if (viewType == 1) {
            return new ShuffleViewHolder(getInflater().inflate(R.layout.layout_shuffle_item, parent, false));
        } else {
            return new LoadingViewHolder(getInflater().inflate(R.layout.layout_progress_loading_item, parent, false));
        }
    }

    public void registerBus() {
        // The check avoids a second registration, which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void resetLoadTrigger() {
        this.loadTriggered = false;
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessage(IntHolder val) {
        // The sheet is dismissed only if it exists, is attached and visible, and the posted value
        // is below 1: 0 dismisses it, while 1 leaves it open. dismissAllowingStateLoss avoids the
        // exception a plain dismiss throws after state has been saved.
        if (shuffleDialog != null
                && shuffleDialog.isAdded()
                && shuffleDialog.isVisible()
                && val != null
                && val.value < 1
                && shuffleDialog.isAdded()) {
            shuffleDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading placeholder, typically at the end of the list while a
        // page is being fetched.
        return getItems().get(position) != null ? 1 : 0;
    }

    /**
     * The stored listener is only called from scrollListener, and that listener is attached to the
     * given RecyclerView here.
     */
    public void setLoadMoreListener(RecyclerView recyclerView, Dismisser listener) {
        this.loadMoreListener = listener;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            boolean loadMore = false;
            int totalItems = 0;
            int firstVisibleItem = 0;

            // Only downward scrolls are considered, and only when a load-more listener has been
            // set.
            if (dy > 0 && loadMoreListener != null) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager != null) {

                    totalItems = layoutManager.getItemCount();

                    // Both branches do the same thing, so any GridLayoutManager or
                    // LinearLayoutManager qualifies; other layout managers never trigger a load.
                    if (layoutManager instanceof GridLayoutManager) {
                        // Despite the variable's name, it holds the last visible position.
                        firstVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        loadMore = true;
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        loadMore = true;
                    }

                    // With 20 items, a last visible position of 18 gives 20 <= 20 and fires the
                    // load, while position 17 gives 20 <= 19 and waits; after firing,
                    // loadTriggered blocks repeats until resetLoadTrigger is called.
                    if (loadMore && !loadTriggered && totalItems <= firstVisibleItem + 2) {
                        loadMoreListener.dismiss();
                        loadTriggered = true;
                    }
                }
            }
        }
    };

    public class ShuffleViewHolder extends BaseViewHolder<Object> implements View.OnClickListener {

        public AppCompatTextView trackTitle, moodTitle, setButton;
        public AppCompatImageButton optionButton;
        public AppCompatImageView discImage, previewImage, selectedIcon;
        public LinearLayout layoutContainer;


        public ShuffleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void findViews() {

        }

        @Override
        public void attachView(View itemView) {
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layout_music_shuffle_item_child);
            previewImage = (AppCompatImageView) itemView.findViewById(R.id.iv_preview_music_shuffle_item_child);
            discImage = (AppCompatImageView) itemView.findViewById(R.id.iv_preview_disc_music_shuffle_item_child);
            moodTitle = (AppCompatTextView) itemView.findViewById(R.id.tv_mood_title_music_shuffle_item_child);
            trackTitle = (AppCompatTextView) itemView.findViewById(R.id.tv_track_title_music_shuffle_item_child);
            setButton = (AppCompatTextView) itemView.findViewById(R.id.tv_set_music_shuffle_item_child);
            optionButton = (AppCompatImageButton) itemView.findViewById(R.id.ib_option_shuffle_item_child);
            selectedIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_rbt_selected_music_shuffle_item_child);
        }

        @Override
        public void bindListeners() {

        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while the holder has no adapter position, as during removal
            // animations when it is -1.
            if (getAdapterPosition() < 0)
                return;

            // A listener from the base adapter, when present, takes every tap and bypasses all the
            // built-in handling below.
            if (getListener() != null) {
                getListener().onItemClick(view, getItems().get(getAdapterPosition()), getAdapterPosition());
            } else {
                int vId = view.getId();
                Object currentItem = getItems().get(getAdapterPosition());

                if (currentItem == null)
                    return;

                // The card body and the set button behave the same way.
                if (vId == R.id.tv_set_music_shuffle_item_child || vId == R.id.layout_music_shuffle_item_child) {
                    final SetShuffleSheet musicDialog;
                    if (currentItem instanceof RingBackToneDTO) {
                        // A ringback tone with a null or empty item list gets no sheet and falls
                        // through to the failure snackbar below.
                        if (((RingBackToneDTO) currentItem).getItems() != null && ((RingBackToneDTO) currentItem).getItems().size() > 0) {
                            musicDialog = AppUtils.newAlertDialog("Shuffle card", (Object) currentItem);
                        } else {
                            musicDialog = null;
                        }
                    } else if (currentItem instanceof UdpAssetDTO) {
                        // The count arrives as a string and is parsed here, so a non-numeric count
                        // throws NumberFormatException. A count of zero or less shows a warning
                        // whose action opens StoreActivity, then returns so that the failure
                        // snackbar is not also shown.
                        if (Integer.parseInt(((UdpAssetDTO) currentItem).getCount()) > 0) {
                            musicDialog = SetShuffleSheet.newInstance("Shuffle card", ((UdpAssetDTO) currentItem).convert(), false, false);
                        } else {
                            // The adapter's context must be a BaseActivity for this cast, and for
                            // the snackbar calls below, to work.
                            BaseActivity activity = (BaseActivity) getContext();
                            activity.showSnackBarWithAction(AppSnackBar.Type.WARNING, getContext().getString(R.string.error_msg_set_shuffle_count), getContext().getString(R.string.shuffle_add_label), v -> {
                                activity.launchActivityChecked(StoreActivity.class, null, false, false);
                            });
                            return;
                        }
                    } else {
                        musicDialog = null;
                    }

                    if (musicDialog != null) {
                        musicDialog.listener = new DialogCallback() {
                            @Override
                            public void onResult(DialogInterface dialog, boolean isSet, String tuneId, Object item) {
                                // Both result variants react the same way: a confirmed set leads
                                // through navigateHomeIfConfirmed.
                                navigateHomeIfConfirmed(isSet);
                            }

                            @Override
                            public void onResult(DialogInterface dialog, boolean isSet, String buttonTitle) {
                                navigateHomeIfConfirmed(isSet);
                            }

                            @Override
                            public void onShow(DialogInterface dialog) {

                            }
                        };
                        musicDialog.showIn(imageRequestManager);
                    } else {
                        ((BaseActivity) getContext()).showSnackBar(AppSnackBar.Type.FAILURE, getContext().getString(R.string.something_went_wrong));
                    }

                } else if (vId == R.id.ib_option_shuffle_item_child) {
                    // The option button acts only on UDP items; for ringback tones
                    // updateActionState hides it anyway.
                    if (currentItem instanceof UdpAssetDTO) {
                        UdpAssetDTO udpAssetDTO = (UdpAssetDTO) currentItem;
                        boolean isEditable;
                        // Edit is offered only when the asset is not already in the connector's
                        // priority list and its count is positive; delete is always offered.
                        isEditable = !BaselineApplication.instance.getConnector().isInPriorityList(udpAssetDTO.getId()) && Integer.parseInt(udpAssetDTO.getCount()) > 0;
                        PopupMenu.OnMenuItemClickListener menuItemClickListener = (menuItemClick) -> {
                            switch (menuItemClick.getItemId()) {
                                case R.id.menu_udp_delete: {
                                    Context context = getContext();
                                    // Deletion waits for a yes/no confirmation dialog whose result
                                    // is handled by DeleteTuneListener.
                                    DialogHelper.showTwoButtonDialog(context, context.getString(R.string.title_delete_udp), context.getString(R.string.delete_udp_description), false, context.getString(R.string.yes), context.getString(R.string.no), true, true, new DeleteTuneListener(ShuffleAdapter.this, context, udpAssetDTO));
                                    return true;
                                }

                                case R.id.menu_udp_edit: {
                                    showUdpEditDialog(udpAssetDTO);
                                    return true;
                                }
                                default:
                                    return false;
                            }
                        };

                        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                        Context context = view.getContext();
                        final Menu menu = popupMenu.getMenu();

                        menu.add(R.id.menu_group_udp, R.id.menu_udp_delete, 0, context.getString(R.string.delete));

                        if (isEditable) {
                            menu.add(R.id.menu_group_udp, R.id.menu_udp_edit, 0, context.getString(R.string.edit));
                        }
                        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(menuItemClickListener));
                        popupMenu.show();
                    }
                }
            }
        }

        @Override
        public void bind(Object item, int position) {
            if (item instanceof RingBackToneDTO) {
                RingBackToneDTO ringBackToneDTO = (RingBackToneDTO) item;
                // A null item list counts as 0, which makes buildCaption return the caption
                // unshortened and without a count.
                moodTitle.setText(buildCaption(ringBackToneDTO.getCaption(), ringBackToneDTO.getItems() != null ? ringBackToneDTO.getItems().size() : 0));
                trackTitle.setText(ringBackToneDTO.getAlbumName());
                updateActionState(true, ringBackToneDTO.getId());
                AppUtils.loadImageWithListener(previewImage, ringBackToneDTO.getPrimaryImage(), AppConstant.iconSize,
                        result -> AppUtils.setBlurredImage(previewImage, discImage, result, 0.0F));
            } else if (item instanceof UdpAssetDTO) {
                UdpAssetDTO udpAssetDTO = (UdpAssetDTO) item;
                // The UDP count is a string here and is parsed inside buildCaptionWithCount.
                moodTitle.setText(buildCaptionWithCount(udpAssetDTO.getName(), udpAssetDTO.getCount()));
                trackTitle.setText(udpAssetDTO.getName());
                updateActionState(false, udpAssetDTO.getId());
                AppUtils.loadImageWithListener(previewImage, udpAssetDTO.getExtra_info(), AppConstant.thumbnailSize,
                        result -> AppUtils.setBlurredImage(previewImage, discImage, result, 0.0F));
            }
        }

        /**
         * An empty id returns early, leaving whatever state a recycled row last had. Otherwise
         * there are three outcomes: a ringback tone keeps its set button enabled with the option
         * button hidden; an unset UDP item shows the option button and is clickable; a UDP item
         * already in the priority list shows the selected icon with all clicks removed.
         */
        public final void updateActionState(boolean isRBT, String id) {
            if (TextUtils.isEmpty(id)) {
                return;
            }

            boolean isSet = BaselineApplication.instance.getConnector().isInPriorityList(id);
            // A ringback tone that is in the priority list still shows the selected icon but stays
            // clickable, because of the isRBT check below.
            optionButton.setVisibility(isRBT || isSet ? View.GONE : View.VISIBLE);
            selectedIcon.setVisibility(isSet ? View.VISIBLE : View.GONE);
            if (isRBT || !isSet) {
                setButton.setEnabled(true);
                // Click listeners are attached here rather than in bindListeners, so they are
                // added or removed together with the item's state on each bind.
                layoutContainer.setOnClickListener(this);
                setButton.setOnClickListener(this);
                optionButton.setOnClickListener(this);
            } else {
                setButton.setEnabled(false);
                layoutContainer.setOnClickListener(null);
                setButton.setOnClickListener(null);
                optionButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Placeholder row for null entries; it binds nothing and ignores clicks.
     */
    public class LoadingViewHolder extends BaseViewHolder implements View.OnClickListener {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void findViews() {

        }

        @Override
        public void attachView(View itemView) {

        }

        @Override
        public void bindListeners() {

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void bind(Object item, int position) {

        }
    }


    public final void showUdpEditDialog(UdpAssetDTO udpAssetDTO) {
        SetShuffleSheet shuffleDialog = SetShuffleSheet.newInstance("Shuffle card", udpAssetDTO.convert(), false, true);
        shuffleDialog.listener = new DialogCallback() {

            @Override
            public void onResult(DialogInterface dialog, boolean isSet, String tuneId, Object item) {
                navigateHomeIfConfirmed(isSet);
                // Only the four-argument result notifies cancelListener on a non-set result; the
                // three-argument variant just forwards to navigateHomeIfConfirmed.
                if (!isSet) {
                    if (cancelListener != null) {
                        cancelListener.onEvent();
                    }
                }
            }

            @Override
            public void onResult(DialogInterface dialog, boolean isSet, String buttonTitle) {
                navigateHomeIfConfirmed(isSet);
            }

            @Override
            public void onShow(DialogInterface dialog) {

            }
        };
        // The sheet is stored so that an IntHolder event can dismiss it; a later edit replaces the
        // reference.
        this.shuffleDialog = shuffleDialog;
        this.shuffleDialog.showIn(this.imageRequestManager);
    }

    public final void navigateHomeIfConfirmed(boolean isSet) {
        // Nothing happens on cancel or when there is no context; otherwise RatingManager is given
        // a callback that launches HomeActivity, and showIfEligible is called.
        if (isSet && getContext() != null) {
            new RatingManager(getContext(), () -> {
                ((BaseActivity) getContext()).launchActivityChecked(HomeActivity.class, null, true, true);
            }).showIfEligible();
        }
    }


    public final String buildCaptionWithCount(String caption, String count) {
        // An empty caption or count returns the caption unchanged; a non-numeric count throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(caption) && !TextUtils.isEmpty(count)) {
            return buildCaption(caption, Integer.parseInt(count));
        } else {
            return caption;
        }
    }

    public final String buildCaption(String caption, int count) {
        // A count of 1 uses the singular string and more than 1 the plural. For example, the
        // 22-character caption "A very long album name" with count 3 becomes "A very long
        // album..." followed by a space and the plural count text, while a caption of 18
        // characters or fewer is kept whole.
        if (!TextUtils.isEmpty(caption) && count > 0) {
            String countText = getContext().getString(count > 1 ? R.string.shuffle_counts_caption : R.string.shuffle_count_caption, count);
            final int MAX_AlBUM_SIZE = 18;
            if (caption.length() > MAX_AlBUM_SIZE) {// shorten long captions and add an ellipsis
                caption = caption.substring(0, MAX_AlBUM_SIZE - 1) + "...";
            }
            caption = caption + " " + countText;
        }
        return caption;
    }
}
