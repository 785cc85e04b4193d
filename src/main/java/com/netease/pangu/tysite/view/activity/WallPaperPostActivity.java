/*
 * Full-screen pager over the wallpaper list held in a static field of WallPaperThumbActivity,
 * opened at the "click_position" extra. Each page loads its poster through ImageLoader, and
 * imageLoadListener toggles that page's loading and failure overlays, finding the page by a view
 * id equal to its position. A long press slides up a function area over a dimmed background. From
 * there the current page can be drawn into a bitmap and set as the system wallpaper on a worker
 * thread, or the cached image file can be copied to a download folder on external storage and
 * announced to the media scanner. Tapping hides the area, and a tap while it is hidden closes the
 * activity.
 */
package com.netease.pangu.tysite.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.netease.analytics.StatAgent;
import com.netease.pangu.tysite.AppConfig;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.channel.ChannelUtil;
import com.netease.pangu.tysite.image.ImageLoader;
import com.netease.pangu.tysite.po.WallpaperItem;
import com.netease.pangu.tysite.utils.CachedFileHelper;
import com.netease.pangu.tysite.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wallpaper poster activity.
 */
public class WallPaperPostActivity extends Activity {

    // post pager to display poster
    private ViewPager posterPager;

    /**
     * Button panel that slides in from the bottom. Its visibility is the one piece of state that
     * decides whether a tap hides the panel or closes the screen.
     */
    private RelativeLayout functionArea;

    private Button setWallpaperButton;

    private Button saveAlbumButton;

    private Button cancelButton;

    /**
     * Dimming layer faded in behind the function area.
     */
    private ImageView backgroundView;
    
    // posters
    private List<WallpaperItem> posters = new ArrayList<WallpaperItem>();

    // pager adapter
    private PosterPagerAdapter pagerAdapter;

    /**
     * Index of the page shown first, from the "click_position" intent extra, default 0.
     */
    private int clickPosition;

