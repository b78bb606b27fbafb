/*
 * Keeps computed values per key until a fixed time span passes. Live entries are read without
 * locking, and recomputation runs under a lock on the cache instance.
 */
package io.ralraro.license.core.support

import java.util.concurrent.ConcurrentHashMap

/**
 * Simple thread-safe cache with time-based expiration.
 */
class ExpiringCache<K : Any, V : Any>(private val ttlMillis: Long) {
    private val entries = ConcurrentHashMap<K, Entry<V>>()

    fun get(key: K): V? {
        return entries[key]?.value
    }

    fun getOrCompute(key: K, compute: () -> V): V {
        val now = System.currentTimeMillis()
        val cached = entries[key]
        if (cached != null && cached.expiresAt > now) {
            return cached.value
        }
        // Synchronized to avoid multiple simultaneous recomputations
        synchronized(this) {
            // Rechecked under the lock so callers that waited reuse the value another thread just
            // stored.
            val again = entries[key]
            if (again != null && again.expiresAt > System.currentTimeMillis()) {
                return again.value
            }
            val value = compute()
            // With ttlMillis 1000, a value stored at time 5000 stays live until now reaches 6000.
            entries[key] = Entry(value, System.currentTimeMillis() + ttlMillis)
            return value
        }
    }

    private data class Entry<V>(val value: V, val expiresAt: Long)
}
