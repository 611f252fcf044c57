/*
 * Fetches the organisation's voice publish URLs on a background thread and replaces the stored
 * Connection entities in ObjectBox with them. It then publishes the box through connections.
 * Server refusals, unreachable hosts and unreadable replies are posted as text to the
 * ToastViewModel of the same owner.
 */
package cn.renridex.voice.viewmodels;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.renridex.voice.R;
import cn.renridex.voice.models.ResponseModel;
import cn.renridex.voice.models.UrlModel;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.ObjectBox;
import cn.renridex.voice.utils.HttpUtil;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import io.objectbox.Box;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.FormBody;

public class ConnectionViewModel extends ViewModel {
    public final MutableLiveData<Box<Connection>> connections = new MutableLiveData<>();

    public void initConnections(Context c) {
        // The cast needs a context that is also a ViewModelStoreOwner, such as an activity. The
        // screen that owns that store then receives the error messages.
        ToastViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) c).get(ToastViewModel.class);
        // When no organisation code is stored, an empty code is sent.
        String orgCode = SPStaticUtils.getString("org_code", "");
        // The request runs off the main thread, so results are published with postValue rather
        // than setValue.
        new Thread(() -> {
            HttpUtil httpUtil = new HttpUtil();
            try {
                String res = httpUtil.post("https://media.voicecast.example/api/url/urls", new FormBody.Builder()
                        .add("code", orgCode)
                        .add("type[]", "voice")
                        .add("mode[]", "publish")
                        .build());
                System.out.println("response:");
                System.out.println(res);
                // Malformed JSON makes Gson throw JsonSyntaxException, a JsonParseException, which
                // is caught below.
                ResponseModel response = new Gson().fromJson(res, ResponseModel.class);
                if (response == null) {
                    // Gson reads an empty body as null.
                    throw new JsonSyntaxException("empty response");
                }
                if (response.isSuccess()) {
                    ArrayList<UrlModel> urls = response.getData();
                    System.out.println(urls);
                    Box<Connection> store = ObjectBox.get().boxFor(Connection.class);
                    // Old entries are cleared only after a successful reply. A failed request
                    // therefore leaves the previous connections in place.
                    store.removeAll();
                    for (UrlModel url : urls) {
                        // Only entries of type voice and mode publish are stored. Every other
                        // entry is skipped.
                        switch (url.getType()) {
                            case "voice":
                                if (url.getMode().equals("publish")) {
                                    Connection connection = new Connection("音传", url);
                                    // If no latency was ever saved, the default 2000 is used.
                                    connection.latency = SPStaticUtils.getInt("latency", 2000);
                                    store.put(connection);
                                }
                                break;
                        }
                    }
                    // The box itself is posted rather than a list, so observers read the entities
                    // from it.
                    connections.postValue(store);
                } else {
                    // The server's own message is shown when the reply reports failure.
                    viewModel.message.postValue(response.getMessage());
                }
            } catch (UnknownHostException | JsonParseException e) {
                // An unresolvable host, or an answer that is not the API's JSON (such as an empty
                // body or a login or error page in between), is reported as not connected. This
                // catch must stay before IOException, UnknownHostException's superclass.
                viewModel.message.postValue(c.getString(R.string.not_connected));
            } catch (IOException e) {
                System.out.println("exception:" + e.getMessage());
                // Any other I/O error shows its raw message, which can be null.
                viewModel.message.postValue(e.getMessage());
            }
        }).start();
    }
}
