/*
 * Builds the end-of-test report from host.resultMap. Each value is a per-word map whose
 * "taskInfo", "markType", translation and spelling fields fill one row of a QuickAdapter list. A
 * word earns one point only when both its "trans" and "spell" values are "1". The total is shown
 * in a header text and, when above zero, in a ShowJiyidouDialog sized from the screen width. The
 * finish button closes the host activity.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学习-测评报告
 */
public class StudyWordTestReportFragment extends BaseFragment {

    private Button finishButton;

    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Rows in resultMap iteration order; filled by initData and handed to the adapter in
     * initListView.
     */
    private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
    private TextView jiyidouNumView;

    private View rootView;
    private StudyWordTestMemory host;

    /**
     * Number of words with both checks at "1"; initData counts it and writes it into the header.
     */
    private int successNum = 0;

    private void initHost() {
        host = (StudyWordTestMemory) this.activity;
    }

    /** 初始化数据*/
    private void initData() {
        // When resultMap is null or empty, the list stays empty, the header text is left as laid
        // out, and no dialog appears.
        Map<String, Object> resultMap = host.resultMap;
        if(resultMap != null && resultMap.size() > 0) {

            for(Map.Entry<String, Object> entry : resultMap.entrySet()) {
                // Each value must be a Map, or this cast throws ClassCastException.
                Map<String, Object> tempMap = (Map<String, Object>) entry.getValue();
                // Concatenating with "" turns a missing value into "null", so a missing key never
                // equals "1" and the word does not score.
                String isTrans = tempMap.get("trans")+"";
                String isSpell = tempMap.get("spell")+"";
                // Three words with trans/spell of 1/1, 1/0 and 1/1 give successNum 2 and the
                // header "获得2个".
                if("1".equals(isTrans) && "1".equals(isSpell)) {
                    successNum++;
                }
                dataList.add(tempMap);
            }
            jiyidouNumView.setText("获得" + successNum + "个");
            jiyidouNumView.setTextColor(getResources().getColor(R.color.text_green));

        }
    }

    /** 初始化ListView*/
    private void initListView(){
        listView = (ListView)rootView.findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String,Object>>(context,
                R.layout.study_word_test_memory_report_item_v4,dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String,Object> mapData) {
                bindItem(helper,mapData);
            }
        };
        listView.setAdapter(adapter);
        // 显示记忆豆的数量
        showJiyidouDialog(dataList);
    }

    /** 初始化按钮等*/
    private void initButton() {
        host.setTitleText("测评考核报告");
        this.finishButton = (Button)rootView.findViewById(R.id.subOk);
        jiyidouNumView = (TextView)rootView.findViewById(R.id.jiyidouNum);
        host.setExamProgress(rootView);
        finishButton.setText("结束学习");
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.finish();
            }
        });
    }

    /** ListView单项渲染*/
    private void bindItem(BaseAdapterHelper helper, Map<String,Object> mapData) {
        // "taskInfo" must be a nested map; it supplies the word and its translation.
        helper.setText(R.id.wname, ((Map<String, Object>) mapData.get("taskInfo")).get("wname")+"" );
        helper.setText(R.id.translation, ((Map<String, Object>) mapData.get("taskInfo")).get("translation")+"" );
        // A non-numeric or missing markType ("null") makes parseInt throw NumberFormatException.
        // Values 1 to 5 set a label and color; any other value sets neither.
        int markType = Integer.parseInt(mapData.get("markType")+"");
        switch (markType)  {
            case 1:
                helper.setText(R.id.markType, "牢记");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.blue));
                break;
            case 2:
                helper.setText(R.id.markType, "记得");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.green));
                break;
            case 3:
                helper.setText(R.id.markType, "有印象－记对了");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.orange));
                break;
            case 4:
                helper.setText(R.id.markType, "有印象－记错了");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.red));
                break;
            case 5:
                helper.setText(R.id.markType, "去学习");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
            default:
                break;
        }

        // A blank answer, as judged by TextUtils2.isBlank, shows "未完成"; otherwise the stored
        // answer is shown.
        helper.setText(R.id.transStr, TextUtils2.isBlank(mapData.get("transStr")+"") ? "未完成" : mapData.get("transStr")+"");
        String isTrans = mapData.get("trans")+"";
        // Only "1" shows the right marker in green; any other value, including a missing one,
        // shows the wrong marker in red.
        if("1".equals(isTrans)) {
            helper.setText(R.id.trans, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.trans, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.red));
        }

        helper.setText(R.id.spellStr, TextUtils2.isBlank(mapData.get("spellStr")+"") ? "未完成" : mapData.get("spellStr")+"");
        String isSpell = mapData.get("spell")+"";
        if("1".equals(isSpell)) {
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }

        // Same rule as initData and showJiyidouDialog, so the "+1" marks in the rows add up to the
        // header count.
        if("1".equals(isTrans) && "1".equals(isSpell)) {
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    /**
     * 显示记忆豆的数量
     * @param testList 测评考核数据
     */
    private void showJiyidouDialog(List<Map<String,Object>> testList) {
        // This local count shadows the field and recounts with the same both-"1" rule.
        int successNum = 0;
        for(int i = 0; i < testList.size(); i++){
            Map<String, Object> tempMap = testList.get(i);
            String isTrans = tempMap.get("trans")+"";
            String isSpell = tempMap.get("spell")+"";
            if("1".equals(isTrans) && "1".equals(isSpell)) {
                successNum ++;
            }
        }

        // No dialog appears when no word scored.
        if(successNum > 0) {

            ShowJiyidouDialog dialog = new ShowJiyidouDialog(context, R.style.Dialog);
            dialog.showDialog();
            int width = StatusBarUtil.getScreenWidth(activity);
            // Integer arithmetic: a width of 920 gives 1040, and a width of 1080 gives 1123200 /
            // 920 = 1220 after truncation.
            int height = width * 1040 / 920;
            dialog.setSize(width, height);
            dialog.setCount(successNum);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_test_memory_report_v4, null);

        initHost();
        // The order matters: initButton looks up host and jiyidouNumView before initData writes
        // the header, and dataList must be filled before initListView builds the adapter and
        // counts for the dialog.
        initButton();
        initData();
        initListView();
        return rootView;
    }
}
