/*
 * Drives the role album, photo viewer, passport photo and role card screens under Robolectric
 * against the server the tests start, checking both the screens and the server's photo count for
 * role 2001. setUp starts the server, logs in and mounts external storage before each test. Most
 * tests enter through openAlbum, which opens My Roles, picks the album menu entry and waits for
 * the three seeded photos to be laid out. Deletes are confirmed by polling serverPhotoCount, and
 * saves by the download dialog text plus a file under Config.PHOTO_DOWNLOAD_PATH.
 */
package com.netease.pangu.tysite.role;

import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static com.netease.pangu.tysite.role.RoleJobsTest.dialogTexts;
import static com.netease.pangu.tysite.role.RoleJobsTest.menu;
import static com.netease.pangu.tysite.role.RoleJobsTest.openMyRoles;
import static com.netease.pangu.tysite.role.RoleJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.Config;
import com.netease.pangu.tysite.po.roles.RoleInfo;
import com.netease.pangu.tysite.role.service.RoleService;
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RolePhotoJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
        // Storage starts mounted in every test; photoSaveNeedsExternalStorage switches it to
        // removed later to reach the no-storage path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Asks the service for role 2001's photos with arguments 0 and 32 and keeps only the pair's
     * second element as the count, so callers compare against the three seeded photos.
     */
    private static int serverPhotoCount() {
        return RoleService.getInstance().getPhotosWithCount(0, 32, "2001").second;
    }

    private static RolePhotoListActivity openAlbum() {
        RoleActivity role = openMyRoles();
        menu(role, 1); // 相册
        RolePhotoListActivity album = follow(role, RolePhotoListActivity.class);
        RecyclerView grid = grid(album);
        // Three laid-out children is the seeded state every album test starts from; before layout,
        // getChildAt would return null for the indexes used below.
        waitUntil(() -> grid.getChildCount() == 3);
        return album;
    }

    private static RecyclerView grid(Activity album) {
        // The pull-to-refresh wrapper holds the RecyclerView, and it is looked up again on each
        // call so polling lambdas read the current view.
        return ((PullToRefreshRecyclerView) album.findViewById(R.id.prlv_recyclerview)).getRefreshableView();
    }

    @Test
    public void albumBatchDelete() {
        RolePhotoListActivity album = openAlbum();
        shadowOf(album).clickMenuItem(R.id.action_0); // 选择
        // Select mode shows each cell's btn_select, so the wait covers the cells being redrawn
        // before the buttons are pressed.
        waitUntil(() -> grid(album).getChildAt(0).findViewById(R.id.btn_select).getVisibility() == View.VISIBLE);
        grid(album).getChildAt(0).findViewById(R.id.btn_select).performClick();
        grid(album).getChildAt(1).findViewById(R.id.btn_select).performClick();
        // Confirm offers a choice and tv_delete_no_tips takes it; two of three photos selected
        // leaves one in the adapter and one on the server.
        album.findViewById(R.id.tv_delete_confirm).performClick();
        album.findViewById(R.id.tv_delete_no_tips).performClick();
        waitUntil(() -> grid(album).getAdapter().getItemCount() == 1);
        assertEquals(1, serverPhotoCount());
    }

    @Test
    public void nothingSelectedDeletesNothing() {
        RolePhotoListActivity album = openAlbum();
        shadowOf(album).clickMenuItem(R.id.action_0);
        // With nothing selected the confirm button is disabled, so this click changes nothing and
        // all three photos stay on the server.
        album.findViewById(R.id.tv_delete_confirm).performClick();
        assertEquals(false, album.findViewById(R.id.tv_delete_confirm).isEnabled());
        assertEquals(3, serverPhotoCount());
    }

    @Test
    public void photoViewerDeletesAndSavesThePhoto() {
        RolePhotoListActivity album = openAlbum();
        grid(album).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        RolePhotoActivity photo = follow(album, RolePhotoActivity.class);
        assertTrue(((TextView) photo.findViewById(R.id.tv_time)).getText().toString().startsWith("2026-")); // the seed's year
        photo.findViewById(R.id.vg_delete).performClick();
        photo.findViewById(R.id.tv_delete_with_tips).performClick();
        // Both the server count and the viewer's count label must reach 2, so the check does not
        // pass on the label before the server delete lands.
        waitUntil(() -> serverPhotoCount() == 2 && ((TextView) photo.findViewById(R.id.tv_count)).getText().toString().contains("2"));

        photo.findViewById(R.id.vg_download).performClick();
        waitUntil(() -> dialogTexts().contains("图片已经下载到"));
        // Any file in the download folder satisfies this check; the saved name is not checked.
        assertTrue(new File(Config.PHOTO_DOWNLOAD_PATH).list().length > 0);
    }

    @Test
    public void zoomedPhotoPansToItsHiddenSideThenPagesPastItsEdge() {
        RolePhotoListActivity album = openAlbum();
        grid(album).getChildAt(1).findViewById(R.id.iv_photo).performClick();
        RolePhotoActivity photo = follow(album, RolePhotoActivity.class);
        ViewPager pager = (ViewPager) photo.findViewById(R.id.vp_poster);
        // Takes the image inside the pager's view with id 1, the page for the second cell tapped
        // above, and waits for its drawable so the zoom has an image to act on.
        ImageViewTouch image = (ImageViewTouch) pager.findViewById(1).findViewById(R.id.iv_photo);
        waitUntil(() -> image.getDrawable() != null);
        // Every touch runs along the pager's vertical middle; w places the drag start at the
        // horizontal middle.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        swipe(pager, t, y, 0, 0, 0); // a double tap at the left edge zooms in there
        // Starting 100 ms after the first tap at the same x 0 makes it a second tap; two x values
        // give DOWN at t+100 and UP at t+120.
        swipe(pager, t + 100, y, 0, 0);
        swipe(pager, t + 1000, y, w / 2, w / 2 - 40, w / 2 - 80, w / 2 - 120); // from the left edge toward the hidden right side
        // The 120-pixel leftward drag is spent panning the zoomed image, so the pager stays on
        // page 1.
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, t + 2000, y, 20, 60, 100, 140, 180, 220, 260, 300); // back to the left edge, then on
        // The 280-pixel rightward drag first pans back to the image's left edge, and what is left
        // of it pages the pager back to page 0.
        assertEquals(0, pager.getCurrentItem());
    }

    /** One finger's gesture along the x values given, 20 ms a step. */
    private static void swipe(View view, long t, int y, int... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last UP and any between are MOVE; for xs {0, 0, 0} that
            // is DOWN at t, MOVE at t+20 and UP at t+40.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // downTime stays t for the whole gesture while eventTime advances 20 ms a step, which
            // ties all the points into one gesture.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            // Obtained events come from a shared pool and go back to it once dispatched.
            event.recycle();
        }
    }

    @Test
    public void photoSaveNeedsExternalStorage() {
        RolePhotoListActivity album = openAlbum();
        grid(album).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        RolePhotoActivity photo = follow(album, RolePhotoActivity.class);
        // Storage is removed only after the viewer is open, so the album loads normally and only
        // the save sees the removal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        photo.findViewById(R.id.vg_download).performClick();
        assertEquals(photo.getString(R.string.tips_nosdcard), toast());
    }

    @Test
    public void passportPhotoIsSaved() {
        RoleActivity role = openMyRoles();
        menu(role, 3); // 角色证件照
        PassportActivity passport = follow(role, PassportActivity.class);
        passport.findViewById(R.id.vgDownload).performClick();
        waitUntil(() -> dialogTexts().contains("图片已经下载到"));
        assertTrue(new File(Config.PHOTO_DOWNLOAD_PATH).list().length > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is cut round with a shader, which only native graphics draws
    public void roleCardIsSaved() throws Exception {
        // RoleJobsTest.host gives an activity to launch the share card from.
        Activity host = RoleJobsTest.host();
        RoleInfo me = RoleService.getInstance().getRoleInfoByGbid("2001");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Copies the real avatar bytes from the server's URL so they can be served again and their
        // first pixel compared.
        try (InputStream in = new URL(me.getHeadSnapshot()).openStream()) {
            for (int b; (b = in.read()) != -1; ) {
                png.write(b);
            }
        }
        RoleShareActivity card;
        try (ServerSocket avatarHost = new ServerSocket(0)) { // it answers once the card has been drawn
            // The avatar now points at a socket that only answers after the card opens, so the
            // card is first drawn without the avatar and accept waits for its request.
            me.setHeadSnapshot("http://127.0.0.1:" + avatarHost.getLocalPort() + "/img/head_2001.png");
            RoleShareActivity.showRoleBasicInfo(host, me, 0);
            card = follow(host, RoleShareActivity.class);
            card.onWindowFocusChanged(true); // the card is drawn into a bitmap once the window has focus
            try (Socket answer = avatarHost.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(answer.getInputStream()));
                // Reads header lines until the blank line that ends the request head; the avatar
                // is sent only after that.
                while (!request.readLine().isEmpty()) {
                    // the request's head
                }
                // An HTTP/1.0 reply with Content-Length tells the client to read exactly
                // png.size() bytes, and closing the socket ends it.
                answer.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.size() + "\r\n\r\n").getBytes());
                png.writeTo(answer.getOutputStream());
            }
        }
        // the card is drawn again with the player's avatar (decoded in 16-bit colour) at the avatar's centre
        View avatar = card.findViewById(R.id.iv_avatar);
        // at is the avatar's window position and card0 the card view's, so their difference maps
        // the avatar's centre into the shown bitmap's coordinates.
        int[] at = new int[2], card0 = new int[2];
        avatar.getLocationInWindow(at);
        card.findViewById(R.id.view_basicinfo).getLocationInWindow(card0);
        // The 0xf8f8f8 mask drops alpha and the low three bits of each channel, so a 16-bit decode
        // still matches; for example 0xFF1234AB masks to 0x1030A8.
        int color = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()).getPixel(0, 0) & 0xf8f8f8;
        ImageViewTouch shown = (ImageViewTouch) card.findViewById(R.id.iv_touch);
        // Polls until the redraw that carries the avatar reaches the bitmap in iv_touch.
        waitUntil(() -> (((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(at[0] - card0[0] + avatar.getWidth() / 2,
                at[1] - card0[1] + avatar.getHeight() / 2) & 0xf8f8f8) == color);
        card.findViewById(R.id.vg_download).performClick();
        waitUntil(() -> dialogTexts().contains("图片已下载到"));
        // The card is saved under a fixed name built from role id 2001.
        assertTrue(new File(Config.PHOTO_DOWNLOAD_PATH, "equip_2001_.jpg").exists());
    }
}
