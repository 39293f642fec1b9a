/*
 * Binds a home-screen card that lists shuffle tones and lets a user create a playlist of their
 * own. Tapping a tone row opens a set-shuffle sheet, and its result sends the user toward the home
 * screen. The create button runs a chain: a login sheet when logged out, then a name dialog, then
 * a progress dialog and a network request. PlaylistCreateListener handles the result and reopens
 * the dialog on failure. findViews and bindListeners need to run first; otherwise the chart's
 * adapter is never attached and the progress dialog is null.
 */
package app.home.cards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.circle.AppUtils;
import app.ui.base.BaseActivity;
import app.activity.adapter.ShuffleAdapter;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.ui.callback.ValueDialogListener;
import app.ui.confirmation.RatingManager;
import app.ui.DialogCallback;
import app.ui.TypedSharedElementCallback;
import app.prefs.AppPreferences;
import app.zendanix.tuneplans.MusicShuffleCreateSheet;
import app.zendanix.tuneplans.SetShuffleSheet;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.DiscoverActivity;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import androidx.core.util.Pair;

public class ShuffleCard extends BaseCardHolder<ChartItemDTO> {
    public RecyclerView recyclerView;
    public ShuffleAdapter adapter;
    public List<Object> items = new ArrayList<>();
    public FragmentManager fragmentManager;
    public AppCompatTextView createOwnText;
    /**
     * Created in bindListeners and shown just before the create request; PlaylistCreateListener
     * dismisses it on success and on failure.
     */
    public ProgressDialog progressDialog;
    /**
     * True while the name dialog is open and no value has been submitted; the dialog's button
     * handler reads it to decide whether to leave the screen.
     */
    public boolean pendingCreate;

    public TypedSharedElementCallback<Object> itemListener = new TypedSharedElementCallback<Object>() {
        @Override
        @SafeVarargs
        public final void onItemClick(View view, Object obj, int position, Pair<View, String>... sharedElements) {
            // Only taps on a child row or its set button react, and only when the item is a
            // RingBackToneDTO.
            if (view.getId() == R.id.tv_set_music_shuffle_item_child || view.getId() == R.id.layout_music_shuffle_item_child) {
                if (obj instanceof RingBackToneDTO) {
                    SetShuffleSheet sheet = AppUtils.newAlertDialog("Shuffle card", (RingBackToneDTO) obj);
                    sheet.listener = new DialogCallback() {
                        @Override
                        public void onShow(DialogInterface dialog) {

                        }

                        @Override
                        public void onResult(DialogInterface dialog, boolean flag, String ref, Object data) {
                            navigateAfterLogin(ShuffleCard.this, flag, ref);
                        }

                        @Override
                        public void onResult(DialogInterface dialog, boolean flag, String ref) {
                            navigateAfterLogin(ShuffleCard.this, flag, ref);
                        }
                    };
                    sheet.showIn(fragmentManager);
                }
            }
        }
    };

    public ShuffleCard(Context context, View contentView, View loadingView, View cardView, FragmentManager fragmentManager) {
        super(context, contentView, loadingView, cardView);
        this.fragmentManager = fragmentManager;
    }

