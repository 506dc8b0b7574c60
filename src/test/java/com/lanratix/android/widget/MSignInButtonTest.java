/*
 * Checks that after setSize, MSignInButton holds exactly one child and that child is the button
 * getSignInButton returns.
 */
package com.lanratix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSignInButtonTest {
    @Test
    public void aNewSizeReplacesTheInnerButton() {
        MSignInButton button = new MSignInButton(Robolectric.setupActivity(Activity.class));
        button.setSize(1);
        assertEquals(1, button.getChildCount());
        assertSame(button.getSignInButton(), button.getChildAt(0));
    }
}
