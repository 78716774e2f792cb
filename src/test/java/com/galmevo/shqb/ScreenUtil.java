/*
 * Static helpers reading what a Robolectric screen shows: visibleTexts lists the texts of an
 * activity and of each dialog over it, and screenshot draws them into a bitmap and writes a PNG.
 * Both take dialogs from shownDialogs, which keeps only those still showing, and treat the
 * activity's decor view as the base layer.
 */
package com.galmevo.shqb;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads and draws what the screen shows under Robolectric: an activity and the dialogs over it. */
public final class ScreenUtil {
    /**
     * Holds only static helpers, so no instance is made.
     */
    private ScreenUtil() {
    }

    /** Texts of all shown TextViews of the activity, then of each shown dialog, in tree order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Activity texts come first, then a "[dialog]" marker before each dialog's texts, so a
        // reader can tell the layers apart.
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : shownDialogs()) {
            out.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false for a hidden view or one under a hidden parent, so returning here skips
        // its whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty and null texts are dropped; buttons and edit fields are TextViews, so their
            // labels and contents are listed.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static List<Dialog> shownDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Robolectric's list can hold dialogs already dismissed; only those still showing are
            // kept.
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** Draws the activity, dims it under shown dialogs and draws them centred; writes a PNG. */
    public static Bitmap screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, which a decor never laid out would have, so each side
        // is at least 1.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        for (Dialog dialog : shownDialogs()) {
            View dv = dialog.getWindow().getDecorView();
            // Black with alpha 0x99 is laid over everything drawn so far, once per dialog, so with
            // two dialogs the lowest layer is dimmed twice.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog: a 1080-wide bitmap and a 900-wide dialog give an x offset of 90.
            canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return bmp;
    }
}
