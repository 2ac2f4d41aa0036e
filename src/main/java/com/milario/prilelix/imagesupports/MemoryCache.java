package com.milario.prilelix.imagesupports;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded images by URL, kept in memory up to a quarter of the heap. The least recently used
 * images are dropped first once the limit is passed.
 */
public class MemoryCache {

    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 1.5f, true);
    private long size = 0;
    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    public synchronized Bitmap get(String url) {
        return cache.get(url);
    }

    /** A null bitmap (a failed load) is not kept. */
    public synchronized void put(String url, Bitmap bitmap) {
        Bitmap old = cache.remove(url);
        if (old != null) {
            size -= sizeOf(old);
        }
        if (bitmap == null) {
            return;
        }
        cache.put(url, bitmap);
        size += sizeOf(bitmap);
        Iterator<Map.Entry<String, Bitmap>> eldest = cache.entrySet().iterator();
        while (size > limit && eldest.hasNext()) {
            size -= sizeOf(eldest.next().getValue());
            eldest.remove();
        }
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }

    private static long sizeOf(Bitmap bitmap) {
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
