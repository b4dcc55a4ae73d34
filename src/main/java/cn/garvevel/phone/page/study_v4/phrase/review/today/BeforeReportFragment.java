/*
 * Builds the pre-test result screen from the arguments bundle: one list row per report entry, each
 * scored by its "res" flag, plus a count of correct rows that drives a reward dialog. onCreateView
 * runs loadArguments, initViews, setupButtons and setupAdapter in that order, because each later
 * step reads fields and views the earlier ones fill. Rows share one playingPosition with
 * playAudio. A tap stores the row index and redraws the list, so bindItem animates only that row,
 * and the player listener resets the index to -1 on stop or error. The bottom button either passes
 * the wrong-answer list to the host's memory-card step or finishes the activity, depending on
 * whether that list is empty.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeforeReportFragment extends BaseFragment {
    public static final String SPELL_SELECT_STR_KEY = "spellSelectStr";
    //参数
    private Map<String, Object> paramsMap = null;
    //当前播放位置
    private int playingPosition = -1;
    //组件
    private ListView listView;
    private QuickAdapter adapter;
    //错误数据列表
    private List<Map<String, Object>> wrongDataMapList = new ArrayList<Map<String, Object>>();

    /**
     * Backs the adapter. Each entry holds "res" (1 means correct), "input" (the learner's answer)
     * and "data" (the phrase map with pname, translation, lessonId, enAudio and audioCode).
     */
    private List<Map<String, Object>> learningTasksReport = new ArrayList<Map<String, Object>>();

    private View rootView;
    //计算时间
    private int effectiveTime = 0;
    private int totalTask = 0;

    //父容器
    private StudyPhraseTodayMemory studyActivity;


    private TextView jiyidouNumText;
    private Button subOkButton;

    private void loadArguments() {
        // The cast ties this fragment to the StudyPhraseTodayMemory host. Any other activity
        // throws ClassCastException here.
        studyActivity = (StudyPhraseTodayMemory) activity;
        //获取参数
        Bundle d = this.getArguments();
        if (d != null) {
            paramsMap = (Map<String, Object>) d.getSerializable("paramsMap");
            // effectiveTime and totalTask must be stored as Integers, because the (int) casts
            // unbox them. The two lists replace the empty defaults with whatever the map holds,
            // which is null for an absent key.
            effectiveTime = (int) paramsMap.get("effectiveTime");
            totalTask = (int) paramsMap.get("totalTask");
            learningTasksReport = (List<Map<String, Object>>) paramsMap.get("learningTasksReport");
            wrongDataMapList = (List<Map<String, Object>>) paramsMap.get("wrongDataMapList");
        }

    }

    private void initViews() {
        subOkButton = (Button) rootView.findViewById(R.id.subOk);
        subOkButton = (Button) rootView.findViewById(R.id.subOk);
        listView = (ListView) rootView.findViewById(R.id.mListView);
        jiyidouNumText = (TextView) rootView.findViewById(R.id.jiyidouNum);
    }

    private void bindItem(final BaseAdapterHelper holder, final Map<String, Object> row) {
        // row is the report entry and item is its nested phrase map, which supplies the text and
        // the audio fields.
        final Map<String, Object> item = (Map<String, Object>) row.get("data");
        // List views recycle row views, so the icon is set on every bind. Without the else branch,
        // a reused row could keep a running animation from another position.
        if (holder.getPosition() == playingPosition) {
            ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) holder.getView(R.id.studyPlayer))
                    .getDrawable();
            animationDrawable.start();
        } else {
            ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
        }
        holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // holder.getPosition() is read at click time, not bind time, so the position follows the row
                // the holder currently shows.
                playAudio(item, holder.getPosition());
            }
        });
        holder.setText(R.id.pname, item.get("pname") + "");
        holder.setText(R.id.translation, item.get("translation") + "");


        // res 1 shows the correct phrase with the right mark and +1. Any other value shows the
        // learner's input with the wrong mark and +0, or 未完成 when the input is blank.
        int res = (int) row.get("res");
        String rawInput = row.get("input") + "";
        //成功状态
        if (res == 1) {
            holder.setText(R.id.spellStr, item.get("pname") + "");
            holder.setText(R.id.spell, getResources().getString(R.string.right_bg));
            holder.setTextColor(R.id.spell, getResources().getColor(R.color.green));

            holder.setText(R.id.jiyidou, "+1");
            holder.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));

        } else {
            holder.setText(R.id.spellStr, (TextUtils2.isBlank(rawInput) ? "未完成" : rawInput));
            holder.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            holder.setTextColor(R.id.spell, getResources().getColor(R.color.red));

            holder.setText(R.id.jiyidou, "+0");
            holder.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));

        }
    }

    /**
     * 设置下一步按钮
     */
    private void setupButtons() {
        // Also pushes the title and the formatted study time to the host, so it needs
        // loadArguments to have set studyActivity and effectiveTime first.
        studyActivity.setToolbarTitle("学前测试结果");
        studyActivity.setStudyTime(DateUtils.formatDuration(effectiveTime));
        // A non-empty wrong list continues to the memory-card step with the same paramsMap. An
        // empty or null list ends the session instead.
        if (wrongDataMapList != null && wrongDataMapList.size() > 0) {
            subOkButton.setText("下一步");
            subOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开启下一步
                    studyActivity.setDataList(wrongDataMapList);
                    studyActivity.switchStep(StudyPhraseTodayMemory.STEP_MEMORY_CARD, paramsMap);
                    //刷新相关类表
                    EventBusUtil.post(new EventBusEvent(22, ""));
                    EventBusUtil.post(new EventBusEvent(21, ""));
                }
            });
        } else {
            subOkButton.setText("结束学习");
            subOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    studyActivity.finish();
                    //刷新相关类表
                    EventBusUtil.post(new EventBusEvent(22, ""));
                    EventBusUtil.post(new EventBusEvent(21, ""));
                }
            });
        }

    }

    private void showResult(List<Map<String, Object>> learningTasksReportList) {

        // Counts entries whose res is 1, and every entry must carry an Integer res for the
        // unboxing cast. For example, res values 1, 0, 1 give successCount 2, which shows as 获得2个
        // and is passed to the dialog.
        int successCount = 0;
        for (int i = 0; i < learningTasksReportList.size(); i++) {
            Map<String, Object> item = learningTasksReportList.get(i);
            int itemResFlag = (int) item.get("res");

            if (itemResFlag == 1) {
                successCount += 1;
            }

        }
        jiyidouNumText.setText("获得" + successCount + "个");
        // The reward dialog appears only when at least one answer is correct.
        if (successCount > 0) {
            //弹框抢记忆豆
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(context, R.style.Dialog);
            dialog.showDialog();
            int dw = StatusBarUtil.getScreenWidth(activity);
            // Height keeps a 920:1040 width-to-height ratio at full screen width. Multiplying
            // before dividing limits rounding: a width of 1080 gives 1080*1040/920 = 1220 after
            // integer division.
            int dh = (dw * 1040) / 920;
            dialog.setSize(dw, dh);
            dialog.setCount(successCount);

        }
    }


    /**
     * 配置adapter
     */
    @SuppressWarnings("unchecked")
    private void setupAdapter() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        // convert hands every row to bindItem. showResult runs after the adapter is attached and
        // counts from the same report list.
        adapter = new QuickAdapter<Map<String, Object>>(context,
                R.layout.study_phrase_today_memory_before_report_item_v4, learningTasksReport) {

            @Override
            protected void convert(final BaseAdapterHelper holder, final Map<String, Object> item) {
                bindItem(holder, item);
            }
        };
        listView.setAdapter(adapter);
        showResult(learningTasksReport);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument goes unused.
        rootView = inflater.inflate(R.layout.study_phrase_today_memory_before_report_v4, null);
        //获取参数
        loadArguments();
        initViews();
        //设置按钮
        setupButtons();
        //设置adapter
        setupAdapter();
        return rootView;
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }


    @Override
    public void onDestroy() {
        // The player is a shared singleton, so it is stopped here to keep audio from outliving the
        // screen.
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    /**
     * 播放音频
     *
     * @param item
     * @param position
     */
    public void playAudio(Map<String, Object> item, int position) {
        if (item != null) {
            // lessonId must be a Double. The double-to-int cast drops any fraction, so 12.0
            // becomes "12".
            String lessonIdStr = (int) (double) (Double) item.get("lessonId") + "";
            String enAudioStr = item.get("enAudio") + "";
            String enAudioPath = AudioPlayer.getInstance().getAudioPath(lessonIdStr, 3, enAudioStr);
            // A blank path means the file was not found. A toast is shown and playingPosition is
            // left unchanged.
            if (TextUtils2.isBlank(enAudioPath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            String audioCode = item.get("audioCode") + "";
            //设置播放语速
            String speedStr = UserSession.getInstance().getListenSpeed();
            float listenSpeed = 1.0f;
            // A blank stored speed keeps 1.0. Any other text must parse as a float, or parseFloat
            // throws NumberFormatException.
            if (!TextUtils2.isBlank(speedStr)) {
                listenSpeed = Float.parseFloat(speedStr);
            }

            AudioPlayer.getInstance().play(enAudioPath, enAudioStr, audioCode, listenSpeed);
            // The listener is registered right after play. Both callbacks clear the row index and
            // redraw, so the animation stops on whichever row had it.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {

                @Override
                public void onStop() {
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            // Setting the index and redrawing makes bindItem start the tapped row's animation and
            // put the still icon back on any previously playing row.
            playingPosition = position;
            adapter.notifyDataSetChanged();
        }

    }


    // Called on the main thread when an event is posted; nothing to handle here
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

}
