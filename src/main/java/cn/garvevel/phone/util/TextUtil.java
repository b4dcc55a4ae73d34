package cn.garvevel.phone.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Sentence display: the longer the sentence, the smaller its font.
 */
public class TextUtil {

    /** Font size in sp for wordCount words: 18, 16 above 30 words, 14 above 60. */
    public static int calcTextSize(int wordCount) {
        if (wordCount > 60) return 14;
        if (wordCount > 30) return 16;
        return 18;
    }

    /** Sizes view's font for the sentence sname (by its word count); the text is set apart. */
    public static void adjustTextSize(String sname, TextView view) {
        view.setTextSize(calcTextSize(sname.trim().split(" ").length));
    }

    /** text with every occurrence of clue in orange. */
    public static CharSequence highlight(String text, String clue) {
        SpannableString span = new SpannableString(text);
        for (int i = clue.isEmpty() ? -1 : text.indexOf(clue); i >= 0; i = text.indexOf(clue, i + clue.length())) {
            span.setSpan(new ForegroundColorSpan(0xFFFBB26A), i, i + clue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
