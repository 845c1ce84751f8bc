/*
 * Single-line TextView that scrolls its text leftwards in a loop, posting a step to itself every
 * 16 ms once startMarquee is called.
 */
package com.norvivel.earnshot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private static final int FRAME_MS = 16;
    private int speed = 1;
    private int offset;

    // Moves the text left by speed pixels each frame; once it has run out on the left it starts again from the right
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            offset += speed;
            if (offset > getPaint().measureText(getText().toString())) {
                // Example: text 300 px wide in a 200 px view runs the offset up to 301, then jumps
                // to -200, so the text re-enters from the right edge.
                offset = -getWidth();
            }
            scrollTo(offset, 0);
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void startMarquee() {
        // Dropping any pending step first keeps a second call from running two loops at double
        // speed.
        removeCallbacks(step);
        offset = 0;
        post(step);
    }
}
