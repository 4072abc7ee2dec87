/*
 * Turns a numeric JSON value into a Boolean for Gson, treating 0 and 1 as flags.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CustomBooleanDeserializer implements JsonDeserializer<Boolean> {
    // 0 -> false, 1 -> true, anything else -> null
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context) throws JsonParseException {
        // The element is read as an int first, so 1 becomes Boolean.TRUE and 2 becomes null.
        int val = json.getAsInt();
        return val == 0 ? Boolean.FALSE : (val == 1 ? Boolean.TRUE : null);
    }

}
