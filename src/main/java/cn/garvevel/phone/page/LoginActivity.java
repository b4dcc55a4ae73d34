/*
 * Runs the sign-in screen. It checks the typed account, password, optional image code and policy
 * consent, posts them to the student login endpoint, and on success builds the member session and
 * opens the main screen. Shared preferences tie the parts together: a '#'-separated list under
 * userName feeds both the prefilled account and the dropdown of past accounts, while rState,
 * rUserName and rPassword hold the remembered password. onCreate must run initView before
 * fillSavedAccount, because the latter writes into the bound views. A failure counter kept on the
 * activity decides when the image code row appears, and doLogin runs again once the user agrees in
 * the policy dialog.
 */
package cn.garvevel.phone.page;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.MemberInfo;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.PolicyAlertDialog;
import cn.garvevel.phone.ui.VerificationCodeView;
import cn.garvevel.phone.util.DeviceUtils;
import cn.garvevel.phone.util.PrefUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.security.password.PasswordEncryptor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every tappable view bound in initView, so each new clickable view
 * needs both a setOnClickListener call there and a case in onClick.
 */
public class LoginActivity extends BaseActivity implements OnClickListener{

    private Toolbar toolbar;
    private View userLayout;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private ImageButton moreUserButton;
    private LinearLayout verifyCodeLayout;
    private EditText verifyCodeEdit;
    private VerificationCodeView verifyCodeView;
    private CheckBox rememberCheck;
    private Button loginButton;
    private TextView registerView;
    private TextView forgetPasswordView;
    private TextView versionView;
    private CheckBox agreeCheck;
    private TextView protocolOneView;
    private TextView protocolTwoView;

    /**
     * Counts responses with code "202" during this activity instance only; it starts at zero again
     * whenever the activity is recreated, and nothing in this class lowers it.
     */
    private int loginFailCount = 0;
    /**
     * Read from the "isFinish" extra in onCreate. When true, a successful login just closes this
     * screen and returns to whatever launched it instead of starting MainActivity.
     */
    private boolean finishOnLogin = false;

    /**
     * Prefills the form from preferences. Only the first name in the stored list is used, which
     * saveUserName keeps as the most recent login.
     */
    private void fillSavedAccount() {
        String savedUserNames = PrefUtil.getString("userName", "");
        // With no saved names, the account, password and remember box stay as the layout defines
        // them, but the version label below is still set.
        if (!TextUtils2.isBlank(savedUserNames)) {
            String firstUserName = savedUserNames.split("#")[0];
            this.userNameEdit.setText(firstUserName);
            this.rememberCheck.setChecked(PrefUtil.getBoolean("rState", false));
            // The remembered password is filled only when remembering is on and the remembered
            // account matches the first saved name. Example: list "a#b", rUserName "b" gives
            // account "a" and an empty password.
            if (PrefUtil.getBoolean("rState", false) && firstUserName.equals(PrefUtil.getString("rUserName", ""))) {
                this.passwordEdit.setText(PrefUtil.getString("rPassword", ""));
            }
        }
        this.versionView.setText("V" + StatusBarUtil.getVersionName(this));
    }

