/*
 * Runs as a single Robolectric test that serves as a launcher. It builds the named activity
 * through its full startup, prints the text of every visible TextView by walking the window's view
 * tree, and renders the decor view to a PNG file. It asserts nothing, so it fails only if the
 * class cannot be loaded, the activity throws, or the file cannot be written.
 */
package com.garretra.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part: starts the activity named by -Dactivity (the timestamp camera by default),
 * with -DphotoPath as its "photoPath" extra when given, prints the text of its visible views and writes a PNG of its window to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivity {
    @Test
    public void launch() throws Exception {
        // Both settings have defaults, so the test runs with no -D flags at all.
        String name = System.getProperty("activity", "com.garretra.camera.AACameraActivity");
        String png = System.getProperty("png", "target/screen.png");
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        if (System.getProperty("photoPath") != null) {
            intent.putExtra("photoPath", System.getProperty("photoPath"));   // the photo Autograph signs
        }
        // Class.forName throws for an unknown name, which fails the test before any activity
        // starts.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's size after setup's layout pass; a zero-sized window
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to " + png);
    }

    private static void print(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so children of a hidden
        // container are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so they are printed under their own simple
        // class names; views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
