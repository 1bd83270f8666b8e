/*
 * Exercises shared library helpers under Robolectric with BaseApplication as the app: the waiting
 * dialog's message and timeout, pinyin spellings with their phone-keypad digit maps, version and
 * authenticator values from AppConfig, and the socket cipher's round trip. Each test stands alone
 * and shares no state with the others.
 */
package com.telsatix.lib;

import android.os.Looper;
import android.widget.TextView;

import com.telsatix.lib.base.BaseApplication;
import com.telsatix.lib.base.BoreBaseActivity;
import com.telsatix.lib.config.AppConfig;
import com.telsatix.lib.utils.PinYin.PinyinResult;
import com.telsatix.lib.utils.PinYin.PinyinUtils;
import com.telsatix.lib.view.WaitingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LibraryTest {

    @Test
    public void waitingDialogShowsMessageAndTimesOutAfterAtLeastTenSeconds() throws Exception {
        // Atomic flags let the callback's writes be read safely by the test thread, whichever
        // thread the callback runs on.
        AtomicBoolean failed = new AtomicBoolean();
        AtomicBoolean onMainThread = new AtomicBoolean();
        BoreBaseActivity activity = Robolectric.setupActivity(BoreBaseActivity.class);
        WaitingDialog dialog = new WaitingDialog(activity, () -> {
            onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
            failed.set(true);
        });
        dialog.setMsg("正在登录");
        // A one-second duration would fire within the first three-second wait, so the later
        // assertion shows that short durations are raised to ten seconds.
        dialog.setDuration(1);
        dialog.show();
        // The dialog shows the message with "..." appended.
        assertEquals("正在登录...", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());

        Thread.sleep(3000);
        // Delayed work posted to the main looper runs only when the looper is idled here.
        ShadowLooper.idleMainLooper();
        assertFalse("a duration under 10 s is raised to 10 s", failed.get());
        assertTrue(dialog.isShowing());

        // Twelve seconds covers the ten-second minimum from show(), with room for the three
        // seconds already spent.
        long deadline = System.currentTimeMillis() + 12000;
        while (!failed.get() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(failed.get());
        assertTrue("the timeout callback runs on the main thread", onMainThread.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pinyinGivesSpellingsAndKeypadMaps() {
        // Each letter of the full spelling records the index of its source character: ZHANG gives
        // five 0s, SAN three 1s, then 2 for "a" and 3 for "1". The maps use phone keypad digits,
        // so Z-H-A-N-G gives 94264.
        PinyinResult result = PinyinUtils.getPingYinResult("张三a1");
        assertEquals("ZHANGSANA1", result.fullspell);
        assertEquals("ZSA1", result.firstspell);
        assertEquals("9426472621", result.fullmap);
        assertEquals("9721", result.firstmap);
        assertEquals("0,0,0,0,0,1,1,1,2,3,", result.fullspellindex);
        assertEquals("zhangsan", PinyinUtils.getPingYin("张三"));
        assertEquals("zs", PinyinUtils.getFirstSpell("张 三!"));
        assertEquals("zhangsan", PinyinUtils.getFullSpell("张三"));
        assertEquals("97", PinyinUtils.getKeymap("ZS"));
        // Lower-case letters get no keypad digits, so only upper-case input is mapped.
        assertEquals("", PinyinUtils.getKeymap("zs"));
    }

    @Test
    public void appConfigReadsVersionFromManifestAndAuthenticatorChangesWithTime() throws Exception {
        assertEquals("1.0", AppConfig.getVersionName());
        assertEquals("1", AppConfig.getVersionCode());
        String first = AppConfig.getAuthenticator();
        // The short sleep lets the clock move, so a time-based value can differ on the next call.
        Thread.sleep(5);
        assertEquals(64, first.length());
        assertNotEquals(first, AppConfig.getAuthenticator());
    }

    @Test
    public void socketCipherEncryptsAndDecryptsWithItsKeyOnly() {
        String key = "0123456789abcdef";
        String sealed = com.telsatix.lib.utils.socket.CipherUtil.encryptStr("会议 20001", key);
        assertNotEquals("会议 20001", sealed);
        assertEquals("会议 20001", com.telsatix.lib.utils.socket.CipherUtil.decryptBase64(sealed, key));
        // A different key of the same length gives null, not garbled text.
        assertNull(com.telsatix.lib.utils.socket.CipherUtil.decrypt(sealed, "fedcba9876543210"));
    }
}
