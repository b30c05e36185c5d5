/*
 * A text view that reads a drawableTint color attribute from XML and tints its compound drawables
 * with it once, in the constructor. The three-argument constructor does the work, and the other
 * two chain to it with a null attribute set or the default textViewStyle. Drawables set after
 * construction are not tinted.
 */
package uk.co.syrodex.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

public class TextViewCompatTint extends AppCompatTextView {

    public TextViewCompatTint(Context context) {
        this(context, null);
    }

    public TextViewCompatTint(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public TextViewCompatTint(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.TextViewCompatTint, defStyleAttr, 0);

        // Without the attribute, the drawables are left untouched.
        if (styledAttributes.hasValue(R.styleable.TextViewCompatTint_drawableTint)) {
            int color = styledAttributes.getColor(R.styleable.TextViewCompatTint_drawableTint, 0);

            Drawable[] drawables = getCompoundDrawables();
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    // mutate gives this drawable its own state, so the tint does not change other
                    // users of the same drawable resource.
                    drawables[i] = DrawableCompat.wrap(drawables[i]).mutate();
                    DrawableCompat.setTint(drawables[i], color);
                }
            }
            // The wrappers may be new objects, so they are set back on the view.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        // Returns the typed array to the system pool; it must not be read after this.
        styledAttributes.recycle();
    }
}
