package d.bootstrap.core.app.loader;

import android.app.Application;

/** The loader shell: it is handed the application as soon as its base context is attached. */
public class Bootstrap {
    /**
     * One shared instance; attach replaces any application set before.
     */
    public static final Bootstrap instance = new Bootstrap();

    private Application application;

    public void attach(Application application) {
        this.application = application;
    }
}
