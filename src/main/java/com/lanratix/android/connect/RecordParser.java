package com.lanratix.android.connect;

import android.content.Context;
import android.os.Handler;

import app.fetch.AdUtils;
import app.settings.model.NetworkInfo;
import app.config.SpeedTestConfig;
import app.settings.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Dispatchers;

class RecordParser implements Continuation<List<? extends String>> {
    final ConnectFragment fragment;
    final List serverInfos;
    final Map pingMap;
    final Function1 callback;

    RecordParser(ConnectFragment fragment, List serverInfos, Map pingMap, Function1 callback) {
        this.fragment = fragment;
        this.serverInfos = serverInfos;
        this.pingMap = pingMap;
        this.callback = callback;
    }

    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(Object o) {
        if (o instanceof List) {
            List<NetworkInfo> networkInfos = new ArrayList<NetworkInfo>();
            List<String> records = (List<String>) o;
            long currentTime = System.currentTimeMillis();
            for (Object item : records) {
                if (item instanceof String) {
                    // Each entry holds a test URL followed by its probe value
                    String[] parts = ((String) item).split(StringDecoder.decode(""));
                    if (parts.length > 1) {
                        String testUrl = parts[0];
                        long ping = -1;
                        long speed = -1;
                        String speedText = parts[1];
                        try {
                            speed = Long.parseLong(speedText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NetworkInfo info = new NetworkInfo();
                        info.setCreatedTime(currentTime);
                        info.setUpdatedTime(currentTime);
                        String serverName = null;
                        for (SpeedTestConfig entry : (List<SpeedTestConfig>) serverInfos) {
                            if (entry.getTestUrl().equals(testUrl)) {
                                serverName = entry.getServerName();
                                break;
                            }
                        }
                        info.setDomain(serverName);
                        Context context = fragment.getContext();
                        if (context != null) {
                            info.setRegion(AdUtils.getRegion(context));
                        } else {
                            info.setRegion(StringDecoder.decode(""));
                        }
                        info.setRxSpeed(speed);
                        info.setTxSpeed(speed);
                        if (pingMap.get(testUrl) != null) {
                            ping = (long) pingMap.get(testUrl);
                        }
                        info.setPing(ping);
                        networkInfos.add(info);
                    }
                }
            }
            fragment.getUiHandler().post(() -> {
                callback.invoke(networkInfos);
            });
        } else {
            fragment.getUiHandler().post(() -> {
                callback.invoke(null);
            });
        }
    }
}
