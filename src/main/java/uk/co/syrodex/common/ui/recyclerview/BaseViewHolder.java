/*
 * RecyclerView view holder that only wraps the given item view, adding no behavior of its own.
 */
package uk.co.syrodex.common.ui.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

}
