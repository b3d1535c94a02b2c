package alnoria.crossplayhomes;

final class HomeLimits {
    private HomeLimits() {}

    /** A configured limit below zero counts as zero, so no setting can lift the limit. */
    static int normalize(int configLimit) {
        return Math.max(0, configLimit);
    }
}
