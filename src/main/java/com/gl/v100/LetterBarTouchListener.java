/*
 * Selects the letter of the cell under the finger on the side letter bar, for both touch-down and
 * drag events.
 */
package com.gl.v100;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrara.base.fragment.KcContactsListFragment;

/** 右侧字母条: 手指所在的那一格选中它的字母 (滑动时换了字母才再选). */
public class LetterBarTouchListener implements View.OnTouchListener {
    private final KcContactsListFragment fragment;
    private final int count;

    public LetterBarTouchListener(KcContactsListFragment fragment, int count) {
        this.fragment = fragment;
        this.count = count;
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && v.getHeight() > 0 && count > 0) {
            // Maps the touch y to a child index clamped to 0..count-1, e.g. a 270 px bar with 27
            // letters and y 105 gives 105*27/270 = 10.5, so 10; a y below the bar clamps to 26.
            int i = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / v.getHeight())));
            View letter = ((ViewGroup) v).getChildAt(i);
            // Touch-down always selects; a move selects only when the letter's tag differs from
            // the current one, so sliding inside one cell doesn't repeat; children without a tag
            // are skipped.
            if (letter != null && letter.getTag() != null && (action == MotionEvent.ACTION_DOWN
                    || !letter.getTag().equals(KcContactsListFragment.getCurrentLetter(fragment)))) {
                KcContactsListFragment.selectLetter(fragment, letter);
            }
        }
        // Consuming every event keeps the move events coming to this bar.
        return true;
    }
}
