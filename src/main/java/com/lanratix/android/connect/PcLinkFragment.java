package com.lanratix.android.connect;

import android.app.Activity;
import android.app.Dialog;
import android.app.nt.NtED;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.android.DialogHelper;
import com.lanratix.android.task.AppExecutors;
import com.lanratix.android.widget.PageRecyclerView;
import com.lanratix.ss.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.ApiException;

import app.common.ui.fragment.BaseFragment;
import app.diagnostics.IntentUtils;
import ads.mediation.AdManager;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.settings.analytics.Analytics;
import app.config.FetchResult;
import app.settings.model.NetworkInfo;
import app.config.RegionResponse;
import app.config.ServerInfo;
import app.config.ImageInfo;
import app.network.ApiClient;
import com.bumptech.glide.Glide;

import java.util.List;

public class PcLinkFragment extends BaseFragment {

    static {
        new PcLinkFragment();
    }

    private FrameLayout adContainer;

    int selectedRegion = 0;
    private int previousRegion = -1;
    RegionResponse regionData;

    private PageRecyclerView regionPager;
    private RecyclerView regionList;
    ImageView bgImage;
    private ImageView bgImage2;

    private ContentLoadingProgressBar connectProgress;
    private Button connectButton;
    private TextView pcLinkText;
    private ImageView qrImage;
    private Toolbar toolbar;

    private AdManager adManager;
    private Analytics eventLogger;
    private String pcLink;
    private boolean paused = false;
    boolean destroyed = false;

    private AlertDialog tipsDialog;

    private boolean openHelp() {
        try {
            FetchResult profile = Settings.getInstance().getCurrentProfile();
            Context context = getContext();
            if (profile != null && context != null) {
                String url = profile.getPcLinkGuideUrl();
                if (!TextUtils.isEmpty(url)) {
                    IntentUtils.openUrl(context, url);
                }
            } else {
                if (context != null) {
                    Toast.makeText(context, R.string.request_data_try_later, Toast.LENGTH_LONG).show();
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showTipDialog(String pcLink) {
        adManager.loadAds();
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (!paused) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }

            final boolean[] dismissAction = {false};
            tipsDialog = builder.setTitle(R.string.tips)
                    .setMessage(pcLink)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                        if (!adManager.isRewardReady()) {
                            if (!paused) {
                                adManager.showInterstitial();
                            }
                        } else {
                            if (!paused) {
                                adManager.showRewardFallback();
                            }
                        }
                        dismissAction[0] = true;
                    })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
                        adManager.showInterstitial();
                        dismissAction[0] = true;
                    })
                    .create();

            tipsDialog.setOnShowListener(dialogInterface -> {
                WindowManager.LayoutParams layoutParams = tipsDialog.getWindow().getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tipsDialog.getWindow().setAttributes(layoutParams);
            });

            tipsDialog.setOnDismissListener(dialogInterface -> {
                if (!dismissAction[0]) {
                    adManager.showInterstitial();
                }
            });

