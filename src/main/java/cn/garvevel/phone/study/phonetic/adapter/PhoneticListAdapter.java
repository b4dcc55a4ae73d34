/*
 * Shows a grid of phonetic symbols grouped under title rows, each row backed by a map whose "type"
 * entry selects the layout. getItemViewType reads that entry, onCreateViewHolder inflates the
 * matching title or word layout, and onBindViewHolder fills it from the same map. A word row's
 * play button hands the map's audio path to the owning activity's playAudio. The adapter mutates
 * the list given to the constructor directly. Only replaceItems notifies the RecyclerView; after
 * the other mutators, callers must notify it themselves.
 */
package cn.garvevel.phone.study.phonetic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.phonetic.StudyDialogPhoneticListActivity;

import java.util.List;
import java.util.Map;

public class PhoneticListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_WORD = 2;
    /**
     * Spans a title row takes, compared with one span per word.
     */
    public static final int TITLE_SPAN_SIZE = 5;

    private Context context;

    /**
     * The caller's list, held by reference, so it must be mutable and changes show up on both
     * sides.
     */
    private List<Map<String, Object>> items;

    private StudyDialogPhoneticListActivity activity;

    public PhoneticListAdapter(Context context, StudyDialogPhoneticListActivity mFragment, List<Map<String, Object>> mMap) {
        this.context = context;
        this.activity = mFragment;
        this.items = mMap;



    }

    private void bindTitleHolder(final TitleViewHolder mTitleHolder, int position, Map<String, Object> map) {

        // Appends " : " to the title, so a title of Vowels reads "Vowels : ".
        mTitleHolder.titleView.setText(map.get("title")+" : ");

    }


    private void bindWordHolder(final WordViewHolder mWordHolder, int position, final Map<String, Object> item) {

        // String concatenation turns a missing pname into the text null rather than throwing.
        mWordHolder.wordView.setText(""+item.get("pname"));

        mWordHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the audio path from the bound item on each click; a missing enAudio is
                // passed as the text null.
                activity.playAudio(""+item.get("enAudio"));

            }
        });

    }


    public void addItem(Map<String, Object> product) {
        // Does not notify the adapter, so the caller must call a notify method before the list is
        // redrawn.
        items.add(product);
    }

    /**
     * subList is copied before the clear, so passing this adapter's own list (from getItems) keeps it.
     */
    public void replaceItems(List<Map<String, Object>> subList) {
        // Copies the input first, so passing the list from getItems survives the clear below.
        subList = new java.util.ArrayList<>(subList);
        items.clear();
        items.addAll(subList);
        notifyDataSetChanged();
    }

    public void insertItemFirst(Map<String, Object> product) {
        items.add(0, product);
    }

    public void clear() {
        items.clear();
    }

    public List<Map<String, Object>> getItems(){
        return this.items;
    }

    /**
     * Returns TITLE_SPAN_SIZE (5) for a title, 1 for a word and 0 for any other type, matching the
     * column counts a grid layout would need.
     */
    public int getSpanSize(int pos) {

        switch (getItemViewType(pos)) {
            case TYPE_TITLE:
                return TITLE_SPAN_SIZE;
            case TYPE_WORD:
                return 1;

        }

        return 0;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        Map<String, Object> item = items.get(position);
        // The value must be a boxed Integer; a missing entry or another type makes this unboxing
        // cast throw.
        int type = (int)item.get("type");
        return type;

    }


    public void removeItem(int index) {
        this.items.remove(index);
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TitleViewHolder) {
            TitleViewHolder mTitleHolder = (TitleViewHolder) holder;
            bindTitleHolder(mTitleHolder, position, items.get(position));
        }

        // The two holder types are distinct classes, so at most one of these branches binds.
        if (holder instanceof WordViewHolder) {
            WordViewHolder mWordHolder = (WordViewHolder) holder;
            bindWordHolder(mWordHolder, position, items.get(position));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // Only TYPE_TITLE and TYPE_WORD get a holder; any other type returns null.
        switch (viewType) {
            case TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.study_dialog_phonetic_list_title_v4, parent, false);
                return new TitleViewHolder(view);
            case TYPE_WORD:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.study_dialog_phonetic_list_item_v4, parent, false);
                return new WordViewHolder(view);

        }

        return null;
    }


    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TitleViewHolder(final View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);

        }
    }

    class WordViewHolder extends RecyclerView.ViewHolder {

        TextView wordView;
        LinearLayout playButton;

        WordViewHolder(final View itemView) {
            super(itemView);

            wordView = itemView.findViewById(R.id.word);
            playButton = itemView.findViewById(R.id.toPlay);

        }
    }
}
