/*
 * Gson model for a product range's products: named groups, each with its own product list, plus a
 * list of products that belong to no group.
 */
package com.jaldelia.app.manual.productrange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {
    /**
     * The lists start empty, so when a key is missing from the JSON the getters return an empty
     * list rather than null.
     */
    @Expose
    @SerializedName("groups")
    private List<Group> groups = new ArrayList<>();
    @Expose
    @SerializedName("groupless")
    private List<ProductRangeProductInfo> groupless = new ArrayList<>();

    public List<Group> getGroups() { return groups; }
    public List<ProductRangeProductInfo> getGroupless() { return groupless; }

    public static class Group {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("products")
        private List<ProductRangeProductInfo> products = new ArrayList<>();

        public String getName() { return name; }
        public List<ProductRangeProductInfo> getProducts() { return products; }
    }
}
