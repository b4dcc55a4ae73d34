/*
 * Shows the result of one grammar exam. onCreate reads the intent extras, prepares a toolbar that
 * starts fully transparent, looks up the header views, attaches a scroll listener that fades the
 * toolbar in, then posts planExamId to the findResult endpoint. When the response succeeds with a
 * non-empty data map, fillHeader writes the score, rate, duration and time. The same modellist
 * then feeds setupWrongList, which builds a six-column grid of wrong question numbers and may open
 * ShowJiyidouDialog, and setupAnswerList, which renders every question with its options, both
 * answers and the analysis. Numeric fields in these maps are cast to Double, so a missing key
 * fails on unboxing.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.GradationScrollView;
import cn.garvevel.phone.ui.ListViewForScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyGrammarCoursesResult extends BaseActivity {

    /**
     * Intent key for the exam type. The value read with it is replaced by the server's examType
     * once fillHeader runs.
     */
    public static final String EXTRA_EXAM_TYPE = "examType";
    public static final int EXAM_TYPE_PRETEST = 0;
    public static final int EXAM_TYPE_PRACTICE = 1;
    public static final int EXAM_TYPE_POSTTEST = 2;

    //错题列表
    class WrongItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds only the wrong items from setupWrongList, and each one carries the 1-based "index"
         * that setupWrongList put into it.
         */
        private List<Map<String, Object>> items;

        public WrongItemAdapter(List<Map<String, Object>> datas) {
            items = datas;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WrongItemHolder itemHolder = (WrongItemHolder) holder;
            // Shows the question's number in the whole exam, not its position in the wrong list,
            // so the third exam question shows 3 even if it is the first wrong one.
            itemHolder.letterView.setText(items.get(position).get("index") + "");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the grid does not apply the item root's layout_
            // attributes.
            return new WrongItemHolder(View.inflate(StudyGrammarCoursesResult.this, R.layout.study_exam_result_wrong_item_v4, null));
        }

        //错题条目
        class WrongItemHolder extends RecyclerView.ViewHolder {
            private TextView letterView;

            public WrongItemHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }

    private ListViewForScrollView listView;
    private RecyclerView recyclerView;
    private LoadDataLayout loadDataLayout;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private View fakeStatusBar;
    private GradationScrollView scrollView;
    private RelativeLayout topLayout;
    private TextView titleView;
    private TextView scoreView;
    private TextView rateView;
    private TextView durationView;
    private TextView examTimeView;
    private CardView wrongCard;

    /**
     * Passed in by the launching screen. loadResult needs a Double under "planExamId", and a
     * missing key throws NullPointerException on unboxing.
     */
    private Map<String, Object> dataMap;
    private List<Map<String, Object>> modelList;
    private int examType = EXAM_TYPE_PRETEST;
    /**
     * Set from the "showJidou" extra. While it is false, showJiyidouDialog returns at once.
     */
    private boolean showJiyidou = false;

    //开启时按答对题数弹出ShowJiyidouDialog
    private void showJiyidouDialog(int allRight) {
        // The dialog opens only when the intent enabled it and at least one answer is right, and
        // allRight becomes its count.
        if (!showJiyidou) {
            return;
        }
        if (allRight > 0) {
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(StudyGrammarCoursesResult.this, R.style.Dialog);
            dialog.showDialog();
            int orhH = StatusBarUtil.getScreenWidth(StudyGrammarCoursesResult.this);
            // orhH is the screen width and arhW is that width scaled by 1040/920 in integer math,
            // so a width of 1080 gives 1123200 / 920 = 1220.
            int arhW = orhH * 1040 / 920;
            dialog.setSize(orhH, arhW);
            dialog.setCount(allRight);
        }
    }

    //加载数据
    private void loadResult() {
        // The id arrives as a Double and is sent as a whole-number string, so 123.0 becomes "123".
        String planExamId = "" + (int) ((Double) dataMap.get("planExamId")).doubleValue();
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // tag(this) ties the request to this activity, and NO_CACHE makes every call go to the
        // network.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyGrammar/findResult"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planExamId", planExamId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // Passes the load layout and the failed response to handleRequestError
                        // from BaseActivity.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Logger.d(response.body());
                        Resp<Map<String, Object>> resp = response.body();
                        // A code of "0" means success. Any other code shows the server message and
                        // puts the layout into its error state.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            // A null or empty data map only shows a toast, and the layout keeps
                            // the LOADING status set before the request.
                            if (data != null && data.size() > 0) {
                                //加载成功
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                fillHeader(data);
                                //设置错题列表
                                modelList = (List<Map<String, Object>>) data.get("modellist");
                                setupWrongList(modelList);
                                setupAnswerList(modelList);
                            } else {
                                ToastUtils.showShortToast(context, "暂无试卷内容");
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View loadDataView, int status) {
            }
        });
        //header
        topLayout = (RelativeLayout) findViewById(R.id.toply);
        titleView = (TextView) findViewById(R.id.title);
        scoreView = (TextView) findViewById(R.id.score);
        rateView = (TextView) findViewById(R.id.rate);
        durationView = (TextView) findViewById(R.id.actualDuration);
        examTimeView = (TextView) findViewById(R.id.examTime);
    }

    //获取传递参数
    private void readIntent() {
        dataMap = (Map<String, Object>) getIntent().getSerializableExtra("dataMap");
        examType = getIntent().getIntExtra(EXTRA_EXAM_TYPE, EXAM_TYPE_PRETEST);
        showJiyidou = getIntent().getBooleanExtra("showJidou", false);
    }

    //初始化标题栏
    private void initToolbar() {
        //状态栏
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        //标题
        toolbarTitle = (TextView) findViewById(R.id.titlToolbar);
        //返回按钮
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mutate() gives this toolbar its own drawable state, so an alpha of 0 does not leak to
        // other views that share the same background. The title and fake status bar start equally
        // transparent and fade in together.
        toolbar.getBackground().mutate().setAlpha(0);
        toolbarTitle.setTextColor(toolbarTitle.getTextColors().withAlpha(0));
        fakeStatusBar.getBackground().mutate().setAlpha(0);
        // Lets the content draw under the status bar with no tint, and the fake status bar view
        // takes the bar's place at the top.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    //滑动监听
    private void initScrollListener() {
        scrollView = (GradationScrollView) findViewById(R.id.mGradationScrollView);
        scrollView.setOnScrollChangedListener(new GradationScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt) {
                Log.d("onScrollChanged", "---dy-->" + t + "  mDistanceY-->" + t);
                // da is the header's bottom edge, so the toolbar fades in over exactly that much
                // scrolling.
                int da = topLayout.getBottom();
                if (t <= da) {
                    // Alpha grows linearly with the scroll offset, so da = 500 and t = 250 give
                    // 0.5 * 255 = 127.5, which the cast cuts to 127.
                    int alpha = (int) (((float) t) / da * 255);
                    toolbar.getBackground().mutate().setAlpha(alpha);
                    toolbarTitle.setTextColor(toolbarTitle.getTextColors().withAlpha(alpha));
                    fakeStatusBar.getBackground().mutate().setAlpha(alpha);
                    Log.d("onScrollChanged", "透明度：" + alpha + " -->" + t);
                } else {
                    //滑过头部后完全不透明
                    toolbar.getBackground().mutate().setAlpha(255);
                    toolbarTitle.setTextColor(toolbarTitle.getTextColors().withAlpha(255));
                    fakeStatusBar.getBackground().mutate().setAlpha(255);
                    Log.d("onScrollChanged", "透明度：" + 255);
                }
            }
        });
    }

    /**
     * 全部回答列表
     */
    private void setupAnswerList(List<Map<String, Object>> dataList) {
        // For a null or empty list no adapter is set, so the list stays empty.
        if (dataList != null && dataList.size() > 0) {
            listView = (ListViewForScrollView) findViewById(R.id.mListView);
           QuickAdapter<Map<String, Object>> adapter =  new QuickAdapter<Map<String, Object>>(StudyGrammarCoursesResult.this, R.layout.study_grammar_courses_result_item_v4, dataList) {
                @Override
                protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                    // Question numbers are 1-based, taken from the adapter position.
                    helper.setText(R.id.sname, (helper.getPosition() + 1) + "、" + item.get("sname"));

                    // Each of the four options is shown with its letter when not blank. A blank
                    // option still gets the bare letter, so a recycled row keeps no old text, and
                    // the row is hidden.
                    String option1 = item.get("option1") + "";
                    if (!TextUtils2.isBlank(option1)) {
                        helper.setText(R.id.option1, "A、" + option1);
                        helper.setVisible(R.id.option1, true);
                    }
                    else {
                        helper.setText(R.id.option1, "A、");
                        helper.setVisible(R.id.option1, false);
                    }

                    String option2 = item.get("option2") + "";
                    if (!TextUtils2.isBlank(option2)) {
                        helper.setText(R.id.option2, "B、" + option2);
                        helper.setVisible(R.id.option2, true);
                    } else {
                        helper.setText(R.id.option2, "B、");
                        helper.setVisible(R.id.option2, false);
                    }

                    String option3 = item.get("option3") + "";
                    if (!TextUtils2.isBlank(option3)) {
                        helper.setText(R.id.option3, "C、" + option3);
                        helper.setVisible(R.id.option3, true);
                    } else {
                        helper.setText(R.id.option3, "C、");
                        helper.setVisible(R.id.option3, false);
                    }

                    String option4 = item.get("option4") + "";
                    if (!TextUtils2.isBlank(option4)) {
                        helper.setText(R.id.option4, "D、" + option4);
                        helper.setVisible(R.id.option4, true);
                    } else {
                        helper.setText(R.id.option4, "D、");
                        helper.setVisible(R.id.option4, false);
                    }

                    // selectedOption codes are: -1 and 0 for the two non-answer labels, and 1 to 4
                    // for A to D. A code outside -1 to 4 sets no text here.
                    int selected = (int) ((Double) item.get("selectedOption")).doubleValue();
                    if (selected == -1) {
                        helper.setText(R.id.selectedOption, "我不会");
                    } else if (selected == 0) {
                        helper.setText(R.id.selectedOption, "未做");
                    } else if (selected == 1) {
                        helper.setText(R.id.selectedOption, "A");
                    } else if (selected == 2) {
                        helper.setText(R.id.selectedOption, "B");
                    } else if (selected == 3) {
                        helper.setText(R.id.selectedOption, "C");
                    } else if (selected == 4) {
                        helper.setText(R.id.selectedOption, "D");
                    }

                    // rightOption uses the same 1 to 4 letter codes as selectedOption.
                    int rightOption = (int) ((Double) item.get("rightOption")).doubleValue();
                    if (rightOption == 1) {
                        helper.setText(R.id.rightOption, "A");
                    } else if (rightOption == 2) {
                        helper.setText(R.id.rightOption, "B");
                    } else if (rightOption == 3) {
                        helper.setText(R.id.rightOption, "C");
                    } else if (rightOption == 4) {
                        helper.setText(R.id.rightOption, "D");
                    }

                    // The verdict compares the raw codes, so a -1 or 0 selection counts as wrong
                    // whenever the right code differs from it.
                    if (selected == rightOption) {
                        //答对
                        helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
                        helper.setText(R.id.res, getResources().getString(R.string.right_bg));
                    }
                    else {
                        //答错
                        helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
                        helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
                    }

                    helper.setText(R.id.analysis, item.get("analysis") + "");
                }
            };
           listView.setAdapter(adapter);
        }
    }

    /**
     * 错题列表
     */
    private void setupWrongList(List<Map<String, Object>> dataList) {
        if (dataList != null && dataList.size() > 0) {
            // One pass both collects the wrong items and counts the right ones, and the count is
            // what the dialog receives.
            List<Map<String, Object>> wrongList = new ArrayList<>();
            int allRight = 0;
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> item = dataList.get(i);
                int rightOption = (int) ((Double) item.get("rightOption")).doubleValue();
                int selectOption = (int) ((Double) item.get("selectedOption")).doubleValue();
                if (selectOption != rightOption) {
                    //答错
                    item.put("index", (i + 1));
                    wrongList.add(item);
                } else {
                    allRight++;
                }
            }

            wrongCard = (CardView) findViewById(R.id.wrongCard);
            if (wrongList.size() > 0) {
                wrongCard.setVisibility(View.VISIBLE);
                recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
                // Six wrong-question numbers per grid row.
                int spanCount = 6;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(StudyGrammarCoursesResult.this, spanCount);
                recyclerView.setLayoutManager(gridLayoutManager);
                WrongItemAdapter adapter = new WrongItemAdapter(wrongList);
                recyclerView.setAdapter(adapter);
            } else {
                wrongCard.setVisibility(View.GONE);
            }

            //弹出ShowJiyidouDialog
            showJiyidouDialog(allRight);
        }
    }

    private void fillHeader(Map<String, Object> dataMap) {
        String id = "";
        String title = "";
        // Replaces the examType read from the intent. A value outside 0 to 2 leaves both the
        // header title and the toolbar title empty.
        examType = (int) ((Double) dataMap.get("examType")).doubleValue();
        if (examType == EXAM_TYPE_PRETEST) {
            id += "学前测试";
            title += "学前测试分数";
        }
        else if (examType == EXAM_TYPE_PRACTICE) {
            id +=  "先学后练";
            title += "先学后练分数";
        }
        else if (examType == EXAM_TYPE_POSTTEST) {
            id += "学后测试";
            title += "学后测试分数";
        }
        titleView.setText(title);
        toolbarTitle.setText(id);

        // The score is shown cut to an int while the rate line uses the raw value, so 87.5 shows
        // as 87 and as 87.5%.
        scoreView.setText((int) ((Double) dataMap.get("score")).doubleValue() + "");
        rateView.setText("正确率" + (dataMap.get("score")) + "%");
        durationView.setText(dataMap.get("examDuration") + "");
        // Puts each space-separated part of the exam time on its own line, for example a date and
        // a time.
        examTimeView.setText((dataMap.get("examTime") + "").replace(" ", "\n"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_grammar_courses_result_v4);
        // readIntent must run before loadResult, which reads dataMap. initToolbar and initView
        // must run before any response arrives, because fillHeader writes to the views they look
        // up.
        readIntent();
        initToolbar();
        initView();
        initScrollListener();
        loadResult();
    }

}
