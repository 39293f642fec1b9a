/*
 * A list of RingBackToneDTO that starts with the fragment's selectedTune as its only element,
 * added as is.
 */
package com.vallevel.rbt.baseline.bottomsheet;

import app.zendanix.tuneplans.ZendaNixTuneFragment;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.ArrayList;

public class SetProfileTuneZendaNixPlansBSFragment$6 extends ArrayList<RingBackToneDTO> {
  public SetProfileTuneZendaNixPlansBSFragment$6(ZendaNixTuneFragment fragment) {
    add(fragment.selectedTune);
  }
}
