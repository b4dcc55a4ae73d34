/*
 * Shows a study report passed in through intent extras: a list of sentences, each with a play
 * button, a dialog showing how many items were studied, and a way into the transcript screen.
 * onCreate reads the extras first, because both the dialog and the list depend on reportContent
 * and return early when it is null or empty. List rows take their text from oralList but their
 * audio from reportContent, matching the two lists by position. Playback goes through the shared
 * AudioPlayer, whose listener restores the button once the audio stops or fails.
 */
package cn.garvevel.phone.page.study_v4.oral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 口语学习报告
 */
public class StudyOralStudyReport extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout toLookLayout;
    private ListView listView;
    private String reportId;
    /**
     * Parallel to reportContent: row i shows the content of entry i here, so this list must hold
     * at least as many entries as reportContent.
     */
    private List<Map<String, Object>> oralList = new ArrayList<>();
    private QuickAdapter reportAdapter;
    private List<Map<String, Object>> reportContent = new ArrayList<>();

    private void loadIntentData() {
        reportId = getIntent().getStringExtra("reportId");
        // Unchecked casts of serializable extras; a missing extra leaves the field null, which
        // initListView and showScoreDialog treat as nothing to show.
        reportContent = (List<Map<String, Object>>) getIntent().getSerializableExtra("reportContent");
        oralList = (List<Map<String, Object>>) getIntent().getSerializableExtra("oralList");
    }

    private void initListView() {
        if (reportContent == null || reportContent.size() <= 0) {
            return;
        }
        listView = (ListView) findViewById(R.id.mListView);
        reportAdapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_oral_study_report_item_v4, reportContent) {

            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                // Row text is taken from oralList at the same position, while the play button uses
                // this row's own reportContent item.
                int position = helper.getPosition();
                helper.setText(R.id.content, "" + oralList.get(position).get("content"));
                helper.setOnClickListener(R.id.toPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio("" + item.get("soundUrl"), (ImageView) v);
                    }
                });
            }

        };
        listView.setAdapter(reportAdapter);
    }

    private void initViews() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toLookLayout = (LinearLayout) findViewById(R.id.toLook);
        toLookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看成绩单
                Intent intent = new Intent(StudyOralStudyReport.this, StudyOralStudyTranscript.class);
                // Only the report id is passed on; the transcript screen fetches its own data from
                // the server.
                intent.putExtra("reportId", reportId);
                startActivity(intent);
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void showScoreDialog() {
        if (reportContent == null || reportContent.size() <= 0) {
            return;
        }
        int wordNum = 0;
        wordNum = reportContent.size();
        if (wordNum > 0) {
            final ShowJiyidouDialog dialog = new ShowJiyidouDialog(this, R.style.Dialog);
            dialog.showDialog();
            int lp = StatusBarUtil.getScreenWidth(this);
            // Keeps a 920:1040 width-to-height ratio at full screen width; a screen 1080px wide
            // gives 1080 * 1040 / 920 = 1220 after integer division.
            dialog.setSize(lp, lp * 1040 / 920);
            // The count shown is the number of report entries.
            dialog.setCount(wordNum);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_oral_study_report_v4);
        loadIntentData();
        initViews();
        showScoreDialog();
        initListView();
    }

    public void playAudio(String mOralAudioPath, final ImageView imageView) {
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            // The button shows the pause icon and is disabled while the audio plays, so repeated
            // taps cannot start it again; onStop or onError in the listener below re-enables it. A
            // blank url leaves the button untouched.
            imageView.setImageResource(R.mipmap.pause);
            AudioPlayer.getInstance().play(mOralAudioPath);
            imageView.setEnabled(false);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.play);
                    imageView.setEnabled(true);
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.play);
                    imageView.setEnabled(true);
                }
            });
        }
    }
}
