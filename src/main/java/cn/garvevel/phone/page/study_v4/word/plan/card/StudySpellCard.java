/*
 * Runs a spelling exercise for one word: the word's letters appear as tappable tiles in an
 * AnimatedRandomLayout, and the learner taps them in the word's order to build the word up in
 * spellText. onCreateView loads the word from the fragment arguments and binds the views. showWord
 * then starts a per-second study timer, plays the pronunciation and fills the layout. Each created
 * tile is recorded in letterViews with its background resource, which onLetterClicked uses to
 * reset backgrounds after a correct tap or flash the expected tile after a wrong one. When the
 * layout calls onComplete, the host StudyWordMemory activity is switched to STEP_LEARN, and
 * onDestroyView hands the elapsed seconds back to it.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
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

import session.UserSession;
import cn.garvevel.phone.R;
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

public class StudySpellCard extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Host activity, cast from activity in loadParams; it receives study time, report title,
     * progress and step switches.
     */
    private StudyWordMemory studyMemory;
    /**
     * Serialized argument map that is passed on to studyMemory.switchStep; it stays null when the
     * fragment has no arguments.
     */
    private Map<String,Object> paramsMap=null;
    /**
     * Word record taken from paramsMap under "learningTasks"; showWord and playAudio do nothing
     * while it is null.
     */
    private Map<String,Object> wordData=null;
    private Typeface typeface;

    //view
    private TextView spellText;
    private ImageView playerButton;
    private AnimatedRandomLayout letterLayout;
    private Button refreshButton;

    //Word letters
    private char[] letters;
    /**
     * One entry per tile built by createItemView, holding the TextView under "mTextView", its
     * static background under "backgroundId" and its one-character text under "letter"; it is
     * cleared before each fill so it matches the current tiles.
     */
    private List<Map<String, Object>> letterViews = new ArrayList<>();

    //学习总时长
    private int elapsedSeconds=1;
    Handler elapsedHandler = new Handler();
    /**
     * Ticks once per second on elapsedHandler, counting from 1, and reposts itself while the count
     * is at most 600, so the count stops at 601, about ten minutes. showWord posts it first and
     * onDestroyView removes it.
     */
    Runnable elapsedTask = new Runnable(){
        @Override
        public void run() {
            elapsedSeconds++;
            if(elapsedSeconds<=10*60){
                elapsedHandler.postDelayed(elapsedTask,1000);
            }else{
                elapsedHandler.removeCallbacks(elapsedTask);
            }
        }
    };

    /**
     * Requires the hosting activity to be a StudyWordMemory; without arguments both maps stay
     * null, and showWord later does nothing.
     */
    private void loadParams(){
        studyMemory=(StudyWordMemory) activity;

        Bundle args=getArguments();
        if(args!=null){
            paramsMap=(Map<String,Object>)args.getSerializable("paramsMap");

            wordData=(Map<String,Object>)paramsMap.get("learningTasks");

        }
    }

    //bind view components
    private void bindViews(){
        playerButton=rootView.findViewById(R.id.studyPlayer);
        spellText=rootView.findViewById(R.id.studySpellContent);
        letterLayout=rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton=rootView.findViewById(R.id.studyToRefresh);

        // The same typeface is applied to spellText here and to every tile in createItemView.
        typeface= SpanUtils.getTypeface(context);
        //设置自取得字体
        spellText.setTypeface(typeface);

        playerButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    private void setupLetters(){
        if(wordData==null){return;}
        String wname=String.valueOf(wordData.get("wname"));
        if(TextUtils2.isEmpty(wname)){return;}

        letterViews.clear();

        // The tile characters come from wname reversed and trimmed, so "cat" gives ['t','a','c'].
        // Tile i in createItemView shows letters[i], and getCount makes one tile per character.
        letters=new StringBuffer(wname).reverse().toString().trim().toCharArray();

        // Grid size and a 1000 ms default duration are passed to the layout before start is
        // called.
        letterLayout.setGridSize(15,15);
        letterLayout.setDefaultDruation(1*1000);
        letterLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener(){
            @Override
            public View createItemView(int i, View view) {
                final TextView mTextView=new TextView(context);
                mTextView.setText(""+letters[i]);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,35f);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.getPaint().setFakeBoldText(true);
                mTextView.setTextColor(Color.parseColor("#ffffff"));
                int size= StatusBarUtil.dp2px(context,80);
                mTextView.setWidth(size);
                mTextView.setHeight(size);

                //设置随机背景
                int backgroundId= RandomResources.randomWordBackground();
                // The random background id is kept in the tile's letterViews entry so that a
                // correct tap can restore it and a wrong tap can choose the matching flashing
                // animation.
                mTextView.setBackgroundResource(backgroundId);
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLetterClicked((TextView)view);
                    }
                });

                //设置自取得字体
                mTextView.setTypeface(typeface);

                //保存字母和背景图
                Map<String, Object> letterView = new HashMap<>();
                letterView.put("mTextView", mTextView);
                letterView.put("backgroundId", backgroundId);
                letterView.put("letter", mTextView.getText().toString());
                letterViews.add(letterView);

                return mTextView;
            }
            @Override
            public void onComplete(){
                // Called by the layout on completion; it hands the same paramsMap to the host and
                // moves it to STEP_LEARN.
                studyMemory.switchStep(StudyWordMemory.STEP_LEARN,paramsMap);
            }
            @Override
            public int getCount() {
                return letters.length;
            }
        });
        // start builds the tiles through the listener above; onClick calls it again to rebuild
        // them after clearing letterViews.
        letterLayout.start();
    }

    private void showWord(){
        if(wordData!=null){

            studyMemory.setReportTitle(wordData);
            studyMemory.setStudyProgress(rootView);

            // Starts the study timer one second after the word is shown.
            elapsedHandler.postDelayed(elapsedTask,1000);
            playAudio();
            setupLetters();
        }
    }

    /**
     * A tap is accepted only if spellText plus the tapped letter is still a prefix of wname. For
     * example, with "c" already spelled in "cat", tapping 'a' gives "ca" and is accepted, while
     * tapping 't' gives "ct" and is rejected.
     */
    private void onLetterClicked(TextView letterView){
        String spellWord=spellText.getText().toString();
        String wname=String.valueOf(wordData.get("wname"));
        String currentSpellWord=spellWord+letterView.getText();

        if(wname.startsWith(currentSpellWord)){
            spellText.setText(currentSpellWord);
            // Removing and disabling the tile keeps the same letter from being added twice.
            letterLayout.removeItemView(letterView);
            letterView.setEnabled(false);
            // The pronunciation replays on each correct tap unless it is already playing.
            if(!AudioPlayer.getInstance().isPlaying()){playAudio();}

            //重置背景
            for (Map<String, Object> letterView1 : letterViews) {
                // Restoring every tile's static background stops any flash left by an earlier
                // wrong tap.
                TextView textView=(TextView)letterView1.get("mTextView");
                textView.setBackgroundResource((int) letterView1.get("backgroundId"));
            }

        }else{
            //音效
            SoundPlayer.play(1);

            //获取应输入的字母
            String wrongLetter=wname.substring(spellText.getText().toString().length(),spellText.getText().toString().length()+1);

            //拼写错误闪烁背景提示
            for (Map<String, Object> letterView1 : letterViews) {

                // The expected letter is the character of wname at the index equal to the current
                // spelled length, so "c" spelled in "cat" gives "a". Because of the break below,
                // only the first tile whose letter equals it is flashed.
                String letter=letterView1.get("letter")+"";
                if(wrongLetter.equals(letter)){

                    TextView textView=(TextView)letterView1.get("mTextView");
                    int backgroundId=(int)letterView1.get("backgroundId");

                    // The animated background is chosen from the tile's static background; each of
                    // the three colours maps to its own animation drawable.
                    if(backgroundId==R.mipmap.word_bg_green_01){
                        textView.setBackgroundResource(R.drawable.word_bg_green_anim);
                    }else if(backgroundId==R.mipmap.word_bg_red_01){
                        textView.setBackgroundResource(R.drawable.word_bg_red_anim);
                    }else if(backgroundId==R.mipmap.word_bg_blue_01){
                        textView.setBackgroundResource(R.drawable.word_bg_blue_anim);
                    }
                    ((AnimationDrawable) textView.getBackground()).start();
                    break;
                }
            }
        }
    }

    private void playAudio(){
        if(wordData!=null){
            // lessonId must be stored as a Double; casting through double and then int truncates
            // it, so 12.0 becomes "12".
            String lessonId=""+((int)(double)wordData.get("lessonId"));
            String audioName="";

            // Sound mode 0 picks the "usAudio0" entry, and any other value picks "enAudio0".
            int soundMode=UserSession.getInstance().getSoundMode();//美音:0 ; 英音:1
            if(soundMode==0){
                audioName=""+wordData.get("usAudio0");
            }else{
                audioName=""+wordData.get("enAudio0");
            }
            if(!TextUtils2.isEmpty(audioName)){
                String audioPath= AudioPlayer.getInstance().getAudioPath(lessonId,0,audioName);
                // If the file path cannot be resolved, a toast is shown and nothing plays.
                if(TextUtils2.isEmpty(audioPath)){ToastUtils.showShortToast(context,"音频文件不存在!");return;}
                AudioPlayer.getInstance().play(audioPath);
                // The listener is set after play is called and is replaced on each call; on error
                // or stop it puts back the static play icon.
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener(){
                    @Override
                    public void onError(){
                        ToastUtils.showShortToast(context,"音频文件播放失败!");
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                    }
                    @Override
                    public void onStop() {
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                    }
                });

                // While audio plays, the button shows the animated play drawable.
                playerButton.setImageResource(R.drawable.play_anim_btn);
                ((AnimationDrawable) playerButton.getDrawable()).start();

            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.studyToRefresh:
                // FastClickGuard ignores rapid repeated taps on refresh.
                if(FastClickGuard.isFastClick()){return;}
                //数据恢复
                letterViews.clear();
                // Clearing letterViews first lets start refill it with the rebuilt tiles, and the
                // spelled text is reset so the exercise begins again with the same word.
                letterLayout.start();
                spellText.setText("");
                break;

            case R.id.studyPlayer:
                playAudio();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: loadParams sets wordData and studyMemory, and bindViews must run before
        // showWord uses the views.
        rootView = inflater.inflate(R.layout.study_word_memory_exer_v4, null);
        loadParams();
        bindViews();
        showWord();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Reports the seconds counted so far, at most 601, before stopping audio and the timer.
        studyMemory.addStudyTime(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if(elapsedHandler!=null){ elapsedHandler.removeCallbacks(elapsedTask); }
        super.onDestroyView();
    }

    /**
     * Moves the host to STEP_STUDY_TYPE with the current paramsMap.
     */
    public void markImpression() {
        studyMemory.switchStep(StudyWordMemory.STEP_STUDY_TYPE,paramsMap);
    }

}
