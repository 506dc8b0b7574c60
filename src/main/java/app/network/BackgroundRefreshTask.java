package app.network;

import app.config.FetchResult;

import d.g.c.m_2;

public final class BackgroundRefreshTask implements Runnable {

  public final boolean forceRefresh;
  public final boolean[] flags;
  public final m_2 settings;
  public final FetchResult[] items;
  public final i.f_2[] callbacks;

  public BackgroundRefreshTask(
      boolean forceRefresh, boolean[] flags, m_2 settings,
      FetchResult[] items, i.f_2[] callbacks) {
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
