/*
 * Boots the app to its main screen with the backend rule running, and waits up to 20 s for at
 * least one server-group row. It then forces a measure and layout of the decor view at the full
 * display size so the views have sizes. printTexts walks that tree, and the same tree is drawn
 * into a bitmap and saved as a PNG.
 */
package com.lanratix.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The start command (README): boots the app from its launcher with the backend stand-in running, prints the main
 * screen's visible texts and writes it as a PNG (-Dstart.png, default target/main-screen.png).
 * Run with {@code mvn -B -q test -Dtest=MainScreenStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MainScreenStart {

    /**
     * As a class rule, the backend is started before the app boots and stopped after the test.
     */
    @ClassRule
    public static final AppBoot.BackendRule backend = new AppBoot.BackendRule();

    @Test
    public void start() throws Exception {
        {
            Activity main = AppBoot.bootToNextActivity().get();
            RecyclerView groups = AppBoot.serverGroups(main);
            // The result is ignored: if no group shows within 20 s, the screen is still printed
            // and written. The null check covers a list with no adapter yet.
            AppBoot.runUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0
                    && groups.getChildCount() > 0, 20_000);

            View root = main.getWindow().getDecorView();
            // At xhdpi's factor of 2, the qualifiers' 360dp by 760dp give 720 by 1520 pixels.
            int width = main.getResources().getDisplayMetrics().widthPixels;
            int height = main.getResources().getDisplayMetrics().heightPixels;
            // EXACTLY forces the root to the full display size whatever its layout params ask for.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);

            System.out.println("Main screen (" + main.getClass().getSimpleName() + "):");
            printTexts(root);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The start.png system property overrides the path; a relative path resolves against
            // the working directory.
            File png = new File(System.getProperty("start.png", "target/main-screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped with all its children, so hidden texts are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
