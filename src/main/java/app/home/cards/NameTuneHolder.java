/*
 * Ties a text field, a mic button and two pickers to one search call whose result replaces the
 * card's list area. The base constructor runs findViews and then bindListeners before this class's
 * constructor body and field initializers run, so those two methods can see contentView but not
 * fragmentManager, hostContext or the two listener fields. Each accepted search installs
 * searchTextWatcher, which clears the results on the next edit and then removes itself, so the
 * card moves between a blank state and a result state. Set-tune sheets report back through
 * NameTuneDialogListener to handleLoginResult, which may show a rating prompt or open the home
 * screen.
 */
package app.home.cards;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.RingbackTuneAdapter;
import app.zendanix.tuneplans.CreateNameTuneSheet;
import app.zendanix.tuneplans.SetNameTuneSheet;
import app.tone.client.core.config.AppFeatureConfig;
import app.image.circle.ArtistPickerDialog;
import app.image.circle.ListPickerDialog;
import app.net.callback.ResultCallback;
import app.player.AudioPlayer;
import app.prefs.AppPreferences;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.TypedSharedElementCallback;
import app.ui.base.BaseActivity;
import app.ui.confirmation.RatingManager;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.NameTuneSeeAllActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Card that searches name tunes by typed or spoken query, lists the hits and opens the set-tune
 * sheet for a picked tune. The artist picker only stores the choice on this holder; the picked
 * language is the one searched.
 */
public class NameTuneHolder extends BaseCardHolder<List<RingBackToneDTO>> implements View.OnClickListener {

    /**
     * Holds the same context as the base field, but is set only after findViews and bindListeners
     * have run. It is used to start the see-all screen and to format the not-found message.
     */
    public Context hostContext;
    public RecyclerView recyclerView;

    public RelativeLayout artistPickerLayout, languagePickerLayout, createNameLayout;
    public TextView voiceText, languageText;
    public FragmentManager fragmentManager;
    public ArtistPickerDialog artistPicker;
    public ListPickerDialog languagePicker;
    /**
     * languageCodes is read at the same index as languageNames, so the two lists must keep the
     * same length and order.
     */
    public List<String> artistNames, languageNames, languageCodes;
    /**
     * These start at zero, so each picker preselects its first entry until another entry is
     * chosen.
     */
    public int artistIndex, languageIndex;
    /**
     * These stay null until a picker moves its index. Choosing the entry that is already selected,
     * including entry 0 on the first open, leaves them null, and a null languageCode makes the
     * search fall back to the first stored language.
     */
    public String artistName, languageName, languageCode;
    public AudioPlayer playbackController;
    /**
     * Holds the last submitted or spoken query; it is also handed to the create-name sheet and to
     * the see-all screen.
     */
    public String searchQuery;
    public ContentLoadingProgressBar progressBar2;
    public TextView errorText2;
    public AppCompatEditText searchEditText;
    public AppCompatImageButton micButton;
    public AppCompatTextView createNameButton;
    /**
     * Acts only on clicks on a row's root layout or its set button, and ignores null items. The
     * sheet is shown through fragmentManager, which is set by the time any click arrives, and its
     * results return through NameTuneDialogListener.
     */
    public TypedSharedElementCallback<RingBackToneDTO> itemListener = (v, item, position, sharedElements) -> {
        int id = v.getId();
        if (id == R.id.name_tune_parent_layout || id == R.id.tv_set_name_tune) {
            if (item != null) {
                SetNameTuneSheet fragment = AppUtils.newRingbackFragment("Name tune card", item);
                fragment.listener = new NameTuneDialogListener(this);
                fragment.showIn(this.fragmentManager);
            }
        }
    };

