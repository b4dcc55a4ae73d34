/*
 * Shows the outcome of the review spelling test that WordSpellExamFragment hands over through the
 * "paramsMap" argument: total time, one row per answered word with its mark, and the number of
 * words answered right. onCreateView reads the arguments, binds the views, sets up the bottom
 * button and then fills the list, and the helpers share the fields it sets. When wrong words
 * remain, the button fetches a memory list for their task ids and moves the host activity to the
 * learning step; otherwise it finishes the activity. Rows can play a word's audio through the
 * shared AudioPlayer, which onDestroy stops.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordReviewReportFragment extends BaseFragment {
    public static final String SPELL_SELECT_KEY = "spellSelectStr";

    private View rootView;
    /**
     * The hosting activity, cast in readArguments; it holds the title and timer texts, the word
     * list for the next step, step switching and finishing.
     */
    private StudyWordTodayMemory host;

    /**
     * Map handed over by the exam fragment; retryWrongWords passes this same map on to
     * STEP_LEARN_WORD.
     */
    private Map<String,Object> params = null;
    private List<Map<String, Object>> wrongDataList = new ArrayList<>();
    private List<Map<String, Object>> taskReportList = new ArrayList<>();
    /**
     * Total seconds spent on the test, written by WordSpellExamFragment as durationSeconds +
     * secondCounter and shown through DateUtils.formatDuration.
     */
    private int effectiveTime = 0;

    private ListView listView;
    private com.joanzapata.android.QuickAdapter reportAdapter;

    private TextView gainedView;
    private Button okButton;

    private void readArguments() {
        // The cast requires this fragment to be attached to a StudyWordTodayMemory; any other
        // activity throws ClassCastException here.
        host = (StudyWordTodayMemory) activity;

        Bundle args = getArguments();
        // Without arguments the fields keep their defaults (empty lists, zero time), so the list
        // is empty and the button ends the study.
        if (args != null) {
            params = (Map<String,Object>)args.getSerializable("paramsMap");
            // The value must be an Integer, which holds for the autoboxed int that
            // WordSpellExamFragment puts under this key.
            effectiveTime = (Integer)params.get("effectiveTime");
            taskReportList = (List<Map<String, Object>>)params.get("learningTasksReport");
            wrongDataList = (List<Map<String, Object>>)params.get("wrongDataMapList");
        }
    }

    private void initViews() {
        okButton = (Button) rootView.findViewById(R.id.subOk);
        okButton = (Button) rootView.findViewById(R.id.subOk);
        listView = (ListView) rootView.findViewById(R.id.mListView);
        gainedView = (TextView) rootView.findViewById(R.id.jiyidouNum);
        host.setTitleText("复习学前测试结果");
    }

    /**
     * Each item is a detail map built by WordSpellExamFragment.checkAnswer: "res" is 1 or 0,
     * "input" is the raw entered text and "data" is the word map.
     */
    private void bindReportItem(BaseAdapterHelper helper, Map<String, Object> item) {
        final Map<String, Object> word = (Map<String, Object>)item.get("data");
        // A new listener is bound on every bind, so a recycled row always plays the word it
        // currently shows.
        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playWordAudio(word, (ImageView)v);
            }
        });
        helper.setText(R.id.enPhonetic, word.get("enPhonetic")+"");
        helper.setText(R.id.wname, word.get("wname")+"");
        helper.setText(R.id.translation, word.get("translation")+"");

        // A right answer shows the word itself as the spelling, a green mark and +1; a wrong one
        // shows the user's input, or "未完成" when the input is blank, a red mark and +0.
        int res = (Integer)item.get("res");
        String input = item.get("input")+"";
        if (res == 1) {
            helper.setText(R.id.spellStr, word.get("wname")+"");
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));

            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.spellStr, TextUtils2.isBlank(input)?"未完成":input);
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));

            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    private void setupNextButton() {
        host.setTimeText(DateUtils.formatDuration(effectiveTime));

        // A non-empty wrong list leads to another round on those words; an empty or null list
        // means no word was wrong, so the button closes the activity instead.
        if (wrongDataList != null && wrongDataList.size() > 0) {
            okButton.setText("下一步");

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryWrongWords(wrongDataList);
                }
            });
        } else {
            okButton.setText("结束学习");

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.finish();

                    // Posts the same pair of event codes, 19 then 18, that retryWrongWords posts
                    // after a successful fetch.
                    EventBusUtil.post(new EventBusEvent<>(19,""));
                    EventBusUtil.post(new EventBusEvent<>(18,""));
                }
            });
        }
    }

    /**
     * Counts entries whose "res" is 1; e.g. five rows with three right give "获得3个" and a dialog
     * with count 3. With none right only the text is set and no dialog is shown.
     */
    private void showResultSummary(List<Map<String, Object>> dateList) {
        int gained = 0;
        for (int i = 0; i < dateList.size(); i++) {
            if (((Integer)dateList.get(i).get("res")).intValue() == 1) {
                gained += 1;
            }
        }

        gainedView.setText("获得"+gained+"个");

        if (gained > 0) {
            ShowJiyidouDialog jiyidouDialog = new ShowJiyidouDialog(context, R.style.Dialog);
            jiyidouDialog.showDialog();

            int width = StatusBarUtil.getScreenWidth(activity);
            // The height keeps a 920:1040 width-to-height ratio in integer math; e.g. a 1080 px
            // wide screen gives 1080*1040/920 = 1220 px.
            jiyidouDialog.setSize(width, width*1040 / 920);
            jiyidouDialog.setCount(gained);
        }
    }

    private void setupListView() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        // The adapter renders taskReportList directly, one row per answered word in answer order.
        reportAdapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.study_word_today_memory_before_report_item_v4, taskReportList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindReportItem(helper, item);
            }
        };
        listView.setAdapter(reportAdapter);
        showResultSummary(taskReportList);
    }

    private void playWordAudio(Map<String, Object> map, final ImageView imageView) {
        // lessonId is held as a Double and truncated for the audio path, e.g. 12.0 becomes "12".
        String lessonId = "" + (int) ((Double) map.get("lessonId")).doubleValue();
        String audioName = "";
        // Sound mode 0 selects the "usAudio0" file name, any other mode "enAudio0".
        if (app.session.getMemberInfo().getSoundMode() == 0) {
            audioName = map.get("usAudio0") + "";
        } else {
            audioName = map.get("enAudio0") + "";
        }
        if (!TextUtils2.isBlank(audioName)) {
            String dir = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioName);

            // An empty path from AudioPlayer means there is no local file, so playback is skipped
            // with a toast.
            if (TextUtils2.isBlank(dir)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }

            AudioPlayer.getInstance().play(dir);
            // AudioPlayer is a single shared instance, so this listener replaces any earlier one;
            // it restores the static play icon when playback stops or fails.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });

            imageView.setImageResource(R.drawable.play_anim_btn);
            // play_anim_btn must be an animation drawable for this cast; the animation runs until
            // a listener callback swaps the icon back.
            AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_today_memory_before_report_v4, null);

        // Order matters: readArguments sets host and the lists, initViews needs host,
        // setupNextButton needs okButton and the wrong list, and setupListView needs the report
        // list and gainedView.
        readArguments();
        initViews();
        setupNextButton();
        setupListView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the shared player so audio started from a row does not keep playing after the
        // fragment is gone.
        AudioPlayer.getInstance().stop();

        super.onDestroy();
    }

    /**
     * Builds a comma-separated id list from the wrong words, e.g. taskIds 3.0 and 7.0 give "3,7,"
     * trimmed to "3,7", and asks the server for those words' memory list.
     */
    public void retryWrongWords(List<Map<String, Object>> wrongDataList) {
        if (wrongDataList != null && wrongDataList.size() > 0) {
            String errorTaskIds = "";
            for (Map<String, Object> map : wrongDataList) {
                errorTaskIds += (int) ((Double) map.get("taskId")).doubleValue() + ",";
            }
            // The list is non-empty here, so the string always ends with a comma to drop.
            if (!TextUtils2.isBlank(errorTaskIds)) {
                errorTaskIds = errorTaskIds.substring(0, errorTaskIds.length() -1 );
            }

            // tag(this) lets the request be cancelled by this fragment's tag; NO_CACHE forces a
            // network fetch.
            com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studyWordReview/memoryList"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("errorTaskIds", errorTaskIds)
                    .execute(new DialogCallback<Resp<List<Map<String, Object>>>>(context) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            handleRequestError(null, response);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            Resp<List<Map<String, Object>>> resp = response.body();
                            // Code "0" marks success; any other code only shows the server's
                            // message.
                            if ("0".equals(resp.getCode())) {
                                List<Map<String, Object>> data = resp.getData();
                                if (data != null && data.size() > 0) {
                                    // The fetched words become the host's word list before
                                    // switching, and the same params map is handed on to the
                                    // learning step.
                                    host.setWordList(data);

                                    host.switchStep(StudyWordTodayMemory.STEP_LEARN_WORD, params);

                                    EventBusUtil.post(new EventBusEvent<>(19,""));
                                    EventBusUtil.post(new EventBusEvent<>(18,""));
                                } else {
                                    // the callback's own context
                                    ToastUtils.showShortToast(context, "暂无学习任务!");
                                }
                            } else {
                                ToastUtils.showShortToast(context, resp.getMsg());
                            }
                        }
                    });
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }
}
