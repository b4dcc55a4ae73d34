/*
 * Builds a ShopNumberButton with a buy limit of 2, stock of 5 and a start of 1. It checks that the
 * number never drops below 1 and never rises above the smaller of the two limits, and that the
 * listener is told which limit was hit. The buy limit is reached first, at 2. After the stock is
 * lowered to 1, adding reports the stock limit instead.
 */
package cn.garvevel.phone.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.garvevel.phone.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopNumberButtonTest {

    @Test
    public void numberStaysWithinOneAndTheSmallerLimit() {
        List<String> limits = new ArrayList<>();
        ShopNumberButton.OnLimitListener listener = new ShopNumberButton.OnLimitListener() {
            @Override
            public void onBuyMaxReached(int buyMax) {
                limits.add("max " + buyMax);
            }

            @Override
            public void onInventoryReached(int inventory) {
                limits.add("stock " + inventory);
            }
        };
        ShopNumberButton button = new ShopNumberButton(RuntimeEnvironment.getApplication());
        button.setBuyMax(2).setInventory(5).setCurrentNumber(1).setOnLimitListener(listener);

        // Subtracting at 1 leaves the number at 1 and adds no event, since the final list holds
        // only the two limit events.
        button.findViewById(R.id.shopNumberSub).performClick();
        assertEquals(1, button.getNumber());
        button.findViewById(R.id.shopNumberAdd).performClick();
        // This second add would reach 3, above the buy limit of 2, so the number stays at 2 and
        // "max 2" is reported.
        button.findViewById(R.id.shopNumberAdd).performClick();
        assertEquals(2, button.getNumber());

        // With stock at 1, below the buy limit of 2, stock becomes the binding limit and is the
        // one reported on the next add.
        button.setInventory(1).setCurrentNumber(1);
        button.findViewById(R.id.shopNumberAdd).performClick();
        assertEquals(1, button.getNumber());
        assertEquals(List.of("max 2", "stock 1"), limits);
    }
}
