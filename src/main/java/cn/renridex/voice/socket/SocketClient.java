/*
 * Keeps one OkSocket connection to a fixed host and port, and starts connecting as soon as the
 * object is constructed. After each successful connection it waits 500 ms, sends a "join" command
 * and starts a timer that sends "client ping" right away and then every 55 s. A disconnect cancels
 * that timer. Each outgoing command is a JSON object {"cmd": ...} with a 4-byte big-endian length
 * prefix. Each incoming body is decoded as UTF-8 JSON and passed to the Callback, which the
 * listener methods call directly, so setCallback must run before the first connection event.
 */
package cn.renridex.voice.socket;

import android.util.Log;

import cn.renridex.voice.Utils;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

    private static final String TAG = "SocketClient";
    private String ip = "voice-server.example"; // 这是socket服务器端的IP地址
    private int port = 2347;
    protected IConnectionManager manager; // 连接管理者
    protected ConnectionInfo connection;  // 连接参数
    private Callback callback;
    /**
     * Keep-alive timer, created on each successful connection. Disconnection cancels and clears
     * it, and destroy cancels it.
     */
    private Timer timer;

    /**
     * Connecting starts here through init, so listener events can arrive at any time after
     * construction.
     */
    public SocketClient() {
        init();
    }

    private void init() {
        // 连接参数设置(IP,端口号),这也是一个连接的唯一标识,不同连接,该参数中的两个值至少有其一不一样
        connection = new ConnectionInfo(ip, port);
        // 调用OkSocket,开启这次连接的通道,拿到通道Manager
        manager = OkSocket.open(connection);
        // 注册Socket行为监听器,SocketActionAdapter是回调的Simple类,其他回调方法请参阅类文档
        manager.registerReceiver(new SocketActionAdapter() {
            // Runs the whole sequence on the listener's thread: the time is printed, the thread
            // sleeps 500 ms, the time is printed again, then "join" is sent and the ping loop
            // starts.
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                Log.e(TAG,"onSocketConnectionSuccess");
                System.out.println(Utils.showTime());
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println(Utils.showTime());
                sendMsg("join");
                // Any timer left from an earlier connection is cancelled first, so only one ping
                // loop runs at a time.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                // With a delay of 0 the first ping is sent at once, and the period is 55 * 1000 =
                // 55000 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMsg("client ping");
                    }
                }, 0, 55 * 1000);
            }

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                Log.e(TAG,"onSocketConnectionFailed" + e.getMessage());
                callback.error("Socket连接失败");
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                Log.e(TAG,"onSocketDisconnection");
                // No pings go to a dead connection; a reconnect starts a new timer.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                System.out.println(e.getMessage());
                callback.error("Socket连接已断开");
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                Log.e(TAG,"onSocketReadResponse");
                // If the body is not a JSON object, or has no "cmd" key (get throws when the key
                // is missing), the exception is printed and success is never called.
                String jsonStr = new String(data.getBodyBytes(), Charset.forName("utf-8"));
                System.out.println(jsonStr);
                JSONObject tallyInfo;
                try {
                    tallyInfo = new JSONObject(jsonStr);
                    System.out.println(tallyInfo.get("cmd"));
                    callback.success(tallyInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.e(TAG,"onSocketWriteResponse");
            }

        });
        // 调用通道进行连接
        manager.connect();
    }

    /**
     * Frames content as a 4-byte big-endian byte count followed by the bytes in the platform
     * default charset. For {"cmd":"join"}, 14 bytes, parse returns 18 bytes that start 00 00 00
     * 0E.
     */
    public class DefaultSendBean implements ISendable {

        protected String content = "";

        @Override
        public final byte[] parse() {
            byte[] body = content.getBytes(Charset.defaultCharset());
            ByteBuffer bb = ByteBuffer.allocate(4 + body.length);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.putInt(body.length);
            bb.put(body);
            return bb.array();
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

    /**
     * Wraps cmd as {"cmd": cmd}. If put throws, content keeps its empty default and the frame is
     * just a zero length prefix.
     */
    public class HandShakeBean extends DefaultSendBean {
        public HandShakeBean(String cmd) {
            super();
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", cmd);
                content = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used both for the "join" command and for the periodic pings.
     */
    public void sendMsg(String cmd) {
        manager.send(new HandShakeBean(cmd));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the ping timer without clearing the field, then asks the manager to disconnect.
     */
    public void destroy() {
        if (timer != null) timer.cancel();
        manager.disconnect();
    }

    /**
     * success receives each parsed message that has a "cmd" key. error receives a fixed text when
     * connecting fails or the connection drops.
     */
    public interface Callback {
        void success(JSONObject msg);

        void error(String msg);
    }
}
