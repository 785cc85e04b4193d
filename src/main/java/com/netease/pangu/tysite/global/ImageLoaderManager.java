/*
 * Configures the Universal Image Loader singleton once and shows images in ImageViews, using a
 * bitmap already in the memory or disk cache before it starts an asynchronous load. The static
 * loader reference that every instance method reads is captured when getInstance creates the only
 * instance. initImageLoader has to run before any load so the library has a disk cache, default
 * options and thread settings. The display methods first look in the memory cache by key prefix,
 * then decode a disk-cached file synchronously. Only when both miss do they call displayImage,
 * with placeholder options built from the caller's arguments.
 */
package com.netease.pangu.tysite.global;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.FileUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载管理器
 *
 */
public class ImageLoaderManager {
	private Context mContext;
	private static ImageLoaderManager mInstance = null;
	/**
	 * Library loader shared by all calls, assigned when getInstance creates the first instance.
	 */
	static ImageLoader mImageLoader = null;
	/**
	 * The library keys memory-cached bitmaps as the URI, this separator and a size suffix, so a
	 * prefix match finds every cached size of one image.
	 */
	private static final String URI_AND_SIZE_SEPARATOR = "_";
	/**
	 * 单例模式获得图片加载管理器实例
	 * @return
	 */
	public static ImageLoaderManager getInstance() {
		// The first call creates the manager and captures the library singleton, so later calls
		// return the same pair.
		if (mInstance == null) {
			mInstance = new ImageLoaderManager();
			mImageLoader = ImageLoader.getInstance();
		}
		return mInstance;
	}
	
	private ImageLoaderManager() {
		
	}

	/**
	 * 初始化图片加载工具<br>
	 *
	 * 加载中的过程中显示什么图片 <br>
	 * 加载的时候发生错误显示什么图片 <br>
	 * 空uri显示什么图片 <br>
	 * 设置缓存图片 <br>
	 * 运行的线程的优先级是否是低优先级 <br>
	 * 生成 uri图片文件名按Md5加密的格式来生成<br>
	 * 硬盘缓存为总容量的1/8，至少256M
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// Once the library is configured, later calls return here, keeping the first configuration
		// and leaving mContext as it was.
		if(ImageLoader.getInstance().isInited()){
			return;
		}
		mContext = context;
		File cacheDir = null;
		// The cache directory comes from SystemContext, on external storage when it is present and
		// on internal storage otherwise.
		if(FileUtils.hasExternalStorate()){
			cacheDir = new File(SystemContext.getInstance().getExternalCachePath());
		}else{
			cacheDir = new File(SystemContext.getInstance().getInternalCachePath());
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_default)//设置图片下载期间显示的图
				.showImageForEmptyUri(R.drawable.banner_default)//设置图片Uri为空或是错误的时候显示的图
				.showImageOnFail(R.drawable.banner_default)//设置图片加载或解码过程中发生错误显示的图
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.build();

		long diskCacheSize = 0;
		DiskCache diskCache;

		try {
			diskCacheSize = FileUtils.getSDTotalSize();

			// A reported total size of zero selects an unbounded cache, so no LRU cache is built
			// with a zero limit.
			if(diskCacheSize==0){
				diskCache = new UnlimitedDiskCache(cacheDir);
			}else{
				// The limit is one eighth of total storage but at least 256 MB, and at most 2000
				// files. For example, 16 GB total gives a 2 GB limit, while 1 GB total gives 128
				// MB, which is raised to 256 MB.
				diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(),diskCacheSize/8 < 256 * 1024 * 1024 ? 256 * 1024 * 1024: diskCacheSize/8, 2000);
			}
		} catch (Exception e) {
			// If sizing the storage or opening the LRU cache throws, an unbounded cache in the
			// same directory is used instead, so initialization still completes.
			diskCache = new UnlimitedDiskCache(cacheDir);
			e.printStackTrace();
		}

		// Load threads run below normal priority, and LIFO order serves the most recent request
		// first, such as rows that have just scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY -2)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(diskCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * 如果有缓存则显示图片
	 * @param imgURL
	 * @param imageView
	 * @return 返回cache的bitmap
	 */
	private Bitmap showImageIfExist(String imgURL, ImageView imageView) {
		// Gives a cache hit to the view at once, and returns null when the caller must start a
		// real load.
		Bitmap bitmap = getCachedBitmapFromDiskOrCache(imgURL);
		if (bitmap != null){
			imageView.setImageBitmap(bitmap);
		}
		return bitmap;
	}

