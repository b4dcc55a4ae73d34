/*
 * Shows the signed-in student's profile as fetched from the server, and starts the flows that
 * change the avatar, the phone number and the other details. onCreate binds the views and calls
 * loadStudentInfo, which posts to student/findInfo. On success it stores the returned map in
 * studentInfo and renders it through showStudentInfo. The retry button and an EventBus event with
 * code 3 both run the same load again. Changing the avatar is a chain: requestStoragePermission,
 * then pickAvatarImage, then uploadAvatar, then updateImageStatus. Each step starts the next only
 * from its success callback.
 */
package cn.garvevel.phone.page.student_v4.info;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import session.UserSession;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AppGlideEngine;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *   个人资料
 */
public class StudentShowInfoActivity extends BaseActivity implements View.OnClickListener {
    public Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private LinearLayout avatarLayout, phoneLayout, campusLayout;
    private ImageView avatarImage, phoneArrow, campusArrow;
    private TextView codeText, phoneText, nameText, birthdayText, sexText, addressText, campusText, schoolText, gradeText,
            backupMobileText, memoryBeanText, familyPointText, schoolPointText;
    private Button editButton;
    /**
     * Raw profile map from the last successful load; it stays null until a load returns code "0"
     * with data. onClick reads it to choose a phone screen and passes it whole as the
     * "studentInfoMap" extra.
     */
    private Map<String, Object> studentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_show_info_v4);

        // The toolbar and views must be bound before loadStudentInfo runs, because the load
        // immediately sets the status of loadDataLayout.
        setupToolbar();
        initView();            //初始化控件
        loadStudentInfo();     //初始化数据
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    // 初始化控件
    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retry reloads the whole profile; the status value passed to the listener is ignored.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadStudentInfo();
            }
        });

        avatarLayout = findViewById(R.id.toChangeAvatar);
        avatarImage = findViewById(R.id.avatar);
        codeText = findViewById(R.id.studentCode);
        phoneLayout = findViewById(R.id.toChangePhone);
        phoneArrow = findViewById(R.id.toChangePhoneArrow);
        phoneText = findViewById(R.id.studentPhone);
        nameText = findViewById(R.id.studentName);
        birthdayText = findViewById(R.id.studentDate);
        sexText = findViewById(R.id.studentSex);
        addressText = findViewById(R.id.studentAdress);
        campusLayout = findViewById(R.id.toChangeCampus);
        campusArrow = findViewById(R.id.toChangeCampusArrow);
        campusText = findViewById(R.id.jiyiCampus);
        schoolText = findViewById(R.id.studentSchool);
        gradeText = findViewById(R.id.studentGrade);
        backupMobileText = findViewById(R.id.studentSpareMobile);
        memoryBeanText = findViewById(R.id.jiyidouNum);
        familyPointText = findViewById(R.id.familyIntegral);
        schoolPointText = findViewById(R.id.campusIntegral);
        editButton = findViewById(R.id.toEdit);

        // Only these three rows react to taps; the campus row is never given a listener here.
        avatarLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }


    /**
     * 显示数据
     */
    private void showStudentInfo(Map<String, Object> studentInfo) {
        // Stays empty unless imageStatus is 1, so a student with no uploaded avatar keeps whatever
        // image the layout shows.
        String avItem = "";
        // Placeholder shown in red for any blank field, while filled fields are grey.
        String noService = "未完善";


        // 自定义头像：跳过内存缓存加载
        int coverPresent = (int) (double) studentInfo.get("imageStatus");
        if (coverPresent == 1) {
            // Builds the avatar URL from the user id, the same id that uploadAvatar sends as
            // fileName into the student/avatar directory.
            avItem = ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + UserSession.getInstance().getId() + ".png");
            // Disk caching is also disabled, so a newly uploaded file served at the same URL is
            // fetched again instead of the old cached image being shown.
            GlideApp.with(this).load(avItem).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.ic_avatar)
                    .error(R.mipmap.ic_avatar).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(avatarImage);

        }
        codeText.setText("" + studentInfo.get("sid"));
        if (TextUtils2.isBlank("" + studentInfo.get("mobile"))) {
            phoneText.setText(noService);
            phoneText.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            phoneText.setText("" + studentInfo.get("mobile"));
            phoneText.setTextColor(getResources().getColor(R.color.text_grey));
        }
        nameText.setText("" + studentInfo.get("sname"));
        if (TextUtils2.isBlank("" + studentInfo.get("birthday"))) {
            birthdayText.setText(noService);
            birthdayText.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            birthdayText.setText("" + studentInfo.get("birthday"));
            birthdayText.setTextColor(getResources().getColor(R.color.text_grey));
        }
        if (TextUtils2.isBlank("" + studentInfo.get("sex"))) {
            sexText.setText(noService);
            sexText.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            sexText.setText("" + studentInfo.get("sex"));
            sexText.setTextColor(getResources().getColor(R.color.text_grey));
        }
        if (TextUtils2.isBlank("" + studentInfo.get("region"))) {
            addressText.setText(noService);
            addressText.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            addressText.setText("" + studentInfo.get("region"));
            addressText.setTextColor(getResources().getColor(R.color.text_grey));
        }

        // Concatenating with an empty string turns the value into a String before the blank check.
        String schoolName = studentInfo.get("schoolName") + "";
        if (!TextUtils2.isBlank(schoolName)) {
            campusText.setText(schoolName);
            campusText.setTextColor(getResources().getColor(R.color.text_grey));

            // The arrow is hidden in both branches, so the campus row never looks tappable.
            campusArrow.setVisibility(View.GONE);

        } else {
            campusArrow.setVisibility(View.GONE);
            // Clears any click listener on the campus row when the student has no campus name.
            campusLayout.setOnClickListener(null);

            campusText.setText(noService);
            campusText.setTextColor(getResources().getColor(R.color.text_red));

        }

        if (TextUtils2.isBlank("" + studentInfo.get("school"))) {
            schoolText.setText(noService);
            schoolText.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            schoolText.setText("" + studentInfo.get("school"));
            schoolText.setTextColor(getResources().getColor(R.color.text_grey));
        }

        if (TextUtils2.isBlank("" + studentInfo.get("grade"))) {
            gradeText.setText(noService);
            gradeText.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            gradeText.setText("" + studentInfo.get("grade"));
            gradeText.setTextColor(getResources().getColor(R.color.text_grey));
        }

        // Unlike the fields above, the backup mobile keeps its layout colour whether or not it is
        // blank.
        backupMobileText.setText(TextUtils2.isBlank("" + studentInfo.get("backupMobile")) ? noService : ("" + studentInfo.get("backupMobile")));
        // Same Double-to-int conversion as imageStatus: a count of 12.0 is shown as "12个", and the
        // two point fields get a "分" suffix.
        memoryBeanText.setText(((int) (double) (studentInfo.get("memoryBean"))) + "个");
        familyPointText.setText(((int) (double) (studentInfo.get("familyPoint"))) + "分");
        schoolPointText.setText(((int) (double) (studentInfo.get("schoolPoint"))) + "分");
    }

    /**
     * ==========================================================================
     *
     * 查询学生的个人信息
     */
    private void loadStudentInfo() {
        // LOADING is set first so a retry also shows progress until a callback sets the next
        // status.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
                // The request is tagged with the activity so it can be cancelled by that tag.
                // NO_CACHE forces a fresh read each time, which the reload after an event depends
                // on.
                OkGo.post(ApiEndpoints.buildApiUrl("student/findInfo"))
                        .tag(this)
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                            @Override
                            public void onError(Response<Resp<Map<String, Object>>> resp) {
                                // Passing loadDataLayout lets the shared error handler update this
                                // screen's status.
                                handleRequestError(loadDataLayout, resp);
                            }

                            @Override
                            public void onSuccess(Response<Resp<Map<String, Object>>> resp) {
                                Resp<Map<String, Object>> wrap = resp.body();
                                // Only the code string "0" counts as success; any other code shows
                                // the server message and switches to the ERROR state.
                                if ("0".equals(wrap.getCode())) {
                                    // SUCCESS is set before the null check, so a "0" response
                                    // without data ends in EMPTY.
                                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                    Map<String, Object> data = wrap.getData();
                                    if (data != null) {
                                        studentInfo = data;
                                        showStudentInfo(data);
                                    } else {
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    }
                                } else {
                                    ToastUtils.showShortToast(getApplication(), wrap.getMsg());
                                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                }
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toChangeAvatar:
                requestStoragePermission();
                break;
            case R.id.toChangePhone:
                // The choice uses the mobile from the last load: a blank number opens the bind
                // screen with no extras, and an existing one opens the modify screen with the full
                // map.
                if (TextUtils2.isBlank("" + studentInfo.get("mobile"))) {
                    startActivity(new Intent(this, StudentBindPhoneActivity.class));
                } else {
                    Intent intent = new Intent(this, StudentModifyPhoneActivity.class);
                    // The cast lets the map go into the intent as a Serializable extra.
                    intent.putExtra("studentInfoMap", (Serializable) studentInfo);
                    startActivity(intent);
                }
                break;

            case R.id.toEdit:
                Intent intent = new Intent(this, StudentShowInfoEditActivity.class);
                // The edit screen gets the same map under the same "studentInfoMap" key as the
                // modify-phone screen.
                intent.putExtra("studentInfoMap", (Serializable) studentInfo);
                startActivity(intent);
                break;
        }
    }

    /**
     * 事件触发 刷新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Only code 3 triggers a reload and every other code is ignored. ThreadMode.MAIN lets the
        // load touch views directly.
        switch (event.getCode()) {
            case 3:
                loadStudentInfo();
                break;
        }
    }


    // 将用户自定义的头像设置了  更新服务器端字段
    public void updateImageStatus() {
        // Tells the server the student now has a custom avatar. Later loads then return
        // imageStatus 1 and fetch the image from the URL. Both callbacks are empty, so the result
        // has no effect on this screen.
        OkGo.post(ApiEndpoints.buildApiUrl("student/updateImageStatus"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Integer>>(this) {
                    @Override
                    public void onError(Response<Resp<Integer>> resp) {
                    }

                    @Override
                    public void onSuccess(Response<Resp<Integer>> resp) {
                    }
                });
    }

    /**
     * Receives the cropped image path from pickAvatarImage.
     */
    private void uploadAvatar(String file) {
        File avatarFile = new File(file);
        // A missing file stops the upload before any request is built.
        if(!avatarFile.exists()) {
            //判断头像文件是否存在
            ToastUtils.showShortToast(this, "头像文件不存在");
            return;
        }
        // Multipart upload. dirName and fileName put the file where showStudentInfo later looks
        // for it, keyed by the user id.
        PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("common/uploadImageFile"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .isMultipart(true)
                .params("dirName", "student/avatar")
                .params("fileName", UserSession.getInstance().getId());
        request.params("file", avatarFile);
        // DialogCallback is used here, unlike the profile load.
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(StudentShowInfoActivity.this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> resp) {
                // A null layout means a failed upload changes no load status on the page.
                handleRequestError(null, resp);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> resp) {
                Resp<Map<String, Object>> wrap = resp.body();
                if ("0".equals(wrap.getCode())) {
                    Map<String, Object> data = wrap.getData();
                    // The local file is shown right away instead of reloading from the server. The
                    // status update is sent only when the response carries data.
                    if (data != null) {
                        //立即显示上传后的头像
                        GlideApp.with(context).load(file)
                                .placeholder(R.mipmap.ic_avatar)
                                .error(R.mipmap.ic_avatar)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(avatarImage);

                        // Sent only after a successful upload, so the flag is set only once the
                        // file is on the server.
                        updateImageStatus();
                    }
                } else {
                    ToastUtils.showShortToast(getApplication(), wrap.getMsg());
                }
            }
        });
    }

    private void requestStoragePermission() {
        // Storage and camera are requested together because the picker can both browse the gallery
        // and take a photo.
        XXPermissions.with(this)
                // 申请多个权限
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.CAMERA)
                .interceptor(new PermissionRationale(
                        getString(R.string.common_permission_storage_describe) + "\n"
                                + getString(R.string.common_permission_camera_describe)))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The picker opens only when all requested permissions are granted; a
                        // partial grant does nothing.
                        if(all) {
                            pickAvatarImage();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(StudentShowInfoActivity.this, "权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // When a permission is permanently denied, the system settings page for
                        // the denied list is opened, since the app can no longer ask.
                        if(never) {
                            XXPermissions.startPermissionActivity(StudentShowInfoActivity.this, permissions);
                        }
                    }
                });
    }

    private void pickAvatarImage() {
        // Gallery of images only, with the camera offered as well. Cropping is forced to a 1:1
        // square scaled to 500×500, so uploaded avatars share one shape for the circle crop.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(AppGlideEngine.getInstance())
                .selectionMode(1)
                .isPreviewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .showCropFrame(true)
                .showCropGrid(true)
                .cutOutQuality(20)
                .minimumCompressSize(100)
                .cropImageWideHigh(500, 500)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> images) {
                        // A null or empty result is ignored. Otherwise only the first image is
                        // used.
                        if(images != null && images.size() > 0) {
                            LocalMedia media = images.get(0);
                            // The crop path is used because cropping is enabled, so the upload
                            // sends the square crop rather than the original photo.
                            String cut = media.getCutPath();
                            uploadAvatar(cut);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
