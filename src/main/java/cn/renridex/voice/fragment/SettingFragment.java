/*
 * Shows a latency setting that cycles through three values, stores the choice in shared
 * preferences and copies it onto saved Connection entities. onAttach opens the ObjectBox box.
 * onCreateView reads the preference, labels the view and wires the tap cycle. onViewCreated binds
 * to activity-scoped view models and then checks for an app update. The latency field is shared by
 * the tap handler and the connections observer, and both go through the same preference key, so
 * the label follows the stored value.
 */
package cn.renridex.voice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.ObjectBox;
import cn.renridex.voice.upgrade.custom.CustomUpdatePrompter;
import cn.renridex.voice.viewmodels.CommonViewModel;
import cn.renridex.voice.viewmodels.ConnectionViewModel;

import com.blankj.utilcode.util.SPStaticUtils;
import com.xuexiang.xupdate.XUpdate;

import io.objectbox.Box;

import java.util.List;

public class SettingFragment extends Fragment {
    private AppCompatTextView mResolution;
    private AppCompatTextView mLatency;
    private AppCompatTextView mVideoBitrateMode;
    private int latency = 2000;//默认延时时间
    private String video_size_list = "1";//默认分辨率
    private String video_bitrate_mode = "1";//默认比特率模式
    private int new_latency = 5000;
    private String new_video_size_list = "";
    private String new_video_bitrate_mode = "";
    private CommonViewModel commonViewModel;
    private Box<Connection> connectionBox;
    private ConnectionViewModel connectionViewModel;
    private List<Connection> connectionList;
    private final String KEY_LATENCY = "latency";


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The box is opened here because onAttach runs before onCreateView, so it exists before
        // the tap handler can run.
        connectionBox = ObjectBox.get().boxFor(Connection.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        mLatency = view.findViewById(R.id.latency);
        // A missing stored value reads as the default 2000, the layout's "2s". An unexpected one
        // matches none of 2000, 5000 or 15000, so the label keeps its layout text.
        latency = SPStaticUtils.getInt(KEY_LATENCY, 2000);
        // The 15-second label uses text size 12 and the others use 15. The same text and sizes are
        // repeated in the tap handler and the connections observer, so a change must be made in
        // all three places.
        if (latency == 15000) {
            mLatency.setText("15S");
            mLatency.setTextSize(12);
        } else if (latency == 2000) {
            mLatency.setText("2s");
            mLatency.setTextSize(15);
        } else if (latency == 5000) {
            mLatency.setText("5s");
            mLatency.setTextSize(15);
        }

        // Cycle 2s -> 5s -> 15s -> 2s and apply to all non-talkback connections
        mLatency.setOnClickListener(v -> {
            System.out.println("2222111111 " + latency);
            // Each tap moves one step. If latency holds any other value, no branch matches and the
            // label stays as it is, but that value is still written to the connections and the
            // preference.
            if (latency == 2000) {
                latency = 5000;
                mLatency.setText("5s");
                mLatency.setTextSize(15);
            } else if (latency == 5000) {
                latency = 15000;
                mLatency.setText("15S");
                mLatency.setTextSize(12);
            } else if (latency == 15000) {
                latency = 2000;
                mLatency.setText("2s");
                mLatency.setTextSize(15);
            }
            // Connections are reloaded at tap time rather than taken from the observer's list, and
            // each matching entity is written back with put. Names containing that marker keep
            // their own latency.
            connectionList = connectionBox.getAll();
            for (Connection connection : connectionList) {
                if (connection.name.contains("(对讲)")) continue;
                connection.latency = latency;
                connectionBox.put(connection);
            }
            // The preference is written after the entities, and onCreateView and the connections
            // observer read the label back from it.
            SPStaticUtils.put(KEY_LATENCY, latency);
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view models are scoped to the activity, so their LiveData values are shared with
        // the activity's other fragments.
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        connectionViewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
        subscribeViewModel();
        checkUpgrade();
    }


    private void subscribeViewModel() {
        commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLiveOn) {
                System.out.println("isLiveOn:");
                System.out.println(isLiveOn);

                // While live is on, taps on the latency control are blocked and it is drawn at
                // half opacity.
                mLatency.setEnabled(!isLiveOn);
                mLatency.setAlpha(isLiveOn ? .5f : 1f);
            }
        });

        // The label comes from the stored preference, not from the first connection's latency,
        // which is only printed. With an empty box the label is left unchanged.
        connectionViewModel.connections.observe(getViewLifecycleOwner(), box -> {
            connectionList = box.getAll();
            if (connectionList.size() > 0) {
                latency = SPStaticUtils.getInt(KEY_LATENCY, 2000);
                Connection connection = connectionList.get(0);
                System.out.println("latency:" + connection.latency);
                if (latency == 2000) {
                    mLatency.setText("2s");
                    mLatency.setTextSize(15);
                } else if (latency == 5000) {
                    mLatency.setText("5s");
                    mLatency.setTextSize(15);
                } else if (latency == 15000) {
                    mLatency.setText("15S");
                    mLatency.setTextSize(12);
                }
            }
        });
    }

    public void checkUpgrade() {
        // Starts an XUpdate check against a fixed endpoint and shows the result through the custom
        // prompter. It runs each time the view is created.
        XUpdate.newBuild(requireActivity())
                .updateUrl("https://updates.example/app/update.voice/android")
                .updatePrompter(new CustomUpdatePrompter())
                .update();
    }
}
