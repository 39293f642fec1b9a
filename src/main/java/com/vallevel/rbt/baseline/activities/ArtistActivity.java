/*
 * Shows an artist's ring-back-tone content in a collapsing-toolbar screen: handleIntent takes the
 * ListItem from the intent and keeps its parent object, loadData picks an id from that parent, and
 * loadArtist fetches the chart for that id through the application's connector. When the response
 * contains items of type "chart", they are grouped by chart language in chartsByLanguage. The
 * first chart is then loaded in place of the artist, and language chips let the user switch
 * between charts. The result is shown in a ShuffleListFragment or a HomeStoreFragment, and the app
 * bar offset listener toggles the compact toolbar header. itemId, chartsByLanguage and
 * loadingDialog are shared state between the loading callback, the chips and the retry button.
 */
package com.vallevel.rbt.baseline.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.ui.base.BaseActivity;
import app.image.circle.AppUtils;
import app.prefs.PreferenceStore;
import app.dialog.DialogHelper;
import app.ui.home.ShuffleListFragment;
import app.ui.home.HomeStoreFragment;
import app.net.callback.ResultCallback;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.collapseview.HeaderView;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import androidx.core.text.TextUtilsCompat;

public class ArtistActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    public RingBackToneDTO ringBackTone;
    public BannerDTO banner;
    public DynamicChartItemDTO dynamicChartItem;
    public RecommendationDTO recommendation;
    public ListItem listItem;
    public LinearLayout loadingContainer;
    public ImageView channelImage;
    /**
     * Keyed by chart language in insertion order, so the first chart returned is the default one
     * loaded and the first chip shown; a repeated language replaces the stored chart but keeps its
     * original position.
     */
    public LinkedHashMap<String, RingBackToneDTO> chartsByLanguage = new LinkedHashMap<>();
    public LinearLayout chipLayout;
    public ChipGroup chipGroup;
    public AppCompatButton retryButton;
    public String language;
    public Dialog loadingDialog;
    /**
     * Id first resolved by loadData; loadArtist compares each request against it to tell the
     * initial artist request from a follow-up chart request, and retry reloads it.
     */
    public String itemId;
    public ImageView backButton;
    public String sourceCategory;

    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public HeaderView toolbarHeaderView, floatHeaderView;
    /**
     * Starts false; onOffsetChanged flips it each time the header visibility changes, so a
     * repeated offset in the same state does nothing.
     */
    public boolean collapsed = false;

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.collapsible_toolbar_layout;
    }

    @Override
    public void initViews() {
        loadingContainer = findViewById(R.id.container_loading);
        AppCompatTextView loadingText = findViewById(R.id.tv_loading);
        channelImage = findViewById(R.id.channelImage);
        chipLayout = findViewById(R.id.chip_layout);
        retryButton = findViewById(R.id.btn_retry_loading);
        // Retry reloads the id resolved by loadData, not any chart chosen later through a chip.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArtist(itemId);
            }
        });

        // ringBackTone is only set when handleIntent found a RingBackToneDTO parent, so other
        // entry types keep the default artwork and get empty title and subtitle.
        if (ringBackTone != null) {
            AppUtils.loadImageWithFlags(channelImage, ringBackTone.getPrimaryImage(), R.drawable.artist_default_artwork, R.drawable.artist_default_artwork, AppConstant.imageSize, true);
        }
        appBarLayout = findViewById(R.id.app_bar_layout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarHeaderView = findViewById(R.id.toolbar_header_view);
        floatHeaderView = findViewById(R.id.float_header_view);

        // The map is normally still empty here because it is filled only by loadArtist responses,
        // so the chip row starts hidden and showChips reveals it later.
        if (chartsByLanguage.size() == 0) {
            chipLayout.setVisibility(View.GONE);
        }
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        // A blank title keeps the collapsing toolbar from drawing its own text; the two
        // HeaderViews carry the title instead.
        collapsingToolbar.setTitle(" ");

        String title = ringBackTone != null ? ringBackTone.getName() : "";
        String subtitle = ringBackTone != null ? ringBackTone.getDescription() : "";

        toolbarHeaderView.setTitleAndSubtitle(title, subtitle);
        floatHeaderView.setTitleAndSubtitle(title, subtitle);

        appBarLayout.addOnOffsetChangedListener(this);

        chipGroup = findViewById(R.id.choice_chip_group);

        // Created here because loadArtist shows and dismisses it, so loadArtist must not run
        // before initViews.
        loadingDialog = DialogHelper.createBlockingDialog(this);
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        String itemId = null;
        if (dynamicChartItem != null) {
            itemId = dynamicChartItem.getId();
        } else if (banner != null) {
            itemId = banner.getID();
        } else if (recommendation != null) {
            itemId = recommendation.getSessionId();
        } else if (ringBackTone != null) {
            itemId = ringBackTone.getId();
        } else {
            return;
        }
        this.itemId = itemId;
        loadArtist(itemId);
    }

    /**
     * Shows the blocking dialog and requests the chart with first argument 0. On success, any
     * "chart" items are recorded by language. If the request was for the activity's own itemId and
     * charts exist, it calls itself again with the first chart's id. That second request has a
     * different id, so it falls through to rendering, which prevents endless reloading. Failure
     * and an empty item list both show the retry container.
     */
    public final void loadArtist(String itemId) {
        loadingDialog.show();
        BaselineApplication.instance.getConnector().loadChartByNameWithItem(0, itemId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                boolean showShuffle = false;
                DynamicChartItemDTO artist = ((DynamicChartItemDTO) data);
                List<RingBackToneDTO> items = artist.getItems();
                for (RingBackToneDTO item : items) {
                    if (item.getType().equals("chart")) {
                        chartsByLanguage.put(item.getChart_language(), item);
                        showShuffle = true;
                    }
                }
                // Example: the artist id "A" returns charts for "en" and "ar"; the first call
                // reloads with the "en" chart id, and that reply (id not "A") is rendered.
                if (showShuffle && TextUtils.equals(itemId, ArtistActivity.this.itemId)) {
                    // The artist has per-language charts: load the first chart's content instead
                    loadArtist(chartsByLanguage.values().iterator().next().getId());
                } else {
                    ListItem listItem = new ListItem(artist, artist.getItems());
                    if (listItem.getBulkItems() == null || listItem.getBulkItems().size() == 0) {
                        loadingDialog.dismiss();
                        showLoadingContainer("Not available");
                    } else {
                        if (loadingContainer != null) {
                            loadingContainer.setVisibility(View.GONE);
                        }
                        showChips(chartsByLanguage.keySet());
                        // showShuffle is true only when this response itself held chart items,
                        // which selects the shuffle list over the store list.
                        showFragment(listItem, showShuffle);
                        loadingDialog.dismiss();
                    }

                }

            }

            @Override
            public void onFailure(String errorText) {
                loadingDialog.dismiss();
                showLoadingContainer();
            }
        });
    }

    private void showLoadingContainer(String s) {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoadingContainer() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Replaces whatever fragment is in fragment_container, so each chip switch swaps the list in
     * place. commitAllowingStateLoss lets the commit go through even after the activity state has
     * been saved, since this runs from a network callback. Any exception brings up the retry
     * container instead.
     */
    public final void showFragment(ListItem listItem, boolean showShuffle) {
        try {
            if (showShuffle) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                ShuffleListFragment shuffleListFragment = ShuffleListFragment.getInstance(sourceCategory, listItem);
                fragmentTransaction.replace(R.id.fragment_container, shuffleListFragment, null);
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                HomeStoreFragment fragment = HomeStoreFragment.newInstance(sourceCategory, listItem, true);
                fragmentTransaction.replace(R.id.fragment_container, fragment, null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingContainer();
        }
    }

    @Override
    public void setupListeners() {
        // The saved locale wins; the locale manager's language is only the fallback when none is
        // stored.
        this.language = PreferenceStore.getInstance(getContext()).getSelectedLocale();
        if (language == null) {
            language = BaselineApplication.instance.getLocaleManager().getLocale(BaselineApplication.instance.getApplicationContext(), true, false).getLanguage();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("key:data-item")) {
            if (intent.hasExtra("key:intent-caller-source")) {
                String categoryName = intent.getStringExtra("key:intent-caller-source");
                sourceCategory = (TextUtils.isEmpty(categoryName) ? "" : categoryName + " ") + "category";
            }
            listItem = ((ListItem) intent.getSerializableExtra("key:data-item"));
            if (listItem != null) {
                if (listItem.getParent() instanceof BannerDTO) {
                    banner = ((BannerDTO) listItem.getParent());
                } else if (listItem.getParent() instanceof DynamicChartItemDTO) {
                    dynamicChartItem = ((DynamicChartItemDTO) listItem.getParent());
                } else if (listItem.getParent() instanceof RecommendationDTO) {
                    recommendation = ((RecommendationDTO) listItem.getParent());
                } else if (listItem.getParent() instanceof RingBackToneDTO) {
                    ringBackTone = ((RingBackToneDTO) listItem.getParent());
                }
                return;
            }
        }
        onBackPressed();
    }

    @Override
    public String resolveScreenName() {
        return ArtistActivity.class.getSimpleName();
    }

    /**
     * Builds chips only for two or more languages; with zero or one the row stays as it was. Chips
     * exist only once: if the group already has children, for example after a chip-triggered
     * reload, the method returns before re-inflating or re-attaching the listener.
     */
    public final void showChips(Set<String> langs) {
        if (langs.size() != 0 && langs.size() != 1) {
            chipLayout.setVisibility(View.VISIBLE);
            if (chipGroup.getChildCount() > 0) {
                return;
            }

            int position = 0;
            for (String lang : langs) {
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.layout_chip, null);
                // Ids start at 10000 so chips get predictable unique ids; the tag holds the
                // language key used to look the chart back up.
                chip.setId(10000 + position);
                chip.setTag(lang);
                if (position == 0) {
                    chip.setChecked(true);
                    // The selected chip is made unclickable so tapping it again cannot uncheck it
                    // and leave no selection.
                    chip.setClickable(false);
                }
                AppUtils.applyFont(getContext(), chip, "Roboto-Regular.ttf");
                // The chip label is the display name from the connector's catalog-language map for
                // this language key.
                chip.setText((String) BaselineApplication.instance.getConnector().getCatalogLanguages().get(lang));
                chipGroup.addView(chip);
                position++;
            }
        } else {
            return;
        }

        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Chip chip = group.findViewById(group.getCheckedChipId());
            if (chip != null) {

                // Re-enables every chip, then locks the newly checked one, keeping exactly one
                // selected chip unclickable.
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setClickable(true);

                }
                chip.setChecked(true);
                chip.setClickable(false);

                if (chip.getTag() != null) {
                    this.language = chip.getTag().toString();
                    loadingDialog.show();
                    // Loads the chart stored for the tapped chip's language; because that id
                    // differs from itemId, the reply is rendered directly.
                    loadArtist(chartsByLanguage.get(chip.getTag() + "").getId());
                }

                TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(language));

            }
        });

    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) maxScroll;
        resolveScreenName();
        String s = "onOffsetChanged percentage = " + percentage;
        if (percentage == 1f && collapsed) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            collapsed = !collapsed;
        } else if (percentage < 1f && !collapsed) {
            toolbarHeaderView.setVisibility(View.GONE);
            collapsed = !collapsed;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

        }
    }
}
