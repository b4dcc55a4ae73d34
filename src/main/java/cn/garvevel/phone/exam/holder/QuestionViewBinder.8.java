package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

/**
 * 试题详情页面中各种题型试题的ListItem Holder以及对应的Holder初始化方法
 */

public class QuestionViewBinder {

    /*听力列表 start*/

    /**
     * 听力判断题的Holder，含两个选项
     */
    static class ListenChoiceTwoHolder extends BaseQuestionHolder {
        /**
         * Holder fields mirror ids in the row layout; a layout missing one of these ids leaves the
         * field null and the bind methods fail on first use.
         */
        TextView numberText;
        ImageView listenImage;
        TextView codeText;
        TextView question;
        RadioGroup answerGroup;
        RadioButton firstOption;
        RadioButton option2;

        ListenChoiceTwoHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
        }
    }

    /**
     * 听力简答题的Holder，含子题及四个选项
     */
    static class ListenAltChoiceFourHolder extends BaseQuestionHolder {
        TextView numberText;
        ImageView listenImage;
        TextView codeText;
        TextView question;
        RadioGroup answerGroup;
        RadioButton firstOption;
        RadioButton option2;
        RadioButton option3;
        RadioButton fourthOption;

        ListenAltChoiceFourHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 听力问答题的Holder
     */
    static class ListenQuestionAltHolder extends BaseQuestionHolder {
        /**
         * This holder has no numberText, so quiz rows show their number only through codeText.
         */
        TextView codeText;
        TextView question;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton firstOption;
        RadioButton option2;
        RadioButton option3;
        RadioButton fourthOption;

        ListenQuestionAltHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 听力选择题的Holder
     */
    static class ListenChoiceHolder2 extends BaseQuestionHolder {
        /**
         * This holder has no question text view; choice rows show only the code, the play button
         * and the options.
         */
        TextView codeText;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton firstOption;
        RadioButton option2;
        RadioButton option3;
        RadioButton fourthOption;

        ListenChoiceHolder2(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 听力选择题的初始化
     */
    static void bindListenChoice(final Context context, final ExamPagerActivity activity,
                                 final ListenChoiceHolder2 listenChoiceHolder2,
                                 final int position, final Map<String, Object> itemData) {
        // Passing null is taken to show no bottom panel child for this listening row.
        showOnlyChild(listenChoiceHolder2.bottomLayout, null);
        //显示当前题目编号
        listenChoiceHolder2.codeText.setText(itemData.get("code") + "、");
        listenChoiceHolder2.codeText.setVisibility(View.VISIBLE);

        // Only the row at activity.selectedIndex animates; every other row is reset to the still
        // icon, since holders are reused across positions.
        if (position == activity.selectedIndex) {
            // 当前播放的题目显示播放动画
            listenChoiceHolder2.listenImage.setImageResource(R.drawable.play_anim_btn);
            // The cast relies on play_anim_btn being an animation-list drawable; changing that
            // resource to another drawable type throws ClassCastException here.
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) listenChoiceHolder2.listenImage.getDrawable();
            animationDrawable.start();
        } else {
            listenChoiceHolder2.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        // 监听按钮点击事件
        listenChoiceHolder2.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The query string is joined without URL encoding, so the enAudio path and userId
                // are sent exactly as stored; a path with spaces or '&' reaches the server
                // altered.
                final String filePath = ApiEndpoints.buildApiUrl("download/playMP3") +
                        "?userId=" + HttpConfig.userId + "&filePath=" + itemData.get("enAudio");
                playAudioUrl(context, activity, position, itemData, filePath);
            }
        });
        listenChoiceHolder2.questionIdText.setVisibility(View.VISIBLE);
        // The id arrives as a Double, so it is cast and truncated with intValue(); a missing id
        // throws NullPointerException and any other numeric type throws ClassCastException,
        // failing the whole bind.
        listenChoiceHolder2.questionIdText.setText("试题编号：" + ((Double) itemData.get("id")).intValue());

        // 对四个选项，根据值是否为空的情况，进行布局，
        String option = itemData.get("option1") + "";
        if (!TextUtils2.isBlank(option)) {
            listenChoiceHolder2.firstOption.setText("A. " + option);
            listenChoiceHolder2.firstOption.setVisibility(View.VISIBLE);
            listenChoiceHolder2.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    // Option numbers "1" to "4" match the "op" codes checked below, so a recorded
                    // answer comes back checked on the next bind.
                    activity.recordAnswer(itemData, position, "1");
                }
            });
        } else {
            listenChoiceHolder2.firstOption.setVisibility(View.GONE);
            // Removing the listener on hidden buttons keeps a recycled row from recording an
            // answer for a question it no longer shows.
            listenChoiceHolder2.firstOption.setOnClickListener(null);
        }
        option = itemData.get("option2") + "";
        if (!TextUtils2.isBlank(option)) {
            listenChoiceHolder2.option2.setText("B. " + option);
            listenChoiceHolder2.option2.setVisibility(View.VISIBLE);
            listenChoiceHolder2.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "2");
                }
            });
        } else {
            listenChoiceHolder2.option2.setVisibility(View.GONE);
            listenChoiceHolder2.option2.setOnClickListener(null);
        }
        option = itemData.get("option3") + "";
        if (!TextUtils2.isBlank(option)) {
            listenChoiceHolder2.option3.setText("C. " + option);
            listenChoiceHolder2.option3.setVisibility(View.VISIBLE);
            listenChoiceHolder2.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "3");
                }
            });
        } else {
            listenChoiceHolder2.option3.setVisibility(View.GONE);
            listenChoiceHolder2.option3.setOnClickListener(null);
        }
        option = itemData.get("option4") + "";
        if (!TextUtils2.isBlank(option)) {
            listenChoiceHolder2.fourthOption.setText("D. " + option);
            listenChoiceHolder2.fourthOption.setVisibility(View.VISIBLE);
            listenChoiceHolder2.fourthOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "4");
                }
            });
        } else {
            listenChoiceHolder2.fourthOption.setVisibility(View.GONE);
            listenChoiceHolder2.fourthOption.setOnClickListener(null);
        }

        //回显答案
        String op = itemData.get("op") + "";
        switch (op) {
            case "1":
                listenChoiceHolder2.firstOption.setChecked(true);
                break;
            case "2":
                listenChoiceHolder2.option2.setChecked(true);
                break;
            case "3":
                listenChoiceHolder2.option3.setChecked(true);
                break;
            case "4":
                listenChoiceHolder2.fourthOption.setChecked(true);
                break;
            // "0" is the unanswered value: the group is cleared so a recycled row does not keep a
            // choice from the question it showed before.
            case "0":
                listenChoiceHolder2.answerGroup.clearCheck();
                break;
            default:
        }
    }

    /**
     * 听力简答题的初始化
     */
    static void bindListenEssay(final Context context, final ExamPagerActivity activity,
                                final ListenAltChoiceFourHolder listenEssayHolder1,
                                final int position, final Map<String, Object> itemData) {
        showOnlyChild(listenEssayHolder1.bottomLayout, null);
        //显示当前题目编号
        listenEssayHolder1.numberText.setText("（" + itemData.get("code") + "）");
        listenEssayHolder1.questionIdText.setVisibility(View.VISIBLE);
        listenEssayHolder1.questionIdText.setText("试题编号：" + ((Double) itemData.get("id")).intValue());

        if (position == activity.selectedIndex) {
            // 当前播放的题目显示播放动画
            listenEssayHolder1.listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) listenEssayHolder1.listenImage.getDrawable();
            animationDrawable.start();
        } else {
            listenEssayHolder1.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        // 监听按钮点击事件
        listenEssayHolder1.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Essay, judge and quiz rows go through playListenCombined, while the plain choice
                // row builds its own download URL and calls playAudioUrl.
                playListenCombined(context, activity, position, itemData);
            }
        });

        // 子题
        Map<String, Object> questionObj = (Map<String, Object>) itemData.get("itemQuestion");
        if (questionObj != null) {
            listenEssayHolder1.codeText.setText(questionObj.get("itemCode") + "、");
            listenEssayHolder1.question.setText(questionObj.get("sname") + "、");
            // 对四个选项，根据值是否为空的情况，进行布局，
            String option = questionObj.get("option1") + "";
            if (!TextUtils2.isBlank(option)) {
                listenEssayHolder1.firstOption.setText("A. " + option);
                listenEssayHolder1.firstOption.setVisibility(View.VISIBLE);
                listenEssayHolder1.firstOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(itemData, position, "1");
                    }
                });
            } else {
                listenEssayHolder1.firstOption.setVisibility(View.GONE);
                listenEssayHolder1.firstOption.setOnClickListener(null);
            }
            option = questionObj.get("option2") + "";
            if (!TextUtils2.isBlank(option)) {
                listenEssayHolder1.option2.setText("B. " + option);
                listenEssayHolder1.option2.setVisibility(View.VISIBLE);
                listenEssayHolder1.option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(itemData, position, "2");
                    }
                });
            } else {
                listenEssayHolder1.option2.setVisibility(View.GONE);
                listenEssayHolder1.option2.setOnClickListener(null);
            }
            option = questionObj.get("option3") + "";
            if (!TextUtils2.isBlank(option)) {
                listenEssayHolder1.option3.setText("C. " + option);
                listenEssayHolder1.option3.setVisibility(View.VISIBLE);
                listenEssayHolder1.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(itemData, position, "3");
                    }
                });
            } else {
                listenEssayHolder1.option3.setVisibility(View.GONE);
                listenEssayHolder1.option3.setOnClickListener(null);
            }
            option = questionObj.get("option4") + "";
            if (!TextUtils2.isBlank(option)) {
                listenEssayHolder1.fourthOption.setText("D. " + option);
                listenEssayHolder1.fourthOption.setVisibility(View.VISIBLE);
                listenEssayHolder1.fourthOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(itemData, position, "4");
                    }
                });
            } else {
                listenEssayHolder1.fourthOption.setVisibility(View.GONE);
                listenEssayHolder1.fourthOption.setOnClickListener(null);
            }
            //回显答案
            String op = itemData.get("op") + "";
            switch (op) {
                case "1":
                    listenEssayHolder1.firstOption.setChecked(true);
                    break;
                case "2":
                    listenEssayHolder1.option2.setChecked(true);
                    break;
                case "3":
                    listenEssayHolder1.option3.setChecked(true);
                    break;
                case "4":
                    listenEssayHolder1.fourthOption.setChecked(true);
                    break;
                case "0":
                    listenEssayHolder1.answerGroup.clearCheck();
                    break;
                default:
            }
        }
    }

    /**
     * 听力判断题的初始化
     */
    static void bindListenJudge(final Context context, final ExamPagerActivity activity,
                                final ListenChoiceTwoHolder listenJudgeHolder,
                                final int position, final Map<String, Object> itemData) {
        showOnlyChild(listenJudgeHolder.bottomLayout, null);
        //显示当前题目编号
        listenJudgeHolder.numberText.setText("（" + itemData.get("code") + "）");
        listenJudgeHolder.questionIdText.setVisibility(View.VISIBLE);
        listenJudgeHolder.questionIdText.setText("试题编号：" + ((Double) itemData.get("id")).intValue());

        if (position == activity.selectedIndex) {
            // 当前播放的题目显示播放动画
            listenJudgeHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) listenJudgeHolder.listenImage.getDrawable();
            animationDrawable.start();
        } else {
            listenJudgeHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        // 监听按钮点击事件
        listenJudgeHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playListenCombined(context, activity, position, itemData);
            }
        });

        // 子题
        Map<String, Object> questionObj = (Map<String, Object>) itemData.get("itemQuestion");
        if (questionObj != null) {
            listenJudgeHolder.codeText.setText(questionObj.get("itemCode") + "、");
            listenJudgeHolder.question.setText(questionObj.get("sname") + "、");
            // 判断题的选项文字不需要设置
            listenJudgeHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "1");
                }
            });
            listenJudgeHolder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "2");
                }
            });
            //回显答案
            String op = itemData.get("op") + "";
            // Codes "3" and "4" fall to the default branch here, since this holder has only two
            // buttons.
            switch (op) {
                case "1":
                    listenJudgeHolder.firstOption.setChecked(true);
                    break;
                case "2":
                    listenJudgeHolder.option2.setChecked(true);
                    break;
                case "0":
                    listenJudgeHolder.answerGroup.clearCheck();
                    break;
                default:
            }
        }
    }

    /**
     * 听力问答题的初始化
     */
    static void bindListenQuiz(final Context context, final ExamPagerActivity activity,
                               final ListenQuestionAltHolder listenQuizHolder,
                               final int position, final Map<String, Object> itemData) {
        showOnlyChild(listenQuizHolder.bottomLayout, null);
        //显示当前题目编号
        listenQuizHolder.codeText.setText(itemData.get("code") + "、");
        listenQuizHolder.codeText.setVisibility(View.VISIBLE);
        // 显示问题
        listenQuizHolder.question.setText(itemData.get("sname") + "");
        listenQuizHolder.questionIdText.setVisibility(View.VISIBLE);
        listenQuizHolder.questionIdText.setText("试题编号：" + ((Double) itemData.get("id")).intValue());

        if (position == activity.selectedIndex) {
            // 当前播放的题目显示播放动画
            listenQuizHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) listenQuizHolder.listenImage.getDrawable();
            animationDrawable.start();
        } else {
            listenQuizHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        // 监听按钮点击事件
        listenQuizHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playListenCombined(context, activity, position, itemData);
            }
        });

        // The same blank-option rule as the choice row applies here: a blank option hides its
        // button and drops its listener.
        String option = itemData.get("option1") + "";
        if (!TextUtils2.isBlank(option)) {
            listenQuizHolder.firstOption.setText("A. " + option);
            listenQuizHolder.firstOption.setVisibility(View.VISIBLE);
            listenQuizHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "1");
                }
            });
        } else {
            listenQuizHolder.firstOption.setVisibility(View.GONE);
            listenQuizHolder.firstOption.setOnClickListener(null);
        }
        option = itemData.get("option2") + "";
        if (!TextUtils2.isBlank(option)) {
            listenQuizHolder.option2.setText("B. " + option);
            listenQuizHolder.option2.setVisibility(View.VISIBLE);
            listenQuizHolder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "2");
                }
            });
        } else {
            listenQuizHolder.option2.setVisibility(View.GONE);
            listenQuizHolder.option2.setOnClickListener(null);
        }
        option = itemData.get("option3") + "";
        if (!TextUtils2.isBlank(option)) {
            listenQuizHolder.option3.setText("C. " + option);
            listenQuizHolder.option3.setVisibility(View.VISIBLE);
            listenQuizHolder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "3");
                }
            });
        } else {
            listenQuizHolder.option3.setVisibility(View.GONE);
            listenQuizHolder.option3.setOnClickListener(null);
        }
        option = itemData.get("option4") + "";
        if (!TextUtils2.isBlank(option)) {
            listenQuizHolder.fourthOption.setText("D. " + option);
            listenQuizHolder.fourthOption.setVisibility(View.VISIBLE);
            listenQuizHolder.fourthOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "4");
                }
            });
        } else {
            listenQuizHolder.fourthOption.setVisibility(View.GONE);
            listenQuizHolder.fourthOption.setOnClickListener(null);
        }
        //回显答案
        String op = itemData.get("op") + "";
        switch (op) {
            case "1":
                listenQuizHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenQuizHolder.option2.setChecked(true);
                break;
            case "3":
                listenQuizHolder.option3.setChecked(true);
                break;
            case "4":
                listenQuizHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenQuizHolder.answerGroup.clearCheck();
                break;
            default:
        }
    }

    /*听力列表 end*/
}
