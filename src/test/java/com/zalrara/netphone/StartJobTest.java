/*
 * Walks the start-up path. The app must have asked for KcCoreService, the launch intent must
 * target SlideActivity, drags move the intro pages and toggle its two buttons, and skipping
 * finishes the intro and opens KcMainActivity. There the four fragments are switched through the
 * indicator and back finishes the activity. Other tests check that an upgrade offer saved by the
 * service's start-up check appears as a dialog on the dial tab, that course mode closes without
 * opening anything, and that ShowImage's splash image takes long clicks.
 */
package com.zalrara.netphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.AppState;
import com.gl.v100.PrefUtils;
import com.zalrara.base.fragment.FragmentIndicator;
import com.zalrara.base.service.KcCoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** 启动：介绍页（拖动换幕、跳过）-> 主界面拨号页，切换四个页签，返回键退出 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Sends a down and an up 100 ms apart at y 300 with no moves between; going from 250 to 50 is
     * a leftward swipe to the next page, and idling 800 ms lets the page change finish.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
    }

    @Test
    public void launcherIntroThenMainTabsThenBackExits() {
        Application app = RuntimeEnvironment.getApplication();
        // The first started service must be KcCoreService, requested while the application was
        // created.
        assertEquals(KcCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SlideActivity.class.getName(), launch.getComponent().getClassName());

        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class, launch).setup().get();
        View stage = slide.findViewById(R.id.viewpage_relayout);
        drag(stage, 250, 50);
        drag(stage, 250, 50);
        drag(stage, 250, 50);
        // Three left swipes move from page 0 to page 3, where the enter button shows and skip
        // hides; one right swipe goes back to 2 and swaps them again.
        assertEquals(3, slide.position);
        assertEquals(View.VISIBLE, slide.findViewById(R.id.kc_btn).getVisibility());
        assertEquals(View.INVISIBLE, slide.findViewById(R.id.kc_viewpage_jump).getVisibility());
        drag(stage, 50, 250);
        assertEquals(2, slide.position);
        assertEquals(View.INVISIBLE, slide.findViewById(R.id.kc_btn).getVisibility());
        assertEquals(View.VISIBLE, slide.findViewById(R.id.kc_viewpage_jump).getVisibility());

        slide.findViewById(R.id.kc_viewpage_jump).performClick();
        assertTrue(slide.isFinishing());
        Intent next = shadowOf(slide).getNextStartedActivity();
        assertEquals(KcMainActivity.class.getName(), next.getComponent().getClassName());

        KcMainActivity main = Robolectric.buildActivity(KcMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertShown(main, 0);
        FragmentIndicator indicator = (FragmentIndicator) main.findViewById(R.id.indicator);
        // The order 1, 2, 3, 0 visits every tab and ends on the dial tab, and
        // AppState.currentIndicator must follow each click.
        for (int tab : new int[] {1, 2, 3, 0}) {
            indicator.getChildAt(tab).performClick();
            ShadowLooper.idleMainLooper();
            assertShown(main, tab);
            assertEquals(tab, AppState.currentIndicator);
        }

        // Back on the dial tab must finish the activity directly.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** 服务提供升级：启动时的检查存下它，再次启动主界面照常打开，拨号页弹出升级提示 */
    @Test
    public void upgradeOfferedAtStartShowsOnTheDialTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer s = StandInServer.start(0, 0);
        PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, s.baseUrl());
        s.setUpgrade(s.baseUrl() + "/fourcall-2.0.apk", "新版本修复了通话问题", false);
        Robolectric.buildService(KcCoreService.class).create();
        // Polls for up to 8 seconds until the start-up check has stored jkey_upgradetipsnumber.
        for (long end = System.currentTimeMillis() + 8000; PrefUtils.getString(app, "jkey_upgradetipsnumber").isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(20)) ShadowLooper.idleMainLooper();
        // The server is stopped before the main activity opens, so the dialog must come from the
        // saved offer.
        s.stop();

        KcMainActivity main = Robolectric.buildActivity(KcMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertShown(main, 0);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        assertEquals("新版本修复了通话问题", shadowOf(upgrade).getMessage().toString());
    }

    @Test
    public void courseModeButtonOnlyCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideActivity.class).putExtra("isCourse", true);
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class, intent).setup().get();
        assertEquals(View.INVISIBLE, slide.findViewById(R.id.kc_viewpage_jump).getVisibility());
        slide.findViewById(R.id.kc_btn).performClick();
        assertTrue(slide.isFinishing());
        // In course mode the button only finishes; no activity is started.
        assertEquals(null, shadowOf(slide).getNextStartedActivity());
    }

    @Test
    public void showImageListensToItsImage() {
        ShowImage show = Robolectric.buildActivity(ShowImage.class).setup().get();
        assertTrue(show.findViewById(R.id.splash_image).isLongClickable());
    }

    /**
     * Each of the four fragments must be hidden except the one at index.
     */
    private static void assertShown(KcMainActivity main, int index) {
        for (int i = 0; i < 4; i++) {
            assertEquals("tab " + i, i != index, main.fragments[i].isHidden());
        }
        assertFalse(main.fragments[index].isHidden());
    }
}
