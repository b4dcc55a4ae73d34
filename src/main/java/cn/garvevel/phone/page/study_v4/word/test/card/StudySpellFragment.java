/*
 * Runs the letter-tile spelling test for one word. onCreateView reads the shared paramsMap and its
 * "learningTasks" entry and wires the views, then starts a one-second counter, plays the word's
 * audio and fills AnimatedRandomLayout with one tappable tile per letter. Each tap appends a
 * letter to the spelling line and sets a first-try flag in paramsMap to 1 once the text stops
 * matching the start of the word. When the layout calls onComplete, the typed text, that flag and
 * the elapsed time go to host.saveTaskResult, and the host switches to the review step with the
 * same paramsMap. onDestroyView hands the counted seconds back to the host and stops the audio and
 * the counter.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.randomLayout.AnimatedRandomLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.RandomResources;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 测评考核-拼写
 */
public class StudySpellFragment extends BaseFragment implements View.OnClickListener {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SPELL_CHECK = 1;

    /**
     * Keys written into paramsMap for the next step; StudySpellInputFragment also reads and writes
     * KEY_IS_FIRST_SPELL, so renaming it affects both screens.
     */
    public static final String KEY_SPELL_SELECT_STR = "spellSelectStr";
    public static final String KEY_IS_FIRST_SPELL = "isFirstSpell";

    private TextView spellContentView; // 英文拼写区域
    private ImageView playButton; // 播放按钮
    private Button refreshButton; // 重拼按钮
    private AnimatedRandomLayout randomLayout;// 英文单词的组成字符

    private View rootView;
    private StudyWordTestMemory host; // 主界面

    /**
     * Tile characters, set by setupLetterLayout; the item-view listener indexes into this array,
     * so it must be filled before randomLayout.start().
     */
    private char[] letters;
    private Map<String,Object> taskMap = null; // 需要为哪个单词做测试
    /**
     * The same map instance is changed here and then passed to host.switchStep, so every key put
     * into it reaches the review step.
     */
    private Map<String,Object> paramsMap = null; // 传递给下一步的参数


    private Typeface typeface;// 英文字符的字体

    /**监听计时
     * 经过的秒数
     */
    private int elapsedSeconds = 1;
    Handler handler = new Handler();
    /**
     * Posted by startSpelling. Each run adds one, so elapsedSeconds goes 1, 2, 3 and so on, and
     * reposting stops once the value passes 600, so the count tops out at 601. The re-spell button
     * does not reset it.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                handler.postDelayed(tickRunnable, 1000);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
        }
    };

    /** 获取从上个界面传递过来的参数*/
    private void initArguments() {
        // The hosting activity must be a StudyWordTestMemory, or this cast throws
        // ClassCastException.
        this.host = (StudyWordTestMemory) this.activity;
        Bundle args = this.getArguments();
        if(args != null){
            // Expects a Bundle entry "paramsMap" that holds a nested "learningTasks" map for the
            // word; without "learningTasks", taskMap stays null and startSpelling does nothing.
            paramsMap = (Map<String,Object> )args.getSerializable("paramsMap");
            taskMap = (Map<String,Object> )paramsMap.get("learningTasks");

            // Every entry into this screen starts as a first attempt (0).
            paramsMap.put(KEY_IS_FIRST_SPELL, 0);
        }
    }

    /** 初始化视图等*/
    private void initViews() {
        this.playButton = (ImageView)rootView.findViewById(R.id.studyPlayer);
        this.spellContentView = (TextView) rootView.findViewById(R.id.studySpellContent);
        this.randomLayout = (AnimatedRandomLayout) rootView.findViewById(R.id.studyAnimatedRandomLayout);
        this.refreshButton = (Button) rootView.findViewById(R.id.studyToRefresh);
        typeface = SpanUtils.getTypeface(context);
        spellContentView.setTypeface(typeface);
        // 添加事件监听
        playButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }
    
