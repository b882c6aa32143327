/*
 * Gson deserializer that fills the Streaming items map from the "streamUrl" sub-object, one entry
 * per key, with each value read as a string.
 */
package com.raltalin.lamusica.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.raltalin.lamusica.model.Streaming;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class StreamItemDeserializer
        implements JsonDeserializer<Streaming>
{
    @Override
    public Streaming deserialize(JsonElement jsonElement, Type typeOfT,
                                   JsonDeserializationContext context)
            throws JsonParseException
    {
        Streaming items = new Streaming();

        // A missing "streamUrl" key gives null here, and the next call then throws; a non-object
        // value makes getAsJsonObject throw.
        JsonElement itemsElement = jsonElement.getAsJsonObject().get("streamUrl");
        Set<Map.Entry<String, JsonElement>> entrySet =
                itemsElement.getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet)
        {
            // Example: {"streamUrl":{"hls":"x"}} stores "hls" mapped to "x".
            items.items.put(entry.getKey(), entry.getValue().getAsString());
        }

        return items;
    }
}
