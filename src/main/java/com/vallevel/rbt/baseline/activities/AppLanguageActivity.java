/*
 * Lets the user pick the app language from a row of chips. setupListeners finds the current
 * language, either the stored locale or the device default. It builds one chip per supported
 * language and keeps a sample preview's direction and headings matched to the checked chip.
 * Tapping the selection text saves the language through the locale manager and shows the blocking
 * progress dialog. It then asks the connector to reload app config for that language, passing a
 * LanguageSelectCallback. setupListeners relies on the views and the dialog that initViews looked
 * up.
 */
package com.vallevel.rbt.baseline.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.callbacks.LanguageSelectCallback;
import app.dialog.DialogHelper;
import app.prefs.PreferenceStore;
import app.ui.base.BaseActivity;
import app.ui.callback.ConfirmationListener;
import app.image.circle.AppUtils;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import eightbitlab.com.blurview.BlurView;

import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import androidx.core.text.TextUtilsCompat;

public class AppLanguageActivity extends BaseActivity implements View.OnClickListener {

    public List<String> languages;
    public Dialog progressDialog;
    public String selectedLanguage;
    public ChipGroup chipGroup;
    public TextView selectionText;
    public TextView moreLanguageText;
    public TextView titleText;
    public TextView cardTitleText;
    public TextView setLabelText;
    public BlurView blurView;
    public RelativeLayout blurViewRoot;
    public View decorView;
    public RelativeLayout sampleLayout;

    /**
     * Returns the activity's blocking dialog, or null if initViews has not run yet.
     */
    public static Dialog getDialog(AppLanguageActivity activity) {
        return activity.progressDialog;
    }

