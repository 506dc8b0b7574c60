/*
 * Drives the clash service in-process: setUp builds the service with Robolectric and wraps its
 * ACTION_PROFILES binder for profile jobs. Those suspend calls are run to completion through call.
 * A profile has to be created, given its YAML, committed and then activated before the binder from
 * an action-less intent can answer proxy, configuration and log queries. clashWithActiveProfile
 * runs that chain for the later tests. The tests share the service built in setUp and the files
 * written under the app's folders.
 */
package com.github.kr328.clash.service.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.github.kr328.clash.service.model.ProfileItem;
import com.github.kr328.clash.service.p.f_2;
import com.lanratix.ss.remote.ClashCoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import lib.clash.shared.service.data.model.Configuration;
import lib.clash.shared.service.data.model.FetchStatus;
import lib.clash.shared.service.data.model.LogMessage;
import lib.clash.shared.service.data.model.Proxy;
import lib.clash.shared.service.data.model.ProxyGroup;
import lib.clash.shared.service.data.model.ProxySort;
import lib.clash.shared.service.data.model.RunningState;
import lib.clash.shared.service.data.store.Slot;

/** The app's clash jobs through the binders the clash service hands out. */
@RunWith(RobolectricTestRunner.class)
public class ClashIpcTest {
    /**
     * Two proxies, a select group whose third member is the url-test group, and that url-test
     * group; the proxy-group assertions below follow from this order and from these types.
     */
    private static final String YAML = "mode: rule\n"
            + "proxies:\n"
            + "  - {name: a, type: ss, server: 127.0.0.1, port: 8388}\n"
            + "  - {name: b, type: vmess, server: 127.0.0.1, port: 8389}\n"
            + "proxy-groups:\n"
            + "  - {name: Proxy, type: select, proxies: [a, b, Auto]}\n"
            + "  - {name: Auto, type: url-test, proxies: [a, b]}\n";

