package cn.garvevel.phone.page.examError_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import backend.ExamHandler;
import cn.garvevel.phone.R;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J33: the error book lists the student's wrong grammar questions; ten of them make a paper on the server. */
@RunWith(RobolectricTestRunner.class)
public class ExamErrorFragmentTest {

    @Test
    public void wrongGrammarQuestionsGoThroughTheCartIntoAPaper() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ExamErrorFragment());
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> list.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < 10; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (i == 0) {
                assertEquals("He ___ to school every day. (1)", ((TextView) row.itemView.findViewById(R.id.question)).getText().toString());
            }
            row.itemView.findViewById(R.id.addQuestionToCart).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertEquals("10", ((TextView) a.findViewById(R.id.questionNum)).getText().toString());

        a.findViewById(R.id.toOpenErrorCart).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        cart.findViewById(R.id.subOk).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StudySignIn.await(() -> !cart.isShowing());
        JsonObject paper = ExamHandler.errorExams().get(0).getAsJsonObject();
        assertEquals(10, paper.get("examSum").getAsInt());
        assertEquals("201,202,203,204,205,206,207,208,209,210",
                paper.getAsJsonArray("examContent").get(0).getAsJsonObject().get("ids").getAsString());
    }

    @Test
    public void aSecondTapTakesAQuestionOutAndFewerThanTenMakeNoPaper() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ExamErrorFragment());
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> list.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            row.itemView.findViewById(R.id.addQuestionToCart).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertEquals("1", ((TextView) a.findViewById(R.id.questionNum)).getText().toString());

        a.findViewById(R.id.toOpenErrorCart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.subOk).performClick();
        ShadowAlertDialog alert = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("手动组卷的数量必须大于10题！", alert.getMessage().toString());
        assertEquals(0, ExamHandler.errorExams() == null ? 0 : ExamHandler.errorExams().size());
    }
}
