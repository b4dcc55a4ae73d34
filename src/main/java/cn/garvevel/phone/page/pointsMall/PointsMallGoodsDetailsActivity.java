/*
 * Shows one points-mall product: onCreate reads a partial product map from the Intent extra
 * "goodsDetails", builds the toolbar, views and scroll behaviour, then posts its gid to
 * shop/detail and fills the page from the reply. Scrolling fades in the toolbar and fake status
 * bar, swaps their icons, and shows a back-to-top button once the view scrolls past the main
 * image. Buying asks for confirmation, posts gid, quantity and remark to shop/change, deducts
 * points from the session and opens the result screen. Sharing first asks shop/findShare for a
 * share count, then opens the share board, and after a successful share with a positive count
 * reports it to shop/updateShareSum.
 */
package cn.garvevel.phone.page.pointsMall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ShopNumberButton;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.melnykov.fab.ScrollDirectionListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;
import java.util.Map;

/**
 * @desc: 商品详情
 */
@SuppressWarnings("unchecked")
public class PointsMallGoodsDetailsActivity extends BaseActivity implements View.OnClickListener {


    /** 加载数据布局 */
    private LoadDataLayout loadDataLayout;

    /** 假的状态栏，设置透明 */
    private View fakeStatusBar;

    /** 商品详情信息 */
    public Map<String, Object> goodsDetails;

    /** 标题 */
    public Toolbar toolbar;

    /** 分享按钮 */
    public ImageView shareIcon;

    /** 商品图片 */
    private ImageView goodsImage;

    /** 商品标题 */
    private TextView goodsTitle;

    /** 商品积分 */
    private TextView goodsPoints;

    /** 商品积分豆 */
    private TextView goodsMkbean;

    /** 商品状态 */
    private TextView goodsState;

    /**
     * Quantity picker: fillGoodsDetails caps it at 10 per exchange and at the stock count and
     * starts it at 1, and exchangeGoods sends its value as the exchange quantity.
     */
    private ShopNumberButton shopNumber;

    /** 分享按钮02 */
    private Button shareButton;

    /** 分享赢积分图片 */
    private ImageView shareRewardIcon;

    /** 商品详情布局 */
    private LinearLayout goodsDetailsLayout;

    /** 浮动按钮 */
    private FloatingActionButton floatingButton;

    /** 滚动布局 */
    private ObservableScrollView scrollView;

    /** 购买备注 */
    private EditText remarksInput;

    /** 购买 */
    private Button buyButton;

    // ------------------ share --------------------------

    private ShareAction shareAction;

    // ------------------ share --------------------------

