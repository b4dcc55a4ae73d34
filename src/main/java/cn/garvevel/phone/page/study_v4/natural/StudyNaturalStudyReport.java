/*
 * Shows a study report passed in by the caller and lets the learner replay each recorded answer.
 * onCreate reads the report id and two lists from the launching Intent. It then wires the toolbar
 * and the link to the transcript screen, shows a dialog with the number of report entries, and
 * fills the list. Each row takes its text from phonicsList and its audio from reportContent at the
 * same position. Taps stream that audio through the shared AudioPlayer singleton, which swaps the
 * row's icon.
 */
package cn.garvevel.phone.page.study_v4.natural;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyNaturalStudyReport extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout toLookLayout;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Starts empty, but readIntentExtras replaces it with the Intent extra, which is null when the
     * caller did not supply it.
     */
    private List<Map<String,Object>> phonicsList =  new ArrayList<>();
    private List<Map<String,Object>> reportContent = new ArrayList<>();
    private String reportId;
    /**
     * Must run first in onCreate, because showDialog and initList read the fields it fills.
     */
    private void readIntentExtras() {
        this.reportId = this.getIntent().getStringExtra("reportId");
        this.reportContent = (List<Map<String,Object>>) getIntent().getSerializableExtra("reportContent");
        this.phonicsList = (List<Map<String,Object>>) getIntent().getSerializableExtra("phonicsList");
    }
    /**
     * 初始化列表
     */
    private void initList(){
        if(reportContent != null && reportContent.size() > 0){
            listView=   (ListView)findViewById(R.id.mListView);
            // There is one row per reportContent entry. Row N also reads phonicsList.get(N), so
            // phonicsList needs at least as many entries as reportContent.
            adapter = new QuickAdapter<Map<String,Object>>(this,R.layout.study_natural_study_report_item_v4,reportContent) {
                @Override
                protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                    int position = helper.getPosition();
                    Map<String,Object> phonics = phonicsList.get(position);
                    helper.setText(R.id.content,phonics.get("content") + "");
                    helper.setOnClickListener(R.id.toPlayer, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For example, a "file" value of a.mp3 gives
                            // /mkupload/naturalPhonicsRecord/a.mp3. Uri.encode turns the slashes
                            // into %2F so the whole path fits in one query parameter.
                            String filePath = "/mkupload/naturalPhonicsRecord/"+ item.get("file");
                            final String mOralAudioPath = ApiEndpoints.buildApiUrl("download/media") + "?userId="+HttpConfig.userId+"&filePath="+Uri.encode(filePath);
                            playAudio(mOralAudioPath,(ImageView)v);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        // 初始化Toolbar
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.toLookLayout = (LinearLayout)findViewById(R.id.toLook);

        // Only the id is passed on; the transcript screen fetches its own data from the server.
        this.toLookLayout.setOnClickListener(v -> {
            Intent intent = new Intent(StudyNaturalStudyReport.this, StudyNaturalStudyTranscript.class);
            intent.putExtra("reportId",reportId);
            startActivity(intent);
        });

        // 状态栏颜色处理
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void showDialog(){
        // No dialog is shown when the report has no entries or the extra was missing.
        if(this.reportContent == null || this.reportContent.size() <= 0 ){
            return;
        }
        int count = this.reportContent.size();
        if(count <= 0){
            return;
        }
        ShowJiyidouDialog showJiyidouDialog = new ShowJiyidouDialog(this,R.style.Dialog);
        // The size is applied only after the dialog has been shown.
        showJiyidouDialog.showDialog();

        int width = StatusBarUtil.getScreenWidth(this);
        // Keeps a 920:1040 width-to-height ratio. Multiplying before dividing keeps precision: a
        // width of 1080 gives 1123200 / 920 = 1220.
        int height = width * 1040 / 920;
        showJiyidouDialog.setSize(width,height);

        showJiyidouDialog.setCount(count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置根视图
        this.setContentView(R.layout.study_natural_study_report_v4);

        // The extras are read before the views, the dialog and the list, because all three depend
        // on them.
        readIntentExtras();
        initViews();
        showDialog();
        initList();
    }


    /**
     * Plays one clip on the shared player. The clicked icon shows pause and is disabled so
     * repeated taps cannot restart playback. The stop or error callback restores the play icon and
     * enables the icon again.
     */
    public void playAudio(String mOralAudioPath, final ImageView imageView) {
        // 语音文件的路径为空就退出
        if (TextUtils2.isBlank(mOralAudioPath)) {
            return;
        }
        imageView.setImageResource(R.mipmap.pause);
        AudioPlayer.getInstance().play(mOralAudioPath);
        imageView.setEnabled(false);
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onStop() {
                imageView.setImageResource(R.mipmap.play);
                imageView.setEnabled(true);
            }
            @Override
            public void onError() {
                ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                imageView.setImageResource(R.mipmap.play);
                imageView.setEnabled(true);
            }
        });
    }

}
