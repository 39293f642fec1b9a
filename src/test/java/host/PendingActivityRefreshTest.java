package host;

import static host.Start.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tune the operator has yet to activate (the server's subscriber 0509000002) shows on My Tunes,
 * which arms a refresh; when its time comes the refresh worker runs and the tab reloads, finds the
 * tune still pending and arms the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingActivityRefreshTest {

    @BeforeClass
    public static void server() throws IOException {
        Start.server();
    }

    private static List<WorkInfo> refreshes(Application app) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag("activity_refresh").get();
    }

    @Test
    public void aTunePendingActivationIsReloadedWhenTheRefreshWorkerRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Start start = new Start();
        String tab = last(start.run("allow;tap:tv_language_selection;tap:view;tap:tv_login;"
                + "type:et_mobile_bottom_sheet_registration=0509000002;wait:1000;otp:et_otp_bottom_sheet_registration;wait:2000;"
                + "tap:action_activity;wait:2000"));
        assertTrue(tab, tab.contains("Harbour Wind") && tab.contains("Activation pending"));
        List<WorkInfo> armed = refreshes(app);
        assertFalse(armed.isEmpty());
        assertEquals(WorkInfo.State.ENQUEUED, armed.get(0).getState());

        // Its delay over, the system starts the work as WorkManager's job service does.
        WorkManagerImpl.getInstance(app).startWork(armed.get(0).getId().toString());
        start.then("wait:3000");
        List<WorkInfo> after = refreshes(app);
        assertTrue(after.size() > armed.size());
        for (WorkInfo work : after) {
            assertEquals(work.getId().equals(armed.get(0).getId()) ? WorkInfo.State.SUCCEEDED : WorkInfo.State.ENQUEUED, work.getState());
        }
    }
}
