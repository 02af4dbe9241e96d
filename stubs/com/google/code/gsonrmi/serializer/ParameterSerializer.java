/*
 * Inlocuitor pentru biblioteca gson-rmi: scrie valoarea unui Parameter dupa clasa ei la rulare.
 */
package com.google.code.gsonrmi.serializer;

import java.lang.reflect.Type;

import com.google.code.gsonrmi.Parameter;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class ParameterSerializer implements JsonSerializer<Parameter> {

    @Override
    public JsonElement serialize(Parameter src, Type typeOfSrc, JsonSerializationContext context) {
        if (src.value == null) {
            return JsonNull.INSTANCE;
        }
        return context.serialize(src.value, src.value.getClass());
    }
}
