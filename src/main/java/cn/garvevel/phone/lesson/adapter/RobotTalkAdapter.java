/*
 * Lays out a robot-and-student dialogue in a ListView, alternating speakers by row position.
 * playingPosition marks the active line. An active robot row shows an animated wave loaded through
 * Glide. An active student row turns green, shows a countdown, and wires its tool and wave views
 * to the host's startRecording and stopRecordingAndSave. Every other row is reset to the plain
 * white style. The student avatar is fetched once from a web URL built from the session member id
 * and then cached in avatarBitmap for later rows. The list-changing methods and setters do not
 * notify, so the caller must refresh the list.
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
import cn.garvevel.phone.page.study_v4.lesson.StudyLessonRobotTalk;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TextUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RobotTalkAdapter extends BaseAdapter {
    /**
     * Stays null until the first successful avatar load. After that, every student row uses it
     * directly.
     */
    private Bitmap avatarBitmap;

    /**
     * Owned by the adapter and created empty in the constructor. getItems exposes it by reference.
     */
    private List<Map<String, Object>> items = null;

    private Context context;
    private Activity activity;
    private StudyLessonRobotTalk host;

    private LorsaNoUtils evalUtils;

    /**
     * -1 means no line is active.
     */
    private int playingPosition = -1;
    /**
     * Shown in the active student row. setCountDown changes it, and the next bind displays it.
     */
    private int countDownSeconds = 10;

    public RobotTalkAdapter(Context context, Activity mActivity, StudyLessonRobotTalk mStudyLessonRobotTalk) {
        this.items = new ArrayList<>();
        this.context = context;
        this.activity = mActivity;
        this.host = mStudyLessonRobotTalk;
    }

    public void addItem(Map<String,Object> product) {
        this.items.add(product);
    }

    public void addItems(List<Map<String,Object>> subList) {
        this.items.addAll(subList);
    }

    public void addItemFirst(Map<String,Object> product) {
        this.items.add(0,product);
    }

    public void clear() {
        this.items.clear();
    }

    public List<Map<String,Object>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Map<String,Object> getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        RobotTalkHolder holder;
        // Holders are cached as view tags, so recycled rows skip the view lookups.
        if (convertView == null) {
            holder = new RobotTalkHolder();
            view = View.inflate(this.context, R.layout.study_lesson_robot_talk_item_v4, null);
            holder.cardView = (CardView)view.findViewById(R.id.mCardView);
            holder.avatar = (ImageView)view.findViewById(R.id.avatar);
            holder.snameText = (TextView)view.findViewById(R.id.sname);
            holder.translationText = (TextView)view.findViewById(R.id.translation);
            holder.waveLayout = (FrameLayout)view.findViewById(R.id.waveLay);
            holder.waveLine = (WaveLineView) view.findViewById(R.id.mWaveLineView);
            holder.toolLayout = (LinearLayout)view.findViewById(R.id.toolLay);
            holder.recordButton = (ImageView)view.findViewById(R.id.toRecord);
            holder.countDownText = (TextView)view.findViewById(R.id.countDown);
            holder.playLayout = (FrameLayout)view.findViewById(R.id.playLay);
            holder.robotWave = (ImageView)view.findViewById(R.id.robotWave);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RobotTalkHolder) view.getTag();
        }

        final Map<String, Object> item = items.get(position);
        if(item != null){
            holder.snameText.setText(""+item.get("sname"));
            holder.translationText.setText(""+item.get("translation"));

            // odd rows are spoken by the robot, even rows by the student
            if( (position + 1) % 2 != 0){
                holder.avatar.setImageResource(R.mipmap.ic_avatar_robot);
                // The active robot line shows the play area with the wave animation and hides the
                // recording area.
                if(position == this.playingPosition){
                    holder.playLayout.setVisibility(View.VISIBLE);
                    holder.waveLayout.setVisibility(View.GONE);

                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.snameText.setTextColor(context.getResources().getColor(R.color.text_black));
                    holder.translationText.setTextColor(context.getResources().getColor(R.color.text_grey));

                    Glide.with(context).load(R.mipmap.ic_wave_anim).into(holder.robotWave);
                }
            }else{
                // The same URL is built for every student row because it depends only on the
                // logged-in member id.
                String avatarUrl = ApiEndpoints.buildWebUrl("mkupload/student/avatar/"+ BaseApplication.getInstance().session.getMemberInfo().getId()+".png");
                // While no bitmap is cached, the default avatar is shown at once and a request is
                // started. The request skips the memory and disk caches and circle-crops the
                // result. Until one request succeeds, each student row that is bound starts its
                // own request.
                if (this.avatarBitmap == null){
                    holder.avatar.setImageResource(R.mipmap.ic_avatar);
                    // An effectively final copy of the holder, so the anonymous target can capture
                    // it.
                    RobotTalkHolder finalHolder = holder;
                    Glide.with(context).asBitmap().load(avatarUrl).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(R.mipmap.ic_avatar).error(R.mipmap.ic_avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Caching the bitmap makes later binds take the else branch without
                            // another network load.
                            avatarBitmap = resource;
                            finalHolder.avatar.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            // On failure the default avatar is restored.
                            finalHolder.avatar.setImageResource(R.mipmap.ic_avatar);
                        }
                    });
                }else{
                    holder.avatar.setImageBitmap(this.avatarBitmap);
                }

                // The active student line shows the wave and tool layouts, turns the card green
                // with white text, and shows the current countdown.
                if(position == this.playingPosition){
                    holder.waveLayout.setVisibility(View.VISIBLE);
                    holder.waveLine.setVisibility(View.VISIBLE);
                    holder.toolLayout.setVisibility(View.VISIBLE);
                    holder.playLayout.setVisibility(View.GONE);

                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                    holder.snameText.setTextColor(context.getResources().getColor(R.color.white));
                    holder.translationText.setTextColor(context.getResources().getColor(R.color.white));
                    holder.countDownText.setText(""+countDownSeconds);

                    // An effectively final copy of the holder, captured by both listeners below.
                    RobotTalkHolder clickHolder = holder;
                    holder.toolLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String sname = ""+item.get("sname");
                            // Recording does not start for a blank sentence.
                            if(TextUtils2.isBlank(sname)){
                                return;
                            }

                            host.startRecording(item,clickHolder.toolLayout,clickHolder.waveLine);
                        }
                    });

                    holder.waveLine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Wave taps are ignored while the tool layout is visible. Stopping and
                            // saving goes ahead only once that layout has been hidden.
                            if(clickHolder.toolLayout.getVisibility() == View.VISIBLE){
                                return;
                            }
                            host.stopRecordingAndSave(item,clickHolder.toolLayout,clickHolder.waveLine);
                        }
                    });
                }
            }

            // Any row that is not active, robot or student, has its wave and play areas hidden and
            // its white card and text colours restored. This undoes active styling left on a
            // recycled view.
            if(position != playingPosition){
                holder.waveLayout.setVisibility(View.GONE);
                holder.playLayout.setVisibility(View.GONE);

                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                holder.snameText.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.translationText.setTextColor(context.getResources().getColor(R.color.text_grey));
            }
        }

        return view;
    }

    public void removeItem(int index){
        // Like the other list changes, this does not notify the ListView.
        this.items.remove(index);
    }

    public void setCountDown(int countTime){
        this.countDownSeconds = countTime;
    }

    public void setPlayingPosition(int pos){
        // Takes effect only when the caller refreshes the list.
        this.playingPosition = pos;
    }

    /**
     * Caches one row's views. recordButton is looked up but not used in getView.
     */
    class RobotTalkHolder{
        CardView cardView;
        ImageView avatar ;
        TextView snameText;
        TextView translationText;

        FrameLayout waveLayout;
        WaveLineView waveLine;
        LinearLayout toolLayout;

        ImageView recordButton;
        TextView countDownText;

        FrameLayout playLayout;
        ImageView robotWave;
    }
}
