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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.diagnostics.IntentUtils;
import app.settings.Settings;
import app.settings.StringDecoder;
import app.fetch.AdFactory;
import app.fetch.AdUtils;
import app.fetch.DeviceUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

public class AppInterceptor implements Interceptor {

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
            return AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
        } catch (IOException | GooglePlayServicesNotAvailableException e) {
        } catch (GooglePlayServicesRepairableException error) {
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
        return new StringBuffer(String.valueOf(System.currentTimeMillis())).reverse().toString();
    }

    private String readSignatureHash() {
        String hash = "";
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(readAppId(), PackageManager.GET_SIGNATURES);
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
            GoogleApiAvailabilityLight playServices = GoogleApiAvailabilityLight.getInstance();
            // 0 means the services are available
            return playServices.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (request.header(StringDecoder.decode("")) == null) {
            builder.header(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        Locale locale = appContext.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        boolean nightMode = false;
        try {
            nightMode = Settings.getInstance().isNightModeEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.header(StringDecoder.decode(""), StringDecoder.decode(""));
        builder.header(StringDecoder.decode(""), String.valueOf(139));
        builder.header(StringDecoder.decode(""), String.valueOf(StringDecoder.decode("")));
        builder.header(StringDecoder.decode(""), readAppId());
        builder.header(StringDecoder.decode(""), readTimeStamp());
        builder.header(StringDecoder.decode(""), "");
        builder.header(StringDecoder.decode(""), readAdvertisingId());
        builder.header(StringDecoder.decode(""), lang);
        builder.header(StringDecoder.decode(""), country);
        builder.header(StringDecoder.decode(""), readSignatureHash());
        builder.header(StringDecoder.decode(""), reversedTimestamp());
        builder.header(StringDecoder.decode(""), StringDecoder.decode(""));
        builder.header(StringDecoder.decode(""), reversedTimestamp());
        builder.header(StringDecoder.decode(""), AdFactory.getDeviceId(appContext));
        builder.header(StringDecoder.decode(""), readPreferenceValue());
        builder.header(StringDecoder.decode(""), AdUtils.getSimOperator(appContext));
        builder.header(StringDecoder.decode(""), String.valueOf(AdUtils.getNetworkType(appContext)));
        builder.header(StringDecoder.decode(""), String.valueOf(isPlayServicesAvailable()));
        builder.header(StringDecoder.decode(""), String.valueOf(nightMode));
        builder.header(StringDecoder.decode(""), Build.BRAND);
        builder.header(StringDecoder.decode(""), Build.MODEL);
        builder.header(StringDecoder.decode(""), Build.VERSION.RELEASE);
        builder.header(StringDecoder.decode(""), String.valueOf(Build.VERSION.SDK_INT));
        builder.header(StringDecoder.decode(""), String.valueOf(DeviceUtils.bootTimeMillis()));
        builder.header(StringDecoder.decode(""), String.valueOf(DeviceUtils.getAdbEnabled(appContext)));
        builder.header(StringDecoder.decode(""), String.valueOf(DeviceUtils.getBatteryLevel(appContext)));
        builder.header(StringDecoder.decode(""), String.valueOf(System.currentTimeMillis()));
        builder.header(StringDecoder.decode(""), String.valueOf(enabled));
        builder.header(StringDecoder.decode(""), StringDecoder.decode(""));

        return chain.proceed(builder.build());
    }
}
