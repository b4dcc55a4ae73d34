/*
 * Letter course hub: it embeds the letter list fragment, fetches the course state from
 * studyLetter/index once in onCreate, and routes four buttons to the test pages and one to the
 * ranking popup. loadCourse stores isOpen, isExpired, courseStatus and studyCourseId. canTakeTest
 * reads them on each test tap, so the tests depend on that response having arrived. Each test page
 * gets the course id and a reportType number that tells it which test to run.
 */
package cn.garvevel.phone.page.study_v4.letter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LetterExamRankPopup;
import cn.garvevel.phone.page.study_v4.letter.exam.StudyLetterExamListenActivity;
import cn.garvevel.phone.page.study_v4.letter.exam.StudyLetterExamMemoryActivity;
import cn.garvevel.phone.page.study_v4.letter.exam.StudyLetterExamOhterActivity;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 魔法字母课：the letter video list (StudyLetterListFragment), the letter tests 听力王 (3),
 * 发音王 (4), 口语王 (5) and 记忆王 (6), and the test ranking. The tests need the course from
 * studyLetter/index and are closed while the course is not opened, refunded or expired.
 */
public class StudyLetterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Course id as text, e.g. a server value of 12.0 becomes "12"; stays null until
     * studyLetter/index succeeds.
     */
    private String studyCourseId;
    /**
     * 1 when opened; keeps the default 0 until the response arrives, so taps before that show the
     * not-opened dialog.
     */
    private int isOpen;
    private int isExpired;
    /**
     * Set only when the course is open, so a closed course keeps 0 here; a negative value means
     * refunded.
     */
    private int courseStatus;

    private void initView() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        findViewById(R.id.toRank).setOnClickListener(this);
        findViewById(R.id.toListen).setOnClickListener(this);
        findViewById(R.id.toSound).setOnClickListener(this);
        findViewById(R.id.toOral).setOnClickListener(this);
        findViewById(R.id.toMemory).setOnClickListener(this);
        // Shown alone, not in a pager, so the lazy list is told it is visible.
        StudyLetterListFragment listFragment = new StudyLetterListFragment();
        listFragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.mFrameLayout, listFragment).commit();
    }

    private void loadCourse() {
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLetter/index")).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        Map<String, Object> data = resp.getData();
                        // A failed code or missing data leaves every field at its previous value,
                        // which on the first call are the defaults that close the tests.
                        if (!"0".equals(resp.getCode()) || data == null) {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            return;
                        }
                        // Numbers arrive as Double, so each is unboxed as double and narrowed to
                        // int.
                        isOpen = (int) (double) data.get("isOpen");
                        isExpired = (int) (double) data.get("isExpired");
                        studyCourseId = (int) (double) data.get("studyCourseId") + "";
                        // courseStatus is read only for an opened course, so a closed course's
                        // response need not carry it.
                        if (isOpen == 1) courseStatus = (int) (double) data.get("courseStatus");
                    }
                });
    }

    /** Same order and messages as the video list: not opened, refunded, expired. */
    private boolean canTakeTest() {
        String message = null;
        // Example: isOpen 1, courseStatus -1 and isExpired 1 shows only the refund message,
        // because the first matching check wins.
        if (isOpen == 0) message = "您还未开通魔法字母课，请联系您的授课教师开通此课程！";
        else if (courseStatus < 0) message = "您的课程已退款，暂无法学习！";
        else if (isExpired == 1) message = "您的魔法字母课已过期，请联系您的所属教师开通课程，即可学习！";
        if (message != null) {
            new AlertDialog.Builder(this).setTitle("提示：").setMessage(message).setNegativeButton("确定", null).show();
        }
        // true only when no check matched; otherwise the dialog has already been shown.
        return message == null;
    }

    private void startTest(Class<?> page, int reportType) {
        // A blocked tap ends here after the dialog, so no page opens.
        if (!canTakeTest()) return;
        Intent intent = new Intent(this, page);
        intent.putExtra("studyCourseId", studyCourseId);
        intent.putExtra("reportType", reportType);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toRank:
                // The popup is built fresh on each tap and shown over the window's root view.
                new LetterExamRankPopup(app, this).toggle(getWindow().getDecorView());
                break;
            case R.id.toListen:
                startTest(StudyLetterExamListenActivity.class, 3);
                break;
            case R.id.toSound:
                // The sound and oral tests share one page; the reportType 4 or 5 is all that tells
                // it which to run.
                startTest(StudyLetterExamOhterActivity.class, 4);
                break;
            case R.id.toOral:
                startTest(StudyLetterExamOhterActivity.class, 5);
                break;
            case R.id.toMemory:
                startTest(StudyLetterExamMemoryActivity.class, 6);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_letter_v4);
        initView();
        // The course request is sent after the list is set up, so the test buttons are live before
        // it returns.
        loadCourse();
    }
}
