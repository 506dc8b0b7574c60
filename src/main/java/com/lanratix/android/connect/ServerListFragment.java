package com.lanratix.android.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.ss.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.bumptech.glide.Glide;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.config.ServerEntry;
import app.common.ui.fragment.BaseFragment;

import java.util.ArrayList;

public class ServerListFragment extends BaseFragment {
    private static final String listKey = StringDecoder.decode("");
    private static final String selectedKey = StringDecoder.decode("");
    private ArrayList<ServerEntry> servers;
    private ServerEntry selectedServer;
    private RecyclerView listView;
    private TextView titleView;
    private TextView msgView;
    private Analytics tracker;
    private ViewGroup adContainer;
    private ImageView logoView;
    private boolean useAltIcon = false;

    static {
        new ServerListFragment();
    }

    public static Bundle newInstance(ArrayList<ServerEntry> servers, ServerEntry selectedEntry) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(listKey, servers);
        bundle.putParcelable(selectedKey, selectedEntry);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.finish();
            return;
        }
        servers = args.getParcelableArrayList(listKey);
        selectedServer = args.getParcelable(selectedKey);
        tracker = Analytics.getInstance();
        useAltIcon = Settings.getInstance().isNightModeEnabled();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoView = view.findViewById(R.id.iv_logo);
        titleView = view.findViewById(R.id.tv_title);
        msgView = view.findViewById(R.id.tv_msg);
        listView = view.findViewById(R.id.rv_list);

        if (servers != null && servers.size() > 0) {
            String url = useAltIcon ? servers.get(0).getIconDark() : servers.get(0).getIconLight();
            String msg = servers.get(0).getServerMsg();
            if (!TextUtils.isEmpty(url))
                Glide.with(getContext()).load(url).into(logoView);
            msgView.setText(msg);
        }

        listView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        listView.setAdapter(new ServerAdapter());
        if (servers != null && servers.size() > 0) {
            titleView.setText(servers.get(0).getProfile().getName());
        }

        adContainer = view.findViewById(R.id.ad_container);

        AdView adView = new AdView(view.getContext());
        adContainer.addView(adView);

        Activity activity = getActivity();
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int widthDp = (int) ((widthPixels - activity.getWindow().getDecorView().getPaddingLeft() - activity.getWindow().getDecorView().getPaddingRight()) / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);

            adView.setAdSize(adSize != null ? adSize : AdSize.SMART_BANNER);

            adView.setAdUnitId(StringDecoder.decode(""));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    tracker.logEvent(StringDecoder.decode(""));
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            if (!Settings.getInstance().needsUpdate()) {
                adView.loadAd(adRequest);
            }
        }
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView titleView;
        TextView msgView;
        FrameLayout rightContainer;
        ImageView rightIcon;

        public ServerViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_logo);
            titleView = itemView.findViewById(R.id.tv_title);
            msgView = itemView.findViewById(R.id.tv_msg);
            rightIcon = itemView.findViewById(R.id.iv_right);
            rightContainer = itemView.findViewById(R.id.fl_right);
        }
    }

    class ServerAdapter extends RecyclerView.Adapter<ServerViewHolder> {
        @NonNull
        @Override
        public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ServerViewHolder(getLayoutInflater().inflate(R.layout.layout_server_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ServerViewHolder h, int pos) {
            ServerEntry entry = servers.get(pos);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) h.itemView.getLayoutParams();
            if (entry.isVisible()) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                h.itemView.setVisibility(View.VISIBLE);
            } else {
                h.itemView.setVisibility(View.GONE);
                lp.height = 0;
                lp.width = 0;

            }
            h.itemView.setLayoutParams(lp);
            h.titleView.setText(entry.getProfile().getName());
            String url = useAltIcon ? entry.getIconDark() : entry.getIconLight();
            h.logoView.setImageBitmap(null);
            if (!TextUtils.isEmpty(url))
                Glide.with(h.itemView.getContext()).load(url).into(h.logoView);

            if (selectedServer != null && selectedServer.getProfile().getId() == entry.getProfile().getId()) {
                h.rightIcon.setActivated(true);
                h.rightContainer.setActivated(true);
                h.titleView.setTextColor(getResources().getColor(R.color.color_text_download));
                h.msgView.setTextColor(getResources().getColor(R.color.color_text_download));
            } else {
                h.rightIcon.setActivated(false);
                h.rightContainer.setActivated(false);
                h.titleView.setTextColor(getResources().getColor(R.color.color_text));
                h.msgView.setTextColor(getResources().getColor(R.color.color_text_dark));
            }

            h.itemView.setOnClickListener((v) -> {
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(""), entry);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return servers == null ? 0 : servers.size();
        }
    }
}
