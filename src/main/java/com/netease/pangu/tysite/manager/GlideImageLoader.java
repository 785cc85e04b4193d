/*
 * Wraps Glide 3 image requests in a lazily created singleton. Every display method does nothing
 * when the context is null. Otherwise it uses imageRes as the error image (and, in every case but
 * the byte[] round-corner method, also as the placeholder), caches both source and result data on
 * disk, and skips the memory cache when supportMemoryCache is false. The display methods differ in
 * source type (URL string, byte array, resource id), shape transformation (rounded corners,
 * circle, center crop) and fade animation. The listener variants pass Glide's target callbacks on
 * to a LoadListener. The sync methods block on a FutureTarget, and getBitmap delivers a full-size
 * bitmap through a BitmapGetListener.
 */
package com.netease.pangu.tysite.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.UIUtil;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideImageLoader {
    private static GlideImageLoader mInstance;

    public static GlideImageLoader getInstance() {
        if (null == mInstance) {
            mInstance = new GlideImageLoader();
        }
        return mInstance;
    }

    private GlideImageLoader() {

    }

    /**
     * Loads raw image bytes that are already in memory, with a cross-fade and no shape
     * transformation.
     */
    public void display(final Context context, byte[] url, final ImageView imageView, int imageRes, boolean
            supportMemoryCache) {
        // A null context skips the request without an error, leaving the ImageView unchanged.
        if (null != context) {
            Glide.with(context).load(url)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    /**
     * Plain URL load with a cross-fade. Passing false for supportMemoryCache turns into
     * skipMemoryCache(true), so each display decodes from disk or network.
     */
    public void display(final Context context, String url, final ImageView imageView, int imageRes, boolean
            supportMemoryCache) {
        if (null != context) {
            Glide.with(context).load(url)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    /**
     * The dp argument is passed unchanged as the corner radius with a margin of 0. Only the
     * corners named by cornerType are rounded.
     */
    public void display(final Context context, String url, final ImageView imageView, int imageRes, boolean
            supportMemoryCache, int dp, RoundedCornersTransformation.CornerType cornerType) {
        if (null != context) {
            Glide.with(context).load(url)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .bitmapTransform(new RoundedCornersTransformation(context, dp, 0, cornerType))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    /**
     * Same rounded-corner pipeline as the URL overload, but the source is a resource id.
     */
    public void display(final Context context, int resource, final ImageView imageView, int imageRes, boolean
            supportMemoryCache, int dp, RoundedCornersTransformation.CornerType cornerType) {
        if (null != context) {
            Glide.with(context).load(resource)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .bitmapTransform(new RoundedCornersTransformation(context, dp, 0, cornerType))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    /**
     * centerCrop scales the image to fill the ImageView and crops any overflow.
     */
    public void displayCenter(final Context context, String url, final ImageView imageView, int imageRes, boolean
            supportMemoryCache) {
        if (null != context) {
            Glide.with(context).load(url)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .dontAnimate()
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    /**
     * Shows the result with no fade animation, unlike the plain display overloads.
     */
    public void displayNoAnimate(final Context context, String url, final ImageView imageView, int imageRes, boolean
            supportMemoryCache) {
        if (null != context) {
            Glide.with(context).load(url)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    /**
     * The corner radius comes from the common_corner_size dimension, read through
     * UIUtil.getDimenPixel, and all corners are rounded.
     */
    public void displayRoundCorner(final Context context, String url, final ImageView imageView, int imageRes, boolean
            supportMemoryCache) {
        if (null != context) {
            Glide.with(context).load(url)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .bitmapTransform(new RoundedCornersTransformation(context, UIUtil.getDimenPixel(R.dimen
                            .common_corner_size), 0))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    public void displayRoundCorner(final Context context, int resourceId, final ImageView imageView, int imageRes,
                                   boolean supportMemoryCache) {
        if (null != context) {
            Glide.with(context).load(resourceId)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .bitmapTransform(new RoundedCornersTransformation(context, UIUtil.getDimenPixel(R.dimen
                            .common_corner_size), 0))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    /**
     * This byte-array variant sets no placeholder, only the error image, and shows the result
     * without animation.
     */
    public void displayRoundCorner(final Context context, byte[] resourceId, final ImageView imageView, int imageRes,
                                   boolean supportMemoryCache) {
        if (null != context) {
            Glide.with(context).load(resourceId)
                    .error(imageRes)
                    .dontAnimate()
                    .bitmapTransform(new RoundedCornersTransformation(context, UIUtil.getDimenPixel(R.dimen
                            .common_corner_size), 0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }

    /**
     * CropCircleTransformation crops the decoded bitmap to a circle before it is cached as a
     * result and shown.
     */
    public void displayCircle(Context context, String url, ImageView imageView, int imageRes, boolean
            supportMemoryCache) {
        if (null != context) {
            Glide.with(context).load(url)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(imageView);
        }
    }


    /**
     * Uses a GlideDrawableImageViewTarget subclass. Each override calls super first so the
     * ImageView still gets the placeholder, result or error drawable, then passes imageUrl and the
     * view to loadListener. loadListener is dereferenced in every callback, so it must not be
     * null.
     */
    public void displayWithListener(Context context, final String imageUrl, ImageView imageView, int imageRes, boolean
            supportMemoryCache, final LoadListener loadListener) {
        if (null != context) {
            Glide.with(context).load(imageUrl)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(new GlideDrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable>
                                animation) {
                            super.onResourceReady(drawable, animation);
                            // A bitmap is passed only when the result is a GlideBitmapDrawable.
                            // Any other drawable type reaches onLoadingComplete with a null
                            // bitmap.
                            if (drawable instanceof GlideBitmapDrawable) {
                                loadListener.onLoadingComplete(imageUrl, getView(), ((GlideBitmapDrawable) drawable)
                                        .getBitmap());
                            } else {
                                loadListener.onLoadingComplete(imageUrl, getView(), null);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            // Called when Glide clears the target, for example when the view is
                            // reused for another request, so the listener hears about loads that
                            // were dropped.
                            loadListener.onLoadingCancelled(imageUrl, getView());
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            loadListener.onLoadingStarted(imageUrl, getView());
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            loadListener.onLoadingFailed(imageUrl, getView());
                        }
                    });
        }
    }

    /**
     * Same listener wiring as displayWithListener, with the smaller common_corner_small_size
     * radius applied to all corners.
     */
    public void displayRoundCornerWithListener(Context context, final String imageUrl, ImageView imageView, int
            imageRes, boolean supportMemoryCache, final LoadListener loadListener) {
        if (null != context) {
            Glide.with(context).load(imageUrl)
                    .placeholder(imageRes)
                    .error(imageRes)
                    .bitmapTransform(new RoundedCornersTransformation(context, UIUtil.getDimenPixel(R.dimen
                            .common_corner_small_size), 0))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(!supportMemoryCache)
                    .into(new GlideDrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable>
                                animation) {
                            super.onResourceReady(drawable, animation);
                            if (drawable instanceof GlideBitmapDrawable) {
                                loadListener.onLoadingComplete(imageUrl, getView(), ((GlideBitmapDrawable) drawable)
                                        .getBitmap());
                            } else {
                                loadListener.onLoadingComplete(imageUrl, getView(), null);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            loadListener.onLoadingCancelled(imageUrl, getView());
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            loadListener.onLoadingStarted(imageUrl, getView());
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            loadListener.onLoadingFailed(imageUrl, getView());
                        }
                    });
        }
    }


    /**
     * Uses the context from SystemContext, not a caller-supplied one. Downloads the source at
     * original size into Glide's disk cache and returns that file. future.get blocks the calling
     * thread until the download ends and throws if it fails.
     */
    public File loadImageFileSync(String url) throws Exception {
        FutureTarget<File> future = Glide.with(SystemContext.getInstance().getContext())
                .load(url)
                .downloadOnly(
                        Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        return future.get();
    }


    /**
     * asBitmap with SIZE_ORIGINAL decodes at the image's full dimensions with no downsampling. get
     * blocks like loadImageFileSync and throws on failure.
     */
    public Bitmap loadBitmapSync(String url) throws Exception {
        FutureTarget<Bitmap> future = Glide.with(SystemContext.getInstance().getContext())
                .load(url)
                .asBitmap()
                .into(
                        Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        return future.get();
    }


    /**
     * Asynchronous full-size bitmap load through a bare BaseTarget, so no view is involved.
     * Exactly one listener method is called per result: a null resource counts as failure.
     */
    public void getBitmap(String url, final BitmapGetListener listener) {
        Glide.with(SystemContext.getInstance().getContext()).load(url).asBitmap().into(new BaseTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if(resource == null) {
                    listener.onGetFail();
                }else {
                    listener.onGetOK(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                listener.onGetFail();
            }

            @Override
            public void getSize(SizeReadyCallback cb) {
                // Glide waits for the target's size before starting a load. Answering at once with
                // SIZE_ORIGINAL starts the request immediately at the image's own dimensions.
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }
        });
    }
    /**
     * Callbacks for the listener display methods. Started comes first, followed by complete or
     * failed. Cancelled is reported whenever Glide clears the target.
     */
    public interface LoadListener {
        void onLoadingComplete(String url, ImageView imageView, Bitmap resource);

        void onLoadingStarted(String url, ImageView imageView);

        void onLoadingCancelled(String url, ImageView imageView);

        void onLoadingFailed(String url, ImageView imageView);
    }

    /**
     * Result callbacks for getBitmap: onGetOK receives a non-null bitmap, and onGetFail covers
     * both a load failure and a null resource.
     */
    public interface BitmapGetListener {
        void onGetOK(Bitmap bitmap);
        void onGetFail();
    }


}
