/*
 * Three orientation values, portrait, landscape and square, with no behavior attached.
 */
package uk.co.syrodex.common.ui.screen;

public enum ScreenOrientation {

	PORTRAIT,
	LANDSCAPE,
	SQUARE
}
