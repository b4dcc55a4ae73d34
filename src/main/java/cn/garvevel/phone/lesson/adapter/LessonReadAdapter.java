/*
 * Lists the sentences of a read-aloud lesson. Each row shows its position out of the total, the
 * sentence and its translation, plus buttons that hand the work to the host StudyLessonRead: play
 * the lesson audio, start or stop a pronunciation evaluation, and play audio by URL.
 * playingPosition marks the one row whose play button runs an animation; the host sets it and must
 * then refresh the list. Every row shares evalUtils, which holds whatever the host returned for
 * the latest evaluation start, so the stop tap in any row passes that object back to the host.
 */
package cn.garvevel.phone.lesson.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.lesson.StudyLessonRead;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.List;
import java.util.Map;

public class LessonReadAdapter extends RecyclerView.Adapter<LessonReadAdapter.ReadHolder> {
    /**
     * Shared by all rows and replaced on each record tap.
     */
    private LorsaNoUtils evalUtils;

    /**
     * -1 means no row shows the playing animation.
     */
    private int playingPosition = -1;

    private List<Map<String, Object>> items;
    private StudyLessonRead host;
    public class ReadHolder extends RecyclerView.ViewHolder {
        public TextView selectCode ;
        public TextView countCode;
        public TextView snameText;
        public TextView translationText;

        public WaveLineView waveLine;
        public LinearLayout toolsLayout;

        public ImageView playButton;
        public ImageView recordButton;
        public ImageView playRecordButton;

        public ReadHolder(View itemView) {
            super(itemView);
            this.selectCode = itemView.findViewById(R.id.selectCode);
            this.countCode = itemView.findViewById(R.id.countCode);
            this.snameText = itemView.findViewById(R.id.sname);
            this.translationText = itemView.findViewById(R.id.translation);
            this.waveLine = itemView.findViewById(R.id.waveLineView);
            this.toolsLayout = itemView.findViewById(R.id.toolsLay);
            this.playButton = itemView.findViewById(R.id.studyPlayer);
            this.recordButton = itemView.findViewById(R.id.studyRecord);
            this.playRecordButton = itemView.findViewById(R.id.studyPlayRecord);
        }
    }
    public LessonReadAdapter(List<Map<String, Object>> mList, StudyLessonRead mStudyLessonRead){
        this.items = mList;
        this.host = mStudyLessonRead;
    }

    public Map<String, Object> getItem(int pos){
        return this.items.get(pos);
    }

    @Override
    public void onBindViewHolder(final ReadHolder viewHolder, final int pos) {
        // A negative position is clamped to the first item.
        final Map<String, Object> item = this.items.get(pos<0 ? 0 : pos);
        if(item != null){
            // The shown index is 1-based: position 0 of a 12-item list reads "1" out of "12".
            viewHolder.selectCode.setText(""+(pos+1));
            viewHolder.countCode.setText(""+this.items.size());
            // Both text views are sized from the sentence text.
            TextUtil.adjustTextSize(""+item.get("sname"),viewHolder.snameText);
            TextUtil.adjustTextSize(""+item.get("sname"),viewHolder.translationText);
            viewHolder.snameText.setText(""+item.get("sname"));
            viewHolder.translationText.setText(""+item.get("translation"));

            // Non-playing rows are reset to the static icon, so a recycled holder never keeps a
            // running animation.
            if(pos != playingPosition){
                viewHolder.playButton.setImageResource(R.mipmap.playbtn_02);
            }else{
                viewHolder.playButton.setImageResource(R.drawable.play_anim_btn);
                // play_anim_btn must be an AnimationDrawable for this cast to work.
                AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.playButton.getDrawable();
                animationDrawable.start();
            }
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-sentence playback is ignored while the host plays the whole lesson.
                    if(host.playingAll){
                        return;
                    }

                    host.playLessonAudio(item,pos);
                }
            });
            viewHolder.recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String sname = ""+item.get("sname");
                    // A blank sentence leaves nothing to evaluate, so no evaluation starts.
                    if(TextUtils2.isBlank(sname)){
                        return;
                    }

                    evalUtils = null;
                    // The host receives the row's tools and wave views so it can switch them while
                    // recording. The returned object is kept for the stop tap.
                    evalUtils =  host.startLorsaNo(sname,item,viewHolder.toolsLayout,viewHolder.waveLine);
                }
            });

            viewHolder.waveLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the evaluation object from the most recent record tap in any row, not
                    // necessarily this row's.
                    host.stopLorsaNo(evalUtils,viewHolder.toolsLayout,viewHolder.waveLine);
                }
            });

            viewHolder.playRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(host.playingAll){
                        return;
                    }

                    String audioUrl = ""+item.get("audioUrl");
                    // The tapped ImageView is handed over so the host can update that button's
                    // image.
                    host.playAudio(audioUrl,(ImageView) v);
                }
            });

        }
    }

    @Override
    public ReadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from((parent.getContext())).inflate(R.layout.study_lesson_read_item_v4, parent, false);
        return new ReadHolder(view);
    }

    /**
     * Only stores the index; rows change only after the caller notifies the adapter.
     */
    public void setPlayingPosition(int pos){
        this.playingPosition = pos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
