package com.galmevo.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the core tests see and tap: shown texts of a page and of the dialogs over it. */
public final class Ui {
    private Ui() {
    }

    /** The shown dialogs' windows, topmost first, then the activity's. */
    public static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** The first shown view showing text, or null. */
    public static TextView find(Activity activity, String text) {
        for (View root : roots(activity)) {
            TextView v = find(root, text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public static TextView find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown view showing text, in tree order. */
    public static List<TextView> findAll(View v, String text, List<TextView> out) {
        if (!v.isShown()) {
            return out;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                findAll(g.getChildAt(i), text, out);
            }
        }
        return out;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity, text) != null;
    }

    /** Taps the text, i.e. the first clickable view holding it; fails if none shows it. */
    public static void tap(Activity activity, String text) {
        tap(find(activity, text), text);
    }

    /** Taps a view, i.e. its first clickable ancestor. */
    public static void tap(View v, String what) {
        if (v == null) {
            throw new AssertionError("no \"" + what + "\" on screen");
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
