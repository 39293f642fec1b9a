/*
 * Lets the user request a name tune: the name field, prefilled from the search query, is sent to
 * saveTuneToStore with a voice (Male or Female) and a language taken from the connector's
 * name-tune config. Each picker dialog updates its index and string together and refreshes the
 * matching text view. While the request runs, a non-cancelable progress dialog is shown. On
 * success a success snackbar appears and the callback set through setCallback is bound with this
 * sheet; on failure the returned message is shown.
 */
package app.zendanix.tuneplans;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.circle.AppUtils;
import app.net.callback.ResultCallback;
import app.dialog.DialogHelper;
import app.ui.base3.BaseFragment;
import app.ui.Binder;
import app.image.circle.ArtistPickerDialog;
import app.image.circle.ListPickerDialog;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class CreateNameTuneBottomSheet extends BaseFragment implements View.OnClickListener {
    /**
     * Notified through bind(this, null) after a successful save; if it is null, nothing is
     * notified.
     */
    public Binder<BaseFragment, RingBackToneDTO> callback;
    public EditText nameEditText;
    public ProgressDialog progressDialog;
    public String searchQuery;
    public String language;
    public String gender;
    public RelativeLayout artistPickerLayout;
    public RelativeLayout languagePickerLayout;
    public List<String> genderOptions;
    public List<String> languageOptions;
    /**
     * Kept in step with gender and language, which are always the strings at these positions in
     * genderOptions and languageOptions.
     */
    public int genderIndex;
    public int languageIndex;
    public ArtistPickerDialog genderDialog;
    public ListPickerDialog languageDialog;
    public TextView infoText;
    public TextView voiceText;
    public TextView languageText;
    public TextView createButton;


    /**---- Arguments ----**/
    public static CreateNameTuneBottomSheet newInstance(String query, String language) {
        // The query and language travel as fragment arguments under the same keys that
        // initArguments reads back.
        CreateNameTuneBottomSheet sheet = new CreateNameTuneBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString("key:search-query", query);
        bundle.putString("key:search-language", language);
        sheet.setArguments(bundle);
        return sheet;
    }

    @Override
    public void initArguments(Bundle savedState) {
        // Stays null when there are no arguments, which selects the first language below.
        String requestedLanguage = null;
        if (savedState != null) {
            searchQuery = savedState.getString("key:search-query");
            // The language argument preselects the matching configured language.
            requestedLanguage = savedState.getString("key:search-language");
        }

        genderOptions = new ArrayList<>();
        genderOptions.add("Male");
        genderOptions.add("Female");
        genderIndex = 0;
        gender = genderOptions.get(genderIndex);

        languageOptions = new ArrayList<>();
        languageOptions.addAll(BaselineApplication.instance.getConnector().getNameTuneConfig());
        // indexOf gives -1 for a missing or null language, and Math.max turns that into the first
        // option; with options [English, Arabic], requesting Arabic gives 1 and requesting nothing
        // gives 0.
        languageIndex = Math.max(0, languageOptions.indexOf(requestedLanguage));
        language = languageOptions.get(languageIndex);
    }

    /**---- Data Callback ----**/
    public CreateNameTuneBottomSheet setCallback(Binder<BaseFragment, RingBackToneDTO> callback) {
        this.callback = callback;
        return this;
    }

    /**---- Log Page Tag ----**/
    @Override
    public String createPageTag() {
        return CreateNameTuneBottomSheet.class.getSimpleName();
    }

    /**---- Lifecycle ----**/
    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_name_tune_bs;
    }

    @Override
    public void initView(View page) {
        // searchQuery fills the placeholder in the info string and also pre-fills the name field.
        // Before any search there is no query, and no not-found text to show.
        if (!TextUtils.isEmpty(searchQuery)) {
            String info = String.format(getResources().getString(R.string.create_name_tune_info1), searchQuery);
            infoText.setText(info);
        } else {
            infoText.setVisibility(View.GONE);
        }
        voiceText.setText(gender);
        languageText.setText(language);
        nameEditText.setText(searchQuery);
    }

    @Override
    public void bindViews(View page) {
        // initView writes into infoText, voiceText, languageText and nameEditText, so they must be
        // found here before it runs.
        infoText = page.findViewById(R.id.create_nametune_info_1);

        createButton = page.findViewById(R.id.create_name_tune_btn);
        createButton.setOnClickListener(this);

        voiceText = page.findViewById(R.id.voice_text);
        languageText = page.findViewById(R.id.language_text);
        artistPickerLayout = page.findViewById(R.id.artist_picker_layout);
        languagePickerLayout = page.findViewById(R.id.language_picker_layout);
        artistPickerLayout.setOnClickListener(this);
        languagePickerLayout.setOnClickListener(this);

        nameEditText = page.findViewById(R.id.name_tune_edit_text);
        AppUtils.applyFont(this.getContext(), nameEditText, "Roboto-Medium.ttf");
    }

    @Override
    public void initData() {

    }

    /**---- Actions ----**/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_name_tune_btn:
                // The progress dialog is hidden again in both result callbacks.
                showProgress(true);
                // The tune is created from the text in nameEditText.
                BaselineApplication.instance.getConnector().saveTuneToStore(nameEditText.getText().toString(), language, gender, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // A late success for a detached sheet is ignored, because getString needs
                        // an attached fragment.
                        if (isAdded()) {
                            showProgress(false);
                            showSnackBar(AppSnackBar.Type.SUCCESS, getString(R.string.create_name_tune_success));

                            // The callback receives this sheet as its target and no data.
                            if (CreateNameTuneBottomSheet.getCallback(CreateNameTuneBottomSheet.this) != null) {
                                CreateNameTuneBottomSheet.getCallback(CreateNameTuneBottomSheet.this).bind(CreateNameTuneBottomSheet.this, null);
                            }

                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        if (!isAdded()) {
                            return;
                        }
                        showProgress(false);
                        // The failure text from the connector is shown as it is.
                        showSecondSnackBar(AppSnackBar.Type.FAILURE, s);
                    }
                });
                break;

            case R.id.artist_picker_layout:
                // A new dialog is built on each tap and kept in genderDialog so that its own
                // listener can dismiss it.
                genderDialog = new ArtistPickerDialog(getContext(), genderOptions, genderIndex, new ArtistPickerDialog.PickerListener() {
                    @Override
                    public void onBack() {
                        genderDialog.dismiss();
                    }

                    @Override
                    public void onDone(int selectedGenderIndex) {
                        genderDialog.dismiss();
                        // Picking the current option only closes the dialog; gender and its label
                        // change only for a different index.
                        if (genderIndex != selectedGenderIndex) {
                            genderIndex = selectedGenderIndex;
                            gender = genderOptions.get(genderIndex);
                            voiceText.setText(gender);
                        }
                    }
                });

                genderDialog.show();
                break;

            case R.id.language_picker_layout:
                // Follows the same pattern as the voice picker, over languageOptions and
                // languageIndex.
                languageDialog = new ListPickerDialog(getContext(), languageOptions, languageIndex, new ListPickerDialog.SelectionListener() {
                    @Override
                    public void onCancel() {
                        languageDialog.dismiss();
                    }

                    @Override
                    public void onSelected(int selectedLanguageIndex) {
                        languageDialog.dismiss();
                        if (languageIndex != selectedLanguageIndex) {
                            languageIndex = selectedLanguageIndex;
                            language = languageOptions.get(languageIndex);
                            languageText.setText(language);
                        }
                    }
                });
                languageDialog.show();
                break;
        }
    }

    /**---- Getters ----**/
    public static Binder getCallback(CreateNameTuneBottomSheet sheet) {
        return sheet.callback;
    }

    /**---- View Components ----**/
    public void showProgress(boolean s) {
        // Created on first use and reused after that; making it non-cancelable keeps the back
        // button from closing it while the save runs.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(getHostActivity());
            progressDialog.setCancelable(false);
        }

        if (s) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }
}
