/*
 * Generic Gson envelope pairing a response code string with a typed body; because of type erasure
 * Gson can build body as T only when the full parameterized type is given at parse time.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
    public T getBody() {
        return body;
    }

    public String getCode() {
        return code;
    }

    @SerializedName("code") String code;

    @SerializedName("body")
    T body;
}
