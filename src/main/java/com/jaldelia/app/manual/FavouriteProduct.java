/*
 * Plain holder for the id of a product marked as favourite.
 */
package com.jaldelia.app.manual;

public class FavouriteProduct {
    private Long id;

    public FavouriteProduct(Long id) {
        this.id = id;
    }
    public FavouriteProduct() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


}
