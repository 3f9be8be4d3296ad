// Stand-in for Prebid Mobile (CacheManager): creatives kept in memory under a cache id.
package org.prebid.mobile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    public static String save(String content) {
        String id = "Prebid_" + UUID.randomUUID();
        CACHE.put(id, content);
        return id;
    }

    public static String get(String cacheId) {
        return cacheId == null ? null : CACHE.get(cacheId);
    }

    public static boolean isValid(String cacheId) {
        return cacheId != null && CACHE.containsKey(cacheId);
    }
}
