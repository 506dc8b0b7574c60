/*
 * Wraps a single plain Button labelled with R.string.login inside a FrameLayout. It reads
 * buttonSize and colorScheme from the SignInButton styleable and stores them. Every setStyle call
 * throws away the inner Button and builds a new one. Clicks on the inner button reach the stored
 * listener with this wrapper passed as the source view.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Scope;

import com.lanratix.ss.R;

public final class MSignInButton extends FrameLayout implements View.OnClickListener {
    /**
     * Receives the clicks that onClick forwards; while it is null those clicks are dropped.
     */
    @Nullable
    private View.OnClickListener clickListener = null;
    private int colorScheme;
    /**
     * The current inner Button, which setStyle replaces each time it runs, so a reference taken
     * from getSignInButton is stale after a restyle.
     */
    private View signInButton;
    private int size;

    public MSignInButton(@NonNull Context context) {
        this(context, null);
    }

    public MSignInButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSignInButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defaults apply when an attribute is absent: size 0 and color scheme 2.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SignInButton, 0, 0);

        try {
            this.size = attributes.getInt(R.styleable.SignInButton_buttonSize, 0);
            this.colorScheme = attributes.getInt(R.styleable.SignInButton_colorScheme, 2);
        } finally {
            // The TypedArray must be recycled even if reading throws, hence the finally.
            attributes.recycle();
        }
        // This creates the first inner button; before it runs signInButton is null.
        this.setStyle(this.size, this.colorScheme);
    }

    @NonNull
    public Button getSignInButton() {
        // The cast holds because setStyle only ever assigns a Button to this field.
        return (Button)this.signInButton;
    }

    @Override
    public final void onClick(@NonNull View view) {
        // Only clicks from the current inner button are forwarded, and the listener receives this
        // wrapper, not the inner Button.
        if (this.clickListener != null && view == this.signInButton) {
            this.clickListener.onClick(this);
        }

    }

    public final void setColorScheme(int colorScheme) {
        this.setStyle(this.size, colorScheme);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.signInButton.setEnabled(enabled);
    }

    @Override
    public final void setOnClickListener(@Nullable View.OnClickListener listener) {
        // The listener is stored rather than set on the inner button, which always routes to this
        // class's onClick.
        this.clickListener = listener;
        if (this.signInButton != null) {
            this.signInButton.setOnClickListener(this);
        }

    }

    @Deprecated
    public final void setScopes(@NonNull Scope[] scopes) {
        this.setStyle(this.size, this.colorScheme);
    }

    public final void setSize(int size) {
        this.setStyle(size, this.colorScheme);
    }

    public final void setStyle(int size, int colorScheme) {
        this.size = size;
        this.colorScheme = colorScheme;
        if (this.signInButton != null) {
            // Removing the old child first keeps exactly one inner button in the frame.
            this.removeView(this.signInButton);
        }
        this.signInButton = new Button(this.getContext());
        ((Button) this.signInButton).setText(R.string.login);

        this.addView(this.signInButton);
        // The new button copies the wrapper's enabled state and registers this as its click
        // listener, so a stored clickListener survives restyling.
        this.signInButton.setEnabled(this.isEnabled());
        this.signInButton.setOnClickListener(this);
    }

    @Deprecated
    public final void setStyle(int size, int colorScheme, @NonNull Scope[] scopes) {
        this.setStyle(size, colorScheme);
    }
}
