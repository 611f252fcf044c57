/*
 * Controls a multi-path VPN accelerator through TencentVpnUtils and shows a switch, a loading
 * spinner and up to four per-network throughput labels. A delayed auto-start calls startVpn, which
 * asks for VPN permission if needed and routes the outcome through onActivityResult. That handler
 * either starts the service or resets the switch. A listener registered in onViewCreated receives
 * success, data-update and failure callbacks, and each one moves to the UI thread to update the
 * views. isRunning is shared by the tap handler, startVpn, the result handler and the callbacks,
 * and it decides whether a tap starts or stops the VPN.
 */
package cn.renridex.voice.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.tencent_vpn.TencentVpnUtils;
import cn.renridex.voice.R;
import cn.renridex.voice.viewmodels.CommonViewModel;

import com.android.linkboost.multi.PathDetail;
import com.blankj.utilcode.util.SPStaticUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TvuFragment extends Fragment {
    private AppCompatImageView mSwitchTvu;
    private CommonViewModel commonViewModel;
    /**
     * Stored in onAttach and used for the init and start calls.
     */
    private Context context;
    private final String TAG = "TvuFragment";
    /**
     * The value starts as true: the VPN starts by itself two seconds after the view is created,
     * and a tap before then only resets the switch to off.
     */
    private boolean isRunning = true;
    private TextView net1Tv;
    private TextView net2Tv;
    private TextView net3Tv;
    private TextView net4Tv;
    private LinearLayout mTvuStatus;
    private ProgressBar loadingBar;
    /**
     * Bound to the main looper so the auto-start runs on the UI thread, because startVpn changes
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holding one Runnable instance lets onDestroyView remove exactly the callback that was
     * posted.
     */
    private final Runnable autoStart = this::startVpn;

    public TvuFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tvu, container, false);
        mTvuStatus = view.findViewById(R.id.tvu_status);
        net1Tv = view.findViewById(R.id.net1Tv);
        net2Tv = view.findViewById(R.id.net2Tv);
        net3Tv = view.findViewById(R.id.net3Tv);
        net4Tv = view.findViewById(R.id.net4Tv);
        loadingBar = view.findViewById(R.id.loadingBar);
        mSwitchTvu = view.findViewById(R.id.switch_tvu);
        mSwitchTvu.setOnClickListener(v -> {
            // A tap starts the VPN when it is not running, and stops it and shows the off image
            // when it is.
            if (!isRunning) {
                startVpn();
            } else {
                // The switch is invisible while the spinner shows, so this branch runs only after
                // loading has ended. It clears the flag, hides the speed labels, stops the VPN and
                // shows the off image.
                isRunning = false;
                speedViewReset();
                TencentVpnUtils.Companion.stop();
                mSwitchTvu.setImageResource(R.drawable.juhe_off);
            }
        });


        return view;
    }

    private void startVpn() {
        // The spinner replaces the switch and isRunning is set before the permission check, so no
        // tap can arrive while the request is pending.
        loadingBar.setVisibility(View.VISIBLE);
        mSwitchTvu.setVisibility(View.INVISIBLE);
        isRunning = true;
        Intent intentPrepare = TencentVpnUtils.Companion.prepare(getActivity());
        if (intentPrepare == null) {
            // No permission prompt needed; handled as RESULT_OK, which starts the VPN
            onActivityResult(0, Activity.RESULT_OK, null);
        } else {
            // The outcome comes back to onActivityResult with request code 0.
            startActivityForResult(intentPrepare, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated");
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        subscribe();
        // If deviceInfo already has a value, the VPN is initialised now. The deviceInfo observer
        // in subscribe also fires with the current value once the view starts, so init can run
        // twice with the same value.
        if (!TextUtils.isEmpty(commonViewModel.deviceInfo.getValue())) {
            TencentVpnUtils.Companion.init(context, commonViewModel.deviceInfo.getValue());
        }
        // Registering replaces the previous listener. onDestroyView passes null so callbacks stop
        // reaching this view.
        TencentVpnUtils.Companion.registerListener(vpnStateListener);

        // The VPN starts automatically two seconds after the view is created, unless the view is
        // destroyed before then.
        handler.postDelayed(autoStart, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending auto-start keeps startVpn from touching the views of a destroyed
        // view.
        handler.removeCallbacks(autoStart);
        TencentVpnUtils.Companion.registerListener(null);
        Log.e(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The VPN is stopped only when the fragment itself is destroyed, so it keeps running when
        // just the view is recreated.
        TencentVpnUtils.Companion.stop();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one startVpn uses. RESULT_OK, including the direct call made when
        // no prompt is needed, starts the VPN, and any other result resets the switch to off and
        // idle.
        if (requestCode == 0) {
            if (resultCode != Activity.RESULT_OK) {
                isRunning = false;
                speedViewReset();
                loadingBar.setVisibility(View.GONE);
                mSwitchTvu.setVisibility(View.VISIBLE);
                mSwitchTvu.setImageResource(R.drawable.juhe_off);
            } else {
                // On success the spinner stays visible until onAccSuccess or onAccFail swaps it
                // back for the switch.
                TencentVpnUtils.Companion.start(context);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void speedViewReset() {
        // INVISIBLE keeps the labels' layout space, so the rows do not shift when they reappear.
        mTvuStatus.setVisibility(View.INVISIBLE);
        net1Tv.setVisibility(View.INVISIBLE);
        net2Tv.setVisibility(View.INVISIBLE);
        net3Tv.setVisibility(View.INVISIBLE);
        net4Tv.setVisibility(View.INVISIBLE);
    }

    private void subscribe() {

        // The stored org_name sets the first enabled state before the orgName observer updates it.
        // An empty or missing value disables and dims the switch.
        boolean noStoredOrgName = TextUtils.isEmpty(SPStaticUtils.getString("org_name"));
        mSwitchTvu.setEnabled(!noStoredOrgName);
        mSwitchTvu.setAlpha(noStoredOrgName ? .5f : 1f);

        commonViewModel.orgName.observe(getViewLifecycleOwner(), orgName -> {
            boolean noOrgName = TextUtils.isEmpty(orgName);
            mSwitchTvu.setEnabled(!noOrgName);
            mSwitchTvu.setAlpha(noOrgName ? .5f : 1f);
        });

        commonViewModel.deviceInfo.observe(getViewLifecycleOwner(), deviceInfo -> {
            if (!TextUtils.isEmpty(deviceInfo)) {
                TencentVpnUtils.Companion.init(context, commonViewModel.deviceInfo.getValue());
            }
        });
    }


    private final TencentVpnUtils.VpnStateListener vpnStateListener = new TencentVpnUtils.VpnStateListener() {
        @Override
        public void onAccSuccess(ArrayList<String> paths, String param, int pathCount) {
            // Success swaps the spinner back for the switch and shows the on image.
            isRunning = true;
            requireActivity().runOnUiThread(() -> {
                loadingBar.setVisibility(View.GONE);
                mSwitchTvu.setVisibility(View.VISIBLE);
                mSwitchTvu.setImageResource(R.drawable.juhe_on);
            });
        }

        @Override
        public void onAccDataUpdate(long tx, long rx, ArrayList<PathDetail> pathDetails) {
            requireActivity().runOnUiThread(() -> {
                if (pathDetails == null) {
                    speedViewReset();
                    return;
                }
                // Paths whose type has no network name are dropped before counting, which changes
                // the callback's own list. For example, named, unnamed, named gives two paths
                // shown in net1Tv and net2Tv.
                pathDetails.removeIf(pathDetail ->
                        TextUtils.isEmpty(TencentVpnUtils.Companion.getNetName(pathDetail.type)));
                if (pathDetails.size() > 0) {
                    mTvuStatus.setVisibility(View.VISIBLE);
                    // With more than four paths, mTvuStatus is shown but no visibility branch
                    // matches. The loop then writes only the first four labels.
                    if (pathDetails.size() == 1) {
                        net1Tv.setVisibility(View.VISIBLE);
                        net2Tv.setVisibility(View.INVISIBLE);
                        net3Tv.setVisibility(View.INVISIBLE);
                        net4Tv.setVisibility(View.INVISIBLE);
                    } else if (pathDetails.size() == 2) {
                        net1Tv.setVisibility(View.VISIBLE);
                        net2Tv.setVisibility(View.VISIBLE);
                        net3Tv.setVisibility(View.INVISIBLE);
                        net4Tv.setVisibility(View.INVISIBLE);
                    } else if (pathDetails.size() == 3) {
                        net1Tv.setVisibility(View.VISIBLE);
                        net2Tv.setVisibility(View.VISIBLE);
                        net3Tv.setVisibility(View.VISIBLE);
                        net4Tv.setVisibility(View.INVISIBLE);
                    } else if (pathDetails.size() == 4) {
                        net1Tv.setVisibility(View.VISIBLE);
                        net2Tv.setVisibility(View.VISIBLE);
                        net3Tv.setVisibility(View.VISIBLE);
                        net4Tv.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < pathDetails.size(); i++) {
                        PathDetail pathDetail = pathDetails.get(i);
                        String netName = TencentVpnUtils.Companion.getNetName(pathDetail.type);
                        if (TextUtils.isEmpty(netName)) continue;
                        // The value is (tx + rx) * 8 / 1000 with integer division. For example,
                        // 12500 tx and 2500 rx bytes give 15000 * 8 / 1000 = 120, shown as
                        // "name:120".
                        String speed = String.format(
                                Locale.getDefault(),
                                "%s:%d",
                                netName,
                                ((pathDetail.getTxBytes() + pathDetail
                                        .getRxBytes()) * 8L) / 1000L);
                        if (i == 0) {
                            net1Tv.setText(speed);
                        } else if (i == 1) {
                            net2Tv.setText(speed);
                        } else if (i == 2) {
                            net3Tv.setText(speed);
                        } else if (i == 3) {
                            net4Tv.setText(speed);
                        }
                    }
                } else {
                    speedViewReset();
                }
            });
        }

        @Override
        public void onAccFail(ArrayList<String> reasons, int code) {
            requireActivity().runOnUiThread(() -> {
                // A failure shows the switch off and enabled again, so a tap retries.
                isRunning = false;
                loadingBar.setVisibility(View.GONE);
                mSwitchTvu.setVisibility(View.VISIBLE);
                mSwitchTvu.setImageResource(R.drawable.juhe_off);
                mSwitchTvu.setEnabled(true);
            });
        }
    };
}
