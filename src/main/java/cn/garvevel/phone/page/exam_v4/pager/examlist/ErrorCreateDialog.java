/*
 * Shows a full-screen panel where the user picks four sizes for generating an error-question exam:
 * word count, sentence count, lesson index and listening count, each from five radio buttons. Each
 * checked button writes its fixed value into one of four fields. The submit button posts those
 * fields, together with the session's teacher id, to exam/groupErrorExam. A response code of "0"
 * shows a success toast, dismisses the panel and reports true to the registered DismissListener;
 * other codes show the server message and leave the panel open. onCreateView must inflate rootView
 * before onViewCreated looks up and wires the buttons through it.
 */
package cn.garvevel.phone.page.exam_v4.pager.examlist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.base.BaseSupportFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * Acts as its own listener for both the radio checks and the submit click, so the selection fields
 * and the request share one instance.
 */
public class ErrorCreateDialog extends BaseSupportFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private View rootView;

    // 关闭按钮
    private ImageButton closeButton;
    // 提交按钮
    private Button submitButton;

    // 词汇默认数量
    private int wordCount = 10;
    // 句子默认数量
    private int sentenceCount = 10;
    // 单元章节默认数量
    private int lessonIndex = 1;
    // 听力默认数量
    private int listenCount = 10;

    /**
     * The radio listeners are attached only after inflation, so a button checked in the layout
     * does not fire them, and each field keeps its default (10, 10, 1, 10) until the user changes
     * a selection. Within each group of five, the buttons map in order to 10 through 50, or to 1
     * through 5 for lessons.
     */
    private RadioButton wordRadio1;
    private RadioButton wordRadio2;
    private RadioButton wordRadio3;
    private RadioButton wordRadio4;
    private RadioButton wordRadio5;

    private RadioButton sentenceRadio1;
    private RadioButton sentenceRadio2;
    private RadioButton sentenceRadio3;
    private RadioButton sentenceRadio4;
    private RadioButton sentenceRadio5;

    private RadioButton lessonRadio1;
    private RadioButton lessonRadio2;
    private RadioButton lessonRadio3;
    private RadioButton lessonRadio4;
    private RadioButton lessonRadio5;

    private RadioButton listenRadio1;
    private RadioButton listenRadio2;
    private RadioButton listenRadio3;
    private RadioButton listenRadio4;
    private RadioButton listenRadio5;

    /**
     * Stays null unless setOnDismissListener is called, and each use checks for null before
     * calling it.
     */
    private DismissListener dismissListener;

    public ErrorCreateDialog() {
    }

    public static ErrorCreateDialog newInstance() {
        return new ErrorCreateDialog();
    }

    /**
     * Lets the host learn whether an exam was generated before the panel closed.
     */
    public interface DismissListener {
        public void onDismiss(boolean createFinish);
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A button that loses its check also fires here with false; acting only on true keeps it
        // from writing its old value back. For example, if the buttons share a group, moving words
        // from 20 to 30 fires wordRb02 with false and wordRb03 with true, and only the second call
        // sets wordCount to 30.
        if (isChecked) {
            // Ids not listed below fall through and leave all four fields unchanged.
            switch (buttonView.getId()) {
                case R.id.wordRb01:
                    wordCount = 10;
                    break;

                case R.id.wordRb02:
                    wordCount = 20;
                    break;

                case R.id.wordRb03:
                    wordCount = 30;
                    break;

                case R.id.wordRb04:
                    wordCount = 40;
                    break;

                case R.id.wordRb05:
                    wordCount = 50;
                    break;

                case R.id.sentenceRb01:
                    sentenceCount = 10;
                    break;

                case R.id.sentenceRb02:
                    sentenceCount = 20;
                    break;

                case R.id.sentenceRb03:
                    sentenceCount = 30;
                    break;

                case R.id.sentenceRb04:
                    sentenceCount = 40;
                    break;

                case R.id.sentenceRb05:
                    sentenceCount = 50;
                    break;

                case R.id.lessonRb01:
                    lessonIndex = 1;
                    break;

                case R.id.lessonRb02:
                    lessonIndex = 2;
                    break;

                case R.id.lessonRb03:
                    lessonIndex = 3;
                    break;

                case R.id.lessonRb04:
                    lessonIndex = 4;
                    break;

                case R.id.lessonRb05:
                    lessonIndex = 5;
                    break;

                case R.id.listenRb01:
                    listenCount = 10;
                    break;

                case R.id.listenRb02:
                    listenCount = 20;
                    break;

                case R.id.listenRb03:
                    listenCount = 30;
                    break;

                case R.id.listenRb04:
                    listenCount = 40;
                    break;

                case R.id.listenRb05:
                    listenCount = 50;
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toClose:
                this.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss(false);
                }
                break;

            // Submit reaches this method because initRadioGroups registers the fragment itself as
            // the button's click listener.
            case R.id.subOk:
                createErrorExam();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //动画
        Dialog dialog = getDialog();
        if (dialog != null){
            dialog.getWindow().setWindowAnimations(R.style.pop_ani_right);
        }

        // A touch outside the window does not close the panel.
        getDialog().setCanceledOnTouchOutside(false);

        // Inflated with a null parent, so the XML root's layout params are not applied; the window
        // attributes set below give the size instead.
        rootView = inflater.inflate(R.layout.exam_error_create_dialog_v4, (ViewGroup) null);
        Window window = this.getDialog().getWindow();
        // A transparent background and zero decor padding let the inflated layout fill the window
        // edge to edge.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags = 32;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
        // FLAG_TRANSLUCENT_NAVIGATION makes the navigation bar translucent.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        //顶部
        lp.gravity = Gravity.TOP;
        // With Gravity.TOP, this offset places the window just below the status bar, whose height
        // is read from the activity.
        lp.y = StatusBarUtil.getStatusBarHeight(activity);

        // The changed attributes take effect only once they are written back to the window.
        window.setAttributes(lp);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both helpers read rootView, which onCreateView has already set by this point.
        initTopBar();
        initRadioGroups();
    }

    private void initTopBar() {
        StatusBarUtil.initFakeStatusBar(activity, rootView.findViewById(R.id.fake_status_bar));

        //返回
        closeButton = (ImageButton) rootView.findViewById(R.id.toClose);
        // This listener only dismisses the panel and never calls dismissListener, so closing here
        // reports nothing to the host.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorCreateDialog.this.dismiss();
            }
        });
    }

    private void initRadioGroups() {
        // 词汇数量控件
        wordRadio1 = (RadioButton) rootView.findViewById(R.id.wordRb01);
        wordRadio2 = (RadioButton) rootView.findViewById(R.id.wordRb02);
        wordRadio3 = (RadioButton) rootView.findViewById(R.id.wordRb03);
        wordRadio4 = (RadioButton) rootView.findViewById(R.id.wordRb04);
        wordRadio5 = (RadioButton) rootView.findViewById(R.id.wordRb05);

        wordRadio1.setOnCheckedChangeListener(this);
        wordRadio2.setOnCheckedChangeListener(this);
        wordRadio3.setOnCheckedChangeListener(this);
        wordRadio4.setOnCheckedChangeListener(this);
        wordRadio5.setOnCheckedChangeListener(this);

        // 句子数量控件
        sentenceRadio1 = (RadioButton) rootView.findViewById(R.id.sentenceRb01);
        sentenceRadio2 = (RadioButton) rootView.findViewById(R.id.sentenceRb02);
        sentenceRadio3 = (RadioButton) rootView.findViewById(R.id.sentenceRb03);
        sentenceRadio4 = (RadioButton) rootView.findViewById(R.id.sentenceRb04);
        sentenceRadio5 = (RadioButton) rootView.findViewById(R.id.sentenceRb05);

        sentenceRadio1.setOnCheckedChangeListener(this);
        sentenceRadio2.setOnCheckedChangeListener(this);
        sentenceRadio3.setOnCheckedChangeListener(this);
        sentenceRadio4.setOnCheckedChangeListener(this);
        sentenceRadio5.setOnCheckedChangeListener(this);

        // 单元章节
        lessonRadio1 = (RadioButton) rootView.findViewById(R.id.lessonRb01);
        lessonRadio2 = (RadioButton) rootView.findViewById(R.id.lessonRb02);
        lessonRadio3 = (RadioButton) rootView.findViewById(R.id.lessonRb03);
        lessonRadio4 = (RadioButton) rootView.findViewById(R.id.lessonRb04);
        lessonRadio5 = (RadioButton) rootView.findViewById(R.id.lessonRb05);

        lessonRadio1.setOnCheckedChangeListener(this);
        lessonRadio2.setOnCheckedChangeListener(this);
        lessonRadio3.setOnCheckedChangeListener(this);
        lessonRadio4.setOnCheckedChangeListener(this);
        lessonRadio5.setOnCheckedChangeListener(this);

        // 听力单元
        listenRadio1 = (RadioButton) rootView.findViewById(R.id.listenRb01);
        listenRadio2 = (RadioButton) rootView.findViewById(R.id.listenRb02);
        listenRadio3 = (RadioButton) rootView.findViewById(R.id.listenRb03);
        listenRadio4 = (RadioButton) rootView.findViewById(R.id.listenRb04);
        listenRadio5 = (RadioButton) rootView.findViewById(R.id.listenRb05);

        listenRadio1.setOnCheckedChangeListener(this);
        listenRadio2.setOnCheckedChangeListener(this);
        listenRadio3.setOnCheckedChangeListener(this);
        listenRadio4.setOnCheckedChangeListener(this);
        listenRadio5.setOnCheckedChangeListener(this);

        // 提交按钮
        submitButton = (Button) rootView.findViewById(R.id.subOk);
        // The fragment's onClick handles this id by calling createErrorExam.
        submitButton.setOnClickListener(this);
    }

    private void createErrorExam() {
        // The teacher id is read from the current session on each submit and sent along with the
        // four selected sizes.
        String teacherId = BaseApplication.getInstance().session.getMemberInfo().getTeacherId();

        // Tagging the request with this fragment lets pending calls be cancelled by tag, and
        // NO_CACHE makes every submit go to the server.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("exam/groupErrorExam"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("wordSize", wordCount)
                .params("sentenceSize", sentenceCount)
                .params("lessonSize", lessonIndex)
                .params("listenSize", listenCount)
                .params("teacherId", teacherId)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(getContext()) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // An IllegalStateException's message is treated as a JSON body and parsed
                        // for a code and msg; any other exception is shown as a network failure.
                        Throwable throwables = response.getException();
                        if (throwables instanceof IllegalStateException) {
                            String errorMsg = throwables.getMessage();
                            if (!TextUtils2.isEmpty(errorMsg)) {
                                Map _map = JsonUtil.jsonToMap(errorMsg);
                                String _code = (String) _map.get("code");
                                String _msg = (String) _map.get("msg");

                                // Codes 104 and 107 force a logout with the server's message;
                                // other codes and a missing code are dropped silently.
                                if ("104".equals(_code) || "107".equals(_code)) {
                                    BaseApplication.logout(ErrorCreateDialog.this.getContext(), _msg);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(ErrorCreateDialog.this.getContext(), "网络请求失败，请重试");
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Any code other than "0" shows resp.getMsg() and keeps the panel open
                        // with the current selection, so the user can submit again.
                        if ("0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(ErrorCreateDialog.this.getContext(), "生成成功！");
                            // 关闭自己
                            ErrorCreateDialog.this.dismiss();
                            // 监听接口
                            if (dismissListener != null) {
                                dismissListener.onDismiss(true);
                            }
                        } else {
                            // 友情提示
                            ToastUtils.showShortToast(ErrorCreateDialog.this.getContext(), resp.getMsg());
                        }
                    }
                });
    }
}
