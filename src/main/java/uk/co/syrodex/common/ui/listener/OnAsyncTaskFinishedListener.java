/*
 * Single-method callback interface that hands a result of type T to its implementer.
 */
package uk.co.syrodex.common.ui.listener;

public interface OnAsyncTaskFinishedListener<T> {

	public void taskFinished(T result);
}
