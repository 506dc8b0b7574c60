package app.config;

import app.settings.StringDecoder;
import app.json.core.annotation.JsonKey;

public class SpeedResult {
    private SpeedResult() {
    }

    public String getAction() {
        return action;
    }

    public PurchaseDetail getPurchase() {
        return purchase;
    }
    @JsonKey("action")
    private String action = StringDecoder.decode("");
    @JsonKey("purchase")
    private PurchaseDetail purchase;
}
