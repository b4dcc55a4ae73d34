/*
 * Shows the result of one exam as a paged list of questions, with tabs that filter by all, right,
 * wrong or unanswered. onCreate binds the views and calls loadResult, which posts the exam id to
 * an endpoint chosen by the exam type and keeps the returned questionList. selectFilter then calls
 * buildPagerData to flatten that list into pagerList (the adapter's pages) and catalogList (the
 * answer card's entries), and setupPager attaches them to the RecyclerView. toQueryType,
 * pagerCount, locationCode and loadOver are shared across these steps, so buildPagerData must run
 * before setupPager.
 */
package cn.garvevel.phone.page.exam_v4.pager.result;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.exam.result.holder.ExamQuestionAdapter;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.AnswerCardDialog;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.pagerlayout.PagerGridLayoutManager;
import cn.garvevel.phone.ui.pagerlayout.PagerGridSnapHelper;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@Description: 试卷结果页面
 **/
public class ExamPagerResultActivity extends BaseActivity implements View.OnClickListener
{
	private Toolbar toolbar;
	private LoadDataLayout loadLayout;

	private TextView allTab,rightTab,wrongTab,notTab;
	private ImageButton reportButton;

	public LinearLayout questionNameLayout;
	private TextView questionNameView;
	private ImageButton lookCardButton;
	private TextView questionCodeView;

	private LinearLayout emptyLayout;
	private LinearLayout pagerLayout;
	private RecyclerView recyclerView;
	private PagerGridLayoutManager layoutManager;
	private ExamQuestionAdapter adapter;

	/**
	 * Extras passed in by the caller; only its examId entry is read, and it must hold a Double.
	 */
	private Map<String, Object> dataMap;
	/**
	 * Data object of the last successful response, handed to the report dialog; it stays null
	 * until a load succeeds, so the report button does nothing before then.
	 */
	private Map<String, Object> resultData;

	//考试类型
	private int mExamType = 0;
	
	/**
	 * Adapter position of the item whose media is playing, or -1 for none; selectFilter sets it
	 * back to -1 after stopping playback.
	 */
	public int playingPosition = -1;
	
	/**
	 * Raw question list from the response, kept so each filter change can rebuild the pages from
	 * it.
	 */
	private List<Map<String, Object>> questionList;
	
	/**
	 * Index in pagerList of the page that showQuestion points at, or -1 if none matched;
	 * buildPagerData sets it but never resets it.
	 */
	private int locationCode = -1;
	
	/**
	 * Becomes true after the first automatic jump to locationCode, so later rebuilds of the all
	 * filter start at page 0 instead.
	 */
	private boolean locationState = false;
	
	//类型 1对 2错 3未填 0全部
	private int toQueryType = 0;
	
	/**
	 * Number of question pages built, which is also the last pagerNum; WebView pages are not
	 * counted. Zero makes setupPager show the empty layout.
	 */
	private int pagerCount = 0;
	
	/**
	 * Backing list for the adapter; buildPagerData clears and refills this same instance.
	 */
	private List<Map<String,Object>> pagerList = new ArrayList<>();
	
	/**
	 * Flat list for the answer card: catalogType 0 is a section title, 1 a sub-question label, 2
	 * an item whose questionNum is its page index in pagerList.
	 */
	private List<Map<String,Object>> catalogList = new ArrayList<>();
	
	//加载完成状态
	private boolean loadOver = true;
	
	//需定位显示的题目
	private Map<String, Object> showQuestion;

	/**
	 * Views must be bound before loadResult, because the request sets the load layout's status at
	 * once and its callback fills the tabs and pager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_pager_result_v4);

		readIntentExtras();
		setupToolbar();
		bindTabs();
		initView();

		loadResult();
	}

	/**
	 * Stops audio and releases the shared player so playback started from these pages does not
	 * continue after the screen closes.
	 */
	@Override
	protected void onDestroy()
	{
		AudioPlayer.getInstance().stop();
		AliyunPlayerManager.getInstance().release();
		super.onDestroy();
	}

	private void readIntentExtras()
	{
		Intent intent = getIntent();
		// exam_pager_extra selects the endpoint in loadResult; when absent it is 0.
		mExamType = intent.getIntExtra("exam_pager_extra", 0);
		dataMap = (Map) intent.getSerializableExtra("dataMap");
		// showQuestion may be null, in which case no page is located.
		showQuestion = (Map) intent.getSerializableExtra("showQuestion");
	}

