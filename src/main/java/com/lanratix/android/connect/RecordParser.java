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
    final List productList;
    final Map timeMap;
    final Function1 callback;

    RecordParser(ConnectFragment fragment, List productList, Map timeMap, Function1 callback) {
        this.fragment = fragment;
        this.productList = productList;
        this.timeMap = timeMap;
        this.callback = callback;
    }

    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(Object o) {
        if (o instanceof List) {
            List<NetworkInfo> consumedPackageInfos = new ArrayList<NetworkInfo>();
            List<String> stat = (List<String>) o;
            long currentTime = System.currentTimeMillis();
            for (Object item : stat) {
                if (item instanceof String) {
                    // Each entry holds a product id followed by its traffic value
                    String[] merge = ((String) item).split(StringDecoder.decode(""));
                    if (merge.length > 1) {
                        String productID = merge[0];
                        long totalTraffic = -1;
                        long currentTraffic = -1;
                        String currentTrafficString = merge[1];
                        try {
                            currentTraffic = Long.parseLong(currentTrafficString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NetworkInfo info = new NetworkInfo();
                        info.setCreatedTime(currentTime);
                        info.setUpdatedTime(currentTime);
                        String productName = null;
                        for (SpeedTestConfig entry : (List<SpeedTestConfig>) productList) {
                            if (entry.getTestUrl().equals(productID)) {
                                productName = entry.getServerName();
                                break;
                            }
                        }
                        info.setDomain(productName);
                        Context context = fragment.getContext();
                        if (context != null) {
                            info.setRegion(AdUtils.getRegion(context));
                        } else {
                            info.setRegion(StringDecoder.decode(""));
                        }
                        info.setRxSpeed(currentTraffic);
                        info.setTxSpeed(currentTraffic);
                        if (timeMap.get(productID) != null) {
                            totalTraffic = (long) timeMap.get(productID);
                        }
                        info.setPing(totalTraffic);
                        consumedPackageInfos.add(info);
                    }
                }
            }
            fragment.getUiHandler().post(() -> {
                callback.invoke(consumedPackageInfos);
            });
        } else {
            fragment.getUiHandler().post(() -> {
                callback.invoke(null);
            });
        }
    }
}
