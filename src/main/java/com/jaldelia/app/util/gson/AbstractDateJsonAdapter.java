/*
 * Gson adapter that writes a Date as text and reads it back, using the format its subclass returns
 * from getDateFormat. JSON null maps to a null Date, and a null Date is written as JSON null.
 */
package com.jaldelia.app.util.gson;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractDateJsonAdapter extends TypeAdapter<Date> {

    protected abstract SimpleDateFormat getDateFormat();

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(getDateFormat().format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            return getDateFormat().parse(in.nextString());
        } catch (ParseException e) {
            // A string that does not fit the format surfaces as Gson's JsonParseException, with
            // the ParseException as its cause, and the whole parse fails.
            throw new JsonParseException(e);
        }
    }
}
