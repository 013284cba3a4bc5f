/*
 * Draws an activity's decor view, at its laid-out size, onto an ARGB_8888 bitmap and writes it as
 * a PNG named after the given name, in the directory from the screens.dir property or
 * target/screens when that is unset.
 */
package com.briveno.calendar.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;

/** Renders an activity's decor view into a PNG under target/screens (needs @GraphicsMode(NATIVE)). */
public final class Screens {
    private Screens() {}

    public static File save(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        // A decor view that has not been laid out yet is 0 wide or high, and no bitmap can be made
        // at that size, so this fails early and reports the size.
        if (w == 0 || h == 0) throw new IllegalStateException("decor view not laid out: " + w + "x" + h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