    private Context context;
    private ClashCoreService service;
    private RemoteClashService profiles;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate; @Before builds a new service for every test.
        service = Robolectric.buildService(ClashCoreService.class).create().get();
        profiles = new RemoteClashService(service.onBind(new Intent(ClashCoreService.ACTION_PROFILES)));
    }

    /**
     * Runs one suspend call to completion on this thread: the lambda gets the continuation a
     * Kotlin suspend function takes as its last argument. runBlocking returns the result or
     * rethrows the exception, which is how binder failures reach the tests as
     * IllegalArgumentException.
     */
    private static <T> T call(Function1<Continuation<? super T>, Object> block) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> block.invoke(c));
    }

    /** Creates a File profile the way the app imports one: its configuration goes into the pending folder. */
    private UUID create(String name, String yaml) throws Exception {
        UUID uuid = call(c -> profiles.createProfile(ProfileItem.ProfileType.File, name, "", c));
        // A null yaml writes no configuration file, which the failed-commit test relies on.
        if (yaml != null) {
            // The folder is named by the profile's uuid under f_2.c(context); mkdirs creates any
            // missing parents.
            File dir = new File(f_2.c(context), uuid.toString());
            dir.mkdirs();
            Files.write(new File(dir, "config.yaml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
        }
        return uuid;
    }

    private RemoteServiceProxy clashWithActiveProfile() throws Exception {
        UUID uuid = create("Home", YAML);
        call(c -> profiles.commitProfile(uuid, null, c));
        call(c -> profiles.activateProfile(uuid, c));
        // An Intent with no action gets the service's other binder, not the profiles one.
        return new RemoteServiceProxy(service.onBind(new Intent()));
    }

    @Test
    public void profileIsCreatedCommittedActivatedAndListed() throws Exception {
        UUID uuid = create("Home", YAML);
        List<FetchStatus> statuses = new ArrayList<>();
        call(c -> profiles.commitProfile(uuid, statuses::add, c));
        call(c -> profiles.activateProfile(uuid, c));

        // The first status reported is Verifying, and the last one's progress is 1.
        assertEquals(FetchStatus.Action.Verifying, statuses.get(0).getAction());
        assertEquals(1, statuses.get(statuses.size() - 1).getProgress());
        List<ProfileItem> all = call(c -> profiles.getProfiles(c));
        assertEquals(1, all.size());
        assertEquals("Home", all.get(0).getName());
        ProfileItem running = call(c -> profiles.getRunningProfile(c));
        assertEquals(uuid, running.getUuid());
        // After commit, config.yaml exists under the f_2.b folder and the uuid folder under f_2.c
        // is gone.
        assertTrue(new File(f_2.b(context), uuid + "/config.yaml").exists());
        assertFalse(new File(f_2.c(context), uuid.toString()).exists());
    }

    @Test
    public void commitWithoutConfigurationFailsAcrossTheBinderAndNothingIsActive() throws Exception {
        UUID uuid = create("Empty", null);
        try {
            // Committing a profile that has no configuration throws across the binder; fail() is
            // reached only if it does not.
            call(c -> profiles.commitProfile(uuid, null, c));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Activation of the uncommitted profile is refused too, so getRunningProfile stays
            // null.
            call(c -> profiles.activateProfile(uuid, c));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertNull(call(c -> profiles.getRunningProfile(c)));
    }

    @Test
    public void proxyGroupsOfTheImportedProfileAreReadAndAProxyIsSelected() throws Exception {
        RemoteServiceProxy clash = clashWithActiveProfile();

        // GLOBAL comes after the file's groups; passing true leaves out Auto, the url-test group.
        assertEquals(List.of("Proxy", "Auto", "GLOBAL"), clash.listProxyGroups(false));
        assertEquals(List.of("Proxy", "GLOBAL"), clash.listProxyGroups(true));
        ProxyGroup group = clash.getProxyGroup("Proxy", ProxySort.Default);
        assertEquals(Proxy.Type.Selector, group.getType());
        // Index 2 because Auto is the third member listed for Proxy in the YAML.
        assertEquals(new Proxy("Auto", Proxy.Type.URLTest), group.getProxies().get(2));
        assertEquals("a", group.getNow());

        // Selection succeeds only in the select group and for one of its members: Auto is
        // url-test, and "missing" is not a member.
        assertTrue(clash.selectProxy("Proxy", "b"));
        assertFalse(clash.selectProxy("Auto", "a"));
        assertFalse(clash.selectProxy("Proxy", "missing"));
        assertEquals("b", clash.getProxyGroup("Proxy", ProxySort.Default).getNow());
        assertEquals("a", clash.getProxyGroup("Auto", ProxySort.Default).getNow());
        assertEquals("Home", clash.getRuntimeInfo().getProfileName());

        try {
            // A health check on an unknown group throws rather than returning.
            call(c -> clash.healthCheck("missing", c));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void configurationOverridesTheProfileUntilCleared() throws Exception {
        RemoteServiceProxy clash = clashWithActiveProfile();
        assertEquals(RunningState.Mode.Rule, clash.getRunningState().getMode());
        assertNull(clash.getConfiguration(Slot.Session).getMode());

        // Session overrides Persist, which overrides the profile. Clearing Session therefore falls
        // back to Persist's Direct, not to the profile's Rule.
        clash.setConfiguration(Slot.Persist, new Configuration(RunningState.Mode.Direct, null));
        clash.setConfiguration(Slot.Session, new Configuration(RunningState.Mode.Global, null));
        assertEquals(RunningState.Mode.Global, clash.getConfiguration(Slot.Session).getMode());
        assertEquals(RunningState.Mode.Global, clash.getRunningState().getMode());

        clash.clearConfiguration(Slot.Session);
        assertEquals(RunningState.Mode.Direct, clash.getRunningState().getMode());
    }

    @Test
    public void logObserverReceivesTheCoresMessages() throws Exception {
        RemoteServiceProxy clash = clashWithActiveProfile();
        List<LogMessage> logs = new ArrayList<>();
        // Registered before the selection, so the Info message that selectProxy logs (it names
        // proxy b) is captured.
        clash.registerLogObserver(logs::add);

        clash.selectProxy("Proxy", "b");
        assertEquals(1, logs.size());
        assertEquals(LogMessage.Level.Info, logs.get(0).getLevel());
        assertTrue(logs.get(0).getMessage().contains("b"));

        // With the Session log level at Error, the next selection's Info message is filtered out
        // and the count stays at 1.
        clash.setConfiguration(Slot.Session, new Configuration(null, LogMessage.Level.Error));
        clash.selectProxy("Proxy", "a");
        assertEquals(1, logs.size());
    }
}
