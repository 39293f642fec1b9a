/*
 * Displays a single trending tone as a card with a heading, artist, track name, album art,
 * download count and a play control. The tone comes from the "key:data-item" argument. Taps on the
 * play button or the set text are forwarded, with that tone and the position field, to an
 * externally assigned itemClickListener. Play state is drawn from the playbackState field by
 * updatePlayState, which initView calls once and which is public so it can be called again after
 * the state changes.
 */
package app.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;

import app.image.circle.AppUtils;
import app.ui.TypedSharedElementCallback;
import app.ui.base3.BaseFragment;
import app.player.state.PlaybackState;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

public class TrendingStackFragment extends BaseFragment {
    /*states, callbacks and listeners*/
    public TypedSharedElementCallback<RingBackToneDTO> itemClickListener;
    /**
     * Shared by the play button and the set text, so both report the same tone and position.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(itemClickListener != null) {
                itemClickListener.onItemClick(v, dto, position);
            }
        }
    };

    /*ui*/
    public AppCompatImageView banner;
    public AppCompatTextView headingText;
    public AppCompatImageButton playButton;
    public ContentLoadingProgressBar playProgress;
    public ContentLoadingProgressBar progressBar;
    public AppCompatTextView artistText;
    public AppCompatTextView trackText;
    public AppCompatTextView setText;
    public ViewGroup downloadCountLayout;
    public AppCompatTextView downloadCountText;

    /*data*/
    public int position;
    /**
     * Set by the owner; while it is null, updatePlayState returns without touching the views.
     */
    public PlaybackState playbackState;
    public RingBackToneDTO dto;

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            dto = (RingBackToneDTO) arguments.getSerializable("key:data-item");
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void bindViews(View root) {
        banner = root.findViewById(R.id.iv_banner_trending_stack_discover);
        headingText = root.findViewById(R.id.tv_heading_trending_stack_discover);
        playButton = root.findViewById(R.id.ib_play_trending_stack_discover);
        playProgress = root.findViewById(R.id.progress_play_trending_stack_discover);
        progressBar = root.findViewById(R.id.progress_trending_stack_discover);
        artistText = root.findViewById(R.id.tv_artist_trending_stack_discover);
        trackText = root.findViewById(R.id.tv_track_trending_stack_discover);
        setText = root.findViewById(R.id.tv_set_trending_stack_discover);

        downloadCountLayout = root.findViewById(R.id.layout_download_count);
        downloadCountText = root.findViewById(R.id.tv_download_count);

        playButton.setOnClickListener(clickListener);
        setText.setOnClickListener(clickListener);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trending_stack_discover;
    }

    @Override
    public String createPageTag() {
        return TrendingStackFragment.class.getSimpleName();
    }

    @Override
    public void initView(View root) {
        // dto is dereferenced here, so the arguments must carry "key:data-item". Azan ringback
        // tones get the azan heading and all others get the trending one.
        if(dto.getSubType() == APIRequestParameters.EModeSubType.RINGBACK_AZAN) {
            headingText.setText(R.string.azaan_text);
        } else {
            headingText.setText(R.string.trending_text);
        }
        artistText.setText(dto.getPrimaryArtistName());
        trackText.setText(dto.getTrackName());

        updatePlayState();
        AppUtils.loadAlbumArt(banner, dto.getPrimaryImage(), AppConstant.imageSize);
        AppUtils.showBannerText(downloadCountLayout, downloadCountText, dto.getDisplayDownloadCount());
    }

    public void updatePlayState() {
        // Returns early while there is no state or the fragment is detached, leaving the views as
        // laid out.
        if(playbackState == null || !isAdded()) return;
        // A locked state shows the play spinner in place of the button and hides and zeroes the
        // progress bar.
        if(playbackState.locked){
            playButton.setVisibility(View.INVISIBLE);
            playProgress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
        } else {
            playButton.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.INVISIBLE);
            // active picks the pause icon; otherwise the play icon is shown.
            playButton.setImageResource(playbackState.active ? R.drawable.ic_pause_accent_trending : R.drawable.ic_play_accent_trending);

            // index is used directly as the progress value; zero or below hides the bar and resets
            // it to 0.
            if(playbackState.index > 0){
                progressBar.setVisibility(View.VISIBLE);
                // The animated setProgress overload exists only from API 24 (N), so older devices
                // set the value without animation.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(playbackState.index, true);
                } else {
                    progressBar.setProgress(playbackState.index);
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
            }
        }
    }
}
