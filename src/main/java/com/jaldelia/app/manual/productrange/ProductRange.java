/*
 * A product range that greenDAO stores and Gson parses from the same JSON; its grouped products
 * are kept in one String column rather than in a table of their own.
 */
package com.jaldelia.app.manual.productrange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ProductRange {
    @Id
    @Expose @SerializedName("id")
    private Long id;
    @Expose @SerializedName("name")
    private String name;
    @Expose @SerializedName("order")
    private int order;
    /**
     * ProductRangesProductConverter turns the whole GroupInfo tree into the String column value,
     * and turns it back when the row is loaded.
     */
    @Convert(converter = ProductRangesProductConverter.class, columnType = String.class)
    @Expose @SerializedName("products")
    private GroupInfo products;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public GroupInfo getProducts() { return products; }
    public void setProducts(GroupInfo products) { this.products = products; }
}
