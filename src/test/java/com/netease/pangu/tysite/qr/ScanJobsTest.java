/*
 * Robolectric tests of the scan screen reached from the toolbox tab. The first test renders a URL
 * into a QR code PNG in the cache dir and returns it as the album pick result; the photo share
 * screen must then show the role named in that URL. The second test denies the camera and expects
 * the dialog that points to settings. Native graphics mode lets the bitmap hold real pixels and
 * PNG encoding. setUp logs in and grants the camera, and the second test withdraws that grant.
 */
package com.netease.pangu.tysite.qr;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.toolbox.GamePhotoShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** 工具 → 扫一扫 → 相册: the code of an in-game photo opens its share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Drops any stored user before logging in, so each test starts with the same account.
        LoginInfo.getInstance().deleteUserInfo();
        AppTestSupport.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void gamePhotoCodeFromTheAlbumOpensThePhotoShare() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_game_tab_toolbox).performClick();
        AppTestSupport.waitForText(main, "扫一扫");
        AppTestSupport.clickText(main.getWindow().getDecorView(), "扫一扫");
        ScanActivity scan = follow(main, ScanActivity.class);
        // action_0 is the album item; the pick intent it starts is read back so that a result can
        // answer it.
        shadowOf(scan).clickMenuItem(R.id.action_0); // 相册
        Intent pick = shadowOf(scan).getNextStartedActivity();
        // The URL carries gbid 2003; the info text expected on the share screen belongs to role
        // 2003 on its server.
        File photo = qrImage("http://game.example/photoShare?bucket=ty&key=photo_2003_1&qrShareId=8001&gbid=2003");
        // Delivers the file URI as if the user had picked it. The share screen starts only after
        // the image is read, hence the wait for a started activity.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        GamePhotoShareActivity share = follow(scan, GamePhotoShareActivity.class);
        assertEquals("青鸾 服务器-天谕一服", ((TextView) share.findViewById(R.id.tvInfo)).getText().toString());
    }

    /** A scan without the camera permission: the first scan asks for it; a refusal never to be asked again points to the settings. */
    @Test
    public void firstScanAsksForTheCamera() {
        // Withdraws, for this test only, the grant that setUp made.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_game_tab_toolbox).performClick();
        AppTestSupport.waitForText(main, "扫一扫");
        AppTestSupport.clickText(main.getWindow().getDecorView(), "扫一扫");
        ScanActivity scan = follow(main, ScanActivity.class);
        // The first permission the screen requested must be the camera.
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Answers the request with a denial directly on the activity, as the system would after
        // the user refused.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("允许”天谕“访问您的相机"));
    }

    /** A picture of the QR code of the text, as the album holds it. */
    private static File qrImage(String text) throws Exception {
        // Encodes the text at 300 by 300; the bitmap takes its size from the matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // Set modules become black and all other pixels white.
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A fixed file name, so each call overwrites the previous image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored for it.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
