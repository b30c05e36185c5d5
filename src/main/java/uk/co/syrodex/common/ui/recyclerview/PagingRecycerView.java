/*
 * RecyclerView for an endless list that counts pages. When paging is on, a scroll listener raises
 * a page counter each time scrolling comes to rest at the bottom. It then asks an
 * OnNextPageLoadListener to load that page and lowers the counter again if the listener refuses.
 * Paging and page size come from the XML attributes pagingEnabled and recordsPerPage or from the
 * setters. Only the page counter and page size are copied into and out of the nested SavedState
 * parcel.
 */
package uk.co.syrodex.common.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import uk.co.syrodex.common.ui.R;

public class PagingRecycerView extends RecyclerView {

	/**
	 * Indexes into the attribute array built in init; they must follow the order of the R.attr ids
	 * listed there.
	 */
	private static final int pagingEnabledIndex = 0;
	private static final int recordsPerPageIndex = 1;

	private boolean pagingEnabled = false;
	private int recordsPerPage = 0;

	private int page = 0;

	private OnNextPageLoadListener onNextPageLoadListener = null;

	public PagingRecycerView(Context context) {
		super(context);

		init(null);
	}

	public PagingRecycerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	public PagingRecycerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(attrs);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable parentState = super.onSaveInstanceState();
		SavedState ss = new SavedState(parentState);
		ss.recordsPerPage = recordsPerPage;
		ss.page = page;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Expects the Parcelable produced by onSaveInstanceState; any other type throws
		// ClassCastException.
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
		recordsPerPage = ss.recordsPerPage;
		page = ss.page;
	}

	/**
	 * Attributes are read only when the view is inflated from XML: a missing recordsPerPage
	 * attribute yields -1, while the code-only constructor leaves it at 0 and paging off.
	 */
	private void init(AttributeSet attrs) {
		if(attrs != null) {
			TypedArray styledAttributes =
			getContext().obtainStyledAttributes(
				attrs,
				new int[]{R.attr.pagingEnabled, R.attr.recordsPerPage}
			);

			setPagingEnabled(styledAttributes.getBoolean(pagingEnabledIndex, false));
			setRecordsPerPage(styledAttributes.getInt(recordsPerPageIndex, -1));

			// The TypedArray must be returned once both values are read.
			styledAttributes.recycle();
		}
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;

		// Each call with true adds one more scroll listener, and false clears every scroll
		// listener on this view, including ones added elsewhere.
		if(pagingEnabled) {
			addOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);

					// canScrollVertically(1) is false only at the bottom edge, and the idle check
					// makes this run once scrolling has fully stopped there; for example, page 2
					// becomes 3, the listener gets (3, recordsPerPage), and a false return puts it
					// back to 2, while with no listener the increment stays.
					if(!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {

						// Increase page number
						page++;

						// If the listener rejects the next page, stay on the original page
						if(onNextPageLoadListener != null && !onNextPageLoadListener.onNextPageLoad(page, recordsPerPage)) {
							page--;
						}
					}
				}
			});
		} else {
			clearOnScrollListeners();
		}
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(int recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}

	public int getPage() {
		return page;
	}

	/**
	 * No lower bound is kept: calling this at page 0 gives -1.
	 */
	public void decreasePage() {
		page--;
	}

	public void setOnNextPageLoadListener(OnNextPageLoadListener onNextPageLoadListener) {
		this.onNextPageLoadListener = onNextPageLoadListener;
	}

	/**
	 * Extends Serializable so it can be written into SavedState; returning false tells the view to
	 * stay on the current page.
	 */
	public interface OnNextPageLoadListener extends Serializable {
		public boolean onNextPageLoad(int nextPage, int recordsPerPage);
	}

	public static class SavedState extends BaseSavedState {
		private int recordsPerPage = 0;
		private int page = 0;
		private OnNextPageLoadListener onNextPageLoadListener;

		public SavedState(Parcel source) {
			super(source);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public static final ClassLoaderCreator<SavedState> CREATOR =
				new ClassLoaderCreator<SavedState>() {
					@Override
					public SavedState createFromParcel(Parcel source, ClassLoader loader) {
						return new SavedState(source, loader);
					}

					@Override
					public SavedState createFromParcel(Parcel source) {
						return createFromParcel(source, null);
					}

					@Override
					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				};

		/**
		 * Read order must match writeToParcel: page size, page, then the serialized listener.
		 */
		private SavedState(Parcel source, ClassLoader loader) {
			super(source);
			recordsPerPage = source.readInt();
			page = source.readInt();
			onNextPageLoadListener = (OnNextPageLoadListener) source.readSerializable();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(recordsPerPage);
			out.writeInt(page);
			out.writeSerializable(onNextPageLoadListener);
		}
	}
}
