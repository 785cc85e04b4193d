/*
 * Lets page JavaScript start video playback through an object registered under the name
 * "VideoHelper". play and playYoukuVideo check the network, then open a player or show a toast.
 * playWidthVideoInfo builds a VideoDlndInfo from the author, subtitle, news URL and type stored
 * earlier by setVideoNewsInfo and setVideoType. It then opens VideoActivity with the low-quality
 * URL while the info carries the high-quality one. playFromCG does the same from Java arguments
 * with fixed defaults plus a news id.
 */
package com.netease.pangu.tysite.web;

import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.VideoActivity;
import com.netease.pangu.tysite.toolbox.model.VideoDlndInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.LogUtil;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.ToastUtil;

public class VideoHelperJsInterface {
	private static final String DEFAULT_AUTHOR="天谕官方";
	private Context mContext;
	/**
	 * Defaults used until setVideoNewsInfo or setVideoType replace them; playWidthVideoInfo reads
	 * these fields on each call, so the setters must run before the page calls it.
	 */
	private String mVideoAuthor=DEFAULT_AUTHOR;
	private String mVideoSubTitle="";
	private String mVideoNewsUrl="";
	private int mVideoType=2;

	public VideoHelperJsInterface(Context context) {
		super();
		this.mContext = context;
	}
	
	@JavascriptInterface
	public void play(String url){
		LogUtil.d("tysitedebug", "js-play="+url);
		// Without a network, only a short centered toast is shown and no player starts.
		if (!HttpUpDownUtil.isNetworkAvailable(mContext)) {
			ToastUtil.showToast(mContext.getString(R.string.error_network),Gravity.CENTER,Toast.LENGTH_SHORT);
		} else {
			VideoActivity.show(mContext, url);
		}		
	}
	
	@JavascriptInterface
	public void playWidthVideoInfo(String url,String imgUrl,String title){
		VideoDlndInfo videoDlndInfo=new VideoDlndInfo();
		videoDlndInfo.setAuthor(mVideoAuthor);
		videoDlndInfo.setSubTitle(mVideoSubTitle);
		videoDlndInfo.setNewsUrl(mVideoNewsUrl);				
		videoDlndInfo.setImgUrl(imgUrl);
		videoDlndInfo.setTitle(title);
		videoDlndInfo.setType(mVideoType);
		// The timestamp is stored as the current time in milliseconds, written as a decimal
		// string.
		videoDlndInfo.setTime(System.currentTimeMillis()+"");
		
		
		videoDlndInfo.setOriginalVideoUrl(url);
		// The info keeps the original URL and the high-quality variant, while playback itself
		// starts from the low-quality variant derived from the same URL.
		videoDlndInfo.setVideoUrl(VideoActivity.getHighQualityVideo(url)); // 高清无水印视频
		String lowQualityVideoUrl = VideoActivity.getLowQualityVideo(url);
		VideoActivity.show(mContext, lowQualityVideoUrl,videoDlndInfo); // 低清无水印视频地址
	}
	
	public void playFromCG(String videoUrl,String imgUrl,String title,String newsId){
		VideoDlndInfo videoDlndInfo=new VideoDlndInfo();
		videoDlndInfo.setAuthor(DEFAULT_AUTHOR);
		videoDlndInfo.setSubTitle("");
		videoDlndInfo.setNewsUrl("");
		videoDlndInfo.setImgUrl(imgUrl);
		videoDlndInfo.setTitle(title);
		videoDlndInfo.setType(2);
		videoDlndInfo.setTime(System.currentTimeMillis()+"");
		videoDlndInfo.setOriginalVideoUrl(videoUrl);
		videoDlndInfo.setVideoUrl(VideoActivity.getHighQualityVideo(videoUrl)); // 高清无水印视频
		videoDlndInfo.setNewsId(newsId);
		String lowQualityVideoUrl = VideoActivity.getLowQualityVideo(videoUrl);
		VideoActivity.show(mContext, lowQualityVideoUrl,videoDlndInfo); // 低清无水印视频地址
	}
	
	/**
	 * A blank argument resets its field to the default instead of keeping the previous value, e.g.
	 * passing "" for author restores DEFAULT_AUTHOR.
	 */
	public void setVideoNewsInfo(String author,String subTitle,String newsUrl){
		if(!StringUtil.isBlank(author)){
			mVideoAuthor=author;
		}else{
			mVideoAuthor=DEFAULT_AUTHOR;
		}
		if(!StringUtil.isBlank(subTitle)){
			mVideoSubTitle=subTitle;
		}else{
			mVideoSubTitle="";
		}
		if(!StringUtil.isBlank(newsUrl)){
			mVideoNewsUrl=newsUrl;
		}else{
			mVideoNewsUrl="";
		}
	}
	
	public void setVideoType(int videoType){
		mVideoType=videoType;
	}
	
	@JavascriptInterface
	public void playYoukuVideo(String url){
		if (!HttpUpDownUtil.isNetworkAvailable(mContext)) {
			ToastUtil.showToast(mContext.getString(R.string.error_network),Gravity.CENTER,Toast.LENGTH_SHORT);
		} else {
			YoukuVideoActivity.show(mContext, url);
		}
	}
	
	
	/**
	 * Registers a new helper on the WebView and returns it, so the caller can set video info on
	 * the same instance the page calls.
	 */
	public static VideoHelperJsInterface addToWebView(Context context,WebView webview){	
		VideoHelperJsInterface helper=new VideoHelperJsInterface(context);		
		webview.addJavascriptInterface(helper, "VideoHelper");
		return helper;
	}
	
}
