/*
 * Shows a fixed list of thirteen grades as single-choice rows, from first grade through the last
 * year of senior high plus one entry above that. The current choice comes from the studentClass
 * intent extra and is matched by display name. Tapping a row returns that row's map under a
 * private key and closes the screen. Callers read the result back with getGradeFromResult.
 */
package cn.garvevel.phone.page.student_v4.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.util.TextUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentGradeActivity extends BaseActivity {

    /**
     * Each entry holds a Double id from 1 to 13 and a display name.
     */
    private List<Map<String, Object>> gradeList = new ArrayList<>();
    private ListView gradeListView;
    private QuickAdapter gradeAdapter;
    private Toolbar toolbar;

    private String studentClass;

    /**
     * Private, so callers read the result only through getGradeFromResult.
     */
    private static final String GRADE_RESULT_KEY = "KEY_OUTPUT_GRADE";

    private void readIntentExtras() {
        studentClass = getIntent().getStringExtra("studentClass");
    }

    /**
     * Entries are appended in order, so position 0 holds id 1 and position 12 holds id 13.
     */
    private void initGradeList() {
        Map<String, Object> item1 = new HashMap<>();
        item1.put("id", 1d);
        item1.put("name", "一年级");
        gradeList.add(item1);

        Map<String, Object> item2 = new HashMap<>();
        item2.put("id", 2d);
        item2.put("name", "二年级");
        gradeList.add(item2);

        Map<String, Object> item3 = new HashMap<>();
        item3.put("id", 3d);
        item3.put("name", "三年级");
        gradeList.add(item3);

        Map<String, Object> item4 = new HashMap<>();
        item4.put("id", 4d);
        item4.put("name", "四年级");
        gradeList.add(item4);

        Map<String, Object> item5 = new HashMap<>();
        item5.put("id", 5d);
        item5.put("name", "五年级");
        gradeList.add(item5);

        Map<String, Object> item6 = new HashMap<>();
        item6.put("id", 6d);
        item6.put("name", "六年级");
        gradeList.add(item6);

        Map<String, Object> item7 = new HashMap<>();
        item7.put("id", 7d);
        item7.put("name", "七年级");
        gradeList.add(item7);

        Map<String, Object> item8 = new HashMap<>();
        item8.put("id", 8d);
        item8.put("name", "八年级");
        gradeList.add(item8);

        Map<String, Object> item9 = new HashMap<>();
        item9.put("id", 9d);
        item9.put("name", "九年级");
        gradeList.add(item9);

        Map<String, Object> item10 = new HashMap<>();
        item10.put("id", 10d);
        item10.put("name", "高一");
        gradeList.add(item10);

        Map<String, Object> item11 = new HashMap<>();
        item11.put("id", 11d);
        item11.put("name", "高二");
        gradeList.add(item11);

        Map<String, Object> item12 = new HashMap<>();
        item12.put("id", 12d);
        item12.put("name", "高三");
        gradeList.add(item12);

        Map<String, Object> item13 = new HashMap<>();
        item13.put("id", 13d);
        item13.put("name", "更高年级");
        gradeList.add(item13);
    }

    private void initListView() {
        gradeListView = findViewById(R.id.bschoolListView);

        gradeAdapter = new QuickAdapter<Map<String, Object>>(
                this, R.layout.student_grade_item_v4, gradeList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> data) {
                // Concatenation turns a missing name into the text "null" instead of throwing.
                String name = data.get("name") + "";

                helper.setText(R.id.name, name);

                // Both branches set the radio because row views are reused. Matching is by name: a
                // studentClass of "高一" checks only the row with id 10.
                if (!TextUtils2.isBlank(studentClass)
                        && studentClass.equals(name)) {

                    helper.setChecked(R.id.radio_btn, true);
                } else {
                    helper.setChecked(R.id.radio_btn, false);
                }
            }
        };

        gradeListView.setAdapter(gradeAdapter);
        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped name before refreshing, so the radios redraw with the new
                // choice before the screen finishes.
                studentClass = ((Map) gradeAdapter.getItem(position)).get("name") + "";
                gradeAdapter.notifyDataSetChanged();

                Intent data = new Intent();
                // The row's HashMap goes in as Serializable; getGradeFromResult casts it back to a
                // map.
                data.putExtra(GRADE_RESULT_KEY, (Serializable) gradeAdapter.getItem(position));
                setResult(RESULT_OK, data);

                finish();
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Unchecked cast of the extra; returns null when the extra is absent.
     */
    public static Map<String, Object> getGradeFromResult(Intent data) {
        return (Map<String, Object>) data.getSerializableExtra(GRADE_RESULT_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_grade_v4);

        // Read before the list is built, so convert already sees the incoming studentClass.
        readIntentExtras();

        initToolbar();
        // Fills the list before initListView builds the adapter over it.
        initGradeList();

        initListView();
    }

}
