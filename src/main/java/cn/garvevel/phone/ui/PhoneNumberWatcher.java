/*
 * Reformats an EditText after each edit. It strips the spaces, inserts one before the 4th and 8th
 * characters, and writes the result back only if it differs from the current text. A flag stops
 * the setText this triggers from running the formatting again.
 */
package cn.garvevel.phone.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号输入格式化：digits are grouped 3-4-4 with spaces, e.g. "13812345678" shows as
 * "138 1234 5678". Readers strip the spaces before use.
 */
public class PhoneNumberWatcher implements TextWatcher {
    private final EditText editText;
    private boolean formatting;

    public PhoneNumberWatcher(EditText editText) {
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
        // Only spaces are removed; any other character is kept and grouped like a digit.
        String digits = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Breaking before indices 3 and 7 gives the 3-4-4 split; input longer than 11
            // characters stays in the last group.
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            editText.setText(formatted);
            // The cursor is moved to the end, so after an edit in the middle the cursor jumps to
            // the end.
            editText.setSelection(formatted.length());
            formatting = false;
        }
    }
}
