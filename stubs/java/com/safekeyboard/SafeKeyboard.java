// Stand-in for the app's in-app letter keyboard module com.safekeyboard (no public artifact): it is put
// into a placeholder LinearLayout, types into the registered EditText that has the focus (the system
// keyboard stays away from them) and reports every key to a listener before handling it.
package com.safekeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SafeKeyboard {

    public interface KeyActionListener {
        /** primaryCode: the character, or Keyboard.KEYCODE_DELETE / KEYCODE_SHIFT / KEYCODE_DONE. */
        void onKey(int primaryCode, int[] keyCodes, EditText currentEditText);
    }

    private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "\u0001zxcvbnm\b", "'- .,\n"};

    private final View keyboardLayout;
    private final List<Button> letterKeys = new ArrayList<>();
    private EditText currentEditText;
    private KeyActionListener listener;
    private boolean upperCase;

    /** rootView and scrollView are the page and the input area above the keyboard; they are not moved here. */
    public SafeKeyboard(Context context, LinearLayout container, int layoutRes, int keyboardViewId, View rootView, View scrollView) {
        keyboardLayout = LayoutInflater.from(context).inflate(layoutRes, container, false);
        container.addView(keyboardLayout);
        LinearLayout keys = keyboardLayout.findViewById(keyboardViewId);
        for (String row : ROWS) {
            LinearLayout line = new LinearLayout(context);
            keys.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            for (char c : row.toCharArray()) {
                final int code = c == '\u0001' ? Keyboard.KEYCODE_SHIFT : c == '\b' ? Keyboard.KEYCODE_DELETE : c == '\n' ? Keyboard.KEYCODE_DONE : c;
                Button key = new Button(context);
                key.setAllCaps(false);
                key.setText(code == Keyboard.KEYCODE_SHIFT ? "⇧" : code == Keyboard.KEYCODE_DELETE ? "⌫" : code == Keyboard.KEYCODE_DONE ? "完成" : c == ' ' ? "空格" : String.valueOf(c));
                key.setOnClickListener(v -> onKeyPressed(code));
                line.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, c == ' ' ? 3 : 1));
                if (Character.isLetter(c)) {
                    letterKeys.add(key);
                }
            }
        }
        keyboardLayout.setVisibility(View.GONE);
    }

    /** Typing goes to this EditText whenever it has the focus; a tap or focus on it shows the keyboard. */
    public void registerEditText(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showKeyboard((EditText) v);
            }
        });
        editText.setOnClickListener(v -> showKeyboard((EditText) v));
    }

    public void setKeyActionListener(KeyActionListener listener) {
        this.listener = listener;
    }

    public void showKeyboard(EditText editText) {
        currentEditText = editText;
        keyboardLayout.setVisibility(View.VISIBLE);
    }

    /** The flag (false at every caller) is not used. */
    public boolean isKeyboardShown(boolean unused) {
        return keyboardLayout.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard() {
        keyboardLayout.setVisibility(View.GONE);
    }

    /** The listener hears the key first (it may move the focus); the key then acts on the EditText it was typed into. */
    private void onKeyPressed(int code) {
        EditText target = currentEditText;
        if (listener != null) {
            listener.onKey(code, new int[]{code}, target);
        }
        if (code == Keyboard.KEYCODE_SHIFT) {
            upperCase = !upperCase;
            for (Button key : letterKeys) {
                String s = key.getText().toString();
                key.setText(upperCase ? s.toUpperCase() : s.toLowerCase());
            }
        }
        if (target == null || code == Keyboard.KEYCODE_DONE || code == Keyboard.KEYCODE_SHIFT) {
            return;
        }
        Editable text = target.getText();
        int start = Math.max(0, Math.min(target.getSelectionStart(), target.getSelectionEnd()));
        int end = Math.max(0, Math.max(target.getSelectionStart(), target.getSelectionEnd()));
        if (code == Keyboard.KEYCODE_DELETE) {
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            String s = String.valueOf((char) code);
            text.replace(start, end, upperCase ? s.toUpperCase() : s);
        }
    }
}
