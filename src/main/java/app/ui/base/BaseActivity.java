/*
 * An abstract base activity that sets the app locale and text direction and then calls a fixed
 * sequence of subclass hooks from onCreate. It also provides navigation helpers that build
 * explicit intents with task flags, and routes start-up screens using the login and music-language
 * preferences plus a whitelisted redirect class name carried in the bundle. The toolbar title and
 * search bar are wired here: typed queries are debounced, and voice search stores its request code
 * and callback in fields that onActivityResult reads later. Snack bars, the status bar colour,
 * toolbar scrolling and runtime permissions are handled here too.
 */
package app.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.analytics.DefaultAnalyticsTracker;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.ui.callback.ConfirmationListener;
import app.ui.callback.DialogDismissDispatcher;
import app.ui.Sentinel;
import app.ui.StringListener;
import app.marker.Marker;
import app.prefs.AppPreferences;
import app.prefs.LocaleManager;
import app.image.circle.CustomTabsLauncher;
import app.image.circle.AppState;
import app.image.circle.AppUtils;
import app.image.circle.AppUtils;
import app.player.AudioPlayer;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.vallevel.rbt.baseline.BuildConfig;
import com.vallevel.rbt.baseline.activities.DiscoverActivity;
import com.vallevel.rbt.baseline.activities.DynamicShuffleChartActivity;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.MusicLanguageActivity;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.activities.ProfileTuneSeeAllActivity;
import com.vallevel.rbt.baseline.activities.SearchActivity;
import com.vallevel.rbt.baseline.activities.SearchActivity.SearchCallbacks;
import com.vallevel.rbt.baseline.activities.SplashActivity;
import com.vallevel.rbt.baseline.activities.StoreActivity;
import com.vallevel.rbt.baseline.activities.StoreContentActivity;
import com.vallevel.rbt.baseline.activities.StoreSeeAllActivity;
import com.vallevel.rbt.baseline.activities.VideoActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

public abstract class BaseActivity extends AppCompatActivity implements Marker {

    /**
     * Gets the outcome in onRequestPermissionsResult; while it is null, permission results are
     * ignored.
     */
    public PermissionCallback permissionCallback;

    /**
     * The current snack bar, reused by both showSnackBar methods so that a new message updates one
     * bar instead of stacking several.
     */
    public AppSnackBar snackBar;
    /**
     * Kept in a field so that resetSearchText can detach it and attach it again around text set by
     * code, which stops those changes from scheduling a search.
     */
    public TextWatcher searchTextWatcher;
    /**
     * Set together with speechCallback by startVoiceSearch and compared in onActivityResult; a
     * newer voice request overwrites both, so only the latest one can deliver text.
     */
    public int speechRequestCode;
    public StringListener speechCallback;
    /**
     * Cached lookup of R.id.snackBar_layout; it stays null while the layout has no such view, and
     * each call tries again.
     */
    public CoordinatorLayout snackBarLayout;

    /**
     * Filled on the first getTitleView call that finds a toolbar; the view found first is kept for
     * the life of the activity.
     */
    public AppCompatTextView titleView;
    /**
     * Created on demand in showProgress; onDestroy unbinds its connection.
     */
    public CustomTabsLauncher serviceBinder;
    public AudioPlayer audioHelper;

    public String screenName;

    /**
     * Set by initToolbar; it stays null when the layout has no R.id.toolbar, and then the title
     * and search helpers do nothing or return null.
     */
    public Toolbar toolbar;
    public Context context;

    public LocaleManager localeManager;

    /**
     * Read from the "key:transition-supported" intent extra in onCreate; it defaults to false when
     * the extra or the intent is missing.
     */
    public boolean transitionSupported;

