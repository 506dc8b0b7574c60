// Stands in for the node key record the app keeps in the engine's database package: the two texts a node's
// decrypted key carries (read by Gson), which Settings stores as the selected node.
package com.github.shadowsocks.database;

public class c_2 {
    private String a;
    private String b;

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }
}
