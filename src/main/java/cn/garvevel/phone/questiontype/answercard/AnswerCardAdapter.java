/*
 * Shows an answer card as a list of entries, each a Map whose "catalogType" sets the row kind: a
 * section title, a web entry or a question number. getItemViewType reads that key,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each holder to its
 * bind method. Number cells show "questionCode", are coloured by "numSelected", and on a tap pass
 * "questionNum" to the dialog's selectChannel. getSpanSize gives grid widths per row kind.
 */
package cn.garvevel.phone.questiontype.answercard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.AnswerCardDialog;

import java.util.List;
import java.util.Map;

public class AnswerCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values must match the Integer stored under "catalogType" in each entry.
     */
    public final static int TitleViewType = 0;
    public final static int WebViewType = 1;
    public final static int NumberViewType = 2;
    /**
     * Equals the span getSpanSize returns for title and web rows.
     */
    public final static int FullSpanType = 6;

    /**
     * The constructor keeps the caller's list itself, so the add, remove and clear methods below
     * also change the caller's list.
     */
    private List<Map<String, Object>> items;
    private Context context;
    private AnswerCardDialog fragment;

    public AnswerCardAdapter(Context context, AnswerCardDialog fragment, List<Map<String, Object>> items) {
        this.items = items;
        this.context = context;
        this.fragment = fragment;
    }

    class CatalogTitleHolder extends RecyclerView.ViewHolder {
        TextView textView;

        CatalogTitleHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.questionTile);
        }
    }

    /**
     * Looks up the same questionTile view as CatalogTitleHolder; the two differ only in the layout
     * inflated for them.
     */
    class CatalogWebHolder extends RecyclerView.ViewHolder {
        TextView textView;

        CatalogWebHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.questionTile);
        }
    }

    class CatalogNumHolder extends RecyclerView.ViewHolder {
        TextView textView;

        CatalogNumHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.questionNum);
        }
    }

    private void bindCatalogTitleHolder(CatalogTitleHolder holder, int position, Map<String, Object> map) {
        // String concatenation turns a missing "catalogName" into the text "null" rather than
        // throwing.
        holder.textView.setText("" + map.get("catalogName"));
    }

    private void bindCatalogWebHolder(final CatalogWebHolder holder, int position, Map<String, Object> map) {
        holder.textView.setText("" + map.get("catalogName"));
    }

    private void bindCatalogNumHolder(final CatalogNumHolder holder, final int position, final Map<String, Object> map) {
        holder.textView.setText("" + map.get("questionCode"));
        // Unboxing throws NullPointerException if "numSelected" is absent, so each number entry
        // needs a Boolean there. Both branches set colour and background because holders are
        // reused, and a skipped branch would keep the previous cell's look.
        if ((boolean) map.get("numSelected")) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
            holder.textView.setBackgroundResource(R.drawable.fillet_green_shape);
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.text_black));
            holder.textView.setBackgroundResource(R.drawable.fillet_grap_shape);
        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives "questionNum", not the shown "questionCode". The map is read
                // at click time, so later changes to that entry take effect.
                fragment.selectChannel((int) map.get("questionNum"));
            }
        });
    }

    /**
     * Unlike setItems, this and the other add, remove and clear methods do not notify the adapter,
     * so the caller must call a notify method afterwards.
     */
    public void addItem(Map<String, Object> product) {
        items.add(product);
    }

    public void setItems(List<Map<String, Object>> items1) {
        // When items1 is the same list as items, its contents are already in place, so only the
        // notify is needed. Calling setItems(getItems()) takes this path.
        if (items1 != items) {
            items.clear();
            items.addAll(items1);
        }
        notifyDataSetChanged();
    }

    public void addItemFirst(Map<String, Object> product) {
        items.add(0, product);
    }

    public void clearItems() {
        items.clear();
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    // Grid span of an entry: titles and web entries 6, question numbers 1, anything else 0.
    public int getSpanSize(int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TitleViewType:
            case WebViewType:
                return 6;
            case NumberViewType:
                return 1;
        }
        // Returns 0 for any catalogType other than 0, 1 or 2.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Throws if an entry has no "catalogType" or if it holds something other than an Integer.
        return (int) items.get(position).get("catalogType");
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder class matches only one check, so exactly one bind method runs per row.
        if (holder instanceof CatalogTitleHolder)
            bindCatalogTitleHolder((CatalogTitleHolder) holder, position, items.get(position));
        if (holder instanceof CatalogWebHolder)
            bindCatalogWebHolder((CatalogWebHolder) holder, position, items.get(position));
        if (holder instanceof CatalogNumHolder)
            bindCatalogNumHolder((CatalogNumHolder) holder, position, items.get(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case TitleViewType:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_pager_answer_card_title_v4, parent, false);
                return new CatalogTitleHolder(itemView);
            case WebViewType:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_pager_answer_card_web_v4, parent, false);
                return new CatalogWebHolder(itemView);
            case NumberViewType:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_pager_answer_card_num_v4, parent, false);
                return new CatalogNumHolder(itemView);
        }
        // Only types 0, 1 and 2 get a holder, so every entry's catalogType must be one of them.
        return null;
    }

}
