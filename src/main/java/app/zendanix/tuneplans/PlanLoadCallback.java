/*
 * Fills a ProfileTunePlansFragment from one loaded tune. It shows the tune's subscription plans;
 * if there are none, its first individual price; and if there is neither, the empty-plan error. It
 * then runs the same language and voice preselection as a chart load, over a list that holds only
 * this tune. Warnings and failures are both passed to handleFetchResult, with a flag that tells
 * them apart.
 */
package app.zendanix.tuneplans;

import app.net.callback.FullCallback;
import app.ui.preview.PlanCheckItem;

import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class PlanLoadCallback implements FullCallback {

    public final ProfileTunePlansFragment fragment;

    public PlanLoadCallback(ProfileTunePlansFragment f) {
        fragment = f;
    }

    @Override
    public void onSuccess(Object data) {
        RingBackToneDTO r = (RingBackToneDTO) data;
        if (fragment.isAdded()) {
            // Old plan rows are cleared first so that a reload does not stack rows from an earlier
            // tone.
            fragment.planLayout.clearPlans();
            fragment.planLayout.setRingBackToneDTO(r);
            fragment.selectedTone = r;
            List<PricingSubscriptionDTO> list = r.getPricingSubscriptionDTOS();

            // if plan size is greater than 0 then inflate plan options
            if (list != null && list.size() > 0) {
                for (PricingSubscriptionDTO dto : list) {
                    PlanCheckItem checkItem = new PlanCheckItem(fragment.attachedContext);
                    // Only plans with a retail price amount get a row.
                    if (dto != null && dto.getRetail_priceObject() != null &&
                            dto.getRetail_priceObject().getAmount() != null) {
                        fragment.planLayout.addPlan(checkItem, dto);
                    }

                    // Select by default if only one available
                    if (fragment.planLayout.getPlanCount() == 1) {
                        checkItem.setChecked(true);
                    }
                }
            } else {
                List<PricingIndividualDTO> pricingIndividualDTOS = r.getPricingIndividualDTOS();
                if (pricingIndividualDTOS != null && pricingIndividualDTOS.size() > 0) {
                    // Only the first individual price is shown as the plan, while setExtras gets
                    // the whole list; the return value of setIndividualPlan decides whether
                    // setButton is enabled.
                    boolean enabled = fragment.planLayout.setIndividualPlan(pricingIndividualDTOS.get(0));
                    fragment.planLayout.setExtras(pricingIndividualDTOS);
                    // For a tone in the priority list, setButton is left as it was at this point.
                    if (!BaselineApplication.instance.getConnector().isInPriorityList(fragment.dataItem.getId())) {
                        fragment.setButton.setEnabled(enabled);
                    }
                } else {
                    fragment.planLayout.showError(fragment.getString(R.string.msg_empty_plan));
                    fragment.setButton.setEnabled(false);
                }
            }
            // Button state and listeners are refreshed after every branch, including the empty
            // one.
            fragment.refreshButtonState();
            fragment.notifyPlanChanged();

            // The preselection below runs over a one-element list holding this tune, so the size
            // check is always true, and this tune sets languageIndex and voiceIndex only if it is
            // in the priority list.
            fragment.ringBackTones = new ArrayList<RingBackToneDTO>();
            fragment.ringBackTones.add(r);

            if (fragment.ringBackTones.size() > 0) {
                fragment.voicesByLanguage =
                        fragment.durationFormatter.groupByPrimaryArtist(fragment.ringBackTones);
                fragment.languages =
                        fragment.durationFormatter.getArtistNames(fragment.voicesByLanguage);

                for (RingBackToneDTO dto : fragment.ringBackTones) {
                    if (BaselineApplication.instance.getConnector().isInPriorityList(dto.getId())) {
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
                        break;
                    }
                }

                fragment.applyLanguageSelection();
            }
        }
    }

    @Override
    public void onWarning(String s) {
        // false marks a warning; true in onFailure marks a failure.
        fragment.handleFetchResult(s, false);
    }

    @Override
    public void onFailure(String s) {
        fragment.handleFetchResult(s, true);
    }

}
