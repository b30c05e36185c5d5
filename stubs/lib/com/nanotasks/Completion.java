// Stand-in for nanotasks' Completion (com.nanotasks, not served).
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
