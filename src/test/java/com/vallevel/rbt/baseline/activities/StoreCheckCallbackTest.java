package com.vallevel.rbt.baseline.activities;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * J02: each outcome RbtConnector.checkSplashState reports for the previous app's database moves
 * the splash on exactly once, by the path that tracks it.
 */
public class StoreCheckCallbackTest {

    private static class Recorder extends SplashActivity$StoreCheckCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onOldDataMissing(boolean appinstalled) {
            calls.add("missing:" + appinstalled);
        }

        @Override
        public void onOldDataMissingTracked(boolean appinstalled) {
            calls.add("missingTracked:" + appinstalled);
        }

        @Override
        public void onOldDataMsisdn(String msisdn) {
            calls.add("msisdn:" + msisdn);
        }
    }

    @Test
    public void noPreviousDatabase() {
        Recorder recorder = new Recorder();
        recorder.setHasStore(false);
        assertEquals(List.of("missing:false"), recorder.calls);
    }

    @Test
    public void databaseWithoutSettingsTable() {
        Recorder recorder = new Recorder();
        recorder.setHasStore(true);
        recorder.setHasSettings(false);
        assertEquals(List.of("missingTracked:false"), recorder.calls);
    }

    @Test
    public void storedNumberOrNoneIsHandedOn() {
        Recorder recorder = new Recorder();
        recorder.setHasStore(true);
        recorder.setHasSettings(true);
        recorder.setLocale("971501234567");
        assertEquals(List.of("msisdn:971501234567"), recorder.calls);

        Recorder empty = new Recorder();
        empty.setHasStore(true);
        empty.setHasSettings(true);
        empty.setLocale(null);
        assertEquals(List.of("msisdn:null"), empty.calls);
    }
}
