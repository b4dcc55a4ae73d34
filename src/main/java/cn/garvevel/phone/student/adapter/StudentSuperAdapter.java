/*
 * Drives a grid-style RecyclerView that mixes three kinds of rows built from string-keyed maps: a
 * header image with tabs, section titles with a more button, and student cards. getItemViewType
 * reads each map's type key and defaults to a student card; onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder sends each holder class to its own bind method.
 * getSpanSize lets the grid give headers and titles the full width while student cards share a
 * row. Card buttons and the header's tabs hand control back to the owning StudentSuperActivity,
 * and title buttons open StudentSuperMoreActivity with that section's list settings.
 */
package cn.garvevel.phone.student.adapter;

import android.content.Context;
import android.content.Intent;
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
import cn.garvevel.phone.page.student_v4.superStar.StudentSuperActivity;
import cn.garvevel.phone.page.student_v4.superStar.StudentSuperMoreActivity;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentSuperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; a map's type value must be one of these for onCreateViewHolder to build a
     * holder.
     */
    public static final int TYPE_TOP = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_STUDENT_INFO = 2;

    private Context context;
    /**
     * Rows in display order. Only replaceItems notifies the RecyclerView, so callers of the other
     * mutators must notify it themselves.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    private StudentSuperActivity activity;

    public StudentSuperAdapter(Context context, StudentSuperActivity mFragment) {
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

    @Override
    public int getItemViewType(int position) {
        Map<String, Object> item = items.get(position);

        // The type value is unboxed straight from Object, so it must be stored as an Integer; a
        // Double, as the numeric card fields are, would throw ClassCastException. Maps with no
        // type key become student cards.
        if (item.get("type") != null) {
            return (int) item.get("type");
        } else {
            return TYPE_STUDENT_INFO;
        }
    }

    /**
     * With a three-span grid, top and title rows fill the width and cards sit three to a row; an
     * unknown type gets span 0.
     */
    public int getSpanSize(int pos) {
        int viewType = getItemViewType(pos);
        switch (viewType) {
            case TYPE_TOP:
                return 3;
            case TYPE_TITLE:
                return 3;
            case TYPE_STUDENT_INFO:
                return 1;
            default:
                return 0;
        }
    }

    public void removeItem(int index) {
        items.remove(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The three holder classes are unrelated, so each holder matches exactly one check and one
        // bind method runs.
        if (holder instanceof StudentTopHolder) bindTop((StudentTopHolder) holder);
        if (holder instanceof StudentTitleHolder) bindTitle((StudentTitleHolder) holder, position);
        if (holder instanceof StudentInfoHolder) bindStudentInfo((StudentInfoHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {
            case TYPE_TOP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_super_top_v4, null, false);
                return new StudentTopHolder(view);
            case TYPE_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_super_title_v4, null, false);
                return new StudentTitleHolder(view);
            case TYPE_STUDENT_INFO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_super_studentinfo_v4, null, false);
                return new StudentInfoHolder(view);
        }

        return null;
    }

    class StudentTopHolder extends RecyclerView.ViewHolder {
        ImageView topImage;
        TabLayout tabLayout;

        StudentTopHolder(View itemView) {
            super(itemView);
            topImage = itemView.findViewById(R.id.superTop);
            tabLayout = itemView.findViewById(R.id.mTabLayout);
        }
    }

    class StudentTitleHolder extends RecyclerView.ViewHolder {
        ImageView titleImage;
        TextView moreButton;

        StudentTitleHolder(View itemView) {
            super(itemView);
            titleImage = itemView.findViewById(R.id.titleImage);
            moreButton = itemView.findViewById(R.id.toMore);
        }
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

    /**
     * The header uses no map data: it reads only the screen size and lets the activity wire the
     * tabs, which happens again on every bind.
     */
    private void bindTop(StudentTopHolder topHolder) {
        int screenWidth = StatusBarUtil.getScreenWidth(activity);

        // Sizes the image to the full screen width at a 750 by 475 ratio, multiplying before
        // dividing to keep integer precision; a 1080 px screen gives 1080*475/750 = 684 px tall.
        int height = screenWidth * 475 / 750;

        ViewGroup.LayoutParams imgParams = topHolder.topImage.getLayoutParams();
        imgParams.width = screenWidth;
        imgParams.height = height;
        topHolder.topImage.setLayoutParams(imgParams);

        // 配置tabbar
        activity.setupTabs(topHolder.tabLayout);
    }

    private void bindTitle(StudentTitleHolder titleHolder, int position) {
        Map<String, Object> item = items.get(position);

        if (item != null) {
            // rid must be an Integer resource id. listType and superType are unboxed as Integer
            // only when tapped, so a missing or wrongly typed value fails at click time.
            titleHolder.titleImage.setImageResource((Integer) item.get("rid"));

            titleHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int listType = (Integer) item.get("listType");
                    int superType = (Integer) item.get("superType");
                    // Concatenation turns a missing titleStr into the text "null".
                    String titleStr = "" + item.get("titleStr");

                    Intent intent = new Intent(context, StudentSuperMoreActivity.class);
                    intent.putExtra("listType", listType);
                    intent.putExtra("superType", superType);
                    intent.putExtra("titleStr", titleStr);

                    context.startActivity(intent);
                }
            });
        }
    }

    private void bindStudentInfo(final StudentInfoHolder holder, int position) {

        // Sizing is posted to the image's message queue and runs after this bind returns. It sets
        // a square side of (screen width minus 30 dp) / 3; for example, 1080 px with 30 dp as 90
        // px gives 990 / 3 = 330 px.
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

        // A null map leaves the card's texts, image and listeners as the last bind set them,
        // though the posted sizing still runs.
        if (null == student) {
            return;
        }

        // 初始化图片
        String imageUrl = ApiEndpoints.buildWebUrl(student.get("studentImage") + "");
        // A missing studentImage reaches buildWebUrl as the text "null", so the blank check tests
        // the built URL rather than the raw value; when that URL is blank, no load starts and the
        // view keeps its previous image.
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(context).load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(holder.studentImage);
        }

        holder.studentName.setText(student.get("studentName") + "");
        // Scores must be Doubles and are truncated toward zero, so 89.6 shows as 89分.
        holder.nowScore.setText((int) (double) ((Double) student.get("nowScore")) + "分");
        holder.beforeScore.setText((int) (double) ((Double) student.get("beforeScore")) + "分");
        holder.stuGrade.setText(student.get("stuGrade") + "");
        holder.branchSchoolName.setText(student.get("branchSchoolName") + "");

        // 按钮事件
        holder.admissionStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument tells showDetailDialog which button was tapped, 0 here and 1
                // for the other; both pass the whole student map.
                activity.showDetailDialog(student, 0);
            }
        });

        holder.acceptanceSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showDetailDialog(student, 1);
            }
        });
    }
}
