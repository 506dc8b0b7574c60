// Stand-in for the line chart library's ChartData, under the obfuscated names the app calls: x(boolean) is
// setDrawValues, i(int) getDataSetByIndex, a(set) addDataSet, b(entry, index) addEntry.
package d.f.c.a.c;

import d.f.c.a.f.b.e_2;

import java.util.ArrayList;
import java.util.List;

public class k_2 {
    public final List<e_2> sets = new ArrayList<>();
    public boolean drawValues = true;

    public void x(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public e_2 i(int index) {
        return index >= 0 && index < sets.size() ? sets.get(index) : null;
    }

    public void a(e_2 set) {
        sets.add(set);
    }

    /**
     * Unlike the library, recomputes no axis minimum or maximum after adding.
     */
    public void b(n entry, int index) {
        if (i(index) != null) sets.get(index).addEntry(entry);
    }
}
