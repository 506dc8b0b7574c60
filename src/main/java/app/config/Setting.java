/*
 * Gson model of a settings message: title, message, url and a list of TaoBaoAd entries, each with
 * a type, image and token. Both toString methods build a readable dump from decoded labels and
 * field values. TaoBaoAd.type keeps a decoded default when the JSON leaves it out.
 */
package app.config;

import app.settings.StringDecoder;
import com.google.gson.annotations.SerializedName;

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

    /**
     * Static nested, so Gson can create list entries without an outer Setting.
     */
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
        @SerializedName("type")
        private String type = StringDecoder.decode("");
        @SerializedName("image")
        private String image;
        @SerializedName("token")
        private String token;
    }
    @SerializedName("message")
    private String message;
    @SerializedName("url")
    private String url;
    @SerializedName("taoBaoAdList")
    private List<TaoBaoAd> taoBaoAdList;

    @Override
    public String toString() {
        // The ad list prints through each entry's own toString.
        return StringDecoder.decode("") + message + '\'' +
                StringDecoder.decode("") + url + '\'' +
                StringDecoder.decode("") + taoBaoAdList +
                '}';
    }

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
