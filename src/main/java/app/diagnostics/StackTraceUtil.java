package app.diagnostics;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

    public static String getThrowableTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The output includes causes and suppressed exceptions, just as printStackTrace prints
        // them.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
