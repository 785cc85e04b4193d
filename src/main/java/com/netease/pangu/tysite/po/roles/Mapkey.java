package com.netease.pangu.tysite.po.roles;

import java.io.Serializable;
import java.util.Map;

/**
 * 缓存的键：id（gbId、装备 uuid 等）加上取数据的时间。
 * 相等与 hash 只看 id，所以 new Mapkey(id, 0) 能取到任何时间存入的同一 id 的值；时间只用来判断缓存是否过期。
 */
public class Mapkey implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private long time;

    public Mapkey(String id, long time) {
        this.id = id;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 把所有键的时间清零：从磁盘读回的缓存照样显示，但都算过期，会重新获取。
     */
    public static void clearMapKeyTime(Map<Mapkey, ?> map) {
        if (map == null) {
            return;
        }
        for (Mapkey key : map.keySet()) {
            key.setTime(0L);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Mapkey other = (Mapkey) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
