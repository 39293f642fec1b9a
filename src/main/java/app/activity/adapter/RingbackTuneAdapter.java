/*
 * Adapter for a list of ringback tunes whose rows carry a play button for an audio preview; null
 * entries show as loading rows. A play tap goes through DelayedPlayClickListener, which stops the
 * shared AudioPlayer and calls playPreview. playPreview records selectedPosition, points the
 * player's callback at that row's holder and prepares the tune's preview URL. Taps on the row or
 * its set button release the player and pass the tune to clickListener. The scrollListener, once
 * attached, asks loadMoreListener for more a single time near the end and then sets endReached.
 */
package app.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.BaseViewHolder;
import app.ui.Dismisser;
import app.ui.TypedSharedElementCallback;
import app.player.AudioPlayer;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import java.util.List;

public class RingbackTuneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public LayoutInflater inflater;
	public AudioPlayer previewPlayer;
	public Context context;
	public List<RingBackToneDTO> tunes;
	public int itemLayoutRes;
	public TypedSharedElementCallback<RingBackToneDTO> clickListener;
	/**
	 * Index of the row whose preview was last started, or -1 before any. DelayedPlayClickListener
	 * compares it to tell a stop tap from a switch to another row.
	 */
	public int selectedPosition = -1;
	public Dismisser loadMoreListener;
	public boolean endReached;
	
	public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (dy > 0 && loadMoreListener != null) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager != null) {
					int totalItemCount = layoutManager.getItemCount();
				
					int lastVisibleItemPosition = 0;
					boolean canContinue = false;
				
					if (layoutManager instanceof GridLayoutManager) {
						lastVisibleItemPosition = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
						canContinue = true;
					} else if (layoutManager instanceof LinearLayoutManager) {
						lastVisibleItemPosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
						canContinue = true;
					}
				
					// With 20 items and index 18 as the last visible row, 20 <= 20 requests more;
					// endReached then blocks repeat requests until it is reset.
					if (canContinue && !endReached && totalItemCount <= lastVisibleItemPosition + 2) {
						loadMoreListener.dismiss();
						endReached = true;
					}
				}
			}
		}
	};
	
	/**
	 * The inflater comes from the given context, so the context must be non-null and able to
	 * inflate the item layout.
	 */
	public RingbackTuneAdapter(Context context, List<RingBackToneDTO> list, int layoutId, TypedSharedElementCallback<RingBackToneDTO> listener) {
		this.context = context;
		tunes = list;
		itemLayoutRes = layoutId;
		clickListener = listener;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Fetches the AudioPlayer singleton on first use and caches it in previewPlayer.
	 */
	public final AudioPlayer getPreviewPlayer() {
		if (previewPlayer == null) previewPlayer = AudioPlayer.getInstance();
		return previewPlayer;
	}
	
	public void playPreview(int aPosition, RingbackTuneAdapter.TuneItemViewHolder holder) {
		selectedPosition = aPosition;
		String previewUrl = tunes.get(aPosition).getPreviewStreamUrl();
		
		// The row's callback and the URL are set before prepare is called, and showStopped first
		// resets the row to the play icon.
		getPreviewPlayer().listener = new TunePlayerCallback(holder);
		holder.showStopped();
		getPreviewPlayer().sourceUrl = previewUrl;
		getPreviewPlayer().prepare(context);
	}
	
	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder result;
		// View type 1 uses the layout given to the constructor; any other type gets the progress
		// row.
		if (viewType == 1) {
			View view = inflater.inflate(itemLayoutRes, parent, false);
			result = new RingbackTuneAdapter.TuneItemViewHolder(view);
		} else {
			View view = inflater.inflate(R.layout.layout_progress_loading_item, parent, false);
			result = new RingbackTuneAdapter.LoadingViewHolder(view);
		}
		return result;
	}
	
	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		
		if (getItemViewType(position) == 1) {
			final RingbackTuneAdapter.TuneItemViewHolder tuneHolder = (RingbackTuneAdapter.TuneItemViewHolder)holder;
			
			final RingBackToneDTO tune = tunes.get(position);
			if (tune != null) {
				// Any exception from releasing the player is swallowed, so the tap still reaches
				// clickListener.
				tuneHolder.tuneRow.setOnClickListener(v -> {
					try {
						getPreviewPlayer().release();
					} catch (Exception ignore) {
					}
					
					clickListener.onItemClick(v, tune, position);
				});
				
				tuneHolder.setNameButton.setOnClickListener(v -> {
					// The set button releases the player only while a preview is playing.
					if (getPreviewPlayer().isPlaying()) getPreviewPlayer().release();
					clickListener.onItemClick(v, tune, position);
				});
				
				
				tuneHolder.captionText.setText(tune.getCaption());
				
				// Rows are recycled, so the divider is hidden under the last row and reset to
				// visible on every other row.
				if (position == getItemCount() - 1) {
					tuneHolder.divider.setVisibility(View.GONE);
				} else {
					tuneHolder.divider.setVisibility(View.VISIBLE);
				}
				
				// A new listener is made on each bind and captures this position and holder.
				tuneHolder.playButton.setOnClickListener(new DelayedPlayClickListener(this, position, tuneHolder));
			}
			
		} else {
			RingbackTuneAdapter.LoadingViewHolder loadingHolder = (RingbackTuneAdapter.LoadingViewHolder)holder;
			loadingHolder.bind(null, position);
		}
	}

	// 1 is a tune row, 0 a loading row for a null entry
	@Override public int getItemViewType(int position) {
		return tunes.get(position) != null ? 1 : 0;
	}
	
	@Override public int getItemCount() {
		return tunes.size();
	}
	
	public class LoadingViewHolder extends BaseViewHolder {
		
		public LoadingViewHolder(View itemView) {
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
	 * Holder for a tune row. Its views are found once in the constructor, and the show methods
	 * switch the button between the loading spinner, the play icon and the pause icon.
	 */
	public class TuneItemViewHolder extends RecyclerView.ViewHolder {
		
		public TextView captionText;
		public RelativeLayout tuneRow;
		public View divider;
		public TextView setNameButton;
		public AppCompatImageButton playButton;
		public ContentLoadingProgressBar progressBar;
		
		public TuneItemViewHolder(View view) {
			super(view);
			AppConstant.PlayerStatus status = AppConstant.PlayerStatus.stop;
			
			captionText = (TextView)view.findViewById(R.id.name_tune_info_text);
			divider = view.findViewById(R.id.nametune_divider);
			setNameButton = (TextView)view.findViewById(R.id.tv_set_name_tune);
			tuneRow = (RelativeLayout)view.findViewById(R.id.name_tune_parent_layout);
			RelativeLayout setRow = (RelativeLayout)view.findViewById(R.id.nametune_item_layout);
			
			playButton = (AppCompatImageButton)view.findViewById(R.id.ib_profile_tune_play);
			progressBar = (ContentLoadingProgressBar)view.findViewById(R.id.ib_profile_tune_progress);
		}
		
		/**
		 * Hides the play button while the spinner shows, so a preview that is still preparing
		 * cannot be tapped again.
		 */
		public void showLoading() {
			AppConstant.PlayerStatus status = AppConstant.PlayerStatus.loading;
			progressBar.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
		}
		
		public void showStopped() {
			AppConstant.PlayerStatus status = AppConstant.PlayerStatus.stop;
			progressBar.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			playButton.setImageResource(R.drawable.ic_play_accent_10dp);
		}
		
		public void showPlaying() {
			AppConstant.PlayerStatus status = AppConstant.PlayerStatus.playing;
			progressBar.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			playButton.setImageResource(R.drawable.ic_pause_accent_10dp);
		}
	}
}
