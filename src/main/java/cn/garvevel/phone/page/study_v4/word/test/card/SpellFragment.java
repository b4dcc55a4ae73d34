/*
 * Spelling exercise: scatters the letters of the current word as tappable tiles in an
 * AnimatedRandomLayout and builds the word in a text view as the learner taps tiles. The word
 * comes from the "learningTasks" entry of the paramsMap argument. createItemView records each tile
 * in letterViews, and onLetterClicked uses those records to accept a correct next letter or
 * animate a hint tile after a wrong one. When the layout calls onComplete, the fragment moves to
 * STEP_WORD_CARD. onDestroyView adds the elapsed seconds to the activity's total and stops the
 * audio and the counter.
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
import cn.garvevel.phone.util.SoundPlayer;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpellFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView playIcon;
    private TextView spellContent;
    private AnimatedRandomLayout randomLayout;
    private Button refreshButton;// 刷新按钮

    private StudyWordTestMemory memoryTest;

    /**
     * Read from paramsMap under "learningTasks", not from the activity's currentTask as on the
     * other test pages.
     */
    private Map<String, Object> wordData = null;
    private Map<String, Object> paramsMap = null;
    private Typeface typeface;

    /**
     * Characters of the word in reversed order; tile position i shows letters[i].
     */
    private char[] letters;
    /**
     * One record per created tile, holding the TextView, its static background resource and its
     * letter as a string. Used to reset backgrounds and to find the hint tile.
     */
    private List<Map<String, Object>> letterViews = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private void initData() {
        this.memoryTest = (StudyWordTestMemory) this.activity;

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // A bundle without "paramsMap" makes this lookup throw.
            this.wordData = (Map<String, Object>) this.paramsMap.get("learningTasks");
        }
    }

    private void initViews() {
        playIcon = (ImageView) this.rootView.findViewById(R.id.studyPlayer);
        spellContent = (TextView) this.rootView.findViewById(R.id.studySpellContent);
        randomLayout = (AnimatedRandomLayout) this.rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = (Button)this.rootView.findViewById(R.id.studyToRefresh);

        // The same typeface is applied to the spelled text and to every tile.
        typeface = SpanUtils.getTypeface(context);
        spellContent.setTypeface(typeface);

        playIcon.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Starts at 1 and counts one per second. Rescheduling stops when it passes 600, so at most 601
     * is reported.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) { // 最多计时600秒
                elapsedHandler.postDelayed(elapsedRunnable, 1000);
            } else {
                elapsedHandler.removeCallbacks(elapsedRunnable);
            }
        }
    };

    /**
     * 构造字母数据
     */
    private void buildLetters() {
        // No tiles are built without a word, or when wname is blank.
        if (this.wordData == null) {
            return;
        }

        String wname = String.valueOf(this.wordData.get("wname"));

        if (TextUtils2.isBlank(wname)) {
            return;
        }

        // Drops records from any earlier build so each letter has one entry.
        this.letterViews.clear();

        // The word is reversed, then trimmed, then split into characters: "cat" becomes the tiles
        // t, a, c. Spelling order is checked against wname, not against this array.
        this.letters = new StringBuffer(wname).reverse().toString().trim().toCharArray();
        randomLayout.setGridSize(15, 15);
        randomLayout.setDefaultDruation(1 * 1000);

        // 随机布局视图的创建监听事件，这里是接口回调的实现，调用者可动态创建视图。
        randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {

            // 拿到字母总数
            @Override
            public int getCount() {
                // One tile per character, duplicates included.
                return letters.length;
            }

            // 有多少个字母就要创建多少个视图，第position个字母 就在第position个视图里
            @Override
            public View createItemView(int position, View convertView) {
                // Each tile is a square white-text TextView, 80dp per side, with a random
                // background from RandomResources.
                TextView textView = new TextView(context);
                textView.setText(letters[position] + "");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0F);
                textView.setGravity(Gravity.CENTER);
                textView.getPaint().setFakeBoldText(true); // 加粗
                textView.setTextColor(Color.parseColor("#ffffff")); // 字体颜色
                // 设置视图基地尺寸
                int width = StatusBarUtil.dp2px(context, 80.0F);
                textView.setWidth(width);
                textView.setHeight(width);
                // 获得随机的单词背景。
                int backgroundId = RandomResources.randomWordBackground();
                textView.setBackgroundResource(backgroundId);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tile taps are routed to onLetterClicked, not to the fragment's onClick.
                        onLetterClicked((TextView) view);
                    }
                });
                textView.setTypeface(typeface);

                // The background id is kept so the static image can be restored after a hint
                // animation.
                Map<String, Object> letterView = new HashMap<>();
                letterView.put("mTextView", textView);
                letterView.put("backgroundId", backgroundId);
                letterView.put("letter", textView.getText().toString());

                SpellFragment.this.letterViews.add(letterView);

                return textView;
            }

            // 切换到第2步
            @Override
            public void onComplete() {
                // This fragment never writes to paramsMap, so the map passed on holds only what it
                // arrived with.
                memoryTest.switchStep(StudyWordTestMemory.STEP_WORD_CARD, paramsMap);
            }
        });

        // 开始渲染字母
        randomLayout.start();
    }

    private void showData() {
        if (wordData != null) {
            //set title
            this.memoryTest.setTitleText("单词练习");
            //set study progress
            this.memoryTest.setStudyProgress(this.rootView);

            this.elapsedHandler.postDelayed(this.elapsedRunnable, 1000);

            // 播放音频
            playAudio(this.wordData);

            // Tiles are built after audio playback starts, so the word is heard while the letters
            // appear.
            buildLetters();
        }
    }

    private void onLetterClicked(TextView textView) {
        // The candidate is the accepted prefix plus the tapped letter; it is compared
        // case-sensitively with the full word. For "cat" with "c" already spelled, tapping "a"
        // gives "ca", a prefix, so the tile is accepted, removed and disabled. Tapping "t" gives
        // "ct", which is not a prefix.
        String spell = this.spellContent.getText().toString();
        String wname = String.valueOf(this.wordData.get("wname"));
        spell += textView.getText();

        if (wname.startsWith(spell)) {
            spellContent.setText(spell);
            // 将点击后的TextView隐藏掉
            randomLayout.removeItemView(textView);
            // 点击之后需要将textView禁用，否则会发生多次响应
            textView.setEnabled(false);

            // Replays the word after a correct tap unless playback is still running.
            if (!AudioPlayer.getInstance().isPlaying()) {
                playAudio(wordData);
            }

            // 将所有的背景都改成静态的
            for (Map<String, Object> letterView : this.letterViews) {
                // Restoring every static background stops any hint animation left by an earlier
                // wrong tap.
                TextView mTextView = (TextView) letterView.get("mTextView");
                int backgroundId = (int) letterView.get("backgroundId");
                mTextView.setBackgroundResource(backgroundId);
            }
        } else {
            // 播放错误的音频提示
            SoundPlayer.play(1);
            // 获取应该的字母
            String letter = wname.substring(spellContent.getText().toString().length(), spellContent.getText()
                    .toString().length() + 1);
            // After a wrong tap, the expected letter is the character of wname just past the
            // spelled prefix ("a" for "c" in "cat"). The first record holding that letter gets an
            // animated background.
            for (Map<String, Object> letterView : this.letterViews) {
                if (letter.equals(letterView.get("letter") + "")) {
                    // 将对的字母以动画效果显示
                    TextView mTextView = (TextView) letterView.get("mTextView");
                    // 获取背景图片
                    int backgroundId = (int) letterView.get("backgroundId");
                    // Only the three listed static backgrounds have animated counterparts; the
                    // tile's own background is swapped for the matching one before starting it.
                    if (backgroundId == R.mipmap.word_bg_green_01) {
                        mTextView.setBackgroundResource(R.drawable.word_bg_green_anim);
                    } else if (backgroundId == R.mipmap.word_bg_red_01) {
                        mTextView.setBackgroundResource(R.drawable.word_bg_red_anim);
                    } else if (backgroundId == R.mipmap.word_bg_blue_01) {
                        mTextView.setBackgroundResource(R.drawable.word_bg_blue_anim);
                    }
                    ((AnimationDrawable) mTextView.getBackground()).start();
                    // Stopping at the first match means only one tile is highlighted when the
                    // letter repeats in the word.
                    break;
                }
            }
        }
    }

    /**
     * 播放音频文件
     */
    private void playAudio(Map<String, Object> dataMap) {
        if (dataMap != null) {
            String filePath = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath="
                    + Uri.encode(String.valueOf(dataMap.get("enAudio0")));
            AudioPlayer.getInstance().play(filePath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playIcon.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playIcon.setImageResource(R.mipmap.playbtn_02);
                }
            });
            playIcon.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable)playIcon.getDrawable()).start();
        }
    }

    public void markImpression() {
       // Moves to STEP_MODE_PAGE with the unchanged parameters.
       this.memoryTest.switchStep(StudyWordTestMemory.STEP_MODE_PAGE, paramsMap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio(this.wordData);
                break;
            case R.id.studyToRefresh:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Records are cleared before the layout restarts, since each createItemView call
                // appends one. The spelled text is emptied so the check starts from the first
                // letter again.
                this.letterViews.clear();
                randomLayout.start();
                spellContent.setText("");
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_test_memory_exer_v4, null);
        // initData must come first, because showData and buildLetters read wordData and
        // memoryTest.
        this.initData();
        this.initViews();
        this.showData();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Only the overall total is updated here; then the audio and the pending tick are stopped.
        this.memoryTest.addTotalSeconds(elapsedSeconds); // 累计总计时长
        // 停止音频播放
        AudioPlayer.getInstance().stop();
        if(elapsedHandler != null) {
            elapsedHandler.removeCallbacks(elapsedRunnable);
        }
        super.onDestroyView();
    }
}
