/*
 * Lets page JavaScript, under the name "VideoHelper", play a video from a plain URL, from a URL
 * with metadata, or through YoukuVideoActivity. The metadata path builds a VideoDlndInfo from
 * author, subtitle, news URL and type held per instance. Native code sets those through
 * setVideoNewsInfo and setVideoType, and they only take effect if set before the page calls
 * playWidthVideoInfo. playFromCG is a native-only variant using fixed defaults plus a news id.
 * getInstance keeps a lazily created shared instance, separate from the instances addToWebView
 * creates.
 */
package com.netease.pangu.tysite.jshelper;

import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.po.VideoDlndInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;
import com.netease.pangu.tysite.view.activity.VideoActivity;
import com.netease.pangu.tysite.view.activity.web.YoukuVideoActivity;

public class VideoHelperJsInterface {
    /**
     * Keeps the first context passed to getInstance; later calls with another context return the
     * same instance and the original context.
     */
    private static VideoHelperJsInterface mInstance;
    private Context mContext;

    private static final String DEFAULT_AUTHOR = "天谕官方";
    private String mVideoAuthor = DEFAULT_AUTHOR;
    private String mVideoSubTitle = "";
    private String mVideoNewsUrl = "";
    /**
     * The default 2 matches the type that playFromCG always uses.
     */
    private int mVideoType = 2;

    public VideoHelperJsInterface(Context context) {
        this.mContext = context;
    }

    public static VideoHelperJsInterface getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new VideoHelperJsInterface(mContext);
        }
        return mInstance;
    }

    @JavascriptInterface
    public void play(String url) {
        LogUtil.d("tysitedebug", "js-play=" + url);
        if (!HttpUpDownUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showToast(mContext.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            VideoActivity.show(mContext, url);
        }
    }

    @JavascriptInterface
    public void playWidthVideoInfo(String videoRawUrl, String imageUrl, String title) {
        VideoDlndInfo videoDlndInfo = new VideoDlndInfo();
        videoDlndInfo.setAuthor(mVideoAuthor);
        videoDlndInfo.setSubTitle(mVideoSubTitle);
        videoDlndInfo.setNewsUrl(mVideoNewsUrl);
        videoDlndInfo.setImgUrl(imageUrl);
        videoDlndInfo.setTitle(title);
        videoDlndInfo.setType(mVideoType);
        videoDlndInfo.setTime(System.currentTimeMillis() + "");
        videoDlndInfo.setOriginalVideoUrl(videoRawUrl);
        videoDlndInfo.setVideoUrl(VideoActivity.getHighQualityVideo(videoRawUrl));
        VideoActivity.show(mContext, VideoActivity.getLowQualityVideo(videoRawUrl), videoDlndInfo);
    }

    /**
     * Has no JavascriptInterface annotation, so pages cannot call it, and it ignores the
     * per-instance author, subtitle, news URL and type.
     */
    public void playFromCG(String videoRawUrl, String imageUrl, String title, String newsId) {
        VideoDlndInfo videoDlndInfo = new VideoDlndInfo();
        videoDlndInfo.setAuthor(DEFAULT_AUTHOR);
        videoDlndInfo.setSubTitle("");
        videoDlndInfo.setNewsUrl("");
        videoDlndInfo.setImgUrl(imageUrl);
        videoDlndInfo.setTitle(title);
        videoDlndInfo.setType(2);
        videoDlndInfo.setTime(System.currentTimeMillis() + "");
        videoDlndInfo.setOriginalVideoUrl(videoRawUrl);
        videoDlndInfo.setVideoUrl(VideoActivity.getHighQualityVideo(videoRawUrl));
        videoDlndInfo.setNewsId(newsId);
        VideoActivity.show(mContext, VideoActivity.getLowQualityVideo(videoRawUrl), videoDlndInfo);
    }

    public void setVideoNewsInfo(String videoAuthor, String subTitle, String newsUrl) {
        // Blank values reset each field to its default instead of keeping the previous one; for
        // example, (null, "x", "") gives DEFAULT_AUTHOR, "x" and "".
        if (!StringUtil.isBlank(videoAuthor)) {
            mVideoAuthor = videoAuthor;
        } else {
            mVideoAuthor = DEFAULT_AUTHOR;
        }
        if (!StringUtil.isBlank(subTitle)) {
            mVideoSubTitle = subTitle;
        } else {
            mVideoSubTitle = "";
        }
        if (!StringUtil.isBlank(newsUrl)) {
            mVideoNewsUrl = newsUrl;
        } else {
            mVideoNewsUrl = "";
        }
    }

    public void setVideoType(int videoType) {
        this.mVideoType = videoType;
    }

    @JavascriptInterface
    public void playYoukuVideo(String url) {
        // Same connectivity check as play; playWidthVideoInfo has none.
        if (!HttpUpDownUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showToast(mContext.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            YoukuVideoActivity.show(mContext, url);
        }
    }

    public static VideoHelperJsInterface addToWebView(Context mContext, WebView webView) {
        // Each call makes a new instance that is not stored in mInstance, so getInstance does not
        // return it.
        VideoHelperJsInterface jsInterface = new VideoHelperJsInterface(mContext);
        webView.addJavascriptInterface(jsInterface, "VideoHelper");
        return jsInterface;
    }
}
