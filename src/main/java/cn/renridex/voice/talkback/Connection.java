/*
 * Record of one connection's settings: URL, credentials, SRT options and flags. ConnectionCursor
 * writes these fields into ObjectBox.
 */
package cn.renridex.voice.talkback;

import cn.renridex.voice.models.UrlModel;

public class Connection {
    public long id;
    public String name;
    public String url;
    public int mode;
    public boolean active;
    public String username;
    public String password;
    public int auth;
    public String passphrase;
    public int pbkeylen;
    public int latency;
    public int maxbw;
    public String streamid;
    public int srtMode;  // SrtConfig.SRT_CONNECT_MODE
    public int retransmitalgo;
    public int ristProfile;

    public Connection() {
    }

    /**
     * Splits a "?streamid=" suffix off the URL. Example: "x?streamid=abc" gives url "x" and
     * streamid "abc". A URL without the marker keeps the whole URL and an empty stream id.
     */
    public Connection(String name, UrlModel urlModel) {
        String url = urlModel.getUrl();
        String streamid = "";
        if (urlModel.getUrl().contains("?streamid=")) {
            // Limit -1 keeps an empty stream id after the marker.
            String[] split = urlModel.getUrl().split("\\?streamid=", -1);
            url = split[0];
            streamid = split[1];
        }
        this.name = name;
        this.url = url;
        this.active = true;
        this.auth = 0;
        // An id of 0 lets the store assign a new id when the record is first put.
        this.id = 0;
        this.latency = 8000;
        this.mode = 0;
        this.maxbw = 0;
        this.username = null;
        this.password = null;
        this.passphrase = null;
        this.pbkeylen = 16;
        this.retransmitalgo = 0;
        this.ristProfile = 1;
        this.srtMode = 0;
        this.streamid = streamid;
    }
}
