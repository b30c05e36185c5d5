/*
 * Holds one nullable Long id, set by the constructor or the setter; the empty constructor leaves
 * it null.
 */
package com.jaldelia.app.news;

public class FavouriteNews{
    private Long id;

    public FavouriteNews (Long value) {
        id = value;
    }

    public FavouriteNews() {}

    public Long getId() {
        return this.id;
    }

    public void setId(Long value) {
        this.id = value;
    }
}