    private void initScrollView() {
        // 滚动布局和浮动按钮
        scrollView = (ObservableScrollView) findViewById(R.id.mObservableScrollView);
        // Must run after initToolbar and initView, because the scroll listener below reads
        // goodsImage, toolbar, shareIcon and fakeStatusBar on each scroll change.
        floatingButton = (FloatingActionButton) findViewById(R.id.mFloatingActionButton);
        floatingButton.setShadow(false);
        // Two listeners are attached: the direction listener shows or hides the button by scroll
        // direction, while the scroll-changed listener also sets its visibility from the scroll
        // position, so both can change it.
        floatingButton.attachToScrollView(scrollView, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                // 隐藏
                floatingButton.hide();
            }

            @Override
            public void onScrollUp() {
                // 显示
                floatingButton.show();
            }

        }, new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int scrollY, int oldl, int oldt) {
                // l：当前ScrollView横坐标   scrollY:当前ScrollView纵坐标
                // oldl:旧的横坐标 oldt:旧的纵坐标

                // 判断是否滚动超过商品图片高度
                if (scrollY > goodsImage.getHeight()) {
                    // 显示floatingButton
                    floatingButton.show();
                } else {
                    // While scrollY is at or below the main image height, which initView sets to
                    // the screen width, the back-to-top button stays hidden.
                    floatingButton.hide();
                }

                // 设置透明
                int maxHeight = StatusBarUtil.getScreenWidth(PointsMallGoodsDetailsActivity.this);

                // Alpha grows linearly over one screen width of scrolling; on a 1080 px wide
                // screen, scrollY 540 gives 0.5 × 255 = 127, and any scrollY from 1080 up is
                // clamped to 255 below.
                int alpha = (int) (((float) scrollY / maxHeight) * 255);
                if (alpha >= 255) {
                    alpha = 255;
                }
                // Values up to 10 snap to fully transparent and bring back the round icons with no
                // title, the same state initToolbar starts in; for example, scrollY 30 on a 1080
                // px screen gives 7, so the bar stays clear.
                if (alpha <= 10) {
                    alpha = 0;
                    toolbar.setTitle("");
                    toolbar.setNavigationIcon(R.mipmap.ic_back_round);
                    shareIcon.setImageResource(R.mipmap.ic_back_share);
                } else {
                    // Above 10 the title and the plain icons are shown; this block runs on every
                    // scroll change, not only when the threshold is crossed.
                    toolbar.setTitle("商品详情");
                    toolbar.setNavigationIcon(R.mipmap.ic_back);
                    shareIcon.setImageResource(R.mipmap.ic_share);
                }
                // mutate() gives this view its own drawable state, so the alpha change does not
                // spread to other views that use the same background resource; the status bar
                // strip gets the same alpha, so the two fade together.
                toolbar.getBackground().mutate().setAlpha(alpha);
                fakeStatusBar.getBackground().mutate().setAlpha(alpha);
            }
        });

        // 点击置顶
        floatingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Jumps to the top; the scroll-changed listener then hides the button and makes
                // the toolbar transparent again.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Puts the fake status bar and the toolbar into their fully transparent starting state.
     * fakeStatusBar is assigned inside the call argument and must be set before initScrollView's
     * listener first runs.
     */
    private void initToolbar() {
        // 初始化假状态栏
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar = findViewById(R.id.fake_status_bar));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes this screen.
                finish();
            }
        });

        // shareIcon uses this activity's onClick, the same handler as the second share button;
        // both lead to fetchShareInfo.
        shareIcon = (ImageView) findViewById(R.id.toShare);

        // 一开始背景透明
        toolbar.getBackground().mutate().setAlpha(0);
        toolbar.setNavigationIcon(R.mipmap.ic_back_round);
        toolbar.setTitle("");

        shareIcon.setImageResource(R.mipmap.ic_back_share);
        shareIcon.setOnClickListener(this);

        toolbar.getBackground().mutate().setAlpha(0);
        toolbar.setTitle("");
        fakeStatusBar.getBackground().mutate().setAlpha(0);
        // Makes the system status bar translucent with alpha 0, so the content draws beneath it
        // and the fake status bar view supplies the fading colour.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    /**
     * 添加商品详情
     */
    private void addGoodsDetails(List<Map<String, Object>> listDelails) {
        // Appends one view per entry of the detail list to goodsDetailsLayout, in list order,
        // without removing the children already there; every image row is scaled to this screen
        // width.
        int screenWidth = StatusBarUtil.getScreenWidth(PointsMallGoodsDetailsActivity.this);

        for (int i = 0; i < listDelails.size(); i++) {
            Map<String, Object> data = listDelails.get(i);
            // isImage arrives as a Double in the parsed map and is unboxed and truncated. A value
            // of 0 gives a text row and any other value an image row; a missing key throws on
            // unboxing.
            int isImage = (int) (double) ((Double) data.get("isImage"));
            if (isImage == 0) {
                TextView textView = new TextView(PointsMallGoodsDetailsActivity.this);
                // Prefixing "" turns a null msg into the text "null" instead of throwing.
                textView.setText("" + data.get("msg"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(getResources().getColor(R.color.text_grey));

                // Padding is 10 dp horizontally and 5 dp vertically, converted to pixels for this
                // device.
                int p_10 = StatusBarUtil.dp2px(PointsMallGoodsDetailsActivity.this, 10);
                int p_5 = StatusBarUtil.dp2px(PointsMallGoodsDetailsActivity.this, 5);
                textView.setPadding(p_10, p_5, p_10, p_5);

                // The text spans the full width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                goodsDetailsLayout.addView(textView, params);
            } else {
                // The image row starts at wrap-content size showing the default image; it is
                // resized only when the bitmap arrives.
                ImageView imageView = new ImageView(PointsMallGoodsDetailsActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(R.mipmap.default_image);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                goodsDetailsLayout.addView(imageView, params);

                // 图片网络地址处理
                String strImg = "" + data.get("msg");
                // For image rows, msg holds the image path, which is passed through
                // ApiEndpoints.buildWebUrl before loading.
                String imgUrl = ApiEndpoints.buildWebUrl(strImg);

                // The image is loaded as a Bitmap into a SimpleTarget rather than straight into
                // the view, so the callback can read the pixel size and set the view's height
                // before showing the image.
                GlideApp.with(PointsMallGoodsDetailsActivity.this).asBitmap().load(imgUrl)
                        .placeholder(R.mipmap.default_image).error(R.mipmap.default_image /* 异常时候显示的图片 */)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap mBitmap, @Nullable Transition<? super Bitmap> transition) {
                                // 获取图片大小
                                Logger.d("图片加载完成，宽：" + mBitmap.getWidth() + " 高：" + mBitmap.getHeight());

                                int bWidth = mBitmap.getWidth();
                                int bHeight = mBitmap.getHeight();

                                // 按屏幕宽度等比缩放
                                int newWidth = screenWidth;
                                // The height keeps the bitmap's aspect ratio at screen width: an
                                // 800×600 bitmap on a 1080 px screen gives (600 / 800) × 1080 =
                                // 810 px.
                                int newHeight = (int) (((float) bHeight / bWidth) * newWidth);
                                Logger.d("图片新，高：" + newHeight);

                                // These are the LinearLayout params created when the view was
                                // added; only the width and height change.
                                ViewGroup.LayoutParams para = imageView.getLayoutParams();
                                para.width = newWidth;
                                para.height = newHeight;

                                // setLayoutParams is needed so the view lays itself out again with
                                // the new size.
                                imageView.setLayoutParams(para);

                                // 显示图片
                                imageView.setImageBitmap(mBitmap);
                            }

                        });
            }
        }
    }

    /**
     * 填充详情
     */
    private void fillGoodsDetails(Map<String, Object> goodsDetails) {
        // Fills the page from the shop/detail reply. This map is a parameter and is not stored in
        // the goodsDetails field, which keeps the Intent map. Numeric fields arrive as Double and
        // are truncated to int, so a missing or non-numeric key throws.
        if (goodsDetails != null) {
            // The main image goes straight into goodsImage, which initView has already made square
            // at screen width.
            String strImg = "" + goodsDetails.get("mainImage");
            String imgUrl = ApiEndpoints.buildWebUrl(strImg);
            GlideApp.with(PointsMallGoodsDetailsActivity.this).load(imgUrl).placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image).into(goodsImage);

            goodsTitle.setText("" + goodsDetails.get("mainTitle"));

            // Truncation drops any fraction, so a point value of 200.0 is shown as 200.
            int point = (int) (double) ((Double) goodsDetails.get("point"));
            goodsPoints.setText("" + point);

            int mkbean = (int) (double) ((Double) goodsDetails.get("mkbean"));
            goodsMkbean.setText("" + mkbean);

            int stockSum = (int) (double) ((Double) goodsDetails.get("stockSum"));
            // A stock count above zero shows as in stock; zero or less shows as out of stock.
            goodsState.setText(stockSum > 0 ? "有货" : "无货");

            // The picker's limits are 10 per exchange and the current stock. When the picker
            // reports that a limit was reached, the listener shows a toast with that limit.
            shopNumber.setBuyMax(10 /* 每次限兑 */).setInventory(stockSum  /* 库存 */).setCurrentNumber(1)
                    .setOnLimitListener(new ShopNumberButton.OnLimitListener() {
                @Override
                public void onBuyMaxReached(int cLimitMax) {
                    ToastUtils.showShortToast(PointsMallGoodsDetailsActivity.this, "每次限兑"+ cLimitMax + "件");
                }

                @Override
                public void onInventoryReached(int cStockMax) {
                    ToastUtils.showShortToast(PointsMallGoodsDetailsActivity.this, "当前库存:" + cStockMax);
                }
            });

            // detail is a list of maps, each holding isImage and msg; if the list is absent or
            // empty, no rows are added.
            List<Map<String, Object>> listDelails = (List<Map<String, Object>>) goodsDetails.get("detail");
            if (listDelails != null && listDelails.size() > 0)
                addGoodsDetails(listDelails);

            // 如果商品不能购买，直接移除点击事件
            int goodsStatus = (int) (double) ((Double) goodsDetails.get("status")); // 商品状态 1：上架
            // Only status 1 keeps the buy handler. Any other value relabels the button, turns it
            // grey and removes its click listener, so exchangeGoods can no longer be reached from
            // it.
            if (goodsStatus != 1) {
                buyButton.setText("商品已下架");
                buyButton.setOnClickListener(null);
                buyButton.setBackgroundResource(R.drawable.bg_button_gray_corner);
            }
        }
    }

    /**
     * 兑换商品
     */
    @SuppressWarnings("unchecked")
    private void exchangeGoods() {
        // Runs only after the user confirms the dialog in onClick. It sends the gid from the
        // Intent map, the picker quantity and the remark text, all as string form fields.
        if (goodsDetails != null) {
            // 商品GID
            int goodsId = (int) (double) ((Double) goodsDetails.get("gid"));

            // 兑换数量
            int goodsChangeSum = shopNumber.getNumber();

            // 备注
            String goodsRemark = remarksInput.getText().toString();

            // NO_CACHE makes each confirmation a fresh post to the server.
            String requestUrl = ApiEndpoints.buildApiUrl("shop/change");
            com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(requestUrl).tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("gid", "" + goodsId)
                    .params("changeSum", "" + goodsChangeSum).params("remark", "" + goodsRemark);

            request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Logger.d("失败-->" + response.getException());
                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    Logger.d("成功-->" + resp.toString());
                    // Code "0" means the exchange succeeded; any other code counts as a refusal,
                    // and its message is shown.
                    if ("0".equals(resp.getCode())) {
                        // 成功，扣除积分
                        int oldScholPoints = app.session.getMemberInfo().getSchoolPoint();
                        // The cost is deducted locally as quantity times the unit points from the
                        // Intent map; for example, 3 × 200 = 600 points come off the session
                        // member's school points, with no new read from the server.
                        int currencyPoint = goodsChangeSum * (int) (double) ((Double) goodsDetails.get("point"));
                        app.session.getMemberInfo().setSchoolPoint(oldScholPoints - currencyPoint);

                        // 界面
                        Intent intent = new Intent(app, PointsMallGoodsDetailsSuccessActivity.class);
                        intent.putExtra("success", true);
                        // After a success this screen is finished, so going back from the result
                        // screen skips it.
                        startActivity(intent);

                        // 销毁自己
                        finish();
                    } else {
                        ToastUtils.showShortToast(getApplication(), resp.getMsg());

                        // 界面
                        Intent intent = new Intent(app, PointsMallGoodsDetailsSuccessActivity.class);
                        // On a refusal the result screen opens with success false and the server
                        // message, but this screen stays open, so the user comes back to it.
                        intent.putExtra("success", false);
                        intent.putExtra("msg", resp.getMsg());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 加载商品详情
     */
    @SuppressWarnings("unchecked")
    private void loadGoodsDetails() {
        // Needs the gid from the Intent map; without that map no request is sent. It also serves
        // as the retry action of loadDataLayout.
        if (goodsDetails != null) {
            int goodsId = (int) (double) ((Double) goodsDetails.get("gid"));
            // The layout shows its loading state before the request starts, including on retries.
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            String requestUrl = ApiEndpoints.buildApiUrl("shop/detail");
            com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(requestUrl).tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("gid", "" + goodsId);
            request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Logger.d("失败-->" + response.getException());
                    handleRequestError(loadDataLayout, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    Logger.d("成功-->" + resp.toString());
                    if ("0".equals(resp.getCode())) {
                        // SUCCESS is set first and then replaced by EMPTY when the data is null.
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        Map<String, Object> data = resp.getData();
                        if (null != data) {
                            // 填充详情
                            fillGoodsDetails(data);
                        } else {
                            // 数据为空
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    } else {
                        ToastUtils.showShortToast(getApplication(), resp.getMsg());
                        // A non-zero code shows the server message and switches to the error
                        // state, from which the retry listener calls loadGoodsDetails again.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            });
        }
    }

    // ---------------------------------- share --------------------------------------

    /**
     * 获取分享信息
     */
    @SuppressWarnings("unchecked")
    private void fetchShareInfo() {
        // Asks shop/findShare for the share count before any board is shown. The request adds no
        // parameters, and the board opens only when the code is "0" and the data is non-null.
        if (goodsDetails != null) {
            String requestUrl = ApiEndpoints.buildApiUrl("shop/findShare");
            com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(requestUrl).tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
            request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Logger.d("失败-->" + response.getException());
                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    if ("0".equals(resp.getCode())) {
                        Map<String, Object> data = resp.getData();
                        if (null != data) {
                            // shareSum goes on to showShareBoard, where a positive value decides
                            // whether a completed share is reported.
                            int shareSum = (int) (double) ((Double) data.get("shareSum"));

                            // 显示分享
                            showShareBoard(shareSum);
                        }
                    } else {
                        ToastUtils.showShortToast(getApplication(), resp.getMsg());
                    }
                }
            });
        }
    }

    /**
     * 更新分享次数
     */
    @SuppressWarnings("unchecked")
    private void updateShareRecord(String content) {
        // Reports one completed share, sending a text made of the platform label and the goods
        // title; the success toast appears only for code "0" with non-null data.
        if (goodsDetails != null) {
            String requestUrl = ApiEndpoints.buildApiUrl("shop/updateShareSum");
            com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(requestUrl).tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("shareContent", "" + content);
            request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Logger.d("失败-->" + response.getException());
                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    if ("0".equals(resp.getCode())) {
                        Map<String, Object> data = resp.getData();
                        if (null != data) {
                            // 成功
                            ToastUtils.showShortToast(PointsMallGoodsDetailsActivity.this, "分享成功");
                        }
                    } else {
                        ToastUtils.showShortToast(getApplication(), resp.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Reached only from fetchShareInfo, which has already checked goodsDetails. It builds the
     * share page address from the gid and the session member's id, then opens a board listing five
     * platforms; tapping one builds a web share and starts it.
     */
    private void showShareBoard(final int shareSum) {
        int gid = (int) (double) ((Double) goodsDetails.get("gid"));
        String shareUrl = ApiEndpoints.buildWebUrl("share/goods") + "?gid=" + gid
                + "&sid=" + app.session.getMemberInfo().getId();
        // The title is read from the view, so it is whatever goodsTitle shows at that moment,
        // normally the text set by fillGoodsDetails.
        final String goodsTitles = goodsTitle.getText().toString();
        String strImg = "" + goodsDetails.get("mainImage");
        final String imgUrl = ApiEndpoints.buildWebUrl(strImg);

        // 设置一个共用的分享面板（share action）
        shareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setShareboardclickCallback(new ShareBoardlistener() {

                    // Each tap creates a new ShareAction for the chosen platform. The board's own
                    // shareAction is kept only so onConfigurationChanged can close it.
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb(shareUrl);
                        web.setTitle("星辰学堂，邀您申请体验课程，抢" + goodsTitles + "!");
                        web.setDescription(
                                "6节智能英语课，火爆抢鲜体验试学，5分钟让好孩子找回英语学习信心，课程平均提分48.6分！学习效率达到95%以上！立刻申请试学。。。");
                        // The thumbnail uses the same main-image address that was built for the
                        // share.
                        web.setThumb(new UMImage(PointsMallGoodsDetailsActivity.this, imgUrl));

                        new ShareAction(PointsMallGoodsDetailsActivity.this).withMedia(web).setPlatform(share_media)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {
                                        // A loading dialog is shown here, and each of onResult,
                                        // onError and onCancel dismisses it.
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        dismissLoadingDialog();

                                        // The share is reported only when shop/findShare returned
                                        // a positive shareSum; with 0 the share still happens, but
                                        // nothing is recorded.
                                        if (shareSum > 0) {
                                            String shareContent = "";
                                            // 更新分享次数
                                            switch (share_media.name()) {
                                                case "SINA": // 新浪微博
                                                    shareContent = "新浪微博";
                                                    break;
                                                case "QZONE": // QQ空间
                                                    shareContent = "QQ空间";
                                                    break;
                                                case "WEIXIN_CIRCLE": // 微信朋友圈
                                                    shareContent = "微信朋友圈";
                                                    break;
                                                case "QQ": // QQ好友
                                                    shareContent = "QQ好友";
                                                    break;
                                                case "WEIXIN": // 微信好友
                                                    shareContent = "微信好友";
                                                    break;
                                                default:
                                                    break;
                                            }

                                            shareContent += "-" + goodsTitles;
                                            updateShareRecord(shareContent);
                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        dismissLoadingDialog();
                                        ToastUtils.showShortToast(PointsMallGoodsDetailsActivity.this, "分享失败");

                                        // The throwable may be null; its message is logged only
                                        // when it is present.
                                        if (throwable != null) {
                                            Logger.d(throwable.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        dismissLoadingDialog();
                                        ToastUtils.showShortToast(PointsMallGoodsDetailsActivity.this, "取消分校");
                                    }
                                }).share();
                    }
                });

        // 显示分享面板
        shareAction.open();
    }

    // ---------------------------------- share --------------------------------------

    private void initView() {
        // Finds the views and sizes the fixed images from the screen width. Retrying from the data
        // layout reloads the details.
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadGoodsDetails();
            }
        });

        goodsImage = (ImageView) findViewById(R.id.goodsImage);
        goodsTitle = (TextView) findViewById(R.id.goodsTitle);

        goodsPoints = (TextView) findViewById(R.id.goodsPoints);
        goodsMkbean = (TextView) findViewById(R.id.goodsJiyidou);
        goodsState = (TextView) findViewById(R.id.goodsState);

        shopNumber = (ShopNumberButton) findViewById(R.id.shopNumber);

        shareButton = (Button) findViewById(R.id.toShare02);
        shareRewardIcon = (ImageView) findViewById(R.id.toShareGetPoints);
        goodsDetailsLayout = (LinearLayout) findViewById(R.id.goodsDetailsLay);

        remarksInput = (EditText) findViewById(R.id.goodsRemarks);

        buyButton = (Button) findViewById(R.id.toBuy);

        // 添加按钮事件
        shareButton.setOnClickListener(this);
        // Both share buttons and the buy button use this activity's onClick, which dispatches on
        // the view id.
        buyButton.setOnClickListener(this);

        // 设置图片大小
        int screenWidth = StatusBarUtil.getScreenWidth(this);
        int goodsImageWidth = screenWidth;
        ViewGroup.LayoutParams layoutPars = goodsImage.getLayoutParams();
        layoutPars.width = goodsImageWidth;
        // The main image is made square at screen width, for example 1080 × 1080 px; its height is
        // also the scroll threshold for the back-to-top button.
        layoutPars.height = goodsImageWidth;
        goodsImage.setLayoutParams(layoutPars);

        ViewGroup.LayoutParams layoutPars02 = shareRewardIcon.getLayoutParams();
        layoutPars02.width = screenWidth;
        // The share reward image keeps a 1077:737 width-to-height ratio at screen width; integer
        // maths truncates, so 1080 × 737 / 1077 gives 739 px.
        layoutPars02.height = screenWidth * 737 / 1077;
        shareRewardIcon.setLayoutParams(layoutPars02);
    }

    // ---------------------------------- override -_- -------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, so it can deliver the outcome of shares
        // that come back through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The toolbar icon (toShare) and toShare02 both fetch share info. The buy button only
        // shows a confirmation that cannot be dismissed by tapping outside, and exchangeGoods runs
        // only from its positive button.
        switch (v.getId()) {
            case R.id.toShare:
            case R.id.toShare02:
                // 获取分享信息
                fetchShareInfo();

                break;
            case R.id.toBuy:
                new AlertDialog.Builder(this).setTitle("提醒：").setMessage("您确认要兑换该商品吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exchangeGoods();
                            }
                        }).setNegativeButton("取消", null).setCancelable(false).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 旋转，收回分享
        if (shareAction != null) {
            // Closes the share board when the configuration changes, for example on rotation;
            // shareAction stays null until the board has been opened once.
            shareAction.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_mall_goods_details);

        // 获取二级详情
        goodsDetails = (Map<String, Object>) getIntent().getSerializableExtra("goodsDetails");

        // The order matters: initToolbar sets toolbar and fakeStatusBar, initView sets the image
        // views and loadDataLayout, initScrollView's listener uses both, and loadGoodsDetails
        // needs loadDataLayout. If the "goodsDetails" extra is missing, loading, exchanging and
        // sharing all do nothing.
        initToolbar();
        initView();
        initScrollView();

        // 加载商品详情
        loadGoodsDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's resources tied to this activity.
        UMShareAPI.get(this).release();
    }

}
