// Stand-in for Google Sign-In's GoogleSignInOptions: k is DEFAULT_SIGN_IN; the builder (a) asks
// for an id token (d) and the e-mail (b) and builds (a).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions k = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean email;

    GoogleSignInOptions(String serverClientId, boolean email) {
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static class a {
        private String serverClientId;
        private boolean email;

        public a(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            email = options.email;
        }

        public a d(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public a b() {
            email = true;
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(serverClientId, email);
        }
    }
}
