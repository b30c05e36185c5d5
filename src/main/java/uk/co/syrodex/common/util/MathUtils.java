/*
 * Geometry helpers for direction angles and point-on-line tests.
 */
package uk.co.syrodex.common.util;

import android.graphics.PointF;
import android.graphics.RectF;

public class MathUtils {

	/**
	 * Negates atan2 so y grows downward as on screen, then maps the result into the range 0 up to
	 * 360: (1,0) gives 0, (0,-1) gives 90 and (0,1) gives 270.
	 */
	public static double computeAngle(float x, float y) {
		double angle = (Math.atan2(y, x) * -1) / Math.PI * 180;
		if(angle < 0) { angle += 360; }

		return angle;
	}

	/**
	 * Uses left/top as the start point and right/bottom as the end point.
	 */
	public static boolean isPointOnLine(RectF lineRect, PointF point, float tolerance) {
		return isPointOnLine(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom, point, tolerance);
	}

	public static boolean isPointOnLine(PointF lineStartPoint, PointF lineEndPoint, PointF point, float tolerance) {
		return isPointOnLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y, point, tolerance);
	}

	/**
	 * Compares the vertical distance to the infinite line through both points, not to the segment:
	 * for the line (0,0)-(2,2), the point (5,5.1) with tolerance 0.2 gives true.
	 */
	public static boolean isPointOnLine(float lineStartX, float lineStartY, float lineEndX, float lineEndY, PointF point, float tolerance) {
		// Slope
		float m = (lineEndY - lineStartY) / (lineEndX - lineStartX);
		// Y-value of line point given x and slope
		float y = m * point.x +
			(lineStartY - m * lineStartX);

		// Simple point on line equation
		return Math.abs(point.y - y) < tolerance;
	}
}