    /**
     * Added by searchNameTunes and removed on its first text change, so only the first edit after
     * a search resets the card. Later edits do nothing until the next search adds the watcher
     * again.
     */
    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removing the watcher first limits the reset to one run per search, however much more
            // the user types.
            searchEditText.removeTextChangedListener(searchTextWatcher);
            // Stops any preview from the old results before their adapter is dropped.
            getPlaybackController().release();
            recyclerView.setAdapter(null);
            recyclerView.setVisibility(View.GONE);
            createNameLayout.setVisibility(View.GONE);
            errorText2.setVisibility(View.GONE);
            progressBar2.setVisibility(View.GONE);
            if (nextDiscoverButton != null) {
                nextDiscoverButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
            // Restores the illustrated background shown before a search; a search switches to the
            // plain white one.
            contentView.setBackgroundResource(R.drawable.name_tunes_card_img);
            // Focus is requested from a posted task, so it is applied after this text-change
            // callback has returned.
            new Handler().post(() -> searchEditText.requestFocus());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public NameTuneHolder(Context context, View rootView, View loadingView, View contentView, FragmentManager fragmentManager) {
        super(context, rootView, loadingView, contentView);
        this.fragmentManager = fragmentManager;
        hostContext = context;
    }

    @Override
    public void findViews() {
        // With a null content view every field set below stays null.
        if (contentView != null) {
            artistPickerLayout = contentView.findViewById(R.id.artist_picker_layout);
            languagePickerLayout = contentView.findViewById(R.id.language_picker_layout);
            artistPickerLayout.setOnClickListener(this);
            languagePickerLayout.setOnClickListener(this);

            // These use the same ids as the base loading view's bar and error text, but they are
            // looked up in the content view, so they drive the card's own search state.
            progressBar2 = contentView.findViewById(R.id.pb_loading);
            errorText2 = contentView.findViewById(R.id.tv_error);
            voiceText = contentView.findViewById(R.id.voice_text);
            languageText = contentView.findViewById(R.id.language_text);
            createNameLayout = contentView.findViewById(R.id.create_name_layout);
            createNameButton = contentView.findViewById(R.id.create_name_tune_btn);
            createNameButton.setOnClickListener(this);
            micButton = contentView.findViewById(R.id.mic_btn);
            // The see-all button stays hidden until a search returns at least one tune.
            if (nextDiscoverButton != null) {
                nextDiscoverButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

            micButton.setOnClickListener(this);
            if (nextDiscoverButton != null) {
                nextDiscoverButton.setTextColor(context.getResources().getColor(R.color.create_name_tune_text));
            }
            recyclerView = contentView.findViewById(R.id.name_tune_recycler_view);
            searchEditText = contentView.findViewById(R.id.name_tune_edit_text);
            AppUtils.applyFont(context, this.searchEditText, "Roboto-Medium.ttf");

        }
    }

    @Override
    public void bindListeners() {
        // Both search and done submit the query. Returning false leaves the action unconsumed, so
        // the editor's default handling still runs.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) && searchEditText.getText() != null) {
                searchQuery = searchEditText.getText().toString();
                searchNameTunes(searchQuery);

            }
            return false;
        });
    }

    /**
     * Runs as the rating prompt's follow-up and opens HomeActivity only while the home-redirect
     * preference is on.
     */
    public void redirectToHome() {
        if (AppPreferences.getInstance().isHomeRedirectEnabled()) {
            ((BaseActivity) context).launchActivityChecked(HomeActivity.class, null, true, true);
        }
    }

    /**
     * The watcher is installed and the see-all click is cleared even for queries that get ignored.
     * Only a query longer than two characters after trimming is sent: " ab " trims to "ab" and is
     * ignored, while "abc" is searched.
     */
    public final void searchNameTunes(String searchQuery) {
        searchEditText.addTextChangedListener(searchTextWatcher);
        nextDiscoverButton.setOnClickListener(null);

        if (!TextUtils.isEmpty(searchQuery) && searchQuery.trim().length() > 2) {

            // A failure to release playback is swallowed, so the search still goes out.
            try {
                getPlaybackController().release();
            } catch (Exception e) {
                // ignore
            }

            // Hides the keyboard before the results appear.
            AppUtils.hideKeyboard(context, recyclerView);
            BaselineApplication.instance.getApplicationContext();
            // The language picked on the card is searched, else the first stored language. With
            // none stored, nothing is requested and the card keeps its current views.
            List<String> language = AppPreferences.getInstance().getLanguages();
            if (language.size() < 1) {
                return;
            }
            // Requests index 0 for the query. The language code chosen in the picker takes
            // priority over the first stored language.
            BaselineApplication.instance.getConnector().fetchChartItemByIndex(0, searchQuery, languageCode != null ? languageCode : language.get(0), new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    // A non-empty result shows the list, the see-all button and, when the feature
                    // is supported, the create-name row. An empty result still installs an
                    // adapter, but hides the list and shows the not-found text.
                    ChartItemDTO chartItem = (ChartItemDTO) object;
                    contentView.setBackgroundResource(R.drawable.name_tune_white);
                    if (chartItem.getItemCount() > 0) {
                        if (nextDiscoverButton != null) {
                            nextDiscoverButton.setVisibility(View.VISIBLE);
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                        // The see-all screen receives this chart item and the query captured for
                        // this search.
                        nextDiscoverButton.setOnClickListener(view -> {
                            Intent i = new Intent(hostContext, NameTuneSeeAllActivity.class);
                            i.putExtra("key:data-item", chartItem);
                            i.putExtra("key:search-query", searchQuery);
                            hostContext.startActivity(i);
                        });
                        // Rows forward clicks to itemListener, which opens the set-tune sheet.
                        RingbackTuneAdapter adapter = new RingbackTuneAdapter(context, chartItem.getRingBackToneDTOS(), R.layout.layout_name_tune_item, NameTuneHolder.getItemListener(NameTuneHolder.this));
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setAdapter(adapter);
                        errorText2.setVisibility(View.GONE);
                        progressBar2.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (AppFeatureConfig.isCreateNameTuneSupported2()) {
                            createNameLayout.setVisibility(View.VISIBLE);
                        } else {
                            createNameLayout.setVisibility(View.GONE);
                        }
                    } else {
                        RingbackTuneAdapter adapter = new RingbackTuneAdapter(context, chartItem.getRingBackToneDTOS(), R.layout.layout_name_tune_item, NameTuneHolder.getItemListener(NameTuneHolder.this));
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setAdapter(adapter);
                        progressBar2.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        // The query fills the not-found string's format placeholder; a search for
                        // "abc" puts "abc" into the message.
                        String errorMessage = String.format(hostContext.getString(R.string.name_tune_not_found_message), searchQuery);
                        errorText2.setText(errorMessage);
                        errorText2.setVisibility(View.VISIBLE);
                        if (AppFeatureConfig.isCreateNameTuneSupported2()) {
                            createNameLayout.setVisibility(View.VISIBLE);
                        } else {
                            createNameLayout.setVisibility(View.GONE);
                        }

                    }

                }

                // Shows the error text as it is given. The see-all button and the create-name row
                // keep whatever state they already had.
                @Override
                public void onFailure(String error) {
                    progressBar2.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    errorText2.setText(error);
                    errorText2.setVisibility(View.VISIBLE);
                }
            });

            // Runs right after the request is issued, showing the bar and the white background
            // while the card waits. The callbacks hide the bar again when they run.
            recyclerView.setVisibility(View.GONE);
            errorText2.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
            contentView.setBackgroundResource(R.drawable.name_tune_white);
        }
    }

    /**
     * artistNames, languageNames and languageCodes are filled when the card is bound, with
     * languageCodes parallel to languageNames. The indexes are kept, so
     * reopening a picker preselects the last choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.artist_picker_layout:
                // The picker opens on the stored index. onDone updates the name and label only
                // when the index has changed.
                artistPicker = new ArtistPickerDialog(context, artistNames, artistIndex,
                        new ArtistPickerDialog.PickerListener() {
                            @Override
                            public void onBack() {
                                artistPicker.dismiss();
                            }

                            @Override
                            public void onDone(int index) {
                                artistPicker.dismiss();
                                // Picking the current index keeps artistName as it was, which is
                                // null if the index was never changed.
                                if (artistIndex != index) {
                                    artistIndex = index;
                                    artistName = artistNames.get(artistIndex);
                                    voiceText.setText(artistName);
                                }
                            }
                        });
                artistPicker.show();
                break;
            case R.id.create_name_tune_btn:
                // Stops preview playback before the create sheet opens.
                if (getPlaybackController().isPlaying()) {
                    getPlaybackController().release();
                }
                CreateNameTuneSheet createNameTuneSheet = new CreateNameTuneSheet();
                Bundle bundle = new Bundle();
                // The sheet gets the last query and the picked language name; either one is null
                // if no search has run or the language was never changed.
                bundle.putString("key:search-query", searchQuery);
                bundle.putString("key:search-language", languageName);
                createNameTuneSheet.setArguments(bundle);
                // Only the generic data result is routed, through DialogHelper. Status results
                // from this sheet do nothing here, unlike those from the set-tune sheet.
                createNameTuneSheet.listener = new DialogCallback() {
                    @Override
                    public void onResult(DialogInterface dialog, boolean key, String message) {

                    }

                    @Override
                    public void onResult(DialogInterface dialog, boolean key, String message, Object isFinishRequires) {

                    }

                    @Override
                    public void onResult(DialogInterface dialog, Object data) {
                        DialogHelper.dispatch(this, dialog, data);
                    }

                    @Override
                    public void onShow(DialogInterface dialog) {

                    }
                };
                // getTag is called on a fragment that has not been added yet, so it returns null.
                createNameTuneSheet.show(fragmentManager, createNameTuneSheet.getTag());
                break;
            case R.id.language_picker_layout:
                // Mirrors the artist picker but also updates languageCode, which the next search
                // reads.
                languagePicker = new ListPickerDialog(context, languageNames, languageIndex,
                        new ListPickerDialog.SelectionListener() {
                            @Override
                            public void onCancel() {
                                languagePicker.dismiss();
                            }

                            @Override
                            public void onSelected(int index) {
                                languagePicker.dismiss();
                                if (languageIndex != index) {
                                    languageIndex = index;
                                    languageName = languageNames.get(languageIndex);
                                    // The name and the code come from the same index, so the next
                                    // search uses the language the label now shows.
                                    languageCode = languageCodes.get(languageIndex);
                                    languageText.setText(languageName);
                                }

                            }
                        });
                languagePicker.show();
                break;
            // Playback is released before voice input starts. The recognized text is written into
            // the field and searched at once.
            case R.id.mic_btn:
                if (getPlaybackController().isPlaying()) {
                    getPlaybackController().release();
                }
                ((BaseActivity) context).startVoiceSearch(209, query -> {
                    if (NameTuneHolder.this.searchEditText != null) {
                        // If an earlier search left the watcher installed, this setText first
                        // resets the card and removes the watcher; the search below then installs
                        // it again.
                        NameTuneHolder.this.searchEditText.setText(query);
                        NameTuneHolder.this.searchQuery = query;
                        searchNameTunes(NameTuneHolder.this.searchQuery);
                    }
                });
                break;
        }
    }

    /**
     * Caches the instance returned by AudioPlayer.getInstance on first use and returns that cached
     * instance on every later call.
     */
    public final AudioPlayer getPlaybackController() {
        if (playbackController == null) {
            playbackController = AudioPlayer.getInstance();
        }
        return playbackController;
    }

    /**
     * Static accessor that adapters use to reach this holder's itemListener.
     */
    public static TypedSharedElementCallback<RingBackToneDTO> getItemListener(NameTuneHolder holder) {
        return holder.itemListener;
    }

    /**
     * Does nothing when the host is HomeActivity. Elsewhere, success shows the rating prompt when
     * eligible, with redirectToHome as its follow-up. Failure opens HomeActivity directly when the
     * home-redirect preference is on, and the message is not used.
     */
    public static void handleLoginResult(NameTuneHolder nameTuneCardHolder, boolean status, String message) {
        if (!(nameTuneCardHolder.context instanceof HomeActivity)) {
            if (status) {
                new RatingManager(nameTuneCardHolder.context, () -> nameTuneCardHolder.redirectToHome()).showIfEligible();
            } else {
                if (AppPreferences.getInstance().isHomeRedirectEnabled()) {
                    ((BaseActivity) nameTuneCardHolder.context).launchActivityChecked(HomeActivity.class, null, true, true);

                }
            }
        }
    }


}
