/*
 * Drives a RecyclerView of discover cards, one per ItemConfig. Each item's type number chooses
 * both the holder class built in onCreateViewHolder and the branch that fills it in
 * onBindViewHolder. Binding first sets the parts every card shares: the see-all button, the next
 * button, the title colours and the title text. It then shows an error view, a loading view, or
 * the type-specific content taken from the item's payload. Most content branches build their inner
 * adapters only once per holder, keep them in holder fields, and only reuse or refresh them on
 * later binds. The last recommendation and banner holders created are kept in fields so
 * startAutoScroll can restart their event bus registration and auto scrolling.
 */
package app.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rbt.activity.pager.TabFragmentPagerAdapter;
import app.ui.home.TrendingStackFragment;
import app.home.cards.AzaanStackCard;
import app.home.cards.BannerCardFragment;
import app.home.cards.BannerPageListener;
import app.home.cards.BaseCardHolder;
import app.home.cards.FreeTunesCard;
import app.home.cards.NameTuneHolder;
import app.home.cards.PlaceholderHolder;
import app.home.cards.ProfileTuneHolder;
import app.home.cards.RecommendationHolder;
import app.home.cards.ShuffleCard;
import app.home.cards.TrendingStackHolder;
import app.pricing.ItemConfig;
import app.prefs.AppPreferences;
import app.ui.Token;
import app.ui.TypedSharedElementCallback;
import app.player.state.PlaybackState;
import app.image.circle.AppUtils;
import app.image.circle.GridSpacingItemDecoration;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Card adapter whose view types are the ItemConfig type numbers. Clicks on a card's next button
 * are reported through CardActionListener.
 */
public class DiscoverStackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Token
{
    /**
     * Assigned as given, not copied, so the caller and the adapter share one list. Indexes here
     * are adapter positions, and each entry's type is returned as its view type.
     */
    public List<ItemConfig> items;
    /**
     * Null until a caller assigns it. The next-button handler checks for null when the click
     * happens, so the listener can be set after binding.
     */
    public CardActionListener listener;

    /**
     * context and inflater stay null until the first onCreateViewHolder call takes them from the
     * parent RecyclerView. onBindViewHolder reads context for text colours, which works because
     * RecyclerView creates a holder before it binds one.
     */
    public Context context;
    /**
     * Passed unchanged to every card holder constructor in onCreateViewHolder.
     */
    public FragmentManager imageManager;
    public LayoutInflater inflater;

    /**
     * Keeps reference to latest version of {@link RecommendationHolder}
     */
    public RecommendationHolder recommendationHolder;

    /**
     * Keeps reference to latest version of {@link BannerCardFragment}
     */
    public BannerCardFragment bannerHolder;

    /**
     * Stores only the list and the fragment manager. context, inflater and listener are filled in
     * later.
     */
    public DiscoverStackAdapter (List<ItemConfig> items, FragmentManager imageManager)
    {
        this.items = items;
        this.imageManager = imageManager;
    }

