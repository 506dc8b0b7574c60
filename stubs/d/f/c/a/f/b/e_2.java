// Stand-in for the line chart library's data-set interface (IDataSet), under the obfuscated name the app calls:
// J0() is the entry count.
package d.f.c.a.f.b;

import d.f.c.a.c.n;

public interface e_2 {
    int J0();

    void addEntry(n entry);
}
