// Stand-in for the line chart library's LineData, under the obfuscated name the app calls.
package d.f.c.a.c;

import d.f.c.a.f.b.f_2;

public class o extends k_2 {
    public o(f_2... sets) {
        for (f_2 set : sets) a(set);
    }
}
