/*
 * Starts MainActivity with an organisation name already stored and checks that the failure shows:
 * the expected toast carries HTTP 404, and the view model's device info stays unset.
 */
package cn.renridex.tencent_vpn;

import static cn.renridex.voice.PairingTest.waitFor;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.ViewModelProvider;

import cn.renridex.voice.MainActivity;
import cn.renridex.voice.viewmodels.CommonViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    @Test
    public void storedNameTheServerDoesNotKnowShowsItsError() {
        SPStaticUtils.put("org_name", "South Campus");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Polls for up to 5 s while running the main looper, because the answer arrives on another
        // thread.
        waitFor(() -> ShadowToast.showedToast("HTTP 404 机构未注册"));
        assertNull(new ViewModelProvider(activity).get(CommonViewModel.class).deviceInfo.getValue());
    }
}
