/*
 * Keeps at most one token per player UUID as a per-player lock. A caller claims a token, checks it
 * by identity with isCurrent, and releases it either by identity or unconditionally.
 * releaseIfStale drops a token whose stamp differs from the given one.
 */
package alnoria.crossplayhomes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 1 人 1 トークンの抽象化。プレイヤー単位の排他状態を管理する。
 */
final class TokenRegistry {
    private static final class Token {
        final long stamp;

        Token(long stamp) {
            this.stamp = stamp;
        }
    }

    private final Map<UUID, Token> tokens = new ConcurrentHashMap<>();

    /** 未所持なら新しいトークンを登録して返す。すでに所持していれば null。 */
    Object claim(UUID uuid, long stamp) {
        Token token = new Token(stamp);
        // putIfAbsent makes the claim atomic, so when two threads race only one gets the token
        // back and the other gets null.
        return tokens.putIfAbsent(uuid, token) == null ? token : null;
    }

    /** 保持中のトークンが引数のトークンと同一参照かを確認する。 */
    boolean isCurrent(UUID uuid, Object token) {
        // Identity comparison, so a newer token claimed after a release never matches an older
        // reference.
        return tokens.get(uuid) == token;
    }

    /** 保持中のトークンのスタンプが引数と異なれば、そのトークンを削除して true を返す。 */
    boolean releaseIfStale(UUID uuid, long stamp) {
        Token current = tokens.get(uuid);
        // With stamp 5 held, a call with 7 removes it and returns true, while a call with 5
        // returns false. remove(uuid, current) leaves in place a token that replaced current in
        // the meantime.
        return current != null && current.stamp != stamp && tokens.remove(uuid, current);
    }

    /** トークンを無条件で削除し、削除できたかを返す。 */
    boolean forget(UUID uuid) {
        return tokens.remove(uuid) != null;
    }

    /** 引数と同じトークンを保持している場合のみ削除し、削除できたかを返す。 */
    boolean tryRelease(UUID uuid, Object token) {
        return tokens.remove(uuid, token);
    }

    /** トークンを無条件で削除する。 */
    void removeQuietly(UUID uuid) {
        tokens.remove(uuid);
    }

    /** 引数と同じトークンを保持している場合のみ削除する。 */
    void release(UUID uuid, Object token) {
        tokens.remove(uuid, token);
    }
}
