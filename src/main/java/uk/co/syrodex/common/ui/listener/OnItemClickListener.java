/*
 * Single-method callback interface that receives the clicked item of type T.
 */
package uk.co.syrodex.common.ui.listener;

public interface OnItemClickListener<T> {

	public void onItemClicked(T item);
}
