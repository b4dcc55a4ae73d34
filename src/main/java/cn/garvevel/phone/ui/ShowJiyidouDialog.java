package cn.garvevel.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.garvevel.phone.R;

/**
 * 记忆豆奖励弹窗：shows the number of memory beans earned; a tap closes it. Callers show it first
 * and then size the window and set the count.
 */
public class ShowJiyidouDialog extends Dialog {
    private final TextView countView;

    public ShowJiyidouDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.show_jiyidou_dialog);
        countView = (TextView) findViewById(R.id.jiyidouCount);
        findViewById(R.id.jiyidouLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showDialog() {
        show();
    }

    public void setSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public void setCount(int count) {
        countView.setText("+" + count);
    }
}
