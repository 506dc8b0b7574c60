/*
 * Opens a ConnectionManager connection, reads a referrer string once setup reports success, passes
 * it to the listener and then closes the connection. The result arrives through a callback, so
 * setListener should be called before startMonitoring. Setup codes 1 and 2 are only logged, and
 * other codes are ignored.
 */
package app.settings.analytics;

import android.content.Context;
import android.util.Log;

import app.connection.client.api.ConnectionManager;
import app.connection.client.api.ResultCallback;
import app.settings.StringDecoder;

public class ConnectionMonitor {
    /**
     * Read only when the result is dispatched; if it is still null then, the referrer is read but
     * dropped.
     */
    private ResultListener listener = null;

    public void startMonitoring(final Context context) {

        // An exception while building the manager or starting the connection is logged, not
        // thrown.
        try {
            final ConnectionManager manager = ConnectionManager.newBuilder(context).build();
            manager.startConnection(new ResultCallback() {
                @Override
                public void onSetupFinished(int code) {
                    // Only code 0 leads to reading the result.
                    switch (code) {
                        case 0:
                            dispatchResult(manager);
                            break;
                        case 1:
                            Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                            break;
                        case 2:
                            Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                            break;
                    }
                }

                @Override
                public void onDisconnected() {

                }
            });
        } catch (Exception e) {
            Log.e(StringDecoder.decode(""), e.toString());
        }
    }

    /**
     * The finally block ends the connection even when reading the result or the listener throws.
     */
    private void dispatchResult(ConnectionManager manager) {
        if (manager != null) {
            try {
                String referrer = manager.getResult().getValue();
                if (listener != null) {
                    listener.onResult(referrer);
                }
            } catch (Exception e) {
                Log.e(StringDecoder.decode(""), e.toString());
            } finally {
                manager.endConnection();
            }
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult(String referrer);
    }
}
