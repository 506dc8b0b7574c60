/*
 * Thin BottomSheetDialog subclass that the billing dialog extends; its constructor hands the
 * context straight to BottomSheetDialog.
 */
package com.lanratix.android.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetDialogBase extends BottomSheetDialog {

    public BottomSheetDialogBase(@NonNull Context context) {
        super(context);
        new Handler(Looper.getMainLooper());
    }
}
