/*
 * List of RingBackToneDTO that starts with exactly one element, the given tone, and keeps the
 * SilentToneCallback in the final field this$1, set once at construction.
 */
package com.vallevel.rbt.baseline.fragment;

import app.ui.home.SilentToneCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.ArrayList;

public class FragmentDiscover$4$1 extends ArrayList<RingBackToneDTO> {
    public final /* synthetic */ SilentToneCallback this$1;

    public FragmentDiscover$4$1(SilentToneCallback anon4, RingBackToneDTO result) {
        this.this$1 = anon4;
        add(result);
    }
}
