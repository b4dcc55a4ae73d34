/*
 * Shows a full-screen panel of fourteen channel entries and reports which one the user taps.
 * onCreate sets the dialog style, onCreateView inflates the layout and stretches the window over
 * the screen below the status bar, and onViewCreated then wires the close button and every entry.
 * A tap sends one TYPE_ code to the registered OnChannelClickListener and closes the panel.
 * onDismiss forwards the close to an optional DialogInterface.OnDismissListener. Both listeners
 * are plain fields filled by setters and read only when an event happens.
 */
package cn.garvevel.phone.page.exam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseSupportFragment;
import cn.garvevel.phone.util.StatusBarUtil;

public class ChannelPickerDialog extends BaseSupportFragment implements View.OnClickListener {

    public static final String TAG = "StudyPagerCode";
    /**
     * The codes run from 0 to 13, one per channel layout. They are the only data handed to
     * onChannelClick, so a receiver must switch on these exact values.
     */
    public static final int TYPE_WORD = 0;

    public static final int TYPE_PHRASE = 1;
    public static final int TYPE_SENTENCE = 2;
    public static final int TYPE_GRAMMAR = 3;
    public static final int TYPE_LETTER = 4;
    public static final int TYPE_MAGIC_GRAMMAR = 5;
    public static final int TYPE_PHONICS = 6;
    public static final int TYPE_EXAM_BANK = 7;
    public static final int TYPE_ERROR_EXAM_BANK = 8;
    public static final int TYPE_DD_TEXT = 9;

    public static final int TYPE_WORD_LAOJI_EXAM = 10;
    public static final int TYPE_PHRASE_LAOJI_EXAM = 11;
    public static final int TYPE_SENTENCE_LAOJI_EXAM = 12;
    public static final int TYPE_GRAMMAR_LAOJI = 13;

    /**
     * Filled in onCreateView and read by initTopBar and initChannelViews, so both must run after
     * inflation, as onViewCreated does.
     */
    private View rootView;

    private ImageButton closeButton;

    /**
     * 单词、短语、句子、语法、字母
     */
    private LinearLayout wordLayout,phraseLayout,sentenceLayout,grammarLayout,letterLayout;

    private LinearLayout magicGrammarLayout,phonicsLayout;

    private LinearLayout examBankLayout,errorExamBankLayout,ddTextLayout;

    private LinearLayout wordLaojiExamLayout,phraseLaojiExamLayout,sentenceLaojiExamLayout,grammarLaojiLayout;

    private DialogInterface.OnDismissListener dismissListener; // 对话框(消失)事件
    private OnChannelClickListener channelClickListener; // 点击事件

