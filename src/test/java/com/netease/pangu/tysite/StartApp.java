package com.netease.pangu.tysite;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.visibleTexts;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.netease.pangu.tysite.common.GuideActivity;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the server stand-in, then the app under Robolectric from its launcher,
 * through the guide of a first run to the main tabs; prints the texts each screen shows and saves a PNG of the
 * last one (target/screen.png, or the path in -Dscreen=PATH).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + AppTestSupport.startServer().baseUrl());
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // On a device the splash that sent a first run to the guide is gone before its timer fires; here it
        // is not destroyed, so its timer may start the main screen as well: the guide, when started, wins.
        Intent started;
        Intent next = null;
        while ((started = shadowOf(splash).getNextStartedActivity()) != null) {
            if (next == null || GuideActivity.class.getName().equals(started.getComponent().getClassName())) {
                next = started;
            }
        }
        Activity from = splash;
        if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            from = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            show(from);
            from.findViewById(R.id.iv_go).performClick();
        } else {
            splash.startActivity(next);
        }
        final MainActivity main = follow(from, MainActivity.class);
        waitUntil(() -> visibleTexts(main.getWindow().getDecorView()).size() > 4);
        show(main);
        save(main.getWindow().getDecorView(), new File(System.getProperty("screen", "target/screen.png")));
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + file.getPath());
    }
}
