/*
 * Collects a short code one character per box. A cursorless EditText takes keyboard input, and
 * InputWatcher copies each change into the first empty TextView box, then clears the EditText. The
 * delete key empties the last filled box. The focused background marks the box that will be filled
 * next. InputCompleteListener hears onInputComplete once every box holds text and onInputChanged
 * after a deletion, and setEtNumber rebuilds the boxes from scratch.
 */
package cn.garvevel.phone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;

public class VerificationCodeViewInput extends RelativeLayout {
    /**
     * Number of boxes; also the maximum text length allowed in the EditText.
     */
    private int etNumber;
    private EditText editText;
    private int etWidth;
    private LinearLayout container;
    /**
     * Boxes in display order, recreated by every call to init.
     */
    private TextView[] textViews;
    private Drawable dividerDrawable;
    private float textSize;
    private int textColor;
    /**
     * One Drawable instance is set on several boxes at once, as the focused or the normal marker.
     */
    private Drawable focusedBackground;
    private Drawable normalBackground;
    /**
     * Kept in a field so setEtNumber can remove it before init adds it again; otherwise the
     * EditText would carry two watchers.
     */
    private InputWatcher textWatcher = new InputWatcher();
    private InputCompleteListener inputCompleteListener;

    public VerificationCodeViewInput(Context context) {
        this(context, null);
    }

    public VerificationCodeViewInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeViewInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // 加载布局文件
        LayoutInflater.from(context).inflate(R.layout.vcv_layout_identifying_code, this);
        container = (LinearLayout) this.findViewById(R.id.container_et);
        editText = (EditText) this.findViewById(R.id.et);
        // 获得自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.VerificationCodeViewInput, defStyle, 0);
        //获得要显示的EditText个数
        etNumber = array.getInteger(3, 1);
        //获得EditText宽度
        etWidth = array.getDimensionPixelSize(6, 42);
        //获得EditText之间的分割线
        dividerDrawable = array.getDrawable(2);
        //获得EditText内字体大小
        textSize = array.getDimensionPixelSize(5, (int) spToPx(16, context));
        //获得EditText内字体颜色
        textColor = array.getColor(4, Color.BLACK);
        //获得EditText获得焦点时背景
        focusedBackground = array.getDrawable(0);
        //获得EditText非焦点时背景
        normalBackground = array.getDrawable(1);
        // The TypedArray must be recycled after all values are read and must not be used
        // afterwards.
        array.recycle();

        // Any drawable not given in XML falls back to a bundled resource, so all three drawables
        // are non-null from here on.
        if (dividerDrawable == null) {
            // 默认背景
            dividerDrawable = context.getResources().getDrawable(R.drawable.vcv_shape_divider_identifying);
        }
        if (focusedBackground == null) {
            // 默认背景
            focusedBackground = context.getResources().getDrawable(R.drawable.vcv_shape_icv_et_bg_focus);
        }
        if (normalBackground == null) {
            // 默认背景
            normalBackground = context.getResources().getDrawable(R.drawable.vcv_shape_icv_et_bg_normal);
        }

