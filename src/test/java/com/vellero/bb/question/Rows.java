package com.vellero.bb.question;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper of the question tests: the row of a list that shows a text. */
final class Rows {
    private Rows() {
    }

    /** The child row of a list that shows the text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof ViewGroup) {
            return row((ViewGroup) view, text) != null;
        }
        // Text must match exactly; a partial match does not count.
        return view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }
}
