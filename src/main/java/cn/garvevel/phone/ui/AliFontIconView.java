package cn.garvevel.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标字体文本：shows an icon-font glyph string (R.string.*). The icon font file is not in the
 * project, so the glyphs are drawn with the default typeface.
 */
public class AliFontIconView extends TextView {

    public AliFontIconView(Context context) {
        super(context);
    }

    public AliFontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AliFontIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
