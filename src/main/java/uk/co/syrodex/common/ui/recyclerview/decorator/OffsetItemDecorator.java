/*
 * Item decoration that adds one fixed padding on chosen sides of each list or grid item and skips
 * sides lying on the outer edge of the layout unless forced. Edge detection assumes items fill
 * rows left to right, columns per row, with the last row holding the remainder.
 */
package uk.co.syrodex.common.ui.recyclerview.decorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OffsetItemDecorator extends RecyclerView.ItemDecoration {

	/**
	 * Bit flags meant to be combined with OR; PADDING_ALL sets all four sides.
	 */
	public static final int PADDING_NONE = 0;
	public static final int PADDING_TOP = 1;
	public static final int PADDING_RIGHT = 2;
	public static final int PADDING_BOTTOM = 4;
	public static final int PADDING_LEFT = 8;
	public static final int PADDING_ALL = PADDING_TOP | PADDING_RIGHT | PADDING_BOTTOM | PADDING_LEFT;

	private int padding = 0;
	/**
	 * paddingStyleFlags chooses which sides get padding, and forcePaddingStyleFlags keeps padding
	 * on a chosen side even at the outer edge.
	 */
	private int paddingStyleFlags = 0;
	private int forcePaddingStyleFlags = 0;

	private int columns = 1;
	private int rows = 1;

	public OffsetItemDecorator(int padding) {
		this(padding, PADDING_NONE);
	}

	public OffsetItemDecorator(int padding, int paddingStyleFlags) {
		this(padding, paddingStyleFlags, PADDING_NONE);
	}

	public OffsetItemDecorator(int padding, int paddingStyleFlags, int forcePaddingStyleFlags) {
		this(padding, paddingStyleFlags, forcePaddingStyleFlags, 1, -1);
	}

	public OffsetItemDecorator(int padding, int paddingStyleFlags, int forcePaddingStyleFlags, int columns) {
		this.padding = padding;
		this.paddingStyleFlags = paddingStyleFlags;
		this.forcePaddingStyleFlags = forcePaddingStyleFlags;

		this.columns = columns;
	}

	public OffsetItemDecorator(int padding, int paddingStyleFlags, int forcePaddingStyleFlags, int columns, int rows) {
		this.padding = padding;
		this.paddingStyleFlags = paddingStyleFlags;
		this.forcePaddingStyleFlags = forcePaddingStyleFlags;

		this.columns = columns;
		this.rows = rows;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Requires an adapter to be set on the parent.
		int itemCount = parent.getAdapter().getItemCount();
		int itemPosition = parent.getChildAdapterPosition(view);
		int columnPosition = itemPosition % columns;

		// Example: 7 items in 3 columns give a last row of 1 item; 6 items give 0, which is mapped
		// to a full row of 3.
		int lastRowItemCount = itemCount % columns;
		lastRowItemCount = lastRowItemCount == 0 ? columns : lastRowItemCount;

		boolean isTopRow = itemPosition < columns;
		// With 7 items and 3 columns, item 6 has 1 item from itself to the end, so it is in the
		// bottom row; item 4 has 3, so it is not.
		boolean isBottomRow = itemCount - itemPosition <= lastRowItemCount;
		boolean isLeftColumn;
		boolean isRightColumn;

		if(columns < 0) {
			isLeftColumn = false;
			isRightColumn = false;
		} else if(columns == 1) {
			isLeftColumn = true;
			isRightColumn = true;
		} else {
			isLeftColumn = columnPosition == 0;
			isRightColumn = columnPosition == columns - 1;
		}

		// Inner edges take padding from both neighbours, so with TOP and BOTTOM set the gap
		// between two rows is twice the padding.
		if((paddingStyleFlags & PADDING_TOP) > 0 && (!isTopRow || (forcePaddingStyleFlags & PADDING_TOP) > 0)) {
			outRect.top = padding;
		}
		if((paddingStyleFlags & PADDING_RIGHT) > 0 && (!isRightColumn || (forcePaddingStyleFlags & PADDING_RIGHT) > 0)) {
			outRect.right = padding;
		}
		if((paddingStyleFlags & PADDING_BOTTOM) > 0 && (!isBottomRow || (forcePaddingStyleFlags & PADDING_BOTTOM) > 0)) {
			outRect.bottom = padding;
		}
		if((paddingStyleFlags & PADDING_LEFT) > 0 && (!isLeftColumn || (forcePaddingStyleFlags & PADDING_LEFT) > 0)) {
			outRect.left = padding;
		}
	}
}
