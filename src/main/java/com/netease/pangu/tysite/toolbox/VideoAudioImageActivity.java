/*
 * Shows a three-tab screen for videos, music and wallpapers on top of TabActivity.
 * getViewPagerView creates each tab's view on first request and reuses it afterwards, and init
 * plus each tab selection report an analytics event for the tab. Finishing destroys the music view
 * if it was created.
 */
package com.netease.pangu.tysite.toolbox;

import android.view.View;
import android.view.ViewGroup;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.common.TabActivity;
import com.netease.pangu.tysite.toolbox.view.ViewMusicBox;
import com.netease.pangu.tysite.toolbox.view.ViewVideos;
import com.netease.pangu.tysite.toolbox.view.ViewWallPaperThumb;

public class VideoAudioImageActivity extends TabActivity {
    ViewWallPaperThumb mViewWallPaper;
    ViewVideos mViewVideos;
    ViewMusicBox mViewMusicBox;

    @Override
    protected void onLeftActionButtonClick() {
        finish();
    }

    /**
     * Only the music view is destroyed, after super.finish, and only if that tab was ever built.
     */
    @Override
    public void finish() {
        super.finish();
        if (mViewMusicBox != null) {
            mViewMusicBox.destroy();
        }
    }

    @Override
    protected String[] getTitles() {
        return new String[]{"视频", "音乐", "壁纸"};
    }

    /**
     * Each position's view is created once and cached in its field; positions other than 0 to 2
     * return null.
     */
    @Override
    protected View getViewPagerView(int position) {
        ViewGroup view = null;
        if (position == 0) {
            if (mViewVideos == null) {
                mViewVideos = new ViewVideos(this);
            }
            view = mViewVideos;
        } else if (position == 1) {
            if (mViewMusicBox == null) {
                mViewMusicBox = new ViewMusicBox(this);
            }
            view = mViewMusicBox;
        } else if (position == 2) {
            if (mViewWallPaper == null) {
                mViewWallPaper = new ViewWallPaperThumb(this);
            }
            view = mViewWallPaper;
        }
        return view;
    }

    @Override
    protected void onTabSelected(int position) {
        trackEvent(position);
    }

    @Override
    protected void init() {
        // Reports the event for position 0, the first tab.
        trackEvent(0);
    }

    /**
     * Maps a tab position to its event name; any other position sends nothing.
     */
    private void trackEvent(int position) {
        switch (position) {
            case 0:
                SystemContext.getInstance().trackEvent("box_video_c");
                break;
            case 1:
                SystemContext.getInstance().trackEvent("box_music_c");
                break;
            case 2:
                SystemContext.getInstance().trackEvent("box_paper_c");
                break;
            default:
                break;
        }
    }
}
