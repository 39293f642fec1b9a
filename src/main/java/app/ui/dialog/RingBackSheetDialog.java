/*
 * Builds the sheet's content in code rather than from a layout, then places it with
 * dialog.setContentView. When data is a PriceDetail, an optional header row comes first and the
 * option list follows. Picking an option reports its id and label and then closes the sheet.
 * Preview playback runs on the shared AudioPlayer singleton. playerCallback switches the header's
 * play, pause and spinner widgets as playback moves on, and onDestroy releases the player.
 * Dragging the sheet fully down dismisses the fragment through bottomSheetCallback.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.BaseViewHolder;
import app.tone.client.core.config.AppFeatureConfig;
import app.pricing.PriceDetail;
import app.image.circle.AppUtils;
import app.image.circle.DividerItemDecoration;
import app.image.circle.AppState;
import app.image.circle.AppUtils;
import app.player.AudioPlayer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import java.util.List;

/**
 * Bottom sheet that can show a ring-back tone item above a list of selectable options.
 */
@SuppressLint("ValidFragment")
public class RingBackSheetDialog extends BottomSheetDialogFragment {

	/**
	 * Passed with the tone when a preview is recorded as a recent song.
	 */
	public String contentId;
	/**
	 * Picks the header in onCreateView; any value other than 1 to 4 gives no header.
	 */
	public int mode;
	/**
	 * Only a PriceDetail value is used, both for the header and in getRingBackTone.
	 */
	public Object data;
	public List<BottomSheetItem> items;
	public OnItemSelectedListener listener;
	public FrameLayout frame = null;
	/**
	 * Non-null only for modes 1 to 3. Player callbacks check it before touching playButton and
	 * progressBar, which RingBackItemHolder.attachView assigns.
	 */
	public View itemView = null;
	public BaseViewHolder itemHolder;
	public CardView cardView;
	public AppCompatImageButton playButton;
	public ViewGroup playerLayout;
	public ContentLoadingProgressBar progressBar;
	/**
	 * Uses dismissAllowingStateLoss so that hiding the sheet still closes the fragment after its
	 * state has been saved.
	 */
	public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

		@Override
		public void onStateChanged(View bottomSheet, int newState) {

			if (newState == BottomSheetBehavior.STATE_HIDDEN)
				RingBackSheetDialog.this.dismissAllowingStateLoss();
		}

