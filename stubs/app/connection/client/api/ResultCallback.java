// Stand-in for the Play Install Referrer listener (InstallReferrerStateListener) under the name the app calls it by.
package app.connection.client.api;

public interface ResultCallback {
    void onSetupFinished(int code);

    void onDisconnected();
}
