/*
 * Loads a song list from the musiclist.txt asset, splits it into three albums by fixed index
 * boundaries, and shows each album as a ViewMusicAlbum page in a TabView. onCreate must parse the
 * data before building the views, because each album receives a subList of the parsed list. Album
 * 0 is set up at once and the others on first selection of their tab. A download-finished dialog
 * can be turned off for good through a stored preference.
 */
package com.netease.pangu.tysite.view.activity.toolbox;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.mediaplay.MusicDlndManager;
import com.netease.pangu.tysite.mediaplay.MusicPlayManager;
import com.netease.pangu.tysite.po.MusicInfo;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity;
import com.netease.pangu.tysite.view.adapter.TYContentPageAdapter;
import com.netease.pangu.tysite.view.views.ViewMusicAlbum;
import com.netease.pangu.tysite.view.views.common.TabView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBoxActivity extends ActionBarActivity {

    private static final int ALBUM_COUNT = 3;

    private TabView mTabview;
    private ViewMusicAlbum[] mMusicAlbums = new ViewMusicAlbum[ALBUM_COUNT];
    /**
     * Album boundaries: album i takes entries from mSeparate[i] up to but not including
     * mSeparate[i+1]. So 0–15, 15–29 and 29–44 give 15, 14 and 15 songs, and the list needs at
     * least 44 entries for these slices.
     */
    private int mSeparate[] = {0, 15, 29, 44};
    /**
     * Filled by initMusicData in JSON order, so each entry's id equals its index here.
     */
    private List<MusicInfo> mListMusics = new ArrayList<MusicInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_musicbox);

        initActionBar(R.string.toolbox_toolname_musicbox, new int[]{}, new int[]{});
        initMusicData();
        initView();
    }

    @Override
    protected boolean onFlingFinish() {
        // Only the first tab closes the screen on a fling; on other tabs this returns false and
        // the activity stays open.
        boolean finish = false;
        int current = mTabview.getCurrentItem();
        if (current == 0) {
            finish = true;
            onActionBarBackClick();
        }
        return finish;
    }

    private void initView() {
        mTabview = (TabView) findViewById(R.id.view_tabview);

        for (int i = 0; i < ALBUM_COUNT; i++) {
            mMusicAlbums[i] = new ViewMusicAlbum(this);
        }

        String[] titles = getResources().getStringArray(R.array.album_array);
        mTabview.initTabs(titles);

        mTabview.setAdapter(new TYContentPageAdapter(mTYContentViewGeter));

        // Album 0 is prepared eagerly with its slice; the other albums stay uninitialised until
        // their tab is selected.
        mMusicAlbums[0].init(0, mSeparate[0], mListMusics.subList(mSeparate[0], mSeparate[1]));


        mTabview.setOnTabSelectListener(new TabView.OnTabSelectListener() {
            @Override
            public void onTabSelect(int selectedIndex) {
                // The isInited check keeps a revisited tab from being initialised a second time.
                if (!mMusicAlbums[selectedIndex].isInited()) {
                    mMusicAlbums[selectedIndex].init(selectedIndex,
                            mSeparate[selectedIndex], mListMusics.subList(mSeparate[selectedIndex], mSeparate[selectedIndex + 1]));
                }

            }
        });
    }

    private void initMusicData() {
        // IO and JSON errors are only printed, so the code after the try still runs with whatever
        // entries were added.
        try {

            String jsonText = FileUtils.readInStream(getAssets().open("musiclist.txt"));

            // A null read ends the method early, which also skips the MusicPlayManager setup
            // below.
            if (jsonText == null) {
                return;
            }

            JSONArray jsonArray = new JSONArray(jsonText);
            // Each JSON object must carry all seven keys read below. Otherwise getString throws
            // and parsing stops there, keeping the entries added so far.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                MusicInfo entity = new MusicInfo();
                entity.id = i;
                entity.chineseName = jsonObject.getString("chineseName");
                entity.englishName = jsonObject.getString("englishName");
                entity.artist = jsonObject.getString("artist");
                entity.position = jsonObject.getString("position");
                entity.duration = jsonObject.getString("duration");
                entity.url = jsonObject.getString("url");
                entity.url320k = jsonObject.getString("320kurl");
                mListMusics.add(entity);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The shared player manager gets the list, album count and boundaries only while it
        // reports no list as inited.
        if (!MusicPlayManager.getInstance().isMusicListInited()) {
            MusicPlayManager.getInstance().initMusicList(mListMusics, ALBUM_COUNT, mSeparate);
        }
    }

    /**
     * Instance field set when the activity is constructed, so it exists before initView passes it
     * to the adapter. getView hands back the album page for each index.
     */
    TYContentPageAdapter.TYContentViewGeter mTYContentViewGeter = new TYContentPageAdapter.TYContentViewGeter() {
        @Override
        public View getView(int index) {
            return mMusicAlbums[index];
        }

        @Override
        public int indexOf(View view) {
            int index = 0;
            return index;
        }

        @Override
        public int getCount() {
            return ALBUM_COUNT;
        }
    };

    //下载音乐已保存AlertDialog
    private final static String NO_MORE_TIPS_TAG = "music_download_nomore_tips_tag";
    AlertDialog mTipDialog;

    /**
     * A dialog still showing is dismissed first, even when tips are turned off, so at most one tip
     * dialog is on screen.
     */
    public void showDownloadOKDialog(MusicInfo info) {
        SharedPreferences preferences = SystemContext.getInstance().getSettingPreferences();
        boolean noTip = preferences.getBoolean(NO_MORE_TIPS_TAG, false);
        if(mTipDialog != null && mTipDialog.isShowing()){
            mTipDialog.dismiss();
        }
        if (!noTip) {
            // If the activity is already destroyed, the dialog is not built and only a debug line
            // is logged.
            if(isActivityDestroy()){
                LogUtil.d("tysitedebug", "ViewMusicAlbum activity is destroyed");
            }else {
                String message = "已下载完成："
                    + "\n" + MusicDlndManager.getInstance().getMusicFileName(info) +
                    "\n文件保存在：\n" + MusicDlndManager.getInstance().getMusicDownloadPath();
                mTipDialog = new AlertDialog.Builder(MusicBoxActivity.this, R.style.Theme_Dialog).setMessage(message)
                    .setPositiveButton(getString(R.string.iknow), null)
                    .setNegativeButton(getString(R.string.no_more_tip), new DialogInterface.OnClickListener() {
                        // Stores the opt-out flag, so later calls show nothing; the positive
                        // button just closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                            SystemContext.getInstance().getSettingPreferences().edit().putBoolean(NO_MORE_TIPS_TAG, true).apply();
                        }
                    }).create();
                mTipDialog.setCancelable(true);
                mTipDialog.setCanceledOnTouchOutside(true);
                mTipDialog.show();
            }
        }
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Every album was constructed in initView, so destroy is called on all three, including
        // albums never initialised.
        for (int i = 0; i < ALBUM_COUNT; i++) {
            mMusicAlbums[i].destroy();
        }
        super.onDestroy();
    }

}
