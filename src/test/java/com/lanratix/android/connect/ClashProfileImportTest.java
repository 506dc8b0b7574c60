package com.lanratix.android.connect;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.github.kr328.clash.service.remote.ClashService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

// The clash import and reimport chains that ConnectFragment's node building waits on: the thread that started one
// is woken when it ends, also when a call to the clash service fails or finds nothing.
@RunWith(RobolectricTestRunner.class)
public class ClashProfileImportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    // a clash service that answers each call at once, by the call's name (Unit where none is given)
    @SuppressWarnings("unchecked")
    private static ClashService service(Map<String, Object> answers) {
        // Every suspend call's last argument is its continuation. The proxy resumes it before
        // returning, and getOrDefault keeps an explicit null entry as null rather than Unit.
        return (ClashService) Proxy.newProxyInstance(ClashService.class.getClassLoader(), new Class<?>[]{ClashService.class},
                (proxy, method, args) -> {
                    ((Continuation<Object>) args[args.length - 1]).resumeWith(answers.getOrDefault(method.getName(), Unit.INSTANCE));
                    // COROUTINE_SUSPENDED tells the caller that the result comes through the
                    // continuation, which has already been resumed.
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                });
    }

    // runs both chains as ConnectFragment does, on a thread of their own while this one waits on the condition
    private void assertBothWakeTheWaiter(Map<String, Object> answers) throws Exception {
        File file = new File(context.getFilesDir(), "clash.yaml");
        // A minimal profile with an empty proxy list. Both chains below read the same file and
        // node name.
        Files.write(file.toPath(), "proxies: []\n".getBytes());
        for (Function2<ClashService, Continuation, Object> action : new Function2[]{
                new ImportProfileAction(null, context, file, "Tokyo 1", lock, condition),
                new ReimportProfileAction(null, context, file, "Tokyo 1", lock, condition)}) {
            // The lock is taken before the thread starts, so a signal cannot arrive before await.
            // await releases the lock, which the action must hold to signal.
            lock.lock();
            try {
                new Thread(() -> action.invoke(service(answers), null)).start();
                // false means the 5 seconds ran out with the waiter never woken.
                assertTrue(condition.await(5, TimeUnit.SECONDS));
            } finally {
                lock.unlock();
            }
        }
    }

    @Test
    public void aFailedProfileCreationWakesTheWaitingThread() throws Exception {
        Map<String, Object> answers = new HashMap<>();
        answers.put("getRunningProfile", null);
        // A failed Result, delivered through resumeWith as a throwing service call would deliver
        // it.
        answers.put("createProfile", ResultKt.createFailure(new IllegalStateException("no profile made")));
        assertBothWakeTheWaiter(answers);
    }

    @Test
    public void aCreatedProfileThatIsNotFoundWakesTheWaitingThread() throws Exception {
        Map<String, Object> answers = new HashMap<>();
        answers.put("getRunningProfile", null);
        // Creation succeeds with some id, but the getProfile answer of null means the created
        // profile is not found.
        answers.put("createProfile", UUID.randomUUID());
        answers.put("getProfile", null);
        assertBothWakeTheWaiter(answers);
    }
}
