/*
 * Feeds a RecyclerView list of student cards, one per string-keyed map, for
 * StudentSuperMoreActivity. There is a single view type, so onCreateViewHolder always inflates the
 * card layout and onBindViewHolder hands every holder to bindStudentInfo. Binding sizes and loads
 * the photo, fills in name, scores, grade and branch name, and routes the two card buttons to the
 * activity's showStoryDialog.
 */
package cn.garvevel.phone.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.page.student_v4.superStar.StudentSuperMoreActivity;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentSuperMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Only replaceItems calls notifyDataSetChanged; the other mutators leave refreshing to the
     * caller.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    private StudentSuperMoreActivity activity;

    public StudentSuperMoreAdapter(Context context, StudentSuperMoreActivity mFragment) {
        this.context = context;
        this.activity = mFragment;
    }

    public void addItem(Map<String, Object> product) {
        this.items.add(product);
    }

    public void replaceItems(List<Map<String, Object>> subList) {
        subList = new ArrayList<>(subList); // copied first: subList may be getItems() itself
        this.items.clear();
        this.items.addAll(subList);

        // Notify the adapter of Data set changes
        this.notifyDataSetChanged();
    }

    public void addItemFirst(Map<String, Object> product) {
        this.items.add(0, product);
    }

    public void clearItems() {
        this.items.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Removes by index, not by value, and does not notify the list.
     */
    public void removeItem(int index) {
        items.remove(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only StudentInfoHolder instances.
        bindStudentInfo((StudentInfoHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_super_studentinfo_v4, null, false);
        return new StudentInfoHolder(view);
    }

    class StudentInfoHolder extends RecyclerView.ViewHolder {
        ImageView studentImage;
        FrameLayout admissionStoryButton;
        FrameLayout acceptanceSpeechButton;
        TextView studentName;
        TextView nowScore;
        TextView beforeScore;
        TextView stuGrade;
        TextView branchSchoolName;

        StudentInfoHolder(View itemView) {
            super(itemView);
            studentImage = itemView.findViewById(R.id.studentImage);
            admissionStoryButton = itemView.findViewById(R.id.toAdmissionStory);
            acceptanceSpeechButton = itemView.findViewById(R.id.toAcceptanceSpeech);
            studentName = itemView.findViewById(R.id.studentName);
            nowScore = itemView.findViewById(R.id.nowScore);
            beforeScore = itemView.findViewById(R.id.beforeScore);
            stuGrade = itemView.findViewById(R.id.stuGrade);
            branchSchoolName = itemView.findViewById(R.id.branchSchoolName);
        }
    }

    private void bindStudentInfo(final StudentInfoHolder holder, int position) {

        // Posted so it runs after this bind returns; it makes the photo a square of (screen width
        // minus 30 dp) / 3, so 1080 px with 30 dp as 90 px gives 330 px.
        holder.studentImage.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = StatusBarUtil.getScreenWidth(activity);
                int scaleWidth = StatusBarUtil.dp2px(context, (float) 30);

                int width = (screenWidth - scaleWidth) / 3;
                int height = width;

                ViewGroup.LayoutParams imgParams = holder.studentImage.getLayoutParams();
                imgParams.width = width;
                imgParams.height = height;
                holder.studentImage.setLayoutParams(imgParams);
            }
        });

        final Map<String, Object> student = items.get(position);

        // A null map skips the content binding, but the posted sizing above still runs.
        if (null == student) {
            return;
        }

        // 初始化图片
        String imageUrl = ApiEndpoints.buildWebUrl(student.get("studentImage") + "");
        // A missing studentImage reaches buildWebUrl as the text "null"; only a blank result skips
        // the load.
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(context).load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(holder.studentImage);
        }

        holder.studentName.setText(student.get("studentName") + "");
        // Scores must be Doubles; truncation makes 72.9 show as 72分.
        holder.nowScore.setText((int) (double) ((Double) student.get("nowScore")) + "分");
        holder.beforeScore.setText((int) (double) ((Double) student.get("beforeScore")) + "分");
        holder.stuGrade.setText(student.get("stuGrade") + "");
        holder.branchSchoolName.setText(student.get("branchSchoolName") + "");

        // 按钮事件
        holder.admissionStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is 0 for this button and 1 for the other; both pass the
                // whole student map.
                activity.showStoryDialog(student, 0);
            }
        });

        holder.acceptanceSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showStoryDialog(student, 1);
            }
        });
    }
}
