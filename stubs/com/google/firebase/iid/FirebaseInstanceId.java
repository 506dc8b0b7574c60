// Stand-in for Firebase Instance ID (obfuscated members: a() is getInstance, b() getInstanceId,
// and the result's a() its id). The id is made on the device once per process; nothing is sent.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /**
     * New each process; Firebase keeps its id across restarts.
     */
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return instance;
    }

    public Task<InstanceIdResult> b() {
        return Tasks.forResult(new InstanceIdResult(id));
    }

    public static class InstanceIdResult {
        private final String id;

        InstanceIdResult(String id) {
            this.id = id;
        }

        public String a() {
            return id;
        }
    }
}
