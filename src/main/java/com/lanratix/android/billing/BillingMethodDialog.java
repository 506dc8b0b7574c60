/*
 * Bottom-sheet dialog that offers two billing options. Each button stores a decoded identifier in
 * selectedMethod and cancels the dialog, so the caller reads getSelectedMethod once the dialog
 * closes. onCreate sizes the inflated layout to the display width. onWindowFocusChanged runs after
 * layout, sets the peek height from the measured content and holds the sheet in the collapsed
 * state.
 */
package com.lanratix.android.billing;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.settings.StringDecoder;

import com.lanratix.ss.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BillingMethodDialog extends BottomSheetDialogBase {

    private Button buyWithOthersButton;

    /**
     * Kept as a field so the state callback can reset the sheet it is attached to.
     */
    private BottomSheetBehavior<View> behavior;

    /**
     * Stays null until a button is tapped, so a null from getSelectedMethod means the dialog
     * closed without a choice.
     */
    private String selectedMethod = null;

    private Bundle extras;

    public BillingMethodDialog(@NonNull Context context) {
        super(context);
    }

    public String getSelectedMethod() {
        return selectedMethod;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public BillingMethodDialog setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a null parent leaves the root view without layout params, which is why
        // the null branch below builds them.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.dialog_billing_method, null);
        // match the screen width and wrap the height
        Window window = this.getWindow();
        // Without a window, onCreate returns here, before the content view and the button
        // listeners are set.
        if (window == null) {
            return;
        }
        int maxWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params != null) {
            params.width = maxWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        contentView.setLayoutParams(params);

        setContentView(contentView);

        // cancel() rather than dismiss() also fires any cancel listener, where the caller can read
        // the stored choice.
        findViewById(R.id.googlePayButton)
                .setOnClickListener(v -> {
                    selectedMethod = StringDecoder.decode("AA4DBhQcHAAb");
                    cancel();
                });

        buyWithOthersButton = this.findViewById(R.id.btn_buy_with_others);
        buyWithOthersButton.setOnClickListener(v -> {
            selectedMethod = StringDecoder.decode("BRMNCBYNHgQH");
            cancel();
        });


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View sheet = findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            behavior = BottomSheetBehavior.from(sheet);
            View content = this.findViewById(R.id.content);
            if (content != null) {
                // Peek height is the content height plus 30dp converted to pixels; for example,
                // 400px of content at density 2.0 gives 400 + 60 = 460px, so all content shows
                // with a margin.
                behavior.setPeekHeight((int) (content.getHeight() +
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                30.0f,
                                content.getResources().getDisplayMetrics()
                        )));
            }
            behavior.addBottomSheetCallback(
                    new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        }

                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            // keep the sheet collapsed when the user drags it
                            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                // Snapping back to collapsed on every drag stops the user from
                                // expanding or swiping away the sheet.
                                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    });
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


}
