/*
 * Static bit helpers: pack combines type<<4, flags<<2 and level, so pack(1,2,3) gives 27;
 * isFlagSet tests the 8 bit; shiftByte moves the low byte up eight bits.
 */
package com.app.core;

public final class Bits {
    public static final class BitOps {
        public static final int pack(int type, int flags, int level) {
            return 0 | type << 4 | flags << 2 | level;
        }

        public static final boolean isFlagSet(int flags) {
            return (flags & 8) == 8;
        }

        public static final int shiftByte(int value) {
            return (value & 255) << 8;
        }
    }
}
