/*
 * Lets a student view and complete their profile, starting from a map passed in the intent or
 * fetched from the server when none is given. showInfo fills the views from that map. Fields that
 * already hold a value (name, address, campus, grade) are shown read-only, and empty ones become
 * editable or tappable rows. Address, campus and grade are chosen in child activities, and their
 * results come back through onActivityResult into the same id and name fields. saveInfo checks
 * every required field, posts them all, and on success updates the session's campus id, broadcasts
 * an event and closes. The canBack flag can stop the user leaving by toolbar or back key.
 */
package cn.garvevel.phone.page.student_v4.info;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.addresscheck.AddressCheckActivity;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑用户信息中心
 */
public class StudentShowInfoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its navigation click is intercepted in initActions and ignored while canBack is false.
     */
    public Toolbar toolbar;

    //加载页面
    private LoadDataLayout loadDataLayout;
    /**
     * Required-field marker next to the grade row, visible only while the loaded grade is blank.
     */
    private TextView gradeStarText;

    //用户信息
    private Map<String, Object> studentInfo;

    //顶部固定信息
    private TextView studentCodeText;
    private TextView phoneText;

    //姓名控件
    private LinearLayout nameLayout;
    /**
     * Shows a stored name read-only; nameLayout with nameEdit replaces it when the name still
     * needs entering, and saveInfo reads the edit only while that layout is visible.
     */
    private TextView nameText;
    private EditText nameEdit;

    //生日控件
    private LinearLayout dateLayout;
    private TextView dateText;

    //性别控件
    private RadioGroup sexGroup;
    private RadioButton girlRadio;
    private RadioButton boyRadio;

    //地址控件
    private LinearLayout addressLayout;
    private TextView addressText;
    /**
     * Its visibility doubles as state: saveInfo treats GONE as "keep the stored region text" and
     * VISIBLE as "build the region from the picked names".
     */
    private ImageView addressArrow;

    //校区控件
    private LinearLayout campusLayout;
    private TextView campusText;
    private ImageView campusArrow;

    //学校控件
    private EditText schoolEdit;

    //年级控件
    private LinearLayout gradeLayout;
    private TextView gradeText;
    private ImageView gradeArrow;

    //备用手机号码
    private EditText spareMobileEdit;

    /**
     * Request codes that tell onActivityResult which child activity a result came from.
     */
    private final int addressRequestCode = 666;
    private final int campusRequestCode = 888;
    private final int gradeRequestCode = 999;

    //用户信息参数
    private String sex = "0";
    /**
     * Date string in yyyy-MM-dd form, sent as "birth"; when blank, the date picker opens on today.
     */
    private String birthday = "";

    /**
     * Region ids kept as decimal strings, where "0" means not chosen; saveInfo and the campus
     * click both test for that value.
     */
    private String provinceId = "0";
    private String cityId = "0";
    private String districtId = "0";

    /**
     * Set only from an address picker result and used to build the region text when the address
     * was chosen on this screen.
     */
    private String provinceName;
    private String cityName;
    private String districtName;

    /**
     * "0" means no campus; dealerId is set together with campus from the campus picker and reset
     * to "0" when the region changes.
     */
    private String campusId = "0";
    private String dealerId = "0";
    private String teacherId = "0";

    /**
     * Blank means no grade chosen yet, and saveInfo then refuses to submit.
     */
    private String grade = "";
    /**
     * Read from the "isCanBack" extra; false blocks both the toolbar navigation and the back key.
     */
    private boolean canBack = true;


    private Button saveButton;

    /**
     * 显示用户信息
     */
    private void showInfo() {
        // With no map from the intent, fetch it; loadInfo calls back into here once studentInfo
        // holds the server data, so this branch is taken at most once per successful load.
        if (studentInfo == null) {
            loadInfo();
            return;
        }
        studentCodeText.setText("" + studentInfo.get("sid"));
        phoneText.setText("" + studentInfo.get("mobile"));

        String name = "" + studentInfo.get("sname");
        // The name becomes editable when it is blank or equals the fixed placeholder literal;
        // otherwise it is only displayed.
        if (TextUtils2.isBlank(name) || name.equals("记忆王学员")) {
            nameText.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.GONE);

            nameText.setText("" + studentInfo.get("sname"));
        }
        if (studentInfo.get("birthday") != null) {
            birthday = "" + studentInfo.get("birthday");
            dateText.setText("" + studentInfo.get("birthday"));
        } else {
            birthday = "" + studentInfo.get("birthday");
            dateText.setText("");
        }

        // Numeric fields are read as Double and truncated, e.g. 1.0 becomes "1"; sex must be set
        // before initSexRadio reads it.
        sex = "" + ((Double) studentInfo.get("sexId")).intValue();
        initSexRadio();

        provinceId = "" + ((Double) studentInfo.get("province")).intValue();
        cityId = "" + ((Double) studentInfo.get("city")).intValue();
        districtId = "" + ((Double) studentInfo.get("district")).intValue();
        // A non-zero province marks the address as already set: it is shown without arrow or click
        // listener, so it cannot be changed here. Otherwise the row is made clickable to open the
        // address picker.
        if (!"0".equals(provinceId)) {
            addressText.setText("" + studentInfo.get("region"));
            addressArrow.setVisibility(View.GONE);
        } else {
            addressText.setText("");
            addressLayout.setOnClickListener(this);
            addressLayout.setBackgroundResource(R.drawable.list_selector_white);
            addressArrow.setVisibility(View.VISIBLE);
        }

        // Same rule as the address: a stored campus is fixed, while "0" makes the row tappable.
        campusId = "" + ((Double) studentInfo.get("bschoolId")).intValue();
        if (!"0".equals(campusId)) {
            campusArrow.setVisibility(View.GONE);
            campusText.setText(studentInfo.get("schoolName") == null ? "" : "" + studentInfo.get("schoolName"));
        } else {
            campusText.setText("");
            campusLayout.setOnClickListener(this);
            campusLayout.setBackgroundResource(R.drawable.list_selector_white);
            campusArrow.setVisibility(View.VISIBLE);
        }

        schoolEdit.setText(TextUtils2.isBlank("" + studentInfo.get("school")) ? "" : "" + studentInfo.get("school"));

        // A present grade is shown and its row's listener is cleared; a blank one makes the row
        // tappable and shows the required marker.
        this.grade = "" + studentInfo.get("grade");
        if (TextUtils2.isBlank(this.grade)) {
            gradeText.setText("");
            gradeLayout.setOnClickListener(this);
            gradeArrow.setVisibility(View.VISIBLE);

            gradeStarText.setVisibility(View.VISIBLE);
        }else {
            gradeText.setText(grade);
            gradeLayout.setOnClickListener(null);
            gradeArrow.setVisibility(View.GONE);

            gradeStarText.setVisibility(View.GONE);
        }


        spareMobileEdit.setText(TextUtils2.isBlank("" + studentInfo.get("backupMobile")) ? "" : "" + studentInfo.get("backupMobile"));

        // Kept for saveInfo, which sends it only while the campus is unchanged.
        teacherId = "" + ((Double) studentInfo.get("teacherId")).intValue();
    }

    /**
     * 显示日期选择框
     */
    private void showDatePicker() {
        // Defaults to today; Calendar.MONTH is zero-based, which is the form DatePickerDialog
        // expects.
        Calendar cDate = Calendar.getInstance();
        int year = cDate.get(Calendar.YEAR);
        int month = cDate.get(Calendar.MONTH);
        int day = cDate.get(Calendar.DAY_OF_MONTH);
        //初始化时间与显示已有的时间
        if (!TextUtils2.isBlank(birthday)) {
            // Appends a midnight time so the date-only birthday fits DateUtils.toCalendar, then
            // opens the picker on that date.
            Calendar c = DateUtils.toCalendar(birthday + " 00:00:00");
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Builds yyyy-MM-dd with zero padding. monthOfYear is zero-based, so below 9 means
                // a displayed month below 10; e.g. 2010, 2, 5 gives "2010-03-05".
                String selectedDate = year + "-";
                if (monthOfYear < 9) {
                    selectedDate += "0" + (monthOfYear + 1) + "-";
                } else {
                    selectedDate += (monthOfYear + 1) + "-";
                }

                if (dayOfMonth < 10) {
                    selectedDate += "0" + dayOfMonth;
                } else {
                    selectedDate += dayOfMonth;
                }
                dateText.setText(selectedDate);
                // Stored for the "birth" parameter on save.
                birthday = selectedDate;
            }
        }, year, month, day);
        dialog.setTitle("请选择日期");
        dialog.show();
    }

    // -------------------------------- 网络请求 ------------------------------
    /**
     * 获取用户信息
     */
    private void loadInfo() {
        // Shows the loading state; the retry listener set in initView calls this method again.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("student/findInfo")).tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
        .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                // Passing the load layout lets the shared error handler update this page's status
                // view.
                handleRequestError(loadDataLayout, response);
            }
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d("成功-->" + resp.toString());

                // Code "0" means success; any other code shows the server message and switches to
                // the error state.
                if ("0".equals(resp.getCode())) {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    Map<String, Object> data = resp.getData();
                    if (data != null) {
                        studentInfo = data;
                        showInfo();
                    } else {
                        // A successful reply without data shows the empty state instead of the
                        // form.
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }

                } else {
                    ToastUtils.showShortToast(getApplication(), resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }


        });
    }

    /**
     * 提交编辑后的信息
     */
    private void saveInfo() {
        // Checks run in order and stop at the first failure with a toast; the name is required
        // only while it is editable.
        if (nameLayout.getVisibility() == View.VISIBLE && TextUtils2.isBlank(nameEdit.getText().toString())) {
            ToastUtils.showShortToast(this, "请输入您的名字！");
            return;
        }
        // Province, city and district must each differ from the "0" sentinel, so an address must
        // be stored or picked.
        if (TextUtils2.isBlank(provinceId) || provinceId.equals("0")) {
            ToastUtils.showShortToast(this, "请选择您所在省份！");
            return;
        }
        if (TextUtils2.isBlank(cityId) || cityId.equals("0")) {
            ToastUtils.showShortToast(this, "请选择您所在城市！");
            return;
        }
        if (TextUtils2.isBlank(districtId) || districtId.equals("0")) {
            ToastUtils.showShortToast(this, "请选择您所在区县！");
            return;
        }

        if (TextUtils2.isBlank(campusId) || campusId.equals("0")) {
            ToastUtils.showShortToast(this, "请选择晨曦校区！");
            return;
        }

        if (TextUtils2.isBlank(schoolEdit.getText().toString())) {
            ToastUtils.showShortToast(this, "请输入您所在学校！");
            return;
        }

        // A blank grade means neither a stored nor a picked grade exists.
        if (TextUtils2.isBlank(this.grade)) {
            ToastUtils.showShortToast(this, "请选择您所上的年级！");
            return;
        }

        String spareMobile = spareMobileEdit.getText().toString().trim();
        // The backup number is optional, but when non-blank it must pass isPhoneNumber.
        if (!TextUtils2.isBlank(spareMobile) && !TextUtils2.isPhoneNumber(spareMobile)) {
            ToastUtils.showShortToast(this, "请输入正确的备用联系方式！");
            return;
        }

        String oldName = "" + studentInfo.get("sname");
        // The edited name is sent only when the name was editable; otherwise the stored name goes
        // back unchanged.
        String newName = this.nameLayout.getVisibility() == View.VISIBLE ? nameEdit.getText().toString() : oldName;
        // When the arrow is visible the province started as "0", and the checks above passed, so a
        // picker result has set all three names by this point.
        String address = addressArrow.getVisibility() == View.GONE ? "" + studentInfo.get("region") : provinceName + cityName + districtName;
        String schoolName = schoolEdit.getText().toString();

        String mobile = spareMobileEdit.getText().toString();
        String oldBschoolId = "" + ((Double) studentInfo.get("bschoolId")).intValue();

        // Keeps the teacher only when the campus is unchanged; e.g. stored campus 12 and picked 15
        // sends teacherId "0".
        String currentTeacherId = oldBschoolId.equals(campusId) ? teacherId : "0";
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest)
                ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest)
                ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest)
                        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("student/updateInfo"))
                        .tag(this))
                        .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                        .params("sex", sex))
                        .params("birth", birthday))
                        .params("region", address))
                        .params("province", provinceId))
                        .params("city", cityId))
                        .params("district", districtId))
                        .params("school", schoolName))
                        .params("grade", grade))
                        .params("backupMobile", mobile))
                        .params("dealerId", dealerId))
                        .params("branchSchoolId", campusId))
                        .params("sname", newName))
                        .params("teacherId", currentTeacherId))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        // No load layout is passed, since saving keeps the form on screen.
                        handleRequestError(null, response);
                    }
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        Logger.d("成功-->" + resp.toString());

                        // On success, the session's campus id is updated, an EventBusEvent with
                        // code 3 is broadcast and the screen closes.
                        if ("0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(StudentShowInfoEditActivity.this, "修改成功");
                            StudentShowInfoEditActivity.this.app.session.getMemberInfo()
                                    .setBschoolId(StudentShowInfoEditActivity.this.campusId);
                            EventBusUtil.post(new EventBusEvent<Object>(3));
                            finish();
                        } else {
                            // On failure, the server message is shown and the form stays open for
                            // another try.
                            ToastUtils.showShortToast(getApplication(), resp.getMsg());

                        }
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retry from the error or empty state fetches the profile again.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadInfo();
            }
        });
        studentCodeText = findViewById(R.id.studentCode);
        phoneText = findViewById(R.id.studentPhone);

        nameText = findViewById(R.id.studentName);
        nameLayout = findViewById(R.id.studentNameLay);
        nameEdit = findViewById(R.id.studentNameEd);

        dateLayout = findViewById(R.id.selectDate);
        dateText = findViewById(R.id.studentDate);

        sexGroup =findViewById(R.id.rgSex);
        girlRadio= findViewById(R.id.rgGirl);
        boyRadio= findViewById(R.id.rgBoy);

        addressLayout = findViewById(R.id.toChangeAdress);
        addressText = findViewById(R.id.studentAdress);
        addressArrow = findViewById(R.id.toChangeAdressArrow);

        campusLayout = findViewById(R.id.toChangeCampus);
        campusArrow = findViewById(R.id.toChangeCampusArrow);
        campusText = findViewById(R.id.jiyiCampus);

        schoolEdit = findViewById(R.id.studentSchoolEd);

        gradeLayout = findViewById(R.id.toChangeGrade);
        gradeText = findViewById(R.id.studentGrade);
        gradeArrow = findViewById(R.id.toChangeGradeArrow);
        gradeStarText = findViewById(R.id.toChangeGradeStar);

        spareMobileEdit = findViewById(R.id.studentSpareMobileEd);

        // Only the date row is always clickable; the address, campus and grade rows get listeners
        // in showInfo, depending on the data.
        dateLayout.setOnClickListener(this);
    }

    /**
     * Wires the toolbar back arrow, which honours canBack, and the save button, which runs
     * saveInfo.
     */
    private void initActions() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canBack) {
                    ToastUtils.showShortToast(getApplication(), "您未选择所属的校区，请丰富您的资料并填写所属的校区！");
                    return;
                }
                finish();
            }
        });

        saveButton = findViewById(R.id.toSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
    }


    /**
     * "0" checks the girl button and any other value the boy button. The listener is attached
     * after the initial check and writes "0" or "1" back to sex.
     */
    private void initSexRadio() {
        if (sex.equals("0")) { //"0" 为女生
            girlRadio.setChecked(true);
        } else {
            boyRadio.setChecked(true);
        }
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == girlRadio.getId()) {
                    sex = "0";
                } else if (checkedId == boyRadio.getId()) {
                    sex = "1";
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == addressRequestCode) {
            List<Map<String, Object>> regions = AddressCheckActivity.parseResultList(data);
            // Only a three-level result of province, city and district is accepted; anything else
            // leaves the current address in place.
            if (regions == null || regions.size() != 3) {
                return;
            }
            // If any level differs from the current ids, campus and dealer are reset, because the
            // campus depends on the region; saveInfo then asks for a campus again.
            if (!provinceId.equals(((Double) regions.get(0).get("id")).intValue() + "")
                    || !cityId.equals(((Double) regions.get(1).get("id")).intValue() + "")
                    || !districtId.equals(((Double) regions.get(2).get("id")).intValue() + "")) {
                campusId = "0";
                dealerId = "0";
                campusText.setText("");
            }

            provinceName = regions.get(0).get("name") + "";
            // Ids arrive as Double and are stored as integer strings, e.g. 310000.0 becomes
            // "310000".
            provinceId = ((Double) regions.get(0).get("id")).intValue() + "";
            cityName = regions.get(1).get("name") + "";
            cityId = ((Double) regions.get(1).get("id")).intValue() + "";
            districtName = regions.get(2).get("name") + "";
            districtId = ((Double) regions.get(2).get("id")).intValue() + "";

            addressText.setText(provinceName + cityName + districtName);
        }else if(requestCode == campusRequestCode){
            // The campus result supplies "id", "dealerId" and "schoolName", which set campusId,
            // dealerId and the shown text.
            Map<String, Object> resultMap = StudentJiyiwangBschoolActivity.getBschoolFromResult(data);
            campusId = ((Double) resultMap.get("id")).intValue() + "";
            dealerId = ((Double) resultMap.get("dealerId")).intValue() + "";
            campusText.setText(resultMap.get("schoolName") + "");
        } else if (requestCode == gradeRequestCode)
        {
            // The grade is stored by its "name" entry, which is both shown and sent.
            Map<String, Object> resultMap = StudentGradeActivity.getGradeFromResult(data);
            this.grade = resultMap.get("name") + "";
            gradeText.setText(this.grade);
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Click dispatch for the rows; address, campus and grade only arrive here when showInfo
        // attached this listener.
        switch (v.getId()) {
            case R.id.selectDate:
                showDatePicker();
                break;
            case R.id.toChangeAdress:
                startActivityForResult(new Intent(this, AddressCheckActivity.class), addressRequestCode);
                break;
            case R.id.toChangeCampus:
                // A campus can only be chosen after a region; the picker receives the district id
                // as "regionId" and the current campus id.
                if ("0".equals(provinceId)) {
                    ToastUtils.showShortToast(this, "请先选择所在地区");
                    return;
                }
                Intent intent = new Intent(this, StudentJiyiwangBschoolActivity.class);
                intent.putExtra("regionId", districtId);
                intent.putExtra("bschoolId", campusId);
                startActivityForResult(intent, campusRequestCode);
                break;
            case R.id.toChangeGrade:
                Intent intent2 = new Intent(this, StudentGradeActivity.class);
                // Passes the current grade so the grade picker can show it.
                intent2.putExtra("studentClass", grade);
                startActivityForResult(intent2, gradeRequestCode);
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_show_info_edit_v4);
        // isCanBack defaults to true; studentInfoMap may be absent, and a null map makes showInfo
        // fetch from the server.
        canBack = getIntent().getBooleanExtra("isCanBack", true);
        studentInfo = (Map<String, Object>) getIntent().getSerializableExtra("studentInfoMap");

        initActions();
        // Views must be bound before showInfo writes to them.
        initView();
        showInfo();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not happen while
        // canBack is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canBack) {
            ToastUtils.showShortToast(this, "您未选择所属的校区，请丰富您的资料并填写所属的校区！");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
