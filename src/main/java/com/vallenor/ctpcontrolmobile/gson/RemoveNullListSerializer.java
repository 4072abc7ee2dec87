/*
 * Serializes a List to a JSON array with null elements dropped, handing each remaining element to
 * the Gson context so registered adapters apply; for example, [a, null, b] becomes a two-element
 * array.
 */
package com.vallenor.ctpcontrolmobile.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoveNullListSerializer<T> implements JsonSerializer<List<T>> {
    @Override
    public JsonElement serialize(List<T> src, Type typeOfSrc, JsonSerializationContext context) {

        // Nulls are removed from a copy, so the caller's own list stays as it is.
        src = new ArrayList<>(src);
        // Removing with a singleton of null drops every null in the list, not just the first one.
        src.removeAll(Collections.singleton(null));

        JsonArray array = new JsonArray();

        for (T item : src) {
            array.add(context.serialize(item));
        }

        return array;
    }
}
