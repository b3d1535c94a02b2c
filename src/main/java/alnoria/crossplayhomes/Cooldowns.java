/*
 * Tracks, per player UUID, the clock reading of their last use and turns it into whole seconds
 * left. The map is concurrent, so marking and checking may happen on different threads.
 */
package alnoria.crossplayhomes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

/**
 * プレイヤーごとのクールダウン。時刻はナノ秒を返す {@link LongSupplier} から取る。
 */
final class Cooldowns {
    private final LongSupplier clock;
    private final Map<UUID, Long> lastUsed = new ConcurrentHashMap<>();

    Cooldowns(LongSupplier clock) {
        this.clock = clock;
    }

    /** 残りの秒数。0 なら使用可能。 */
    long remainingSeconds(UUID uuid, int cooldownSeconds) {
        Long lastUse = lastUsed.get(uuid);
        // A zero or negative cooldown disables the check even when a last use is recorded.
        if (lastUse == null || cooldownSeconds <= 0) {
            return 0L;
        }
        long remainingNanos = lastUse + TimeUnit.SECONDS.toNanos(cooldownSeconds) - clock.getAsLong();
        if (remainingNanos <= 0L) {
            return 0L;
        }
        // 秒単位に切り上げる。
        return (remainingNanos + TimeUnit.SECONDS.toNanos(1) - 1) / TimeUnit.SECONDS.toNanos(1);
    }

    void markUsed(UUID uuid) {
        lastUsed.put(uuid, clock.getAsLong());
    }

    void clear(UUID uuid) {
        lastUsed.remove(uuid);
    }
}