        init();
    }

    private void addTextViews(TextView[] textViews) {
        for (int i = 0; i < textViews.length; i++) {
            container.addView(textViews[i]);
        }
    }

    private void setupTextViews(Context context, int etNumber, int etWidth,
                                Drawable dividerDrawable, float textSize, int textColor) {
        // The EditText is only an input sink that is emptied after every change, so its cursor is
        // hidden.
        this.editText.setCursorVisible(false);//隐藏光标
        // 控制字符长度
        this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(etNumber)});
        // 设置分割线
        if (dividerDrawable != null) {
            // Bounds are set to the divider's minimum size so it draws at its own dimensions
            // between boxes.
            dividerDrawable.setBounds(0, 0, dividerDrawable.getMinimumWidth(),
                    dividerDrawable.getMinimumHeight());
            this.container.setDividerDrawable(dividerDrawable);
        }
        this.textViews = new TextView[etNumber];
        for (int i = 0; i < this.textViews.length; i++) {
            TextView textView = new TextView(context);
            // 对textView的各种属性设置
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setWidth(etWidth);//宽
            textView.setHeight(etWidth);//高与宽相同
            // Only the first box starts with the focused background, marking it as the next one to
            // fill.
            if (i == 0) {
                textView.setBackgroundDrawable(this.focusedBackground);
            } else {
                textView.setBackgroundDrawable(this.normalBackground);
            }
            textView.setGravity(Gravity.CENTER);
            // Boxes cannot take focus, so focus and the keyboard stay with the EditText.
            textView.setFocusable(false);
            this.textViews[i] = textView;
        }
    }

    private void init() {
        // Order matters: setupTextViews creates the array that addTextViews and the input handlers
        // read.
        setupTextViews(getContext(), etNumber, etWidth, dividerDrawable, textSize, textColor);
        addTextViews(textViews);
        bindListeners();
    }

    private void deleteLastChar() {
        // 从最后一个向前查找有内容的TextView
        for (int i = textViews.length - 1; i >= 0; i--) {
            TextView tv = textViews[i];
            if (tv.getText().toString().trim().equals("")) {
                // 当前TextView内字符为空，继续向前
                continue;
            } else {
                // 当前TextView内容不为空,删除。并回调监听CodeDeleted
                tv.setText("");
                if (inputCompleteListener != null) {
                    inputCompleteListener.onInputChanged();
                }
                // 当前TextView显示焦点背景
                tv.setBackgroundDrawable(this.focusedBackground);
                // 下一个背景换成非焦点
                if (i < etNumber - 1) {
                    this.textViews[i + 1].setBackgroundDrawable(this.normalBackground);
                }
                return;
            }
        }
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        this.editText.addTextChangedListener(this.textWatcher);
        // setOnKeyListener replaces any earlier listener, so repeated init calls leave a single
        // key handler.
        this.editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 删除按钮
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only key-down deletes and consumes the event; key-up returns false and
                    // reaches the EditText, which is already empty.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        deleteLastChar();
                        return true;
                    }
                }
                return false;
            }

        });
    }

    /**
     * 在第一个"空"TextView的位置追加字符
     *
     * @param inputContent 输入的字符
     */
    private void setText(String inputContent) {
        // Example: with four boxes holding "1", "2", "3", "", typing "4" fills box 3. The joined
        // content "1234" reaches length 4, so onInputComplete receives it, and no later box gets
        // the focused background. If all boxes are full, the input is dropped.
        for (int i = 0; i < textViews.length; i++) {
            TextView tv = textViews[i];
            // 判断当前TextView内字符是否为空
            if (tv.getText().toString().trim().equals("")) {
                // TextView内字符为空,则设置当前内容,回调输入完成监听，最后返回
                tv.setText(inputContent);
                if (inputCompleteListener != null) {
                    if (getInputContent().length() >= etNumber) {
                        inputCompleteListener.onInputComplete(getInputContent());
                    }
                }
                // 当前TextView失去焦点
                tv.setBackgroundDrawable(this.normalBackground);
                // 向下判断是否到最后一个
                if (i < etNumber - 1) {
                    // 下个TextView获得焦点
                    this.textViews[i + 1].setBackgroundDrawable(this.focusedBackground);
                }
                return;
            }
        }
    }

    /**
     * 清空所有内容
     */
    public void clearAll() {
        // 第一个获得焦点，其余非焦点
        for (int i = 0; i < textViews.length; i++) {
            if (i == 0) {
                textViews[i].setBackgroundDrawable(this.focusedBackground);
            } else {
                textViews[i].setBackgroundDrawable(this.normalBackground);
            }
            textViews[i].setText("");
        }
    }

    /**
     * 转换dp为px
     *
     * @param dpValue dip或dp值  
     * @param context 上下文
     * @return 像素值
     */
    public float dpToPx(float dpValue, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 获得要显示的EditText个数
     */
    public int getEtNumber() {
        return etNumber;
    }

    /**
     * 获取输入框输入内容
     */
    public String getInputContent() {
        // Joins the trimmed box texts in order, so the result is shorter than etNumber while any
        // box is empty.
        StringBuffer sb = new StringBuffer();
        for (TextView text : textViews) {
            sb.append(text.getText().toString().trim());
        }
        return sb.toString();
    }

    /**
     * 转换sp为px
     */
    public float spToPx(float spValue, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度计算
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An AT_MOST height is replaced by exactly 50dp; EXACTLY and UNSPECIFIED specs pass
        // through unchanged.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) dpToPx(50, getContext()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置显示的EditText个数
     *
     * @param etNumber 个数
     */
    public void setEtNumber(int etNumber) {
        this.etNumber = etNumber;
        // Rebuilding drops the existing boxes and their text; the new boxes start empty, with the
        // first one focused.
        this.editText.removeTextChangedListener(textWatcher);
        this.container.removeAllViews();
        init();
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * edittext输入监听
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable e) {
            // The editText.setText("") call below fires this method again with empty text, which
            // the next check ignores.
            String textNew = e.toString();
            // 内容为空则不处理
            if (textNew == null || textNew.equals("")) {
                return;
            }
            setText(textNew);
            // 清空文本内容
            editText.setText("");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * 输入完成接口
     */
    public interface InputCompleteListener {
        /**
         * Called from setText with the joined content once its length reaches etNumber.
         */
        void onInputComplete(String content);

        /**
         * Called after deleteLastChar clears a box.
         */
        void onInputChanged();
    }

}
