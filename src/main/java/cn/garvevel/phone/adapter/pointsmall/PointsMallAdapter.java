/*
 * Drives a two-column RecyclerView grid. Positions 0 to 2 are fixed banner, menu and recommend
 * rows, and every later position reads goodsList at index position - 3. Each of those later
 * positions is drawn either as a floor title or as a goods card, as getItemViewType decides.
 * getSpanSize gives the span for each row. setBanners, setRecommend and setGoods copy data into
 * the adapter's own lists and refresh the view. The other goods methods leave refreshing to the
 * caller. Taps start the goods-detail or goods-type screen with the item's map as a Serializable
 * extra, and the menu's class entry calls back into the fragment.
 */
package cn.garvevel.phone.adapter.pointsmall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import cn.garvevel.phone.page.pointsMall.PointsMallFragment;
import cn.garvevel.phone.page.pointsMall.PointsMallGoodsDetailsActivity;
import cn.garvevel.phone.page.pointsMall.PointsMallGoodsTypeActivity;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PointsMallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and getSpanSize.
     * They must stay distinct.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_MENU = 1;
    private static final int TYPE_RECOMMEND = 2;
    private static final int TYPE_TITLE = 3;
    private static final int TYPE_GOODS = 4;

    /**
     * These lists are only ever cleared and refilled, never reassigned, so the null checks in the
     * bind methods always pass.
     */
    private List<Map<String, String>> bannerList = new ArrayList<>();
    private List<Map<String, Object>> recommendList = new ArrayList<>();
    private List<Map<String, Object>> goodsList = new ArrayList<>();

    /**
     * The fragment supplies the activity used to measure screen width and receives showTypePopup.
     * The context is used for Glide, intents, resources and toasts.
     */
    private PointsMallFragment fragment;
    private Context context;

    public PointsMallAdapter(Context context, PointsMallFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    // Goods items take one column, all other rows span two
    public int getSpanSize(int position) {

        int type = getItemViewType(position);

        switch (type) {
            case TYPE_BANNER:
            case TYPE_MENU:
            case TYPE_RECOMMEND:
            case TYPE_TITLE:
                return 2;
            case TYPE_GOODS:
                return 1;
        }

        // getItemViewType only returns the five listed types, so this fallback is not reached.
        return 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each view is inflated against the parent without attaching it, so the layout's own size
        // attributes apply. The holder class returned here is what onBindViewHolder uses to pick a
        // bind method.
        switch (viewType) {
            case TYPE_BANNER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.points_mall_item_banner, parent, false);
                return new BannerHolder(v);
            }
            case TYPE_MENU: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.points_mall_item_menu, parent, false);
                return new MenuHolder(v);
            }
            case TYPE_RECOMMEND: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.points_mall_item_recommend, parent, false);
                return new RecommendHolder(v);
            }
            case TYPE_TITLE: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.points_mall_item_goods_title, parent, false);
                return new GoodsTitleHolder(v);
            }
            case TYPE_GOODS: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.points_mall_item_goods_item, parent, false);
                return new GoodsItemHolder(v);
            }
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The holder classes are unrelated, so exactly one of these checks matches for any holder
        // built by onCreateViewHolder.
        if (holder instanceof BannerHolder) {
            bindBanner((BannerHolder) holder);
        }

        if (holder instanceof MenuHolder) {
            bindMenu((MenuHolder) holder);
        }

        if (holder instanceof RecommendHolder) {
            bindRecommend((RecommendHolder) holder);
        }

        if (holder instanceof GoodsTitleHolder) {
            bindTitle((GoodsTitleHolder) holder, position);
        }

        if (holder instanceof GoodsItemHolder) {
            bindGoods((GoodsItemHolder) holder, position);
        }

    }

    private void bindTitle(GoodsTitleHolder holder, int position) {

        if (goodsList != null) {
            // A title row reads the goods entry at the same offset as a card would. Position 3
            // uses goodsList[0] and position 12 uses goodsList[9], so that entry's code, tname and
            // tid fill the header instead of a card.
            final Map<String, Object> goods = goodsList.get(position - 3);
            if (goods != null) {

                // A missing code produces "nullF", and a missing tname produces "null".
                holder.floor.setText(goods.get("code") + "F");
                holder.floorName.setText("" + goods.get("tname"));
                holder.toMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PointsMallGoodsTypeActivity.class);
                        // The cast needs the map's runtime class to be Serializable. Otherwise a
                        // ClassCastException is thrown when the link is tapped, not when the row
                        // is bound.
                        intent.putExtra("goodsType", (Serializable) goods);
                        context.startActivity(intent);
                    }
                });

                // tid must be stored as a boxed Double. Any other type throws ClassCastException,
                // and a missing value throws NullPointerException on unboxing. A fraction is cut
                // off, so 3.0 gives 3.
                int tid = (int) ((double) (Double) goods.get("tid"));

                // The tid picks one color for both the floor badge and the underline. Ids 1 to 8
                // each have their own color, and any other id reuses the color of id 1.
                switch (tid) {
                    case 1: {
                        holder.floor.setBackgroundColor(Color.parseColor("#f48dc5"));
                        holder.line.setBackgroundColor(Color.parseColor("#f48dc5"));
                        break;
                    }
                    case 2: {
                        holder.floor.setBackgroundColor(Color.parseColor("#78ca03"));
                        holder.line.setBackgroundColor(Color.parseColor("#78ca03"));
                        break;
                    }
                    case 3: {
                        holder.floor.setBackgroundColor(Color.parseColor("#48bba7"));
                        holder.line.setBackgroundColor(Color.parseColor("#48bba7"));
                        break;
                    }
                    case 4: {
                        holder.floor.setBackgroundColor(Color.parseColor("#eb6877"));
                        holder.line.setBackgroundColor(Color.parseColor("#eb6877"));
                        break;
                    }
                    case 5: {
                        holder.floor.setBackgroundColor(Color.parseColor("#fa5d08"));
                        holder.line.setBackgroundColor(Color.parseColor("#fa5d08"));
                        break;
                    }
                    case 6: {
                        holder.floor.setBackgroundColor(Color.parseColor("#3cc0f3"));
                        holder.line.setBackgroundColor(Color.parseColor("#3cc0f3"));
                        break;
                    }
                    case 7: {
                        holder.floor.setBackgroundColor(Color.parseColor("#ffcc00"));
                        holder.line.setBackgroundColor(Color.parseColor("#ffcc00"));
                        break;
                    }
                    case 8: {
                        holder.floor.setBackgroundColor(Color.parseColor("#fd2a2b"));
                        holder.line.setBackgroundColor(Color.parseColor("#fd2a2b"));
                        break;
                    }
                    default: {
                        holder.floor.setBackgroundColor(Color.parseColor("#f48dc5"));
                        holder.line.setBackgroundColor(Color.parseColor("#f48dc5"));
                        break;
                    }
                }
            }
        }

    }

    private void bindGoods(final GoodsItemHolder holder, int position) {

        // Posting runs the resize on the UI thread after the current bind, when the image has
        // layout params to change. Each card image is made square at half the screen width minus
        // 20dp. For example, with a 1080 px screen and 60 px for 20dp, the side is (1080 - 60) / 2
        // = 510.
        holder.image.post(new Runnable() {
            @Override
            public void run() {
                int width = StatusBarUtil.getScreenWidth(fragment.getActivity());
                int margin = StatusBarUtil.dp2px(context, 20.0F);
                int detailItemWidth = (width - margin) / 2;
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.width = detailItemWidth;
                params.height = detailItemWidth;
                holder.image.setLayoutParams(params);
            }
        });

        if (goodsList != null) {
            final Map<String, Object> item = goodsList.get(position - 3);
            if (item != null) {

                // A missing mainImage becomes the string "null" before buildWebUrl sees it. The
                // blank check tests the built URL, not the raw value.
                String image = ApiEndpoints.buildWebUrl("" + item.get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.image);
                }

                holder.title.setText("" + item.get("mainTitle"));
                // Both point and mkbean must be boxed Doubles, cut to whole numbers, so 120.0
                // shows as "120" and 99.9 as "99". The bean count is placed inside a fixed label
                // string.
                holder.points.setText(((int) (double) (Double) item.get("point")) + "");
                holder.beans.setText("积分+" + ((int) (double) (Double) item.get("mkbean")) + "记忆豆");

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                        intent.putExtra("goodsDetails", (Serializable) item);
                        // Cards send goodsType as an int 0. Title rows send a map under the same
                        // key to the type screen instead.
                        intent.putExtra("goodsType", 0);
                        context.startActivity(intent);
                    }
                });

            } else {

                // For a null entry, every field and the click listener are reset, so a reused
                // holder shows nothing from its previous item.
                holder.container.setOnClickListener(null);
                holder.image.setImageResource(R.mipmap.default_image);
                holder.title.setText("");
                holder.points.setText("");
                holder.beans.setText("");

            }
        }

    }

    private void bindRecommend(final RecommendHolder holder) {

        // The top block is sized to full screen width and half of it in height, and the bottom row
        // to one third. A 1080 px screen gives 540 px and 360 px.
        holder.oneToFourLayout.post(new Runnable() {
            @Override
            public void run() {
                int windowWidth = StatusBarUtil.getScreenWidth(fragment.getActivity());
                ViewGroup.LayoutParams params = holder.oneToFourLayout.getLayoutParams();
                params.width = windowWidth;
                params.height = windowWidth / 2;
                holder.oneToFourLayout.setLayoutParams(params);
            }
        });

        holder.oneLineThreeLayout.post(new Runnable() {
            @Override
            public void run() {
                int windowWidth = StatusBarUtil.getScreenWidth(fragment.getActivity());
                ViewGroup.LayoutParams params = holder.oneLineThreeLayout.getLayoutParams();
                params.width = windowWidth;
                params.height = windowWidth / 3;
                holder.oneLineThreeLayout.setLayoutParams(params);
            }
        });

        // Items are placed in list order into goodOne through goodEight, and entries past the
        // eighth are not shown. A null entry, or a blank image URL, leaves that slot as it was.
        if (recommendList != null && recommendList.size() > 0) {

            if (recommendList.size() >= 1 && recommendList.get(0) != null) {
                String image = ApiEndpoints.buildWebUrl("" + recommendList.get(0).get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.goodOne);
                    holder.goodOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                            // Slot one looks up recommendList.get(0) when it is tapped. Slots two
                            // to eight capture their map at bind time. After setRecommend, slot
                            // one therefore opens whatever entry is now first.
                            intent.putExtra("goodsDetails", (Serializable) recommendList.get(0));
                            context.startActivity(intent);
                        }
                    });
                }
            }

            if (recommendList.size() >= 2 && recommendList.get(1) != null) {
                final Map<String, Object> recommendTwo = recommendList.get(1);
                String image = ApiEndpoints.buildWebUrl("" + recommendList.get(1).get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.goodTwo);
                    holder.goodTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                            intent.putExtra("goodsDetails", (Serializable) recommendTwo);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            if (recommendList.size() >= 3 && recommendList.get(2) != null) {
                final Map<String, Object> recommendThree = recommendList.get(2);
                String image = ApiEndpoints.buildWebUrl("" + recommendList.get(2).get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.goodThree);
                    holder.goodThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                            intent.putExtra("goodsDetails", (Serializable) recommendThree);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            if (recommendList.size() >= 4 && recommendList.get(3) != null) {
                final Map<String, Object> recommendFour = recommendList.get(3);
                String image = ApiEndpoints.buildWebUrl("" + recommendList.get(3).get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.goodFour);
                    holder.goodFour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                            intent.putExtra("goodsDetails", (Serializable) recommendFour);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            if (recommendList.size() >= 5 && recommendList.get(4) != null) {
                final Map<String, Object> recommendFive = recommendList.get(4);
                String image = ApiEndpoints.buildWebUrl("" + recommendList.get(4).get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.goodFive);
                    holder.goodFive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                            intent.putExtra("goodsDetails", (Serializable) recommendFive);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            if (recommendList.size() >= 6 && recommendList.get(5) != null) {
                final Map<String, Object> recommendSix = recommendList.get(5);
                String image = ApiEndpoints.buildWebUrl("" + recommendList.get(5).get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.goodSix);
                    holder.goodSix.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                            intent.putExtra("goodsDetails", (Serializable) recommendSix);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            if (recommendList.size() >= 7 && recommendList.get(6) != null) {
                final Map<String, Object> recommendSeven = recommendList.get(6);
                String image = ApiEndpoints.buildWebUrl("" + recommendList.get(6).get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.goodSeven);
                    holder.goodSeven.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                            intent.putExtra("goodsDetails", (Serializable) recommendSeven);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            if (recommendList.size() >= 8 && recommendList.get(7) != null) {
                final Map<String, Object> recommendEight = recommendList.get(7);
                String image = ApiEndpoints.buildWebUrl("" + recommendList.get(7).get("mainImage"));
                if (!TextUtils2.isBlank(image)) {
                    GlideApp.with(context).load(image).placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image).into(holder.goodEight);
                    holder.goodEight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PointsMallGoodsDetailsActivity.class);
                            intent.putExtra("goodsDetails", (Serializable) recommendEight);
                            context.startActivity(intent);
                        }
                    });
                }
            }

        }

    }

    /**
     * Only the class entry does real work, opening the fragment's type popup. The other three
     * entries each show a fixed short toast.
     */
    private void bindMenu(MenuHolder holder) {

        holder.classEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showTypePopup();
            }
        });

        holder.lotteryEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context, "幸运抽奖，暂未开通敬请期待！");
            }
        });

        holder.taskEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context, "积分任务，暂未开通敬请期待！");
            }
        });

        holder.gameEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context, "积分活动，暂未开通敬请期待！");
            }
        });

    }

    private void bindBanner(BannerHolder holder) {
        // With no banners the row is not configured at all and keeps the size from its inflated
        // layout.
        if (bannerList != null && bannerList.size() > 0) {

            final Banner banner = holder.banner;
            int windowWidth = StatusBarUtil.getScreenWidth(fragment.getActivity());
            // The width is multiplied before dividing, so integer division loses less. A 1080 px
            // screen gives 1080 * 385 / 830 = 500 px.
            int bannerHeight = windowWidth * 385 / 830;

            ViewGroup.LayoutParams params = banner.getLayoutParams();
            params.width = windowWidth;
            params.height = bannerHeight;
            banner.setLayoutParams(params);

            // A new BannerImageAdapter is built over bannerList on every bind. Each page loads the
            // map's imgUrl directly, without the buildWebUrl step used for goods images.
            banner.setAdapter(new BannerImageAdapter<Map<String, String>>(bannerList) {

                @Override
                public void onBindView(BannerImageHolder holder,
                                       Map<String, String> data, int position, int size) {
                    GlideApp.with(context)
                            .load(data.get("imgUrl")).placeholder(R.mipmap.default_image_rect)
                            .error(R.mipmap.default_image_rect).into(holder.imageView);
                }

            });

            banner.setIndicator(new CircleIndicator(context));

            banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);

            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {}
            });

        }

    }

    /**
     * Clears first, then copies, so the adapter never holds the caller's list. A null argument
     * throws NullPointerException from addAll after the old banners are already gone.
     */
    public void setBanners(List<Map<String, String>> bannerList) {
        this.bannerList.clear();
        this.bannerList.addAll(bannerList);
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the view. The caller must send a notify for the new row, whose adapter
     * position is its list index plus 3.
     */
    public void addGoods(Map<String, Object> goods) {
        goodsList.add(goods);
    }

    /**
     * Replaces all goods and refreshes every row, since titles and cards are placed again from the
     * new indices.
     */
    public void setGoods(List<Map<String, Object>> goodsList) {
        this.goodsList.clear();
        this.goodsList.addAll(goodsList);
        notifyDataSetChanged();
    }

    public void setRecommend(List<Map<String, Object>> recommendList) {
        this.recommendList.clear();
        this.recommendList.addAll(recommendList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // The three fixed rows are always present. Goods rows appear only once goodsList holds
        // three or more entries, and then there is one row per entry. Five goods give 8 rows.
        if (goodsList.size() < 3) {
            return 3;
        } else {
            return goodsList.size() + 3;
        }

    }

    // After banner, menu and recommend rows, every ninth goods row is a floor title
    @Override
    public int getItemViewType(int position) {

        // Positions 3, 12, 21 and so on are titles, and positions 4 to 11 and 13 to 20 are cards.
        if (position == 0) return TYPE_BANNER;
        if (position == 1) return TYPE_MENU;
        if (position == 2) return TYPE_RECOMMEND;
        if ((position - 3) % 9 == 0) return TYPE_TITLE;

        return TYPE_GOODS;
    }

    /**
     * Shifts every goods entry by one, so the entry at index 8 moves to index 9 and becomes a
     * title row. It does not refresh the view.
     */
    public void addGoodsFirst(Map<String, Object> goods) {
        goodsList.add(0, goods);
    }

    public void clearGoods() {
        goodsList.clear();
    }

    /**
     * Returns the live list, so changes made through it skip notification just like the add and
     * remove methods.
     */
    public List<Map<String, Object>> getGoodsList() {
        return goodsList;
    }

    /**
     * Takes a goodsList index, not an adapter position. The matching adapter position is index +
     * 3.
     */
    public void removeGoods(int position) {
        goodsList.remove(position);
    }

    class BannerHolder extends RecyclerView.ViewHolder {

        /**
         * Receives the layout size, the image adapter and the indicator set in bindBanner.
         */
        Banner banner;

        BannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.mBanner);
        }

    }

    class MenuHolder extends RecyclerView.ViewHolder {

        /**
         * The four menu entries wired up in bindMenu.
         */
        LinearLayout classEntry;
        LinearLayout lotteryEntry;
        LinearLayout taskEntry;
        LinearLayout gameEntry;

        MenuHolder(View itemView) {
            super(itemView);
            classEntry = itemView.findViewById(R.id.pointsSmallClass);
            lotteryEntry = itemView.findViewById(R.id.pointsSmallLottery);
            taskEntry = itemView.findViewById(R.id.pointsSmallTask);
            gameEntry = itemView.findViewById(R.id.pointsSmallGame);
        }

    }

    class RecommendHolder extends RecyclerView.ViewHolder {

        /**
         * Five image slots sit in the top block and three in the bottom row. bindRecommend sizes
         * the two blocks separately.
         */
        LinearLayout oneToFourLayout;
        ImageView goodOne;
        ImageView goodTwo;
        ImageView goodThree;
        ImageView goodFour;
        ImageView goodFive;
        LinearLayout oneLineThreeLayout;
        ImageView goodSix;
        ImageView goodSeven;
        ImageView goodEight;

        RecommendHolder(View itemView) {
            super(itemView);
            oneToFourLayout = itemView.findViewById(R.id.oneToFourLay);
            goodOne = itemView.findViewById(R.id.goodOne);
            goodTwo = itemView.findViewById(R.id.goodTwo);
            goodThree = itemView.findViewById(R.id.goodThree);
            goodFour = itemView.findViewById(R.id.goodFour);
            goodFive = itemView.findViewById(R.id.goodFive);
            oneLineThreeLayout = itemView.findViewById(R.id.oneLineThreeLay);
            goodSix = itemView.findViewById(R.id.goodSix);
            goodSeven = itemView.findViewById(R.id.goodSeven);
            goodEight = itemView.findViewById(R.id.goodEight);
        }

    }

    class GoodsTitleHolder extends RecyclerView.ViewHolder {

        /**
         * floor shows the code with an "F" suffix. floor and line share the color chosen from tid.
         */
        TextView floor;
        TextView floorName;
        TextView toMore;
        View line;

        GoodsTitleHolder(View itemView) {
            super(itemView);
            floor = itemView.findViewById(R.id.floor);
            floorName = itemView.findViewById(R.id.floorName);
            toMore = itemView.findViewById(R.id.toMore);
            line = itemView.findViewById(R.id.floorLine);
        }

    }

    class GoodsItemHolder extends RecyclerView.ViewHolder {

        /**
         * The whole card is the tap target for opening details. It is cleared when the entry is
         * null.
         */
        LinearLayout container;
        ImageView image;
        TextView title;
        TextView points;
        TextView beans;

        GoodsItemHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.toDetails);
            image = itemView.findViewById(R.id.goodImage);
            title = itemView.findViewById(R.id.goodTitle);
            points = itemView.findViewById(R.id.goodPoints);
            beans = itemView.findViewById(R.id.goodJiyidou);
        }

    }

}
