// Stand-in for the QR code maker's AbstractQRCode (not served), under the obfuscated names the app calls:
// b(width, height) is withSize. The code itself is made by ZXing core.
package h.a.a.b;

public abstract class a {
    protected int width = 125;
    protected int height = 125;

    public a b(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