            AdView adView = new AdView(context);
            adView.setAdUnitId(StringDecoder.decode(""));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    eventLogger.logEvent(StringDecoder.decode(""));
                }
            });

            Display display = tipsDialog.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float horizontal = outMetrics.widthPixels;
            float padding = tipsDialog.getWindow().getDecorView().getPaddingLeft() + tipsDialog.getWindow().getDecorView().getPaddingRight();
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(tipsDialog.getContext(), (int) ((horizontal - padding) / density));
            if (adSize == null) {
                adSize = AdSize.SMART_BANNER;
            }
            adView.setAdSize(adSize);

            tipsDialog.setView(adView);

            adView.loadAd(adRequest);
            tipsDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        eventLogger = Analytics.getInstance();
        adManager = new AdManager(getActivity(), StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
        adManager.setAdListener(new AdManager.AdListener2() {
            @Override
            public void onRewarded() {
                Toast.makeText(context, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
                eventLogger.logEvent(StringDecoder.decode(""));
            }

            @Override
            public void onRewardedAdShown() {
                eventLogger.logEvent(StringDecoder.decode(""));
            }

            @Override
            public void onAdClosed() {
                eventLogger.logEvent(StringDecoder.decode(""));
            }

            @Override
            public void onInterstitialAdOpened() {
                eventLogger.logEvent(StringDecoder.decode(""));
            }
        });
        adManager.loadAds();
        destroyed = false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pclink, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getUiHandler().removeCallbacksAndMessages(null);
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pcLinkText = view.findViewById(R.id.tv_pc_link);
        adContainer = view.findViewById(R.id.ad_container);
        connectButton = view.findViewById(R.id.btn_pc_link);
        connectProgress = view.findViewById(R.id.pb_button_connect);
        bgImage = view.findViewById(R.id.iv_bg);
        bgImage2 = view.findViewById(R.id.iv_bg2);
        toolbar = view.findViewById(R.id.toolbar);
        regionPager = view.findViewById(R.id.rv_list);
        regionList = view.findViewById(R.id.rv_region);
        qrImage = view.findViewById(R.id.iv_link);

        View content = view.findViewById(R.id.content);
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + IntentUtils.getStatusBarHeight(view.getContext()), content.getPaddingRight(), content.getPaddingBottom());

        toolbar.setNavigationOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.help) {
                openHelp();
                return true;
            }
            return false;
        });
        view.findViewById(R.id.tv_how_to_use).setOnClickListener(v -> openHelp());
        connectButton.setOnClickListener(v -> {
            if (connectProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            connectButton.setText("");
            connectProgress.setVisibility(View.VISIBLE);

            AppExecutors.getInstance().getExecutor().background().execute(() -> {
                if (regionData != null && regionData.getRegions() != null && selectedRegion < regionData.getRegions().size()) {
                    RegionResponse.RegionInfo regionItem = regionData.getRegions().get(selectedRegion);
                    StringBuilder builder = new StringBuilder();

                    List<NetworkInfo> networks = Settings.getInstance().getServers();
                    List<NetworkInfo> customNetworks = Settings.getInstance().getCustomServers();
                    ServerInfo info = ApiClient.getInstance().requestPcLink(Settings.getInstance().getRoutes(), regionItem.getProfileId(), builder, networks, customNetworks);
                    Context context = getContext();
                    if (context == null) {
                        getUiHandler().post(() -> {
                            connectButton.setText(R.string.get_pc_link);
                            connectProgress.setVisibility(View.INVISIBLE);
                        });
                        return;
                    }

                    String error = builder.toString();
                    if (!TextUtils.isEmpty(error) && !StringDecoder.decode("").equals(error)) {
                        getUiHandler().post(() -> {
                            Dialog dialog;
                            if (error.startsWith(StringDecoder.decode(""))) {
                                dialog = DialogHelper.createRecaptchaDialog(getActivity(), (dialog_, which) -> {
                                    if (which == Dialog.BUTTON_POSITIVE) {
                                        AppExecutors.getInstance().getExecutor().background().execute(() -> {
                                            ImageInfo result = ApiClient.getInstance().getCaptcha(Settings.getInstance().getRoutes(), error);
                                            FragmentActivity activity = getActivity();
                                            if (result != null && activity != null) {
                                                String key = NtED.getReCaptchaKey(activity);
                                                d.g.a.c.h.c_2.a(activity).u(key).addOnSuccessListener(AppExecutors.getInstance().getExecutor().background(), recaptchaTokenResponse -> {
                                                    String userToken = recaptchaTokenResponse.c();
                                                    if (!userToken.isEmpty()) {
                                                        if (ApiClient.getInstance().verifyRecaptcha(Settings.getInstance().getRoutes(), error, userToken)) {
                                                            getUiHandler().post(() -> {
                                                                Toast.makeText(context, R.string.verify_success, Toast.LENGTH_LONG).show();
                                                            });
                                                        } else {
                                                            getUiHandler().post(() -> {
                                                                Toast.makeText(context, R.string.verify_fail, Toast.LENGTH_LONG).show();
                                                            });
                                                        }
                                                    }
                                                }).addOnFailureListener(AppExecutors.getInstance().getExecutor().background(), e -> {
                                                    if (e instanceof ApiException) {
                                                        ((ApiException) e).getStatusCode();
                                                    }
                                                    getUiHandler().post(() -> {
                                                        Toast.makeText(context, R.string.verify_fail_with_google, Toast.LENGTH_LONG).show();
                                                    });
                                                });
                                            }
                                        });
                                    }
                                });
                            } else {
                                Activity activity = getActivity();
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                dialog = DialogHelper.createCaptchaDialog(activity, error, Settings.getInstance().getRoutes(), (dialog_, which) -> {
                                    if (which == Dialog.BUTTON_POSITIVE && dialog_ instanceof AlertDialog) {
                                        EditText editText = ((AlertDialog) dialog_).findViewById(R.id.et_captcha);
                                        if (editText != null) {
                                            String solution = editText.getText().toString();
                                            AppExecutors.getInstance().getExecutor().background().execute(() -> {
                                                if (ApiClient.getInstance().verifyCaptcha(Settings.getInstance().getRoutes(), error, solution)) {
                                                    getUiHandler().post(() -> {
                                                        Toast.makeText(context, R.string.verify_success, Toast.LENGTH_LONG).show();
                                                    });
                                                } else {
                                                    getUiHandler().post(() -> {
                                                        Toast.makeText(context, R.string.verify_fail, Toast.LENGTH_LONG).show();
                                                    });
                                                }
                                            });
                                        }
                                    }
                                }, null);
                            }
                            dialog.show();
                        });
                        getUiHandler().post(() -> {
                            connectButton.setText(R.string.get_pc_link);
                            connectProgress.setVisibility(View.INVISIBLE);
                        });
                        return;
                    }

                    if (info != null) {
                        boolean removeAds = Settings.getInstance().needsUpdate();
                        getUiHandler().post(() -> {
                            pcLink = info.getLink();
                            pcLinkText.setText(pcLink);
                            if (!removeAds) {
                                showTipDialog(getString(R.string.watch_reward_video));
                            }

                            if (!TextUtils.isEmpty(pcLink)) {
                                int finalSize = getResources().getDimensionPixelSize(R.dimen.qr_code_size);
                                h.a.a.a.c_2 qrCodeWriter = h.a.a.a.c_2.d(pcLink); //设置二维码链接
                                qrCodeWriter.b(finalSize, finalSize); //设置二维码大小
                                Bitmap qrBitmap = qrCodeWriter.c();
                                if (qrBitmap != null) {
                                    qrImage.setImageBitmap(qrBitmap);
                                }
                            }
                        });
                    }

                    getUiHandler().post(() -> {
                        connectButton.setText(R.string.get_pc_link);
                        connectProgress.setVisibility(View.INVISIBLE);
                    });
                } else {
                    getUiHandler().post(() -> {
                        connectButton.setText(R.string.get_pc_link);
                        connectProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(v.getContext(), R.string.request_data_error_try_later, Toast.LENGTH_LONG).show();
                    });
                }
            });
        });
        pcLinkText.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(StringDecoder.decode(""));
            if (clipboardManager != null) {
                Toast toast;
                if (!TextUtils.isEmpty(pcLink)) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, pcLink));
                    String text = getString(R.string.link_copied_to_clipboard);
                    if (regionData != null && !TextUtils.isEmpty(regionData.getMsg())) {
                        text += ("\n" + regionData.getMsg());
                    }
                    toast = Toast.makeText(v.getContext(), text, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(v.getContext(), R.string.pc_link_is_empty, Toast.LENGTH_LONG);
                }
                toast.show();
            }
        });

        adContainer = view.findViewById(R.id.ad_container);
        if (Settings.getInstance().isNavigationBarShown()) {
            // adjust margin
            if (adContainer.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
                params.bottomMargin = params.bottomMargin + Settings.getInstance().getNavigationBarHeight();
                adContainer.setLayoutParams(params);
            }
        }
        AdView adView = new AdView(view.getContext());
        adContainer.addView(adView);
        Activity activity = getActivity();
        if (activity != null) {
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float horizontal = outMetrics.widthPixels;
            float padding = activity.getWindow().getDecorView().getPaddingLeft() + activity.getWindow().getDecorView().getPaddingRight();
            int adWidth = (int) ((horizontal - padding) / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
            if (adSize == null) {
                adSize = AdSize.SMART_BANNER;
            }
            adView.setAdSize(adSize);
            adView.setAdUnitId(StringDecoder.decode(""));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            if (!Settings.getInstance().needsUpdate()) {
                adView.loadAd(adRequest);
            }
        }

        regionPager.setAdapter(new PlaceholderAdapter());
        regionPager.setOnPagerChangeListener(i -> {
            previousRegion = selectedRegion;
            selectedRegion = i;
            regionList.getAdapter().notifyDataSetChanged();
            if (regionData != null && regionData.getRegions() != null && regionData.getRegions().size() > 0) {
                Context context = getContext();
                if (previousRegion >= 0 && !isDetached() && context != null && !destroyed) {
                    RegionResponse.RegionInfo region = regionData.getRegions().get(previousRegion);
                    Glide.with(context).load(region.getImage()).placeholder(new ColorDrawable(Color.TRANSPARENT)).dontAnimate().into(bgImage);
                }
                getUiHandler().removeCallbacksAndMessages(null);
                if (!isDetached() && context != null && !destroyed) {
                    RegionResponse.RegionInfo region = regionData.getRegions().get(selectedRegion);
                    Glide.with(context).load(region.getImage()).placeholder(new ColorDrawable(Color.TRANSPARENT)).skipMemoryCache(true).crossFade(800).listener(new DelayedBgLoadListener(PcLinkFragment.this, context)).into(bgImage2);
                }
            }
        });
        regionList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        RegionDotAdapter regionAdapter = new RegionDotAdapter();
        regionList.setAdapter(regionAdapter);

        AppExecutors.getInstance().getExecutor().background().execute(() -> {
            RegionResponse regionData = ApiClient.getInstance().getRegionData(Settings.getInstance().getRoutes());
            if (regionData != null) {
                this.regionData = regionData;
                getUiHandler().post(() -> {
                    if (!isDetached()) {
                        Context context = getContext();
                        if (regionData.getRegions() != null && regionData.getRegions().size() > 0 && context != null && !destroyed) {
                            RegionResponse.RegionInfo firstRegion = regionData.getRegions().get(0);
                            Glide.with(context).load(firstRegion.getImage()).placeholder(new ColorDrawable(Color.TRANSPARENT)).skipMemoryCache(true).crossFade(800).listener(new BgLoadListener(PcLinkFragment.this, context)).into(bgImage2);
                        }

                        regionPager.getAdapter().notifyDataSetChanged();
                        regionList.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderHolder> {

        @Override
        public void onBindViewHolder(@NonNull PlaceholderHolder holder, int position) {
        }

        @NonNull
        @Override
        public PlaceholderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            return new PlaceholderHolder(view);
        }

        @Override
        public int getItemCount() {
            if (regionData != null && regionData.getRegions() != null) {
                return regionData.getRegions().size();
            }

            return 0;
        }
    }

    private class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class RegionDotAdapter extends RecyclerView.Adapter<RegionDotHolder> {

        @Override
        public void onBindViewHolder(@NonNull RegionDotHolder holder, int position) {

            if (regionData != null && regionData.getRegions() != null) {
                RegionResponse.RegionInfo regionItem = regionData.getRegions().get(position);
                Drawable wrapDrawable = DrawableCompat.wrap(holder.itemView.getBackground());
                DrawableCompat.setTint(wrapDrawable, Color.parseColor(regionItem.getColor()));
                holder.itemView.setBackground(wrapDrawable);
                if (position == selectedRegion) {
                    Drawable wrap = DrawableCompat.wrap(holder.itemView.getBackground());
                    DrawableCompat.setTint(wrap, ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
                    holder.itemView.setBackground(wrap);
                }
            }
        }

        @NonNull
        @Override
        public RegionDotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setBackgroundResource(R.drawable.selector_region_dot);
            int dp15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, parent.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp15, dp15);
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, parent.getResources().getDisplayMetrics());
            lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, parent.getResources().getDisplayMetrics());
            view.setLayoutParams(lp);
            return new RegionDotHolder(view);
        }

        @Override
        public int getItemCount() {
            if (regionData != null && regionData.getRegions() != null) {
                return regionData.getRegions().size();
            }

            return 0;
        }
    }

    private class RegionDotHolder extends RecyclerView.ViewHolder {
        public RegionDotHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
