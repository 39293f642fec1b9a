/*
 * Runs the main home screen: a four-page ViewPager (discover, store, activity and profile
 * fragments) kept in step with a bottom navigation bar and a toolbar whose look and menu items
 * change per page. handleIntent picks the starting page from remote config and the launching
 * intent. setupListeners builds the pager, and setupBottomNavigation checks the matching nav item.
 * Every page change, whether from a nav tap or a swipe, reaches onPageSelected. That method
 * refreshes the page's fragment, shows first-run coach marks once the page's fragment reports
 * ready and consent allows, may prompt for a rating on the store page, and shows or hides the
 * blocking snackbar. The readiness flags and tab-state fields let a fragment's ready signal and
 * the user's first visit to its page arrive in either order.
 */
package com.vallevel.rbt.baseline.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.image.circle.AppUtils;
import app.activity.callbacks.HomeChildInfoCallback;
import app.activity.callbacks.HomeDialogListener;
import app.ui.base.BaseActivity;
import app.rbt.activity.pager.TabFragmentPagerAdapter;
import app.ui.Trigger;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.ui.callback.ConfirmationListener;
import app.ui.confirmation.RatingDialog;
import app.model.holder.StateFlag;
import app.model.holder.SwitchFlag;
import app.zendanix.tuneplans.AcceptGiftSheet;
import app.zendanix.tuneplans.CallerTunePlansFragment2;
import app.ui.home.HelperFragment;
import app.ui.home.HelperFragment2;
import app.ui.home.ProfileFragment;
import app.ui.home.ShuffleListFragment;
import app.ui.home.StoreHomeFragment;
import app.ui.home.TrendingFragment;
import app.ui.base3.BaseFragment;
import app.prefs.AppPreferences;
import b.h.k.a.receiver.ReceiverManager;
import app.image.circle.AppState;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Baseline2DTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UserStatusActionDataModel;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.NewFeatureHandler$AppFeature;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as item binder for its fragments and as listener for the store list fragment; of those
 * callbacks, only bindTarget, onPrimaryAction and onSecondaryAction have effect.
 */
public class HomeActivity extends BaseActivity implements BaseFragment.ItemBinder<BaseFragment, Object>, ShuffleListFragment.Listener {

  public ViewPager viewPager;
  public BottomNavigationView bottomNavigation;
  public Menu optionsMenu;
  public MenuItem selectedMenuItem;
  public AppBarLayout appBarLayout;
  public LinearLayout homeLayout;

  /**
   * setupListeners creates and adds a page only while its field is still null.
   */
  public HelperFragment profileFragment;
  public TrendingFragment discoverFragment;
  public StoreHomeFragment storeFragment;
  public HelperFragment2 activityFragment;
  public AppSnackBar blockSnackBar;

  /**
   * Page index to open first; handleIntent sets it, and setupViews, setupListeners,
   * setupBottomNavigation and onCreateOptionsMenu read it.
   */
  public int defaultTab = 0;
  public Trigger discoverReadyCallback;
  public Trigger storeReadyCallback;
  /**
   * Set by the readiness callbacks and checked in onPageSelected, so a coach mark appears
   * whichever comes last: the fragment being ready or the user visiting its page.
   */
  public boolean discoverReady = false;
  public boolean storeReady = false;
  /**
   * Stay -1 until their page is first selected in onPageSelected, and are never reset afterwards.
   */
  public int homeTabState = -1;
  public int storeTabState = -1;

  /**
   * Sent to the discover fragment as an argument; handleIntent may replace it with a value from
   * the intent.
   */
  public int discoverStackItemType = 2;

  @Override
  public int getLayoutResId() {
    return R.layout.activity_home;
  }

