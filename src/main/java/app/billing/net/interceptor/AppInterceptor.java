package app.billing.net.interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.lanratix.ss.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.d_2;
import com.google.android.gms.common.f_2;
import com.google.android.gms.common.g_2;

import app.diagnostics.IntentUtils;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.fetch.AdFactory;
import app.fetch.AdUtils;
import app.fetch.DeviceUtils;

import i.d0;
import i.f0;
import i.z;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

public class AppInterceptor implements z {

    private Context appContext;
    private boolean enabled = true;

    public AppInterceptor(Context context) {
        this.appContext = context.getApplicationContext();
        try {
            enabled = IntentUtils.isEnabled(context, StringDecoder.decode(""));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            enabled = false;
        }
    }

    private String readTimeStamp() {
        return appContext.getString(R.string.sk_time_stamp);
    }

    private String readAdvertisingId() {
        if (!Settings.getInstance().isBypassEnabled()) {
            return "";
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            return info.getId();
        } catch (IOException | f_2 e) {
        } catch (g_2 error) {
            error.printStackTrace();
        }
        return "";
    }

    private String readAppId() {
        return StringDecoder.decode("");
    }

    private String readPreferenceValue() {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString(StringDecoder.decode(""), "");
    }

    private String reversedTimestamp() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        StringBuffer dst = new StringBuffer(timeStamp);
        return dst.reverse().toString();
    }

    private String readSignatureHash() {
        String hash = "";
        try {
            String appId = readAppId();
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appId, PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(""));
                digest.update(signature.toByteArray());
                hash = Base64.encodeToString(digest.digest(), Base64.DEFAULT).replaceAll("\n", "");
            }
        } catch (Exception e) {
        }
        return hash;
    }

    private boolean isPlayServicesAvailable() {
        try {
            d_2 playServices = d_2.n();
            // 0 means the services are available
            return playServices.g(appContext) == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public f0 a(z.a chain) {
        d0 request = chain.b();
        d0.a builder = request.h();
        if (request.d(StringDecoder.decode("")) == null) {
            builder.b(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        Locale locale = appContext.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        boolean isVPN = false;
        try {
            isVPN = Settings.getInstance().isVpnEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.b(StringDecoder.decode(""), StringDecoder.decode(""));
        builder.b(StringDecoder.decode(""), String.valueOf(139));
        builder.b(StringDecoder.decode(""), String.valueOf(StringDecoder.decode("")));
        builder.b(StringDecoder.decode(""), readAppId());
        builder.b(StringDecoder.decode(""), readTimeStamp());
        builder.b(StringDecoder.decode(""), "");
        builder.b(StringDecoder.decode(""), readAdvertisingId());
        builder.b(StringDecoder.decode(""), lang);
        builder.b(StringDecoder.decode(""), country);
        builder.b(StringDecoder.decode(""), readSignatureHash());
        builder.b(StringDecoder.decode(""), reversedTimestamp());
        builder.b(StringDecoder.decode(""), StringDecoder.decode(""));
        builder.b(StringDecoder.decode(""), reversedTimestamp());
        builder.b(StringDecoder.decode(""), AdFactory.getDeviceId(appContext));
        builder.b(StringDecoder.decode(""), readPreferenceValue());
        builder.b(StringDecoder.decode(""), AdUtils.getSimOperator(appContext));
        builder.b(StringDecoder.decode(""), String.valueOf(AdUtils.getNetworkType2(appContext)));
        builder.b(StringDecoder.decode(""), String.valueOf(isPlayServicesAvailable()));
        builder.b(StringDecoder.decode(""), String.valueOf(isVPN));
        builder.b(StringDecoder.decode(""), Build.BRAND);
        builder.b(StringDecoder.decode(""), Build.MODEL);
        builder.b(StringDecoder.decode(""), Build.VERSION.RELEASE);
        builder.b(StringDecoder.decode(""), String.valueOf(Build.VERSION.SDK_INT));
        builder.b(StringDecoder.decode(""), String.valueOf(DeviceUtils.bootTimeMillis()));
        builder.b(StringDecoder.decode(""), String.valueOf(DeviceUtils.getSettingInt(appContext)));
        builder.b(StringDecoder.decode(""), String.valueOf(DeviceUtils.getBatteryLevel(appContext)));
        builder.b(StringDecoder.decode(""), String.valueOf(System.currentTimeMillis()));
        builder.b(StringDecoder.decode(""), String.valueOf(enabled));
        builder.b(StringDecoder.decode(""), StringDecoder.decode(""));

        f0 response = chain.a(builder.a());
        return response;
    }
}
