package com.lanratix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.preference.DataStore;

import app.settings.StringDecoder;
import app.settings2.ProfileUtils;

/**
 * Schedules one delayed shutdown. The intent carries an absolute wall-clock time in milliseconds.
 * When that time comes, the handler calls Core.INSTANCE.x(), stops Clash for Core.INSTANCE.c() and
 * stores false under a preference key. Each new start replaces any shutdown still pending.
 */
public class TimeService extends Service {
	private static final String timeExtraKey = StringDecoder.decode("AhkYExkmGAgPV29CTVBeSQ==");
	private long startTime = System.currentTimeMillis();
	private Handler handler = new Handler();
	public static Intent createTimeIntent(Context context, long millis) {
		Intent intent = new Intent(context, TimeService.class);
		intent.putExtra(timeExtraKey, millis);
		return intent;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (null != intent) {
			// A missing extra defaults to now, so the delay is about zero and the shutdown runs
			// almost at once.
			startTime = intent.getLongExtra(timeExtraKey, System.currentTimeMillis());

			// Any earlier schedule is dropped, so only the latest requested time takes effect.
			handler.removeCallbacksAndMessages(null);
			// The delay is the target minus now. A target 60000 ms ahead waits 60000 ms, while a
			// past target gives a negative delay that Handler runs as soon as possible.
			handler.postDelayed(() -> {
				Core.INSTANCE.x();

				ProfileUtils.stopClash(Core.INSTANCE.c());

                DataStore.INSTANCE.s().putBoolean(StringDecoder.decode("FAkNEx02GgQQflFf"), false);
			}, startTime - System.currentTimeMillis());
		}

		// After the process is killed, the system may restart the service with a null intent, and
		// that start schedules nothing.
		return START_STICKY;
	}
}