	private void setupToolbar()
	{
		StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// White status bar with dark icons, so the icons stay visible on the white bar.
		com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);
	}

	private void bindTabs()
	{
		allTab = (TextView) findViewById(R.id.toAll);
		rightTab = (TextView) findViewById(R.id.toRight);
		wrongTab = (TextView) findViewById(R.id.toWrong);
		notTab = (TextView) findViewById(R.id.toNot);
		reportButton = (ImageButton) findViewById(R.id.toReport);

		allTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		wrongTab.setOnClickListener(this);
		notTab.setOnClickListener(this);
		reportButton.setOnClickListener(this);
	}

	private void initView()
	{
		loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
		loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener()
		{
			@Override
			public void onRetry(View view, int status)
			{
				// Retry repeats the full request with the same exam type and exam id.
				loadResult();
			}
		});
		questionNameLayout = (LinearLayout) findViewById(R.id.questionNameLay);
		questionNameView = (TextView) findViewById(R.id.questionName);
		lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
		questionCodeView = (TextView) findViewById(R.id.questionCode);
		emptyLayout = (LinearLayout) findViewById(R.id.isEmpty);
		pagerLayout = (LinearLayout) findViewById(R.id.isPager);

		lookCardButton.setOnClickListener(this);
	}

	private void loadResult()
	{
		// Default endpoint, also kept for any exam type outside 0 to 6.
		String url = "exam/readResult";

		switch (mExamType)
		{
			case 0:
				url = "exam/readResult";
				break;
			case 1:
				url = "studyMagicGrammarExam/readResult";
				break;
			case 2:
				url = "studyMagicGrammarExam/readResult";
				break;
			case 3:
				url = "studyExamUnit/readResult";
				break;
			case 4:
				url = "studyMagicGrammarExam/readResult";
				break;

			case 5:
				url = "studyGrammarReport/readResult";
				break;

			case 6:
				url = "studentLaojiExam/grammarResult";
				break;
		}

		loadLayout.setStatus(LoadDataLayout.LOADING);
		Request r = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url))
				.tag(this);
		r.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		// The cast drops the fraction, so an examId of 42.0 is sent as "42"; a value that is not a
		// Double throws ClassCastException.
		r.params("examId", "" + (int) ((Double) dataMap.get("examId")).doubleValue());
		r.execute(new JsonCallback<Resp<Map<String, Object>>>(this)
		{
			@Override
			public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response)
			{
				handleRequestError(loadLayout, response);
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response)
			{
				Logger.d(response.body());
				Resp<Map<String, Object>> resp = response.body();

				// Code "0" means success; any other code shows the server message and switches to
				// the error view, whose retry calls loadResult again.
				if ("0".equals(resp.getCode()))
				{
					Map<String, Object> data = resp.getData();
					if (null != data && data.size() > 0)
					{
						loadLayout.setStatus(LoadDataLayout.SUCCESS);
						resultData = data;
						questionList = (List<Map<String, Object>>) data.get("questionList");
						// With an empty or missing questionList no filter runs, so the tabs and
						// pager are left as they were.
						if (null != questionList && questionList.size()>0)
						{
							selectFilter(0);
						}
					}
					else
					{
						ToastUtils.showShortToast(context, "暂无试卷内容");
					}
				}
				else
				{
					ToastUtils.showShortToast(context, resp.getMsg());
					loadLayout.setStatus(LoadDataLayout.ERROR);
				}
			}
		});
	}

	/**
	 * 重置按钮
	 */
	private void resetTabStyles()
	{
		// Puts all four tabs back to gray so selectFilter can then highlight only the chosen one.
		allTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
		allTab.setTextColor(getResources().getColor(R.color.text_grey));
		rightTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
		rightTab.setTextColor(getResources().getColor(R.color.text_grey));
		wrongTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
		wrongTab.setTextColor(getResources().getColor(R.color.text_grey));
		notTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
		notTab.setTextColor(getResources().getColor(R.color.text_grey));
	}

	/**
	 * 选择试卷筛选选项，加载不同的试卷
	 * @param type
	 * 类型 1对 2错 3未填 0全部
	 */
	private void selectFilter(int type)
	{
		// Ignored while a rebuild is in progress. Playback is stopped first because the pages
		// holding the media are about to be replaced.
		if(loadOver)
    	{
            // 关闭播放
           	AudioPlayer.getInstance().stop();
            // 关闭播放
            AliyunPlayerManager.getInstance().release();
            
            playingPosition = -1;
    	    toQueryType = type;
    	    
    	    resetTabStyles();
    	    
    	    // Filter type 3 highlights the unanswered tab; buildPagerData matches it against
    	    // judgeRes 0, not 3.
    	    switch (type) {
			case 0:
				allTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
				allTab.setTextColor(getResources().getColor(R.color.white));
				break;
			case 1:
				rightTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
				rightTab.setTextColor(getResources().getColor(R.color.white));
				break;
			case 2:
				wrongTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
				wrongTab.setTextColor(getResources().getColor(R.color.white));
				break;
			case 3:
				notTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
				notTab.setTextColor(getResources().getColor(R.color.white));
				break;

			default:
				break;
			}
    	    
    	    loadOver = false;
    	    
    	    //构建分页数据
			buildPagerData(questionList);
			//使用分页数据加载试题
        	setupPager();
    	}
	}
	
	/**
	 * <p>构建分页试题</p>
	 */
	private void buildPagerData(List<Map<String, Object>> questions)
	{
		String qName = "";
		int questionId = -1;
		String audioString ="";

		// showQuestion names the page to open first by its section (qname, compared with
		// modelName) and question id; questionId must hold an Integer for the int cast to succeed.
		if(null!=showQuestion)
		{
			qName = showQuestion.get("qname") + "";
			questionId = (int) showQuestion.get("questionId");
		}
		// Each grouped section is read for modelName, questionNum, questionDesc and its questions
		// list.
		List<Map<String, Object>> newList = StatusBarUtil.groupQuestions(questions);
		Logger.d(newList);
		//归零操作
		pagerCount = 0;
		//列表清空操作
		pagerList.clear();
		catalogList.clear();
		
		// iCount is the pagerList index of the next page: it rises by one for each page added,
		// WebView or question, so catalog entries can record where their page sits.
		int iCount = 0;//问题下标
		
		for (int i=0; i< newList.size(); i++ )
		{
			Map<String, Object> bigQuestion = newList.get(i);
			
			String modelName = bigQuestion.get("modelName") + "";
			List<Map<String, Object>> testList = (List<Map<String, Object>>) bigQuestion.get("questions");
						
			//catalog目录
			Map<String, Object> catalog = new HashMap<String, Object>();
			catalog.put("catalogType", 0);
			catalog.put("catalogName", bigQuestion.get("questionNum")+"、" + bigQuestion.get("questionDesc"));
			catalogList.add(catalog);
			
			// A question with sub-items in itemList gives one page per matching sub-item, preceded
			// by an optional WebView page for its sname; a question without them becomes a single
			// page.
			for(int k=0; k<testList.size(); ){
				
				Map<String, Object> pagerType = new HashMap<String, Object>();
				pagerType.put("modelName",modelName);
				pagerType.put("modelExplain", bigQuestion.get("questionNum")+"、"+bigQuestion.get("questionDesc"));
				pagerType.put("code", k+1);//小题编号，从1开始
				
				Map<String, Object> qBean = testList.get(k);
				
				List<Map<String, Object>> qList = (List<Map<String, Object>>) qBean.get("itemList");
				if (null != qList && qList.size()>0)
				{
					String sname = qBean.get("sname")+"";
					
					//WebView分页
					Map<String, Object> webview = new HashMap<String, Object>();
					// The WebView map stays empty when sname is blank, and an empty map is never
					// added as a page.
					if(!TextUtils2.isBlank(sname))
					{
						webview.put("modelName","WebView");
						webview.put("modelExplain", bigQuestion.get("questionNum")+"、"+bigQuestion.get("questionDesc"));
						webview.put("sname", qBean.get("sname"));
						webview.put("id", qBean.get("id"));
					}
					
					audioString = qBean.get("enAudio")+"";
					// For an audio question matching showQuestion, locationCode is set to iCount,
					// the index its first page will take; a WebView page added in the all filter
					// sets it again to that same index.
					if(!TextUtils2.isBlank(audioString))
					{
						if(!TextUtils2.isBlank(qName)&&modelName.equals(qName)&&(int)((double)qBean.get("id"))==questionId)
						{
							locationCode = iCount;
						}
					}
					
					//catalog目录
					Map<String, Object> subjective = new HashMap<String, Object>();
					subjective.put("catalogType", 1);
					subjective.put("catalogName", "（"+(k+1)+"）");
					catalogList.add(subjective);
					
					// sign keeps the WebView page to at most one per question, placed just before
					// its first matching sub-item.
					boolean sign = false;
					for(int s=0; s<qList.size(); ){
						Map<String, Object> qPager = new HashMap<String, Object>();
						qPager.put("answerChecked", false);//作答字段
						qPager.put("grammarChecked", false);
						qPager.put("analysisChecked", false);//解析字段
						// pagerType supplies modelName, modelExplain and code; qBean keys copied
						// in later override any key of the same name.
						qPager.putAll(pagerType);
						Map<String, Object> bean = qList.get(s);
						bean.put("itemCode", s+1);
						// The current sub-item is stored on qBean as itemQuestion and then copied
						// into qPager with putAll, so each page keeps the sub-item it was built
						// from while qBean is reused for the next one.
						qBean.remove("itemList");
						qBean.put("itemQuestion", bean);
						// judgeRes must hold a Double: 1 right, 2 wrong, 0 not answered; 2.0
						// becomes 2.
						int judgeRes = (int)((double)bean.get("judgeRes"));
						
						// Example for the all filter, starting at iCount 0 with a question that
						// has sname and two sub-items: WebView at index 0, item 1 at index 1 with
						// pagerNum 1, item 2 at index 2 with pagerNum 2, and iCount ends at 3.
						switch (toQueryType) {
							case 0:
								//只添加一个WebView页
								if(!sign && webview.size()>0)
								{
									//之前没添加过
									iCount++;
									pagerList.add(webview);
									
									if(!TextUtils2.isBlank(qName)&&modelName.equals(qName)&&(int)((double)qBean.get("id"))==questionId)
									{
										locationCode = iCount-1;
									}
									
									sign = true;
								}
								
								// pagerNum numbers question pages from 1 across all sections; the
								// page header shows it over pagerCount.
								qBean.put("pagerNum", ++pagerCount);
								qPager.putAll(qBean);
								pagerList.add(qPager);
								break;
							case 1:
								if(1==judgeRes)
								{
									//只添加一个WebView页
									if(!sign && webview.size()>0)
									{
										//之前没添加过
										iCount++;
										pagerList.add(webview);
										
										sign = true;
									}

									qBean.put("pagerNum", ++pagerCount);
									qPager.putAll(qBean);
									pagerList.add(qPager);
								}
								break;
							case 2:
								if(2==judgeRes)
								{
									//只添加一个WebView页
									if(!sign && webview.size()>0)
									{
										//之前没添加过
										iCount++;
										pagerList.add(webview);
										
										sign = true;
									}

									qBean.put("pagerNum", ++pagerCount);
									qPager.putAll(qBean);
									pagerList.add(qPager);
								}
								break;
							case 3:
								if(judgeRes==0)
								{
									//只添加一个WebView页
									if(!sign && webview.size()>0)
									{
										//之前没添加过
										iCount++;
										pagerList.add(webview);
										
										sign = true;
									}

									qBean.put("pagerNum", ++pagerCount);
									qPager.putAll(qBean);
									pagerList.add(qPager);
								}
								break;
						}
						
						///////////////////CatalogList数据//////////////////////////////
						Map<String, Object> catalog0 = new HashMap<String, Object>();
						catalog0.put("catalogType", 2);
						catalog0.put("numSelected", false);
						catalog0.put("questionId", (int)((double)qBean.get("id")));
						catalog0.put("questionsItemId", (int)((double)bean.get("id")));
						catalog0.put("questionCode", s+1);
						catalog0.put("modelName",modelName);
						
						// questionNum is read before iCount is raised, so it equals the index the
						// matching page just got in pagerList; in the example the two items get 1
						// and 2.
						switch (toQueryType) {
						case 0:
							catalog0.put("questionNum", iCount);
							catalogList.add(catalog0);
							iCount++;
							break;
						case 1:
							if(1==judgeRes)
							{
								catalog0.put("questionNum", iCount++);
								catalogList.add(catalog0);
							}
							break;
						case 2:
							if(2==judgeRes)
							{
								catalog0.put("questionNum", iCount++);
								catalogList.add(catalog0);
							}
							break;
						case 3:
							if(judgeRes==0)
							{
								catalog0.put("questionNum", iCount++);
								catalogList.add(catalog0);
							}
							break;
						}
						
						s++;
						
					}
				}
				else
				{
					// Without sub-items the flags go onto qBean itself, and pagerType becomes the
					// page once qBean is merged into it.
					qBean.put("answerChecked", false);//作答字段
					qBean.put("grammarChecked", false);
					qBean.put("analysisChecked", false);//解析字段

					//构建分页数据
					int judgeRes = (int)((double)qBean.get("judgeRes"));
					switch (toQueryType) {
						case 0:
							qBean.put("pagerNum", ++pagerCount);
							pagerType.putAll(qBean);
							pagerList.add(pagerType);
							break;
						case 1:
							if(1==judgeRes)
							{
								qBean.put("pagerNum", ++pagerCount);
								pagerType.putAll(qBean);
								pagerList.add(pagerType);
							}
							break;
						case 2:
							if(2==judgeRes)
							{
								qBean.put("pagerNum", ++pagerCount);
								pagerType.putAll(qBean);
								pagerList.add(pagerType);
							}
							break;
						case 3:
							if(judgeRes==0)
							{
								qBean.put("pagerNum", ++pagerCount);
								pagerType.putAll(qBean);
								pagerList.add(pagerType);
							}
							break;
					}
					
					///////////////////CatalogList数据//////////////////////////////
					Map<String, Object> catalog0 = new HashMap<String, Object>();
					catalog0.put("catalogType", 2);
					catalog0.put("numSelected", false);
					catalog0.put("questionId", (int)((double)qBean.get("id")));
					catalog0.put("questionCode", k+1);
					catalog0.put("modelName",modelName);
					
					switch (toQueryType) {
					case 0:
						catalog0.put("questionNum", iCount++);
						catalogList.add(catalog0);
						break;
					case 1:
						if(1==judgeRes)
						{
							catalog0.put("questionNum", iCount++);
							catalogList.add(catalog0);
						}
						break;
					case 2:
						if(2==judgeRes)
						{
							catalog0.put("questionNum", iCount++);
							catalogList.add(catalog0);
						}
						break;
					case 3:
						if(judgeRes==0)
						{
							catalog0.put("questionNum", iCount++);
							catalogList.add(catalog0);
						}
						break;
					}
					
					//定位到需显示的题目
					if(!TextUtils2.isBlank(qName)&&modelName.equals(qName)&&(int)((double)qBean.get("id"))==questionId)
					{
						locationCode = iCount-1;
					}
				}
				
				k++;
			}
		}
		
		//数据输出日志
		Logger.d(catalogList);
		Logger.d(pagerList);
		Logger.d("总题数：" + pagerCount);
	}

	/**
	 * <p>设置分页数据和分页适配器</p>
	 * <p>此方法使用pagerList属性</p>
	 */
	private void setupPager()
	{
		// 没数据的时候显示
		if (pagerCount <= 0)
		{
			// No matching question page: show the empty layout and clear the busy flag, leaving
			// any earlier adapter in place.
			emptyLayout.setVisibility(View.VISIBLE);
			pagerLayout.setVisibility(View.GONE);
			// 没数据不需要加载了
			loadOver = true;
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
			pagerLayout.setVisibility(View.VISIBLE);
			
			recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

			layoutManager = new PagerGridLayoutManager(1, 1, 1);
			layoutManager.setPageListener(new PagerGridLayoutManager.OnPageSelectedListener() {
				
				@Override
				public void onPageSizeChanged(int totalPageCount) {
						
				}
				
				@Override
				public void onPageSelect(int selectedPageIndex) {
					if(adapter.getItemCount()<=0) { return; }
					
					questionNameView.setText(adapter.getItem(selectedPageIndex).get("modelExplain")+"");
					
					// pagerNum is boxed as Integer when built; a WebView page has none, so null
					// hides the counter and card button, while a question page shows e.g. 3/10.
					Integer pagerTotal = (Integer) adapter.getItem(selectedPageIndex).get("pagerNum");
					
					if(pagerTotal==null)
					{
						//没有题目编号
						lookCardButton.setVisibility(View.INVISIBLE);
						questionCodeView.setVisibility(View.INVISIBLE);
					}
					else
					{
						//题目编号
						lookCardButton.setVisibility(View.VISIBLE);
						questionCodeView.setVisibility(View.VISIBLE);
						// 是否显示题目的“题目X/X总数”
						questionCodeView.setText(pagerTotal + "/" + pagerCount);
					}
				}
			});

			layoutManager.setContinuousScroll(false);
			recyclerView.setLayoutManager(layoutManager);
			PagerGridSnapHelper snapHelper = new PagerGridSnapHelper();
			// setupPager runs on every filter change; the fling listener is cleared so the new
			// snap helper attaches without the one installed on an earlier call.
			recyclerView.setOnFlingListener(null);
			snapHelper.attachToRecyclerView(recyclerView);
			// The adapter is built on pagerList itself, so refreshAdapter only has to notify it
			// after page maps change.
			adapter = new ExamQuestionAdapter(this, this, pagerList);
			recyclerView.setAdapter(adapter);

			Logger.d("目标题目：" + locationCode);

			// Jumps to the requested page only in the all filter and only once per activity; the
			// 300 ms delay gives the new adapter time to lay out before scrolling.
			if (-1!=locationCode&&toQueryType==0&&!locationState)
			{
				new Handler().postDelayed(new Runnable() {
	                public void run() {   
	                    scrollToPosition(locationCode);
	                    locationState = true;
	                }   
	            }, 300);
			}
			else
			{
				new Handler().postDelayed(new Runnable() {
	                public void run() {   
	                    // Otherwise the pager ends on page 0, after a jump to page 2 first moves
	                    // it off 0.
	                    layoutManager.scrollToPage(2);
	                    layoutManager.scrollToPage(0);
	                }   
	            }, 300);
			}
			
			loadOver = true;
		}
	}

	private void scrollToPosition(final int position)
	{
		// After the smooth scroll, the first idle state (0) sets the exact page again and the
		// listener removes itself, so this correction runs once per call.
		layoutManager.smoothScrollToPage(position);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				//在用户不滚动的时候，将recyclerView的位置重新设置
				if (newState == 0) {
		
					layoutManager.scrollToPage(position);
					ExamPagerResultActivity.this.recyclerView.setOnScrollListener(null);
				}
			}
		});
	}
	
	///////////////////对外开放方法//////////////////////////////
	
	/**
	 * <p>获取考试类型</p>
	 */
	public int getExamType()
	{
		return mExamType;
	}
	
	/**
	 * <p>更新适配器数据</p>
	 */
	public void refreshAdapter(){
		// Does nothing before setupPager has created the adapter.
		if(null!=adapter)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.toAll:
				// Tapping the tab already selected does not rebuild the pages or stop playback.
				if (toQueryType != 0) {
					selectFilter(0);
				}
				break;
			case R.id.toRight:
				if (toQueryType != 1) {
					selectFilter(1);
				}
				break;
			case R.id.toWrong:
				if (toQueryType != 2) {
					selectFilter(2);
				}
				break;
			case R.id.toNot:
				if (toQueryType != 3) {
					selectFilter(3);
				}
				break;
			case R.id.toReport:
				// Does nothing until a result has loaded, since showReportDialog returns on null
				// data.
				showReportDialog(resultData);
				break;
			case R.id.toLookCard:
				showCardDialog();
				break;

		}
	}

	private void showCardDialog()
	{
		// The dialog lists catalogList, and the index it reports for a tapped entry is passed
		// straight to scrollToPosition as a page index.
		AnswerCardDialog dialog = AnswerCardDialog.newInstance();
		dialog.show(getSupportFragmentManager(), "CHANNEL02");
		dialog.setData(this,catalogList);
		dialog.setChannelClickListener(new AnswerCardDialog.OnChannelClickListener() {
			@Override
			public void onChannelClick(int questionCode)
			{
				scrollToPosition(questionCode);
			}
		});
	}

	private void showReportDialog(Map<String, Object> data)
	{
		if(null==data)
		{
			return;
		}
		ExamReportDialog dialog = ExamReportDialog.newInstance();
		dialog.show(getSupportFragmentManager(), "CHANNEL01");
		dialog.setData(this,data);
	}
}