    public void showChart(ChartItemDTO itemDTO) {
        if (itemDTO == null || itemDTO.getRingBackToneDTOS() == null || itemDTO.getRingBackToneDTOS().size() <= 0) {
            return;
        }
        showContent();
        // Only the first chart fills the list. Once items holds anything, a later call just shows
        // the content and keeps the old tones. Example: after a chart of 5 tones, a chart of 8
        // still leaves 5 rows.
        if (items.size() < 1) {
            items = new ArrayList<>();
            items.addAll(itemDTO.getRingBackToneDTOS());
            adapter = new ShuffleAdapter(fragmentManager, items, null, itemListener);
            // If findViews found no recycler view, the adapter is built but never attached.
            // Because items is now filled, later calls won't attach it either.
            if (recyclerView != null) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setItemAnimator(null);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void bindListeners() {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(context, context.getString(R.string.creating_shuffle_message));
            // Not cancelable, so the user cannot close it while the request runs; the result
            // callback dismisses it.
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void findViews() {
        if (contentView != null) {
            recyclerView = contentView.findViewById(R.id.rv_music_shuffle_shuffle);
            createOwnText = contentView.findViewById(R.id.tv_music_shuffle_create_own);
            // The create-your-own button is shown and wired only when the feature config allows
            // it; otherwise it is hidden and gets no listener.
            if (AppFeatureConfig.isUdpSupported2()) {
                createOwnText.setVisibility(View.VISIBLE);
                createOwnText.setOnClickListener(view -> {
                    if (view.getId() == R.id.tv_music_shuffle_create_own) {
                        // A null name leaves the input empty, and the description string fills the
                        // message slot that a failure message takes on retry.
                        createPlaylist(null, context.getString(R.string.create_udp_description));
                    }
                });
            } else {
                createOwnText.setVisibility(View.GONE);
            }
        }
    }

    public final void createPlaylist(final String name, final String message) {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            // Ask the user to log in first; the playlist dialog follows on success
            final MusicShuffleCreateSheet sheet = new MusicShuffleCreateSheet();
            sheet.listener = new DialogCallback() {
                @Override
                public void onShow(DialogInterface dialog) {

                }

                @Override
                public void onResult(DialogInterface dialog, boolean flag, String ref, Object data) {
                    // Only the four-argument result with a true flag continues to the name dialog;
                    // a false flag or the three-argument result ends the flow.
                    if (flag) {
                        showCreateDialog(name, message);
                    }
                }

                @Override
                public void onResult(DialogInterface dialog, boolean flag, String ref) {

                }
            };
            sheet.show(fragmentManager, sheet.getTag());
        } else {
            showCreateDialog(name, message);
        }
    }

    public void showCreateDialog(String name, String message) {
        // Set before the dialog opens so that a button press with no submitted value can be told
        // apart from a submission.
        pendingCreate = true;
        DialogHelper.showInputDialog(context, context.getString(R.string.title_create_udp),
                context.getString(R.string.ok), context.getString(R.string.cancel), true, true,
                name, message, new ValueDialogListener() {
                    @Override
                    public void onValueSelected(final DialogInterface dialog, int which, Object value) {
                        // Shadows the name parameter, so the request and the listener use the text
                        // the user typed, not the prefilled name.
                        final String name = (String) value;
                        AppUtils.hideKeyboard(context, recyclerView);
                        pendingCreate = false;
                        dialog.dismiss();
                        // Relies on bindListeners having created progressDialog; without it this
                        // call throws.
                        progressDialog.show();
                        BaselineApplication.instance.getConnector().createUserDefinedPlaylist(name, new PlaylistCreateListener(ShuffleCard.this, name));
                    }

                    @Override
                    public void onButtonClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // pendingCreate is cleared only on submission, so this path runs for a
                        // button press without a submitted value. A logged-in user on
                        // DiscoverActivity is then routed to the start screen; anyone else stays.
                        if (pendingCreate) {

                            if (AppPreferences.getInstance().isLoggedIn() && context instanceof DiscoverActivity) {
                                ((BaseActivity) context).routeToStartScreen(null);
                            }
                        }
                    }
                }).show();
    }

    // Returns to the home screen after the shuffle sheet closes, unless already there
    public static void navigateAfterLogin(final ShuffleCard card, boolean loginSuccess, String msg) {
        if (loginSuccess) {
            // The navigation is handed to RatingManager as a callback before showIfEligible is
            // called. Inside the callback loginSuccess is known true, so with a non-null context
            // other than HomeActivity the else branch launches HomeActivity.
            RatingManager ratingManager = new RatingManager(card.context, () -> {
                if (!(card.context instanceof HomeActivity)) {
                    if (!loginSuccess || card.context == null) {
                        if (AppPreferences.getInstance().isLoggedIn()) {
                            ((BaseActivity) card.context).launchActivityChecked(HomeActivity.class, null, true, true);
                        }
                    } else {
                        ((BaseActivity) card.context).launchActivityChecked(HomeActivity.class, null, true, true);
                    }
                }
            });
            ratingManager.showIfEligible();
        } else {
            // With a false flag, the home screen is launched only for a logged-in user who is not
            // on HomeActivity. Example: a failed result on DiscoverActivity while logged out
            // launches nothing.
            if (!(card.context instanceof HomeActivity)) {
                if (!loginSuccess || card.context == null) {
                    if (AppPreferences.getInstance().isLoggedIn()) {
                        ((BaseActivity) card.context).launchActivityChecked(HomeActivity.class, null, true, true);
                    }
                } else {
                    ((BaseActivity) card.context).launchActivityChecked(HomeActivity.class, null, true, true);
                }
            }

        }
    }
}
