/*
 * Styles TextView text with Android spans. The set methods replace the view's text: two of them
 * use ranges from a loc array, and setScaleXSpan uses the first four characters. The append
 * methods put one span over a fixed leading range of the given string and append it after the text
 * the view already shows. Their hardcoded end indexes mean a shorter string makes setSpan throw.
 * The last two methods load a font from the app's assets and apply it.
 */
package cn.garvevel.phone.util;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class SpanUtils {

    public static void setBlurSpan(String str, TextView textView, int[] loc) {
        // An empty loc does nothing; a single entry forms no pair, so the plain text is still set.
        if(loc.length == 0)
            return;

        SpannableString spannableString = new SpannableString(str);
        // This span only supplies the filter; each range gets its own span built on it, because
        // setting one span object twice would keep only its last range.
        MaskFilterSpan maskFilterSpan = new MaskFilterSpan(new BlurMaskFilter(
                5, BlurMaskFilter.Blur.OUTER));
        // loc holds consecutive boundaries; each neighbouring pair is a span range
        for (int i = 0; i < loc.length-1; i++) {
            // With loc {0, 3, 7}, the blur covers 0 to 3 and 3 to 7, two touching spans over
            // characters 0 to 7.
            spannableString.setSpan(new MaskFilterSpan(maskFilterSpan.getMaskFilter()),loc[i],loc[i+1],
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    public static void setScriptSpan(String str , TextView textView, int[] loc, int type) {
        if(loc.length == 0)
            return;

        SpannableString spannableString = new SpannableString(str);
        // As in the blur, a new span is created per pair, so every range from loc is kept. Any
        // type other than 1 gives subscript.
        for (int i = 0; i < loc.length-1; i++) {
            if (type == 1) {
                SuperscriptSpan superscriptSpan = new SuperscriptSpan();
                spannableString.setSpan(superscriptSpan, loc[i], loc[i+1],
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                SubscriptSpan subscriptSpan = new SubscriptSpan();
                spannableString.setSpan(subscriptSpan, loc[i], loc[i+1],
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
    }


    /**
     * Stretches only the first four characters by proportion (2 doubles their width), so str needs
     * at least four characters.
     */
    public static void setScaleXSpan(TextView textView, String str, float proportion) {
        SpannableString spannableString = new SpannableString(str);
        ScaleXSpan spans = new ScaleXSpan(proportion);
        spannableString.setSpan(spans, 0,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    public static void appendBackgroundColor(String str, TextView textView, String color) {
        SpannableString spannableString = new SpannableString(str);
        // color must be a string that Color.parseColor accepts, such as #RRGGBB, or this throws
        // IllegalArgumentException; only the first three characters get the background.
        BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor(color));
        spannableString.setSpan(colorSpan, 0, 3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public static void appendAbsoluteSize(int size, String str, TextView textView) {
        SpannableString spannableString = new SpannableString(str);
        // The one-argument AbsoluteSizeSpan reads size in pixels, and it covers the first five
        // characters.
        AbsoluteSizeSpan spans = new AbsoluteSizeSpan(size);
        spannableString.setSpan(spans, 0, 5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public static void appendForegroundColor(String str, TextView textView, String color) {
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
        spannableString.setSpan(colorSpan, 0, 3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public static void appendImage(Context context, int resourceId, TextView textView) {
        // A single space carries the image, so exactly one character is drawn as the drawable, at
        // its natural size and sitting on the text baseline.
        SpannableString spannableString = new SpannableString(" ");
        Drawable drawable = context.getResources().getDrawable(resourceId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public static void appendStrikethrough(String str, TextView textView) {
        SpannableString spannableString = new SpannableString(str);
        StrikethroughSpan span = new StrikethroughSpan();
        spannableString.setSpan(span, 0, 3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public static void appendStyle(String str, TextView textView, int style) {
        SpannableString spannableString = new SpannableString(str);
        // A style other than 1, 2 or 3 leaves 0, which is Typeface.NORMAL, so the span over the
        // first two characters changes nothing.
        int typeFace = 0;
        switch (style) {
            case 1 :
                typeFace = Typeface.BOLD;
                break;
            case 2 :
                typeFace = Typeface.BOLD_ITALIC;
                break;
            case 3 :
                typeFace = Typeface.ITALIC;
                break;
        }
        StyleSpan span = new StyleSpan(typeFace);
        spannableString.setSpan(span, 0, 2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public static void appendUnderline(String str, TextView textView) {
        SpannableString spannableString = new SpannableString(str);
        UnderlineSpan span = new UnderlineSpan();
        spannableString.setSpan(span, 0, 3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public static void appendUrl(String url, String name, TextView textView) {
        SpannableString spannableString = new SpannableString(name);
        // The URL span covers only the first three characters of name; the rest is appended as
        // plain text.
        URLSpan span = new URLSpan(url);
        spannableString.setSpan(span, 0, 3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public static Typeface getTypeface(Context context) {
        // Builds a new Typeface from the asset on every call, and createFromAsset throws if the
        // asset is missing.
        return Typeface.createFromAsset(context.getAssets(), "fonts/consola.ttf");
    }

    public static void setTypeface(Context context, TextView textView) {
        textView.setTypeface(getTypeface(context));
    }
}
