/*
 * Retrofit converter factory that reads each response body as JSON and maps it, with one shared
 * Gson, onto the return type the service method declares. Only responses are converted here.
 */
package com.example.djkg.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把服务器返回的字符串按接口声明的类型（BaseResponse<T>）用 Gson 解析；请求体已是 RequestBody，无需转换
 */
public class StringConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // value.string() reads the whole body into memory; the finally closes the body
                // whether parsing succeeds or throws.
                try {
                    // a refusal carries "data":null, which Gson won't put into a JsonObject/JsonArray data: leave it out
                    JsonElement tree = new JsonParser().parse(value.string());
                    if (tree.isJsonObject() && tree.getAsJsonObject().get("data") instanceof JsonNull) {
                        tree.getAsJsonObject().remove("data");
                    }
                    // The tree is mapped onto type, e.g. BaseResponse<List<X>>; when data was
                    // removed above, the field simply stays null.
                    return gson.fromJson(tree, type);
                } finally {
                    value.close();
                }
            }
        };
    }
}
