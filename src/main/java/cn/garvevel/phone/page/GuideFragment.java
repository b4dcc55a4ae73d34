/*
 * Shows one guide image and, only on the page marked last, a start button. The button records that
 * the guide has been seen, opens the splash screen and closes the hosting activity. The chained
 * setters must run before onCreateView, which reads both fields once. An unset image stays 0, and
 * an unset last-page flag stays false, which keeps the button hidden.
 */
package cn.garvevel.phone.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.PrefUtil;

/**
 * 引导页的一页：一张图片，最后一页带“立即体验”按钮
 */
public class GuideFragment extends BaseFragment {
    private int imageRes;
    private boolean lastPage;

    public GuideFragment setImage(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public GuideFragment setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        ((ImageView) rootView.findViewById(R.id.guideImage)).setImageResource(imageRes);
        Button startButton = rootView.findViewById(R.id.toStart);
        // GONE rather than INVISIBLE, so the button takes no space on the earlier pages.
        startButton.setVisibility(lastPage ? View.VISIBLE : View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GuideActivity reads this key (its own class name) to skip the guide next time.
                PrefUtil.putBoolean(GuideActivity.class.getSimpleName(), false);
                startActivity(new Intent(activity, SplashActivity.class));
                // Finishing the host means pressing back on the splash screen does not return to
                // the guide.
                activity.finish();
            }
        });
        return rootView;
    }
}
