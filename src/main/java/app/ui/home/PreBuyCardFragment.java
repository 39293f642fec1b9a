/*
 * Shows one ring-back tone as a card with album art, a download-count banner and a selected icon.
 * newInstance stores the tone as a serializable argument, and initArguments reads it back.
 * bindViews finds the views, then initView fills them and hides the selected icon.
 * setSelectedVisible toggles the icon later.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.base3.BaseFragment;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

public class PreBuyCardFragment extends BaseFragment
{
    /**
     * Stays null when arguments are missing, and then initView leaves the views as inflated.
     */
    public RingBackToneDTO ringBackTone;

    public AppCompatImageView previewImage;

    public AppCompatImageView selectedIcon;

    public ViewGroup downloadCountLayout;

    public AppCompatTextView downloadCountView;

    public PreBuyCardFragment()
    {

    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @param dto the tone shown by the card.
     * @return A new instance of fragment
     */
    public static PreBuyCardFragment newInstance(RingBackToneDTO dto)
    {
        PreBuyCardFragment fragment = new PreBuyCardFragment();
        Bundle args = new Bundle();
        // This key must match the one read in initArguments.
        args.putSerializable("key:data-item", dto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initArguments(Bundle arguments)
    {
        if (arguments != null)
        {
            ringBackTone = (RingBackToneDTO) arguments.getSerializable("key:data-item");
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_prebuy_audio_card_item;
    }

    @Override
    public void initView(View root)
    {
        // Without a tone, the art, banner and icon are left unset.
        if (null != ringBackTone)
        {
            // The image is loaded at the shared thumbnail size from AppConstant.
            AppUtils.loadAlbumArt(previewImage, ringBackTone.getPrimaryImage(), AppConstant.thumbnailSize);
            AppUtils.showBannerText(downloadCountLayout, downloadCountView, ringBackTone.getDisplayDownloadCount());
            setSelectedVisible(false);
        }
    }

    @Override
    public void bindViews(View root)
    {
        previewImage = root.findViewById(R.id.iv_preview_pre_buy_aud_card_item);
        selectedIcon = root.findViewById(R.id.iv_rbt_selected_pre_buy_aud_card_item);
        downloadCountLayout = root.findViewById(R.id.layout_download_count);
        downloadCountView = root.findViewById(R.id.tv_download_count);
    }

    @Override
    public void initData()
    {

    }

    public void setSelectedVisible(boolean selected)
    {
        // Calls made before bindViews sets the icon, or while the fragment is not added, do
        // nothing.
        if (selectedIcon != null)
        {
            if (isAdded())
            {
                selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public String createPageTag()
    {
        return PreBuyCardFragment.class.getSimpleName();
    }


}
