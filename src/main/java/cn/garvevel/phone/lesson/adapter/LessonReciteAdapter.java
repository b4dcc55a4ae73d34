/*
 * Shows the sentences of a recite lesson with the translation always visible and the sentence
 * hidden until the learner taps the translation. The on/off state lives in each item map under
 * "show", so it survives view recycling and is visible to anyone holding the same list. Each tap
 * flips that flag and redraws the whole list, and the next bind picks the matching visibility and
 * listener.
 */
package cn.garvevel.phone.lesson.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.lesson.StudyLessonRecite;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TextUtil;

import java.util.List;
import java.util.Map;

public class LessonReciteAdapter extends RecyclerView.Adapter<LessonReciteAdapter.ReciteHolder> {
    private LorsaNoUtils evalUtils;
    /**
     * Held by reference, and the "show" flags are written into these maps.
     */
    private List<Map<String, Object>> items;
    private StudyLessonRecite host;
    public class ReciteHolder extends RecyclerView.ViewHolder {
        public TextView indexText ;
        public TextView countText;
        public TextView snameText;
        public TextView translationText;

        public ReciteHolder(View itemView) {
            super(itemView);
            this.indexText = itemView.findViewById(R.id.selectCode);
            this.countText = itemView.findViewById(R.id.countCode);
            this.snameText = itemView.findViewById(R.id.sname);
            this.translationText = itemView.findViewById(R.id.translation);
        }
    }

    public LessonReciteAdapter(List<Map<String, Object>> mList, StudyLessonRecite mStudyLessonRecite){
        this.items = mList;
        this.host = mStudyLessonRecite;

    }

    public Map<String, Object> getItem(int pos){
        return this.items.get(pos);
    }

    @Override
    public void onBindViewHolder(ReciteHolder viewHolder, final int pos) {
        final Map<String, Object> item = this.items.get(pos);
        if(item != null){
            // The index is 1-based and followed by the total count, for example "3" of "10".
            viewHolder.indexText.setText(""+(pos+1));
            viewHolder.countText.setText(""+this.items.size());
            // Both text views are sized from the sentence text.
            TextUtil.adjustTextSize(""+item.get("sname"),viewHolder.snameText);
            TextUtil.adjustTextSize(""+item.get("sname"),viewHolder.translationText);
            viewHolder.snameText.setText(""+item.get("sname"));
            viewHolder.translationText.setText(""+item.get("translation"));

            // tapping the translation toggles whether the sentence is shown
            boolean show = item.get("show") == null?false: (boolean)item.get("show");
            if(show){
                viewHolder.snameText.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind so that a tap always flips the state
                // shown right now.
                viewHolder.translationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.put("show",false);
                        // notifyDataSetChanged rebinds every row so the new flag takes effect.
                        LessonReciteAdapter.this.notifyDataSetChanged();
                    }
                });
            }else{
                viewHolder.snameText.setVisibility(View.GONE);
                viewHolder.translationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.put("show",true);
                        LessonReciteAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public ReciteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from((parent.getContext())).inflate(R.layout.study_lesson_recite_item_v4, parent, false);
        return new ReciteHolder(view);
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