    /**
     * Sets the shared header parts first. It then picks exactly one state: error, loading, or
     * type-specific content. Because holders are recycled, each shared part is set or reset on
     * every bind.
     */
    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder _holder, int position)
    {
        // The cast relies on every holder returned by onCreateViewHolder being a BaseCardHolder,
        // which supplies the header, button, error and loading views used below.
        BaseCardHolder holder =(BaseCardHolder) _holder;
        ItemConfig item = items.get(position);

        if (item.showSeeAll)
        {
            holder.optionButton.setVisibility(View.VISIBLE);
            // A new ProfileItemClickListener is attached on every bind, replacing the one left on
            // this recycled holder.
            holder.optionButton.setOnClickListener(new ProfileItemClickListener(this, holder));
        }
        else
        {
            holder.optionButton.setVisibility(View.GONE);
        }

        if (item.showNextButton)
        {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.nextDiscoverButton.setText(item.nextButtonText);

            if (!item.nextClickDisabled)
            {
                // The position is read at click time, not captured at bind time, because the
                // holder may have moved or been rebound since. getAdapterPosition returns -1
                // (RecyclerView.NO_POSITION) while no position is known, and the check skips that
                // case.
                holder.nextDiscoverButton.setOnClickListener(v -> {
                    if (this.listener != null && holder.getAdapterPosition() >= 0)
                    {
                        listener.onCardClicked(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                    }
                });
            }
            else
            {
                // Clearing the handler matters on recycled holders, which can still carry one from
                // an earlier item that had clicks enabled.
                holder.nextDiscoverButton.setOnClickListener(null);
            }
        }
        else
        {
            holder.buttonLayout.setVisibility(View.GONE);
        }

        // textColor holds a colour resource id, and 0 means none. In that case the colours already
        // on the views are left unchanged.
        if (item.textColor != 0)
        {
            holder.titleText.setTextColor(
                    context.getResources().getColor(item.textColor)
            );

            holder.subtitleText.setTextColor(
                    context.getResources().getColor(item.textColor)
            );
        }

        holder.titleText.setText(item.title);
        holder.subtitleText.setText(item.subTitle);

        // Error takes priority: an item with both hasError and loading set shows the error, and
        // its content branch is never reached.
        if (item.hasError)
        {
            String errorMessage = item.errorMessage;
            // When the holder has no cardStack, nothing in this branch runs, so the card keeps
            // whatever it showed before.
            if (holder.cardStack != null)
            {
                if (holder.cardStack.getChildCount() > 0)
                {
                    // Emptying the stack and adding back only the holder's loadingView removes the
                    // card's content view from it.
                    holder.cardStack.removeAllViews();
                }

                if (holder.loadingView != null)
                {
                    holder.cardStack.addView(holder.loadingView);
                }

                holder.titleText.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
                // Title, subtitle and spinner are hidden so the error text is the only visible
                // part of the card body.
                holder.progressBar.setVisibility(View.GONE);

                holder.errorText.setVisibility(View.VISIBLE);
                holder.errorText.setText(errorMessage);
            }
        }
        else if (item.loading)
        {
            // A loading item skips its payload completely; the content is filled only on a later
            // bind where loading is false.
            holder.showLoading();
        }
        else
        {
            // type is the same number getItemViewType returned, so each case can cast to the
            // holder class onCreateViewHolder built for it. These case numbers must stay in step
            // with that switch.
            switch (items.get(position).type)
            {
                case 3: // profile tunes
                    ProfileTuneHolder profileTuneHolder = (ProfileTuneHolder)holder;
                    // instanceof is false for null, so a null or wrongly typed payload skips
                    // filling entirely, including showContent.
                    if (item.payload instanceof List)
                    {
                        List<RingBackToneDTO> tunes = (List<RingBackToneDTO>) item.payload;
                        profileTuneHolder.showContent();

                        if (tunes != null && tunes.size() > 0)
                        {
                            // The inner list and adapter are built only while profileTunes is
                            // empty. Once filled, later binds leave them as they are, even if the
                            // payload list changed.
                            if (profileTuneHolder.profileTunes.size() < 1)
                            {
                                // A new ArrayList is filled, so the inner adapter works on the
                                // holder's own list rather than on the payload list.
                                profileTuneHolder.profileTunes = new ArrayList<>();
                                profileTuneHolder.profileTunes.addAll(tunes);

                                ProfileTuneAdapter mAdapter = new ProfileTuneAdapter(
                                        profileTuneHolder.profileTunes, profileTuneHolder.itemListener);

                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(profileTuneHolder.context);

                                profileTuneHolder.recyclerView.setLayoutManager(mLayoutManager);
                                profileTuneHolder.recyclerView.setAdapter(mAdapter);
                            }
                        }
                    }
                    break;

                case 5: // music shuffle
                    ShuffleCard shuffleCardHolder = (ShuffleCard)holder;

                    // Any other payload type leaves the shuffle card as it was.
                    if (item.payload instanceof ChartItemDTO)
                    {
                        ChartItemDTO chartItem = (ChartItemDTO) item.payload;
                        shuffleCardHolder.showChart(chartItem);
                    }
                    break;

                case 6: // recommendations
                    RecommendationHolder recommendationCardHolder = (RecommendationHolder)holder;
                    if (item.payload instanceof RecommendationDTO)
                    {
                        RecommendationDTO recommendation = (RecommendationDTO) item.payload;
                        recommendationCardHolder.showContent();

                        if (recommendation != null && recommendation.getItems() != null &&
                            recommendation.getItems().size() > 0)
                        {
                            // The whole DTO is kept on the holder, while only the trimmed list
                            // below feeds the grid.
                            recommendationCardHolder.recommendation = recommendation;

                            // takeFirst is given a count of 4 to pick the recommendation entries
                            // shown in the grid.
                            List<RingBackToneDTO> recommends = AppUtils.takeFirst(
                                    recommendation.getItems(), 4);

                            // Initial setup required
                            if (recommendationCardHolder.recommendations.size() < 1)
                            {
                                // The holder's own list is filled and handed to StoreTrackAdapter.
                                // Later refreshes change this same list in place and call
                                // notifyDataSetChanged instead of building a new adapter.
                                recommendationCardHolder.recommendations.addAll(recommends);

                                recommendationCardHolder.recommendationsHelper = new StoreTrackAdapter(
                                        "Recommendation card",
                                        recommendationCardHolder.fragmentManager,
                                        recommendationCardHolder.recommendations,
                                        recommendationCardHolder.itemListener
                                );

                                // The helper registers on the event bus right after it is created.
                                // startAutoScroll calls the same method again for the latest
                                // recommendation holder.
                                recommendationCardHolder.recommendationsHelper.registerEventBus();
                                recommendationCardHolder.recommendationsHelper.setSkipMargins(true);

                                recommendationCardHolder.recyclerView.setHasFixedSize(true);
                                recommendationCardHolder.recyclerView.setAnimation(null);
                                recommendationCardHolder.recyclerView.setLayoutManager(
                                        new GridLayoutManager(
                                                recommendationCardHolder.context, 2, LinearLayoutManager.VERTICAL, false));

                                // getDimension returns pixels as a float, and the int cast drops
                                // the fraction before the value becomes the grid gap.
                                int spacing = (int)recommendationCardHolder.context.getResources()
                                        .getDimension(R.dimen.recommendation_card_item_margin);

                                recommendationCardHolder.recyclerView.addItemDecoration(
                                        new GridSpacingItemDecoration(2, spacing)
                                );

                                recommendationCardHolder.recyclerView.setAdapter(recommendationCardHolder.recommendationsHelper);
                            }
                            else
                            {
                                // Both delays are whole seconds from integer division, so 2999 ms
                                // counts as 2.
                                long thisAdapterDelay = ((System.currentTimeMillis() -
                                        recommendationCardHolder.timestamp) / 1000L);

                                // If the preference is missing, 0L is read, which makes this delay
                                // the full time since the epoch, far above 2.
                                long upstreamAdapterDelay = ((System.currentTimeMillis() - AppPreferences.getInstance().preferences
                                        .getLong("recommendation_last_update_timestamp", 0L))) / 1000L;

                                // The tiles are replaced when this holder was last bound more than
                                // 2 s ago, or when the stored update is under 2 s old. Example:
                                // bound 5 s ago gives 5 > 2 and refreshes. Bound 1 s ago with an
                                // update 10 s old meets neither condition, so the current tiles
                                // stay.
                                if ((thisAdapterDelay > 2L) || (upstreamAdapterDelay < 2L))
                                {
                                    recommendationCardHolder.recommendations.clear();
                                    recommendationCardHolder.recommendations.addAll(recommends);

                                    recommendationCardHolder.recommendationsHelper.notifyDataSetChanged();
                                }
                            }

                            // Stamped on every bind that had items, including the first setup, so
                            // the 2-second test above measures from the latest bind.
                            recommendationCardHolder.timestamp = System.currentTimeMillis();
                        }
                    }
                    break;

                case 7: // banner
                    BannerCardFragment bannerCard = (BannerCardFragment)holder;

                    // A null or non-List payload skips the banner card entirely.
                    if (item.payload instanceof List)
                    {
                        List banners = (List) item.payload;
                        bannerCard.showContent();

                        if (banners != null && banners.size() > 0)
                        {
                            // Setup runs only while the holder has no adapter. Once one exists,
                            // banner lists from later binds are not applied by this branch.
                            if (bannerCard.adapter == null)
                            {
                                // The padding below goes into this new list, so the payload list
                                // keeps its original length.
                                bannerCard.banners = new ArrayList<>();
                                bannerCard.banners.addAll(banners);

                                int viewPagerPosition;
                                if (bannerCard.banners.size() == 1)
                                {
                                    // A single banner gets no wrap copies, no looping, no dot
                                    // count and no page listener, and it starts at page 0.
                                    viewPagerPosition = 0;
                                    bannerCard.adapter = new BannerPagerAdapter(
                                            "Banner card", ((AppCompatActivity) bannerCard.context2)
                                            .getSupportFragmentManager(), bannerCard.banners
                                    );

                                    bannerCard.viewPager.setAdapter(bannerCard.adapter);
                                    bannerCard.pageIndicator.attachToPager(bannerCard.viewPager);
                                }
                                else
                                {
                                    // The chosen start page depends only on whether the API locale
                                    // string contains "ar".
                                    String locale = AppUtils.getDesiredApiLocale(
                                            BaselineApplication.instance.getApplicationContext());

                                    // Determine strategy based on available locale
                                    if (locale.contains("ar"))
                                    {
                                        // This index is taken from the count before the two wrap
                                        // copies are added. With three banners it is 3, and in the
                                        // padded list [C,A,B,C,A] index 3 is C, the last real banner.
                                        viewPagerPosition = bannerCard.banners.size();
                                    }
                                    else
                                    {
                                        // Page 1 is the first real banner, because index 0 will
                                        // hold a wrap copy of the last one.
                                        viewPagerPosition = 1;
                                    }

                                    // Two wrap copies let the pager loop. The first banner is
                                    // appended, then the banner now at size-2, the original last
                                    // one, is inserted at the front. Example: [A,B,C] becomes
                                    // [A,B,C,A] and then [C,A,B,C,A]. The append must come first
                                    // for size-2 to land on C.
                                    bannerCard.banners.add(bannerCard.banners.get(0));
                                    bannerCard.banners.add(0, bannerCard.banners.get(bannerCard.banners.size() - 2));

                                    bannerCard.adapter = new BannerPagerAdapter(
                                            "Banner card", ((AppCompatActivity) bannerCard.context2)
                                            .getSupportFragmentManager(), bannerCard.banners
                                    );

                                    bannerCard.viewPager.setAdapter(bannerCard.adapter);
                                    // The limit is the padded count plus one, 6 for three banners,
                                    // so every banner page stays created.
                                    bannerCard.viewPager.setOffscreenPageLimit(bannerCard.banners.size() + 1);

                                    // Dot count is half the page count, kept within 5..9 and made odd
                                    int visibleDotCount = (bannerCard.banners.size() / 2);
                                    // Example: three banners pad to 5 pages, 5/2 is 2, which is
                                    // raised to 5. Sixteen pages give 8, made odd as 9. Twenty-two
                                    // pages give 11, which is cut to 9.
                                    if (visibleDotCount < 5)
                                    {
                                        visibleDotCount = 5;
                                    }
                                    else if (visibleDotCount > 9)
                                    {
                                        visibleDotCount = 9;
                                    }

                                    if ((visibleDotCount % 2) == 0)
                                    {
                                        ++visibleDotCount;
                                    }

                                    bannerCard.pageIndicator.setVisibleDotCount(visibleDotCount);

                                    bannerCard.pageIndicator.attachToPager(bannerCard.viewPager);
                                    // Looping is switched on only in the multi-banner case, after
                                    // the indicator is attached to the pager.
                                    bannerCard.pageIndicator.setLooped(true);

                                    // Added only in the looped case. The single-banner pager gets
                                    // no page listener here.
                                    bannerCard.viewPager.addOnPageChangeListener(
                                            new BannerPageListener(bannerCard)
                                    );
                                }

                                // Set initial position and load the banner image at that position
                                bannerCard.viewPager.setCurrentItem(viewPagerPosition, false);
                                // The image comes from the padded list at the same index the pager
                                // was moved to, so both show one banner. The width passed is the
                                // screen width divided by AppConstant.scaleFactor, cast to int.
                                AppUtils.loadImageWithCrop(
                                        bannerCard.bannerImage,
                                        bannerCard.banners.get(viewPagerPosition).getImageURL(),
                                        (int)(AppUtils.getScreenWidth(bannerCard.context) / AppConstant.scaleFactor),
                                        false
                                );

                                // Reinitialize autoScroll
                                bannerCard.restartAutoScroll();
                                // The pager layout is shown only after its adapter, page, image
                                // and auto scroll are all set.
                                bannerCard.viewpagerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                case 2: // trending
                    TrendingStackHolder trendingCard = (TrendingStackHolder)holder;
                    if (item.payload instanceof List)
                    {
                        List<RingBackToneDTO> trendingStack = (List<RingBackToneDTO>) item.payload;
                        trendingCard.showContent();

                        if (trendingStack != null && trendingStack.size() > 0)
                        {
                            // The trending and azaan branches below follow the same steps, each
                            // with its own holder's pager, listener, state list and adapter.
                            trendingCard.pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

                            // Removing before adding keeps the one listener from being registered
                            // twice when the same holder is bound again.
                            trendingCard.pager.removeOnPageChangeListener(trendingCard.pageChangeListener);
                            trendingCard.pager.addOnPageChangeListener(trendingCard.pageChangeListener);
                            // The offscreen limit equals the tune count, so every tune page is
                            // kept created.
                            trendingCard.pager.setOffscreenPageLimit(trendingStack.size());

                            // One new PlaybackState per tune is appended to playStates. That list
                            // is not cleared here, so it grows with each bind that reaches this
                            // point.
                            List<PlaybackState> states = new ArrayList<>();
                            for (int index = 0; index < trendingStack.size(); ++index)
                            {
                                states.add(new PlaybackState());
                            }

                            trendingCard.playStates.addAll(states);

                            TabFragmentPagerAdapter cardData = trendingCard.pagerAdapter;

                            // The holder's pager adapter is emptied and refilled rather than
                            // replaced. Its titles and fragments lists stay parallel, with one
                            // null title per fragment.
                            cardData.titles.clear();
                            cardData.fragments.clear();

                            for (RingBackToneDTO dto : trendingStack)
                            {
                                TrendingStackFragment fragment = new TrendingStackFragment();
                                Bundle fragmentArg = new Bundle();
                                fragmentArg.putSerializable("key:data-item", dto);
                                fragment.setArguments(fragmentArg);

                                // The count is read before the add, so it equals the index this
                                // fragment will take: 0, 1 and 2 for three tunes. The same count
                                // picks its PlaybackState, so fragment i always gets playStates
                                // entry i, counted from the start of that list.
                                int fragmentPosition = cardData.getCount();

                                PlaybackState state = trendingCard.playStates
                                        .get(cardData.getCount());

                                TypedSharedElementCallback<RingBackToneDTO> listener =
                                        trendingCard.cardClickListener;

                                fragment.position = fragmentPosition;
                                fragment.playbackState = state;
                                fragment.itemClickListener = listener;

                                cardData.titles.add(null);
                                cardData.fragments.add(fragment);
                            }

                            // The adapter is set again after refilling so the pager rebuilds its
                            // pages from the new fragment list.
                            trendingCard.pager.setAdapter(cardData);
                            trendingCard.pageIndicator.attachToPager(trendingCard.pager);

                            if (cardData.getCount() > 0)
                            {
                                int viewPagerPosition;
                                // Unlike the azaan branch, this one reads the locale from the
                                // application context and checks it for null.
                                String locale = AppUtils.getDesiredApiLocale(
                                        BaselineApplication.instance.getApplicationContext());

                                // Determine strategy based on available locale
                                if (locale != null && locale.contains("ar"))
                                {
                                    // This is the last page index.
                                    viewPagerPosition = (cardData.getCount() - 1);
                                }
                                else
                                {
                                    // Otherwise the pager keeps its current page, and the
                                    // setCurrentItem call below then leaves it where it is.
                                    viewPagerPosition = trendingCard.pager.getCurrentItem();
                                }

                                trendingCard.pager.setCurrentItem(viewPagerPosition);
                                // showCard is posted so it runs after the pager has handled the
                                // new adapter and page.
                                trendingCard.pager.post(() -> { trendingCard.showCard(viewPagerPosition); });
                            }
                        }
                    }
                    break;

                case 4: // name tunes
                    NameTuneHolder nameTuneHolder = (NameTuneHolder)holder;
                    // The tune list is cast, but nothing below reads it. The card gets fixed voice
                    // names and the language config from the connector.
                    if (item.payload instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<RingBackToneDTO> tunes = (List<RingBackToneDTO>) item.payload;
                        nameTuneHolder.showContent();
                        // The pickers offer what the create-name-tune sheet offers: its voices and the name-tune languages.
                        nameTuneHolder.artistNames = Arrays.asList("Male", "Female");
                        nameTuneHolder.languageNames = BaselineApplication.instance.getConnector().getNameTuneConfig();
                        // languageCodes is set to the same list object as languageNames, so both
                        // read one list.
                        nameTuneHolder.languageCodes = nameTuneHolder.languageNames;
                    }
                    break;

                case 8: // azaan tunes
                    AzaanStackCard azaanCardHolder = (AzaanStackCard)holder;

                    if (item.payload instanceof List)
                    {
                        List<RingBackToneDTO> azaanStack = (List<RingBackToneDTO>) item.payload;
                        azaanCardHolder.showContent();

                        if (azaanStack != null && azaanStack.size() > 0)
                        {
                            azaanCardHolder.viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

                            azaanCardHolder.viewPager.removeOnPageChangeListener(azaanCardHolder.pageListener);
                            azaanCardHolder.viewPager.addOnPageChangeListener(azaanCardHolder.pageListener);
                            // The offscreen limit equals the tune count, so every azaan page is
                            // kept created.
                            azaanCardHolder.viewPager.setOffscreenPageLimit(azaanStack.size());

                            List<PlaybackState> states = new ArrayList<>();
                            for (int index = 0; index < azaanStack.size(); ++index)
                            {
                                states.add(new PlaybackState());
                            }

                            // As in the trending branch, itemStates is appended to and not
                            // cleared, and fragment i takes entry i.
                            azaanCardHolder.itemStates.addAll(states);

                            TabFragmentPagerAdapter cardData = azaanCardHolder.adapter;

                            cardData.titles.clear();
                            cardData.fragments.clear();

                            for (RingBackToneDTO dto : azaanStack)
                            {
                                TrendingStackFragment fragment = new TrendingStackFragment();
                                Bundle fragmentArg = new Bundle();
                                fragmentArg.putSerializable("key:data-item", dto);
                                fragment.setArguments(fragmentArg);

                                // Read before the add, so this count becomes the fragment's
                                // position and the index of its PlaybackState.
                                int fragmentPosition = cardData.getCount();

                                PlaybackState state = azaanCardHolder.itemStates
                                        .get(cardData.getCount());

                                TypedSharedElementCallback<RingBackToneDTO> listener =
                                        azaanCardHolder.itemListener;

                                fragment.position = fragmentPosition;
                                fragment.playbackState = state;
                                fragment.itemClickListener = listener;

                                cardData.titles.add(null);
                                cardData.fragments.add(fragment);
                            }

                            // Reassigned after refilling so the pager rebuilds its pages from the
                            // new fragment list.
                            azaanCardHolder.viewPager.setAdapter(cardData);
                            azaanCardHolder.pageIndicator.attachToPager(azaanCardHolder.viewPager);

                            if (cardData.getCount() > 0)
                            {
                                int viewPagerPosition;
                                // The locale comes from the holder's context here, not from the
                                // application context, and is not checked for null.
                                String locale = AppUtils.getDesiredApiLocale(azaanCardHolder.context);

                                // Determine strategy based on available locale
                                if (locale.contains("ar"))
                                {
                                    viewPagerPosition = (cardData.getCount() - 1);
                                }
                                else
                                {
                                    viewPagerPosition = azaanCardHolder.viewPager.getCurrentItem();
                                }

                                // Unlike the trending branch, the pager is not moved with
                                // setCurrentItem; only onPageChanged is posted with the chosen
                                // index.
                                azaanCardHolder.viewPager.post(() -> {
                                    azaanCardHolder.onPageChanged(viewPagerPosition);
                                });
                            }
                        }
                    }
                    break;

                case 9: // free tunes
                    FreeTunesCard freeTunesCardHolder = (FreeTunesCard)holder;
                    if (item.payload instanceof DynamicChartItemDTO)
                    {
                        DynamicChartItemDTO chartItem = (DynamicChartItemDTO) item.payload;
                        freeTunesCardHolder.showContent();

                        // chartItem is the payload object itself, so the name and type set next
                        // also change this item's payload.
                        freeTunesCardHolder.chartItem = chartItem;
                        freeTunesCardHolder.chartItem.setChart_name(freeTunesCardHolder.activityContext.getString(R.string.card_title_free_tunes));
                        freeTunesCardHolder.chartItem.setType("chart_type:free_tunes");

                        List<RingBackToneDTO> trendingTunes = chartItem.getItems();

                        // With a null or empty item list, showContent has already run but the grid
                        // is not built.
                        if (trendingTunes != null && trendingTunes.size() > 0)
                        {
                            // Take the sub-list of size 4
                            if (freeTunesCardHolder.tunes.size() < 1)
                            {
                                // Built only while tunes is empty. Later binds keep the first list
                                // and adapter.
                                freeTunesCardHolder.tunes.addAll(AppUtils.takeFirst(trendingTunes, 4));
                                freeTunesCardHolder.adapter = new StoreTrackAdapter(
                                        "Free card", freeTunesCardHolder.fragmentManager,
                                        freeTunesCardHolder.tunes, freeTunesCardHolder.itemListener
                                );

                                // Unlike the recommendation helper, this adapter is not registered
                                // on the event bus here.
                                freeTunesCardHolder.adapter.setSkipMargins(true);

                                freeTunesCardHolder.recyclerView.setHasFixedSize(true);
                                freeTunesCardHolder.recyclerView.setAnimation(null);
                                freeTunesCardHolder.recyclerView.setLayoutManager(
                                        new GridLayoutManager(
                                                freeTunesCardHolder.context, 2, LinearLayoutManager.VERTICAL, false));

                                // The same recommendation_card_item_margin dimension is used, so
                                // both grids get the same gap.
                                int spacing = (int)freeTunesCardHolder.context.getResources()
                                        .getDimension(R.dimen.recommendation_card_item_margin);

                                freeTunesCardHolder.recyclerView.addItemDecoration(
                                        new GridSpacingItemDecoration(2, spacing)
                                );

                                freeTunesCardHolder.recyclerView.setAdapter(freeTunesCardHolder.adapter);
                            }
                        }
                    }
                    break;

                // Types without a case, whose holders are PlaceholderHolder, bind only the shared
                // header parts.
                default:
                    break;
            }
        }
    }

    /**
     * Starts this adapter {@link RecommendationHolder}
     * and {@link BannerCardFragment}
     */
    public void startAutoScroll ()
    {
        // The helper is set only by a recommendation bind that had items, so the null checks cover
        // holders that were never created or never filled.
        if (recommendationHolder != null &&
            recommendationHolder.recommendationsHelper != null)
        {
            recommendationHolder.recommendationsHelper.registerEventBus();
        }

        // restartAutoScroll is called only when the latest banner holder exists and has a pager.
        if (bannerHolder != null && bannerHolder.viewPager != null)
        {
            bannerHolder.restartAutoScroll();
        }
    }

    @Override
    public int getItemCount ()
    {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType (int position)
    {
        // The item's type number is the view type, so items with equal types share recycled
        // holders.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        // Context and inflater come from the first parent seen and are reused for every later
        // call.
        if (inflater == null)
        {
            context = parent.getContext();
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Inflate the card and loading layouts
        View stackView = inflater
                .inflate(R.layout.layout_discover_stack_item_card, parent, false);

        // Each holder gets its own loading layout alongside the card layout, inflated whatever the
        // view type.
        View loadingCard = inflater
                .inflate(R.layout.layout_discover_stack_item_loading, parent, false);

        BaseCardHolder result = null;

        switch (viewType)
        {
            case 2: // trending
                View trendingStackView = inflater
                        .inflate(R.layout.layout_discover_stack_content_trending, parent, false);

                result = new TrendingStackHolder(context, stackView,
                        loadingCard, trendingStackView, imageManager);
                break;

            case 6: // recommendations
                View recommendationStackView = inflater
                        .inflate(R.layout.layout_discover_stack_recommendations, parent, false);

                // The field is overwritten for each new recommendation holder, and refresh runs
                // before the holder is ever bound.
                recommendationHolder = new RecommendationHolder(context, stackView,
                        loadingCard, recommendationStackView, imageManager);

                recommendationHolder.refresh();
                result = recommendationHolder;
                break;

            case 7: // banner
                View bannerStackView = inflater
                        .inflate(R.layout.layout_discover_stack_banner, parent, false);

                bannerHolder = new BannerCardFragment(context, stackView,
                        loadingCard, bannerStackView, imageManager);

                // resumeAutoScroll runs at creation, before the pager has an adapter. The first
                // bind with banners later calls restartAutoScroll.
                bannerHolder.resumeAutoScroll();
                result = bannerHolder;
                break;

            case 5: // music shuffle
                View shuffleStackView = inflater
                        .inflate(R.layout.layout_discover_stack_music_shuffle, parent, false);

                result = new ShuffleCard(context, stackView,
                        loadingCard, shuffleStackView, imageManager);
                break;

            case 4: // name tunes
                View nameTunesStackView = inflater
                        .inflate(R.layout.layout_discover_stack_name_tunes, parent, false);

                result = new NameTuneHolder(context, stackView,
                        loadingCard, nameTunesStackView, imageManager);
                break;

            case 3: // profile tunes
                View profileTunesStackView = inflater
                        .inflate(R.layout.layout_discover_stack_profile_tune, parent, false);

                result = new ProfileTuneHolder(context, stackView,
                        loadingCard, profileTunesStackView, imageManager);
                break;

            case 8: // azaan tunes
                View azaanStackView = inflater
                        .inflate(R.layout.layout_discover_stack_content_azaan, parent, false);

                result = new AzaanStackCard(context, stackView,
                        loadingCard, azaanStackView, imageManager);
                break;

            case 9: // free tunes
                View freeStackView = inflater
                        .inflate(R.layout.layout_discover_stack_free_tunes, parent, false);

                result = new FreeTunesCard(context, stackView,
                        loadingCard, freeStackView, imageManager);
                break;

            default:
                // Types without a case get a PlaceholderHolder with null in place of a content
                // view.
                result = new PlaceholderHolder(context, stackView, loadingCard, null);
                break;
        }

        return result;
    }

    /**
     * Receives card events from this adapter. In the code here, only onCardClicked is invoked,
     * from the next button.
     */
    public interface CardActionListener
    {
        void onCardChanged (int position, ItemConfig item);

        void onCardClicked (int position, ItemConfig item);

        /**
         * Defaults to onCardClicked, so an implementer that does not override this method treats a
         * selection as a click.
         */
        default void onItemSelected (int position, ItemConfig item)
        {
            onCardClicked(position, item);
        }
    }
}
