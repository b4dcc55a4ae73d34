/*
 * Full-screen activity that shows one image, read from the "guidePhotoUrl" intent extra, in a
 * zoomable PhotoView with rounded corners. The image is loaded through Glide as a bitmap. A
 * listener hides the loading overlay once the bitmap is ready, or changes the overlay text when
 * loading fails.
 */
package cn.garvevel.phone.page.study_v4.grammar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.garvevel.phone.R;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.util.RoundCornerTransform;
import cn.garvevel.phone.util.TextUtils2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

public class StudyGrammarVideoPhotoActivity extends BaseActivity {

    private PhotoView photoView;
    private LinearLayout loadingLayout;
    private TextView loadingText;
    private String guidePhotoUrl;

    private void initView() {
        loadingLayout = findViewById(R.id.isLoad);
        loadingText = findViewById(R.id.loadingText);
        photoView = findViewById(R.id.guidePhoto);
        // A blank URL starts no request, so the loading overlay stays visible.
        if(!TextUtils2.isBlank(guidePhotoUrl)) {
            GlideApp.with(this)
                    .asBitmap()
                    .load(guidePhotoUrl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            loadingLayout.setVisibility(View.GONE);
                            // Returning false lets Glide still deliver the result to the
                            // PhotoView, and likewise handle the failure itself in onLoadFailed.
                            return false;
                        }
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            loadingText.setText("图片加载失败！");
                            return false;
                        }
                    })
                    .transform(new RoundCornerTransform(90.0F))
                    .into(photoView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set after super.onCreate but before setContentView, so the
        // layout is inflated into a window that has no status bar.
        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.study_grammar_video_photo_v4);
        // Read before initView, which starts the image load only when this value is not blank.
        guidePhotoUrl = getIntent().getStringExtra("guidePhotoUrl");
        initView();
    }
}
