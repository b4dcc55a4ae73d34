/*
 * Hosts the points-mall screen: it sets the layout and adds a PointsMallFragment into
 * R.id.mFrameLayout.
 */
package cn.garvevel.phone.page.pointsMall;

import android.os.Bundle;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;

/**
 * @desc: 积分商城
 */
public class PointsMallFragmentActivity extends BaseActivity {

    private void addPointsMallFragment() {
        PointsMallFragment fragment = new PointsMallFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.mFrameLayout, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_mall_fragment_activity);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            addPointsMallFragment();
        }
    }
}
