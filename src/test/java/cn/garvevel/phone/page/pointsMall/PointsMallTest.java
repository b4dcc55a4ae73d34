/*
 * Covers the points mall. A goods item is exchanged for points, and the order appears in the order
 * list. An exchange lowers the school points on the mine tab and heads the points history. A goods
 * type's list is narrowed and sorted through its drop-down menus. Small helpers search a view tree
 * by id or text and read titles from the goods adapter, so views inside grids and menus are found
 * without fixed positions.
 */
package cn.garvevel.phone.page.pointsMall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.report_v4.PhraseSentenceReportTest;
import cn.garvevel.phone.page.student_v4.StudentInfoFragment;
import cn.garvevel.phone.page.student_v4.points.StudentSchoolPointsActivity;

/** The mall shows the goods, a goods page exchanges it for points, and the order is listed. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

    @Test
    public void exchangeGoodsFromTheMallAndSeeTheOrder() throws Exception {
        StudySignIn.signIn();
        PointsMallFragmentActivity mall = Robolectric.buildActivity(PointsMallFragmentActivity.class).setup().get();
        // A one-element array, so the lambda below can store the view it finds.
        View[] goods = new View[1];
        RecyclerView grid = mall.findViewById(R.id.mRecyclerView);
        // More than four items must be loaded before scrolling to position 4.
        StudySignIn.await(() -> grid.getAdapter().getItemCount() > 4);
        grid.scrollToPosition(4); // the first goods type's grid, below banner, menu and recommendations
        // Searches the grid again on each poll until a view with the goods name exists, and stores
        // it.
        StudySignIn.await(() -> (goods[0] = withText(grid, "笔记本")) != null);
        View clickable = goods[0];
        // Climbs from the text view to the nearest ancestor that has a click listener, which is
        // the tappable goods cell.
        while (!clickable.hasOnClickListeners()) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        Intent open = shadowOf(mall).getNextStartedActivity();
        PointsMallGoodsDetailsActivity details = Robolectric.buildActivity(PointsMallGoodsDetailsActivity.class, open).setup().get();
        // The details fill in after the screen is set up, so a non-empty goodsState marks them as
        // loaded.
        StudySignIn.await(() -> text(details, R.id.goodsState).length() > 0);
        assertEquals("30", text(details, R.id.goodsPoints));
        assertEquals("有货", text(details, R.id.goodsState));
        details.findViewById(R.id.toShare02).performClick(); // shared on a platform of the board: the share is recorded
        StudySignIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Picks the first platform in the share list.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        StudySignIn.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        details.findViewById(R.id.toBuy).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Buying and confirming the alert ends the details screen.
        StudySignIn.await(details::isFinishing);
        Intent done = shadowOf(details).getNextStartedActivity();
        assertEquals(PointsMallGoodsDetailsSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The screen started next is the success page, with its success extra set to true.
        assertTrue(done.getBooleanExtra("success", false));

        // A fresh order screen lists the new order first, with the goods name and 审核中 as its
        // status.
        StudentMallOrderActivity orders = Robolectric.buildActivity(StudentMallOrderActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("笔记本", ((TextView) row.findViewById(R.id.mainTitle)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void anExchangeShowsInTheSchoolPointsAndOnTheMineTabShownAgain() throws Exception {
        StudySignIn.signIn();
        // The controller is kept so the same activity can be paused and shown again.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        shown.get().tabLayout.getChildAt(4).performClick();
        StudySignIn.await(() -> StudySignIn.view(shown.get(), StudentInfoFragment.class) != null);
        TextView points = StudySignIn.view(shown.get(), StudentInfoFragment.class).findViewById(R.id.campusIntegral);
        // The mine tab starts at 120 school points.
        StudySignIn.await(() -> "120".equals(points.getText().toString()));
        PhraseSentenceReportTest.saved("shop/change", "gid", "1", "changeSum", "1"); // as the goods page exchanges it
        shown.pause().stop().restart().resume(); // back on the tab
        // 120 less the 30-point exchange gives 90, which is shown once the tab resumes.
        StudySignIn.await(() -> "90".equals(points.getText().toString()));

        StudentSchoolPointsActivity school = Robolectric.buildActivity(StudentSchoolPointsActivity.class).setup().get();
        ListView list = school.findViewById(R.id.mListView);
        // More than three entries means the header, the exchange and two earlier records.
        StudySignIn.await(() -> list.getAdapter().getCount() > 3); // header + the exchange + 2 records
        // Row 1, under the header, is the exchange: its type, -30 and the balance of 90.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("商城兑换 -30 90", ((TextView) first.findViewById(R.id.pointTypeStr)).getText() + " "
                + ((TextView) first.findViewById(R.id.point)).getText() + " " + ((TextView) first.findViewById(R.id.currentPoint)).getText());
    }

    @Test
    public void aTypesGoodsAreKeptToThePointsRangePickedAndSortedAsPicked() throws Exception {
        StudySignIn.signIn();
        // The type goes in as a HashMap whose tid is the double 1.0.
        PointsMallGoodsTypeActivity type = Robolectric.buildActivity(PointsMallGoodsTypeActivity.class, new Intent()
                .putExtra("goodsType", new java.util.HashMap<>(java.util.Map.of("tid", 1.0, "tname", "文具")))).setup().get();
        cn.garvevel.phone.adapter.pointsmall.PointsMallAdapter2 goods = (cn.garvevel.phone.adapter.pointsmall.PointsMallAdapter2)
                ((RecyclerView) type.findViewById(R.id.mRecyclerView)).getAdapter();
        // Before any menu is used, the goods come in the order 笔记本, 铅笔.
        StudySignIn.await(() -> "[笔记本, 铅笔]".equals(titles(goods)));
        List<View> menus = new ArrayList<>(); // the points range, sort and sales menus
        // The menus are collected in tree order, so index 0 is the points range and index 1 the
        // sort.
        views(type.getWindow().getDecorView(), R.id.dropDownMenuList, menus);
        ((ListView) menus.get(1)).performItemClick(null, 1, 1); // 积分由低到高
        // Sorting by points from low to high puts 铅笔 first.
        StudySignIn.await(() -> "[铅笔, 笔记本]".equals(titles(goods)));
        ((ListView) menus.get(0)).performItemClick(null, 2, 2); // 1000－2000分
        // No goods fall in the 1000–2000 points range, so the list becomes empty.
        StudySignIn.await(() -> "[]".equals(titles(goods)));
    }

    private static String titles(cn.garvevel.phone.adapter.pointsmall.PointsMallAdapter2 goods) {
        // Collects each item's mainTitle in adapter order; List.toString then gives a form such as
        // [笔记本, 铅笔], and an empty list gives [].
        List<Object> titles = new ArrayList<>();
        goods.getItems().forEach(g -> titles.add(g.get("mainTitle")));
        return titles.toString();
    }

    /**
     * Searches depth-first, visiting a view before its children, so matches are added in layout
     * order.
     */
    private static void views(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    private static View withText(View v, String text) {
        // contentEquals compares the text as a CharSequence, so styled text still matches; the
        // first match in tree order is returned, or null if there is none.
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
        // Reads a TextView's text as a plain string; the view with that id must be a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
