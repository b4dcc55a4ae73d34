/*
 * Builds a dialog from a fixed layout; the caller sets the title, the message and two buttons.
 * setMessage makes up to two 《…》 ranges clickable. Each range calls protocolClicked with its
 * order, which forwards to the policy listener. The movement method set in the constructor is what
 * lets these spans receive taps. Each button listener is set along with its text and stays until
 * replaced.
 */
package cn.garvevel.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garvevel.phone.R;

/**
 * 用户协议和隐私政策弹窗. In the message the first 《…》 opens protocol one and the second
 * protocol two; the extra row below the message can be hidden.
 */
public class PolicyAlertDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final View extraView;
    private final Button positiveButton;
    private final Button negativeButton;
    private OnPolicyClickListener onPolicyClickListener;

    public PolicyAlertDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.policy_alert_dialog);
        titleView = (TextView) findViewById(R.id.policyTitle);
        messageView = (TextView) findViewById(R.id.policyMessage);
        extraView = findViewById(R.id.policyExtra);
        positiveButton = (Button) findViewById(R.id.policyPositive);
        negativeButton = (Button) findViewById(R.id.policyNegative);
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would never
        // receive clicks.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        SpannableString text = new SpannableString(message);
        // The search starts at the first 《; if there is none, the text gets no links.
        int start = message.indexOf('《');
        for (int i = 0; i < 2 && start >= 0; i++) {
            // Each span runs from a 《 to the next 》 after it, both brackets included; e.g. in
            // "a《X》b《Y》" the spans cover 《X》 and 《Y》.
            int end = message.indexOf('》', start);
            // An unmatched 《 ends the scan; spans set before it stay.
            if (end < 0) {
                break;
            }
            // Copied to a final local so each span keeps its own index.
            final int index = i;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    protocolClicked(index);
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next 《 is searched for after this 》; the loop stops after two pairs, so a third
            // pair is never linked.
            start = message.indexOf('《', end);
        }
        messageView.setText(text);
    }

    public void setExtraViewVisibility(int visibility) {
        extraView.setVisibility(visibility);
    }

    public void setOnPolicyClickListener(OnPolicyClickListener onPolicyClickListener) {
        this.onPolicyClickListener = onPolicyClickListener;
    }

    public void setPositiveButton(String text, final OnPositiveClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a button set with a null
                // listener throws on tap. The dialog is not dismissed here; the listener must do
                // that if needed.
                listener.onClick();
            }
        });
    }

    public void setNegativeButton(String text, final OnNegativeClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    private void protocolClicked(int index) {
        // With no listener set, link taps do nothing.
        if (onPolicyClickListener == null) {
            return;
        }
        if (index == 0) {
            onPolicyClickListener.onProtocolOneClick();
        } else {
            onPolicyClickListener.onProtocolTwoClick();
        }
    }

    public interface OnPolicyClickListener {
        void onProtocolOneClick();

        void onProtocolTwoClick();
    }

    public interface OnPositiveClickListener {
        void onClick();
    }

    public interface OnNegativeClickListener {
        void onClick();
    }
}
