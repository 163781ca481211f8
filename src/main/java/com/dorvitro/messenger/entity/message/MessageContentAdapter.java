/*
 * Gson adapter that Message.getMessageGson registers for the abstract MessageContent type.
 * Serialising writes the runtime class name and then the object's own fields. Deserialising reads
 * that name back, loads the class and lets Gson fill it from the properties object.
 */
package com.dorvitro.messenger.entity.message;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Wraps content as {"className": ..., "properties": ...} so the concrete subclass survives
 * serialisation. Example: a MessageContentText with "hi" becomes className
 * "com.dorvitro.messenger.entity.message.MessageContentText" and properties {"rawText":"hi"}.
 */
class MessageContentAdapter
        implements JsonDeserializer<MessageContent>, JsonSerializer<MessageContent> {

    private static final String KEY_CLASS_NAME = "className", KEY_PROPERTIES = "properties";

    @Override
    public MessageContent deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing className makes get return null, so getAsString fails before any class lookup.
        String className = jsonObject.get(KEY_CLASS_NAME).getAsString();

        Class<?> clz = null;
        JsonElement e = jsonObject.get(KEY_PROPERTIES);
        try {
            // Loads the class without initialising it and refuses any class outside the
            // MessageContent hierarchy before Gson builds an instance.
            clz = Class.forName(className, false, MessageContentAdapter.class.getClassLoader());
            if (!MessageContent.class.isAssignableFrom(clz)) {
                throw new JsonParseException("Unknown class Name : " + className);
            }
            return context.deserialize(e, clz);
        } catch (ClassNotFoundException cnfe) {
            throw new JsonParseException("Unknown class Name : " + className, cnfe);
        }
    }

    @Override
    public JsonElement serialize(MessageContent src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        JsonObject retValue = new JsonObject();
        String className = src.getClass().getName();
        retValue.add(KEY_CLASS_NAME, new JsonPrimitive(className));
        // Uses the concrete class rather than MessageContent, so this call does not re-enter the
        // adapter and subclass fields are written; nested fields declared as MessageContent, such
        // as forwarded or original content, still pass through it.
        JsonElement elem = context.serialize(src, src.getClass());
        retValue.add(KEY_PROPERTIES, elem);
        return retValue;
    }
}
