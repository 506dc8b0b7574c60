/*
 * Bundles the fragment with the arguments of onTestResult so the call can be handed to a thread or
 * executor as a Runnable. All fields are final and set once, so every run passes the same values.
 */
package com.lanratix.android.connect;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function2;

/** One connection test run on a worker thread; hands its arguments on to the fragment in order. */
class ConnectionTestTask implements Runnable {
    final ConnectFragment fragment;
    /**
     * The atomics are kept by reference, so the creator and every task built from the same objects
     * share one flag and one counter.
     */
    final AtomicBoolean finished;
    final int timeout;
    final AtomicInteger completedCount;
    final Runnable checkFailedTask;
    final Runnable testResult;
    final long delay;
    final Function2<Boolean, Integer, Boolean> callback;
    final long testTcpTimeout;
    final int retryTimes;
    final boolean needChange;

    ConnectionTestTask(ConnectFragment fragment, AtomicBoolean finished, int timeout, AtomicInteger completedCount,
                       Runnable checkFailedTask, Runnable testResult, long delay,
                       Function2<Boolean, Integer, Boolean> callback, long testTcpTimeout, int retryTimes,
                       boolean needChange) {
        this.fragment = fragment;
        this.finished = finished;
        this.timeout = timeout;
        this.completedCount = completedCount;
        this.checkFailedTask = checkFailedTask;
        this.testResult = testResult;
        this.delay = delay;
        this.callback = callback;
        this.testTcpTimeout = testTcpTimeout;
        this.retryTimes = retryTimes;
        this.needChange = needChange;
    }

    @Override
    public void run() {
        // The argument order must match onTestResult's parameters; types alone would not catch
        // swapping timeout and retryTimes (both int) or delay and testTcpTimeout (both long).
        fragment.onTestResult(finished, timeout, completedCount, checkFailedTask, testResult, delay, callback,
                testTcpTimeout, retryTimes, needChange);
    }
}
