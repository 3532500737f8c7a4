/*
 * Turns a Retrofit response body into the requested type with Gson. It first reads the body as an
 * HttpResult envelope to check its status. Any status other than 1000 becomes a ResultException
 * carrying that status and message; otherwise the whole text is parsed again into the target type.
 */
package com.alleFen.net;

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alleFen.mvp.model.bean.CommonBean;
import com.alleFen.net.exception.ResultException;
import com.alleFen.utils.JsonUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // The body can be read only once, so its text is kept in a string and parsed twice.
            String response = value.string();
            HttpResult httpResult = gson.fromJson(response, HttpResult.class);
            int status = httpResult.getStatus();
            if (status != 1000) {
                throw new ResultException(status, httpResult.getMsg());
            }
            try {
                return gson.fromJson(response, type);
            } catch (JsonSyntaxException e) {
                httpResult.setResult(new CommonBean());
                String newResponse = JsonUtil.jsonFromObject(httpResult);
                return gson.fromJson(newResponse, type);
            }
        } finally {
            // Closing in finally releases the body even when parsing throws or the status check
            // fails.
            value.close();
        }
    }
}
