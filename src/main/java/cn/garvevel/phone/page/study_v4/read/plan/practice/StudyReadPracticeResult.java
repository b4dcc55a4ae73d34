/*
 * Shows the graded result of a reading-practice report and lets the user go on to redo the
 * questions that were answered wrongly. onCreate reads reportId, planId and studyCourseId from the
 * intent and builds the title bar and load layout. loadResult then posts the reportId to the
 * findResult endpoint. A successful, non-empty answer stores the response map and its itemList,
 * starts a one-second count-up timer and builds the list, where each row marks the chosen option
 * red when it differs from rightOption and marks the right option green. The submit button, wired
 * only after a load succeeds, opens StudyReadPracticeRedo with the wrong items, the whole result
 * map and the elapsed seconds, while the back key and the back button both go through an exit
 * confirmation dialog.
 */
package cn.garvevel.phone.page.study_v4.read.plan.practice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyReadPracticeResult extends BaseActivity {
    private LoadDataLayout loadDataLayout;
    private String reportId;
    private ProgressBar progressBar;
    private TextView countDownText;
    private Button submitButton;
    private ImageButton backButton;
    /**
     * Upper bound of the count-up timer, 10 * 60 = 600 seconds; once elapsedSeconds reaches it,
     * timerTask stops rescheduling itself.
     */
    private int maxSeconds = 10 * 60;
    /**
     * Whole response map for the report; it starts empty and is replaced on a successful load,
     * then handed to the essay and redo screens.
     */
    private Map<String, Object> resultData = new HashMap<>();
    /**
     * Question maps shown in the list; the adapter is built over this list, and goToRedo walks it
     * again to find the wrong answers.
     */
    private List<Map<String, Object>> itemList = new ArrayList<>();
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Seconds counted by timerTask since the last startTimer call; sent to the redo screen as
     * "nowTime".
     */
    private int elapsedSeconds = 0;
    private String planId;
    private String studyCourseId;

    // 计时
    Handler handler = new Handler();
    /**
     * The Handler is created together with the activity on the main thread, so this task runs
     * there and may update countDownText directly. Each run adds one second and posts itself again
     * a second later until elapsedSeconds reaches maxSeconds.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds >= maxSeconds) {
                // At the cap the task is not posted again; removeCallbacks also drops any other
                // pending copy, so counting stops for good.
                handler.removeCallbacks(timerTask);
            } else {
                handler.postDelayed(this, 1000);
            }
            // The text is updated on every run, including the last one, so the display ends on the
            // 600-second value.
            countDownText.setText("" + DateUtils.formatDuration(elapsedSeconds));
        }
    };

    /**
     * Returns all four option cards of a row to the neutral look: grey card, black code and name
     * text, and a hidden result icon. Card visibility is left as bindItem set it. This is needed
     * because ListView recycles row views, so colours from a previously bound question would
     * otherwise stay on the new one.
     */
    private void resetOptionViews(BaseAdapterHelper helper) {
        CardView q1 = helper.getView(R.id.question01);
        TextView q1Code = helper.getView(R.id.question01Code);
        TextView q1Name = helper.getView(R.id.question01Name);
        AliFontIconView q1Result = helper.getView(R.id.question01Result);
        q1.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        q1Code.setTextColor(getResources().getColor(R.color.text_black));
        q1Name.setTextColor(getResources().getColor(R.color.text_black));
        q1Result.setTextColor(getResources().getColor(R.color.white));
        q1Result.setVisibility(View.GONE);

        CardView q2 = helper.getView(R.id.question02);
        TextView q2Code = helper.getView(R.id.question02Code);
        TextView q2Name = helper.getView(R.id.question02Name);
        AliFontIconView q2Result = helper.getView(R.id.question02Result);
        q2.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        q2Code.setTextColor(getResources().getColor(R.color.text_black));
        q2Name.setTextColor(getResources().getColor(R.color.text_black));
        q2Result.setTextColor(getResources().getColor(R.color.white));
        q2Result.setVisibility(View.GONE);

        CardView q3 = helper.getView(R.id.question03);
        TextView q3Code = helper.getView(R.id.question03Code);
        TextView q3Name = helper.getView(R.id.question03Name);
        AliFontIconView q3Result = helper.getView(R.id.question03Result);
        q3.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        q3Code.setTextColor(getResources().getColor(R.color.text_black));
        q3Name.setTextColor(getResources().getColor(R.color.text_black));
        q3Result.setTextColor(getResources().getColor(R.color.white));
        q3Result.setVisibility(View.GONE);

        CardView q4 = helper.getView(R.id.question04);
        TextView q4Code = helper.getView(R.id.question04Code);
        TextView q4Name = helper.getView(R.id.question04Name);
        AliFontIconView q4Result = helper.getView(R.id.question04Result);
        q4.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        q4Code.setTextColor(getResources().getColor(R.color.text_black));
        q4Name.setTextColor(getResources().getColor(R.color.text_black));
        q4Result.setTextColor(getResources().getColor(R.color.white));
        q4Result.setVisibility(View.GONE);
    }

    /**
     * Sets up the status bar and the back button.
     */
    private void setupTitleBar() {
        StatusBarUtil.initFakeStatusBar(this,
                findViewById(R.id.fake_status_bar));
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Fills one row with its number, the question text and up to four option cards, then colours
     * the answer. The order matters: visibility and text come first, then resetOptionViews clears
     * any marking from a recycled row, then the wrong choice is marked before the right one.
     */
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        // helper.getPosition() is zero-based, so the first row reads "1、".
        helper.setText(R.id.questionCode, (helper.getPosition() + 1) + "、");
        // The value is joined to an empty string, so a missing "sname" shows as the text "null".
        helper.setText(R.id.question, "" + item.get("sname"));

        CardView q1 = helper.getView(R.id.question01);
        TextView q1Name = helper.getView(R.id.question01Name);
        // A missing or null option becomes an empty string, so isBlank hides its card.
        String option1 = item.get("option1") == null ? "" : "" + item.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            q1.setVisibility(View.VISIBLE);
            q1Name.setText(option1);
        } else {
            q1.setVisibility(View.GONE);
            // A hidden card also loses any click listener a recycled row may still carry.
            q1.setOnClickListener(null);
        }
        CardView q2 = helper.getView(R.id.question02);
        TextView q2Name = helper.getView(R.id.question02Name);
        String option2 = item.get("option2") == null ? "" : "" + item.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            q2.setVisibility(View.VISIBLE);
            q2Name.setText(option2);
        } else {
            q2.setVisibility(View.GONE);
            q2.setOnClickListener(null);
        }
        CardView q3 = helper.getView(R.id.question03);
        TextView q3Name = helper.getView(R.id.question03Name);
        String option3 = item.get("option3") == null ? "" : "" + item.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            q3.setVisibility(View.VISIBLE);
            q3Name.setText(option3);
        } else {
            q3.setVisibility(View.GONE);
            q3.setOnClickListener(null);
        }
        CardView q4 = helper.getView(R.id.question04);
        TextView q4Name = helper.getView(R.id.question04Name);
        String option4 = item.get("option4") == null ? "" : "" + item.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            q4.setVisibility(View.VISIBLE);
            q4Name.setText(option4);
        } else {
            q4.setVisibility(View.GONE);
            q4.setOnClickListener(null);
        }
        resetOptionViews(helper);

        // Both rightOption and operId must be present and boxed as Double, or the cast throws; for
        // example 3.0 becomes option 3.
        int right = (int) ((double) (Double) item.get("rightOption"));
        int wrong = (int) ((double) (Double) item.get("operId"));

        // Example: rightOption 3 and operId 1 turn card 1 red with the wrong icon and card 3
        // green. Equal values such as 2 and 2 skip the red step, so only card 2 turns green. An
        // operId of 0 reaches the reset branch of markWrongOption, so only the right card is
        // marked.
        if (right != wrong) {
            markWrongOption(helper, wrong);
        }
        markRightOption(helper, right);
    }

    /**
     * 标记正确答案
     *
     * @param helper 视图对象
     * @param operId 选项
     */
    private void markRightOption(BaseAdapterHelper helper, int operId) {
        // Turns the matching card green with white text and shows its result icon with the
        // right_bg glyph. Values outside 1 to 4 match no case and leave the row neutral.
        switch (operId) {
            case 1:
                CardView q1 = helper.getView(R.id.question01);
                TextView q1Code = helper.getView(R.id.question01Code);
                TextView q1Name = helper.getView(R.id.question01Name);
                AliFontIconView q1Result = helper.getView(R.id.question01Result);
                q1.setCardBackgroundColor(getResources().getColor(R.color.green));
                q1Code.setTextColor(getResources().getColor(R.color.white));
                q1Name.setTextColor(getResources().getColor(R.color.white));
                q1Result.setVisibility(View.VISIBLE);
                q1Result.setText(R.string.right_bg);
                break;
            case 2:
                CardView q2 = helper.getView(R.id.question02);
                TextView q2Code = helper.getView(R.id.question02Code);
                TextView q2Name = helper.getView(R.id.question02Name);
                AliFontIconView q2Result = helper.getView(R.id.question02Result);
                q2.setCardBackgroundColor(getResources().getColor(R.color.green));
                q2Code.setTextColor(getResources().getColor(R.color.white));
                q2Name.setTextColor(getResources().getColor(R.color.white));
                q2Result.setVisibility(View.VISIBLE);
                q2Result.setText(R.string.right_bg);
                break;
            case 3:
                CardView q3 = helper.getView(R.id.question03);
                TextView q3Code = helper.getView(R.id.question03Code);
                TextView q3Name = helper.getView(R.id.question03Name);
                AliFontIconView q3Result = helper.getView(R.id.question03Result);
                q3.setCardBackgroundColor(getResources().getColor(R.color.green));
                q3Code.setTextColor(getResources().getColor(R.color.white));
                q3Name.setTextColor(getResources().getColor(R.color.white));
                q3Result.setVisibility(View.VISIBLE);
                q3Result.setText(R.string.right_bg);
                break;
            case 4:
                CardView q4 = helper.getView(R.id.question04);
                TextView q4Code = helper.getView(R.id.question04Code);
                TextView q4Name = helper.getView(R.id.question04Name);
                AliFontIconView q4Result = helper.getView(R.id.question04Result);
                q4.setCardBackgroundColor(getResources().getColor(R.color.green));
                q4Code.setTextColor(getResources().getColor(R.color.white));
                q4Name.setTextColor(getResources().getColor(R.color.white));
                q4Result.setVisibility(View.VISIBLE);
                q4Result.setText(R.string.right_bg);
                break;
            default:
                break;
        }
    }

    /**
     * 标记错误答案
     *
     * @param helper 视图对象
     * @param operId 选项
     */
    private void markWrongOption(BaseAdapterHelper helper, int operId) {
        // Case 0 resets every card again; because bindItem has already reset them, the row stays
        // neutral until markRightOption runs. Values other than 0 to 4 do nothing, and 1 to 4 turn
        // that card red with the wrong_bg glyph.
        switch (operId) {
            case 0:
                resetOptionViews(helper);
                break;
            case 1:
                CardView q1 = helper.getView(R.id.question01);
                TextView q1Code = helper.getView(R.id.question01Code);
                TextView q1Name = helper.getView(R.id.question01Name);
                AliFontIconView q1Result = helper.getView(R.id.question01Result);
                q1.setCardBackgroundColor(getResources().getColor(R.color.red));
                q1Code.setTextColor(getResources().getColor(R.color.white));
                q1Name.setTextColor(getResources().getColor(R.color.white));
                q1Result.setVisibility(View.VISIBLE);
                q1Result.setText(R.string.wrong_bg);
                break;
            case 2:
                CardView q2 = helper.getView(R.id.question02);
                TextView q2Code = helper.getView(R.id.question02Code);
                TextView q2Name = helper.getView(R.id.question02Name);
                AliFontIconView q2Result = helper.getView(R.id.question02Result);
                q2.setCardBackgroundColor(getResources().getColor(R.color.red));
                q2Code.setTextColor(getResources().getColor(R.color.white));
                q2Name.setTextColor(getResources().getColor(R.color.white));
                q2Result.setVisibility(View.VISIBLE);
                q2Result.setText(R.string.wrong_bg);
                break;
            case 3:
                CardView q3 = helper.getView(R.id.question03);
                TextView q3Code = helper.getView(R.id.question03Code);
                TextView q3Name = helper.getView(R.id.question03Name);
                AliFontIconView q3Result = helper.getView(R.id.question03Result);
                q3.setCardBackgroundColor(getResources().getColor(R.color.red));
                q3Code.setTextColor(getResources().getColor(R.color.white));
                q3Name.setTextColor(getResources().getColor(R.color.white));
                q3Result.setVisibility(View.VISIBLE);
                q3Result.setText(R.string.wrong_bg);
                break;
            case 4:
                CardView q4 = helper.getView(R.id.question04);
                TextView q4Code = helper.getView(R.id.question04Code);
                TextView q4Name = helper.getView(R.id.question04Name);
                AliFontIconView q4Result = helper.getView(R.id.question04Result);
                q4.setCardBackgroundColor(getResources().getColor(R.color.red));
                q4Code.setTextColor(getResources().getColor(R.color.white));
                q4Name.setTextColor(getResources().getColor(R.color.white));
                q4Result.setVisibility(View.VISIBLE);
                q4Result.setText(R.string.wrong_bg);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts counting from zero. Removing pending callbacks first keeps a retried load from
     * running two timer chains at once, which would count two seconds per second.
     */
    private void startTimer() {
        handler.removeCallbacks(timerTask);
        elapsedSeconds = 0;
        handler.postDelayed(timerTask, 1000);
        // The submit listener is attached only here, so the button does nothing until a load has
        // succeeded.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToRedo();
            }
        });
    }

    /**
     * Shows the loading state and posts the reportId. NO_CACHE makes every call go to the network
     * and never answer from a stored response.
     */
    private void loadResult() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadPractice/findResult"));
        request.tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("reportId", this.reportId);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // Network or parse failures go to the inherited handler together with the load
                // layout, so it can set the layout's state.
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d(resp);
                // Only code "0" counts as success. Any other code toasts the server message and
                // shows the error state, from which the retry listener can reload.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // A null or empty map and an empty itemList both end in the empty state with
                    // the same toast, so the timer and the list never start.
                    if (data == null || data.size() <= 0) {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    } else {
                        // The unchecked cast expects "itemList" to hold a list of maps, one per
                        // question row.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("itemList");
                        if (list == null || list.size() <= 0) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            ToastUtils.showShortToast(context, "暂无学习任务!");
                        } else {
                            // The fields are assigned before startTimer and setupList because
                            // setupList reads resultData for the header and builds the adapter
                            // over itemList.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            resultData = data;
                            itemList = list;
                            startTimer();
                            setupList();
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Asks before leaving this screen. The positive button finishes the activity; the negative
     * button has a null listener, so it only closes the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成阅读精练，系统将不会记录其学习进度，请继续学习！");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * Collects every item whose operId differs from rightOption, using the same comparison as
     * bindItem. Example: five items with items 2 and 5 wrong give a list of two maps whose "code"
     * values are 2 and 5.
     */
    private void goToRedo() {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            Map<String, Object> item = itemList.get(i);
            int right = (int) ((double) (Double) item.get("rightOption"));
            int wrong = (int) ((double) (Double) item.get("operId"));
            if (right != wrong) {
                // The code is written into the same map objects held by itemList, so the list
                // rows' maps gain this key too.
                item.put("code", (i + 1));
                list.add(item);
            }
        }
        Intent intent = new Intent(this, StudyReadPracticeRedo.class);
        intent.putExtra("dateMap", (Serializable) resultData);
        intent.putExtra("worngDateList", list);
        intent.putExtra("nowTime", elapsedSeconds);
        intent.putExtra("planId", planId);
        intent.putExtra("studyCourseId", studyCourseId);
        startActivity(intent);
        // Finishing right after starting the redo screen removes this result screen from the back
        // stack, so going back from the redo screen does not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished by default and the
        // dialog decides. Other keys go to the normal handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before loadResult, which uses loadDataLayout. Retry calls loadResult again, and a
     * successful retry restarts the timer from zero.
     */
    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadResult();
            }
        });
        progressBar = findViewById(R.id.studyProgress);
        countDownText = findViewById(R.id.countDown);
        submitButton = findViewById(R.id.subOk);
    }

    /**
     * getStringExtra returns null for an absent key. The reportId is sent as the request
     * parameter, while planId and studyCourseId are only forwarded to the redo screen.
     */
    private void readIntentExtras() {
        reportId = getIntent().getStringExtra("reportId");
        planId = getIntent().getStringExtra("planId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /**
     * Builds the list once data has arrived. The header shows the result map's "qnameTxt" and its
     * enlarge icon opens the essay screen with the full result map as "studyPlan".
     */
    private void setupList() {
        listView = findViewById(R.id.mListView);
        View headerView = getLayoutInflater().inflate(R.layout.study_read_practice_top_v4, null);
        // The header is added before setAdapter, which the ListView of older Android versions
        // requires.
        listView.addHeaderView(headerView);
        TextView qExplain = headerView.findViewById(R.id.qnameTxt);
        qExplain.setText("" + resultData.get("qnameTxt"));
        AliFontIconView toEnlarge = headerView.findViewById(R.id.toEnlarge);
        toEnlarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudyReadPracticeResult.this, StudyReadPracticeEssay.class);
                intent.putExtra("studyPlan", (Serializable) resultData);
                startActivity(intent);
            }
        });
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_read_practice_item_v4, itemList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                // Every row shown, new or recycled, is bound again through bindItem, which is why
                // that method resets colours each time.
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before any findViewById call, and the extras
        // and views must be ready before loadResult uses reportId and loadDataLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_read_practice_result_v4);
        readIntentExtras();
        setupTitleBar();
        initView(); // 视图和容器初始化
        loadResult();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so timerTask does not run after the screen is gone and touch its
        // views.
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }

}
