package uk.co.syrodex.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Text view that tints its compound drawables from the drawableTint attribute.
 */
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

        // Without the attribute the drawables are left untouched.
        if (styledAttributes.hasValue(R.styleable.TextViewCompatTint_drawableTint)) {
            int color = styledAttributes.getColor(R.styleable.TextViewCompatTint_drawableTint, 0);

            for (Drawable drawable : getCompoundDrawables()) {
                if (drawable != null) {
                    // mutate() keeps the tint from spreading to other users of the same drawable
                    // resource.
                    drawable = DrawableCompat.wrap(drawable).mutate();
                    DrawableCompat.setTint(drawable, color);
                }
            }
        }

        // The TypedArray must be recycled after use.
        styledAttributes.recycle();
    }
}
