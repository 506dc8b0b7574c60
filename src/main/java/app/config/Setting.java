package app.config;

import app.settings.StringDecoder;
import app.json.core.annotation.JsonKey;

import java.util.List;

public class Setting {

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public List<TaoBaoAd> getTaoBaoAdList() {
        return taoBaoAdList;
    }

    public static class TaoBaoAd {
        public String getImage() {
            return image;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return StringDecoder.decode("") + type + '\'' +
                    StringDecoder.decode("") + image + '\'' +
                    StringDecoder.decode("") + token + '\'' +
                    '}';
        }
        @JsonKey("type")
        private String type = StringDecoder.decode("");
        @JsonKey("image")
        private String image;
        @JsonKey("token")
        private String token;
    }
    @JsonKey("message")
    private String message;
    @JsonKey("url")
    private String url;
    @JsonKey("taoBaoAdList")
    private List<TaoBaoAd> taoBaoAdList;

    @Override
    public String toString() {
        return StringDecoder.decode("") + message + '\'' +
                StringDecoder.decode("") + url + '\'' +
                StringDecoder.decode("") + taoBaoAdList +
                '}';
    }
}
