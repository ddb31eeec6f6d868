/*
 * Builds one activity under Robolectric, fixes its window at a 480 by 800 screen, then reports
 * that single layout twice: as an indented text dump of every view and as a PNG drawn from it.
 * Measure and layout must come before both, because the dump prints the positions and sizes they
 * set and the drawing needs them.
 */
package com.obverio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app": starts the local replacement server, launches the LAUNCHER activity of the manifest in
 * Robolectric, prints its view tree and writes target/screenshots/<Activity>.png. Surefire's default includes skip
 * it; run it with `mvn -q test-compile exec:exec@run-app` (-Dapp.activity=com.obverio.X picks another activity).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test public void launch() throws Exception {
        TestBackend.get();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obverio");
        android.content.pm.ResolveInfo ri = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(main, 0);
        // An unset or blank app.activity (for example " ", which trims to empty) falls back to the
        // launcher activity resolved above.
        String wanted = System.getProperty("app.activity", "").trim();
        String cls = wanted.isEmpty() ? ri.activityInfo.name : wanted;
        System.out.println("LAUNCH " + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> k = (Class<? extends Activity>) Class.forName(cls);
        Activity a = Robolectric.buildActivity(k, new Intent().setClassName("com.obverio", cls)).setup().get();
        // Runs the work the activity posted during setup, so the tree is complete before it is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        int w = 480, h = 800;
        // EXACTLY makes the decor view exactly 480 by 800, whatever its content asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        dump(root, "");
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + k.getSimpleName() + ".png");
        // Creates target/screenshots on the first run, since FileOutputStream does not make
        // folders.
        out.getParentFile().mkdirs();
        // PNG is lossless, so the quality argument of 100 has no effect.
        try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
        System.out.println("LAUNCH screenshot " + out.getAbsolutePath());
    }

    static void dump(View v, String ind) {
        String extra = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // vis prints the raw constant: 0 is VISIBLE, 4 INVISIBLE, 8 GONE.
        System.out.println("LAUNCH " + ind + v.getClass().getSimpleName() + extra + " [" + v.getLeft() + "," + v.getTop() + " "
                + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + "]");
        // Each level deeper adds two spaces, so a child of the decor view is printed with the
        // prefix "  ".
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
