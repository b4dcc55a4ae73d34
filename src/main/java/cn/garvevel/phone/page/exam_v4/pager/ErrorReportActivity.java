/*
 * Lets the user send an error report about one exam question. onCreate reads the question map and
 * title from the launching intent, then wires the toolbar and the two buttons. Submitting checks
 * the text and posts it with the question id, the title and the session user's name to the
 * reportError/createExam endpoint. The screen closes on success or when the server says the report
 * was already filed, and stays open on other replies so the user can try again.
 */
package cn.garvevel.phone.page.exam_v4.pager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class ErrorReportActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText errorInfoInput;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Question map from the "data" extra; submitReport does nothing while it is null.
     */
    private Map<String, Object> examData; //当前试题
    /**
     * Title from the "qname" extra, sent as questionName; null when the extra is absent.
     */
    private String questionName; //试题标题内容

    /**
     * 加载传递过来的数据
     */
    private void loadIntentExtras() {
        @SuppressWarnings("unchecked")
        Map<String, Object> temp = (Map<String, Object>) this.getIntent().getSerializableExtra("data");
        examData = temp;
        questionName = this.getIntent().getStringExtra("qname");
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initViews() {
        errorInfoInput = findViewById(R.id.errorInfo);
        submitButton = findViewById(R.id.toSubmit);
        cancelButton = findViewById(R.id.toCancel);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        errorInfoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Index of the character just before the cursor, which is the one most recently
                // typed at that spot.
                int selectionStart = errorInfoInput.getSelectionStart() - 1;
                if (selectionStart > 0) {
                    char tempSelection = s.charAt(selectionStart);
                    if (TextUtils2.isValidXmlChar(tempSelection)) { //表情符号
                        errorInfoInput.getText().delete(s.length() - 2, s.length());
                        ToastUtils.showShortToast(ErrorReportActivity.this, "不支持输入表情符号");
                    }

                }
            }
        });
    }


    private void submitReport() {
        if (null == examData) return;
        // The id must be a Double in the map; the int cast drops the fraction, so 1057.0 is sent
        // as "1057".
        String id = (int)((double)examData.get("id")) + "";
        // Reporter name comes from the logged-in UserSession.
        String name = UserSession.getInstance().getSname();
        String message = errorInfoInput.getText().toString();

        // Text that TextUtils2 treats as blank stops the submit with a prompt, and no request is
        // sent.
        if (TextUtils2.isBlank(message)) {
            ToastUtils.showShortToast(ErrorReportActivity.this, "请输入报错信息!");
            return;
        }

        // Tagged with this activity so OkGo can cancel it by tag; NO_CACHE sends every submit to
        // the server.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("reportError/createExam"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("questionId", id)
                .params("questionName", questionName)
                .params("reporterName", name)
                .params("errorInfo", message)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // Network or parse failures go to the base class's handler with no load
                        // layout to update.
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String code = resp.getCode();
                        // Both success and the 208 already-submitted reply end the screen; any
                        // other code shows the server's message and keeps the typed text for
                        // another try.
                        if ("0".equals(code)) { //提交成功
                            ToastUtils.showShortToast(ErrorReportActivity.this, "报错信息提交成功，感谢您的反馈！");
                            finish();
                        } else if ("208".equals(code)) {  //报错已经提交过
                            ToastUtils.showShortToast(ErrorReportActivity.this, "您已提交过此处的错误信息，无须重复提交！");
                            finish();
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Handles the two buttons registered in initViews; any other view is ignored.
        switch (view.getId()) {
            case R.id.toSubmit: //提交
                submitReport();
                break;

            case R.id.toCancel: //取消
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_report_v4);
        // Extras are read before views are wired, so examData is set by the time submit can be
        // tapped.
        loadIntentExtras();
        initToolbar();
        initViews();
    }
}
