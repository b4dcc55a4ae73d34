/*
 * Feeds a RecyclerView of points-mall goods, with one string-keyed map per item in the goods list.
 * onCreateViewHolder builds a GoodsViewHolder that caches the row's views. onBindViewHolder passes
 * that holder to bindItem, which squares the cover, loads it with Glide, fills the texts and makes
 * a tap open PointsMallGoodsDetailsActivity with the map. Only addItems notifies the RecyclerView,
 * so after any other mutator the caller must notify.
 */
package cn.garvevel.phone.adapter.pointsmall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.page.pointsMall.PointsMallGoodsDetailsActivity;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分商店
 */
public class PointsMallAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Drives the Glide loads, the resource lookups and the launch of the details screen.
     */
    private Context context;
    private Activity activity;
    /**
     * getItems returns this same list, so changes made from outside also need a notify.
     */
    private List<Map<String,Object>> goods = new ArrayList<>();
    public PointsMallAdapter2(Context context, Activity activity){
        super();
        this.context = context;
        this.activity = activity;
    }


    private void bindItem(final GoodsViewHolder holder,int position){
        // ** 平方处理
        holder.coverImage.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the bind returns, once the view's layout params exist.
                int screenW = StatusBarUtil.getScreenWidth(activity);
                int margin = StatusBarUtil.dp2px(context,20.0F);
                ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();
                // Two columns share the screen width minus the margin: a 1080 px screen with a 60
                // px margin gives covers of 510 by 510 px.
                lp.height = lp.width = (screenW - margin) / 2;
                holder.coverImage.setLayoutParams(lp);
            }
        });
        // ** END

        if(goods != null){
            // point and mkbean must be Double values: a missing key throws NullPointerException,
            // another type throws ClassCastException, and 150.7 shows as 150.
            final Map<String,Object> map = goods.get(position);
            if(map != null){
                // 封面
                String img = ApiEndpoints.buildWebUrl("" + map.get("mainImage"));
                // A missing mainImage reaches buildWebUrl as the text "null"; the load is skipped
                // only when the built URL is blank.
                if(!TextUtils2.isBlank(img)){
                    GlideApp.with(context)
                            .load(img)
                            .placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image)
                            .into(holder.coverImage);
                }
                // 产品标题
                holder.titleText.setText("" + map.get("mainTitle"));
                // 所需积分
                holder.pointsText.setText(((int)(double) ((Double) map.get("point"))) + "");
                // 赠送记忆豆
                holder.beansText.setText("积分+" + ((int)(double) ((Double) map.get("mkbean"))) + "记忆豆");
                // 详情
                holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                        // The cast succeeds only if the map object implements Serializable;
                        // otherwise the tap throws ClassCastException.
                        intent.putExtra("goodsDetails", (Serializable) map);
                        context.startActivity(intent);
                    }
                });
            }else{
                // A null entry gets placeholder text and loses its listener, so a recycled row
                // cannot open the goods it showed before.
                holder.detailsLayout.setOnClickListener(null);
                // 图片
                holder.coverImage.setImageResource(R.mipmap.default_image);
                // 产品标题
                holder.titleText.setText("标题");
                // 所需积分
                holder.pointsText.setText("0");
                // 赠送记忆豆
                holder.beansText.setText("积分+0记忆豆");
            }
        }
    }

    /**
     * Does not notify; the caller must notify afterwards.
     */
    public void addItem(Map<String,Object> product){
        this.goods.add(product);
    }

    /**
     * Redraws every row, not just the appended range.
     */
    public void addItems(List<Map<String,Object>> products){
        this.goods.addAll(products);
        notifyDataSetChanged();
    }

    /**
     * Shifts every existing position up by one and does not notify.
     */
    public void addItemFirst(Map<String,Object> product){
        this.goods.add(0,product);
    }

    public void clear(){
        this.goods.clear();
    }

    public List<Map<String,Object>> getItems(){
        return this.goods;
    }

    @Override
    public int getItemCount() {
        return this.goods.size();
    }

    //刪除數據
    public void removeItem(int position) {
        // The position must be within 0..size-1, or IndexOutOfBoundsException is thrown; does not
        // notify.
        this.goods.remove(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof GoodsViewHolder){
            bindItem((GoodsViewHolder) holder,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses one layout, so the type check in
        // onBindViewHolder always passes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.points_mall_item_goods_item, parent, false);
        return new GoodsViewHolder(view);
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout detailsLayout;
        ImageView coverImage;
        TextView titleText;
        TextView pointsText;
        TextView beansText;

        GoodsViewHolder(View itemView) {
            super(itemView);
            detailsLayout = itemView.findViewById(R.id.toDetails);
            coverImage = itemView.findViewById(R.id.goodImage);
            titleText = itemView.findViewById(R.id.goodTitle);
            pointsText = itemView.findViewById(R.id.goodPoints);
            beansText = itemView.findViewById(R.id.goodJiyidou);
        }
    }


}
