/*
 * Shows the result of a points-mall exchange. onCreate reads a "success" flag and a "msg" text
 * from the launching intent, builds the toolbar and views, and then showResult fills the title,
 * icon, status text, message and button label. initToolbar and initView must run before
 * showResult, because showResult uses the fields they set. The toolbar's back arrow and the button
 * both close the screen.
 */
package cn.garvevel.phone.page.pointsMall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;

public class PointsMallGoodsDetailsSuccessActivity extends BaseActivity implements View.OnClickListener {

    public boolean success;
    public String msg;
    public Toolbar toolbar;
    private ImageView stateLogo;
    private TextView stateText, stateMsg;
    private Button backButton;

    private void initView() {
        stateLogo = (ImageView) findViewById(R.id.stateLogo);
        stateText = (TextView) findViewById(R.id.state);
        stateMsg = (TextView) findViewById(R.id.stateMsg);
        backButton = (Button) findViewById(R.id.toBack);
        backButton.setOnClickListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showResult() {
        // The success and failure branches set the same five views, so each case fully overwrites
        // the layout defaults.
        if (success) {
            toolbar.setTitle("兑换成功");
            stateLogo.setImageResource(R.mipmap.ic_success);
            stateText.setText("兑换成功");
            stateText.setTextColor(getResources().getColor(R.color.colorPrimary));
            stateMsg.setText("恭喜您，兑换成功，请注意收货！\n或者请到“个人中心->积分商城订单”中查看订单状态！");
            backButton.setText("我知道了");
        } else {
            toolbar.setTitle("兑换失败");
            stateLogo.setImageResource(R.mipmap.ic_fail);
            stateText.setTextColor(getResources().getColor(R.color.red));
            stateText.setText("兑换失败");
            // The server message is appended after the fixed text; if no "msg" extra was passed,
            // string concatenation adds the word "null".
            stateMsg.setText("很遗憾，您没有兑换成功！\n请点击下面的“重新兑换”按钮再次兑换！\n" + msg);
            backButton.setText("重新兑换");
        }
    }

    @Override
    public void onClick(View v) {
        // The button only closes this activity, whichever label ("我知道了" or "重新兑换") showResult gave
        // it.
        if (v.getId() == R.id.toBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_mall_goods_details_success);
        // A missing "success" extra defaults to true, so the success screen is shown.
        success = getIntent().getBooleanExtra("success", true);
        msg = getIntent().getStringExtra("msg");
        initToolbar();
        initView();
        showResult();
    }
}
