/*
 * Plays the app's beeps through a single SoundPool that allows five streams at once. The
 * constructor loads seven raw sounds and keeps each load id in its own field. Each play method
 * passes its id to playSound, so every beep goes through the same volume and rate settings.
 * SoundPool loads sounds asynchronously, so a play call made right after construction can stay
 * silent until its sound has finished loading.
 */
package net.zensanix.data.sound;

import android.content.Context;
import android.media.SoundPool;

import net.zensanix.app.R;

public final class SoundPlayer implements EntryTracker {

    private int alertBeepId;
    private int clearBeepId;
    private int customBeepId;
    private int errorBeepId;
    private int normalBeepId;

    private SoundPool soundPool = new SoundPool(5, 1, 0);

    private int successBeepId;

    private int warningBeepId;

    public SoundPlayer(Context context) {
        this.normalBeepId = loadSound(context, R.raw.normal_beep);
        this.successBeepId = loadSound(context, R.raw.success_beep);
        this.errorBeepId = loadSound(context, R.raw.error_beep);
        this.clearBeepId = loadSound(context, R.raw.clear_beep);
        this.warningBeepId = loadSound(context, R.raw.warning_beep);
        this.alertBeepId = loadSound(context, R.raw.alert_beep);
        this.customBeepId = loadSound(context, R.raw.custom);
    }

    private int loadSound(Context context, int i) {
        // The id that load returns is the handle that play later needs; it is kept in one of the
        // id fields.
        return this.soundPool.load(context, i, 1);
    }

    @Override
    public final void playNormal() {
        playSound(this.normalBeepId);
    }

    private void playSound(int i) {
        // Left and right volume 1.0, priority 0, loop 0 so the sound plays once, and rate 1.0 so
        // it plays at normal speed.
        this.soundPool.play(i, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    @Override
    public final void playWarning() {
        playSound(this.warningBeepId);
    }

    @Override
    public final void playAlert() {
        playSound(this.alertBeepId);
    }

    @Override
    public final void playError() {
        playSound(this.errorBeepId);
    }

    @Override
    public final void playSuccess() {
        playSound(this.successBeepId);
    }

    @Override
    public final void playClear() {
        playSound(this.clearBeepId);
    }

    @Override
    public final void playCustom() {
        playSound(this.customBeepId);
    }
}
