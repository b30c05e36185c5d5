/*
 * Single-method callback interface that receives the item of type T to delete.
 */
package uk.co.syrodex.common.ui.listener;

public interface OnDeleteListener<T> {

	public void onDeleteClicked(T item);
}
