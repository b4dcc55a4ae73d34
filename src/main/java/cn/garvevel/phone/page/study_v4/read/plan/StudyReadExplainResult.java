/*
 * Shows the graded answers of one reading practice. The study-plan map passed in the launching
 * intent supplies readPracticeId, which loadResult posts as reportId; a successful reply fills
 * resultData and itemList, and setupList then builds a header plus one row per question through
 * bindItem. In each row, the chosen option (operId) is painted red when it differs from the right
 * one (rightOption), and the right option is painted green. The header's listen button fetches a
 * play auth through requestPlayAuth, then plays through playAudio; onDestroy releases that player.
 * onCreate must read the intent and find the load layout before the first request starts.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPracticeEssay;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyReadExplainResult extends BaseActivity {

    /**
     * Map from the "studyPlan" intent extra. loadResult needs its "readPracticeId" entry to hold a
     * Double: a missing entry fails when it is unboxed, and another numeric type fails the cast.
     */
    private Map<String, Object> studyPlan;
    private ListView mListView;
    private ImageButton mToBack;
    private LoadDataLayout mLoadDataLayout;
    /**
     * Starts empty. A successful load replaces it with the whole response data, which the header
     * reads for "qnameTxt" and the enlarge button forwards to the essay screen.
     */
    private Map<String, Object> resultData = new HashMap<>();
    private QuickAdapter<Map<String, Object>> mAdapter;
    /**
     * Question rows given to mAdapter. A successful load replaces it with the response's non-empty
     * "itemList".
     */
    private List<Map<String, Object>> itemList = new ArrayList<>();

    /**
     * The order matters: getStudyPlan fills studyPlan and initView assigns mLoadDataLayout, and
     * loadResult uses both right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_read_explain_result_v4);
        getStudyPlan();
        initBackButton();
        initView();
        loadResult();
    }

    //加载学习阅读题练习结果
    private void loadResult() {
        //设置默认加载中
        mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Result endpoint. The request body carries only the reportId parameter.
        String url = ApiEndpoints.buildApiUrl("studyReadPractice/findResult");
        // The request is tagged with this activity and, on the next line, kept out of the cache,
        // so each load asks the server again.
        Request request = (PostRequest) com.lzy.okgo.OkGo.post(url).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // Turns the Double id into an integer string, for example 57.0 becomes 57 and then "57",
        // so no ".0" reaches the server.
        request.params("reportId", (int) (double) studyPlan.get("readPracticeId") + "");

        // JsonCallback parses the body into a Resp whose data is a map. Both callbacks below move
        // mLoadDataLayout out of its LOADING state.
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // Network or parse failures are handed to the shared BaseActivity handler together
                // with the layout, so that handler decides which status the layout shows.
                handleRequestError(mLoadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d(resp);
                // Only the code "0" counts as success. Any other code shows the server message and
                // switches to ERROR, whose retry runs loadResult again.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // Empty data and an empty item list get the same EMPTY state and toast, so the
                    // user cannot tell them apart.
                    if (data != null && data.size() > 0) {
                        // Unchecked cast. It assumes "itemList" is a list of maps, and bindItem
                        // reads each entry by key.
                        List<Map<String, Object>> lst = (List<Map<String, Object>>) data.get("itemList");
                        if (lst != null && lst.size() > 0) {
                            mLoadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Both fields are set before setupList runs, because the header and
                            // the adapter read them there.
                            resultData = data;
                            itemList = lst;
                            // A missing or null "audioId" becomes an empty text, which
                            // setupList then checks with TextUtils2.isEmpty.
                            setupList(data.get("audioId") == null ? "" : data.get("audioId") + "");
                        } else {
                            mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            ToastUtils.showShortToast(context, "暂无学习任务!");
                        }
                    } else {
                        mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    //播放音频
    private void playAudio(String videoId, String playAuth, ImageView playButton) {
        //停止其他音频播放
        AudioPlayer.getInstance().stop();
        //初始化播放器并播放
        AliyunPlayerManager.getInstance().play(this, videoId, playAuth,  new AliyunPlayerManager.PlayerCallback() {
            // On a playback error the animated drawable is swapped back to the static icon, which
            // also ends the animation.
            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyReadExplainResult.this, "音频文件播放失败!");
                playButton.setImageResource(R.mipmap.playbtn_02);
            }

            // Completion or a stop resets the icon the same way, so the button never keeps
            // animating after the audio ends.
            @Override
            public void onStop() {
                //至播放完成后的动作
                playButton.setImageResource(R.mipmap.playbtn_02);
            }
        });
        //改变播放icon并开始播放动画
        playButton.setImageResource(R.drawable.play_anim_btn);
        ((AnimationDrawable)playButton.getDrawable()).start();
    }

    /**
     * 发起请求，获取音频秘钥
     */
    private void requestPlayAuth(final String videoId, final ImageView playButton) {

        // Auth endpoint. The server returns the play auth as the string data of a Resp.
        String url = ApiEndpoints.buildApiUrl("common/playAuth");

        // Caching is off, so each click gets a newly issued auth instead of a stored one.
        PostRequest request = (PostRequest) ((PostRequest) com.lzy.okgo.OkGo.post(url).tag(this)).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        ((PostRequest) request.params("videoId", videoId))
                .execute(new DialogCallback<Resp<String>>(this) {

                    // Shows only a toast. The play button keeps its static icon, because playAudio
                    // is never reached.
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
                        ToastUtils.showShortToast(context, "音频秘钥获取失败，播放失败！");
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
                        Resp<String> resp = response.body();
                        // On code "0", the returned auth is passed to playAudio together with the
                        // same audio id and button icon.
                        if ("0".equals(resp.getCode())) {
                            playAudio(videoId, resp.getData(), playButton);
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    /**
     * Must run before loadResult, which sets the status on mLoadDataLayout right away.
     */
    private void initView() {

        mLoadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        mLoadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry repeats the whole load, including the LOADING state and the request.
                loadResult();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void getStudyPlan() {

        // The result is null when the extra is absent. loadResult then fails at its first read of
        // studyPlan.
        studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan");
    }

    /**
     * Runs once per successful load and builds the header before attaching the adapter. A ListView
     * header is added before setAdapter so that the list wraps the adapter with it.
     */
    private void setupList(final String audioId) {

        mListView = (ListView)findViewById(R.id.mListView);

        View topView = getLayoutInflater().inflate(R.layout.study_read_practice_top_v4, null);
        // The header counts as list position 0, but helper.getPosition in bindItem is the adapter
        // position, so question numbering is not shifted.
        mListView.addHeaderView(topView);
        TextView qname = (TextView)topView.findViewById(R.id.qnameTxt);
        // String concatenation shows the literal text "null" if the key is missing.
        qname.setText(resultData.get("qnameTxt")+"");

        AliFontIconView toEnlarge = (AliFontIconView) topView.findViewById(R.id.toEnlarge);
        toEnlarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudyReadExplainResult.this, StudyReadPracticeEssay.class);
                // Forwards the whole result map under the same "studyPlan" key that this screen
                // reads.
                intent.putExtra("studyPlan", (Serializable) resultData);
                startActivity(intent);
            }
        });

        //音频播放按钮
        final LinearLayout playAudioBtn = (LinearLayout)topView.findViewById(R.id.toListen);
        final ImageView playAudioBtnIc = (ImageView)topView.findViewById(R.id.toListenIv);
        // The listen button is shown only for a non-empty audio id. An absent id arrives here as
        // "" and hides the button.
        if (!TextUtils2.isEmpty(audioId)) {
            playAudioBtn.setVisibility(View.VISIBLE);
            playAudioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click requests a new auth before playing. Nothing is stored between
                    // clicks.
                    requestPlayAuth(audioId, playAudioBtnIc);
                }
            });
        } else {
            playAudioBtn.setVisibility(View.GONE);
        }

        // Every row is drawn from the item layout, and all per-row binding is delegated to
        // bindItem.
        mAdapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_read_explain_result_item_v4, itemList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };

        mListView.setAdapter(mAdapter);
    }

    /**
     * help function: reset four options bg, color, and result logo
     */
    private void resetOptionCards(BaseAdapterHelper helper) {
        //reset question01 bg, color, and result logo
        CardView option1Card = helper.getView(R.id.question01);
        TextView option1CodeTv = helper.getView(R.id.question01Code);
        TextView option1NameTv = helper.getView(R.id.question01Name);
        AliFontIconView option1ResultIc = helper.getView(R.id.question01Result);
        // Resets the gray card, black texts and hidden mark. Rows are recycled by the ListView, so
        // colors from an earlier question would otherwise remain on a reused view.
        option1Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option1CodeTv.setTextColor(getResources().getColor(R.color.text_black));
        option1NameTv.setTextColor(getResources().getColor(R.color.text_black));
        option1ResultIc.setTextColor(getResources().getColor(R.color.white));
        option1ResultIc.setVisibility(View.GONE);
        //reset question02 bg, color, and result logo
        CardView option2Card = helper.getView(R.id.question02);
        TextView option2CodeTv = helper.getView(R.id.question02Code);
        TextView option2NameTv = helper.getView(R.id.question02Name);
        AliFontIconView option2ResultIc = helper.getView(R.id.question02Result);
        // Same neutral reset for the second option. Each of the four options uses its own view
        // ids.
        option2Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option2CodeTv.setTextColor(getResources().getColor(R.color.text_black));
        option2NameTv.setTextColor(getResources().getColor(R.color.text_black));
        option2ResultIc.setTextColor(getResources().getColor(R.color.white));
        option2ResultIc.setVisibility(View.GONE);
        //reset question03 bg, color, and result logo
        CardView option3Card = helper.getView(R.id.question03);
        TextView option3CodeTv = helper.getView(R.id.question03Code);
        TextView option3NameTv = helper.getView(R.id.question03Name);
        AliFontIconView option3ResultIc = helper.getView(R.id.question03Result);
        // Same neutral reset for the third option.
        option3Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option3CodeTv.setTextColor(getResources().getColor(R.color.text_black));
        option3NameTv.setTextColor(getResources().getColor(R.color.text_black));
        option3ResultIc.setTextColor(getResources().getColor(R.color.white));
        option3ResultIc.setVisibility(View.GONE);
        //reset question04 bg, color, and result logo
        CardView option4Card = helper.getView(R.id.question04);
        TextView option4CodeTv = helper.getView(R.id.question04Code);
        TextView option4NameTv = helper.getView(R.id.question04Name);
        AliFontIconView option4ResultIc = helper.getView(R.id.question04Result);
        // Same neutral reset for the fourth option.
        option4Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option4CodeTv.setTextColor(getResources().getColor(R.color.text_black));
        option4NameTv.setTextColor(getResources().getColor(R.color.text_black));
        option4ResultIc.setTextColor(getResources().getColor(R.color.white));
        option4ResultIc.setVisibility(View.GONE);
    }

    /**
     * The back button only finishes this activity. No result is returned to the caller.
     */
    private void initBackButton() {

        mToBack = (ImageButton)findViewById(R.id.toBack);
        mToBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Fills one row from an item map: the number, the question, the clue and its translation, the
     * analysis, then the four option cards. The row is first reset to neutral, then colored from
     * rightOption and operId.
     */
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {

        // Turns the zero-based position into the shown number, for example position 0 displays
        // "1、".
        helper.setText(R.id.questionCodeNum, helper.getPosition() + 1 + "、");
        // Each text field uses string concatenation, so a missing key shows "null" rather than
        // failing.
        helper.setText(R.id.question, item.get("sname") + "");
        helper.setText(R.id.clueTxt, item.get("clueTxt") + "");
        //clueTrans
        helper.setText(R.id.clueTrans, item.get("clueTrans") + "");
        helper.setText(R.id.analysis, item.get("analysis") + "");

        //set question01 name
        CardView question01Card = helper.getView(R.id.question01);
        TextView question01Name = helper.getView(R.id.question01Name);
        // A missing or null option becomes an empty text, so its card is hidden.
        String option1 = item.get("option1") == null ? "" : item.get("option1") + "";
        // An option that is present shows its card with the option text. An empty one hides the
        // card and clears any click listener that a recycled view may carry.
        if (!TextUtils2.isEmpty(option1)) {
            question01Card.setVisibility(View.VISIBLE);
            question01Name.setText(option1);
        } else {
            question01Card.setVisibility(View.GONE);
            question01Card.setOnClickListener(null);
        }

        //set question02 name
        CardView question02Card = helper.getView(R.id.question02);
        TextView question02Name = helper.getView(R.id.question02Name);
        String option2 = item.get("option2") == null ? "" : item.get("option2") + "";
        // Same rule for the second option.
        if (!TextUtils2.isEmpty(option2)) {
            question02Card.setVisibility(View.VISIBLE);
            question02Name.setText(option2);
        } else {
            question02Card.setVisibility(View.GONE);
            question02Card.setOnClickListener(null);
        }

        //set question03 name
        CardView question03Card = helper.getView(R.id.question03);
        TextView question03Name = helper.getView(R.id.question03Name);
        String option3 = item.get("option3") == null ? "" : item.get("option3") + "";
        // Same rule for the third option.
        if (!TextUtils2.isEmpty(option3)) {
            question03Card.setVisibility(View.VISIBLE);
            question03Name.setText(option3);
        } else {
            question03Card.setVisibility(View.GONE);
            question03Card.setOnClickListener(null);
        }

        //set question04 name
        CardView question04Card = helper.getView(R.id.question04);
        TextView question04Name = helper.getView(R.id.question04Name);
        String option4 = item.get("option4") == null ? "" : item.get("option4") + "";
        // Same rule for the fourth option.
        if (!TextUtils2.isEmpty(option4)) {
            question04Card.setVisibility(View.VISIBLE);
            question04Name.setText(option4);
        } else {
            question04Card.setVisibility(View.GONE);
            question04Card.setOnClickListener(null);
        }

        //reset options
        resetOptionCards(helper);

        // Both values arrive as Doubles and are cut to int, for example 3.0 becomes 3. A missing
        // key fails when it is unboxed. Only the values 1 to 4 color a card.
        int rightOption = (int) (double) item.get("rightOption");
        // operId is the option the learner chose. markWrong treats 0 as no answer.
        int operId = (int) (double) item.get("operId");

        //if you choose wrong answer
        if (rightOption != operId) {
            //mark the chosen option as wrong and highlight the right option
            markWrong(helper, operId);
            // markCorrect runs after markWrong. When operId is 0, markWrong resets the row, and
            // only this order leaves the right option green. Example: rightOption 3 and operId 1
            // give a red first card with the wrong mark and a green third card with the right
            // mark.
            markCorrect(helper, rightOption);
        } else {
            //show right option only
            markCorrect(helper, rightOption);
        }
    }

    /**
     * help function: if you choose the right answer
     */
    private void markCorrect(BaseAdapterHelper helper, int rightOption) {
        // Paints the right option green with white text and the right mark. A value outside 1 to 4
        // matches no case and leaves every card neutral.
        switch (rightOption) {
            case 1://question01
                CardView question01Card = helper.getView(R.id.question01);
                TextView question01CodeTv = helper.getView(R.id.question01Code);
                TextView question01NameTv = helper.getView(R.id.question01Name);
                AliFontIconView question01ResultIc = helper.getView(R.id.question01Result);
                question01Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                question01CodeTv.setTextColor(getResources().getColor(R.color.white));
                question01NameTv.setTextColor(getResources().getColor(R.color.white));
                question01ResultIc.setVisibility(View.VISIBLE);
                question01ResultIc.setText(R.string.right_bg);
                break;
            case 2://question02
                CardView question02Card = helper.getView(R.id.question02);
                TextView question02CodeTv = helper.getView(R.id.question02Code);
                TextView question02NameTv = helper.getView(R.id.question02Name);
                AliFontIconView question02ResultIc = helper.getView(R.id.question02Result);
                question02Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                question02CodeTv.setTextColor(getResources().getColor(R.color.white));
                question02NameTv.setTextColor(getResources().getColor(R.color.white));
                question02ResultIc.setVisibility(View.VISIBLE);
                question02ResultIc.setText(R.string.right_bg);
                break;
            case 3://question03
                CardView question03Card = helper.getView(R.id.question03);
                TextView question03CodeTv = helper.getView(R.id.question03Code);
                TextView question03NameTv = helper.getView(R.id.question03Name);
                AliFontIconView question03ResultIc = helper.getView(R.id.question03Result);
                question03Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                question03CodeTv.setTextColor(getResources().getColor(R.color.white));
                question03NameTv.setTextColor(getResources().getColor(R.color.white));
                question03ResultIc.setVisibility(View.VISIBLE);
                question03ResultIc.setText(R.string.right_bg);
                break;
            case 4://question04
                CardView question04Card = helper.getView(R.id.question04);
                TextView question04CodeTv = helper.getView(R.id.question04Code);
                TextView question04NameTv = helper.getView(R.id.question04Name);
                AliFontIconView question04ResultIc = helper.getView(R.id.question04Result);
                question04Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                question04CodeTv.setTextColor(getResources().getColor(R.color.white));
                question04NameTv.setTextColor(getResources().getColor(R.color.white));
                question04ResultIc.setVisibility(View.VISIBLE);
                question04ResultIc.setText(R.string.right_bg);
                break;
        }
    }

    /**
     * help function: if you choose the wrong answer
     */
    private void markWrong(BaseAdapterHelper helper, int operId) {
        //you did not choose any answer
        if (operId == 0) {
            // An unanswered question repaints the neutral state, so only the right option is
            // colored after this.
            resetOptionCards(helper);
        } else if (operId == 1) {//question01
            CardView question01Card = helper.getView(R.id.question01);
            TextView question01CodeTv = helper.getView(R.id.question01Code);
            TextView question01NameTv = helper.getView(R.id.question01Name);
            AliFontIconView question01ResultIc = helper.getView(R.id.question01Result);
            // The chosen option gets a red card, white texts and the wrong mark. An operId above 4
            // or below 0 matches no branch, and nothing turns red.
            question01Card.setCardBackgroundColor(getResources().getColor(R.color.red));
            question01CodeTv.setTextColor(getResources().getColor(R.color.white));
            question01NameTv.setTextColor(getResources().getColor(R.color.white));
            question01ResultIc.setVisibility(View.VISIBLE);
            question01ResultIc.setText(R.string.wrong_bg);
        } else if (operId == 2) {//question02
            CardView question02Card = helper.getView(R.id.question02);
            TextView question02CodeTv = helper.getView(R.id.question02Code);
            TextView question02NameTv = helper.getView(R.id.question02Name);
            AliFontIconView question02ResultIc = helper.getView(R.id.question02Result);
            question02Card.setCardBackgroundColor(getResources().getColor(R.color.red));
            question02CodeTv.setTextColor(getResources().getColor(R.color.white));
            question02NameTv.setTextColor(getResources().getColor(R.color.white));
            question02ResultIc.setVisibility(View.VISIBLE);
            question02ResultIc.setText(R.string.wrong_bg);
        } else if (operId == 3) {//question03
            CardView question03Card = helper.getView(R.id.question03);
            TextView question03CodeTv = helper.getView(R.id.question03Code);
            TextView question03NameTv = helper.getView(R.id.question03Name);
            AliFontIconView question03ResultIc = helper.getView(R.id.question03Result);
            question03Card.setCardBackgroundColor(getResources().getColor(R.color.red));
            question03CodeTv.setTextColor(getResources().getColor(R.color.white));
            question03NameTv.setTextColor(getResources().getColor(R.color.white));
            question03ResultIc.setVisibility(View.VISIBLE);
            question03ResultIc.setText(R.string.wrong_bg);
        } else if (operId == 4) {//question04
            CardView question04Card = helper.getView(R.id.question04);
            TextView question04CodeTv = helper.getView(R.id.question04Code);
            TextView question04NameTv = helper.getView(R.id.question04Name);
            AliFontIconView question04ResultIc = helper.getView(R.id.question04Result);
            question04Card.setCardBackgroundColor(getResources().getColor(R.color.red));
            question04CodeTv.setTextColor(getResources().getColor(R.color.white));
            question04NameTv.setTextColor(getResources().getColor(R.color.white));
            question04ResultIc.setVisibility(View.VISIBLE);
            question04ResultIc.setText(R.string.wrong_bg);
        }
    }

    /**
     * Frees the player before the activity is torn down, so audio started from this screen does
     * not outlive it.
     */
    @Override
    public void onDestroy() {
        //释放播放器资源
        AliyunPlayerManager.getInstance().release();

        super.onDestroy();
    }
}
