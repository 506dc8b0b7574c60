// Stand-in for Google Pay's TransactionInfo (obfuscated wallet.n), called members only: q() gives the builder
// (n.a), which takes the total price (b), the currency code (c) and the price status (d) and builds (a).
package com.google.android.gms.wallet;

public class n {
    String totalPrice;
    String currencyCode;
    int priceStatus;

    public static a q() {
        return new a();
    }

    public static class a {
        private final n info = new n();

        public a b(String totalPrice) {
            info.totalPrice = totalPrice;
            return this;
        }

        public a c(String currencyCode) {
            info.currencyCode = currencyCode;
            return this;
        }

        public a d(int priceStatus) {
            info.priceStatus = priceStatus;
            return this;
        }

        /**
         * Builds without checks; Google Pay's builder throws when the currency code is unset.
         */
        public n a() {
            return info;
        }
    }
}
