/*
 * Bottom sheet that runs a name-tune creation flow inside one child container. A logged-out user
 * first sees a consent step, and when that step calls refresh the sheet swaps in the name-tune
 * sheet with the stored search query and language. A logged-in user gets the name-tune sheet at
 * once. Child steps report back through the Binder methods, and bind or update just close the
 * sheet. The forwarding listener passes dialog events to an optional outer listener and reports
 * this sheet's succeeded and query fields instead of the child's values.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.bottomsheet.BaseBottomSheetDialog;
import app.prefs.AppPreferences;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.Binder;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class CreateNameTuneSheet extends BaseBottomSheetDialog<CreateNameTuneSheet>
        implements Binder<BaseFragment, RingBackToneDTO> {

    public AppCompatTextView titleView;
    public DialogCallback listener;
    public boolean succeeded;
    public String query;
    public boolean useSearchSheet = true;

    public String searchQuery;
    public String searchLanguage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_name_tune_main;
    }

    /**
     * createPresenter returns this listener. The three- and four-argument results ignore their own
     * succeeded and message arguments and report the sheet's succeeded and query fields, so the
     * outer listener sees whatever those fields hold at that moment.
     */
    public DialogCallback forwardingListener = new DialogCallback() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onShow(dialog);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, Object whichButton) {
            // Button results go to DialogHelper together with this forwarder rather than straight
            // to the outer listener.
            DialogHelper.dispatch(this, dialog, whichButton);
        }

        @Override
        public void onResult(DialogInterface dialog, boolean succeeded, String message) {
            if (listener != null) {
                listener.onResult(dialog, CreateNameTuneSheet.this.succeeded,
                        CreateNameTuneSheet.this.query);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean succeeded, String message,
                             Object resultData) {
            if (listener != null) {
                listener.onResult(dialog, CreateNameTuneSheet.this.succeeded,
                        CreateNameTuneSheet.this.query, resultData);
            }
        }
    };

    @Override
    public DialogCallback createPresenter() {
        return forwardingListener;
    }


    @Override
    public String buildLogTag() {
        return CreateNameTuneSheet.class.getSimpleName();
    }

    @Override
    public void bind(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        // The sheet closes only while it is attached. dismissAllowingStateLoss lets the close go
        // through even after the host has saved its state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void update(BaseFragment fragment, Object data) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void refresh(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        // Only a refresh from the consent step does anything: it swaps in the name-tune sheet and
        // makes the sheet cancelable. A refresh from any other child leaves newFragment null and
        // changes nothing.
        if (isAdded()) {
            CreateNameTuneBottomSheet newFragment = null;
            int exitAnimation = R.anim.fade_out;
            boolean isCancelBtnVisible = false;
            if (fragment instanceof ConsentStepFragment) {
                isCancelBtnVisible = true;
                newFragment = CreateNameTuneBottomSheet
                        .newInstance(searchQuery, searchLanguage);
                newFragment.setCallback(this);
                // An exit animation of 0 means the outgoing consent step leaves without animation
                // while the new sheet fades in.
                exitAnimation = 0;
            }
            if (newFragment != null) {
                if (isAdded()) {
                    FragmentTransaction fragmentTransaction =
                            getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fade_in, exitAnimation, 0, 0);
                    // Here replace removes the consent step from the container, where bindViews
                    // used add. commitAllowingStateLoss allows the swap even if the result arrives
                    // after state was saved.
                    fragmentTransaction.replace(R.id.layout_frame_bottom_sheet, newFragment, getTag());
                    fragmentTransaction.commitAllowingStateLoss();
                }
                this.setCancelable(isCancelBtnVisible);
            }
        }
    }

    @Override
    public void setupView(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title_bottom_sheet);
        titleView.setText(getString(R.string.label_create_nametune));
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bind(BaseFragment fragment) {
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void initArguments(Bundle arguments) {
        // Null arguments leave both search fields null, and they are then passed on unchanged to
        // the name-tune sheet.
        if (arguments != null) {
            searchQuery = arguments.getString("key:search-query");
            searchLanguage = arguments.getString("key:search-language");
        }
    }

    @Override
    public void bindViews(View rootView) {
        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }
        // Login state is read each time views are bound rather than taken from arguments, and it
        // decides which child is shown first.
        useSearchSheet = !AppPreferences.getInstance().isLoggedIn();
        BaseFragment fragment;
        if (useSearchSheet) {
            fragment = ConsentStepFragment.newInstance(null, 1);
            ((ConsentStepFragment) fragment).resultCallback = this;
        } else {
            CreateNameTuneBottomSheet nameTuneSheet = new CreateNameTuneBottomSheet();
            Bundle arguments = new Bundle();
            arguments.putString("key:search-query", searchQuery);
            arguments.putString("key:search-language", searchLanguage);
            nameTuneSheet.setArguments(arguments);
            nameTuneSheet.callback = this;
            fragment = nameTuneSheet;
        }
        // The first child is added with commit, which, unlike commitAllowingStateLoss in refresh,
        // throws if the host has already saved its state.
        if (isAdded()) {
            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            // enter and exit animations
            fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            // adds the step fragment to the sheet container
            fragmentTransaction.add(R.id.layout_frame_bottom_sheet, fragment,
                    getTag());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void initData() {

    }
}
