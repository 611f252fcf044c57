/*
 * Builds a localized error message that names the connection, from a Streamer status and its info
 * object.
 */
package cn.renridex.voice.talkback;

import android.content.Context;

import cn.renridex.voice.R;

import com.wmspanel.libstream.Streamer;

import org.json.JSONObject;

public final class ErrorMessage {

    public static String connectionErrorMsg(Context context, Connection connection, Streamer.STATUS status,
                                            JSONObject info) {
        String string;
        if (status == Streamer.STATUS.CONN_FAIL) {
            string = context.getString(R.string.connection_status_fail, connection.name);
        } else if (status == Streamer.STATUS.AUTH_FAIL) {
            String infoString = info.toString();
            // Example: info containing "authmod=adobe" while auth is neither the RTMP nor the
            // AKAMAI ordinal, or "authmod=llnw" while auth is not LLNW, gives the unsupported-auth
            // text instead of the plain auth failure.
            boolean isUnsupportedAuth = (infoString.contains("authmod=adobe") && connection.auth != Streamer.AUTH.RTMP.ordinal() && connection.auth != Streamer.AUTH.AKAMAI.ordinal())
                    || (infoString.contains("authmod=llnw") && connection.auth != Streamer.AUTH.LLNW.ordinal());
            if (isUnsupportedAuth) {
                string = context.getString(
                        R.string.connection_status,
                        connection.name,
                        context.getString(R.string.unsupported_auth));
            } else {
                string = context.getString(R.string.connection_status_auth_fail, connection.name);
            }
        } else if (info.length() == 0) {
            string = context.getString(R.string.connection_status_unknown_fail, connection.name);
        } else {
            string = context.getString(R.string.connection_status_fail_with_info, connection.name, info.toString());
        }

        return string;
    }
}
