/*
 * Reformats an EditText's digits as the user types by rebuilding the whole text after each change.
 * Only afterTextChanged does any work, and the guard flag stops the setText it issues from
 * re-entering the formatter.
 */
package com.lorretra.xysdk.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Shows a phone number in groups, "138 1234 5678"; readers strip the spaces. */
public class InputFormatWatcher implements TextWatcher {
    private final EditText editText;
    /**
     * True only while this watcher rewrites the text, so the nested afterTextChanged returns at
     * once.
     */
    private boolean formatting;

    public InputFormatWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // Spaces are stripped before regrouping, so "1381234" becomes "138 1234", and any digits
        // past the eleventh stay in the last group.
        String digits = s.toString().replaceAll("\\s", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // Skips setText when the text is already grouped, which also avoids moving the cursor on
        // every keystroke.
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            editText.setText(formatted);
            // The cursor always goes to the end, even after an edit in the middle.
            editText.setSelection(formatted.length());
            formatting = false;
        }
    }
}