  @Override
  public void initViews() {
    viewPager = findViewById(R.id.viewpager_main);
    bottomNavigation = findViewById(R.id.bottom_nav_view_main);
    appBarLayout = findViewById(R.id.app_bar_layout);
    homeLayout = findViewById(R.id.layout_home_main);


    // The store fragment fires this through storeConfig. The coach mark shows here only if the
    // store page was already visited; otherwise onPageSelected shows it on the first visit.
    storeReadyCallback = () -> {
      storeReady = true;
      if (storeTabState == 1) {
        showStoreCoachMark();
      }
    };

    // Checks getDefaultTabIndex, not the defaultTab field, so an intent that overrides the start
    // page does not count as a visit to page 0.
    discoverReadyCallback = () -> {
      discoverReady = true;
      if (homeTabState == 0 || getDefaultTabIndex() == 0) {
        showDiscoverCoachMark();
      }
    };
    // While the consent prompt is pending, both coach mark methods return early. Firing both
    // callbacks after an answer marks the tabs ready and retries the coach marks. On decline, the
    // accepted flag stays false, so the retry still returns early.
    boolean isGDPRShown = AppPreferences.getInstance().preferences.getBoolean("app_gdpr_notification_shown", false);
    // The prompt appears at most once, because both answers store the shown flag.
    if (AppFeatureConfig.isGRPREnabled2() && !isGDPRShown) {
      DialogHelper.showYesNoDialog(
          getContext(),
          getString(R.string.gdpr_title),
          getString(R.string.gdpr_message),
          getString(R.string.gdpr_ok),
          getString(R.string.gdpr_cancel),
          false,
          new ConfirmationListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
              // Declining also turns off analytics and posts SwitchFlag(false), besides recording
              // that consent was refused.
              EventBus.getDefault().post(new SwitchFlag(false));
              SharedPreferences.Editor editor = AppPreferences.getInstance().sharedPreferences.edit();
              editor.putBoolean("app_gdpr_notification_shown", true);
              editor.apply();
              AppPreferences.getInstance().setGdprAccepted(false);
              AppPreferences.getInstance().setAnalyticsEnabled(false);
              AppUtils.refreshAsync(BaselineApplication.instance, false);

              discoverReadyCallback.fire();
              storeReadyCallback.fire();
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
              SharedPreferences.Editor editor = AppPreferences.getInstance().sharedPreferences.edit();
              editor.putBoolean("app_gdpr_notification_shown", true);
              editor.apply();
              AppPreferences.getInstance().setGdprAccepted(true);

              discoverReadyCallback.fire();
              storeReadyCallback.fire();
            }
          }
      );
    }
  }

  @Override
  public void setupViews() {
    setToolbarColor(R.color.toolbar_background, true);
    setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
    setTitleColor(R.color.black);
    updateToolbarForTab(defaultTab);
  }

  /**
   * Maps the configured tab name to a page index after trimming and upper-casing it, so " store "
   * gives 1. A null config, an empty name or an unknown name returns the current defaultTab.
   */
  public final int getDefaultTabIndex() {
    Baseline2DTO baselineDto = BaselineApplication.instance.getConnector().getBaseline2Config();
    if (baselineDto != null) {
      String defaultTabName = baselineDto.getHomeDefaultTab();
      if (!TextUtils.isEmpty(defaultTabName)) {
        switch (defaultTabName.trim().toUpperCase()) {
          case "HOME":
            return 0;
          case "STORE":
            return 1;
          case "ACTIVITY":
            return 2;
          case "PROFILE":
            return 3;
        }
      }
    }
    return defaultTab;
  }

  /**
   * Stops while the consent feature is on and consent has not been given; otherwise it launches
   * only if prefs say the mark has not been shown yet.
   */
  public final void showDiscoverCoachMark() {
    boolean isGDPRAccepted = AppPreferences.getInstance().isGdprAccepted();
    if (AppFeatureConfig.isGRPREnabled2() && !isGDPRAccepted) {
      return;
    }
    if (!AppPreferences.getInstance().isDiscoverCoachMarkShown()) {
      Intent intent = new Intent(getContext(), CoachMarkActivity.class);
      intent.putExtra("coach_mark_type", AppConstant.CoachMarkType.DISCOVER);
      startActivity(intent);
    }
  }

  public final void showStoreCoachMark() {
    boolean isGDPRAccepted = AppPreferences.getInstance().isGdprAccepted();
    if (AppFeatureConfig.isGRPREnabled2() && !isGDPRAccepted) {
      return;
    }
    if (!AppPreferences.getInstance().isStoreCoachMarkShown()) {
      // Any open coach mark screen is finished first, so the store mark replaces it rather than
      // stacking on top.
      final Activity activity = CoachMarkActivity.instance;
      if (activity != null) {
        activity.finish();
      }
      Intent intent = new Intent(getContext(), CoachMarkActivity.class);
      intent.putExtra("coach_mark_type", AppConstant.CoachMarkType.STORE);
      startActivity(intent);
    }
  }

  @Override
  public void loadData(Bundle extras) {
    BaselineApplication.instance.getConnector().updateUserStatus(null);
  }

  @Override
  public void preCreate(Bundle bundle) {

  }

  @Override
  public void setupListeners() {
    // Page indices follow the addFragment order: discover 0, store 1, activity 2, profile 3.
    // selectTab, onPageSelected, updateTitle and updateMenuItems all rely on this order, which
    // holds when all four fields start null.
    TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());

    if (discoverFragment == null) {
      discoverFragment = new TrendingFragment();
      Bundle args = new Bundle();
      args.putInt("key:discover-stack-item-type", discoverStackItemType);
      discoverFragment.setArguments(args);
      // Passes the readiness trigger into the fragment so the fragment can report when it is
      // ready.
      discoverFragment.config = discoverReadyCallback;
      adapter.addFragment(null, discoverFragment);
    }

    if (storeFragment == null) {
      storeFragment = new StoreHomeFragment();
      storeFragment.storeConfig = storeReadyCallback;
      adapter.addFragment(null, storeFragment);
    }

    if (activityFragment == null) {
      activityFragment = new HelperFragment2();
      adapter.addFragment(null, activityFragment);
    }

    if (profileFragment == null) {
      profileFragment = new HelperFragment();
      adapter.addFragment(null, profileFragment);
    }

    // An offscreen limit equal to the page count keeps every page's fragment attached, so the
    // refresh calls in onPageSelected reach live fragments.
    viewPager.setOffscreenPageLimit(adapter.getCount());
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(pageChangeListener);
    // Jumps to the start page without animation; setupBottomNavigation then checks the matching
    // nav item.
    viewPager.setCurrentItem(defaultTab, false);
    BaselineApplication.instance.getConnector().fetchChildInfo(new HomeChildInfoCallback(this));
    setupBottomNavigation();
  }

  /**
   * Returning false tells BottomNavigationView not to mark the item itself, since selectTab has
   * already checked it.
   */
  public BottomNavigationView.OnNavigationItemSelectedListener navItemSelectedListener
      = item -> {
    selectTab(item);
    return false;
  };

  /**
   * Nav ids map to pages as home 0, store 1, activity 2, profile 3. Title and menu are updated
   * directly, and the badge is cleared using the page index as the nav item position, which
   * assumes the menu order matches the pager order.
   */
  public final void selectTab(MenuItem item) {
    item.setChecked(true);
    switch (item.getItemId()) {
      case R.id.action_home: {
        viewPager.setCurrentItem(0);
        updateTitle(0);
        updateMenuItems(0);
        removeBadge(0);
        break;
      }
      case R.id.action_activity: {
        viewPager.setCurrentItem(2);
        updateTitle(2);
        updateMenuItems(2);
        removeBadge(2);
        break;
      }
      case R.id.action_store: {
        viewPager.setCurrentItem(1);
        updateTitle(1);
        updateMenuItems(1);
        removeBadge(1);
        break;
      }
      case R.id.action_profile: {
        viewPager.setCurrentItem(3);
        updateTitle(3);
        updateMenuItems(3);
        removeBadge(3);
        break;
      }
    }
  }

  public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // Unchecks the previously selected item; before any selection it unchecks item 0. The page
      // position doubles as the nav menu index.
      if (selectedMenuItem != null) {
        selectedMenuItem.setChecked(false);
      } else {
        bottomNavigation.getMenu().getItem(0).setChecked(false);
      }
      bottomNavigation.getMenu().getItem(position)
          .setChecked(true);
      selectedMenuItem = bottomNavigation.getMenu().getItem(position);
      updateTitle(position);
      updateMenuItems(position);

      updateToolbarForTab(position);
      // Any playing audio is released on every page change.
      getAudioHelper().release();
      switch (position) {
        case 0 : {
          // Records that the page was visited, which the readiness callbacks check.
          homeTabState = 0;
          if (discoverReady) {
            showDiscoverCoachMark();
          }
          if (discoverFragment != null) {
            discoverFragment.reload();
          }
          break;
        }
        case 1 : {
          storeTabState = 1;
          if (storeReady) {
            showStoreCoachMark();
          }
          if (storeFragment != null) {
            ShuffleListFragment slf = storeFragment.storeFragment;
            if (slf != null) {
              slf.refreshList();
            }
          }
          break;
        }
        case 2 : {
          if (activityFragment != null) {
            activityFragment.releaseHelper();
          }
          break;
        }
        case 3 : {
          if (profileFragment != null) {
            ProfileFragment helperFragment = profileFragment.helperFragment;
            if (helperFragment != null) {
              helperFragment.refreshAppLanguageNotice();
            }
          }
          break;
        }
      }
      // Prompts only on the store page, and only after an earlier "no thanks" whose stored date is
      // more than 30 whole days ago. The day count truncates: 30 days 23 hours gives 30, so no
      // prompt; 31 days gives 31, so the prompt shows. The session flag limits it to once per
      // session.
      if (AppFeatureConfig.isShowRatingDialogFeature2()) {
        if (position == 1
            && AppPreferences.getInstance().sharedPreferences.getBoolean("app_rating_is_no_thanks", false)) {
          long timeDiff = AppPreferences.getInstance().sharedPreferences.getLong("app_rating_no_thanks_date", 0L);
          long systemDate = System.currentTimeMillis();
          boolean isRatingDialogModelShown = AppPreferences.getInstance().sharedPreferences
              .getBoolean("app_rating_shown_in_session", false);
          long diff = TimeUnit.MILLISECONDS.toDays(systemDate - timeDiff);
          if (diff > 30 && !isRatingDialogModelShown) {
            // The saved date moves to now before the dialog shows, so another prompt needs a
            // further 30 days whatever the user answers.
            AppPreferences.getInstance().setRatingNoThanksDate(systemDate);
            AppPreferences.getInstance().setRatingShownInSession(true);
            Context context = getContext();
            RatingDialog.RatingListener listener = new RatingDialog.RatingListener() {
              @Override
              public void onRateNow() {
                Context context = getContext();
                AppPreferences.getInstance().setAppRated(true);
                AppPreferences.getInstance().setRatingRemindLater(false);
                AppPreferences.getInstance().setRatingNoThanks(false);
                // Tries the market scheme first; if no activity handles it, opens the store web
                // page instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                  startActivity(rateAppIntent);
                } catch (ActivityNotFoundException e) {
                  startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
              }

              @Override
              public void onRemindLater() {
                Context context = getContext();
                AppPreferences.getInstance().setAppRated(false);
                AppPreferences.getInstance().setRatingRemindLater(true);
                AppPreferences.getInstance().setRatingNoThanks(false);
              }

              @Override
              public void onNoThanks() {
                Context context = getContext();
                AppPreferences.getInstance().setAppRated(false);
                AppPreferences.getInstance().setRatingRemindLater(false);
                AppPreferences.getInstance().setRatingNoThanks(true);
                // Stores when the user declined; the 30-day check in onPageSelected counts from
                // this date.
                Date date = new Date(System.currentTimeMillis());
                AppPreferences.getInstance().setRatingNoThanksDate(date.getTime());
              }
            };
            // The date and session flag are already written at this point, so a null context skips
            // the prompt for the rest of the session.
            if (context != null) {
              Dialog ratingDialog = new RatingDialog(context, listener);
              ratingDialog.setCancelable(false);
              ratingDialog.show();
            }
          }
        }
      }
      // The snackbar state is recomputed after every page change.
      updateBlockOverlay(position, false, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * Does nothing until onCreateOptionsMenu stores the menu. Search shows on pages 0 and 1. The
   * language item shows only on the store page when the config holds more than one language: 2
   * entries make it visible, while 1 entry or a null map hides it.
   */
  public final void updateMenuItems(int position) {
    if (optionsMenu == null) {
      return;
    }
    Map<?, ?> languageMap = BaselineApplication.instance.getConnector().getConfigLanguages();

    switch (position) {
      case 0: {
        optionsMenu.findItem(R.id.action_search).setVisible(true);
        optionsMenu.findItem(R.id.action_music_language).setVisible(false);
        break;
      }
      case 1: {
        optionsMenu.findItem(R.id.action_search).setVisible(true);
        if (languageMap != null && languageMap.size() > 1) {
          optionsMenu.findItem(R.id.action_music_language).setVisible(true);
        } else {
          optionsMenu.findItem(R.id.action_music_language).setVisible(false);
        }
        break;
      }
      case 3:
      case 2: {
        optionsMenu.findItem(R.id.action_search).setVisible(false);
        optionsMenu.findItem(R.id.action_music_language).setVisible(false);
        break;
      }
    }
  }

  /**
   * Uses the connector's appContext when present, else the application context; without a title
   * view, nothing changes.
   */
  public final void updateTitle(final int position) {
    final TextView view = getTitleView();
    if (view == null) {
      return;
    }
    Context context = BaselineApplication.instance.getConnector().appContext;
    if (context == null) {
      context = getApplicationContext();
    }
    switch (position) {
      case 0 :
        view.setText(context.getString(R.string.title_home));
        break;
      case 1 :
        view.setText(context.getString(R.string.store));
        break;
      case 2 :
        view.setText(context.getString(R.string.activity));
        break;
      case 3 :
        view.setText(context.getString(R.string.profile));
    }
  }

  /**
   * Page 0 gets a transparent, flat toolbar, a translucent status bar, white title and search
   * icon, and no layout behavior, so the content lies under the app bar. Other pages restore the
   * solid toolbar and attach ScrollingViewBehavior, which places homeLayout below the app bar.
   * homeLayout's params must be CoordinatorLayout params for the cast to work.
   */
  public final void updateToolbarForTab(int position) {
    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) homeLayout.getLayoutParams();
    MenuItem item = null;
    if (optionsMenu != null) {
      item = optionsMenu.findItem(R.id.action_search);
    }
    switch (position) {
      case 0 : {
        setToolbarColor(R.color.transparent, false);
        setTranslucentStatusBar();
        setToolbarElevation(0.0f);
        setTitleColor(R.color.white);
        setTitleStyle(20, 2);
        appBarLayout.setElevation(0.01f);
        if (item != null) {
          item.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        lp.setBehavior(null);
        break;
      }
      default : {
        setToolbarColor(R.color.toolbar_background, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);
        setTitleStyle(24, 1);
        appBarLayout.setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        if (item != null) {
          item.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
        lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        break;
      }
    }
    // Re-layout is requested so a changed behavior takes effect.
    homeLayout.requestLayout();
  }

  @Override
  public void handleIntent(Intent intent) {
    // Order of precedence: config default, then the "key:home-default-tab" extra, then any
    // discover stack type extra, which forces page 0. For example, config STORE gives 1, a tab
    // extra of 2 gives 2, and a stack extra gives 0.
    defaultTab = getDefaultTabIndex();
    if (intent != null) {
      defaultTab = intent.getIntExtra("key:home-default-tab", defaultTab);
      if (intent.hasExtra("key:discover-stack-item-type")) {
        discoverStackItemType = intent.getIntExtra("key:discover-stack-item-type", discoverStackItemType);
        defaultTab = 0;
      }
    }
  }

  @Override
  public String resolveScreenName() {
    return HomeActivity.class.getSimpleName();
  }

  @Override
  public void bindView(BaseFragment baseFragment, View view, Object o, int i) {

  }
  /**
   * Increments and stores the gift display count before showing the sheet, then passes the child
   * info and parent contact as serializable arguments; the sheet's listener wraps the given
   * activity.
   */
  public static void showGiftDialog(final HomeActivity homeActivity, final GetChildInfoResponseDTO childInfoResponse, ContactModelDTO contactModelDTO) {
    Context context = homeActivity.getContext();
    AppPreferences preferences = AppPreferences.getInstance();
    SharedPreferences.Editor editor = preferences.sharedPreferences.edit();
    editor.putInt("gift_display_count", preferences.getGiftDisplayCount() + 1);
    editor.apply();
    AcceptGiftSheet acceptGiftSheet = new AcceptGiftSheet();
    Bundle bundle = new Bundle();
    bundle.putSerializable("key:gift_child_info",childInfoResponse);
    bundle.putSerializable("key:gift_parent_contact",contactModelDTO);
    acceptGiftSheet.setArguments(bundle);
    acceptGiftSheet.listener=new HomeDialogListener(homeActivity);
    acceptGiftSheet.show(homeActivity.getSupportFragmentManager(),acceptGiftSheet.getTag());

  }

  @Override
  public void bindTarget(BaseFragment baseFragment, Class aClass, Object o) {
    // A request to show the store list switches to page 1 with animation.
    if (aClass == ShuffleListFragment.class) {
      viewPager.setCurrentItem(1, true);
    }
  }

  @Override
  public void onPrimaryAction() {
    updateBlockOverlay(1, true, true);
  }

  @Override
  public void onSecondaryAction() {
    updateBlockOverlay(1, true, false);
  }

  /**
   * The position argument is overwritten by the pager's current item and only counts when
   * viewPager is null. Nothing happens unless the user status action blocks interaction. The
   * snackbar is built once and reused, with a click action only when the block URL is non-empty.
   * Without force, it hides on pages 0 and 3 and shows on 1 and 2.
   */
  public final void updateBlockOverlay(int position, boolean forceEnable, boolean forceAction) {
    if (viewPager != null) {
      position = viewPager.getCurrentItem();
    }
    UserStatusActionDataModel actionData = BaselineApplication.instance.getConnector().getUserStatusAction();

    if (actionData != null && actionData.isBlockUserInteraction()) {
      if (blockSnackBar == null) {
        blockSnackBar = AppUtils.showRechargeSnackBar(this, getSnackBarLayout(),
            !TextUtils.isEmpty(actionData.getBlockActionUrl())
                ? v -> showProgress(actionData.getBlockActionUrl())
                : null);
      }
      if (!forceEnable) {
        if (position == 0 || position == 3) {
          blockSnackBar.dismiss();
        } else {
          blockSnackBar.show();
        }
      } else {
        if (forceAction && position != 0 && position != 3) {
          blockSnackBar.show();
        } else {
          blockSnackBar.dismiss();
        }
      }
    }
  }

  /**
   * A negative index is ignored; setupBottomNavigation passes -1 when nothing is pending. The
   * badge is inflated only when none exists, so repeated calls do not stack badges. The nav view's
   * first child must be the menu view, and any failure is caught.
   */
  public void showBadge(int menuIndex) {
    if (menuIndex < 0) {
      return;
    }
    try {
      BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView)
          bottomNavigation.getChildAt(0);
      FrameLayout itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt
          (menuIndex);

      View badge = itemView.findViewById(R.id.badge_view);
      if (badge == null) {
        LayoutInflater.from(this)
            .inflate(R.layout.badge_layout, itemView, true);
      }
    } catch (Exception e) {
      getScreenName();
      e.getMessage();
      AppState.log();
    }
  }

  /**
   * There is no index check; a bad index ends in the caught exception.
   */
  public void removeBadge(int menuIndex) {
    try {
      BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView)
          bottomNavigation.getChildAt(0);
      FrameLayout itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt
          (menuIndex);

      View badge = itemView.findViewById(R.id.badge_view);
      if (badge != null) {
        itemView.removeView(badge);
      }
    } catch (Exception e) {
      getScreenName();
      e.getMessage();
      AppState.log();
    }
  }



  /**
   * Selects the nav item for defaultTab before attaching the listener. In the badge loop, only the
   * feature with ordinal 0 maps to a nav item: profile, index 3, while its badge is pending. Every
   * other feature leaves -1, which showBadge ignores.
   */
  public final void setupBottomNavigation() {
    if (bottomNavigation != null) {
      selectTab(bottomNavigation.getMenu().getItem(defaultTab));
      bottomNavigation.setOnNavigationItemSelectedListener(navItemSelectedListener);
      if (AppFeatureConfig.isAppNewFeatureBadgeSupported2()) {
        for (NewFeatureHandler$AppFeature feature : NewFeatureHandler$AppFeature.values()) {
          Context context = getContext();
          AppPreferences preferences = AppPreferences.getInstance();
          int menu = -1;
          switch (feature.ordinal()) {
            case 0:
              if (preferences.isNewFeatureBadgePending()) {
                menu = 3;
              }
          }
          showBadge(menu);
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    // Sends the destroy broadcast before unregistering receivers.
    Intent intent = new Intent("key:on-destroy");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    try {
      ReceiverManager.getInstance(BaselineApplication.instance.getApplicationContext()).unregister();
    } catch (Exception ignore) {
      // Exceptions can be thrown here..
    }

    try {
      Context context = getContext();
      // Clears the session flag so a later session can show the rating prompt again.
      AppPreferences.getInstance().setRatingShownInSession(false);
    } catch (Exception e) {
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    // Back on any page other than home returns to page 0 first; only back from page 0 leaves the
    // screen.
    if (viewPager != null && viewPager.getCurrentItem() != 0) {
      viewPager.setCurrentItem(0, true);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.action_search: {
        Bundle extras = new Bundle();
        // The caller source is "HOME" everywhere except the store page, which sends no source
        // extra.
        if (viewPager.getCurrentItem() != 1) {
          extras.putString("key:intent-caller-source", "HOME");
        }
        launchActivityChecked(SearchActivity.class, extras, false, false);
        return true;
      }
      case R.id.action_music_language: {
        Bundle extras = new Bundle();
        extras.putString("key:intent-caller-source", "store");
        launchActivityChecked(MusicLanguageActivity.class, extras, false, false);
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs the nav selection for defaultTab again and re-adds pending badges after a state
    // restore.
    setupBottomNavigation();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(StateFlag flag) {
    if (flag.enabled && viewPager != null) {
      updateBlockOverlay(viewPager.getCurrentItem(), false, false);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu is stored before inflating so updateMenuItems and updateToolbarForTab, which skip a
    // null menu, can apply the default page's state now.
    optionsMenu = menu;
    getMenuInflater().inflate(R.menu.menu_home, menu);

    updateMenuItems(defaultTab);
    updateToolbarForTab(defaultTab);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Forwards permission results to the profile page fragment.
    if (profileFragment != null) {
      profileFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    String trace = " visible " + CallerTunePlansFragment2.returnToHome;
    AppState.log();
    // The flag is static and is consumed here: it is reset after switching, so the jump to profile
    // happens once.
    if (CallerTunePlansFragment2.returnToHome) {
      selectProfileTab();
      CallerTunePlansFragment2.returnToHome = false;
    }
    if (viewPager != null) {
      updateBlockOverlay(viewPager.getCurrentItem(), false, false);
    }
  }

  /**
   * Relies on setCurrentItem calling onPageSelected when the page changes, which checks the nav
   * item and sets up the toolbar; the badge is not cleared here.
   */
  public void selectProfileTab() {
    viewPager.setCurrentItem(3);
    updateTitle(3);
    updateMenuItems(3);
  }
}
