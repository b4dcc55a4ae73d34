/*
 * Feeds a RecyclerView grid with a flat list of maps, where each row is either a section title or
 * a single question-number cell. The integer under "catalogType" chooses the row kind. getSpanSize
 * turns that kind into a column span, so a title fills a whole row and each number takes one cell.
 * The list-changing methods work on the shared list in place, and only setItems calls
 * notifyDataSetChanged. After any other change the caller must refresh the adapter.
 */
package cn.garvevel.phone.catalog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.common.exam.CatalogDialog;

import java.util.List;
import java.util.Map;

public class ExamCatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_NUM = 1;
    /**
     * Span returned for title rows, equal to six number cells placed side by side.
     */
    public static final int SPAN_FULL = 6;

    /**
     * Held by reference, so the caller's list and this adapter see the same changes.
     */
    private List<Map<String,Object>> examList;
    private Context context;
    private CatalogDialog fragment;

    public ExamCatalogAdapter(Context context, CatalogDialog mFragment, List<Map<String,Object>> examList){
        this.examList = examList;
        this.context = context;
        this.fragment = mFragment;
    }

    /**
     * Like addItemFirst, removeItem and clear, this changes the list without notifying the
     * RecyclerView.
     */
    public void addItem(Map<String,Object> product) {
        this.examList.add(product);
    }

    /**
     * subList is copied before the clear, so passing the adapter's own list as subList keeps it.
     */
    public void setItems(List<Map<String,Object>> subList) {
        subList = new java.util.ArrayList<>(subList);
        this.examList.clear();
        this.examList.addAll(subList);
        this.notifyDataSetChanged();
    }

    public void addItemFirst(Map<String,Object> product) {
        this.examList.add(0,product);
    }

    public void clear() {
        this.examList.clear();
    }

    public List<Map<String,Object>> getItems() {
        return examList;
    }

    class CatalogTitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        CatalogTitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.questionTile);
        }
    }

    class CatalogNumHolder extends RecyclerView.ViewHolder {
        TextView numText;
        CatalogNumHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.questionNum);
        }
    }

    // titles take a whole row, question numbers a single cell
    public int getSpanSize(int pos) {
        // Any type other than the two constants gets a span of 0.
        switch (getItemViewType(pos)) {
            case TYPE_TITLE:
                return SPAN_FULL;
            case TYPE_NUM:
                return 1;
            default:
                return 0;
        }
    }

    public void removeItem(int index){
        this.examList.remove(index);
    }

    @Override
    public int getItemCount() {
        return examList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The (int) cast unboxes an Integer: a missing key throws NullPointerException, and a
        // value of another type throws ClassCastException.
        return (int)this.examList.get(position).get("catalogType");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, set in onCreateViewHolder from the view type, decides which binder
        // runs.
        if(holder instanceof CatalogTitleHolder) bindTitleHolder((CatalogTitleHolder)holder,position,examList.get(position));
        if(holder instanceof CatalogNumHolder) bindNumHolder((CatalogNumHolder)holder,position,examList.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_NUM:
                view = LayoutInflater.from((parent.getContext())).inflate(R.layout.study_exam_siwei_catalog_num_v4, parent, false);
                return new CatalogNumHolder(view);
            case TYPE_TITLE:
                view = LayoutInflater.from((parent.getContext())).inflate(R.layout.study_exam_siwei_catalog_title_v4, parent, false);
                return new CatalogTitleHolder(view);
        }

        // A view type other than TYPE_NUM or TYPE_TITLE produces no holder.
        return null;
    }

    private void bindNumHolder(final CatalogNumHolder mCatalogNumHolder, final int position, final Map<String,Object> item){
        // String concatenation prints a missing code as "null" instead of throwing.
        mCatalogNumHolder.numText.setText(""+item.get("questionCode"));
        // "numSelected" must be a Boolean. Selected cells get white text on the green shape, and
        // the others get black text on the grey shape, so a recycled cell never keeps stale
        // colours.
        if((boolean)item.get("numSelected")){
            mCatalogNumHolder.numText.setTextColor(context.getResources().getColor(R.color.white));
            mCatalogNumHolder.numText.setBackgroundResource(R.drawable.fillet_green_shape);
        }else{
            mCatalogNumHolder.numText.setTextColor(context.getResources().getColor(R.color.text_black));
            mCatalogNumHolder.numText.setBackgroundResource(R.drawable.fillet_grap_shape);
        }
    }

    private void bindTitleHolder(final CatalogTitleHolder mCatalogTitleHolder, int position, Map<String,Object> item){
        mCatalogTitleHolder.titleText.setText(""+item.get("catalogName"));
    }
}
