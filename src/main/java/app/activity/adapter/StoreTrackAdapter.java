/*
 * Binds a list of ring-back tone records into RecyclerView rows, picking one of five row layouts
 * from an adapter-wide contentType string and sizing cells from itemSize and spanCount. A scroll
 * listener asks the load-more listener for more data once, when the last visible row nears the
 * end, and stays quiet until resetPagination clears the flag. While registered on the default
 * EventBus, a ListHolder event refreshes each row whose track id it lists. Tapping a track's set
 * label opens a caller-tune sheet, and a positive result may lead through a rating dialog to the
 * home activity.
 */
package app.activity.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.zendanix.tuneplans.CallerTuneSheet;
import app.tone.client.core.config.AppFeatureConfig;
import app.home.cards.BaseViewHolder;
import app.model.holder.ListHolder;
import app.prefs.AppPreferences;
import app.store.track.child.StoreTrackChildHolder;
import app.store.track.child.StoreTrackNameChildHolder;
import app.ui.Dismisser;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.Token;
import app.ui.TypedSharedElementCallback;
import app.ui.base.BaseActivity;
import app.ui.confirmation.RatingManager;
import app.image.circle.AppUtils;
import app.image.circle.AppState;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.collapseview.CircleImageView;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.widget.AspectRatioLinearLayout;
import com.vallevel.rbt.du.R;


import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import androidx.core.util.Pair;

/**
 * 
 * Adapter class for Track List
 */
public class StoreTrackAdapter extends RecyclerView.Adapter<BaseViewHolder> implements Token
{
	/**
	 * Captured from the parent view on the first onCreateViewHolder call; showHomePrompt later
	 * casts it to BaseActivity.
	 */
	protected Context context;
	/**
	 * When true, applyItemMargins returns at once and leaves every row's layout params as
	 * inflated.
	 */
	private boolean skipMargins = false;
	/**
	 * Passed by reference to StoreTrackChildHolder and StoreTrackNameChildHolder, and mutated by
	 * ArtistViewHolder clicks.
	 */
	protected List<RingBackToneDTO> tracks;
	private FragmentManager fragmentManager;
	private String filterType;
	/**
	 * itemSize and spanCount must both be positive to get fixed-size cells; the four-argument
	 * constructor leaves both at 0, which selects the two-column margin scheme.
	 */
	private int itemSize = 0;
	private int spanCount = 0;
	private Resources resources;
	private String storeName;
	/**
	 * Set after one load-more request and kept until resetPagination, so further downward scrolls
	 * do not repeat the request.
	 */
	private boolean paginationTriggered;
	private Dismisser loadMoreListener;
	/**
	 * Holds isUserActive as read when the set label was tapped; the home redirect runs only if
	 * this was false and the user is active when the rating flow completes.
	 */
	private boolean homeRedirectPending;

	protected TypedSharedElementCallback<RingBackToneDTO> itemClickListener;
	LayoutInflater inflater;
	private String contentType;

	public StoreTrackAdapter(String storeName, FragmentManager fragmentManager,
			List<RingBackToneDTO> tracks, TypedSharedElementCallback<RingBackToneDTO> itemClickListener) {
		// A null or empty store name falls back to "Store".
		this.storeName = TextUtils.isEmpty(storeName) ? "Store" : storeName;
		this.fragmentManager = fragmentManager;
		this.tracks = tracks;
		this.itemClickListener = itemClickListener;
	}

	public StoreTrackAdapter(String storeName, FragmentManager fragmentManager,
			List<RingBackToneDTO> tracks, int itemSize, int spanCount, TypedSharedElementCallback<RingBackToneDTO> itemClickListener,String contentType) {
		this.storeName = TextUtils.isEmpty(storeName) ? "Store" : storeName;
		this.fragmentManager = fragmentManager;
		this.tracks = tracks;
		this.itemSize = itemSize;
		this.spanCount = spanCount;
		this.itemClickListener = itemClickListener;
		this.contentType=contentType;
		String message = "ContentType = " + contentType;
		AppState.log();
	}

