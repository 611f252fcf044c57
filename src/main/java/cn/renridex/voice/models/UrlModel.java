package cn.renridex.voice.models;

/**
 * One address of the org API's list: its url, its type (e.g. "voice") and its mode (e.g. "publish").
 */
public class UrlModel {
    private String url;
    private String type;
    private String mode;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }
}
