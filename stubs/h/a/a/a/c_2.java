// Replacement for the QR code maker (QRGen's Android QRCode, not served), under the obfuscated
// names the app calls: d(text) starts a code for the text, c() draws it as a Bitmap. The encoding
// is ZXing core's.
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

    /** The code as a black-on-white bitmap, or null when the text cannot be encoded. */
    public Bitmap c() {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
