package app.config;

import app.json.core.annotation.JsonKey;

public class ApiResponse<T> {
    public T getBody() {
        return body;
    }

    public String getCode() {
        return code;
    }

    @JsonKey("code") String code;

    @JsonKey("body")
    T body;
}
