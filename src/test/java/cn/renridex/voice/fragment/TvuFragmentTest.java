/*
 * Drives the aggregation switch of MainActivity's TVU fragment. open builds the activity and, when
 * an org name is stored, waits for device registration to fill CommonViewModel.deviceInfo. advance
 * moves the paused main looper clock forward to reach the delayed start. await mixes real sleeps
 * with looper idles, for work that finishes off the main looper. Network paths come from shadowed
 * ConnectivityManager networks and rates from ShadowTrafficStats counters, and both are read back
 * through the fragment's status rows. setUp resets the engine and tearDown stops it, so no test
 * inherits a running session.
 */
package cn.renridex.voice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.renridex.tencent_vpn.TencentVpnUtils;
import cn.renridex.voice.MainActivity;
import cn.renridex.voice.R;
import cn.renridex.voice.viewmodels.CommonViewModel;

/** aggregation starts by itself once the device is registered, shows its paths, and the switch toggles it. */
@RunWith(RobolectricTestRunner.class)
public class TvuFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View view;

    @Before
    public void setUp() {
        // As in a new process: the engine has no device information yet.
        TencentVpnUtils.Companion.init(app, null);
        // A null prepare result makes VpnService.prepare report that consent is already given. The
        // start then goes ahead without a prompt, unless a test sets a consent intent.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() {
        // Stops the engine so that a session started in one test is not still running in the next.
        TencentVpnUtils.Companion.stop();
    }

    /** Opens the main screen; with an org name, waits for the device registration's answer. */
    private void open(String orgName) throws InterruptedException {
        // The org name is written to preferences before the activity is built, so it is in place
        // when the activity starts. A null name leaves the preference unset.
        if (orgName != null) SPStaticUtils.put("org_name", orgName);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The fragment is looked up by its tag. requireView throws if setup did not create its
        // view.
        view = activity.getSupportFragmentManager().findFragmentByTag("tvu_fragment").requireView();
        CommonViewModel model = new ViewModelProvider(activity).get(CommonViewModel.class);
        // Without an org name there is no registration to wait for.
        if (orgName != null) await(() -> model.deviceInfo.getValue() != null);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms real sleep, about five seconds in all, giving other
        // threads time to work. Each round also idles the main looper so that whatever they post
        // gets handled. The final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void advance(long millis) {
        // Moves the main looper's virtual clock forward and runs whatever falls due. This reaches
        // the two-second delayed start without actually waiting for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ImageView switchView() {
        return view.findViewById(R.id.switch_tvu);
    }

    private boolean shows(int drawable) {
        ImageView s = switchView();
        // The resource the drawable was created from tells the on and off icons apart. A hidden
        // switch counts as showing neither.
        return s.getVisibility() == View.VISIBLE && shadowOf(s.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** A row's text, or null while it is hidden. */
    private String row(int id) {
        TextView row = view.findViewById(id);
        // A row counts only while the tvu_status container is also visible, so a visible row
        // inside a hidden container reads as null.
        return view.findViewById(R.id.tvu_status).getVisibility() == View.VISIBLE
                && row.getVisibility() == View.VISIBLE ? row.getText().toString() : null;
    }

    @Test
    public void startsTwoSecondsAfterTheViewAndTapsToggle() throws Exception {
        open("North Campus");
        // At 1900 ms the delayed start has not run yet. The last 100 ms reaches the two-second
        // mark, and the on icon appears once the engine has started.
        advance(1900);
        assertTrue(shows(R.drawable.juhe_off));
        advance(100);
        await(() -> shows(R.drawable.juhe_on));

        // Tapping the running switch turns it off at once and hides the path rows. A second tap
        // starts it again.
        switchView().performClick();
        assertTrue(shows(R.drawable.juhe_off));
        assertNull(row(R.id.net1Tv));
        switchView().performClick();
        await(() -> shows(R.drawable.juhe_on));
    }

    @Test
    public void consentPromptGrantedStartsRefusedResets() throws Exception {
        Intent consent = new Intent("com.android.vpndialogs.ConfirmDialog");
        // With a consent intent as the prepare result, the start must ask the user first. After
        // two seconds the fragment therefore launches that intent for a result.
        ShadowVpnService.setPrepareResult(consent);
        open("North Campus");
        advance(2000);
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(consent.getAction(), prompt.getAction());
        // Refusing leaves the switch off. The next tap asks again, and granting starts
        // aggregation.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertTrue(shows(R.drawable.juhe_off));

        switchView().performClick();
        prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        await(() -> shows(R.drawable.juhe_on));
    }

    @Test
    public void showsOneRowPerNamedPathAndHidesThemWithoutPaths() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Adds three connected networks with ids 1 to 3, carrying cellular, Wi-Fi and VPN
        // transports in that order.
        connectivity.clearAllNetworks();
        int[] transports = {NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI,
                NetworkCapabilities.TRANSPORT_VPN};
        for (int i = 0; i < transports.length; i++) {
            Network network = ShadowNetwork.newInstance(i + 1);
            connectivity.addNetwork(network, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, i, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transports[i]);
            connectivity.setNetworkCapabilities(network, capabilities);
        }
        open("North Campus");
        advance(2000);
        await(() -> shows(R.drawable.juhe_on));

        // In one second the device sends 60000 and receives 65000 bytes, 25000 of them on the
        // cellular network; the rest is shared by the Wi-Fi and the (unnamed) VPN path.
        ShadowTrafficStats.setTotalTxBytes(60000);
        ShadowTrafficStats.setTotalRxBytes(65000);
        ShadowTrafficStats.setMobileTxBytes(10000);
        ShadowTrafficStats.setMobileRxBytes(15000);
        // The asserted figures match the traffic: cellular gets 25000 × 8 / 1000 = 200, and Wi-Fi
        // gets half of the remaining 100000 × 8 / 1000 = 800, which is 400. The VPN path gets no
        // row and there is no fourth path, so rows 3 and 4 stay hidden.
        await(() -> "WiFi:400".equals(row(R.id.net2Tv)));
        assertEquals("移动网络:200", row(R.id.net1Tv));
        assertNull(row(R.id.net3Tv));
        assertNull(row(R.id.net4Tv));

        connectivity.clearAllNetworks();
        // Removing every network leaves no paths. The rows are hidden, and their container becomes
        // INVISIBLE rather than GONE.
        await(() -> row(R.id.net1Tv) == null);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tvu_status).getVisibility());
    }

    @Test
    public void withoutOrgNameTheSwitchIsDisabledUntilTheStartFailsThenRetries() throws Exception {
        open(null);
        // Without an org name the switch stays disabled until the start fails. After the
        // two-second delay the switch is enabled again, shows off, and the loading bar is gone.
        assertFalse(switchView().isEnabled());
        advance(2000);
        await(() -> switchView().isEnabled());
        assertTrue(shows(R.drawable.juhe_off));
        assertEquals(View.GONE, view.findViewById(R.id.loadingBar).getVisibility());

        // Tapping then retries the start, which shows the loading bar.
        switchView().performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.loadingBar).getVisibility());
    }

    @Test
    public void leavingWithinTwoSecondsCancelsTheStart() {
        // The consent intent makes a start visible as a launched prompt. The activity is destroyed
        // before the two-second delay ends, so when the clock passes that mark no prompt may have
        // been started.
        ShadowVpnService.setPrepareResult(new Intent("com.android.vpndialogs.ConfirmDialog"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        advance(2000);
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