		@Override
		public void onSlide(View bottomSheet, float slideOffset) {
		}
	};
	public AudioPlayer.PlayerCallback playerCallback = new AudioPlayer.PlayerCallback() {

		@Override
		public void onProgress(int position) {
			RingBackSheetDialog.this.getTag();
			String progress = "" + position;
			AppState.log();
			// While the reported position is below 10, the spinner is swapped for the pause icon.
			if (position < 10 && itemView != null) {
				playButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				playButton.setImageResource(
						R.drawable.ic_pause_accent_10dp);
			}
			// When the player position passes AppUtils.isInRangeFiveToNine and the tone is
			// ring-back music, the tone is recorded as a recent song for contentId. This can run
			// on each progress report the check accepts.
			if (AudioPlayer.getInstance() != null && AppUtils.isInRangeFiveToNine(
					AudioPlayer.getInstance().getPosition())) {
				RingBackToneDTO ringBackTone = getRingBackTone();
				if (ringBackTone != null && ringBackTone.isRingBackMusic()) {
					BaselineApplication.instance.getConnector().addRecentSongWithTracking(contentId, ringBackTone.getId(), true, ringBackTone);
				}
			}
		}

		@Override
		public void onPreparing() {
			// Until the header exists, the play widgets are null, so nothing is shown.
			if (itemView != null) {
				playButton.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onError() {
			// Error, release and completion all return the header to the play icon.
			showPlayButton(RingBackSheetDialog.this);
		}

		@Override
		public void onRelease() {
			showPlayButton(RingBackSheetDialog.this);
		}

		@Override
		public void onComplete() {
			showPlayButton(RingBackSheetDialog.this);
		}
	};

	/**
	 * Used when the system restores the sheet after its activity was recreated. The arguments
	 * were kept only in fields, so such a sheet has none and closes at once (onCreateView).
	 */
	public RingBackSheetDialog() {
	}

	@SuppressLint("ValidFragment")
	public RingBackSheetDialog(String contentId, int mode, Object data, List<BottomSheetItem> items,
							   OnItemSelectedListener listener) {
		this.contentId = contentId;
		this.mode = mode;
		this.data = data;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * The gap spans the full width and is as tall as activity_margin_half, converted to whole
	 * pixels by truncation.
	 */
	public final void addSpacer(LinearLayout linearLayout) {
		Space space = new Space(getContext());
		int spacer = (int) getResources().getDimension(R.dimen.activity_margin_half);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacer);
		space.setLayoutParams(params);
		linearLayout.addView(space);
	}

	/**
	 * Returns the tone only when data is a PriceDetail whose info.item is a RingBackToneDTO; in
	 * every other case it returns null.
	 */
	public final RingBackToneDTO getRingBackTone() {
		if (data != null && data instanceof PriceDetail) {
			if (((PriceDetail) data).info.item instanceof RingBackToneDTO) {
				return ((RingBackToneDTO) ((PriceDetail) data).info.item);
			}
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
		// items is null only on an instance made by the no-argument constructor, so such a sheet
		// closes without building any view.
		if (items == null) {
			dismissAllowingStateLoss();
			return null;
		}
		Dialog dialog = getDialog();
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(layoutParams);
		if (data != null && data instanceof PriceDetail) {
			// modes 1 to 3 show a ring-back tone row, mode 4 an empty frame container
			if (mode == 1 ||
					mode == 2 ||
					mode == 3) {
				itemView = View
						.inflate(getContext(), R.layout.layout_activity_item_ringback, null);
				itemHolder = new RingBackItemHolder(itemView);
			} else if (mode == 4) {
				frame = new FrameLayout(getContext());
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				frame.setLayoutParams(lp);
				// mode is always 4 here, so the frame's id is 790.
				frame.setId(mode + 786);
			}
			if (itemView != null) {
				addSpacer(linearLayout);
				// If the row layout lacks either view, findViewById returns null, and the
				// exception from setVisibility is caught so the row is still added.
				try {
					View divider = itemView
							.findViewById(R.id.divider);
					View right_layout = itemView
							.findViewById(
									R.id.right_layout);
					divider.setVisibility(View.GONE);
					right_layout.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				linearLayout.addView(itemView);
				// itemHolder is set together with itemView, so the row binds data as position 0.
				if (itemHolder != null)
					itemHolder.bind(data, 0);
			} else if (frame != null) {
				addSpacer(linearLayout);
				linearLayout.addView(frame);
			}
		}
		// With an empty list and no header, the sheet shows an empty layout.
		if (items.size() > 0) {
			RecyclerView recyclerView = new RecyclerView(getContext());
			recyclerView.setLayoutParams(
					new RecyclerView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			linearLayout.addView(recyclerView);
			recyclerView.setHasFixedSize(true);

			LinearLayoutManager llm = new LinearLayoutManager(getContext());
			llm.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(llm);
			recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
			recyclerView.setItemAnimator(new DefaultItemAnimator());

			final BottomSheetAdapter adapter = new BottomSheetAdapter(getContext(), items);
			recyclerView.setAdapter(adapter);
			// The listener is set after setAdapter, but a tap can only happen once the view is on
			// screen. The sheet dismisses even when no OnItemSelectedListener was given.
			adapter.listener = (position, v) -> {
				if (listener != null)
					listener.onItemSelected(items.get(position).id, items.get(position).label);
				dismissAllowingStateLoss();
			};
		}
		// After setContentView, the parent of linearLayout is the sheet container. Its
		// CoordinatorLayout params carry the BottomSheetBehavior, so the callback can only be
		// attached after this call.
		dialog.setContentView(linearLayout);
		// If the parent does not use CoordinatorLayout params, the cast fails, the exception is
		// printed and no hide callback is attached.
		try {
			CoordinatorLayout.LayoutParams layoutParams1 =
					(CoordinatorLayout.LayoutParams) ((View) linearLayout.getParent())
							.getLayoutParams();
			CoordinatorLayout.Behavior behavior = layoutParams1.getBehavior();
			if (behavior instanceof BottomSheetBehavior) {
				((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The content already lives in the dialog, so this returns whatever the default
		// implementation gives.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Stops any preview still playing on the shared player when the sheet goes away.
		stopPreview();
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public final AudioPlayer getPlayer() {
		return AudioPlayer.getInstance();
	}

	/**
	 * Returns true only if the player was playing, which lets onClick treat a tap as stop in that
	 * case and as start otherwise. When nothing is playing, the player is still released and any
	 * exception from that is ignored.
	 */
	public final boolean stopPreview() {
		if (getPlayer().isPlaying()) {
			getPlayer().release();
			return true;
		}
		try {
			getPlayer().release();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Static so that playerCallback and the holder can share it. It does nothing until the header
	 * row exists.
	 */
	public static void showPlayButton(RingBackSheetDialog fragment) {
		if (fragment.itemView != null) {
			fragment.playButton.setVisibility(View.VISIBLE);
			fragment.progressBar.setVisibility(View.INVISIBLE);
			fragment.playButton.setImageResource(
					R.drawable.ic_play_accent_10dp);
		}
	}

	public interface OnItemSelectedListener {

		void onItemSelected(int id, String label);
	}

	/**
	 * An inner class, so attachView writes the outer sheet's cardView, playerLayout, playButton
	 * and progressBar fields.
	 */
	public class RingBackItemHolder extends BaseViewHolder implements View.OnClickListener {

		public ImageView thumbnail;
		public TextView titleText, subtitleText, callerText, setDateText, endDateText;
		public ViewGroup downloadCountLayout;
		public AppCompatTextView downloadCountText;

		public RingBackItemHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void findViews() {
		}

		@Override
		public void bindListeners() {
			// The header starts with the play icon.
			showPlayButton(RingBackSheetDialog.this);
		}

		@Override
		public void attachView(View view) {
			titleText = view.findViewById(R.id.title);
			subtitleText = view.findViewById(R.id.subtitle);
			callerText = view.findViewById(R.id.caller_textview);
			setDateText = view.findViewById(R.id.setdate_textview);
			RelativeLayout tabDetails = view.findViewById(R.id.parent_layout);
			thumbnail = view.findViewById(R.id.rbt_imageview);
			endDateText = view.findViewById(R.id.end_date_textview);
			cardView = view.findViewById(R.id.card_rbt_imageview);
			playerLayout = view.findViewById(R.id.layout_root_player_prebuy);
			playButton = view.findViewById(R.id.ib_play_activity_rbt);
			progressBar = view.findViewById(R.id.progress_play_activity_rbt);
			downloadCountLayout = view.findViewById(R.id.layout_download_count);
			downloadCountText = view.findViewById(R.id.tv_download_count);
			// Taps on the artwork and on the player area both go to onClick.
			cardView.setOnClickListener(this);
			playerLayout.setOnClickListener(this);

		}

		@Override
		public void bind(Object object, int position) {
			PriceDetail priceDetail = (PriceDetail) object;

			AppUtils.loadAlbumArt(thumbnail, priceDetail.info.imageUrl,
					AppConstant.iconSize);
			// The end date shows only for history entries that have one; otherwise it is hidden.
			if (priceDetail.history) {
				String endDate = "";
				if (!TextUtils.isEmpty(priceDetail.info.endDate)) {
					endDate = priceDetail.info.endDate;
					endDateText.setText(endDate);
					endDateText.setVisibility(View.VISIBLE);
				} else
					endDateText.setVisibility(View.GONE);
			} else {
				endDateText.setVisibility(View.GONE);
			}
			titleText.setText(priceDetail.info.title);
			subtitleText.setText(priceDetail.info.subtitle);
			// Download-model items outside selection model 2 get fixed text. All others fill the
			// history or active template with the caller name, or with the all-callers string when
			// the name is empty.
			if (!AppFeatureConfig.isSelectionModel2() && priceDetail.info.downloadModel) {
				callerText.setText(R.string.download_model_not_playing_anyone);
			} else {
				callerText.setText(
						String.format(getString(priceDetail.history ? R.string.activity_caller_text_history : R.string.activity_caller_text_active),
								TextUtils.isEmpty(priceDetail.info.callerName) ? getString(R.string.all_callers) : priceDetail.info.callerName));
			}
			if (!TextUtils.isEmpty(priceDetail.info.setDate)) {
				setDateText.setText(String.format(getString(R.string.activity_setdate_text),
						priceDetail.info.setDate));
				setDateText.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row's height the same whether or not a set
				// date is present.
				setDateText.setVisibility(View.INVISIBLE);
			}
			// A null anywhere in this chain just skips the download count banner.
			try {
				if (priceDetail.info.item instanceof RingBackToneDTO) {
					AppUtils.showBannerText(downloadCountLayout, downloadCountText,
							((RingBackToneDTO) priceDetail.info.item)
									.getDisplayDownloadCount());
				}
			} catch (NullPointerException ignored) {
			}
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == cardView.getId() ||
					v.getId() == playerLayout.getId()) {
				// A tap while a preview plays only stops it. A tap otherwise starts the preview if
				// the tone has a non-empty stream URL.
				if (!stopPreview()) {
					RingBackToneDTO data = getRingBackTone();
					if (data != null) {
						String rbt_url = data.getPreviewStreamUrl();
						if (!TextUtils.isEmpty(rbt_url)) {
							stopPreview();
							// The source and listener are replaced on the shared instance before
							// prepare, so progress and state changes reach this sheet's
							// playerCallback.
							AudioPlayer.getInstance().sourceUrl = rbt_url;
							AudioPlayer.getInstance().listener = playerCallback;
							AudioPlayer.getInstance().prepare(getActivity());
						}
					}
				}
			}
		}
	}
}
