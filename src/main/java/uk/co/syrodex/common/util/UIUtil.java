/*
 * Small view helpers for detecting taps on a TextView's compound drawables, hiding and showing the
 * soft keyboard, and clipping a view to its outline. The drawable helper installs a touch
 * listener. It compares the x position where the finger lifts against the drawable's width plus
 * padding and runs the matching callback.
 */
package uk.co.syrodex.common.util;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class UIUtil {
    /**
     * Indexes into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
     */
    public static final int COMPOUND_DRAWABLE_LEFT = 0;
    public static final int COMPOUND_DRAWABLE_TOP = 1;
    public static final int COMPOUND_DRAWABLE_RIGHT = 2;
    public static final int COMPOUND_DRAWABLE_BOTTOM = 3;

    /**
     * Passes the same callback for all four sides.
     */
    public static void setCompoundDrawbleOnClickListener(TextView textView, Runnable onCompoundDrawableClickListener){
        setCompoundDrawbleOnClickListener(textView, onCompoundDrawableClickListener, onCompoundDrawableClickListener, onCompoundDrawableClickListener, onCompoundDrawableClickListener);
    }

    /**
     * Replaces any touch listener already set on the view, and only ACTION_UP is examined, left
     * before right. A hit returns true, consuming the event so the view's normal click handling
     * does not run; a miss returns false.
     */
    public static void setCompoundDrawbleOnClickListener(final TextView textView, final Runnable leftDrawbleOnClickListener, final Runnable topDrawbleOnClickListener, final Runnable rightDrawbleOnClickListener, final Runnable bottomDrawbleOnClickListener){
        textView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // logic for left compound drawable
                if (leftDrawbleOnClickListener != null && textView.getCompoundDrawables()[COMPOUND_DRAWABLE_LEFT] != null) {
                    // Left hit zone runs from the edge to drawable width + drawable padding + left
                    // padding, e.g. 48 + 8 + 16 gives x <= 72.
                    if (motionEvent.getX() <= (textView.getCompoundDrawables()[COMPOUND_DRAWABLE_LEFT].getBounds().width()
                            + textView.getCompoundDrawablePadding() + textView.getPaddingLeft())) {
                        leftDrawbleOnClickListener.run();
                        return true;
                    }
                }
                // logic for right compound drawable
                if (rightDrawbleOnClickListener != null && textView.getCompoundDrawables()[COMPOUND_DRAWABLE_RIGHT] != null) {
                    // Right hit zone mirrors it from the measured width, e.g. a 400 px view gives
                    // 400 - 48 - 8 - 16, so x >= 328.
                    if (motionEvent.getX() >= (textView.getMeasuredWidth() - textView.getCompoundDrawables()[COMPOUND_DRAWABLE_RIGHT].getBounds().width()
                            - textView.getCompoundDrawablePadding() - textView.getPaddingRight())) {
                        rightDrawbleOnClickListener.run();
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Deprecated // use hideSoftKeyboard(View view)
    public static void hideSoftKeyboard(Context context, final View view) {
        hideSoftKeyboard(view);
    }
    /**
     * A null view or a missing input service makes this a no-op; the window token tells the input
     * service which window's keyboard to hide.
     */
    public static void hideSoftKeyboard(final View view) {
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    public static void showSoftKeyboard(final View view) {
        // Posting defers the focus request and showSoftInput until the view's already-queued work
        // has run; the view itself must be non-null.
        view.post(() -> {
            view.requestFocusFromTouch();
            InputMethodManager lManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(lManager != null){
                lManager.showSoftInput(view, 0);
            }
        });
    }

    /**
     * Outline clipping exists only from Lollipop, so older devices are left unchanged.
     */
    public static void clipToOutline(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setClipToOutline(true);
        }
    }
}
