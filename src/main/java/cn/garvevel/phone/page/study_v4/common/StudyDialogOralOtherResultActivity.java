package cn.garvevel.phone.page.study_v4.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * 语句跟读结果（speechId）：总分、完整度、流畅度、准确度，以及逐词的评分；单词的结果见
 * StudyDialogOralWordResultActivity
 */
public class StudyDialogOralOtherResultActivity extends BaseActivity {
    private LoadDataLayout loadDataLayout;
    private String speechId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_dialog_oral_word_result_v4);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        speechId = getIntent().getStringExtra("speechId");
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadResult();
            }
        });
        findViewById(R.id.toClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadResult();
    }

    /**
     * Fills a bar of 100 weight units: value parts filled (at most 100), the rest empty.
     */
    private void setBar(View bar, View noBar, double value) {
        ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight = (float) Math.min(100, value);
        ((LinearLayout.LayoutParams) noBar.getLayoutParams()).weight = (float) Math.max(0, 100 - value);
        bar.requestLayout();
    }

    private void showSpeechResult(Map<String, Object> result) {
        ((TextView) findViewById(R.id.sample)).setText("" + result.get("sample"));
        ((TextView) findViewById(R.id.usertext)).setText("" + result.get("usertext"));
        double score = (double) result.get("score");
        AppCompatRatingBar ratingBar = (AppCompatRatingBar) findViewById(R.id.mRatingBar);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0);
        ratingBar.setRating((float) (score / 100D * 5D));
        ((TextView) findViewById(R.id.score)).setText(score + "");
        int[][] bars = {{R.id.integrityView, R.id.integrityNoView, R.id.integrity},
                {R.id.fluencyView, R.id.fluencyNoView, R.id.fluency},
                {R.id.pronunciationView, R.id.pronunciationNoView, R.id.pronunciation}};
        String[] keys = {"integrity", "fluency", "pronunciation"};
        for (int i = 0; i < keys.length; i++) {
            double value = (double) result.get(keys[i]);
            setBar(findViewById(bars[i][0]), findViewById(bars[i][1]), value);
            ((TextView) findViewById(bars[i][2])).setText(value + "%");
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.yinbiaoRes);
        List<Map<String, Object>> words = (List<Map<String, Object>>) result.get("words");
        boolean lowScore = score < 50 || TextUtils2.isBlank("" + result.get("sample"));
        findViewById(R.id.testResError).setVisibility(lowScore ? View.VISIBLE : View.GONE);
        container.setVisibility(lowScore ? View.GONE : View.VISIBLE);
        container.removeAllViews();
        if (lowScore || words == null) {
            return;
        }
        String[] typeNames = {"多词", "漏词", "", "错误词", "", "重复词"};
        for (Map<String, Object> word : words) {
            View row = LayoutInflater.from(this).inflate(R.layout.study_dialog_oral_other_result_02_v4, null);
            row.findViewById(R.id.toSpeechSkill).setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.subtext)).setText("" + word.get("text"));
            TextView resText = row.findViewById(R.id.subRes);
            View progressView = row.findViewById(R.id.progressView);
            int type = word.get("type") == null ? 2 : (int) (double) word.get("type");
            double wordScore = word.get("score") == null ? 0 : (double) word.get("score");
            // Word scores are on the 0-100 scale: 80 and up is excellent, 40 up to 80 normal.
            int color = R.color.red_d54448;
            if (type != 2) {
                resText.setText(type < typeNames.length ? typeNames[type] : "");
                wordScore = 0;
            } else if (wordScore >= 80) {
                resText.setText("发音优秀 继续保持");
                color = R.color.green;
            } else if (wordScore >= 40) {
                resText.setText("发音正常 有待提高");
                color = R.color.yellow;
            } else {
                resText.setText("发音失败 纠正发音");
            }
            resText.setTextColor(getResources().getColor(color));
            progressView.setBackgroundColor(getResources().getColor(color));
            setBar(progressView, row.findViewById(R.id.progressNoView), wordScore);
            container.addView(row);
        }
    }

    private void loadResult() {
        loadDataLayout.setStatus(10);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/speechDetail"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("speechId", speechId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            loadDataLayout.setStatus(11);
                            if (resp.getData() != null) {
                                showSpeechResult(resp.getData());
                            }
                        } else {
                            loadDataLayout.setStatus(13);
                            ToastUtils.showShortToast(StudyDialogOralOtherResultActivity.this, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }
                });
    }
}
