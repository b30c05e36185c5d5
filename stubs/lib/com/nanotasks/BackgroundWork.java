// Stand-in for nanotasks' BackgroundWork (com.nanotasks, not served).
package com.nanotasks;

public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
