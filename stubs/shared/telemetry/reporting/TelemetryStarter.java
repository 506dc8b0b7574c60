// Stand-in for App Center's start-up (AppCenter.isConfigured / AppCenter.start), which the app
// calls under this name. It records the services it was started with; nothing leaves the device.
package shared.telemetry.reporting;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelemetryStarter {
    private static boolean configured;
    private static final List<Class<?>> services = new ArrayList<>();

    public static boolean isConfigured() {
        return configured;
    }

    public static void start(Application application, String appSecret, Class<?>... serviceClasses) {
        services.addAll(Arrays.asList(serviceClasses));
        configured = true;
    }
}