	public void registerEventBus() {
		// EventBus throws if the same subscriber registers twice, so registration is skipped when
		// already present.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	public void resetPagination() {
		this.paginationTriggered = false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final ListHolder holder) {
		// Before tracks is set, or on a null event, nothing is refreshed.
		if (holder == null || tracks == null) {
			return;
		}
		// i counts positions alongside the loop, so each list entry whose id appears in
		// holder.items, for example entries 0 and 3, gets its own notifyItemChanged.
		int i = 0;
		for (final RingBackToneDTO track : tracks) {
			if (holder.items.contains(track.getId())) {
				notifyItemChanged(i);
			}
			i++;
		}
	}

	/**
	 * Scroll listener to detect when we've reached the end of a recyclerview
	 */
	protected final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			// don't do anything if the user is scrolling upwards
			if(dy <= 0 || loadMoreListener == null) {
				return;
			}

			// check what's the final item visible, and if it's the last item, ask to load more
			final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if(layoutManager == null) {
				return;
			}

			// listReachedEnd only records that the layout manager was a grid or linear one whose
			// last visible position could be read; any other manager never triggers loading.
			int lastVisibleItem = 0;
			final int totalItemCount = layoutManager.getItemCount();
			boolean listReachedEnd = false;
			if (layoutManager instanceof GridLayoutManager) {
				final GridLayoutManager grid = (GridLayoutManager) layoutManager;
				lastVisibleItem = grid.findLastVisibleItemPosition();
				listReachedEnd = true;
			} else if (layoutManager instanceof LinearLayoutManager) {
				final LinearLayoutManager linear = (LinearLayoutManager)layoutManager;
				lastVisibleItem = linear.findLastVisibleItemPosition();
				listReachedEnd = true;
			}

