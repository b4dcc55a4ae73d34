/*
 * Shows an exam result report as a full-screen dialog fragment that slides in and sits below the
 * status bar. The caller creates it with newInstance and must pass the result map through setData
 * before the view is created. It may also register a dismiss listener. onViewCreated then binds
 * the close button and the text views and fills them from the map and the logged-in member's name.
 * Every dismissal, from the close button or elsewhere, is forwarded to that listener.
 */
package cn.garvevel.phone.page.exam_v4.pager.result;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.base.BaseSupportFragment;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.Map;

public class ExamReportDialog extends BaseSupportFragment {
	private Context context3 ;
	private DialogInterface.OnDismissListener dismissListener;
	private ImageView closeButton;
	private View rootView;
	/**
	 * Result values keyed by name. Only fillData reads them, so setData must have set the map
	 * first.
	 */
	private Map<String,Object> dataMap;

	private TextView examScopeView;
	private TextView studentNameView;
	private TextView scoreView;
	private CardView rankCard;
	private TextView rankNumView ;
	private TextView rankMsgView ;
	private TextView rateView;
	private TextView scoreDetailView;
	private TextView actualDurationView;
	private TextView examTimeView;

	private void bindCloseButton(){
		StatusBarUtil.initFakeStatusBar(activity,rootView.findViewById(R.id.fake_status_bar));
		closeButton=(ImageView)rootView.findViewById(R.id.toClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	private void bindViews(){
		 examScopeView=(TextView)rootView.findViewById(R.id.examScope);
		 studentNameView=(TextView)rootView.findViewById(R.id.sname);
		 scoreView=(TextView)rootView.findViewById(R.id.score);
		 rankCard=(CardView)rootView.findViewById(R.id.rankCard);
		 rankNumView=(TextView)rootView.findViewById(R.id.rankNum);
		 rankMsgView=(TextView)rootView.findViewById(R.id.rankMsg);
		 scoreDetailView=(TextView)rootView.findViewById(R.id.scoreDetail);
		 rateView=(TextView)rootView.findViewById(R.id.rate);
		 actualDurationView=(TextView)rootView.findViewById(R.id.actualDuration);
		 examTimeView=(TextView)rootView.findViewById(R.id.examTime);
	}

	public static ExamReportDialog newInstance()
	{
		ExamReportDialog dialog = new ExamReportDialog();
		return dialog;
	}

	/**
	 * Most values go through string concatenation, so a missing key shows as the text "null"
	 * rather than failing.
	 */
	private void fillData(){
		examScopeView.setText(""+dataMap.get("examScope"));
		studentNameView.setText(""+BaseApplication.getInstance().session.getMemberInfo().getSname());
		scoreView.setText(""+dataMap.get("score"));
		rateView.setText(dataMap.get("score")+"%");
		// The rank card appears only when rankNum is present, and rankSum must then be present as
		// a Double too, since the casts require it. For example, 12.0 and 40.0 show as 第12名 and
		// 共有40人作答.
		if(dataMap.get("rankNum")!=null){
			rankCard.setVisibility(View.VISIBLE);
			rankNumView.setText("第"+(int)( (Double)dataMap.get("rankNum")).doubleValue()+"名");
			rankMsgView.setText("共有"+(int)( (Double)dataMap.get("rankSum")).doubleValue()+"人作答， 最高成绩"+dataMap.get("maxScore")+"分");
		}else{
			rankCard.setVisibility(View.GONE);
		}

		scoreDetailView.setText(""+dataMap.get("scoreDetail"));
		actualDurationView.setText(""+dataMap.get("actualDuration"));
		// Each space becomes a line break, so a value such as "A B" shows on two lines.
		examTimeView.setText((""+dataMap.get("examTime")).replace(" ","\n"));
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener)
	{
		this.dismissListener = listener;
	}

	/**
	 * Stores only the map reference. It must be called before the dialog's view is created,
	 * because onViewCreated reads the map.
	 */
	public void setData(Context context,Map<String,Object> dataMap)
	{
		this.context3 = context;
		this.dataMap=dataMap;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full-screen theme without a title bar.
		setStyle(0, android.R.style.Theme_Black_NoTitleBar);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {


		if (getDialog() != null) {
			getDialog().getWindow().setWindowAnimations(R.style.pop_ani_right);
		}
		getDialog().setCanceledOnTouchOutside(false);//外部点击无效

		rootView=inflater.inflate(R.layout.exam_pager_result_report_v4, null);

		Window window = getDialog().getWindow();
		//去掉dialog默认的padding
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.getDecorView().setPadding(0, 0, 0, 0);

		// Fills the screen, anchored to the top and moved down by the status bar height.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// Assignment replaces all existing flags with these two. Not-touch-modal lets touches
		// outside the window reach the windows behind it.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		lp.gravity = Gravity.TOP;
		lp.y=StatusBarUtil.getStatusBarHeight(activity);//向下偏移状态栏高度
		window.setAttributes(lp);
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs after the fragment's own dismissal handling; it is skipped when no listener was
		// set.
		if(dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters: bindCloseButton and bindViews need rootView from onCreateView, and
		// fillData needs the bound views.
		bindCloseButton();

		bindViews();

		fillData();
	}
}
