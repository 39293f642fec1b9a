/*
 * Lets the user pick one or more content languages from the app configuration and saves the
 * choice. setupListeners fills the static selectedLanguageCodes set from the saved codes. It then
 * builds one SelectedLanguageDTO per configured language, marked selected when its code was saved,
 * and hands the list and set to a two-column grid adapter whose tap callback toggles both. onClick
 * on the selection button joins the chosen labels, stores codes, labels and a "selected" flag in
 * AppPreferences, reports to analytics and routes to the start screen with the launch extras.
 * initViews must run before setupListeners, because it creates the list, map and loading layout
 * that setupListeners fills.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.LanguageSelectionAdapter;
import app.analytics.DefaultAnalyticsTracker;
import app.prefs.AppPreferences;
import app.ui.base.BaseActivity;

import com.vallevel.baseline.http.api_action.dtos.SelectedLanguageDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.LanguageDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.customview.RegularTextView;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MusicLanguageActivity extends BaseActivity implements View.OnClickListener{

    public GridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public ArrayList<SelectedLanguageDTO> languageList;
    public LanguageSelectionAdapter adapter;
    /**
     * Static, so it is shared by every instance of this screen; it is recreated in setupListeners.
     * Insertion order is kept: restored codes come first, then codes toggled on later, so the
     * saved codes and the joined labels follow that order.
     */
    public static LinkedHashSet<String> selectedLanguageCodes;
    public RegularTextView selectionButton;
    /**
     * Maps a language code to its row object so onClick can turn selected codes into display
     * labels; codes not in the configuration have no entry and are skipped there.
     */
    public Map<String,SelectedLanguageDTO> languageDtoMap;
    public ViewGroup loadingLayout;
    /**
     * Extras of the launch intent, forwarded unchanged to routeToStartScreen; stays null when the
     * intent carried none.
     */
    public Bundle intentExtras ;
    /**
     * Sent to analytics with the chosen labels; replaced by the intent extra when present, and
     * "onboarding" is also that extra's default.
     */
    public String callerSource = "onboarding";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_music_language_new_ui;
    }

    @Override
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
        setToolbarColor(R.color.toolbar_background, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);
        setToolbarTitle(getString(R.string.label_change_content_language));
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        loadingLayout = findViewById(R.id.layout_loading);
        selectionButton = findViewById(R.id.tv_language_selection);
        selectionButton.setOnClickListener(this);
        languageList = new ArrayList<SelectedLanguageDTO>();
        recyclerView = findViewById(R.id.language_recycler_view);
        languageDtoMap = new HashMap<String,SelectedLanguageDTO>();
        // The loader stays visible until setupListeners has built the language list and calls
        // setLoadingVisible(false).
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void setupListeners() {
        // Starts empty on every call, so the selection always begins from the saved preference and
        // not from a previous instance's set.
        selectedLanguageCodes = new LinkedHashSet<>();

        // restore the previously saved language choices
        getContext();
        List<String> savedLanguageCodes = AppPreferences.getInstance().getContentLanguageCodes();
        // An empty saved list leaves the set empty, which makes every row start unselected.
        if (savedLanguageCodes.size() > 0) {
            selectedLanguageCodes.addAll(savedLanguageCodes);
        }

        //layout manager to set members number for per row
        layoutManager = new GridLayoutManager(this, 2);
        // adapter of RecyclerView - passed language list
        adapter = new LanguageSelectionAdapter(this, languageList, (view, selectedLanguage, position) -> {
            // Toggles one row. For a row shown as selected, isSelected is true, so its code is
            // removed from the set and the row is set to false. The default flag is cleared
            // because the user has now made an explicit choice. The item refresh uses the callback
            // position plus one.
            String languageKey = selectedLanguage.getLanguageCode();
            boolean isSelected = selectedLanguage.isSelected();
            setLanguageSelected(languageKey, !isSelected);
            selectedLanguage.setSelected(!isSelected);
            selectedLanguage.setDefaultLanguage(false);
            adapter.notifyItemChanged(position + 1);
        }, selectedLanguageCodes);


        // view type 1 takes one column, every other view type spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                }
                return 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);


        // Map from language code to configured language; a null map shows an error and leaves the
        // screen instead of building the list.
        Map<String, LanguageDTO>  languageDTOMap = BaselineApplication.instance.getConnector().getConfigLanguages();
        if (languageDTOMap != null) {
            for(Map.Entry<String, LanguageDTO> entry : languageDTOMap.entrySet()){
                String key = entry.getKey();
                String languageLabel = entry.getValue().getLanguageDisplayName();
                String languageLocale = entry.getValue().getLanguageLocaleName();
                // parseBoolean returns true only for the text "true", ignoring case; null or any
                // other text gives false.
                boolean defaultSelected = Boolean.parseBoolean(entry.getValue().getLanguageDefaultSelected());
                SelectedLanguageDTO languageDTO1 = new SelectedLanguageDTO(languageLabel,languageLocale,key,defaultSelected);
                languageList.add(languageDTO1);
                languageDtoMap.put(key,languageDTO1);
                // mark languages that were already chosen
                if(selectedLanguageCodes.size() > 0 && selectedLanguageCodes.contains(key)){
                    languageDTO1.setSelected(true);
                }
            }
            setLoadingVisible(false);
        }else{
            showToast(AppSnackBar.Duration.LONG,getString(R.string.something_went_wrong));
            // Closes this screen when no language configuration is available; the adapter below is
            // still attached, with an empty list.
            onBackPressed();
        }


        // set the adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_language_selection) {
            // With nothing selected, only a warning is shown and no preference is written.
            if (selectedLanguageCodes.size() == 0) {
                showSnackBar(AppSnackBar.Type.WARNING,getString(R.string.music_language_selected_none));
            }else{
                StringBuilder languageCodes = new StringBuilder();
                // Joins labels in set order; a comma is added only once the builder is non-empty,
                // so two matching codes give "labelA,labelB" with no leading comma. Codes without
                // a map entry add nothing.
                for (String value : selectedLanguageCodes) {
                    if(languageDtoMap.containsKey(value)){
                        if (!TextUtils.isEmpty(languageCodes))
                            languageCodes.append(",");
                        languageCodes.append(languageDtoMap.get(value).getLanguagelabel());
                    }
                }
                getContext();
                // Saves the flag, the codes as a list in set order, and the joined labels; the
                // same label string goes to analytics.
                AppPreferences.getInstance().setContentLanguageSelected(true);
                getContext();
                AppPreferences.getInstance().setContentLanguageCodes(new ArrayList<>(selectedLanguageCodes));
                getContext();
                AppPreferences.getInstance().setContentLanguageLabels(languageCodes.toString());
                DefaultAnalyticsTracker.getInstance().trackContentLanguage(callerSource,languageCodes.toString());
                DefaultAnalyticsTracker.getInstance().onDone();
                routeToStartScreen(intentExtras);
            }


        }
    }

    //implement back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleIntent(Intent intent) {

        if(intent != null){
            intentExtras = intent.getExtras();
            if(intentExtras != null){
                callerSource = intentExtras.getString("key:intent-caller-source","onboarding");
            }
        }

    }

    @Override
    public String resolveScreenName() {
        return MusicLanguageActivity.class.getSimpleName();
    }

    /**
     * Adds without toggling; adding a code already in the set changes nothing.
     */
    public void addSelectedLanguage(String languageCode) {
        selectedLanguageCodes.add(languageCode);
    }

    /**
     * Adds the code when selected is true, otherwise removes it; removing a code that is not in
     * the set does nothing.
     */
    public void setLanguageSelected(String languageCode, boolean selected) {
        if(selected) selectedLanguageCodes.add(languageCode);
        else selectedLanguageCodes.remove(languageCode);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden loader takes no layout space.
     */
    public final void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
