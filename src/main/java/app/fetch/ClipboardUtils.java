package app.fetch;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    /** Puts the text on the clipboard; false when there is no clipboard service. */
    public static boolean copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return false;
        // The text also serves as the clip's label, which the system may show.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }
}
