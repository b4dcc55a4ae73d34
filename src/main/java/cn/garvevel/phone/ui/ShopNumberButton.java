/*
 * Holds an integer count shown in a text view and changed by the minus and plus buttons of its
 * inflated layout. The setters return this so they can be chained. onClick lowers the count no
 * further than 1. It raises the count up to the smaller of buyMax and inventory. At that cap, a
 * plus tap reports to the limit listener instead.
 */
package cn.garvevel.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;

/**
 * 兑换数量加减按钮：the number stays between 1 and the smaller of the per-exchange limit and the
 * stock. A "+" at that bound tells the listener which limit stopped it.
 */
public class ShopNumberButton extends LinearLayout implements View.OnClickListener {
    private final TextView numberView;
    /**
     * Both limits default to Integer.MAX_VALUE, so with neither set the count has no practical
     * cap.
     */
    private int buyMax = Integer.MAX_VALUE;
    private int inventory = Integer.MAX_VALUE;
    private int number = 1;
    private OnLimitListener onLimitListener;

    public ShopNumberButton(Context context) {
        this(context, null);
    }

    public ShopNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shop_number_button, this);
        numberView = (TextView) findViewById(R.id.shopNumberText);
        findViewById(R.id.shopNumberSub).setOnClickListener(this);
        findViewById(R.id.shopNumberAdd).setOnClickListener(this);
        numberView.setText(String.valueOf(number));
    }

    public ShopNumberButton setBuyMax(int buyMax) {
        this.buyMax = buyMax;
        return this;
    }

    public ShopNumberButton setInventory(int inventory) {
        this.inventory = inventory;
        return this;
    }

    /**
     * Stores and shows the number as given, without checking it against 1 or the limits.
     */
    public ShopNumberButton setCurrentNumber(int number) {
        this.number = number;
        numberView.setText(String.valueOf(number));
        return this;
    }

    public ShopNumberButton setOnLimitListener(OnLimitListener onLimitListener) {
        this.onLimitListener = onLimitListener;
        return this;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the minus button counts as plus; only the two buttons from the
        // layout register this listener.
        if (v.getId() == R.id.shopNumberSub) {
            if (number > 1) {
                setCurrentNumber(number - 1);
            }
        } else if (number < Math.min(buyMax, inventory)) {
            setCurrentNumber(number + 1);
        } else if (onLimitListener != null) {
            // When the two limits are equal, buyMax is the one reported.
            if (inventory < buyMax) {
                onLimitListener.onInventoryReached(inventory);
            } else {
                onLimitListener.onBuyMaxReached(buyMax);
            }
        }
    }

    public interface OnLimitListener {
        void onBuyMaxReached(int buyMax);

        void onInventoryReached(int inventory);
    }
}
