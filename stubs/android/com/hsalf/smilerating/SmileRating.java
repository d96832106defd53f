/*
 * Stand-in for SmileRating (com.hsalf.smilerating), a rating view that is not served: a row of five
 * tappable levels, from terrible (0) to great (4), each showing its name; the picked one is marked.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    private static final int LEVELS = 5;

    private int selected = -1;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LEVELS; i++) {
            TextView level = new TextView(context);
            level.setGravity(Gravity.CENTER);
            level.setPadding(0, 24, 0, 24);
            int smile = i;
            level.setOnClickListener(v -> select(smile));
            addView(level, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(-1);
    }

    public void setNameForSmile(int smile, String title) {
        ((TextView) getChildAt(smile)).setText(title);
    }

    /** 1 (terrible) to 5 (great); 0 until one is picked. */
    public int getRating() {
        return selected + 1;
    }

    private void select(int smile) {
        selected = smile;
        for (int i = 0; i < LEVELS; i++) {
            TextView level = (TextView) getChildAt(i);
            level.setBackgroundColor(i == smile ? Color.rgb(0xFF, 0xC1, 0x07) : Color.TRANSPARENT);
            level.setTextColor(i == smile ? Color.BLACK : Color.DKGRAY);
        }
    }
}
