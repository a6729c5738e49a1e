/*
 * Holds DEFAULT_BEEP, set to 1, which is also stored in a private one-element array.
 */
package net.zensanix.data.sound;

public final class BeepType2 {
    public static final int DEFAULT_BEEP = 1;
    private static final int[] beepValues = new int[]{DEFAULT_BEEP};

    protected BeepType2() {
    }
}
