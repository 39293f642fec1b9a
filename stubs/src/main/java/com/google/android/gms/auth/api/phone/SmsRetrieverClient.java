// Stand-in for com.google.android.gms.auth.api.phone.SmsRetrieverClient (Play services SMS
// Retriever): startSmsRetriever succeeds at once and no SMS is ever read.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
