/*
 * Maps nullable Date properties to Long epoch-millisecond database values for greenDAO and back,
 * so a null on either side stays null.
 */
package com.jaldelia.app.util.db;

import java.util.Date;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Converts Date to epoch milliseconds and back
 */
public class DateConverter implements PropertyConverter<Date, Long> {

    @Override
    public Date convertToEntityProperty(Long databaseValue) {
        if (databaseValue == null) {
            return null;
        } else {
            return new Date(databaseValue);
        }
    }

    @Override
    public Long convertToDatabaseValue(Date entityProperty) {
        if (entityProperty == null) {
            return null;
        } else {
            // getTime and new Date(long) use the same millisecond count, so a round trip keeps the
            // exact instant.
            return entityProperty.getTime();
        }
    }
}
