/*
 * Lets greenDAO store a GroupInfo property as a JSON string, using the shared Gson from TexecomApi
 * in both directions.
 */
package com.jaldelia.app.manual.productrange;

import com.google.gson.reflect.TypeToken;
import com.jaldelia.app.api.TexecomApi;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ProductRangesProductConverter implements PropertyConverter<GroupInfo, String> {

    @Override public GroupInfo convertToEntityProperty(String databaseValue) {
        // Any parse failure yields null instead of an exception, so malformed stored JSON loads as
        // a null property.
        try {
            return TexecomApi.INSTANCE.getGson().fromJson(databaseValue, new TypeToken<GroupInfo>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @Override public String convertToDatabaseValue(GroupInfo entityProperty) {
        return TexecomApi.INSTANCE.getGson().toJson(entityProperty);
    }
}
