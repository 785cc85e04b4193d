/*
 * Drives media tools reached from the toolbox tab of MainActivity under Robolectric. setUp makes
 * Wi-Fi the active network and registers mounted storage with 1 GB free. openTool builds a main
 * screen, switches to the toolbox, taps the tool's name and follows to the started activity. rowOf
 * climbs to a text's list row so each button press stays in that row. The tests cover a CG video
 * downloaded then played from offline videos, a VR video played in both modes, and a music track
 * played then downloaded.
 */
package com.netease.pangu.tysite.toolbox;

import static com.netease.pangu.tysite.AppTestSupport.clickText;
import static com.netease.pangu.tysite.AppTestSupport.findText;
import static com.netease.pangu.tysite.AppTestSupport.follow;
import static com.netease.pangu.tysite.AppTestSupport.lastToast;
import static com.netease.pangu.tysite.AppTestSupport.waitForText;
import static com.netease.pangu.tysite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.VideoView;

import com.netease.pangu.tysite.AppTestSupport;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.MainActivity;
import com.netease.pangu.tysite.common.VideoActivity;
import com.netease.pangu.tysite.mediaplay.VideoDlndManager;
import com.netease.pangu.tysite.userinfo.OfflineVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * A CG video from the toolbox downloads and plays from 我 → 离线视频; a VR video downloads and plays in both
 * modes; the music box plays and downloads a track from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * The server's base URL, used to register media info under the same address the app requests
     * for the track.
     */
    private String server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer().baseUrl();
        // on Wi-Fi, with a mounted storage of 1 GB free, which downloads check first
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are the detailed state, type TYPE_WIFI, subtype 0, available true and state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 262144 blocks of ShadowStatFs's 4096-byte block is 1073741824 bytes, the 1 GB the
        // downloads find free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    private static <T extends Activity> T openTool(String name, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_game_tab_toolbox).performClick();
        waitForText(main, name);
        clickText(main.getWindow().getDecorView(), name);
        return follow(main, type);
    }

    /** The list row (or item view) that shows the text. */
    private static View rowOf(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // Stops at the view whose parent is an AdapterView or RecyclerView, so the findViewById
        // calls made on the result search only that row.
        while (!(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void cgVideoDownloadsAndPlaysFromOfflineVideos() {
        CGActivity cg = openTool("CG", CGActivity.class);
        waitForText(cg, "天谕CG：云垂");
        clickText(cg.getWindow().getDecorView(), "天谕CG：云垂");
        VideoActivity video = follow(cg, VideoActivity.class);
        video.findViewById(R.id.vg_download).performClick();
        // Polls the last toast until it is the download-complete text for this title.
        waitUntil(() -> "天谕CG：云垂下载完成".equals(lastToast()));

        // A new main screen, apart from the one openTool built, reaches offline videos through the
        // Me tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_game_tab_me).performClick();
        main.findViewById(R.id.item_offline_video).performClick();
        OfflineVideoActivity offline = follow(main, OfflineVideoActivity.class);
        waitForText(offline, "天谕CG：云垂");
        // the guide over the first row shows once the row is laid out
        waitUntil(() -> offline.findViewById(R.id.vg_view_guide).getVisibility() == View.VISIBLE);
        clickText(offline.getWindow().getDecorView(), "天谕CG：云垂");
        VideoActivity player = follow(offline, VideoActivity.class);
        VideoView view = player.findViewById(R.id.videoView);
        String file = shadowOf(view).getVideoURIString();
        // The played URI must lie under the video download path, showing the downloaded copy plays
        // and not a server stream.
        assertTrue(file, file.startsWith(VideoDlndManager.getInstance().getVideoDownloadPath()));
        assertTrue(view.isPlaying());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // VR videos play on screens of 720 x 1280 and more
    public void vrVideoDownloadsAndPlaysInBothModes() {
        VRActivity vr = openTool("VR", VRActivity.class);
        waitForText(vr, "云垂全景");
        rowOf(vr, "云垂全景").findViewById(R.id.vg_image_area).performClick();
        // The first tap on the image area starts the download; the row's delete area showing is
        // taken as the sign that it is done.
        waitUntil(() -> rowOf(vr, "云垂全景").findViewById(R.id.vg_delete_area).getVisibility() == View.VISIBLE);

        // modes and tips pair by index: eye mode expects the move-device tip and glass mode the
        // use-glass tip.
        int[] modes = {R.id.vg_mode_eye, R.id.vg_mode_glass};
        int[] tips = {R.string.vr_tips_move_device, R.string.vr_tips_use_glass};
        for (int i = 0; i < 2; i++) {
            rowOf(vr, "云垂全景").findViewById(R.id.vg_image_area).performClick();
            // Tapping the downloaded row opens a dialog where the mode is chosen.
            ShadowDialog.getLatestDialog().findViewById(modes[i]).performClick();
            VRPlayerActivity player = follow(vr, VRPlayerActivity.class);
            // the player's tips show when the video is playing
            waitForText(player, player.getString(tips[i]));
        }
    }

    @Test
    public void musicBoxPlaysAndDownloadsATrack() {
        // the player knows the stand-in's copy of track 1 only
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server + "/music/1.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MusicBoxActivity music = openTool("音乐盒", MusicBoxActivity.class);
        waitForText(music, "云垂之巅-Peak of Yunchui");
        rowOf(music, "云垂之巅-Peak of Yunchui").findViewById(R.id.rl_play_area).performClick();
        // The pause icon showing in the row marks playback as started.
        waitUntil(() -> rowOf(music, "云垂之巅-Peak of Yunchui").findViewById(R.id.iv_icon_pause).getVisibility() == View.VISIBLE);

        rowOf(music, "云垂之巅-Peak of Yunchui").findViewById(R.id.rl_download_area).performClick();
        // The download-ok icon in the same row marks the download as finished.
        waitUntil(() -> rowOf(music, "云垂之巅-Peak of Yunchui").findViewById(R.id.iv_icon_download_ok).getVisibility() == View.VISIBLE);
        // The latest dialog must still be showing once the download finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
