// Stands in for the shadowsocks engine's TcpFastOpen: reads the kernel's TCP Fast Open setting; it never changes
// it (that needs root).
package com.github.shadowsocks.g;

import java.io.File;
import java.nio.file.Files;

public final class g_2 {
    public static final g_2 a_4 = new g_2();
    private static final File FILE = new File("/proc/sys/net/ipv4/tcp_fastopen");

    /** Whether the kernel has the setting. */
    public boolean c() {
        return FILE.exists();
    }

    /** Whether the kernel sends with Fast Open (bit 1 of the setting). */
    public boolean b() {
        try {
            return (Integer.parseInt(new String(Files.readAllBytes(FILE.toPath())).trim()) & 1) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Would enable it as root; the stand-in changes nothing and has no output to return. */
    public String a() {
        return "";
    }
}
