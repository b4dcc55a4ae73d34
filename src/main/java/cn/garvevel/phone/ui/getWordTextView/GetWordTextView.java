/*
 * Turns a tap on the text into the word at the touched character. Once a listener is set,
 * onTouchEvent consumes every touch. On ACTION_UP it expands from the touched offset over word
 * characters in both directions and passes any nonempty result to the listener.
 */
package cn.garvevel.phone.ui.getWordTextView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点词查义：a tap on the text reports the English word under the finger (letters, "'" and "-").
 */
public class GetWordTextView extends TextView {
    private OnWordClickListener onWordClickListener;

    public GetWordTextView(Context context) {
        super(context);
    }

    public GetWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWordClickListener(OnWordClickListener onWordClickListener) {
        this.onWordClickListener = onWordClickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view keeps normal TextView touch handling.
        if (onWordClickListener == null) {
            return super.onTouchEvent(event);
        }
        int offset = getOffsetForPosition(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_UP && offset >= 0) {
            String word = wordAt(offset);
            if (!word.isEmpty()) {
                onWordClickListener.onWordClick(word);
            }
        }
        // Consuming every touch means normal clicks and text selection do not happen while a
        // listener is set.
        return true;
    }

    private String wordAt(int offset) {
        CharSequence text = getText();
        int start = offset;
        int end = offset;
        // Expands from the offset in both directions; for example, a tap on "k" in "well-known
        // fact" gives "well-known". A tap on a space right after a word gives that word, because
        // the backward scan starts at the character before the offset.
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        return text.subSequence(start, end).toString();
    }

    private static boolean isWordChar(char c) {
        // Accepts only ASCII letters, the apostrophe and the hyphen; digits, accented letters and
        // Chinese characters end a word.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'' || c == '-';
    }

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
