/*
 * Finishes the chart load started by ChartResponseCallback by turning the returned chart entries
 * into displayable tones and handing them to the ShuffleListFragment. Each ChartItemDTO is
 * converted to a RingBackToneDTO, and its child type is taken from a recognised display-type
 * attribute or else from the type of its first nested item. Plain ringback tones in the response
 * are added after the converted charts. The list it fills is created by ChartResponseCallback, and
 * on either success or failure that list goes to showTracks, but only while the fragment is still
 * added.
 */
package app.ui.home;

import app.tone.client.core.config.AppFeatureConfig;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.ArrayList;

public class ListOfSongsCallback implements ResultCallback {

    private final ChartResponseCallback parent;
    /**
     * A raw ArrayList supplied by the caller; this callback adds converted charts and tones to it
     * and passes the same instance to showTracks.
     */
    private final ArrayList results;

    public ListOfSongsCallback(ChartResponseCallback parent, ArrayList results) {
        this.parent = parent;
        this.results = results;
    }

    @Override
    public void onSuccess(Object result) {
        ListOfSongsResponseDTO data = (ListOfSongsResponseDTO) result;

        // parent.parent is the ShuffleListFragment that ChartResponseCallback was created for.
        if (parent.parent.isAdded()) {
            if (data.getChartItemDTO() != null) {
                for (ChartItemDTO chartItemDTO : data.getChartItemDTO()) {
                    RingBackToneDTO ringBackToneDTO = chartItemDTO.convert();
                    ChartItemDTO.AdditionalAttributes attributes = chartItemDTO.getAdditionalAttributes();
                    // The display type is matched ignoring case, so "Circle_Medium" is stored as
                    // "circle_medium". A missing attribute block or display type falls through to
                    // the item-based branch.
                    if (attributes != null && attributes.getDisplayType() != null
                        && attributes.getDisplayType().equalsIgnoreCase("circle_medium")) {
                        ringBackToneDTO.setChildType("circle_medium");
                    } else if (attributes != null && attributes.getDisplayType() != null
                        && attributes.getDisplayType().equalsIgnoreCase("horizontal_rectangle_small")) {
                        ringBackToneDTO.setChildType("horizontal_rectangle_small");
                    } else if (attributes != null && attributes.getDisplayType() != null
                        && attributes.getDisplayType().equalsIgnoreCase("vertical_rectangle_medium")) {
                        ringBackToneDTO.setChildType("vertical_rectangle_medium");
                    } else if (ringBackToneDTO.getItems().size() > 0) {
                        ringBackToneDTO.setChildType(ringBackToneDTO.getItems().get(0).getType());
                    }

                    AppFeatureConfig.isRtSupported2();

                    // Order in the list is converted charts in response order, followed by the
                    // response's ringback tones.
                    results.add(ringBackToneDTO);
                }
            }

            if (data.getRingBackToneDTOS() != null) {
                results.addAll(data.getRingBackToneDTOS());
            }

            parent.parent.showTracks(results);
        }
    }

    @Override
    public void onFailure(String error) {
        if (!parent.parent.isAdded())
            return;
        // On failure the fragment is still given the list, which at this point holds only what it
        // held when passed in, since this callback adds nothing on failure.
        parent.parent.showTracks(results);
    }
}
