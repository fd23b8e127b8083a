/*
 * getNewId makes a unique view id with View.generateViewId and records it. getBeforeId then
 * returns that last id, or 0 before any id has been made.
 */
package jp.co.jalralio.getsugakuwakita.commons;

import android.view.View;

/**
 * Hands out view ids for views made in code and remembers the last one, so that the next view can
 * be placed relative to it.
 */
public class IdManager {
    /**
     * 0 means none yet, which relativeParams in ViewMakers treats as no anchor.
     */
    private int beforeId = 0;

    public int getNewId() {
        beforeId = View.generateViewId();
        return beforeId;
    }

    public int getBeforeId() {
        return beforeId;
    }
}
