/*
 * List of RingBackToneDTO that starts holding the single response passed in and stores the
 * HorizontalMusicList$ToneCallback in the final field this$1, fixed at construction.
 */
package com.vallevel.rbt.baseline.fragment;

import app.ui.home.HorizontalMusicList$ToneCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.ArrayList;

public class FragmentHorizontalMusic$1$1 extends ArrayList<RingBackToneDTO> {
    public final /* synthetic */ HorizontalMusicList$ToneCallback this$1;

    public FragmentHorizontalMusic$1$1(HorizontalMusicList$ToneCallback anon1, RingBackToneDTO response) {
        this.this$1 = anon1;
        add(response);
    }
}
