// Replacement for MPAndroidChart (not served), under the obfuscated names the speed test calls;
// o is LineData.
package d.f.c.a.c;

import d.f.c.a.f.b.e_2;

public class o extends k_2 {
    public o(e_2... dataSets) {
        for (e_2 set : dataSets) a(set);
    }
}
