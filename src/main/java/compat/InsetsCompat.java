/*
 * Pairs window insets with a view. The private constructor leaves wrap as the only factory, and
 * wrap stores both values as given, unchecked.
 */
package compat;

import android.view.View;
import android.view.WindowInsets;

/** 窗口边距的包装：保留给定的 WindowInsets 与视图（视图可为 null）。 */
public final class InsetsCompat {

    public final WindowInsets insets;
    public final View view;

    private InsetsCompat(WindowInsets insets, View view) {
        this.insets = insets;
        this.view = view;
    }

    public static InsetsCompat wrap(WindowInsets insets, View view) {
        return new InsetsCompat(insets, view);
    }
}
