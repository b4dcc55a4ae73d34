package cn.garvevel.phone.page.pointsMall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.student_v4.mall.StudentMallOrderActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J37: the mall shows the goods, a goods page exchanges it for points, and the order is listed. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

    @Test
    public void exchangeGoodsFromTheMallAndSeeTheOrder() throws Exception {
        StudySignIn.signIn();
        PointsMallFragmentActivity mall = Robolectric.buildActivity(PointsMallFragmentActivity.class).setup().get();
        View[] goods = new View[1];
        RecyclerView grid = mall.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> grid.getAdapter().getItemCount() > 4);
        grid.scrollToPosition(4); // the first goods type's grid, below banner, menu and recommendations
        StudySignIn.await(() -> (goods[0] = withText(grid, "笔记本")) != null);
        View clickable = goods[0];
        while (!clickable.hasOnClickListeners()) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        Intent open = shadowOf(mall).getNextStartedActivity();
        PointsMallGoodsDetailsActivity details = Robolectric.buildActivity(PointsMallGoodsDetailsActivity.class, open).setup().get();
        StudySignIn.await(() -> text(details, R.id.goodsState).length() > 0);
        assertEquals("30", text(details, R.id.goodsPoints));
        assertEquals("有货", text(details, R.id.goodsState));

        details.findViewById(R.id.toBuy).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StudySignIn.await(details::isFinishing);
        Intent done = shadowOf(details).getNextStartedActivity();
        assertEquals(PointsMallGoodsDetailsSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra("success", false));

        StudentMallOrderActivity orders = Robolectric.buildActivity(StudentMallOrderActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("笔记本", ((TextView) row.findViewById(R.id.mainTitle)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