    /**
     * Computed once when the class loads; saved posters go under tianyu/download on external
     * storage.
     */
    private static final String wallpaperDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/tianyu/download/";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_poster);
        StatAgent.init(this, "YOUR_APP_KEY", ChannelUtil.getChannel(this), "Download");
        initViews();
    }

    private void initViews() {
        posterPager = (ViewPager) findViewById(R.id.vp_poster);

        functionArea = (RelativeLayout) findViewById(R.id.rl_function_area);
        setWallpaperButton = (Button) findViewById(R.id.btn_set_wallpaper);
        saveAlbumButton = (Button) findViewById(R.id.btn_save_album);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
        
        // Both start hidden, so the first tap on a page closes the screen until a long press opens
        // the panel.
        functionArea.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
        
        setWallpaperButton.setOnClickListener(functionClickListener);
        saveAlbumButton.setOnClickListener(functionClickListener);
        // One listener serves all three buttons and dispatches on the view id.
        cancelButton.setOnClickListener(functionClickListener);

        // The field now refers to the same list object as WallPaperThumbActivity's static field,
        // replacing the empty ArrayList. An empty list gives zero pages.
        posters = WallPaperThumbActivity.wallpaperList;
        clickPosition = getIntent().getIntExtra("click_position", 0);

        pagerAdapter = new PosterPagerAdapter();
        posterPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive, so at most three page views exist at once; lookups by
        // position only find those.
        posterPager.setOffscreenPageLimit(1);
        posterPager.setCurrentItem(clickPosition);
        
        posterPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFunctionAreaVisible()) {
                    hideFunctionArea();
                }
                // Returning false leaves the touch for the pager, so swiping still works while the
                // panel is being hidden.
                return false;
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.getInstance().onResume();
    }

    // post pager adapter
    private class PosterPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return posters.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // match.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View posterView = LayoutInflater.from(WallPaperPostActivity.this).inflate(
                    R.layout.view_wallpaper_poster_item, null);
            // The position becomes the view id. findPosterView and the set-wallpaper handler both
            // locate a page through posterPager.findViewById(position).
            posterView.setId(position);
            
            ImageView posterImgView = (ImageView) posterView.findViewById(R.id.iv_poster);

            // Uses ViewPager.LayoutParams so the page fills the pager.
            LayoutParams params = new LayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            posterView.setLayoutParams(params);

            ((ViewPager) container).addView(posterView);

            // The listener receives the poster string back and maps it to a page through
            // findPosterView, not through the view argument.
            ImageLoader.getInstance().displayImage(posters.get(position).poster, posterImgView, R.color.wallpaper_default_back_color, imageLoadListener);
            
            // A tap first dismisses an open panel; only a tap with the panel hidden closes the
            // activity.
            posterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFunctionAreaVisible()) {
                        hideFunctionArea();
                    } else {
                        finish();
                    }
                }
            });

            posterView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isFunctionAreaVisible()) {
                        hideFunctionArea();
                    } else {
                        showFunctionArea();
                    }
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
            
            return posterView;
        }

        /**
         * Removes the view that instantiateItem added, which is also the key object passed back
         * here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// The current page is read at click time. It serves both as an index into posters and
        	// as the view id of that page.
        	final int position = posterPager.getCurrentItem();
            switch (view.getId()) {
                case R.id.btn_set_wallpaper:
                    final View posterView = posterPager.findViewById(position);
                    // The view is captured here on the UI thread; only the WallpaperManager calls
                    // run on the new thread.
                    final Bitmap bitmap = captureView(posterView);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String message;
                            // A null bitmap means no page view had this id or the bitmap could not
                            // be allocated.
                            if (bitmap == null) {
                            	message = getString(R.string.wallpaper_decodefile_fail);
                            } else {
                                // set wallpaper as bitmap
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(WallPaperPostActivity.this);
                                DisplayMetrics dm = AppConfig.getInstance().getDisplayMetrics();
                                try {
                                    // Hints that the wallpaper should be sized to the display
                                    // before the bitmap is applied.
                                    wallpaperManager.suggestDesiredDimensions(dm.widthPixels, dm.heightPixels);
                                    wallpaperManager.setBitmap(bitmap);
                                    message = getString(R.string.wallpaper_set_wallpaper_success);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    message = getString(R.string.wallpaper_set_wallpaper_error);
                                }
                            }
                            final String toastMessage = message;
                            // Toasts are posted back to the UI thread. The message is copied into
                            // a final local so the inner Runnable can capture it.
                            runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(toastMessage, Gravity.CENTER, 0);
								}});
                        }
                    }).start();
                    break;
                case R.id.btn_save_album:
                    // create wallpaper directory if there is no one.
                    if(!CachedFileHelper.isSdCardAvailable()){
                	ToastUtils.showToast(getString(R.string.tips_nosdcard), Gravity.CENTER, 0);
                	break;
                    }
                    File dir = new File(wallpaperDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The source is ImageLoader's cached copy of the poster, so a null result
                    // means the image has not been cached yet.
                    File sourceFile = ImageLoader.getInstance().getCachedFile(posters.get(position).poster);
                    if(sourceFile == null){
                	ToastUtils.showToast(getString(R.string.wallpaper_savewallpaper_exception), Gravity.CENTER, 0);
                	break;
                    }
                    
                    // check if this poster has been saved at the local temp dir, if we find one, should return.
                    String file = CachedFileHelper.findSavedFileName("poster_", posters.get(position).poster, dir);
                    // A non-null name means a matching "poster_" file is already in dir; a dialog
                    // names it and nothing is copied.
                    if(file != null){
                	String msg = "这张壁纸已保存在"+file;
                	AlertDialog ad = (new AlertDialog.Builder(WallPaperPostActivity.this))
                		.setMessage(msg)
                		.setPositiveButton(getString(R.string.iknow), null)
                		.create();
                	// Removes the dialog's title bar; this has to happen before show.
                	ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	ad.setCancelable(true);
                	ad.setCanceledOnTouchOutside(true);
                	ad.show();
                    	
                	break;
                    }
                    
                    // The name is built from the same "poster_" prefix and poster string used in
                    // the lookup above.
                    file = CachedFileHelper.createFileName("poster_", posters.get(position).poster, dir);
                    File targetFile = new File(dir, file);

                    // copyFile shows its own success dialog. Failures there show a message and
                    // remove the partial file.
                    copyFile( sourceFile, targetFile);
                    
                    // broadcast the saved file
                    String targetFilePath = targetFile.getAbsolutePath();
                    // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file
                    // so gallery apps can list it.
                    Uri uri = Uri.fromFile(new File(targetFilePath));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    break;
                case R.id.btn_cancel:
                    hideFunctionArea();
                    break;
            }
        }
    };

    private void showFunctionArea() {
        backgroundView.setVisibility(View.VISIBLE);
        functionArea.setVisibility(View.VISIBLE);
        
        // Slides from one panel height below its resting place up into view. The background fades
        // from transparent to 0.5 alpha over the same 300 ms, and fillAfter keeps both end states.
        TranslateAnimation areaAnim = new TranslateAnimation(0,0,functionArea.getHeight(),0);
        areaAnim.setDuration(300);
        areaAnim.setFillAfter(true);
        
        AlphaAnimation bgAnim = new AlphaAnimation(0,0.5f);
        bgAnim.setDuration(300);
        bgAnim.setFillAfter(true);
        
        functionArea.startAnimation(areaAnim);
        backgroundView.startAnimation(bgAnim);
    }

    private void hideFunctionArea() {
        // Slides down by the panel's height. Both views become GONE only when the animation ends,
        // so isFunctionAreaVisible still returns true during the 300 ms slide.
        TranslateAnimation areaAnim = new TranslateAnimation(0, 0, 0, functionArea.getHeight());
        areaAnim.setDuration(300);
        areaAnim.setFillAfter(false);
        areaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundView.setVisibility(View.GONE);
                functionArea.setVisibility(View.GONE);
            }
        });
        
        // Fades the dim layer from 0.35 alpha to transparent alongside the slide.
        AlphaAnimation bgAnim = new AlphaAnimation(0.35f,0);
        bgAnim.setDuration(300);
        bgAnim.setFillAfter(true);
        
        functionArea.startAnimation(areaAnim);
        backgroundView.startAnimation(bgAnim);
   }

    private boolean isFunctionAreaVisible() {
        return functionArea.getVisibility() == View.VISIBLE;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, painting its background or
     * plain white first. It returns null for a null view or when allocation throws
     * OutOfMemoryError. A 1080x1920 view needs 1080*1920*4 = 8,294,400 bytes.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmap;
            }
            final Canvas canvas = new Canvas(bitmap);
            final Drawable backgroundDrawable = view.getBackground();
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Copies through a buffer until read returns -1, then shows a dialog naming the destination
     * path. Both streams are closed in finally, whatever the outcome.
     */
    private void copyFile(File src, File dest) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(src);
            output = new FileOutputStream(dest);
            // Reads 512 bytes at a time, so a 1 MB file (1,048,576 bytes) takes 2048 reads.
            byte[] buf = new byte[512];
            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            
            String msg = "壁纸已下载到" + dest.getAbsolutePath();
        	AlertDialog ad = (new AlertDialog.Builder(WallPaperPostActivity.this))
            		.setMessage(msg)
            		.setPositiveButton(getString(R.string.iknow), null)
            		.create();
            	ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
            	ad.setCancelable(true);
            	ad.setCanceledOnTouchOutside(true);
            	ad.show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dest.delete();
            ToastUtils.showToast(getString(R.string.wallpaper_savewallpaper_exception), Gravity.CENTER, 0);
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
            ToastUtils.showToast(getString(R.string.wallpaper_savewallpaper_exception), Gravity.CENTER, 0);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Each of the four callbacks looks up the page for the poster string and sets its two
     * overlays. The loading overlay shows at start; both are hidden on success; the failure
     * overlay shows on failure or cancel. A page not currently in the pager is left alone.
     */
    private ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String poster, View view) {
            View parent = findPosterView(poster);
            if(parent != null){
        	LinearLayout llLoading = (LinearLayout)parent.findViewById(R.id.ll_loading);
                LinearLayout llLoadfail = (LinearLayout)parent.findViewById(R.id.ll_loadfail);
                llLoading.setVisibility(View.VISIBLE);
                llLoadfail.setVisibility(View.INVISIBLE);
            }
        }
        

        @Override
        public void onLoadingComplete(String poster, View view, Bitmap loadedImage) {
            View parent = findPosterView(poster);
            if(parent != null){
        	LinearLayout llLoading = (LinearLayout)parent.findViewById(R.id.ll_loading);
                LinearLayout llLoadfail = (LinearLayout)parent.findViewById(R.id.ll_loadfail);
                llLoading.setVisibility(View.INVISIBLE);
                llLoadfail.setVisibility(View.INVISIBLE);
            }
        }
        
        @Override
        public void onLoadingFailed(String poster, View view, FailReason failReason) {
            View parent = findPosterView(poster);
            if(parent != null){
        	LinearLayout llLoading = (LinearLayout)parent.findViewById(R.id.ll_loading);
                LinearLayout llLoadfail = (LinearLayout)parent.findViewById(R.id.ll_loadfail);
                llLoading.setVisibility(View.INVISIBLE);
                llLoadfail.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            View parent = findPosterView(imageUri);
            if(parent != null){
        	LinearLayout llLoading = (LinearLayout)parent.findViewById(R.id.ll_loading);
                LinearLayout llLoadfail = (LinearLayout)parent.findViewById(R.id.ll_loadfail);
                llLoading.setVisibility(View.INVISIBLE);
                llLoadfail.setVisibility(View.VISIBLE);
            }            
        }};
        
	/**
	 * Scans the whole list without stopping, so when a poster string appears twice the last index
	 * wins; for posters [a, b, a], "a" gives index 2. Returns null when nothing matches or that
	 * page is not attached.
	 */
	private View findPosterView(String poster) {
	    View parent = null;
	    int idx = -1;
	    for(int i = 0; i < posters.size();i++){
	    	if (posters.get(i).poster.equals(poster)){
	    	    idx = i;
	    	}
	    }
	    if (idx >= 0){
	        parent = posterPager.findViewById(idx);
	    }
	    return parent;
	}
}
