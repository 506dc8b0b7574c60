// Stand-in for the QR code maker's Android QRCode (not served), under the obfuscated names the app calls:
// d(text) is from, c() is bitmap(). It hands the text to ZXing core's QRCodeWriter and draws the matrix black on white.
package h.a.a.a;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class c_2 extends h.a.a.b.a {
    private final String text;

    private c_2(String text) {
        this.text = text;
    }

    public static c_2 d(String text) {
        return new c_2(text);
    }

    public Bitmap c() {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
