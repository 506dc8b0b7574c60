// Stand-in for the Play Install Referrer client (InstallReferrerClient) under the name the app calls it by. There is
// no store service here: the referrer is what the device recorded about the install, the installer's package name.
// It answers after startConnection returns: 0 (OK) with that value, or 1 (service unavailable) when none is recorded.
package app.connection.client.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConnectionManager {
    private final Context context;
    private String referrer;
    private boolean connected;

    private ConnectionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            referrer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            connected = referrer != null;
            // onDisconnected is never called here; the real client calls it when its service
            // connection drops.
            callback.onSetupFinished(connected ? 0 : 1);
        });
    }

    public Result getResult() {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        return new Result(referrer);
    }

    public void endConnection() {
        connected = false;
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public ConnectionManager build() {
            return new ConnectionManager(context);
        }
    }

    public static class Result {
        private final String value;

        Result(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
