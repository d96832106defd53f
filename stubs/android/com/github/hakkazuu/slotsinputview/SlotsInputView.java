/*
 * Stand-in for SlotsInputView (com.github.hakkazuu.slotsinputview), a code input view that is not
 * served: a row of one-character slots (as many as the layout's android:maxLength, else four) that
 * a typed character fills, moving on to the next slot.
 */
package com.github.hakkazuu.slotsinputview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SlotsInputView extends LinearLayout {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public SlotsInputView(Context context) {
        this(context, null);
    }

    public SlotsInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int slots = attrs != null ? attrs.getAttributeIntValue(ANDROID, "maxLength", 4) : 4;
        for (int i = 0; i < slots; i++) {
            EditText slot = new EditText(context);
            slot.setGravity(Gravity.CENTER);
            slot.setInputType(InputType.TYPE_CLASS_NUMBER);
            slot.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            int next = i + 1;
            slot.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1 && next < getChildCount()) {
                        getChildAt(next).requestFocus();
                    }
                }
            });
            addView(slot, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** The characters of the slots, in order. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            text.append(((EditText) getChildAt(i)).getText());
        }
        return text.toString();
    }
}
