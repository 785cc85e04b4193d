/*
 * File-backed key-value cache with one instance per directory. The put overloads encode strings,
 * serialized objects or raw bytes and pass them to write. write stores an 8-byte deadline, a
 * 1-byte type tag and the payload in a file named by the key's md5, then calls trim. The get
 * methods go through read, which deletes expired files and refreshes the modified time that trim
 * uses to choose which files to delete. Reads, writes, remove and clear all lock on the instance.
 */
package com.netease.pangu.tysite.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 以文件保存的键值缓存：每个键一个文件（文件名为键的md5），可设保存时间（秒）。
 * 总大小或文件数超过上限时，先删除最久没有读写的文件。
 */
public class ACache {
    private static final byte TYPE_STRING = 1;
    private static final byte TYPE_OBJECT = 2;
    private static final byte TYPE_BYTES = 3;
    private static final long NO_DEADLINE = -1;

    /**
     * Keyed by absolute directory path and only touched inside the static synchronized get.
     */
    private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();

    private final File mCacheDir;
    private final long mMaxSize;
    private final int mMaxCount;

    private ACache(File cacheDir, long maxSize, int maxCount) {
        mCacheDir = cacheDir;
        mMaxSize = maxSize;
        mMaxCount = maxCount;
        // write repeats this check, so a directory deleted after construction is recreated on the
        // next put.
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    /**
     * 同一目录只建一个实例
     */
    public static synchronized ACache get(File cacheDir, long maxSize, int maxCount) {
        // Only the first call for a directory decides maxSize and maxCount; later calls with other
        // limits get that first instance unchanged.
        String key = cacheDir.getAbsolutePath();
        ACache cache = sInstances.get(key);
        if (cache == null) {
            cache = new ACache(cacheDir, maxSize, maxCount);
            sInstances.put(key, cache);
        }
        return cache;
    }

    // ======================写入

    public void put(String key, String value) {
        // Passing null deletes the entry instead of storing it.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            // Strings are always stored without a deadline, as UTF-8 bytes tagged TYPE_STRING.
            write(key, TYPE_STRING, value.getBytes("UTF-8"), NO_DEADLINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        // -1 means the entry never expires.
        put(key, value, -1);
    }

    /**
     * @param saveTime 保存时间，单位秒；小于0时一直保存
     */
    public void put(String key, Serializable value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.flush();
            // Writing happens only after serialization succeeds, so a value that fails to
            // serialize throws an IOException and leaves any older entry in place.
            write(key, TYPE_OBJECT, bos.toByteArray(), deadline(saveTime));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(oos);
        }
    }

    public void put(String key, byte[] value) {
        put(key, value, -1);
    }

    /**
     * @param saveTime 保存时间，单位秒；小于0时一直保存
     */
    public void put(String key, byte[] value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            // Raw bytes are stored as given under TYPE_BYTES.
            write(key, TYPE_BYTES, value, deadline(saveTime));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ======================读取

    public String getAsString(String key) {
        Entry entry = read(key);
        if (entry == null) {
            return null;
        }
        // An object entry counts only if it deserializes to a String; string and byte entries are
        // both decoded as UTF-8.
        if (entry.type == TYPE_OBJECT) {
            Object obj = toObject(entry.data);
            return obj instanceof String ? (String) obj : null;
        }
        return toString(entry.data);
    }

    /**
     * Returns the deserialized object for object entries, a String for string entries, and the raw
     * bytes for byte entries.
     */
    public Object getAsObject(String key) {
        Entry entry = read(key);
        if (entry == null) {
            return null;
        }
        if (entry.type == TYPE_OBJECT) {
            return toObject(entry.data);
        }
        if (entry.type == TYPE_STRING) {
            return toString(entry.data);
        }
        return entry.data;
    }

    /**
     * Returns the payload without the 9-byte header for every type, so an object entry comes back
     * as its serialized bytes.
     */
    public byte[] getAsBinary(String key) {
        Entry entry = read(key);
        return entry == null ? null : entry.data;
    }

    /**
     * 数字可以是以put(key, int/long)存的对象，也可以是存成字符串的数字；没有或不是数字时返回默认值
     */
    public int getAsInt(String key, int defaultValue) {
        // For example, a stored string " 42 " is trimmed and parses to 42, while "4.2" or a byte
        // entry gives defaultValue; a stored Long is narrowed by intValue.
        Object obj = getAsObject(key);
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        if (obj instanceof String) {
            try {
                return Integer.parseInt(((String) obj).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public long getAsLong(String key, long defaultValue) {
        Object obj = getAsObject(key);
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof String) {
            try {
                return Long.parseLong(((String) obj).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * A string counts as true only if it equals "true" ignoring case, so "yes" gives false rather
     * than defaultValue.
     */
    public boolean getAsBoolean(String key, boolean defaultValue) {
        Object obj = getAsObject(key);
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj instanceof String) {
            return Boolean.parseBoolean(((String) obj).trim());
        }
        return defaultValue;
    }

    /**
     * 把缓存的内容写到dirPath/fileName并返回该文件；没有缓存或写失败时返回null
     */
    public File getAsFile(String key, String dirPath, String fileName) {
        // Any entry type works here, because the payload bytes are copied out as they are.
        byte[] data = getAsBinary(key);
        if (data == null) {
            return null;
        }
        if (!FileUtils.writeFile(data, dirPath, fileName)) {
            return null;
        }
        return new File(dirPath, fileName);
    }

    public synchronized boolean remove(String key) {
        File file = fileOf(key);
        // Returns false when no file existed, as well as when the delete fails.
        return file.exists() && file.delete();
    }

    public synchronized void clear() {
        // Only entries directly inside the directory are removed; the directory itself stays.
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // ======================文件

    private static long deadline(int saveTime) {
        // Converts seconds to an absolute deadline in milliseconds, e.g. 60 becomes now + 60000.
        // The long multiply keeps large int values from overflowing. A saveTime of 0 gives a
        // deadline of now, so the entry counts as expired on any read a millisecond later.
        return saveTime < 0 ? NO_DEADLINE : System.currentTimeMillis() + saveTime * 1000L;
    }

    private File fileOf(String key) {
        // String.valueOf turns a null key into "null", so a null key shares a file with the key
        // "null".
        return new File(mCacheDir, StringUtil.md5(String.valueOf(key)));
    }

    private synchronized void write(String key, byte type, byte[] data, long deadline) throws IOException {
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        File file = fileOf(key);
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new FileOutputStream(file));
            // This header layout is what read expects: the deadline as 8 bytes, then the type
            // byte, then the payload.
            dos.writeLong(deadline);
            dos.writeByte(type);
            dos.write(data);
            dos.flush();
        } finally {
            close(dos);
        }
        // Stamps the file as most recently used, so trim deletes it last.
        file.setLastModified(System.currentTimeMillis());
        // trim runs while this method still holds the instance lock.
        trim(file);
    }

    private synchronized Entry read(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(file));
            long deadline = dis.readLong();
            byte type = dis.readByte();
            // An expired entry is deleted and reported as absent; dis is closed and set to null
            // first so finally does not close it again.
            if (deadline != NO_DEADLINE && System.currentTimeMillis() > deadline) {
                close(dis);
                dis = null;
                file.delete();
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = dis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Reading also refreshes the modified time, so entries that are read often survive
            // trim.
            file.setLastModified(System.currentTimeMillis());
            Entry entry = new Entry();
            entry.type = type;
            entry.data = bos.toByteArray();
            return entry;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(dis);
        }
    }

    /**
     * 超过大小或个数上限时，删除最久没有读写的文件（刚写入的除外）
     */
    private void trim(File justWritten) {
        // Totals size and count over all files, then repeatedly deletes the file with the oldest
        // modified time other than justWritten. For example, with maxCount 3 and four files after
        // a write, the least recently used of the three older files goes and the loop stops at
        // count 3. The loop keeps at least one file and breaks when only justWritten remains, so a
        // single entry larger than maxSize is kept.
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long totalSize = 0;
        for (File file : files) {
            totalSize += file.length();
        }
        int count = files.length;
        while ((totalSize > mMaxSize || count > mMaxCount) && count > 1) {
            File oldest = null;
            for (File file : files) {
                if (file != null && !file.equals(justWritten)
                        && (oldest == null || file.lastModified() < oldest.lastModified())) {
                    oldest = file;
                }
            }
            if (oldest == null) {
                break;
            }
            for (int i = 0; i < files.length; i++) {
                if (oldest.equals(files[i])) {
                    // Nulled slots are skipped in later passes, so no file is picked twice.
                    files[i] = null;
                }
            }
            // The length is read before delete, after which it would be 0.
            totalSize -= oldest.length();
            count--;
            oldest.delete();
        }
    }

    private static Object toObject(byte[] data) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(ois);
        }
    }

    private static String toString(byte[] data) {
        try {
            // UTF-8 is a required charset on Java, so the default-charset fallback is not expected
            // to run.
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * What read returns: the type tag and the payload after the header.
     */
    private static class Entry {
        byte type;
        byte[] data;
    }
}
