// Stand-in for Google's SafetyNet reCAPTCHA client, under the obfuscated names the app calls:
// c_2.a(activity) is SafetyNet.getClient, u(siteKey) is verifyWithRecaptcha and the response's
// c() is its token. There is no Google service here: each verification completes on the device
// with a fresh random token, which the app then hands to its own backend to check.
package d.g.a.c.h;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class c_2 {

    public static c_2 a(Activity activity) {
        return new c_2();
    }

    public Task<Response> u(String siteKey) {
        return Tasks.forResult(new Response(UUID.randomUUID().toString()));
    }

    public static class Response {
        private final String token;

        Response(String token) {
            this.token = token;
        }

        public String c() {
            return token;
        }
    }
}
