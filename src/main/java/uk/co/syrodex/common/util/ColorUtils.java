package uk.co.syrodex.common.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class ColorUtils {

	/**
	 * Changes various hex color formats to a standard html color format, i.e. #FFFFFF
	 *
	 * @param hex #123, 123, ff00ff, abff00ff, etc.
	 * @return hex in #ff00ff or #abff00ff format, or the input unchanged if its format is not recognised
	 */
	public static final String updateToHtmlColor(String hex) {
		// hex must not be null.
		int length = hex.length();
		boolean hasHash = hex.startsWith("#");
		StringBuilder strBuilder;

		// If there's a hash and it's complete, return.
		if(hasHash && (length == 7 || length == 9)) {
			return hex;
		}

		strBuilder = new StringBuilder();
		strBuilder.append("#");

		// If it's short color, fill it up
		if(length == (hasHash ? 4 : 3)) {

			for(int i = 0 ; i < length ; i++) {
				char c = hex.charAt(i);
				if(c == '#') { continue; } // Skip over our hash character

				strBuilder.append(c).append(c); // Double up the value
			}

			return strBuilder.toString();
		} else if(length == 6 || length == 8) {
			strBuilder.append(hex);
			return strBuilder.toString();
		}

		return hex; // Unrecognised format
	}

	/**
	 * The drawable or background must be non-null whenever its tint flag is true.
	 */
	public static void tint(ImageView imageView, boolean tintForeground, int foregroundColor, boolean tintBackground, int backgroundColor) {
		// mutate() keeps the tint from reaching other views that share the same drawable state.
		// Older versions use a SRC_IN colour filter instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(tintForeground) {
				DrawableCompat.setTint(imageView.getDrawable().mutate(), foregroundColor);
			}
			if(tintBackground) {
				DrawableCompat.setTint(imageView.getBackground().mutate(), backgroundColor);
			}
		} else {
			if(tintForeground) {
				imageView.getDrawable().mutate().setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
			}
			if(tintBackground) {
				imageView.getBackground().mutate().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
			}
		}
	}

	public static void tint(Drawable drawable, int color) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			DrawableCompat.setTint(drawable.mutate(), color);
		} else {
			drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
}
