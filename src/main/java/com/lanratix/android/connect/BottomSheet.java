/*
 * Builds the dialog from BillingMethodDialog on the fragment's context and passes the fragment's
 * arguments to it through setExtras.
 */
package com.lanratix.android.connect;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanratix.android.billing.BillingMethodDialog;

/** Shows the payment method sheet as a dialog fragment. */
public class BottomSheet extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BillingMethodDialog(requireContext()).setExtras(getArguments());
    }
}
