/*
 * Shows short toasts through one Toast cached across calls. The first valid call creates it from
 * the given context, with 15dip centred text when the default view is a LinearLayout, and later
 * calls only replace its text and show it again. A null context or message is logged and nothing
 * is shown.
 */
package app.media;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastHelper {
    static {
        new PreviewLog();
    }

    /**
     * Keeps the context from the first successful call for as long as the class is loaded.
     */
    private static Toast cachedToast = null;

    private ToastHelper() {
    }

    public static void init() {
    }

    public static void showToast(Context context, String message) {
        if (context == null) {
            PreviewLog.logPreview("context is null");
        } else if (message == null) {
            PreviewLog.logPreview("Invalid string toastMessage");
        } else {
            // The lock keeps two threads from both creating a toast and orders the text updates;
            // show runs after the lock is released.
            synchronized (ToastHelper.class) {
                if (cachedToast == null) {
                    Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    // Where a default toast view exists, it is a LinearLayout whose first child
                    // is the TextView. setText later updates that same view.
                    if (toast.getView() instanceof LinearLayout) {
                        TextView textView = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                        textView.setGravity(Gravity.CENTER);
                    }
                    cachedToast = toast;
                }
                cachedToast.setText(message);
            }
            cachedToast.show();
        }
    }
}