			if (listReachedEnd && !paginationTriggered) {
				// With 20 items, a last visible position of 18 gives 20 <= 20 and requests more,
				// while 17 gives 20 <= 19 and waits, so the request fires once one of the final
				// two positions is on screen.
				if (totalItemCount <= lastVisibleItem + 2) {
					// The flag is set right after the request so the next scroll events before
					// resetPagination are ignored.
					loadMoreListener.dismiss();
					paginationTriggered = true;
				}
			}
		}
	};

	@Override
	public int getItemCount()
	{
		// A null list is shown as empty.
		if(null == tracks)
			return 0;
		else
			return tracks.size();
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public void setSkipMargins(boolean value) {
		this.skipMargins = value;
	}

	private void applyItemMargins(int position, final ViewGroup container, final View view) {
		if(skipMargins) {
			return;
		}

		// Reading resources here relies on onCreateViewHolder having stored them, which always
		// happens before any bind.
		final int margin = (int)resources.getDimension(R.dimen.track_child_item_margin);

		// The casts assume the row root sits directly in a grid-managed RecyclerView and the card
		// sits in a LinearLayout.
		final GridLayoutManager.LayoutParams containerParams = (GridLayoutManager.LayoutParams)container.getLayoutParams();
		final LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams)view.getLayoutParams();

		if(itemSize > 0 && spanCount > 0) {
			int marginLeft = 0;
			int defaultMargin = (int)resources.getDimension(R.dimen.track_card_elevation);
			int holderMargin = (int)resources.getDimension(R.dimen.track_child_margin);
			// Only the first spanCount positions get a left margin of the holder margin less twice
			// the card elevation; all later positions get 0.
			if(position < spanCount){
				marginLeft = holderMargin - 2*defaultMargin;
	    	}

			String message = "position = " + position + " marginleft = "+marginLeft;
			AppState.log();
			containerParams.setMargins(marginLeft, 0, margin, margin);

			int size =itemSize;
			// Container width and card height both become itemSize minus margin; with itemSize 300
			// and margin 16, both are 284.
			cardParams.height = containerParams.width = size - margin;
		} else {
			// Without fixed sizes a two-column layout is assumed: with margin 16, even positions
			// get left 16 and right 8, odd ones left 8 and right 16, so the gap between columns
			// matches the outer edges.
			if (position % 2 == 0) {
				containerParams.setMargins(margin, 0, margin/2, margin);
			} else {
				containerParams.setMargins(margin/2, 0, margin, margin);
			}
		}

		// Params are set back on both views so the new margins and sizes take effect on the next
		// layout pass.
		container.setLayoutParams(containerParams);
		view.setLayoutParams(cardParams);
	}

	@Override
	public int getItemViewType(final int position)
	{
		// A null entry maps to type 0, which onCreateViewHolder turns into a loading row.
		RingBackToneDTO holder =
				tracks.get(position);
		if (holder == null) {
			return 0;
		}
		// Because contentType is the same for the whole adapter, every non-null row gets the same
		// type: 2 for circle_medium, 3 for vertical_rectangle_medium, 4 for
		// horizontal_rectangle_small, otherwise 1.
		if(null != contentType && contentType.equals("circle_medium"))
			return 2;
		else if(null != contentType && contentType.equals("vertical_rectangle_medium"))
			return 3;
		else if(null != contentType && contentType.equals("horizontal_rectangle_small"))
			return 4;
		return 1;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		// Context, resources and inflater are fetched once, from the first parent seen.
		if(inflater == null) {
			this.context = parent.getContext();
			this.resources = context.getResources();
			inflater = LayoutInflater.from(parent.getContext());
		}

		// Type 0 and any unmatched type fall through to the loading row.
		if(viewType == 1)
			return new TrackViewHolder(inflater.inflate(R.layout.layout_store_child_item, parent, false));
		else if(viewType == 2)
			return new ArtistViewHolder(inflater.inflate(R.layout.artist_store_child_item, parent, false));
		else if(viewType == 4) {
			final View view = inflater.inflate(R.layout.decades_store_item, parent, false);
			// Child holders receive the whole list and sizing, not just one record.
			return new StoreTrackChildHolder(view, this.tracks, this.itemSize, this.spanCount, itemClickListener,contentType);
		} else if(viewType == 3) {
			final View view = inflater.inflate(R.layout.devotional_store_item, parent, false);
			return new StoreTrackNameChildHolder(view, this.tracks, this.itemSize, this.spanCount, itemClickListener,contentType);
		}
		else
			return new LoadingViewHolder(inflater.inflate(R.layout.layout_store_child_loading_item, parent, false));
	}

	@Override
	public void onBindViewHolder(BaseViewHolder viewHolder, int position)
	{
		// Loading rows also get their entry, which may be null; their bind only applies margins.
		viewHolder.bind(tracks.get(position), position);
	}

	/**
	 * The shared scrollListener is added to the given RecyclerView; it reads loadMoreListener on
	 * each scroll.
	 */
	public void setLoadMoreListener(final RecyclerView recyclerView, final Dismisser loadMoreListener)
	{
		this.loadMoreListener = loadMoreListener;
		recyclerView.addOnScrollListener(scrollListener);
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	private class TrackViewHolder extends BaseViewHolder implements View.OnClickListener
	{
		LinearLayout container;
		CardView card;
		AppCompatImageView artwork;
		AppCompatTextView trackName;
		AppCompatTextView artistName;
		AppCompatImageView selectedIcon;
		AppCompatTextView setLabel;
		ViewGroup downloadCountLayout;
		AppCompatTextView downloadCountText;

		public TrackViewHolder(final View view) {
			super(view);
		}

		@Override
		public void attachView(final View view) {
			container = (LinearLayout) view.findViewById(R.id.layout_store_item_child);
			card = (CardView) view.findViewById(R.id.card_store_item_child);
			artwork = (AppCompatImageView) view.findViewById(R.id.iv_preview_store_item_child);
			artistName = (AppCompatTextView) view.findViewById(R.id.tv_artist_store_item_child);
			trackName = (AppCompatTextView) view.findViewById(R.id.tv_track_store_item_child);
			selectedIcon = (AppCompatImageView) view.findViewById(R.id.iv_rbt_selected_store_item_child);
			setLabel = (AppCompatTextView) view.findViewById(R.id.tv_set_store_item_child);

			downloadCountLayout = (ViewGroup) view.findViewById(R.id.layout_download_count);
			downloadCountText = (AppCompatTextView) view.findViewById(R.id.tv_download_count);
		}

		@Override
		public void bindListeners() {
			container.setOnClickListener(this);
			card.setOnClickListener(this);
			setLabel.setOnClickListener(this);
		}

		@Override
		public void findViews() {
		}

		@Override
		public void bind(final Object data, final int position) {
			// The cast assumes a non-null record, which getItemViewType guarantees for type 1.
			final RingBackToneDTO dto = (RingBackToneDTO)data;
			applyItemMargins(position, container, card);

			// show track artwork
			AppUtils.loadAlbumArt(artwork, dto.getPrimaryImage(), AppConstant.thumbnailSize);

			String artistOrAlbumName = dto.getPrimaryArtistName();
			// Under the type:album filter the album name replaces the artist when present;
			// otherwise a chart record with no artist shows its own name instead.
			if(null != filterType && filterType.equals("type:album") && !TextUtils.isEmpty(dto.getAlbumName())){
				artistOrAlbumName = dto.getAlbumName();
			}else if (TextUtils.isEmpty(artistOrAlbumName) && !TextUtils.isEmpty(dto.getType())
					&& dto.getType().equals(EMode.CHART.value())){
				artistOrAlbumName = dto.getName();
			}
			artistName.setText(artistOrAlbumName);
			trackName.setText(dto.getTrackName());


			if(!skipMargins) {
				setLabel.setVisibility(View.VISIBLE);
			} else {
				setLabel.setVisibility(View.VISIBLE);
			}

			setSelectedVisible(BaselineApplication.instance.getConnector().isInPriorityList(dto.getId()));

			// Chart records, by child type or by type, hide the set label.
			if (dto.getChildType() != null && dto.getChildType().equals("chart")){
				setLabel.setVisibility(View.GONE);
			}
			else if (dto.getType() != null && dto.getType().equals("chart")){
				setLabel.setVisibility(View.GONE);
			}

			setSelectedVisible(BaselineApplication.instance.getConnector().isInAnyList(dto.getId()));

			// The row's download count is shown through a banner helper using the layout and text
			// found in attachView.
			AppUtils.showBannerText(downloadCountLayout, downloadCountText, dto.getDisplayDownloadCount());
		}

		private void setSelectedVisible (boolean visible)
		{
			selectedIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(final View view) {
			final int viewId = view.getId();
			// Taps on the container or the card open the item; the set label has its own branch
			// below.
			if(viewId == container.getId() || viewId == card.getId()) {
				// Clicks are ignored when getAdapterPosition() is negative.
				if(itemClickListener != null && getAdapterPosition() >= 0) {
					// The artwork view and a pair of the tapped view with the name transitionImage
					// are passed for a shared-element transition.
					itemClickListener.onItemClick(artwork, tracks.get(getAdapterPosition()), getAdapterPosition(), new Pair<>(view, "transitionImage"));
				}
			} else if(viewId == setLabel.getId() && getAdapterPosition() >= 0) {
				final Context context = StoreTrackAdapter.this.context;
				// Read before the sheet opens so showHomePrompt can compare it with the state
				// after the rating flow.
				homeRedirectPending = AppPreferences.getInstance().isUserActive();
				RingBackToneDTO dto = tracks.get(getAdapterPosition());
				// The sheet is built with a label derived from the store name and the record.
				String album = AppUtils.resolveStoreName(storeName,dto);
				AppFeatureConfig.isRtSupported2();
				CallerTuneSheet fragment = AppUtils.newPlayRuleFragment(album,dto);

				// Both boolean result callbacks lead to showHomePrompt; the payload-only result is
				// handed to DialogHelper.dispatch.
				fragment.listener = new DialogCallback() {
					@Override
					public void onResult(DialogInterface dialog, boolean positive, String extra, Object payload) {
						showHomePrompt(positive);
					}

					@Override
					public void onResult(DialogInterface dialog, boolean positive, String extra) {
						showHomePrompt(positive);
					}

					@Override
					public void onResult(DialogInterface dialog, Object payload) {
						DialogHelper.dispatch(this, dialog, payload);
					}

					@Override
					public void onShow(DialogInterface dialog) {

					}
				};

				// The sheet is shown on the fragment manager given to the constructor.
				fragment.showIfNotPaused(fragmentManager);
			}
		}
	}

	private class LoadingViewHolder extends BaseViewHolder implements View.OnClickListener
	{
		LinearLayout container;
		CardView card;
		
		public LoadingViewHolder(final View view) {
			super(view);
		}

		@Override
		public void attachView(final View view) {
			container = (LinearLayout) view.findViewById(R.id.layout_store_item_child);
			card = (CardView) view.findViewById(R.id.card_store_item_child);
		}

		@Override
		public void bindListeners() {
		}

		@Override
		public void findViews() {
		}

		@Override
		public void bind(final Object data, final int position) {
			// Loading rows only take margins, so placeholders line up with real cells.
			applyItemMargins(position, container, card);
		}

		@Override
		public void onClick(final View view) {
		}
	}

	private class ArtistViewHolder extends BaseViewHolder implements View.OnClickListener
	{
		LinearLayout container;
		AspectRatioLinearLayout card;
		CircleImageView artwork;
		AppCompatTextView artistName;
		AppCompatTextView description;

		public ArtistViewHolder(final View view) {
			super(view);
		}

		@Override
		public void attachView(final View view) {
			container = (LinearLayout) view.findViewById(R.id.layout_store_item_child);
			artwork = (CircleImageView) view.findViewById(R.id.iv_preview_store_item_child);
			artistName = (AppCompatTextView) view.findViewById(R.id.tv_artist_store_item_child);
			description = (AppCompatTextView) view.findViewById(R.id.tv_track_store_item_child);
			card = (AspectRatioLinearLayout) view.findViewById(R.id.card_store_item_child);
		}

		@Override
		public void bindListeners() {
			card.setOnClickListener(this);
		}

		@Override
		public void findViews() {
		}

		@Override
		public void bind(final Object data, final int position) {
			final RingBackToneDTO dto = (RingBackToneDTO)data;
			applyItemMargins(position, container, card);
			AppUtils.loadImageNoCrop(artwork, dto.getPrimaryImage(), R.drawable.artist_default_artwork,  R.drawable.artist_default_artwork, AppConstant.thumbnailSize, true);
			String name = dto.getName();
			String desc = dto.getDescription();

			artistName.setText(name);
			description.setText(desc);
		}

		@Override
		public void onClick(final View view)
		{
			if(view.getId() == card.getId()) {
				if(itemClickListener != null && getAdapterPosition() >= 0) {
					// The shared record is tagged circle_medium before it reaches the listener,
					// and the tag stays on the list entry afterwards.
					tracks.get(getAdapterPosition()).setChildType("circle_medium");
					itemClickListener.onItemClick(artwork, tracks.get(getAdapterPosition()), getAdapterPosition(), new Pair<>(view, "transitionImage"));
				}
			}
		}
	}

	private void showHomePrompt (final boolean isRated) {
		// Negative results do nothing; a positive one offers the rating dialog, which shows only
		// if the rating manager finds it eligible.
		if (isRated) {
			final RatingManager rateUsAlertDialog =
					new RatingManager(context, new RatingManager.RatingFlowListener() {
						@Override
						public void onFlowComplete() {
							if (!homeRedirectPending &&
									AppPreferences.getInstance().isUserActive()) {
								// This cast requires the adapter's context to come from a
								// BaseActivity.
								final BaseActivity baseActivity = (BaseActivity) context;
								baseActivity.launchActivityChecked(HomeActivity.class,
										null,
										true,
										true);
							}
						}
					});
			rateUsAlertDialog.showIfEligible();
		}
	}
}
