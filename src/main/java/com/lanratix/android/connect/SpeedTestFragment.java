package com.lanratix.android.connect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.SparseArrayCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.ss.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.shadowsocks.Core;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.diagnostics.SocketPing;
import app.common.ui.fragment.BaseFragment;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.network.ApiClient;
import app.config.SpeedTestConfig;
import app.fetch.AdUtils;
import app.vpn.core.util.SpeedFormatter;
import com.lanratix.android.task.AppExecutors;
import d.f.c.a.c.k_2;
import d.f.c.a.c.n;
import d.f.c.a.c.o;
import d.f.c.a.c.p;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SpeedTestFragment extends BaseFragment {

    class ServerResult {
        String resultText;
        long bytesDownloaded;
        List<Long> samples = new ArrayList<Long>();
        boolean done = false;
        int color = Color.argb(255, new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255));
    }

    private List<SpeedTestConfig> servers = new ArrayList<>();
    private OkHttpClient httpClient;
    private Button toggleButton;
    private Thread testThread;
    private RecyclerView resultsView;
    private ContentLoadingProgressBar loadingBar;
    private ViewGroup adContainer;
    private SparseArrayCompat<ServerResult> results;
    private Analytics analytics;

    static {
        // The decoded value is not used.
        StringDecoder.decode("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.readTimeout(5, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(5, TimeUnit.SECONDS);
        httpClient = clientBuilder.build();
        results = new SparseArrayCompat<>();

        analytics = Analytics.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_analytics, container, false);
    }

    @Override
    public void onDestroy() {
        if (testThread != null) {
            testThread.interrupt();
            testThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggleButton = view.findViewById(R.id.btn_test);
        toggleButton.setOnClickListener(v -> {
            if (servers.size() <= 0) {
                loadServers();
                return;
            }
            if (!AdUtils.isWifiConnected(v.getContext()) && testThread == null) {
                new AlertDialog.Builder(v.getContext(), R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle(R.string.warn)
                        .setMessage(R.string.warn_mobile_data)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            toggleSpeedTest();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                        })
                        .create()
                        .show();
            } else {
                toggleSpeedTest();
            }
        });
        resultsView = view.findViewById(R.id.rv_list);
        resultsView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        resultsView.setAdapter(new SpeedTestAdapter());
        loadingBar = view.findViewById(R.id.pb_button_connect);
        adContainer = view.findViewById(R.id.ad_container);

        AdView adView = new AdView(view.getContext());
        adContainer.addView(adView);

        Activity activity = getActivity();
        if (activity != null) {
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) ((widthPixels - activity.getWindow().getDecorView().getPaddingLeft() - activity.getWindow().getDecorView().getPaddingRight()) / density));
            adView.setAdSize(null == adSize ? AdSize.SMART_BANNER : adSize);
            adView.setAdUnitId(StringDecoder.decode(""));

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    analytics.logEvent(StringDecoder.decode(""));
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            if (!Settings.getInstance().needsUpdate()) {
                adView.loadAd(adRequest);
            }
        }

        loadServers();
    }

    private void updateChart(float value, LineChart chart, int color) {
        k_2 data = chart.getData();
        if (data == null) {
            data = new o(createChartData(color, chart));
            data.x(false);
            chart.setData(data);
        } else {
            data.x(false);
        }

        d.f.c.a.f.b.e_2 dataSet = data.i(0);

        if (dataSet == null) {
            dataSet = createChartData(color, chart);
            data.a(dataSet);
        }

        data.b(new n(dataSet.J0(), value), 0);
    }

    private p createChartData(int color, LineChart chart) {
        p set = new p(null, StringDecoder.decode(""));
        set.p1(p.a.CUBIC_BEZIER);
        set.m1(0.2f);
        set.f1(true);
        set.n1(false);
        set.i1(1.8f);
        set.l1(4f);
        set.k1(color);
        set.d1(color);
        set.V0(color);
        set.h1(color);
        set.g1(100);
        set.e1(false);
        set.o1((dataSet, entry) -> chart.getAxisLeft().l());
        return set;
    }

    private void toggleSpeedTest() {
        Core.INSTANCE.x();
        if (testThread != null) {
            testThread.interrupt();
            testThread = null;
            toggleButton.setText(R.string.test_network);
        } else {
            results.clear();
            resultsView.getAdapter().notifyDataSetChanged();
            toggleButton.setText(android.R.string.cancel);
            testThread = new Thread(() -> {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                for (int i = 0; i < servers.size(); i++) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }

                    final String pingText;
                    try {
                        String address = servers.get(i).getTcpingUrl();
                        if (!TextUtils.isEmpty(address)) {
                            String pingAddress[] = address.split(StringDecoder.decode(""));
                            int retries = 2;
                            String measuredPing = null;
                            while (retries-- >= 0) {
                                measuredPing = SocketPing.measureAverageLatency(pingAddress[0], Integer.parseInt(pingAddress[1]), 5000);
                                if (!TextUtils.isEmpty(measuredPing)) {
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(measuredPing)) {
                                pingText = getString(R.string.time_out);
                            } else
                                pingText = measuredPing;
                        } else
                            pingText = getString(R.string.time_out);

                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                    final int index = i;
                    getUiHandler().post(() -> setPingResult(index, pingText));

                    Response response = null;
                    int retries = 1;
                    // Set when the whole test has to stop, not only the current server.
                    boolean stopTest = false;
                    while (retries-- >= 0) {
                        if (Thread.currentThread().isInterrupted()) {
                            stopTest = true;
                            break;
                        }
                        try {
                            Request request = new Request.Builder()
                                    .url(servers.get(i).getTestUrl())
                                    .build();

                            response = httpClient.newCall(request).execute();
                            if (response.isSuccessful()) {
                                InputStream stream = response.body().byteStream();
                                byte[] buffer = new byte[8192];
                                long startTime = System.currentTimeMillis();
                                long timestamp = startTime;
                                long filesize = 0;
                                final int position = i;
                                final long initialDownloaded = filesize;
                                getUiHandler().post(() -> updateProgress(initialDownloaded, position));
                                while (true) {
                                    int read = stream.read(buffer);
                                    if (read < 0 || System.currentTimeMillis() - startTime > 10000) {
                                        break;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        stream.close();
                                        stopTest = true;
                                        break;
                                    }
                                    filesize += read;
                                    if (System.currentTimeMillis() - timestamp >= 1000) {
                                        final long size = filesize;
                                        getUiHandler().post(() -> updateProgress(size, position));
                                        // Each sample holds the bytes read since the previous one.
                                        filesize = 0;
                                        timestamp = System.currentTimeMillis();
                                    }
                                }
                                if (!stopTest) {
                                    getUiHandler().post(() -> markDone(position));
                                }
                            } else {
                                getUiHandler().post(this::onTestFinished);
                            }
                            // A request that got a response is not retried.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            getUiHandler().post(this::onTestFinished);
                            if (e instanceof InterruptedException) {
                                stopTest = true;
                                break;
                            }
                        } finally {
                            if (response != null) {
                                try {
                                    response.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (stopTest) {
                        break;
                    }
                }
                // a cancelled run that ends after a new one started leaves the new one in place
                if (testThread == Thread.currentThread()) testThread = null;
                getUiHandler().post(() -> toggleButton.setText(testThread != null ? android.R.string.cancel :
                        R.string.test_network));
            });
            testThread.start();
        }
        resultsView.getAdapter().notifyDataSetChanged();
    }

    private void onTestFinished() {

    }

    private class SpeedTestAdapter extends RecyclerView.Adapter<SpeedTestViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull SpeedTestViewHolder holder, int position) {
            ServerResult result = results.get(position);
            if (result == null) {
                result = new ServerResult();
                results.put(position, result);
            }

            holder.speedText.setText("");
            holder.pingText.setText("");
            holder.nameText.setText("");
            holder.chart.h();
            SpeedTestConfig server = servers.get(position);
            holder.nameText.setText(server.getServerName());
            holder.spinner.setColor(result.color);
            if (!TextUtils.isEmpty(result.resultText)) {
                holder.pingText.setText(result.resultText);
                holder.spinner.setVisibility(View.INVISIBLE);
            } else {
                if (testThread != null) holder.spinner.setVisibility(View.VISIBLE);
                else holder.spinner.setVisibility(View.INVISIBLE);
            }

            if (result.bytesDownloaded > 0) {
                holder.speedText.setText(SpeedFormatter.format(result.bytesDownloaded).value + " " + SpeedFormatter.format(result.bytesDownloaded).unit);
            }
            if (result.done) {
                long average = 0;
                for (Long sample : result.samples) {
                    updateChart(sample, holder.chart, result.color);
                    average += sample;
                }
                if (result.samples.size() - 1 <= 0) return;
                average = average / (result.samples.size() - 1);
                holder.chart.u();
                holder.chart.invalidate();
                holder.chart.f(500, 500);
                holder.speedText.setText(SpeedFormatter.format(average).value + " " + SpeedFormatter.format(average).unit);
            }
        }

        @NonNull
        @Override
        public SpeedTestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = getLayoutInflater().inflate(R.layout.layout_speed_test, parent, false);
            return new SpeedTestViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return servers.size();
        }
    }

    private void setPingResult(int index, String result) {
        ServerResult r = results.get(index);
        if (r == null) {
            r = new ServerResult();
            results.put(index, r);
        }
        r.resultText = result;
        resultsView.getAdapter().notifyItemChanged(index);
    }

    private void markDone(int index) {
        ServerResult r = results.get(index);
        if (r == null) {
            r = new ServerResult();
            results.put(index, r);
        }
        r.done = true;
        resultsView.getAdapter().notifyItemChanged(index);
    }

    private void updateProgress(long bytesDownloaded, int index) {
        ServerResult result = results.get(index);
        if (result == null) {
            result = new ServerResult();
            results.put(index, result);
        }
        result.bytesDownloaded = bytesDownloaded;
        result.samples.add(bytesDownloaded);
        resultsView.getAdapter().notifyItemChanged(index);
    }

    private void loadServers() {
        toggleButton.setText("");
        loadingBar.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            List<SpeedTestConfig> list = ApiClient.getInstance().getServerInfos(Settings.getInstance().getRoutes());
            getUiHandler().post(() -> {
                loadingBar.setVisibility(View.INVISIBLE);
                toggleButton.setText(R.string.test_network);
                if (list == null) {
                    Context ctx = getContext();
                    if (ctx != null) Toast.makeText(ctx, R.string.request_data_error_try_later, Toast.LENGTH_LONG).show();
                    return;
                }
                servers.clear();
                servers.addAll(list);
                resultsView.getAdapter().notifyDataSetChanged();
            });
        });
    }

    private class SpeedTestViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView pingText;
        TextView speedText;
        LineChart chart;
        SpinKitView spinner;

        public SpeedTestViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
            pingText = itemView.findViewById(R.id.tv_ping);
            speedText = itemView.findViewById(R.id.tv_download_speed);
            chart = itemView.findViewById(R.id.line_chart);
            spinner = itemView.findViewById(R.id.spin_kit);

            chart.getDescription().g(false);
            chart.setTouchEnabled(false);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(false);
            chart.setDrawGridBackground(false);
            chart.getAxisLeft().g(false);
            chart.getAxisRight().g(false);
            chart.getXAxis().g(false);
            chart.getLegend().g(false);
            k_2 data = chart.getData();
            if (data == null) {
                data = new o(createChartData(Color.argb(255, new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255)), chart));
                data.x(false);
                chart.setData(data);
            } else {
                data.x(false);
            }
        }
    }
}
