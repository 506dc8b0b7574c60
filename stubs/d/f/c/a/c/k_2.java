// Replacement for MPAndroidChart (not served), under the obfuscated names the speed test calls;
// k_2 is ChartData: its data sets; x(draw values), i(index) a set, a(set) adds one, b(entry, set) adds an entry.
package d.f.c.a.c;

import java.util.ArrayList;
import java.util.List;

import d.f.c.a.f.b.e_2;

public abstract class k_2 {
    final List<e_2> sets = new ArrayList<>();
    boolean drawValues = true;

    public void x(boolean draw) {
        drawValues = draw;
    }

    public e_2 i(int index) {
        return index >= 0 && index < sets.size() ? sets.get(index) : null;
    }

    public void a(e_2 set) {
        sets.add(set);
    }

    public void b(n entry, int setIndex) {
        e_2 set = i(setIndex);
        if (set instanceof p) ((p) set).entries.add(entry);
    }

    public List<e_2> getDataSets() {
        return sets;
    }
}
