package net.zensanix.data.sound;

/**
 * Audible feedback for data entry. An implementation plays the seven beeps; the entry events the
 * screens report are each answered with one of them.
 */
public interface EntryTracker {

    void playNormal();

    void playError();

    void playSuccess();

    void playClear();

    void playWarning();

    void playAlert();

    void playCustom();

    /* A key was typed into an entry. */
    default void onKeystroke() {
        playNormal();
    }

    default void notifyKeyPress() {
        playNormal();
    }

    default void onInputChanged() {
        playNormal();
    }

    /* An entry step finished without adding anything yet. */
    default void notifyComplete() {
        playNormal();
    }

    default void onUpdated() {
        playNormal();
    }

    /* The entry was cleared, or a scan was set aside. */
    default void reset() {
        playClear();
    }

    default void resetEntry() {
        playClear();
    }

    default void notifyClear() {
        playClear();
    }

    default void onClear() {
        playClear();
    }

    /* Nothing matched the code. */
    default void onNotFound() {
        playError();
    }

    default void onItemNotFound() {
        playError();
    }

    default void trackError() {
        playError();
    }

    default void notifyError() {
        playError();
    }

    default void onError() {
        playError();
    }

    /* Several matches: the user must choose one. */
    default void onChooserShown() {
        playAlert();
    }

    default void startEntry() {
        playAlert();
    }

    /* An item was found, added or saved. */
    default void onItemFound() {
        playSuccess();
    }

    default void onSaved() {
        playSuccess();
    }

    default void completeEntry() {
        playSuccess();
    }

    default void trackSuccess() {
        playSuccess();
    }

    default void trackAdded() {
        playSuccess();
    }

    default void trackEntry() {
        playSuccess();
    }

    default void notifyAccepted() {
        playSuccess();
    }

    default void onLoading() {
        playSuccess();
    }

    /* The quantity of a line already in the order changed. */
    default void trackChange() {
        playNormal();
    }
}
