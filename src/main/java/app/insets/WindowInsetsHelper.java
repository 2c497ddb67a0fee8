/*
 * Reads the insets of the current window from the WindowManager's current metrics and wraps them
 * in an InsetsCompat.
 */
package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import compat.InsetsCompat;

/** 通过 WindowMetrics 读取当前窗口的边距（WindowMetrics 需 API 30+）。 */
public final class WindowInsetsHelper {

    /**
     * Shared instance; the helper keeps no state.
     */
    public static final WindowInsetsHelper INSTANCE = new WindowInsetsHelper();
    
    public final InsetsCompat readInsets(Context context) {
        WindowInsets currentWindowInsets = context.getSystemService(WindowManager.class)
                .getCurrentWindowMetrics().getWindowInsets();
        return InsetsCompat.wrap(currentWindowInsets, null);
    }
}
