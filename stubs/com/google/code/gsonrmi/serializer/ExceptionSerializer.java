/*
 * Inlocuitor pentru biblioteca gson-rmi: scrie numele clasei si mesajul unei exceptii.
 */
package com.google.code.gsonrmi.serializer;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class ExceptionSerializer implements JsonSerializer<Exception> {

    @Override
    public JsonElement serialize(Exception src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("class", src.getClass().getName());
        json.addProperty("message", src.getMessage());
        return json;
    }
}