	/**
	 * Gets a bitmap without the network: memory cache first, then a synchronous decode of the
	 * disk-cached file on the calling thread. It returns null for a blank URL or when neither
	 * cache holds the image.
	 */
	public Bitmap getCachedBitmapFromDiskOrCache(String imgURL){
		Bitmap bitmap = null;
		if (StringUtil.isBlank(imgURL)) {
			bitmap = null;
		} else {
			bitmap = getCachedBitmap(imgURL);
			if (bitmap == null) {
				File file = getCachedFile(imgURL);
				if (file != null) {
					// loadImageSync uses the default options, which cache in memory, so a later
					// lookup for the same URL can hit the memory cache.
					bitmap	= mImageLoader.loadImageSync(imgURL);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 显示图片
	 * @param imgUrl 图片地址
	 * @param imageView 图片显示的imgView
	 * @param defaultImgResourceID 默认显示的imgview图片
	 * @param isMemoryCache 是否在内存中缓存
	 */
	public void display(String imgUrl, ImageView imageView, int defaultImgResourceID, boolean isMemoryCache) {
		// A blank URL shows the caller's default resource directly. A missing resource is only
		// logged, and the view keeps its current image.
		if(StringUtil.isBlank(imgUrl)){
			Drawable blankDrawable;
			try {
				blankDrawable = SystemContext.getInstance().getContext().getResources().getDrawable(defaultImgResourceID);
				imageView.setImageDrawable(blankDrawable);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}else{
			Bitmap cacheBitmap = showImageIfExist(imgUrl, imageView);
			// A cache hit is already on screen, so no asynchronous load is started.
			if(cacheBitmap == null){
				// Options are built for each call so the placeholder and memory caching follow the
				// caller's arguments rather than the defaults set at initialization.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(defaultImgResourceID)//设置图片下载期间显示的图
						.showImageForEmptyUri(defaultImgResourceID)//设置图片Uri为空或是错误的时候显示的图
						.showImageOnFail(defaultImgResourceID)//设置图片加载或解码过程中发生错误显示的图
						.cacheInMemory(isMemoryCache)//设置下载的图片是否缓存在内存中
						.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
						.build();
				mImageLoader.displayImage(imgUrl, imageView, options);
			}
		}
	}

	/**
	 * 显示图片
	 * @param imgUrl 图片地址
	 * @param imageView 图片显示的imgView
	 * @param defaultImgResourceID 默认显示的imgview图片
	 * @param isMemoryCache 是否在内存中缓存
	 * @param loadingListener 图片加载监听器
	 */
	public void display(String imgUrl, ImageView imageView, int defaultImgResourceID, boolean isMemoryCache, ImageLoadingListener loadingListener) {
		// Every path reaches the listener: onLoadingCancelled for a blank URL, an immediate
		// onLoadingComplete on a cache hit, or the library's callbacks otherwise. The listener
		// must therefore be non-null.
		if(StringUtil.isBlank(imgUrl)){
			Drawable blankDrawable;
			try {
				blankDrawable = SystemContext.getInstance().getContext().getResources().getDrawable(defaultImgResourceID);
				imageView.setImageDrawable(blankDrawable);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			loadingListener.onLoadingCancelled(imgUrl, imageView);
		}else{
			Bitmap cacheBitmap = showImageIfExist(imgUrl, imageView);
			if(cacheBitmap != null){
				loadingListener.onLoadingComplete(imgUrl, imageView, cacheBitmap);
			}else{
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(defaultImgResourceID)//设置图片下载期间显示的图
						.showImageForEmptyUri(defaultImgResourceID)//设置图片Uri为空或是错误的时候显示的图
						.showImageOnFail(defaultImgResourceID)//设置图片加载或解码过程中发生错误显示的图
						.cacheInMemory(isMemoryCache)//设置下载的图片是否缓存在内存中
						.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
						.build();
				mImageLoader.displayImage(imgUrl, imageView, options, loadingListener);
			}
		}
	}

	/**
	 * Skips the blank-URL and cache checks and passes the request straight to the library,
	 * optionally with a custom displayer.
	 */
	public void rawDisplay(String imgUrl, ImageView imageView, int defaultImgResourceID, boolean isMemoryCache,ImageLoadingListener loadingListener, BitmapDisplayer bitmapDisplayer){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImgResourceID)//设置图片下载期间显示的图
				.showImageForEmptyUri(defaultImgResourceID)//设置图片Uri为空或是错误的时候显示的图
				.showImageOnFail(defaultImgResourceID)//设置图片加载或解码过程中发生错误显示的图
				.cacheInMemory(isMemoryCache)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true);
		// A null displayer keeps the library's default way of setting the bitmap on the view.
		if(bitmapDisplayer != null){
			builder.displayer(bitmapDisplayer);
		}
		DisplayImageOptions options = builder.build();
		mImageLoader.displayImage(imgUrl, imageView, options, loadingListener);
	}

	/**
	 *
	 * @param imgURL
	 * @return 获的CacheFile,没有缓存就返回null
	 */
	public File getCachedFile(String imgURL) {
		// Looks up the file the disk cache would hold for this URL, and returns null when it is
		// absent.
		return DiskCacheUtils.findInCache(imgURL, mImageLoader.getDiskCache());
	}

	private Bitmap getCachedBitmap(String imgUrl) {
		List<Bitmap> listBitmap = findCachedBitmapsForImageUri(imgUrl, mImageLoader.getMemoryCache());
		// When several sizes are cached, which one is returned depends on the order in which the
		// memory cache yields its keys.
		if(listBitmap != null && listBitmap.size() != 0){
			return listBitmap.get(0);
		}
		return null;
	}


	private List<Bitmap> findCachedBitmapsForImageUri(String imageUri, MemoryCache cache) {
		List<Bitmap> values = new ArrayList<Bitmap>();
		// Scans every key in the memory cache, so the cost grows with the number of cached
		// bitmaps.
		for (String key : cache.keys()) {
			// For example, URI "img" matches keys "img_100x100" and "img_480x800".
			if (key.startsWith(imageUri+URI_AND_SIZE_SEPARATOR)){
				values.add(cache.get(key));
			}
		}
		return values;
	}

}
