/*
 * Applies one page of playlists to AddToUdpSheet. It removes the loading row, appends the page
 * minus system playlists, updates the total and offset, and reopens load-more. It then picks what
 * the sheet shows: the list, the auto-selected target playlist, or an error with retry. When there
 * is nothing to show, it reports to the listener through the one-argument bind.
 */
package app.zendanix.tuneplans;

import android.text.TextUtils;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.List;

public class UdpPlaylistCallback implements ResultCallback {
    public final AddToUdpSheet fragment;

    public UdpPlaylistCallback(AddToUdpSheet owner) {
        this.fragment = owner;
    }

    @Override
    public void onSuccess(Object result) {
        int playAbleAssetCount;
        ListOfUserDefinedPlaylistDTO response = (ListOfUserDefinedPlaylistDTO) result;
        if (fragment.isAdded()) {
            AddToUdpSheet.removeLoadingItem(fragment);
            if (response != null) {
                // The total is parsed as an int from the pager's string on each page.
                fragment.totalCount = Integer.parseInt(response.getPager().getTotalresults());
                List<UdpAssetDTO> allAssets = response.getAssets();
                int assetCount = allAssets.size();
                if (assetCount > 0) {
                    int insertStart = fragment.udpAssets.size();
                    for (UdpAssetDTO asset : allAssets) {
                        if (BaselineApplication.instance.getConnector().isSystemPlaylist(asset.getId())) continue;
                        fragment.udpAssets.add(asset);
                    }
                    int insertedCount = fragment.udpAssets.size() - insertStart;
                    // The offset grows by the raw page size, skipped system playlists included, so
                    // the next request starts after them. With 10 shown and 10 received, 2 of them
                    // system, insertStart is 10, 8 are inserted and the offset goes up by 10.
                    fragment.currentPage += assetCount;
                    if (insertedCount > 0) {
                        fragment.recyclerView.post(() -> {
                            fragment.adapter.notifyItemRangeInserted(insertStart, insertedCount);
                        });
                    }
                }
            }
            // Cleared on every outcome so the scroll listener can ask for the next page.
            fragment.adapter.hasTriggeredLoadMore = false;
            if (fragment.udpAssets.size() > 0) {
                if (!TextUtils.isEmpty(AddToUdpSheet.getTargetUdpId(fragment))) {
                    // Counts the entries before the target, so it reaches the list size only when
                    // no entry matches. If the target is at index 3 of 5, the loop stops at 3 and
                    // loadAssetCount keeps its spinner up instead of the list. This check runs on
                    // every successful page.
                    playAbleAssetCount = 0;
                    for (UdpAssetDTO udpAssetDTO : fragment.udpAssets) {
                        if (udpAssetDTO != null && AddToUdpSheet.getTargetUdpId(fragment).equals(udpAssetDTO.getId())) {
                            fragment.loadAssetCount(udpAssetDTO);
                            break;
                        }
                        ++playAbleAssetCount;
                    }
                    if (playAbleAssetCount == fragment.udpAssets.size()) {
                        AddToUdpSheet.showContent(fragment);
                    }
                } else {
                    AddToUdpSheet.showContent(fragment);
                }
            } else {
                // With nothing to pick, show the error text with retry and call the listener's
                // one-argument bind.
                AddToUdpSheet.showError(fragment, fragment.getString(R.string.empty_udp_error_message));
                AddToUdpSheet.notifyFinished(fragment);
            }
        }
    }

    @Override
    public void onFailure(String error) {
        if (!fragment.isAdded()) return;

        AddToUdpSheet.removeLoadingItem(fragment);
        fragment.adapter.hasTriggeredLoadMore = false;
        // A failed later page keeps the loaded list and shows a snackbar; a failed first page
        // shows the error screen with retry.
        if (fragment.udpAssets.size() > 0) {
            AddToUdpSheet.showContent(fragment);
            fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, error);
        } else {
            AddToUdpSheet.showError(fragment, error);
            if (fragment.listener != null) {
                fragment.listener.bind(fragment);
            }
        }
    }
}
