/*
 * Lets the user report errors in one study item through four optional text fields: phonetic
 * symbols, meaning, memory method and animation. The intent supplies the item map and its study
 * type, and these choose which id and text are sent. On submit, the non-blank fields are joined
 * into one error string and posted to the server together with the item's lesson id, type and
 * content. The screen closes on success or when the server reports an earlier report of the same
 * error.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

/**
 * 学习项报错
 **/
public class StudyDialogReportWrongActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The toolbar's navigation button closes the screen without sending anything.
     */
    private Toolbar toolbar;

    /**
     * 学习项信息
     */
    private Map<String, Object> learningTasks;
    /**
     * 学习项类型(0:字词，1:句子，3:词组)
     */
    private int studyType;

    /* 报错内容 */
    /**
     * 音标
     */
    private EditText phonogramInput;
    /**
     * 释义
     */
    private EditText interpretationInput;
    /**
     * 记忆法
     */
    private EditText memoryMethodInput;
    /**
     * 动画
     */
    private EditText animationsInput;

    /**
     * Clicks go through onClick, which starts submitReport for this button.
     */
    private Button submitButton;

    /**
     * The extras are "learningTasks", a serializable map of the item's fields, and "studyType",
     * which falls back to 0 when missing.
     */
    private void readIntentExtras() {
        learningTasks = (Map<String, Object>) getIntent().getSerializableExtra("learningTasks");
        studyType = getIntent().getIntExtra("studyType", 0);
    }

    private void initToolbar() {
        // 从布局里获取Toolbar对象
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 设置最左边的退出按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        /*
         * 初始化报错内容
         */
        this.phonogramInput = (EditText) this.findViewById(R.id.phonogram);
        this.interpretationInput = (EditText) this.findViewById(R.id.interpretation);
        this.memoryMethodInput = (EditText) this.findViewById(R.id.jiyiMethod);
        this.animationsInput = (EditText) this.findViewById(R.id.animations);

        submitButton = (Button) this.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // 添加输入监听器
        addInputFilters();
    }

    // 添加输入监听器
    private void addInputFilters() {
        phonogramInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //删除表情时可以删除两个字符
            @Override
            public void afterTextChanged(Editable s) {
                // The index of the character just before the cursor. After typing "ab" the cursor
                // is at 2, so index 1 ('b') is checked.
                int selection = phonogramInput.getSelectionStart() - 1;
                // An index of 0, meaning the cursor is after the first character, is skipped. The
                // check therefore runs only when the text has at least two characters, which keeps
                // the two-character delete below in range.
                if (selection > 0) {
                    char selectChar = s.charAt(selection);
                    if (TextUtils2.isValidXmlChar(selectChar)) {
                        // The last two characters of the whole text are removed, wherever the
                        // cursor is, and a toast is shown. The same rule is repeated for the other
                        // three fields.
                        phonogramInput.getText().delete(s.length() - 2, s.length());
                        ToastUtils.showShortToast(StudyDialogReportWrongActivity.this, "不支持输入表情符号");
                    }
                }
            }
        });

        interpretationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //删除表情时可以删除两个字符
            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the phonetic field, applied to the meaning field.
                int selection = interpretationInput.getSelectionStart() - 1;
                if (selection > 0) {
                    char selectChar = s.charAt(selection);
                    if (TextUtils2.isValidXmlChar(selectChar)) {
                        interpretationInput.getText().delete(s.length() - 2, s.length());
                        ToastUtils.showShortToast(StudyDialogReportWrongActivity.this, "不支持输入表情符号");
                    }
                }
            }
        });

        memoryMethodInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //删除表情时可以删除两个字符
            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the phonetic field, applied to the memory method field.
                int selection = memoryMethodInput.getSelectionStart() - 1;
                if (selection > 0) {
                    char selectChar = s.charAt(selection);
                    if (TextUtils2.isValidXmlChar(selectChar)) {
                        memoryMethodInput.getText().delete(s.length() - 2, s.length());
                        ToastUtils.showShortToast(StudyDialogReportWrongActivity.this, "不支持输入表情符号");
                    }
                }
            }
        });

        animationsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //删除表情时可以删除两个字符
            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the phonetic field, applied to the animation field.
                int selection = animationsInput.getSelectionStart() - 1;
                if (selection > 0) {
                    char selectChar = s.charAt(selection);
                    if (TextUtils2.isValidXmlChar(selectChar)) {
                        animationsInput.getText().delete(s.length() - 2, s.length());
                        ToastUtils.showShortToast(StudyDialogReportWrongActivity.this, "不支持输入表情符号");
                    }
                }
            }
        });
    }

    private void submitReport() {
        // With no item map from the intent, a submit does nothing and shows no message.
        if (this.learningTasks != null) {
            String phonogram = this.phonogramInput.getText().toString().trim();
            String interpretation = this.interpretationInput.getText().toString().trim();
            String jiyiMethod = this.memoryMethodInput.getText().toString().trim();
            String animations = this.animationsInput.getText().toString().trim();

            // Each field is trimmed first, so input made only of spaces counts as empty.
            if (TextUtils2.isBlank(phonogram) && TextUtils2.isBlank(interpretation) && TextUtils2.isBlank(jiyiMethod) && TextUtils2.isBlank(animations)) {
                ToastUtils.showShortToast(this, "请至少输入一项报错信息！");
                return;
            } else {
                // Only non-blank fields are added, each ending with ";". For example, phonetic "a"
                // and animation "b" give "音标:a;动画:b;".
                String errorInfo = "";
                if (!TextUtils2.isBlank(phonogram)) {
                    errorInfo += "音标:" + phonogram + ";";
                }
                if (!TextUtils2.isBlank(interpretation)) {
                    errorInfo += "释义:" + interpretation + ";";
                }
                if (!TextUtils2.isBlank(jiyiMethod)) {
                    errorInfo += "记忆法:" + jiyiMethod + ";";
                }
                if (!TextUtils2.isBlank(animations)) {
                    errorInfo += "动画:" + animations + ";";
                }

                // The map must hold "lessonId" as a Double, as parsed from JSON. For example,
                // 305.0 becomes "305".
                String lessonId = "" + (int) ((double) this.learningTasks.get("lessonId"));

                // The request type differs from the intent's studyType: 0 maps to 0, 1 maps to 1,
                // and 3 maps to 2. Any other studyType sends type 0 with an empty studyId and
                // errorContent.
                int type = 0;    //0:字词, 1:句子，2:词组
                String studyId = "";
                String errorContent = "";
                // Each branch reads its own id key, which must hold a Double, and its own text key
                // for the reported content.
                if (this.studyType == 0) {
                    type = 0;
                    // 字词id
                    studyId = "" + (int) ((double) this.learningTasks.get("wordId"));
                    errorContent = "" + this.learningTasks.get("wname");
                } else if (this.studyType == 1) {
                    type = 1;
                    // 句子id
                    studyId = "" + (int) ((double) this.learningTasks.get("sentenceId"));
                    errorContent = "" + this.learningTasks.get("sentence");
                } else if (this.studyType == 3) {
                    type = 2;
                    // 词组id
                    studyId = "" + (int) ((double) this.learningTasks.get("phraseId"));
                    errorContent = "" + this.learningTasks.get("pname");
                }

                // The report is sent without the response cache and is tagged with this activity.
                com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("reportError/create"))
                        .tag(this) //设置请求标签
                        .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE) //使用不缓存模式
                        .params("lessonId", lessonId)
                        .params("studyType", type)
                        .params("studyId", studyId)
                        .params("errorContent", errorContent)
                        .params("errorInfo", errorInfo)
                        .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                                Resp<Map<String, Object>> requestData = response.body();
                                String code = requestData.getCode();
                                // Success closes the screen after a thank-you toast.
                                if ("0".equals(code)) {
                                    ToastUtils.showShortToast(StudyDialogReportWrongActivity.this, "报错信息提交成功，感谢您的反馈！");
                                    StudyDialogReportWrongActivity.this.finish();
                                } else if ("208".equals(code)) {                    //已提交过此处的错误反馈
                                    ToastUtils.showShortToast(StudyDialogReportWrongActivity.this, "您已提交过此处的错误信息，无须重复提交！");
                                    StudyDialogReportWrongActivity.this.finish();
                                } else {
                                    // Other codes show the server message and keep the screen
                                    // open, so the user can try again.
                                    ToastUtils.showShortToast(context, requestData.getMsg());
                                }
                            }

                            @Override
                            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                                // Network and parse errors are passed to the BaseActivity handler.
                                handleRequestError(null, response);
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the submit button is registered with this listener.
        if (viewId == R.id.submit) {
            submitReport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the intent is read and the views are looked up, because
        // initToolbar and initViews call findViewById.
        this.setContentView(R.layout.study_dialog_report_wrong_v4);
        this.readIntentExtras();
        this.initToolbar();
        this.initViews();
    }
}