    /**
     * 初使化顶部状态架
     */
    private void initTopBar() {
        StatusBarUtil.initFakeStatusBar(activity, rootView.findViewById(R.id.fake_status_bar));
        // The close button dismisses without reporting any channel to channelClickListener.
        closeButton = rootView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(); //取消弹窗
            }
        });
    }

    /**
     * 初使化各个栏目,绑定事件
     */
    private void initChannelViews() {
        // Every id must exist in exam_more_dialog_v4. If one is missing, findViewById returns null
        // and the matching setOnClickListener call below throws.
        wordLayout = rootView.findViewById(R.id.toWord);
        phraseLayout = rootView.findViewById(R.id.toPhrase);
        sentenceLayout = rootView.findViewById(R.id.toSentence);
        grammarLayout = rootView.findViewById(R.id.toGrammar);
        letterLayout = rootView.findViewById(R.id.toLetter);
        magicGrammarLayout = rootView.findViewById(R.id.toMagicGrammar);
        phonicsLayout = rootView.findViewById(R.id.toPhonics);

        examBankLayout = rootView.findViewById(R.id.toExamBank);
        errorExamBankLayout = rootView.findViewById(R.id.toErrorExamBank);
        ddTextLayout = rootView.findViewById(R.id.toDDText);

        wordLaojiExamLayout = rootView.findViewById(R.id.toWordLaojiExam);
        phraseLaojiExamLayout = rootView.findViewById(R.id.toPhraseLaojiExam);
        sentenceLaojiExamLayout = rootView.findViewById(R.id.toSentenceLaojiExam);
        grammarLaojiLayout = rootView.findViewById(R.id.toGrammarLaoji);

        // All fourteen entries share this dialog as their listener, so onClick tells them apart
        // only by view id.
        wordLayout.setOnClickListener(this);
        phraseLayout.setOnClickListener(this);
        sentenceLayout.setOnClickListener(this);
        grammarLayout.setOnClickListener(this);
        letterLayout.setOnClickListener(this);
        magicGrammarLayout.setOnClickListener(this);
        phonicsLayout.setOnClickListener(this);

        examBankLayout.setOnClickListener(this);
        errorExamBankLayout.setOnClickListener(this);
        ddTextLayout.setOnClickListener(this);

        wordLaojiExamLayout.setOnClickListener(this);
        phraseLaojiExamLayout.setOnClickListener(this);
        sentenceLaojiExamLayout.setOnClickListener(this);
        grammarLaojiLayout.setOnClickListener(this);
    }

    /**
     * No arguments Bundle is set, so everything the dialog needs arrives through the two setters
     * after construction.
     */
    public static ChannelPickerDialog newInstance() {
        ChannelPickerDialog dialog = new ChannelPickerDialog();
        return dialog;
    }

    // 设置监听器
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        // Read only inside onDismiss, so it can be set at any time before the dialog closes; if it
        // is null, closing runs no extra callback.
        this.dismissListener = dismissListener;
    }

    /**
     * 设置点击事件
     */
    public void setOnChannelClickListener(OnChannelClickListener mOnChannelClickListener) {
        // Read at tap time, so replacing it later takes effect on the next tap.
        this.channelClickListener = mOnChannelClickListener;
    }

    @Override
    public void onClick(View view) {
        // Maps each entry id to its TYPE_ code; for example, tapping toPhrase sends 1 and then
        // dismisses. Any id not listed is ignored.
        switch (view.getId()) {
            case R.id.toWord:
                // With no listener set, a tap does nothing and the panel stays open. The listener
                // is called before dismiss() so it runs while the dialog is still attached.
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_WORD);
                    dismiss();
                }
                break;
            case R.id.toPhrase:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_PHRASE);
                    dismiss();
                }
                break;
            case R.id.toSentence:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_SENTENCE);
                    dismiss();
                }
                break;
            case R.id.toGrammar:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_GRAMMAR);
                    dismiss();
                }
                break;
            case R.id.toLetter:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_LETTER);
                    dismiss();
                }
                break;
            case R.id.toMagicGrammar:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_MAGIC_GRAMMAR);
                    dismiss();
                }
                break;
            case R.id.toPhonics:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_PHONICS);
                    dismiss();
                }
                break;

            case R.id.toExamBank:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_EXAM_BANK);
                    dismiss();
                }
                break;
            case R.id.toErrorExamBank:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_ERROR_EXAM_BANK);
                    dismiss();
                }
                break;
            case R.id.toDDText:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_DD_TEXT);
                    dismiss();
                }
                break;
            case R.id.toWordLaojiExam:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_WORD_LAOJI_EXAM);
                    dismiss();
                }
                break;
            case R.id.toPhraseLaojiExam:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_PHRASE_LAOJI_EXAM);
                    dismiss();
                }
                break;
            case R.id.toSentenceLaojiExam:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_SENTENCE_LAOJI_EXAM);
                    dismiss();
                }
                break;
            case R.id.toGrammarLaoji:
                if(null != channelClickListener) {
                    channelClickListener.onChannelClick(ChannelPickerDialog.TYPE_GRAMMAR_LAOJI);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before onCreateView builds the window; the Theme_Black_NoTitleBar
        // theme removes the dialog's title bar.
        int style = STYLE_NORMAL;
        setStyle(style, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The animation call is guarded because getDialog() can return null when no dialog backs
        // this fragment.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.pop_ani_right);
        }

        // Touching outside the window does not close the panel.
        getDialog().setCanceledOnTouchOutside(false); // 点击不会Dismiss弹窗

        // Inflating with a null parent drops the root's own layout params, so the size comes only
        // from the window attributes set below.
        rootView = inflater.inflate(R.layout.exam_more_dialog_v4,null);
        Window window = getDialog().getWindow();
        //用来去除默认背景
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //一定要设置setPadding(0,0,0,0) 不然控件宽度不能全屏
        window.getDecorView().setPadding(0,0,0,0);

        //设置宽高
        final WindowManager.LayoutParams wl = window.getAttributes();
        // Together with the zero decor padding above, these make the window span the whole screen
        // width and height.
        wl.width=WindowManager.LayoutParams.MATCH_PARENT;
        wl.height=WindowManager.LayoutParams.MATCH_PARENT;
        wl.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
        // FLAG_TRANSLUCENT_NAVIGATION makes the navigation bar translucent.
        wl.flags=(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        wl.gravity= Gravity.TOP;

        // With gravity TOP, y pushes the window down by the status bar height. For example, a 72
        // px bar puts the window's top edge 72 px below the screen top, leaving the bar visible.
        wl.y = StatusBarUtil.getStatusBarHeight(activity); // 沉浸式状态架，位置不会改变

        // The edited attributes take effect only once they are handed back to the window here.
        window.setAttributes(wl);


        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base handling runs first, then the same DialogInterface goes to the outside
        // listener.
        super.onDismiss(dialog);
        if(dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both calls depend on rootView, which exists only after onCreateView has returned.
        initTopBar();
        initChannelViews();
    }

    /**
     * 接口，点击栏目事件
     */
    public interface OnChannelClickListener {
        /**
         * channelType is one of the TYPE_ codes 0 to 13.
         */
        void onChannelClick(int channelType);
    }
}
