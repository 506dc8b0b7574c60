package app.network;

import app.config.FetchResult;

import com.google.gson.JsonObject;

public final class BackgroundRefreshTask implements Runnable {

  public final boolean forceRefresh;
  public final boolean[] flags;
  public final JsonObject settings;
  public final FetchResult[] items;
  public final okhttp3.Call[] callbacks;

  public BackgroundRefreshTask(
      boolean forceRefresh, boolean[] flags, JsonObject settings,
      FetchResult[] items, okhttp3.Call[] callbacks) {
    this.forceRefresh = forceRefresh;
    this.flags = flags;
    this.settings = settings;
    this.items = items;
    this.callbacks = callbacks;
  }

  @Override public final void run() {
    ApiClient.refresh(forceRefresh, flags, settings, items, callbacks);
  }
}