    /**
     * Validates the form in a fixed order (account, password, image code if shown, consent) and
     * stops at the first failure with a toast or dialog, so no request is sent until every check
     * passes.
     */
    private void doLogin() {
        final String username = this.userNameEdit.getText().toString();
        // Neither field is trimmed, so input made only of spaces passes these checks.
        if (username.isEmpty()) {
            ToastUtils.showShortToast(this, "请输入账号");
            return;
        }
        final String password = this.passwordEdit.getText().toString();
        if (password.isEmpty()) {
            ToastUtils.showShortToast(this, "请输入密码");
            return;
        }
        // The image code row is hidden until the second "202" response, so before that this check
        // is skipped entirely.
        if (this.verifyCodeLayout.getVisibility() == View.VISIBLE) {
            // Both sides are lowercased, so the match ignores case. Example: typed "aB3x" matches
            // a generated "Ab3X".
            String verifyCode = this.verifyCodeEdit.getText().toString().trim().toLowerCase();
            if (verifyCode.isEmpty()) {
                ToastUtils.showShortToast(this, "请输入右侧验证码");
                return;
            } else {
                if (!verifyCode.equals(this.verifyCodeView.getvCode().toLowerCase())) {
                    ToastUtils.showShortToast(this, "验证码输入错误请重新输入");
                    // A wrong code clears the input and draws a new code, so every retry is made
                    // against a fresh image.
                    this.verifyCodeEdit.setText("");
                    this.verifyCodeView.refreshCode();
                    return;
                }
            }
        }
        // Without consent the policy dialog is shown instead; its agree button ticks the box and
        // calls doLogin again, which then passes this check and sends the request.
        if (!agreeCheck.isChecked()) {
            showPolicyDialog();
            return;
        }
        String loginIp = HttpConfig.clientIp;
        String loginCity = HttpConfig.reserved;
        // Builds a readable description of the phone from its manufacturer, model and OS version,
        // sent as equipmentName; equipmentId goes out empty.
        String device = "品牌:" + DeviceUtils.getManufacturer() + ",型号:" + DeviceUtils.getModel() + ",版本:" + DeviceUtils.getOsVersion();
        // Tags the request with this activity so it can be cancelled by tag, and uses NO_CACHE so
        // every attempt goes to the network. Only the password is passed through PasswordEncryptor
        // before sending; the other params go as typed or as held in HttpConfig.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("student/login"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("loginName", username)
                .params("password", PasswordEncryptor.encrypt(password))
                .params("loginIp", loginIp)
                .params("loginCity", loginCity)
                .params("equipmentId", "")
                .params("equipmentName", device)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Network or parse failures go to the base activity's shared handler; the
                        // failure counter is not touched on this path.
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String code = resp.getCode();
                        // Code "0" means success. If it comes with null data, nothing else
                        // happens: no session is stored and the screen stays open.
                        if ("0".equals(code)) {
                            Map user = resp.getData();
                            if (user != null) {
                                MemberInfo userInfo = new MemberInfo();
                                // MemberInfo keeps the password as typed, not the encrypted form
                                // that was sent.
                                userInfo.setPassWord(password);
                                userInfo.setUserName(username);
                                // Each numeric field is cast to Double and narrowed to int, so the
                                // code requires numbers in the map to arrive as Double values.
                                // Example: an id of 1024.0 becomes the string "1024". A value that
                                // is missing or of another type makes the cast throw.
                                userInfo.setId("" + (int) ((Double) user.get("id")).doubleValue());
                                userInfo.setSid("" + user.get("sid"));
                                userInfo.setSname("" + user.get("sname"));
                                userInfo.setMobile("" + user.get("mobile"));
                                userInfo.setBschoolId("" + (int) ((Double) user.get("bschoolId")).doubleValue());
                                userInfo.setMktoken("" + user.get("mktoken"));
                                userInfo.setStudyExamSum((int) ((Double) user.get("studyExamSum")).doubleValue());
                                userInfo.setListenSpeed("" + user.get("listenSpeed"));
                                userInfo.setTeacherId("" + (int) ((Double) user.get("teacherId")).doubleValue());
                                // speechGradeStr is parsed from its string form, so a value like
                                // 3.5 keeps its fraction, unlike the int-narrowed fields around
                                // it.
                                userInfo.setSpeechGradeStr(Float.parseFloat("" + user.get("speechGradeStr")));
                                userInfo.setSpeechGrade("" + (int) ((Double) user.get("speechGrade")).doubleValue());
                                userInfo.setSchoolPoint((int) ((Double) user.get("schoolPoint")).doubleValue());
                                userInfo.setMemoryBean((int) ((Double) user.get("memoryBean")).doubleValue());
                                userInfo.setDealerId("" + (int) ((Double) user.get("dealerId")).doubleValue());
                                userInfo.setIdentityType((int) ((Double) user.get("identityType")).doubleValue());
                                userInfo.setIsExpired((int) ((Double) user.get("isExpired")).doubleValue());

                                // Concatenation turns a null into the text "null", which is not
                                // blank. So the fallback to isExpired is taken only when the
                                // value's string form is actually blank.
                                if (!TextUtils2.isBlank(user.get("isReviewExpired") + "")) {
                                    userInfo.setIsReviewExpired((int) ((Double) user.get("isReviewExpired")).doubleValue());
                                } else {
                                    userInfo.setIsReviewExpired((int) ((Double) user.get("isExpired")).doubleValue());
                                }

                                // The optional fields below are set only when present and
                                // non-blank; otherwise their setter is not called and MemberInfo
                                // keeps whatever default it has for them.
                                if (user.get("studyGrade") != null && !TextUtils2.isBlank(user.get("studyGrade") + "")) {
                                    userInfo.setStudyGrade(((int) ((Double) user.get("studyGrade")).doubleValue()) + "");
                                }
                                if (user.get("studyPhraseGrade") != null && !TextUtils2.isBlank(user.get("studyPhraseGrade") + "")) {
                                    userInfo.setStudyPhraseGrade(((int) ((Double) user.get("studyPhraseGrade")).doubleValue()) + "");
                                }
                                if (user.get("studySentenceGrade") != null && !TextUtils2.isBlank(user.get("studySentenceGrade") + "")) {
                                    userInfo.setStudySentenceGrade(((int) ((Double) user.get("studySentenceGrade")).doubleValue()) + "");
                                }
                                if (user.get("studyCourseId") != null && !TextUtils2.isBlank(user.get("studyCourseId") + "")) {
                                    userInfo.setStudyCourseId(((int) ((Double) user.get("studyCourseId")).doubleValue()) + "");
                                }
                                if (user.get("wordStudyGrade") != null && !TextUtils2.isBlank(user.get("wordStudyGrade") + "")) {
                                    userInfo.setWordStudyGrade(((int) ((Double) user.get("wordStudyGrade")).doubleValue()) + "");
                                }
                                if (user.get("isTipBind") != null && !TextUtils2.isBlank(user.get("isTipBind") + "")) {
                                    userInfo.setIsTipBind(((int) ((Double) user.get("isTipBind")).doubleValue()));
                                }
                                if (user.get("isVideo") != null && !TextUtils2.isBlank(user.get("isVideo") + "")) {
                                    userInfo.setIsVideo(((int) ((Double) user.get("isVideo")).doubleValue()));
                                }

                                if (user.get("soundMode") != null && !TextUtils2.isBlank(user.get("soundMode") + "")) {
                                    userInfo.setSoundMode(((int) ((Double) user.get("soundMode")).doubleValue()));
                                }

                                if (user.get("isLaoji") != null && !TextUtils2.isBlank(user.get("isLaoji") + "")) {
                                    userInfo.setIsLaoji(((int) ((Double) user.get("isLaoji")).doubleValue()));
                                }

                                if (user.get("isAddPlan") != null && !TextUtils2.isBlank(user.get("isAddPlan") + "")) {
                                    userInfo.setIsAddPlan(((int) ((Double) user.get("isAddPlan")).doubleValue()));
                                }

                                if (user.get("isAddWord") != null && !TextUtils2.isBlank(user.get("isAddWord") + "")) {
                                    userInfo.setIsAddWord(((int) ((Double) user.get("isAddWord")).doubleValue()));
                                }

                                if (user.get("studyPhraseCourseId") != null && !TextUtils2.isBlank(user.get("studyPhraseCourseId") + "")) {
                                    userInfo.setStudyPhraseCourseId(((int) ((Double) user.get("studyPhraseCourseId")).doubleValue()) + "");
                                }

                                if (user.get("studySentenceCourseId") != null && !TextUtils2.isBlank(user.get("studySentenceCourseId") + "")) {
                                    userInfo.setStudySentenceCourseId(((int) ((Double) user.get("studySentenceCourseId")).doubleValue()) + "");
                                }

                                if (user.get("studyGrammarCourseId") != null && !TextUtils2.isBlank(user.get("studyGrammarCourseId") + "")) {
                                    userInfo.setStudyGrammarCourseId(((int) ((Double) user.get("studyGrammarCourseId")).doubleValue()) + "");
                                }

                                if (user.get("difficulty") != null && !TextUtils2.isBlank(user.get("difficulty") + "")) {
                                    userInfo.setDifficulty((int) ((Double) user.get("difficulty")).doubleValue());
                                }

                                if (user.get("studyMagicGrammarId") != null && !TextUtils2.isBlank(user.get("studyMagicGrammarId") + "")) {
                                    userInfo.setStudyMagicGrammarId(((int) ((Double) user.get("studyMagicGrammarId")).doubleValue()) + "");
                                }

                                if (user.get("studyReadCourseId") != null && !TextUtils2.isBlank(user.get("studyReadCourseId") + "")) {
                                    userInfo.setStudyReadCourseId(((int) ((Double) user.get("studyReadCourseId")).doubleValue()) + "");
                                }

                                if (user.get("readDifficulty") != null && !TextUtils2.isBlank(user.get("readDifficulty") + "")) {
                                    userInfo.setReadDifficulty((int) ((Double) user.get("readDifficulty")).doubleValue());
                                }

                                if (user.get("studyWordMode") != null && !TextUtils2.isBlank(user.get("studyWordMode") + "")) {
                                    userInfo.setStudyWordMode((int) ((Double) user.get("studyWordMode")).doubleValue());
                                }

                                if (user.get("studyLessonCourseId") != null && !TextUtils2.isBlank(user.get("studyLessonCourseId") + "")) {
                                    userInfo.setStudyLessonCourseId(((int) ((Double) user.get("studyLessonCourseId")).doubleValue()) + "");
                                }

                                if (user.get("isCancelLaoji") != null && !TextUtils2.isBlank(user.get("isCancelLaoji") + "")) {
                                    userInfo.setIsCancelLaoji((int) ((Double) user.get("isCancelLaoji")).doubleValue());
                                }

                                if (user.get("studyWriteCourseId") != null && !TextUtils2.isBlank(user.get("studyWriteCourseId") + "")) {
                                    userInfo.setStudyWriteCourseId((int) ((Double) user.get("studyWriteCourseId")).doubleValue());
                                }

                                if (user.get("writeDifficulty") != null && !TextUtils2.isBlank(user.get("writeDifficulty") + "")) {
                                    userInfo.setWriteDifficulty((int) ((Double) user.get("writeDifficulty")).doubleValue());
                                }

                                if (user.get("isStudyWordMode") != null && !TextUtils2.isBlank(user.get("isStudyWordMode") + "")) {
                                    userInfo.setIsStudyWordMode((int) ((Double) user.get("isStudyWordMode")).doubleValue());
                                }

                                if (user.get("isGrammarDDTest") != null && !TextUtils2.isBlank(user.get("isGrammarDDTest") + "")) {
                                    userInfo.setIsGrammarDDTest((int) ((Double) user.get("isGrammarDDTest")).doubleValue());
                                }

                                if (user.get("studyReadMode") != null && !TextUtils2.isBlank(user.get("studyReadMode") + "")) {
                                    userInfo.setStudyReadMode((int) ((Double) user.get("studyReadMode")).doubleValue());
                                }

                                // Moves this account to the front of the saved list before
                                // anything else is stored, so the next fillSavedAccount shows it
                                // first.
                                saveUserName(username);
                                //先清除之前保存在本地的用户信息,
                                PrefUtil.remove("rState");
                                // Clearing all three keys before the conditional write means
                                // unticking the remember box wipes a previously remembered
                                // password, and a login as a different account replaces the one
                                // remembered for the old account.
                                PrefUtil.remove("rUserName");
                                PrefUtil.remove("rPassword");
                                // 再根据本次登录更新用户信息
                                if (rememberCheck.isChecked()) {
                                    PrefUtil.putBoolean("rState", true);
                                    PrefUtil.putString("rUserName", username);
                                    // The remembered password is stored as typed, which is why
                                    // fillSavedAccount can put it straight back into the password
                                    // field.
                                    PrefUtil.putString("rPassword", password);
                                }
                                // The session and the static HttpConfig values are set together so
                                // that requests made after this point carry this user's token, id
                                // and identity type.
                                app.session.setMemberInfo(userInfo);
                                HttpConfig.token = user.get("mktoken") + "";
                                HttpConfig.userId = "" + (int) ((Double) user.get("id")).doubleValue();
                                HttpConfig.identityType = "" + (int) ((Double) user.get("identityType")).doubleValue();
                                // MainActivity is started before finish so the user lands there.
                                // When finishOnLogin is set, finish alone returns to the calling
                                // screen.
                                if (!finishOnLogin) {
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                }
                                finish();
                            }
                        } else if ("202".equals(code)) {

                            // Code "202" is the only response that counts as a failed attempt.
                            // Example: the first one leaves the counter at 1 with just a toast;
                            // the second brings it to 2 and shows the image code row with a fresh
                            // code.
                            loginFailCount++;
                            ToastUtils.showShortToast(LoginActivity.this, resp.getMsg());
                            // The check is ">=", so each further "202" after the second also
                            // clears the input and redraws the code.
                            if (loginFailCount >= 2) {
                                verifyCodeLayout.setVisibility(View.VISIBLE);
                                verifyCodeEdit.setText("");
                                verifyCodeView.refreshCode();
                            }
                        } else if ("108".equals(code)) {
                            // Code "108" only shows the server message with the activity as
                            // context. Every other code does the same using the application
                            // context.
                            ToastUtils.showShortToast(LoginActivity.this, resp.getMsg());
                        } else {
                            ToastUtils.showShortToast(getApplication(), resp.getMsg());
                        }
                    }
                });
    }

    /**
     * Asks for consent to the user agreement and privacy policy. Only the agree button changes
     * state: it ticks agreeCheck and retries the login. The disagree button just closes the
     * dialog, so the next login tap shows it again.
     */
    private void showPolicyDialog() {
        final PolicyAlertDialog dialog = new PolicyAlertDialog(this);
        dialog.setTitle("用户协议和隐私政策概要");
        dialog.setMessage("感谢您选择使用示例服务！\n我们非常重视您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用我们的产品前，请务必认真阅读示例公司《用户协议》和《隐私政策》内所有条款！\n" + "您点击“同意”的行为即表示您已阅读完毕并同意以上协议的全部内容，开始接受我们的服务。\n");
        dialog.setExtraViewVisibility(View.GONE);
        // The two policy links open PolicyActivity with a type extra and leave this dialog open
        // behind it.
        dialog.setOnPolicyClickListener(new PolicyAlertDialog.OnPolicyClickListener() {
            @Override
            public void onProtocolTwoClick() {
                Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
                intent.putExtra("policy_name", PolicyActivity.TYPE_PRIVACY_POLICY);
                startActivity(intent);
            }

            @Override
            public void onProtocolOneClick() {
                Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
                intent.putExtra("policy_name", PolicyActivity.TYPE_USER_AGREEMENT);
                startActivity(intent);
            }
        });
        dialog.setPositiveButton("同意", new PolicyAlertDialog.OnPositiveClickListener() {
            @Override
            public void onClick() {
                // The dialog is dismissed before doLogin runs, so the progress dialog from the
                // request callback is not stacked under it.
                dialog.dismiss();
                agreeCheck.setChecked(true);
                doLogin();
            }
        });
        dialog.setNegativeButton("不同意", new PolicyAlertDialog.OnNegativeClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the saved account names in a popup below the account row. A new popup and adapter are
     * built on each tap, so the list always reflects the current value of the userName preference.
     */
    private void showUserDropdown() {
        View foldView = this.getLayoutInflater().inflate(R.layout.login_more_username, null, false);
        // The popup matches the account row's width. Its last argument makes it focusable, so it
        // takes touches while it is open.
        final PopupWindow popupWindow = new PopupWindow(foldView, userLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that touching outside
        // the popup closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(userLayout, 0, 0);
        // The arrow points up while the popup is open, and the dismiss listener sets it back to
        // down however the popup closes.
        moreUserButton.setImageResource(R.mipmap.up);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreUserButton.setImageResource(R.mipmap.down);
            }
        });
        View noDataView = foldView.findViewById(R.id.noData);
        ListView userListView = (ListView) foldView.findViewById(R.id.moreUserListView);

        String savedUserNames = PrefUtil.getString("userName", "");
        // An empty saved list shows the no-data view in place of the list.
        if (TextUtils2.isBlank(savedUserNames)) {
            noDataView.setVisibility(View.VISIBLE);
            userListView.setVisibility(View.GONE);
        } else {
            // Arrays.asList gives a fixed-size list backed by the split array. The item click
            // below reads from it by position, so it must stay in the order shown by the adapter.
            final List<String> userList = Arrays.asList(savedUserNames.split("#"));
            userListView.setAdapter(new QuickAdapter<String>(LoginActivity.this, R.layout.login_more_username_item, userList) {
                @Override
                protected void convert(BaseAdapterHelper helper, String item) {
                    helper.setText(R.id.userName, item);
                }
            });
            userListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The password is cleared only when a different name is chosen. Picking the
                    // name already typed keeps any password, including a remembered one.
                    if (!userNameEdit.getText().toString().equals(userList.get(position))) {
                        //点击另一个用户时需要清空密码
                        passwordEdit.setText("");
                    }
                    userNameEdit.setText(userList.get(position));
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Binds every view used by the activity into fields. It must run after setContentView and
     * before fillSavedAccount, which writes into these views.
     */
    private void initView() {
        this.userLayout = this.findViewById(R.id.userLay);
        this.userNameEdit = (EditText) this.findViewById(R.id.userName);
        this.passwordEdit = (EditText) this.findViewById(R.id.passWord);
        this.moreUserButton = (ImageButton) this.findViewById(R.id.toShowMoreUserName);
        this.verifyCodeLayout = (LinearLayout) this.findViewById(R.id.verifycodeview);
        this.verifyCodeEdit = (EditText) this.findViewById(R.id.verifycodeEd);
        this.verifyCodeView = (VerificationCodeView) this.findViewById(R.id.verifycode);
        this.rememberCheck = (CheckBox) this.findViewById(R.id.rememberPwd);
        this.loginButton = (Button) this.findViewById(R.id.subOk);
        this.registerView = (TextView) this.findViewById(R.id.toRegister);
        this.forgetPasswordView = (TextView) this.findViewById(R.id.toFindPassWord);
        this.versionView = (TextView) this.findViewById(R.id.versionName);
        this.agreeCheck = (CheckBox) this.findViewById(R.id.cb_agree);
        this.protocolOneView = (TextView) this.findViewById(R.id.protocolOne);
        this.protocolTwoView = (TextView) this.findViewById(R.id.protocolTwo);

        this.moreUserButton.setOnClickListener(this);
        this.verifyCodeView.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.registerView.setOnClickListener(this);
        this.forgetPasswordView.setOnClickListener(this);
        this.protocolOneView.setOnClickListener(this);
        this.protocolTwoView.setOnClickListener(this);
    }

    /**
     * Sets up the toolbar and status bar. The back arrow just finishes the activity, and the
     * status bar is made white with dark icons through the third-party StatusBarUtil.
     */
    private void initStatusBar() {
        StatusBarUtil.initFakeStatusBar(this, this.findViewById(R.id.fake_status_bar));
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The trailing 0 is the alpha passed to the library call.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Stores the given name at the front of the '#'-separated list, drops any earlier copy of it,
     * and keeps at most nine older names, ten in all. Example: saved "b#a#c" and login "a" give
     * "a#b#c".
     */
    private void saveUserName(String userNameStr) {
        String savedUserNames = PrefUtil.getString("userName", "");
        // With nothing saved yet, the list becomes just the given name.
        if (!TextUtils2.isBlank(savedUserNames)) {
            String[] userNames = savedUserNames.split("#");
            // newest name first, followed by at most 9 earlier ones
            String newUserNames = userNameStr;
            int saveTimes = 0;
            // saveTimes counts only the names kept. The loop stops at nine of them, so with ten or
            // more older entries the oldest ones are dropped.
            for (int i = 0; i < userNames.length && saveTimes < 9; i++) {
                if (!userNameStr.equals(userNames[i])) {
                    newUserNames = newUserNames + "#" + userNames[i];
                    saveTimes++;
                }
            }
            userNameStr = newUserNames;
        }
        Logger.d(userNameStr);
        PrefUtil.putString("userName", userNameStr);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.toShowMoreUserName:
                showUserDropdown();
                break;
            case R.id.verifycode:
                // Tapping the code image clears the input and draws a new code, the same reset
                // done after a wrong entry.
                this.verifyCodeEdit.setText("");
                this.verifyCodeView.refreshCode();
                break;
            case R.id.subOk:
                doLogin();
                break;
            case R.id.toRegister:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.toFindPassWord:
                startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
                break;

            case R.id.protocolOne:
            {
                // These two cases open the same screens as the links in the policy dialog, using
                // the same type extras.
                Intent intent = new Intent(this, PolicyActivity.class);
                intent.putExtra("policy_name", PolicyActivity.TYPE_USER_AGREEMENT);
                startActivity(intent);
            }
                break;
            case R.id.protocolTwo:
            {
                Intent intent = new Intent(this, PolicyActivity.class);
                intent.putExtra("policy_name", PolicyActivity.TYPE_PRIVACY_POLICY);
                startActivity(intent);
            }
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initStatusBar and initView, since both look up views in
        // it.
        this.setContentView(R.layout.login);

        // Read before any view setup; only the success path of doLogin uses it. It defaults to
        // false, so the usual path opens MainActivity.
        finishOnLogin = this.getIntent().getBooleanExtra("isFinish", false);

        initStatusBar();

        initView();

        // Runs last because it needs the fields bound by initView.
        fillSavedAccount();
    }
}
