/*
 * Fills a ProfileTunePlansFragment from a loaded chart by storing its tones and grouping them with
 * durationFormatter into voicesByLanguage and the languages list. For the first tone in the
 * connector's priority list it then works out which language and voice to preselect, and calls
 * applyLanguageSelection. An empty chart shows the empty-plan error instead, and a failed load
 * shows the returned message; both disable setButton. The fragment's fields are the shared state
 * written here and read by the fragment afterwards.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.List;

public class ChartLoadCallback implements ResultCallback<ChartItemDTO> {

    public final ProfileTunePlansFragment fragment;

    public ChartLoadCallback(ProfileTunePlansFragment f) {
        fragment = f;
    }

    @Override
    public void onSuccess(ChartItemDTO result) {
        // Results can arrive after the fragment is detached, and getString and view updates need
        // it attached, so a detached fragment ignores the result.
        if (fragment.isAdded()) {
            fragment.ringBackTones = result.getRingBackToneDTOS();

            if (fragment.ringBackTones.size() > 0) {
                fragment.voicesByLanguage =
                        fragment.durationFormatter.groupByPrimaryArtist(fragment.ringBackTones);
                fragment.languages =
                        fragment.durationFormatter.getArtistNames(fragment.voicesByLanguage);

                for (RingBackToneDTO dto : fragment.ringBackTones) {
                    if (BaselineApplication.instance.getConnector().isInPriorityList(dto.getId())) {
                        // Position of the tone's primary artist name in languages; for example,
                        // languages [A, B, C] with artist B stops the loop at 1.
                        int selectedLangIndex = 0;
                        for (String language : fragment.languages) {
                            if (language.equals(dto.getPrimaryArtistName())) {
                                break;
                            }
                            selectedLangIndex++;
                        }

                        String language = fragment.languages.get(selectedLangIndex);
                        List<RingBackToneDTO> voices = fragment.durationFormatter
                                .getSongsByArtist(fragment.voicesByLanguage, language);
                        // Position of the first voice in that group that isToneSet reports as set;
                        // with three voices where only the third is set, voiceIndex ends at 2.
                        int voiceIndex = 0;
                        if (voices != null) {
                            for (RingBackToneDTO dto1 : voices) {
                                if (fragment.isToneSet(dto1.getId())) {
                                    break;
                                }
                                voiceIndex++;
                            }
                            fragment.languageIndex = selectedLangIndex;
                            fragment.voiceIndex = voiceIndex;
                        }
                        // Only the first priority-listed tone decides the preselection; if voices
                        // is null, languageIndex and voiceIndex keep their earlier values.
                        break;
                    }
                }

                fragment.applyLanguageSelection();
            } else {
                fragment.updateDetails();
                fragment.planLayout.showError(fragment.getString(R.string.msg_empty_plan));
                fragment.setButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) return;
        fragment.planLayout.showError(message);
        fragment.setButton.setEnabled(false);
    }

}
