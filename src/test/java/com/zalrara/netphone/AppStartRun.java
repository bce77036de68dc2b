/*
 * Launches the app from its launch intent under Robolectric, with native graphics on a 360x640 dp
 * xhdpi screen. The service URL, the push address and the direct-call address all point at a
 * StandInServer, and a contacts provider is registered. The run clicks skip on the intro, builds
 * KcMainActivity from the intent that was started, prints each screen's texts by walking the view
 * tree, and draws the main window into a PNG. The system properties fourcall.http, fourcall.tcp
 * and fourcall.screenshot choose the ports and the output path.
 */
package com.zalrara.netphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import standin.ContactsStandInProvider;
import standin.StandInServer;

/**
 * The start command (README), not a test of the suite: runs the app from its launcher under Robolectric
 * with the stand-in server and contacts provider of stubs/, prints the texts of each screen it reaches and
 * saves a screenshot of the last one to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun {

    @Test
    public void start() throws Exception {
        // Integer.getInteger gives 0 when the property is unset or not a number.
        StandInServer server = StandInServer.start(Integer.getInteger("fourcall.http", 0), Integer.getInteger("fourcall.tcp", 0));
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, AppConfig.KEY_SERVICE_URL, server.baseUrl());
        PrefUtils.putString(app, AppConfig.KEY_PUSH_ADDRESS, "127.0.0.1:" + server.tcpPort());
        // The direct-call address uses the same TCP port as the push address.
        PrefUtils.putString(app, "JKEY_DRIECTCALLADDRANDPORT", "127.0.0.1:" + server.tcpPort());
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        System.out.println("stand-in service: " + server.baseUrl() + ", push 127.0.0.1:" + server.tcpPort());
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            SlideActivity slide = Robolectric.buildActivity(SlideActivity.class, launch).setup().get();
            print("启动页 " + slide.getClass().getSimpleName(), slide);
            slide.findViewById(R.id.kc_viewpage_jump).performClick();
            // Robolectric records the skip click's intent without starting anything, so the main
            // activity is built from that intent here.
            Intent next = shadowOf(slide).getNextStartedActivity();
            // visible attaches the window, so the decor view gets a size that can be drawn.
            KcMainActivity main = Robolectric.buildActivity(KcMainActivity.class, next).setup().visible().get();
            ShadowLooper.idleMainLooper();
            print("主界面 " + main.getClass().getSimpleName(), main);
            screenshot(main, System.getProperty("fourcall.screenshot", "target/start-screen.png"));
        } finally {
            // Stopped in finally so the server's ports are freed even when a step throws.
            server.stop();
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + " ==");
        collect(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first, so texts print in layout order; a view that is not shown skips its whole
     * subtree, and buttons print too because they are TextViews.
     */
    private static void collect(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i));
        }
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from getting a zero size, which it rejects, when the
        // window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
