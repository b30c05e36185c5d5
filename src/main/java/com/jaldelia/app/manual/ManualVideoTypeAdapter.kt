/*
 * Gson adapter that stores a ManualVideo.Type as its type string and maps strings back through
 * getByType.
 */
package com.jaldelia.app.manual

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ManualVideoTypeAdapter : TypeAdapter<ManualVideo.Type>() {

    override fun write(out: JsonWriter?, value: ManualVideo.Type?) {
        out?.let {
            // A null type is written as an empty string, not as JSON null.
            it.value(value?.type ?: "")
        }
    }

    override fun read(reader: JsonReader?): ManualVideo.Type? {
        if (reader?.peek() == JsonToken.NULL) {
            reader?.nextNull()
            return null
        }

        return reader?.nextString()?.let { ManualVideo.Type.getByType(it) }
    }
}
