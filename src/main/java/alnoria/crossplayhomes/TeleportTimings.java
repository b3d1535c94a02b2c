package alnoria.crossplayhomes;

/** Resolved per-player warmup and cooldown timings, in seconds. */
record TeleportTimings(int warmupSeconds, int cooldownSeconds) {
}
