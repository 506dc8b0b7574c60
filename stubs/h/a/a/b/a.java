// Replacement for the QR code maker's base class (QRGen's AbstractQRCode, not served), under the
// obfuscated name the app calls: b(width, height) sets the size of the code to draw.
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
