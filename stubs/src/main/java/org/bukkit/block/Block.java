// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.block;

public interface Block {
    /** One number for a block position: 26 bits each for x and z, 12 for y. */
    static long getBlockKey(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }
}
