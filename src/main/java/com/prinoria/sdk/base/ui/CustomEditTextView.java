package com.prinoria.sdk.base.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * The hidden input behind the code boxes: the cursor stays at the end, so digits fill the boxes
 * in order.
 */
public class CustomEditTextView extends EditText {

    public CustomEditTextView(Context context) {
        super(context);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        int length = getText() == null ? 0 : getText().length();
        if (selStart != length || selEnd != length) {
            setSelection(length);
        }
    }
}
