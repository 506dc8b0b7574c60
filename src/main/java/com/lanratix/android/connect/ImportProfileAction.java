/*
 * Entry point of the import chain, invoked with a bound ClashService. It stores the service where
 * every later step reaches it through back-references, then asks for the running profile with
 * ProfileFetchCallback. Each path through the chain ends by calling wake, which signals the
 * condition a caller thread waits on; that caller supplies the lock and the condition.
 */
package com.lanratix.android.connect;

import android.content.Context;

import com.github.kr328.clash.service.remote.ClashService;

import java.io.File;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

class ImportProfileAction implements Function2<ClashService, Continuation, Object> {

    ClashService service;
    final ConnectFragment fragment;
    final Context context;
    final File importFile;
    final String name;
    final ReentrantLock lock;
    final Condition condition;

    ImportProfileAction(ConnectFragment fragment, Context context, File importFile, String name,
                        ReentrantLock lock, Condition condition) {
        this.fragment = fragment;
        this.context = context;
        this.importFile = importFile;
        this.name = name;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public Object invoke(ClashService boundService, Continuation completion) {
        service = boundService;
        // With a null service no chain starts, and wake is not called.
        if (boundService != null) {
            boundService.getRunningProfile(new ProfileFetchCallback(this));
        }
        return null;
    }

    /** Wakes the thread waiting on the condition; signal is called while the lock is held, as Condition requires. */
    void wake() {
        lock.lock();
        condition.signal();
        lock.unlock();
    }
}