    /**
     * Starts the target before finishing this activity, so the activity still exists while the
     * intent is sent. With clearTop the three flags make the target the root of a fresh task and
     * drop the whole back stack.
     */
    public final void launchActivity(Class<?> clazz, Bundle data, boolean finishParent, boolean clearTop) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        if (data != null)
            intent.putExtras(data);
        if (clearTop)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        if (finishParent)
            finish();
    }


    /**
     * Same steps as launchActivity but takes a raw Class; launchActivityWithTransition uses it so
     * the pre-buy hook does not run twice.
     */
    public final void launchActivityRaw(Class clazz, Bundle data, boolean finishParent, boolean clearTop) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        if (data != null)
            intent.putExtras(data);
        if (clearTop)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        if (finishParent)
            finish();
    }



    /**
     * Every routing path in this class passes through here, so the PreBuyActivity hook runs once
     * before that screen opens, whatever the caller.
     */
    public void launchActivityChecked(Class<?> clazz, Bundle data, boolean finishParent, boolean clearTop) {
        if (clazz == PreBuyActivity.class) {
            AppFeatureConfig.onPreBuyLaunch();
        }
        launchActivity(clazz, data, finishParent, clearTop);
    }

    public void routeToStartScreen(Bundle redirectData) {
        // Called only to make sure the context field is set before the preference and config
        // lookups.
        getContext();
        if (!AppPreferences.getInstance().isMusicLanguageSelected()) {
            Map<?, ?> languageMap = BaselineApplication.instance.getConnector().getConfigLanguages();
            // A language is picked automatically only when the config offers exactly one. Example:
            // a map with a single key gives a one-item list, stored with the selected flag set to
            // true, so the check below goes to routeByRedirect instead of MusicLanguageActivity.
            // With two or more keys nothing is stored.
            if (languageMap.size() == 1) {
                List<String> languageList = new ArrayList<>();
                for (Map.Entry<?, ?> entry : languageMap.entrySet()) {
                    languageList.add((String) entry.getKey());
                    // These run inside the loop, but the size check above means the loop runs only
                    // once.
                    AppPreferences.getInstance().setMusicLanguages(languageList);
                    AppPreferences.getInstance().setMusicLanguageSelected(true);

                }
            }
        }
        // The video tutorial comes first while "is_tour_shown" is unset or false and the feature
        // is on; this activity finishes but the task is not cleared.
        if (!AppPreferences.getInstance().preferences.getBoolean("is_tour_shown", false) && AppFeatureConfig.isShowVideoTutorial()) {
            launchActivityChecked(VideoActivity.class, redirectData, true, false);
        } else if (AppFeatureConfig.isMultiOperatorEnabled() || AppFeatureConfig.isMusicLanguageSkipped()
                || AppPreferences.getInstance().isMusicLanguageSelected()) {
            // Multi-operator builds, builds that skip the language step, and users who already
            // chose a language all go straight to the login-based routing.
            routeByRedirect(redirectData);
        } else {
            // Otherwise the language picker opens as the root of a new task.
            launchActivityChecked(MusicLanguageActivity.class, redirectData, true, true);
        }
    }

    public boolean isActivityAlive() {
        // False once finish() has been called or the activity is destroyed; check this before
        // touching views from delayed or async work.
        return !isDestroyed() && !isFinishing();
    }

    public boolean isTransitionSupported() {
        return transitionSupported;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localeManager = BaselineApplication.instance.getLocaleManager();
        // With multi-language support the locale is resolved through the locale manager and
        // applied, and the text direction follows it: for example an RTL locale such as Arabic
        // gives TEXT_DIRECTION_RTL.
        if (AppFeatureConfig.isMultiAppLanguageSupported()) {
            Locale appLocale = localeManager.resolveLocale(getContext(), false, true);
            AppUtils.setAppLocale(getContext(), appLocale.getLanguage());
            int direction = TextUtilsCompat.getLayoutDirectionFromLocale((appLocale));
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                getWindow().getDecorView().setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                getWindow().getDecorView().setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        } else {
            // Builds with one language always use the first entry of SUPPORTED_LANGUAGES and force
            // left-to-right text.
            localeManager.setLocale(getContext(), BuildConfig.SUPPORTED_LANGUAGES.get(0));
            AppUtils.getDesiredApiLocale(this);
            getWindow().getDecorView().setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // Runs before the layout is inflated, so anything a subclass sets here that must come
        // before setContentView takes effect.
        preCreate(savedInstanceState);

        // The screen name is known before any view or hook that might report it is created.
        screenName = resolveScreenName();
        setContentView(getLayoutResId());
        // The transition flag is read before handleIntent, so subclasses can use it there.
        if (getIntent() != null) {
            transitionSupported = getIntent().getBooleanExtra("key:transition-supported", false);
        }
        handleIntent(getIntent());

        // The order matters: the toolbar is looked up after initViews and before setupViews, so
        // setupViews, setupListeners and loadData can call the toolbar, title and search helpers,
        // which return null if called earlier.
        initViews();
        initToolbar();
        setupViews();
        setupListeners();
        loadData(savedInstanceState);
    }

    public abstract String resolveScreenName();

    /**
     * Wraps the base context with the locale manager's locale, so resources already resolve in the
     * chosen language when onCreate starts.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(BaselineApplication.instance.getLocaleManager().applyLocale(newBase));
    }

    /**
     * Layout resource passed to setContentView in onCreate; it should contain R.id.toolbar for the
     * toolbar helpers to work.
     */
    public abstract int getLayoutResId();


    public abstract void preCreate(Bundle savedInstanceState);

    /**
     * Gets the launching intent, which may be null, after the layout is set and before any views
     * are initialised.
     */
    public abstract void handleIntent(Intent intent);

    public abstract void initViews();

    public abstract void setupViews();

    public abstract void setupListeners();

    /**
     * Last hook in onCreate; savedInstanceState is null on a fresh start.
     */
    public abstract void loadData(Bundle savedInstanceState);

    public String getScreenName() {
        return screenName;
    }

    public Context getContext() {
        // Uses the activity itself as the context, created lazily on first use.
        if (null == context) {
            context = this;
        }
        return context;
    }

    public Toolbar getToolbar() {
        // Tries the lookup again when the toolbar is null, so it works once the layout is set, but
        // it can still return null.
        if (null == toolbar) {
            initToolbar();
        }
        return toolbar;
    }

    /**
     * Returns null when there is no toolbar or the lookup throws; callers must check for null.
     */
    public AppCompatEditText getSearchEditText() {
        if (null == toolbar) {
            return null;
        } else {
            try {
                return getToolbar().findViewById(R.id.et_search);
            } catch (Exception e) {
                e.getMessage();
                AppState.log();
                return null;
            }
        }
    }

    public AppCompatTextView getTitleView() {
        if (null == toolbar) {
            return null;
        } else {
            if (null == titleView) {
                titleView = getToolbar().findViewById(R.id.tv_toolbar_title);
            }
            return titleView;
        }
    }

    /**
     * Makes the toolbar the support action bar and clears its built-in title, so only the custom
     * tv_toolbar_title view shows text. Any exception is logged and leaves toolbar as whatever the
     * lookup gave.
     */
    public final void initToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            if (null != toolbar) {
                setSupportActionBar(toolbar);
                if ((getSupportActionBar()) != null) {
                    getSupportActionBar().setTitle((CharSequence) null);
                }
            }
        } catch (Exception e) {
            e.getMessage();
            AppState.log();
        }
    }

    public void setToolbarTitle(String title) {
        TextView textView = getTitleView();
        if (textView != null) {
            // The title view is made visible here because layouts may start with it hidden.
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }
    }

    public void setTitleStyle(int textSize, int maxLines) {
        TextView textView = getTitleView();
        if (textView != null) {
            // The plain float overload of setTextSize reads textSize in scaled pixels (sp).
            textView.setTextSize(textSize);
            textView.setMaxLines(maxLines);
        }
    }

    public void setTitleColor(int colorResId) {
        TextView textView = getTitleView();
        if (textView != null) {
            // colorResId is a colour resource id, not a colour value; it is resolved here against
            // the current theme.
            textView.setTextColor(ContextCompat.getColor(this, colorResId));
        }
    }

    public void setToolbarColor(int colorResId, boolean statusBarChangeRequired) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, colorResId)));
            if (statusBarChangeRequired) {
                // The status bar uses the same resource, darkened in setStatusBarColor; this step
                // is skipped when there is no action bar.
                setStatusBarColor(colorResId);
            }
        }
    }

    public void setToolbarElevation(float elevationZ) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(elevationZ);
        }
    }

    public void setActionBarBackground(int colorResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The id is resolved as a drawable, so any drawable resource works, not only colours.
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, colorResId));
        }
    }

    public void setNavigationIcon(int iconId, int colorId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            Drawable drawable = ContextCompat.getDrawable(this, iconId);
            if (drawable != null) {
                // SRC_ATOP tints every opaque pixel of the icon with the given colour while
                // keeping its shape.
                drawable.setColorFilter(ContextCompat.getColor(this, colorId), PorterDuff.Mode.SRC_ATOP);
            }
            // A null drawable makes the action bar fall back to the theme's default up indicator.
            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    public final void updateSearchIcons(AppCompatEditText searchField, String filterText, AppCompatImageButton voiceClear,
                                   Drawable clearSearch, Drawable voiceSearch, int colorClear, int colorVoice) {
        // True only if the text has at least one non-blank character; for example " " gives false,
        // so the voice icon and the voice tint show.
        boolean validString = !TextUtils.isEmpty(filterText) && (filterText.trim().length() > 0);
        AppUtils.setCompoundDrawable(getContext(), searchField, R.drawable.ic_search_white_16dp,
                validString ? colorClear : colorVoice, 1);
        voiceClear.setImageDrawable(validString ? clearSearch : voiceSearch);
    }

    /**
     * Needs a toolbar layout that holds ib_search_back, et_search and ib_search_voice_clear, and a
     * listener that is a SearchCallbacks, because every handler casts it. If any step throws, the
     * error is logged and the search bar stays partly wired.
     */
    public void setupSearchView(Sentinel searchListener) {
        try {
            final Sentinel callback = searchListener;
            final AppCompatImageButton backBtn = getToolbar().findViewById(R.id.ib_search_back);
            final AppCompatEditText searchField = getSearchEditText();
            final AppCompatImageButton voiceClearBtn = getToolbar().findViewById(R.id.ib_search_voice_clear);
            final int colorWhite = ContextCompat.getColor(getContext(), R.color.white);
            final int colorBlack = ContextCompat.getColor(getContext(), R.color.black);
            final Drawable clearSearch = AppUtils.getDrawableCompat(R.drawable.ic_clear_white_24dp, getContext());
            final Drawable voiceSearch = AppUtils.getDrawableCompat(R.drawable.ic_keyboard_voice_white_24dp, getContext());
            searchField.setGravity(Gravity.CENTER_VERTICAL);
            searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchField.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.activity_padding_half));
            AppUtils.applyFont(getContext(), searchField, "Roboto-Regular.ttf");
            // The voice icon is tinted white and the clear icon black, matching the colours passed
            // to updateSearchIcons below.
            voiceSearch.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);
            clearSearch.setColorFilter(colorBlack, PorterDuff.Mode.SRC_ATOP);
            voiceClearBtn.setImageDrawable(voiceSearch);
            // Back goes to the search activity held by the callback, not to this activity.
            backBtn.setOnClickListener(view -> ((BaseActivity) (
                    ((SearchCallbacks) callback).searchActivity)).onBackPressed());
            searchTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    String filterText = null;
                    if (charSequence != null) {
                        filterText = charSequence.toString();
                    }
                    ((SearchCallbacks) callback).onBeforeTextChanged(filterText, start, count, after);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String filterText = null;
                    if (charSequence != null) {
                        filterText = charSequence.toString();
                    }
                    // Search is debounced: each keystroke cancels the pending search and posts a
                    // new one 500 ms later. Typing "abc" quickly runs a single search about 500 ms
                    // after the "c".
                    SearchActivity.setSearchQuery(((SearchCallbacks) callback).searchActivity, filterText);
                    ((SearchCallbacks) callback).searchActivity.analyticsEnabled = true;
                    ((SearchCallbacks) callback).searchActivity.cancelPendingSearch();
                    ((SearchCallbacks) callback).searchActivity.pendingSearch = () ->
                            ((SearchCallbacks) callback).searchActivity.runSearchAgain();
                    ((SearchCallbacks) callback).searchActivity.handler = new Handler();
                    ((SearchCallbacks) callback).searchActivity.handler.postDelayed(
                            ((SearchCallbacks) callback).searchActivity.pendingSearch, 500);
                    // Switches between the clear and voice icons after each edit, based on whether
                    // the text is blank.
                    updateSearchIcons(searchField, filterText, voiceClearBtn, clearSearch, voiceSearch, colorBlack, colorWhite);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ((SearchCallbacks) callback).onAfterTextChanged(editable);
                }
            };
            searchField.addTextChangedListener(searchTextWatcher);
            // These keys submit the current text and hide the keyboard; returning true consumes
            // the key, and any other key falls through to default handling.
            searchField.setOnKeyListener((view, keyCode, keyEvent) -> {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case 7892: {
                        String searchText = searchField.getText().toString();
                        ((SearchCallbacks) callback).onSearchSubmit(searchText);
                        AppUtils.hideKeyboard(getContext(), searchField);
                        return true;
                    }
                    default:
                        break;
                }
                return false;
            });
            // One button does two jobs: with text it clears the query, and with empty text it
            // starts voice input.
            voiceClearBtn.setOnClickListener(view -> {
                String searchText = searchField.getText().toString();
                if (!TextUtils.isEmpty(searchText) && searchText.length() > 0) {
                    // Clearing with null goes through resetSearchText, so the watcher does not
                    // schedule a search; the search home fragment is shown instead.
                    resetSearchText(searchField, null, voiceClearBtn, clearSearch,
                            voiceSearch, colorBlack, colorWhite);
                    SearchActivity.clearSearchQuery(((SearchCallbacks) callback).searchActivity);
                    ((SearchCallbacks) callback).searchActivity.analyticsEnabled = true;
                    ((SearchCallbacks) callback).searchActivity.showFragment(
                            ((SearchCallbacks) callback).searchActivity.searchHomeFragment, null);
                } else {
                    ((SearchCallbacks) callback).onVoiceSearchStarted();
                    // Spoken text is put in the field without firing the watcher, any typed search
                    // that is pending is cancelled, and the search runs at once with analytics
                    // turned off.
                    startVoiceSearch(209, text -> {
                        resetSearchText(searchField, text, voiceClearBtn, clearSearch,
                                voiceSearch, colorBlack, colorWhite);
                        SearchActivity.setSearchQuery(((SearchCallbacks) callback).searchActivity, text);
                        ((SearchCallbacks) callback).searchActivity.analyticsEnabled = false;
                        ((SearchCallbacks) callback).searchActivity.cancelPendingSearch();
                        ((SearchCallbacks) callback).searchActivity.performSearch(text);
                    });
                }
            });
        } catch (Exception e) {
            e.getMessage();
            AppState.log();
        }
    }

    public final void resetSearchText(AppCompatEditText searchField, String text, AppCompatImageButton voiceClearBtn,
                                 Drawable clearSearch, Drawable voiceSearch, int colorClear, int colorVoice) {
        // Detaching the watcher first stops the text set by code from starting the debounced
        // search in onTextChanged.
        searchField.removeTextChangedListener(searchTextWatcher);
        searchField.setText(text);
        // Puts the cursor after the last character; a null text shows as an empty field, so the
        // position is 0.
        searchField.setSelection(searchField.getText().length());
        searchField.addTextChangedListener(searchTextWatcher);
        updateSearchIcons(searchField, text, voiceClearBtn, clearSearch, voiceSearch, colorClear, colorVoice);
    }

    public void startVoiceSearch(int requestCode, StringListener callback) {
        try {
            // Stops playback before recording, since the recogniser needs the audio; any failure
            // is ignored so voice search still starts.
            getAudioHelper().release();
        } catch (Exception e) {
        }
        // Both values must be stored before the recogniser starts, because onActivityResult
        // compares and uses them when it returns.
        speechRequestCode = requestCode;
        speechCallback = callback;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognition is always requested in English, whatever the app locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH.toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_recognizer_ready));
        try {
            startActivityForResult(intent, speechRequestCode);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
            AppState.log();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the stored request code counts; a cancel or other request
        // codes are left to super.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> spokenTexts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (speechCallback != null) {
                if (spokenTexts != null && spokenTexts.size() > 0) {
                    // Only the first candidate, the recogniser's best match, is passed on; an
                    // empty list gives nothing.
                    speechCallback.onString(spokenTexts.get(0));
                }
            }
        }
    }

    public void checkAndRequestPermissions(int requestCode, PermissionCallback callback, String... permissions) {
        // When every permission is already granted, the callback runs at once and no dialog
        // appears.
        if (AppUtils.hasPermissions(this, permissions)) {
            callback.onPermissionGranted();
        } else {
            boolean allTrue = false;
            // The loop stops at the first empty permission, or at the first one for which no
            // rationale would be shown.
            for (String permission : permissions) {
                if (TextUtils.isEmpty(permission)) {
                    allTrue = false;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    allTrue = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                } else {
                    allTrue = true;
                }
                if (!allTrue) {
                    break;
                }
            }
            if (allTrue) {
                // Request results arrive in onRequestPermissionsResult under requestCode.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionCallback != null) {
            // Each grant result is compared to zero, the value of PERMISSION_GRANTED, so a single
            // denial reports onPermissionDenied. The request code is not checked.
            if (AppUtils.allZero(grantResults)) {
                permissionCallback.onPermissionGranted();
            } else {
                permissionCallback.onPermissionDenied();
            }
        }
    }

    public CoordinatorLayout getSnackBarLayout() {
        if (snackBarLayout == null) {
            try {
                snackBarLayout = findViewById(R.id.snackBar_layout);
            } catch (Exception e) {
                e.getMessage();
                AppState.log();
            }
        }
        return snackBarLayout;
    }

    public void setStatusBarColor(int colorResId) {
        if (getWindow() != null) {
            // Translucency must be cleared and system-bar background drawing enabled, or the
            // window ignores setStatusBarColor.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Window window = getWindow();
            int _color = ContextCompat.getColor(this, colorResId);
            float[] hsv = new float[3];
            Color.colorToHSV(_color, hsv);
            // Only brightness changes, so hue and saturation stay the same. Example:
            // RGB(200,100,0) has V about 0.784, scaled to about 0.667, giving about RGB(170,85,0).
            hsv[2] *= 0.85; // value component
            _color = Color.HSVToColor(hsv);
            window.setStatusBarColor(_color);
        }
    }

    public void setTranslucentStatusBar() {
        if (getWindow() != null) {
            // Reverses the flags set by setStatusBarColor so the content can draw behind a
            // translucent status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }


    @SafeVarargs
    public final void launchActivityWithTransition(Class<?> clazz, Bundle data,
                                              boolean finishParent, boolean clearTop,
                                              Pair<View, String>... sharedElements) {
        if (clazz == PreBuyActivity.class) {
            AppFeatureConfig.onPreBuyLaunch();
        }
        // Calls launchActivityRaw instead of launchActivityChecked because the pre-buy hook has
        // already run above.
        launchActivityRaw(clazz, data, finishParent, clearTop);
    }

    @SafeVarargs
    public final void launchActivityWithTransitionFlags(Class<?> clazz, Bundle data, boolean finishParent, boolean clearTask,
                                                   boolean clearTop, boolean animate, Pair<View, String>... sharedElements) {
        if (clazz == PreBuyActivity.class) {
            AppFeatureConfig.onPreBuyLaunch();
        }
        // Handles the pre-buy hook here for the same reason, then launches with the flags below.
        launchActivityWithFlags(clazz, data, finishParent, clearTask, clearTop, animate);
    }

    /**
     * setFlags replaces all flags each time, so later settings win. With animate false and
     * clearTop true the intent carries only CLEAR_TOP, and clearTask replaces both with the three
     * task flags.
     */
    public final void launchActivityWithFlags(Class clazz, Bundle data, boolean finishParent, boolean clearTask, boolean clearTop, boolean animate) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        if (data != null) {
            intent.putExtras(data);
        }
        if (!animate) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (clearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (clearTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);
        if (!animate) {
            // Called right after startActivity so this launch gets no window animation, whatever
            // the flags hold.
            overridePendingTransition(0, 0);
        }
        if (finishParent) {
            finish();
        }
    }


    public void disableToolbarScroll() {
        // Toolbars inside a collapsing layout are left as they are; in other cases the parent must
        // be an AppBarLayout, or the cast below throws.
        if (getToolbar().getLayoutParams() instanceof CollapsingToolbarLayout.LayoutParams) {

        } else {
            AppBarLayout.LayoutParams toolbarParams = null;
            ViewGroup.LayoutParams toolbarRawParams = getToolbar().getLayoutParams();
            if (toolbarRawParams != null) {
                toolbarParams = (AppBarLayout.LayoutParams) toolbarRawParams;
                toolbarParams.setScrollFlags(0); // SCROLL_FLAG_NO_SCROLL
                // The params are set again so the toolbar's parent picks up the new scroll flags.
                getToolbar().setLayoutParams(toolbarParams);
            }
        }
    }

    public void enableToolbarScroll() {
        if (getToolbar().getLayoutParams() instanceof CollapsingToolbarLayout.LayoutParams) {
        } else {
            AppBarLayout.LayoutParams toolbarParams = null;
            ViewGroup.LayoutParams toolbarRawParams = getToolbar().getLayoutParams();
            if (toolbarRawParams != null) {
                toolbarParams = (AppBarLayout.LayoutParams) toolbarRawParams;
                toolbarParams.setScrollFlags(21); // scroll | enterAlways | snap
                getToolbar().setLayoutParams(toolbarParams);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaselineApplication.doNothing();
    }

    @Override
    public void onPause() {
        super.onPause();
        BaselineApplication.skip();
    }

    public AudioPlayer getAudioHelper() {
        if (audioHelper == null) {
            // Uses the shared player instance and keeps it for later calls such as
            // startVoiceSearch.
            audioHelper = AudioPlayer.getInstance();
        }
        return audioHelper;
    }

    /**
     * Logged-out users go to DiscoverActivity and users without a language go to the picker. For
     * others, a redirect class name from the bundle opens its screen only when it is on the list
     * below, is not SplashActivity, and (in multi-operator builds) names the current operator. Any
     * other case goes to HomeActivity.
     */
    public final void routeByRedirect(Bundle redirectData) {
        getContext();
        if (AppPreferences.getInstance().isUserLoggedIn()) {
            if (AppPreferences.getInstance().isMusicLanguageSelected()) {
                if (redirectData != null) {
                    Class clazz = null;
                    String redirectClass = redirectData.getString("key:class-redirect-activity", null);
                    if (!TextUtils.isEmpty(redirectClass) && !SplashActivity.class.getName().equals(redirectClass)) {
                        if(DiscoverActivity.class.getName().equals(redirectClass)) {
                            clazz = DiscoverActivity.class;
                        } else if (HomeActivity.class.getName().equals(redirectClass)) {
                            clazz = HomeActivity.class;
                        } else if (StoreContentActivity.class.getName().equals(redirectClass)) {
                            clazz = StoreContentActivity.class;
                        } else if (StoreSeeAllActivity.class.getName().equals(redirectClass)) {
                            clazz = StoreSeeAllActivity.class;
                        } else if (MyAccountActivity.class.getName().equals(redirectClass)) {
                            clazz = MyAccountActivity.class;
                        } else if (PreBuyActivity.class.getName().equals(redirectClass)) {
                            clazz = PreBuyActivity.class;
                        } else if (ProfileTuneSeeAllActivity.class.getName().equals(redirectClass)) {
                            clazz = ProfileTuneSeeAllActivity.class;
                        } else if (DynamicShuffleChartActivity.class.getName().equals(redirectClass)) {
                            clazz = DynamicShuffleChartActivity.class;
                        } else if (StoreActivity.class.getName().equals(redirectClass)) {
                            clazz = StoreActivity.class;
                        }

                        String redirectOperator = redirectData.getString("key:operator-name", null);
                        if (AppFeatureConfig.isMultiOperatorEnabled() && redirectOperator != null) {
                            if (!redirectOperator.equalsIgnoreCase(AppPreferences.getInstance().getOperatorName())) {
                                // A redirect made for another operator is dropped, so the user
                                // lands on the default screen.
                                clazz = null;
                            }
                        }

                        if (clazz != null) {
                            // For Home or Discover the redirect key is removed so those screens do
                            // not redirect again. For any other target the key is set to
                            // HomeActivity, so onBackPressed there leads home. Example: a
                            // StoreActivity redirect opens the store, and Back then opens
                            // HomeActivity with the task cleared.
                            if (HomeActivity.class.getName().equals(clazz.getName()) || DiscoverActivity.class.getName().equals(clazz.getName())) {
                                redirectData.remove("key:class-redirect-activity");
                            } else {
                                if (AppPreferences.getInstance().isUserLoggedIn()) {
                                    redirectData.putString("key:class-redirect-activity", HomeActivity.class.getName());
                                } else {
                                    redirectData.putString("key:class-redirect-activity", DiscoverActivity.class.getName());
                                }
                            }

                            launchActivityChecked(clazz, redirectData, true, true);
                            return;
                        }
                    }
                }
                // Reached when no redirect was usable: home for users with a language, the picker
                // for others.
                if (AppPreferences.getInstance().isMusicLanguageSelected()) {
                    launchActivityChecked(HomeActivity.class, redirectData, true, true);
                } else {
                    launchActivityChecked(MusicLanguageActivity.class, redirectData, true, true);
                }
            } else {
                launchActivityChecked(MusicLanguageActivity.class, redirectData, true, true);
            }
        } else {
            launchActivityChecked(DiscoverActivity.class, redirectData, true, true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The incoming intent is passed to the analytics tracker before the framework handles it.
        DefaultAnalyticsTracker.getInstance().trackIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the connection opened by the launcher created in showProgress, and only when
        // both its activity and its connection are set.
        if (serviceBinder != null) {
            if (serviceBinder.activity != null && serviceBinder.connection != null) {
                    serviceBinder.activity.unbindService(serviceBinder.connection);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A redirect key left in the launch intent by routeByRedirect makes Back open HomeActivity
        // or DiscoverActivity with the task cleared, instead of leaving the app.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            String redirectClass = extras.getString("key:class-redirect-activity", null);
            if (!TextUtils.isEmpty(redirectClass)) {
                Class redirectClazz = null;
                if (HomeActivity.class.getName().equals(redirectClass)) {
                    redirectClazz = HomeActivity.class;
                } else if (DiscoverActivity.class.getName().equals(redirectClass)) {
                    redirectClazz = DiscoverActivity.class;
                }
                if (redirectClazz != null) {
                    launchActivityChecked(redirectClazz, null, true, true);
                    return;
                }
            }
        }

        // On the two root screens, with the exit popup enabled, Back asks for confirmation instead
        // of closing the activity.
        if (AppFeatureConfig.isShowExitPopup2() && (this instanceof HomeActivity || this instanceof DiscoverActivity)) {
            Context context = getContext();
            ConfirmationListener callback = new ConfirmationListener() {

                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    // Confirming ends the whole process, not just this activity.
                    System.exit(0);
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal is handed to the shared dispatcher together with this listener.
                    DialogDismissDispatcher.dispatchDismiss(this, dialog);
                }
            };
            if (context != null) {
                DialogHelper.showCustomDialog(context, true, true, context.getString(R.string.exit_dialog_title), true,
                        context.getString(R.string.exit_dialog_message), true, context.getString(R.string.exit_dialog_positive_button),
                        context.getString(R.string.exit_dialog_negative_button), callback);
            }
        } else {
            super.onBackPressed();
        }
    }

    public void showSnackBar(AppSnackBar.Type type, String displayText) {
        // The existing bar is passed in so the helper can reuse it; whatever it returns becomes
        // the current bar.
        snackBar = AppUtils.updateSnackBar(this, snackBar, getSnackBarLayout(), type, displayText);
    }


    public void showSnackBarWithAction(AppSnackBar.Type type, String text, String actionButtonText,
                                       AppSnackBar.SnackBarAction action) {
        AppSnackBar snackBar = this.snackBar;
        CoordinatorLayout snackBarLayout = this.getSnackBarLayout();
        if (snackBar == null) {
            // The first message creates and shows a new bar; if the helper returns null, nothing
            // is shown and the field becomes null.
            snackBar = AppUtils.showSnackBar(this, snackBarLayout, type, text, actionButtonText, action);
            if (snackBar != null) {
                snackBar.show();
            }
        } else {
            // A new message of the same type is added on a new line unless it is already showing.
            // With "A" shown, "B" gives "A\nB", while a message already shown leaves the text
            // unchanged. A message of a different type replaces the old text.
            String message;
            String currentDisplayedText = snackBar.getText().toString();
            if (snackBar.getType() == type && !TextUtils.isEmpty(currentDisplayedText) && text != null) {
                message = currentDisplayedText.contains(text) ? currentDisplayedText : currentDisplayedText + "\n" + text;
            } else {
                message = text;
            }
            // New values are set on the existing bar, and refresh applies them to it.
            snackBar.type = type;
            snackBar.message = message;
            snackBar.actionText = actionButtonText;
            snackBar.actionListener = action;
            snackBar.refresh();
            // Shown again only if it was dismissed, so a visible bar just updates its content.
            if (!snackBar.isShown()) {
                snackBar.show();
            }
        }
        // Stored so the next call can merge its message into this bar.
        this.snackBar = snackBar;
    }

    public void showToast(AppSnackBar.Duration duration, String msg) {
        // Only msg is passed to the helper.
        AppUtils.showToast(this, msg);
    }


    public void showProgress(String message) {
        // The launcher is created and initialised once, then reused, and the message is passed to
        // openUrl.
        if (serviceBinder == null) {
            serviceBinder = new CustomTabsLauncher(this, R.color.colorAccent);
            serviceBinder.initialize();
        }
        serviceBinder.openUrl(message);
    }

    /**
     * Outcome callbacks used by checkAndRequestPermissions and onRequestPermissionsResult; exactly
     * one method runs per outcome.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
