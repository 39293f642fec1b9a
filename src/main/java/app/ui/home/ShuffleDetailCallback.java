/*
 * First stage of loading a shuffle collection into a HorizontalMusicFragment. On success it stores
 * a UdpAssetDTO summary of the collection on the fragment. It then turns each song entry into a
 * RingBackToneDTO carrying only id and type and asks the connector for their details, with
 * ListOfSongsCallback2 applying the result. An empty or missing song list, like a request failure,
 * ends in HorizontalMusicFragment.showSnackBar, which can clear the placeholders before showing
 * the message.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.SongsItem;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class ShuffleDetailCallback implements ResultCallback {
    public final HorizontalMusicFragment fragment;

    public ShuffleDetailCallback(HorizontalMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        UdpDetailDTO response = (UdpDetailDTO) data;

        if (fragment.isAdded()) {
            UdpAssetDTO data1 = new UdpAssetDTO();
            data1.setCount(String.valueOf(response.getCount()));
            data1.setExtra_info(response.getExtraInfo());
            data1.setId(String.valueOf(response.getId()));
            data1.setName(response.getName());
            data1.setType(response.getType());

            fragment.udpAsset = data1;
            List<SongsItem> songs = response.getSongs();
            if (songs != null && songs.size() > 0) {
                List<RingBackToneDTO> list = new ArrayList<>();
                for (SongsItem resp : songs) {
                    // These stubs carry only id and type into the loadRingbackSongs request.
                    RingBackToneDTO ringbackDTO = new RingBackToneDTO();
                    ringbackDTO.setId(String.valueOf(resp.getId()));
                    ringbackDTO.setType(resp.getType());
                    list.add(ringbackDTO);
                }
                BaselineApplication.instance.getConnector().loadRingbackSongs(list, new ListOfSongsCallback2(this));

            } else {
                HorizontalMusicFragment.showSnackBar(fragment, fragment.getString(R.string.empty_shuffle_songs));
            }
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        if (!fragment.isAdded()) return;
        HorizontalMusicFragment.showSnackBar(fragment, errorMessage);
    }
}
