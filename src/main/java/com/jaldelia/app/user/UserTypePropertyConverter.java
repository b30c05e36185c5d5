/*
 * Converts UserType to and from its integer code for a greenDAO column, passing null through
 * unchanged in both directions.
 */
package com.jaldelia.app.user;

import org.greenrobot.greendao.converter.PropertyConverter;

public class UserTypePropertyConverter implements PropertyConverter<UserType, Integer> {
    @Override
    public UserType convertToEntityProperty(Integer databaseValue) {
        return databaseValue != null ? UserType.getByCode(databaseValue) : null;
    }

    @Override
    public Integer convertToDatabaseValue(UserType entityProperty) {
        return entityProperty != null ? entityProperty.getCode() : null;
    }
}
