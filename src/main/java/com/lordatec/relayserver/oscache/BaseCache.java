/*
 * Wraps an OSCache administrator so callers can store and fetch entries under keys formed as
 * keyPrefix + "_" + key. When refreshPeriod is positive, get treats entries older than that many
 * seconds as stale; otherwise entries are read with no age limit. A missing or stale entry yields
 * null.
 */
package com.lordatec.relayserver.oscache;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.Date;
import java.util.Properties;

public class BaseCache<K, V> extends GeneralCacheAdministrator {

    private static final long serialVersionUID = -4397192926052141162L;

    /**
     * 缓存刷新周期，秒
     */
    private int refreshPeriod;

    /**
     * 缓存key的前缀
     */
    private String keyPrefix;

    /**
     * Leaves keyPrefix null, so keys become null_ followed by the key text.
     */
    public BaseCache() {
        super();
    }

    /**
     * 使用默认配置
     * @param refreshPeriod 秒
     * @param keyPrefix key的前缀
     */
    public BaseCache(String keyPrefix, int refreshPeriod) {
        super(); // 使用默认配置
        this.keyPrefix = keyPrefix;
        this.refreshPeriod = refreshPeriod;
    }

    /**
     * 使用指定的properties配置
     * @param properties
     * @param refreshPeriod 秒
     * @param keyPrefix key的前缀
     */
    public BaseCache(Properties properties, String keyPrefix, int refreshPeriod) {
        super(properties);
        this.keyPrefix = keyPrefix;
        this.refreshPeriod = refreshPeriod;
    }

    /**
     * 默认缓存时间
     * @param properties
     * @param keyPrefix key的前缀
     */
    public BaseCache(Properties properties, String keyPrefix) {
        super(properties);
        this.keyPrefix = keyPrefix;
    }

    public void put(K key, Object value) {
        putInCache(keyPrefix + "_" + key, value);
    }

    public void remove(K key) {
        flushEntry(keyPrefix + "_" + key); // 将缓存标记为过期，可以认为在下次请求时候更新
        removeEntry(keyPrefix + "_" + key); // 立即将缓存中的对象删除
    }
    
    // 指定时间之前的所有缓存
    public void removeAll(Date date) {
        flushAll(date); // 将缓存标记为过期，可以认为在下次请求时候更新
    }
    
    // 所有
    public void removeAll() {
        flushAll(); // 所有 缓存立即过期，将缓存标记为过期，可以认为在下次请求时候更新
    }

    @SuppressWarnings("unchecked")
    public V get(K key) {
        Object value = null;
        try {
            if (refreshPeriod > 0) {
                value = getFromCache(keyPrefix + "_" + key, refreshPeriod);
            } else {
                value = getFromCache(keyPrefix + "_" + key);
            }
        } catch (NeedsRefreshException nre) {
            // OSCache throws NeedsRefreshException for a missing or stale entry and holds an
            // update lock on the key; cancelUpdate releases it so other threads reading the same
            // key are not left waiting, and value stays null.
            cancelUpdate(keyPrefix + "_" + key);
        }
        return (V)value;
    }
}