    private void setupLetterLayout(){
        // With no task or a blank word, no tiles are built and randomLayout.start is never called,
        // so onComplete cannot fire and the step does not advance from here.
        if (taskMap == null){
            return;
        }

        String wordString = String.valueOf(taskMap.get("wname"));
        if(TextUtils2.isBlank(wordString)) {
            return;
        }

        //保存字母列表
        letters = new StringBuffer(wordString).reverse().toString().trim().toCharArray();
        
        randomLayout.setGridSize(15,15);
        randomLayout.setDefaultDruation(1000);
        randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener(){
            @Override
            public int getCount() {
                // One tile per character, duplicates included: "apple" gives two "p" tiles.
                return letters.length;
            }
            @Override
            public View createItemView(int index, View itemView) {
                TextView view = new TextView(context);
                view.setText(letters[index] + "");
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP,35);
                view.setGravity(Gravity.CENTER);
                view.getPaint().setFakeBoldText(true);                    // 设置为粗体
                view.setTextColor(Color.parseColor("#ffffff"));           // 设置字体初始颜色
                // Tiles are square: 60 dp converted to pixels for the screen density.
                int w = StatusBarUtil.dp2px(context,60);
                view.setWidth(w);
                view.setHeight(w);
                view.setBackgroundResource(RandomResources.randomRoundBackground());      // 设置选项的背景
                // 保存被点击的字母
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLetterClicked((TextView)v);
                    }
                });
                view.setTypeface(typeface);// 设置英文字符的字体
                return view;
            }
            
            @Override
            public void onComplete(){
                // 记录输入词
                String enterInfo = spellContentView.getText().toString(); // 输入词

                // The spelling line is stored untrimmed for the review step, while saveTaskResult
                // receives the trimmed form.
                paramsMap.put(KEY_SPELL_SELECT_STR, enterInfo);


                // Unboxing cast; this class only ever puts Integer 0 or 1 under this key.
                int isFirstSpell = (Integer)paramsMap.get(KEY_IS_FIRST_SPELL);
                // Seconds already held by the host for this step plus this screen's count; for
                // example, stepSeconds 12 and elapsedSeconds 8 give "20".
                int timeSum = host.stepSeconds + elapsedSeconds;
                String durationTime = timeSum + "";
                // 是否首次拼写，0-是，1-否
                if(isFirstSpell == 0) {
                    host.saveTaskResult(taskMap,
                            null, null, null, "1", enterInfo.trim(),  durationTime);
                } else {
                    host.saveTaskResult(taskMap,
                            null, null, null, "0", enterInfo.trim(),  durationTime);
                }

                // 跳转到下一个界面
                host.switchStep(StudyWordTestMemory.STEP_REVIEW, paramsMap);
            }
        });
        
        randomLayout.start();
    }
    
    /** 拼写 */
    private void startSpelling() {
        // Without a task there is no title, timer, audio or tile layout.
        if(this.taskMap != null) {
            host.setTitleText("测评考核");
            host.setExamProgress(rootView);
            handler.postDelayed(tickRunnable, 1000);

            playAudio(taskMap);
            setupLetterLayout();
        }
    }

    /**
     * 把被点击的字母，加入到拼写区，且不可点击
     * @param v 被点击的字符
     */
    private void onLetterClicked(TextView v) {
        String oldText = this.spellContentView.getText().toString();
        String maybeString = String.valueOf(oldText + v.getText());
        String wordString = String.valueOf(taskMap.get("wname"));
        // With the word "apple", taps "a" then "p" give "ap", which is still a prefix; a following
        // "l" gives "apl", which sets the flag to 1. The text only grows, so the flag stays 1
        // until the re-spell button resets it.
        if (!wordString.startsWith(maybeString)) {
            // 与单词开头不符时，标记为非首次拼写
            paramsMap.put(KEY_IS_FIRST_SPELL, 1);
        }



        spellContentView.setText(maybeString);
        // The tile is removed from the layout and disabled, so the same tile cannot be entered
        // twice.
        randomLayout.removeItemView(v);
        v.setEnabled(false);
        AudioPlayer player = AudioPlayer.getInstance();
        // Replays the word after a tap only when nothing is playing, so taps do not restart audio
        // that is already running.
        if(!player.isPlaying()) {
            playAudio(taskMap);
        }
    }

    /** 根据Map里的数据播放音频*/
    private void playAudio(Map<String,Object> mapData) {
        if(mapData != null) {
            // The URL carries the current HttpConfig.userId and the URI-encoded "enAudio0" path; a
            // missing key encodes the text "null", because String.valueOf of a null Object returns
            // "null".
            String audioPath = ApiEndpoints.buildApiUrl("download/playMP3")
                    + "?userId=" + HttpConfig.userId
                    + "&filePath=" + Uri.encode(String.valueOf(mapData.get("enAudio0")));

            AudioPlayer player = AudioPlayer.getInstance();
            // 准备播放地址并播放
            player.play(audioPath);
            // The listener goes on the shared AudioPlayer instance; on both error and stop the
            // static play icon is restored.
            player.setPlayerListener(new AudioPlayer.PlayerListener() {

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context,"音频文件播放失败!");
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
                @Override
                public void onStop() {
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            playButton.setImageResource(R.drawable.play_anim_btn);
            // The cast requires play_anim_btn to be an AnimationDrawable; the animation runs until
            // a player callback swaps the image.
            AnimationDrawable anim = (AnimationDrawable) playButton.getDrawable();
            anim.start();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.studyPlayer: playAudio(taskMap); break; // 播放音频
            case R.id.studyToRefresh: // 重新拼写
                // Taps that FastClickGuard reports as too rapid are ignored.
                if (FastClickGuard.isFastClick()){
                    return;
                }
                // Restarts the tiles, clears the typed text and resets the flag to 0, so a new
                // attempt after a wrong start can still be saved as "1".
                randomLayout.start(); // 重置字母布局

                spellContentView.setText(""); // 清空输入框
                paramsMap.put(KEY_IS_FIRST_SPELL, 0); // 标记为首次拼写

                break;

            default: break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_today_memory_spell_v4, null);

        // The order matters: startSpelling needs taskMap from initArguments and the views from
        // initViews.
        initArguments();
        initViews();
        startSpelling();

        return rootView;
    }

    /**
     * 停止计时，更新总时间
     */
    @Override
    public void onDestroyView() {
        // These seconds are added to both host counters, so a later step's duration includes them
        // through host.stepSeconds; pending ticks are removed so none run after the view is gone.
        host.addTotalSeconds(elapsedSeconds);
        host.addStepSeconds(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        super.onDestroyView();
    }


}
