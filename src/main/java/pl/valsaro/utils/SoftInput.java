package pl.valsaro.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the on-screen keyboard.
 */
public final class SoftInput {

    private SoftInput() {
        //not called
    }

    /**
     * Hides the keyboard shown for view's window. Does nothing when there is no input method
     * manager.
     */
    public static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The same as {@link #hide(Context, View)}, with the arguments the other way round.
     */
    public static void hideSoftInput(View view, Context context) {
        hide(context, view);
    }
}
