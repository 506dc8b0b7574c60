package com.lanratix.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.settings.StringDecoder;

/**
 * This is an extended version for IntentService, which always finish after task
 * handled
 *
 */
public abstract class IntentServiceEx extends Service {
	/**
	 * Written in onCreate and read by later callbacks; volatile keeps the write visible to every
	 * thread.
	 */
	private volatile Looper looper;
	private volatile ServiceHandler handler;
	private String name;
	private boolean redelivery;
	/**
	 * When true, each handled intent calls stopSelf with its start id, so the service stops only
	 * after the newest start request is handled.
	 */
	private boolean stopAfterHandle = true;

	public IntentServiceEx(String name) {
		this.name = name;
	}

	/**
	 * This method invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time.
	 * <p>
	 * This may take a while, but will not block the application's main thread.
	 *
	 * @param intent may be {@code null}.
	 */
	@WorkerThread
	protected abstract void onHandleIntent(@Nullable Intent intent);
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// One worker thread per service, named after the service, so intents are handled one at a
		// time in arrival order.
		HandlerThread thread = new HandlerThread(StringDecoder.decode("Lg8YBBYNPwQQRFlSXHRLYg==") + name + StringDecoder.decode("Og=="));
		thread.start();
		looper = thread.getLooper();
		handler = new ServiceHandler(looper);
	}
	@Override
	public void onDestroy() {
		// Quitting drops messages still queued, so intents not yet handled are lost.
		looper.quit();
	}
	/**
	 * Queues the intent for the worker thread.
	 */
	@Override
	public void onStart(@Nullable Intent intent, int startId) {
		// Needs onCreate to have run first; before that handler is null.
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		handler.sendMessage(msg);
	}

	/**
	 * Queues the intent; override {@link #onHandleIntent} to handle it.
	 */
	@Override
	public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// Without redelivery the system does not restart the service after it is killed.
		return redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj may be null, because onStart accepts a null intent.
			onHandleIntent((Intent)msg.obj);
			if (stopAfterHandle) stopSelf(msg.arg1);
		}
	}
}
