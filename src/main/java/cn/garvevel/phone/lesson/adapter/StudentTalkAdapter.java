/*
 * Feeds a ListView a list of dialogue lines that alternate by index between the student and a
 * robot. Positions 0, 2, 4 are student lines and 1, 3, 5 are robot lines. playingPosition selects
 * the single active row: a robot line shows an animated wave, and a student line turns into a
 * green card with a countdown and recording controls. Every other row is reset to a plain white
 * card. The list-changing methods and setters do not notify, so the owner must call
 * notifyDataSetChanged before the views follow. Starting and stopping a recording is handed back
 * to StudyLessonStudentTalk through startRecord and stopRecord.
 */
package cn.garvevel.phone.lesson.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.page.study_v4.lesson.StudyLessonStudentTalk;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TextUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentTalkAdapter extends BaseAdapter {

    private List<Map<String, Object>> talks = null;
    private Context context;
    private Activity activity;
    /**
     * -1 marks no active row, since no position equals it. A change takes effect only when the
     * owner notifies the list.
     */
    private int playingPosition = -1;
    /**
     * Seconds shown as text in the active student row. It stays 10 until setCountdownSeconds
     * changes it.
     */
    private int countdownSeconds = 10;
    private LorsaNoUtils evalUtils;
    private StudyLessonStudentTalk talkPage;
    /**
     * Student avatar, loaded once and then shared by every student row. It stays null until the
     * first load succeeds.
     */
    private Bitmap avatarBitmap;

    public StudentTalkAdapter(Context context, Activity mActivity, StudyLessonStudentTalk mStudyLessonStudentTalk) {

        talks = new ArrayList<>();
        this.context = context;
        activity = mActivity;
        talkPage = mStudyLessonStudentTalk;
    }

    public void addItem(Map<String, Object> product) {
        talks.add(product);
    }

    public void addItems(List<Map<String, Object>> products) {
        talks.addAll(products);
    }

    public void addFirstItem(Map<String, Object> product) {
        talks.add(0, product);
    }

    public void clear() {
        this.talks.clear();
    }

    /**
     * Returns the live backing list, so edits made through it appear after the next notify.
     */
    public List<Map<String, Object>> getItems() {
        return this.talks;
    }

    @Override
    public int getCount() {
        return talks.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return talks.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final TalkHolder viewHolder;
        View view;

        // Views are looked up and stored in a TalkHolder tag only for a newly inflated row. A
        // recycled row reuses its holder, so every state set below must be set again or reset on
        // each bind.
        if (convertView == null) {

            viewHolder = new TalkHolder();
            view = View.inflate(context, R.layout.study_lesson_student_talk_item_v4, null);

            viewHolder.cardView = (CardView) view.findViewById(R.id.mCardView);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.nameView = (TextView) view.findViewById(R.id.sname);
            viewHolder.translationView = (TextView) view.findViewById(R.id.translation);

            viewHolder.waveLayout = (FrameLayout) view.findViewById(R.id.waveLay);
            viewHolder.waveLine = (WaveLineView) view.findViewById(R.id.mWaveLineView);
            viewHolder.toolLayout = (LinearLayout) view.findViewById(R.id.toolLay);
            viewHolder.recordButton = (ImageView) view.findViewById(R.id.toRecord);
            viewHolder.countDownView = (TextView) view.findViewById(R.id.countDown);

            viewHolder.playLayout = (FrameLayout) view.findViewById(R.id.playLay);
            viewHolder.robotWaveView = (ImageView) view.findViewById(R.id.robotWave);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (TalkHolder) view.getTag();
        }

        final Map<String, Object> item = talks.get(position);

        if (item != null) {


            viewHolder.nameView.setText(item.get("sname") + "");
            viewHolder.translationView.setText(item.get("translation") + "");

            // The speaker follows position parity. When position+1 is even (positions 1, 3, 5) the
            // line is the robot's; positions 0, 2, 4 are the student's.
            if ((position + 1) % 2 == 0) {

                viewHolder.avatarView.setImageResource(R.mipmap.ic_avatar_robot);
                if (position == playingPosition) {

                    viewHolder.playLayout.setVisibility(View.VISIBLE);
                    viewHolder.waveLayout.setVisibility(View.GONE);

                    viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_black));
                    viewHolder.translationView.setTextColor(context.getResources().getColor(R.color.text_grey));

                    // Glide plays the wave animation resource in the robot row's image view.
                    Glide.with(context).load(R.mipmap.ic_wave_anim).into(viewHolder.robotWaveView);
                }
            } else {

                // The URL is built from the logged-in member's id, so every student row requests
                // the same image.
                String imgUrl = ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + BaseApplication.getInstance().session.getMemberInfo().getId() + ".png");

                // A request is made only while no bitmap is cached. Because memory and disk
                // caching are skipped, each bind before the first success issues a new network
                // load.
                if (avatarBitmap == null) {

                    viewHolder.avatarView.setImageResource(R.mipmap.ic_avatar);

                    Glide.with(context).asBitmap().load(imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.mipmap.ic_avatar)
                            .error(R.mipmap.ic_avatar)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(new CustomTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // Stored so that later binds set the bitmap directly without a
                                    // request. The image goes to the holder captured when the
                                    // request was made.
                                    avatarBitmap = resource;
                                    viewHolder.avatarView.setImageBitmap(avatarBitmap);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    viewHolder.avatarView.setImageResource(R.mipmap.ic_avatar);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });

                } else {
                    viewHolder.avatarView.setImageBitmap(avatarBitmap);
                }

                // Active student row: the wave and tool views replace the robot animation area,
                // and the card switches to green with white text.
                if (position == playingPosition) {

                    viewHolder.waveLayout.setVisibility(View.VISIBLE);
                    viewHolder.waveLine.setVisibility(View.VISIBLE);
                    viewHolder.toolLayout.setVisibility(View.VISIBLE);
                    viewHolder.playLayout.setVisibility(View.GONE);

                    viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.translationView.setTextColor(context.getResources().getColor(R.color.white));

                    viewHolder.countDownView.setText(countdownSeconds + "");

                    viewHolder.toolLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Recording starts only when the line's text is not blank. A missing
                            // "sname" concatenates to "null", which counts as not blank.
                            if (!TextUtils2.isBlank(item.get("sname") + "")) {
                                talkPage.startRecord(item, viewHolder.toolLayout, viewHolder.waveLine);
                            }
                        }
                    });

                    viewHolder.waveLine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A tap on the wave stops recording only after the tool layout has
                            // been hidden; while it is still visible, the tap is ignored.
                            if (viewHolder.toolLayout.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            talkPage.stopRecord(item, viewHolder.toolLayout, viewHolder.waveLine);
                        }
                    });
                }
            }

            // Every inactive row is reset because a recycled view may still show the highlight or
            // wave of the row it held last.
            if (position != playingPosition) {

                viewHolder.waveLayout.setVisibility(View.GONE);

                viewHolder.playLayout.setVisibility(View.GONE);
                viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_black));
                viewHolder.translationView.setTextColor(context.getResources().getColor(R.color.text_grey));
            }
        }

        return view;
    }

    public void removeItem(int index) {
        // Removing shifts every later item down one place, which also flips each one's position
        // parity and so its speaker.
        talks.remove(index);
    }

    public void setCountdownSeconds(int countTime) {
        // Read only when the active student row is next bound, so the owner must notify for the
        // shown countdown to change.
        countdownSeconds = countTime;
    }

    public void setPlayingPosition(int playerIng) {
        // Takes effect on the next getView after the owner notifies the list.
        this.playingPosition = playerIng;
    }

    class TalkHolder {

        CardView cardView;
        ImageView avatarView;
        TextView nameView;

        FrameLayout waveLayout;
        LinearLayout toolLayout;
        ImageView recordButton;
        TextView countDownView;
        WaveLineView waveLine;

        FrameLayout playLayout;
        ImageView robotWaveView;
        TextView translationView;
    }

}