    /**
     * A positive answer shows the progress dialog and reloads config for selectedLanguage. A
     * negative answer closes the screen.
     */
    public final ConfirmationListener confirmDialogListener = new ConfirmationListener() {
        @Override
        public void onPositiveClick(DialogInterface dialog, int which) {
            AppLanguageActivity.showDialogAndApplyLanguage(AppLanguageActivity.this);
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {
            AppLanguageActivity.this.finish();
        }
    };


    /**
     * Unlike onClick, this path does not call the locale manager's updateLanguage. It only shows
     * the dialog and requests config for selectedLanguage.
     */
    public static void showDialogAndApplyLanguage(AppLanguageActivity activity) {
        activity.progressDialog.show();
        BaselineApplication.instance.getConnector().initializeAppConfig(new LanguageSelectCallback(activity), activity.selectedLanguage);
    }

    @Override
    public void launchActivityChecked(Class<?> activityClass, Bundle bundle, boolean finish, boolean clearStack) {
        // Forwards straight to launchActivityRaw with the same arguments.
        launchActivityRaw(activityClass, bundle, finish, clearStack);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_app_language;
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    /**
     * "en", "hi" and "ar" each get their own string, and any other code falls back to the English
     * string. The language must not be null, because equals is called on it.
     */
    public final void setTitlesForLanguage(String language) {
        titleText.setText(
                (language.equals("en")) ?
                        getContext().getString(R.string.title_discover_en) :
                        ((language.equals("hi")) ?
                                getContext().getString(R.string.title_discover_hi) :
                                ((language.equals("ar")) ?
                                        getContext().getString(R.string.title_discover_ar) :
                                        getContext().getString(R.string.title_discover_en))
                        ));
        cardTitleText.setText(
                (language.equals("en")) ?
                        getContext().getString(R.string.trending_tunes_en) :
                        ((language.equals("hi")) ?
                                getContext().getString(R.string.trending_tunes_hi) :
                                ((language.equals("ar")) ?
                                        getContext().getString(R.string.trending_tunes_ar) :
                                        getContext().getString(R.string.trending_tunes_en))
                        ));
        setLabelText.setText(
                (language.equals("en")) ?
                        getContext().getString(R.string.set_small_en) :
                        ((language.equals("hi")) ?
                                getContext().getString(R.string.set_small_hi) :
                                ((language.equals("ar")) ?
                                        getContext().getString(R.string.set_small_ar) :
                                        getContext().getString(R.string.set_small_en))
                        ));
    }

    @Override
    public void initViews() {
        blurView = findViewById(R.id.blur_view);
        blurViewRoot = findViewById(R.id.blur_view_root);
        decorView = getWindow().getDecorView();
        chipGroup = findViewById(R.id.choice_chip_group);
        selectionText = findViewById(R.id.tv_language_selection);
        moreLanguageText = findViewById(R.id.more_language_text);
        titleText = findViewById(R.id.title_text);
        cardTitleText = findViewById(R.id.card_title_text);
        setLabelText = findViewById(R.id.tv_set);
        sampleLayout = findViewById(R.id.app_language_sample_layout);
        progressDialog = DialogHelper.createBlockingDialog((Context) this);
    }

    @Override
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
        setToolbarColor(R.color.toolbar_background, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);
        setToolbarTitle(getString(R.string.label_change_app_language));

    }

    @Override
    public void setupListeners() {
        // A null stored locale means no choice has been saved yet, so the language of the locale
        // manager's default locale is used instead.
        selectedLanguage = PreferenceStore.getInstance(getContext()).getSelectedLocale();
        if (selectedLanguage == null) {
            selectedLanguage = BaselineApplication.instance.getLocaleManager().getDefaultLocale(BaselineApplication.instance.getApplicationContext(), true, false).getLanguage();
        }

        // The sample preview gets matching layout and text directions, computed from the
        // selected locale.
        int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(selectedLanguage));
        sampleLayout.setLayoutDirection(layoutDirection);
        // For example, "ar" gives a right-to-left layout and text direction, while "en" and "hi"
        // give left-to-right.
        sampleLayout.setTextDirection(layoutDirection == View.LAYOUT_DIRECTION_RTL ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        setTitlesForLanguage(selectedLanguage);

        moreLanguageText.setText(
                (selectedLanguage.equals("en")) ?
                        getContext().getString(R.string.more_language_soon_en) :
                        ((selectedLanguage.equals("hi")) ?
                                getContext().getString(R.string.more_language_soon_hi) :
                                ((selectedLanguage.equals("ar")) ?
                                        getContext().getString(R.string.more_language_soon_ar) :
                                        getContext().getString(R.string.more_language_soon_en))
                        )
        );

        // The button text is a format string from AppUtils, with the language's display name
        // filled in.
        selectionText.setText(String.format(AppUtils.getLanguageButtonText(getContext(), selectedLanguage),
                AppUtils.getLanguageName(getContext(), selectedLanguage)));
        selectionText.setOnClickListener(this);

        if (blurView != null) {
            // Posted so the blur is set up on a later pass of the UI thread's message queue. The
            // frame is cleared with the window background, the radius is 5 and the blur keeps
            // updating.
            blurView.post(() -> blurView.setupWith(blurViewRoot)
                    .setFrameClearDrawable(decorView.getBackground())
                    .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                    .setBlurRadius(5.0F)
                    .setBlurAutoUpdate(true));
        }

        // Keeps the app-locale codes that are in SUPPORTED_LANGUAGES, in the config's order.
        List<String> supportedLanguages = com.vallevel.rbt.baseline.BuildConfig.SUPPORTED_LANGUAGES;
        languages = new ArrayList<>();
        // Codes not in SUPPORTED_LANGUAGES (en, ar, hi) are dropped. A code that appears twice in
        // the map would give two chips.
        for (Map.Entry<Integer, String> pair : BaselineApplication.instance.getConnector().getAppLocaleMap().entrySet()) {
            if (supportedLanguages.contains(pair.getValue())) {
                languages.add(pair.getValue());
            }
        }

        for (int i = 0; i < languages.size(); i++) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.layout_chip, null);
            // Ids from 10000 upward give each chip its own view id, so getCheckedChipId can find
            // it later. The tag holds the language code that the listener reads back.
            chip.setId(i + 10000);
            chip.setTag(languages.get(i));
            AppUtils.applyFont(getContext(), chip, "Roboto-Regular.ttf");
            chip.setText(AppUtils.getLanguageName(getContext(), languages.get(i)));
            if (languages.get(i).equals(selectedLanguage)) {
                // The current language's chip starts checked and unclickable, so the user cannot
                // uncheck the active choice.
                chip.setChecked(true);
                chip.setClickable(false);
            }
            chipGroup.addView(chip);
        }

        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The chip is found by getCheckedChipId, not by checkedId. When no chip is checked the
            // lookup is null, and nothing changes.
            Chip chip = group.findViewById(group.getCheckedChipId());
            if (chip != null) {
                // Every chip becomes clickable again, then only the newly checked one is locked.
                // This keeps exactly one checked chip that cannot be tapped.
                for (int j = 0; j < group.getChildCount(); j++) {
                    group.getChildAt(j).setClickable(true);
                }
                chip.setChecked(true);
                chip.setClickable(false);
                if (chip.getTag() != null) {
                    String lang = chip.getTag().toString();
                    selectionText.setText(String.format(AppUtils.getLanguageButtonText(getContext(), lang),
                            AppUtils.getLanguageName(getContext(), lang)));
                    // The choice is only held in this field. Nothing is saved until the selection
                    // text is tapped.
                    selectedLanguage = lang;
                }
                // Recomputes the preview direction and titles from selectedLanguage. If the chip
                // had no tag, the previous language is used.
                int dir = TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(selectedLanguage));
                sampleLayout.setLayoutDirection(dir);
                sampleLayout.setTextDirection(dir == View.LAYOUT_DIRECTION_RTL ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
                setTitlesForLanguage(selectedLanguage);
            }
        });
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // updateLanguage runs only for a non-null language, but the dialog and the config request
        // run either way.
        if (v.getId() == R.id.tv_language_selection) {
            if (selectedLanguage != null)
                BaselineApplication.instance.getLocaleManager().updateLanguage(BaselineApplication.instance.getApplicationContext(), selectedLanguage);
            progressDialog.show();
            BaselineApplication.instance.getConnector().initializeAppConfig(new LanguageSelectCallback(this), selectedLanguage);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Unlike AboutUsActivity, the home item is also passed on to super after onBackPressed,
        // and the method returns whatever the base class decides.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String resolveScreenName() {
        // The screen name is the simple class name, "AppLanguageActivity".
        return AppLanguageActivity.class.getSimpleName();
    }
}
