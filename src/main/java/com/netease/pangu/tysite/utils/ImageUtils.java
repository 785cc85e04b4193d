/*
 * Android image helpers for launching the gallery picker and resolving a picked uri to a file
 * path. They also save a bitmap and make it visible to the media scanner, render a view to a
 * bitmap, decode and encode bitmaps, and parse hex strings. saveBitmap calls scanPhoto only after
 * a successful write. hexStringToBytes is also what AESUtil uses to parse keys and ciphertext.
 */
package com.netease.pangu.tysite.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：选图、取路径、保存、转换
 */
public class ImageUtils {
    /**
     * 从相册选图的请求码，调用者在onActivityResult中按它处理
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 2;

    /**
     * 打开相册选择一张图片
     */
    public static void startImagePick(Activity activity) {
        // The pick result comes back to the activity's onActivityResult under
        // REQUEST_CODE_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 由uri得到文件路径：file uri直接取路径，content uri查询_data列；取不到时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri without a scheme is treated as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the _data column is requested; a provider that lacks it returns no column
                // or no row, and null is returned.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early return inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 保存图片到dirPath/fileName并通知相册；成功返回true
     */
    public static boolean saveBitmap(Context context, String dirPath, String fileName, Bitmap bitmap,
                                     Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // If compress reports failure, the method returns false without scanning; the stream
            // is still closed in finally.
            if (!bitmap.compress(format, quality, fos)) {
                return false;
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Scanning runs only after the file is fully written and closed.
        scanPhoto(context, file.getAbsolutePath());
        return true;
    }

    /**
     * 通知媒体库扫描路径
     */
    public static void scanPhoto(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * 把view当前的样子画成图片
     */
    public static Bitmap getBitmapFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out is measured without size limits and laid out at its
        // measured size, so views built off screen can still be drawn.
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        // Each side is kept at 1 or more, because createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapByFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // BitmapFactory returns null when the file cannot be decoded as an image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 解码图片数据，不是图片时返回null
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes == null) {
            return null;
        }
        if (opts != null) {
            // With opts.inJustDecodeBounds set, the result is null and only opts is filled with
            // the image size.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 图片转PNG数据；needRecycle为true时转完回收图片
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Once recycled, bmp must not be drawn or used again by the caller.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 十六进制字符串转字节，不合法时返回null
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Empty or odd-length input is rejected before any parsing.
        if (hexString == null || hexString.length() == 0 || hexString.length() % 2 != 0) {
            return null;
        }
        int length = hexString.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Character.digit accepts both letter cases and returns -1 for anything else, so "1g"
            // gives null while "0aFF" gives {0x0a, (byte) 0xff}.
            int high = Character.digit(hexString.charAt(i * 2), 16);
            int low = Character.digit(hexString.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // The first digit fills the upper four bits: "FF" gives 15 << 4 | 15 = 255, which is
            // stored as the byte -1.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
