/*
 * Maps a value of type T to the string that StringUtils joins for it.
 */
package uk.co.syrodex.common.util;

public interface StringExtractor<T> {
    String getString(T t);
}
