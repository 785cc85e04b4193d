/*
 * Static helpers for storage space, whole-file and object reads and writes, directory size and
 * deletion, and naming downloaded files. Writers create the target directory first and return
 * false on failure, while readers return null on a missing file or an error. readStream is the
 * shared read loop and always closes the stream it is given. getExistFileName builds on
 * getFileName and getImageFileName, which share one naming rule.
 */
package com.netease.pangu.tysite.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * 文件读写、目录大小和存储空间
 */
public class FileUtils {

    public static boolean hasExternalStorate() {
        // True only in the mounted read-write state; a read-only mount reports a different state
        // and counts as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean externalMemoryAvailable() {
        return hasExternalStorate();
    }

    /**
     * 外部存储（没有时为内部存储）的可用字节数
     */
    public static long getFreeDiskSpace() {
        // Falls back to the data directory when external storage is not mounted.
        File path = hasExternalStorate() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            // Available blocks times block size; a path StatFs rejects throws
            // IllegalArgumentException and 0 is returned.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 外部存储的总字节数，没有外部存储时为0
     */
    public static long getSDTotalSize() {
        if (!hasExternalStorate()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 写入dirPath/fileName，目录不存在时创建
     */
    public static boolean writeFile(byte[] data, String dirPath, String fileName) {
        if (data == null || dirPath == null || fileName == null) {
            return false;
        }
        File dir = new File(dirPath);
        // Fails only when the directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            // Any existing file with this name is overwritten.
            fos = new FileOutputStream(new File(dir, fileName));
            fos.write(data);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * 读取整个文件为字符串，文件不存在或读失败时返回null
     */
    public static String read(String filePath) {
        byte[] data = readBytes(filePath);
        // Decoded with the platform default charset.
        return data == null ? null : new String(data);
    }

    /**
     * 读取整个文件，文件不存在或读失败时返回null
     */
    public static byte[] readBytes(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        try {
            // readStream closes the stream, including when reading fails.
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读完并关闭输入流，返回其中的字符串；失败时返回null
     */
    public static String readInStream(InputStream in) {
        try {
            // The caller's stream is closed by readStream whether or not the read succeeds.
            return new String(readStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 序列化对象到dirPath/fileName，目录不存在时创建
     */
    public static boolean writeObject(String dirPath, String fileName, Object obj) {
        if (dirPath == null || fileName == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
            oos.writeObject(obj);
            oos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(oos);
        }
    }

    /**
     * 读取writeObject写入的对象，文件不存在或读失败时返回null
     */
    public static Object readObject(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            return ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ois);
        }
        // Both failure paths end at this return.
        return null;
    }

    /**
     * 目录（或文件）的总字节数
     */
    public static long getDirSize(File dir) {
        // Sums file lengths recursively; directory entries themselves add nothing.
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * 字节数显示为B、KB、MB或GB
     */
    public static String getFileSize(long size) {
        // For example, 1536 gives "1.50KB" and 5242880 gives "5.00MB"; Locale.US keeps the decimal
        // separator a dot.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * 删除目录及其中的所有文件
     */
    public static boolean deleteDirectory(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        // Works on plain files too, because listFiles returns null for them.
        return deleteFile(new File(dirPath));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children are deleted first because a directory must be empty before it can be deleted;
        // only the top-level result is returned.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 由前缀和图片地址得到保存的文件名：前缀 + 地址的md5 + 扩展名（没有时为.jpg）
     */
    public static String getImageFileName(String prefix, String imageUrl) {
        // The same url always maps to the same name, and String.valueOf lets a null url hash as
        // "null".
        return prefix + StringUtil.md5(String.valueOf(imageUrl)) + getImageExtension(imageUrl);
    }

    /**
     * 下载文件名，与getImageFileName相同
     */
    public static String getFileName(String prefix, String url, File dir) {
        // dir plays no part in the name.
        return getImageFileName(prefix, url);
    }

    /**
     * dir中已有该地址下载的文件时返回它的完整路径，否则返回null
     */
    public static String getExistFileName(String prefix, String url, File dir) {
        File file = new File(dir, getFileName(prefix, url, dir));
        // An empty file counts as missing.
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    private static String getImageExtension(String url) {
        if (url == null) {
            return ".jpg";
        }
        String path = url;
        // The query string is cut off so dots inside it cannot be taken as an extension.
        int index = path.indexOf('?');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && path.length() - dot <= 5) {
            return path.substring(dot).toLowerCase(Locale.US);
        }
        return ".jpg";
    }

    /**
     * 通知媒体库扫描文件，使其出现在相册中
     */
    public static void scanFile(Context context, File file) {
        // Asks the media scanner to scan this single file via a broadcast.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
