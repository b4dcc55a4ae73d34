package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

/**
 * 试题视图管理
 */
public class QuestionViewBinder {

    /**
     * This is the map key for the stored answer. Its value is expected to be "0" to "4" as a
     * string or as a value whose text matches.
     */
    private static final String OPT = "op";

    /**
     * This holder serves sentence-choice rows: a code, a play button and four radio options in one
     * group.
     */
    static class ListenChoiceSimpleHolder extends BaseQuestionHolder {
        TextView codeText;
        ImageView listenButton;
        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;
        ListenChoiceSimpleHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenButton = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Like ListenChoiceSimpleHolder, plus a question text view. It is used for word-choice rows.
     */
    static class ListenQuestionHolder extends BaseQuestionHolder {
        TextView codeText, questionText;
        ImageView listenButton;
        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;
        ListenQuestionHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            listenButton = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 听音选图，选择答案
     */
    static void bindListenSelectImage(final Context context,
                                      final ExamPagerActivity activity,
                                      final ListenImageChoiceHolder listenSelectImageHolder,
                                      final int position,
                                      final Map<String, Object> data) {

        // The same bottom-layout call is made first in every bind method, before any fields are
        // filled.
        showOnlyChild(listenSelectImageHolder.bottomLayout, null);

        // When "code" is absent, the concatenation still runs and shows its text followed by "、".
        listenSelectImageHolder.codeText.setText(data.get("code") + "、");
        listenSelectImageHolder.codeText.setVisibility(View.VISIBLE);
        listenSelectImageHolder.questionText.setText("" + data.get("qname"));

        listenSelectImageHolder.questionIdText.setVisibility(View.VISIBLE);
        // The id must be present and stored as a Double, or the cast or intValue() throws. The
        // fraction is dropped, so 1234.0 shows as "试题编号：1234".
        Double d = (Double) data.get("id");
        listenSelectImageHolder.questionIdText.setText("试题编号：" + d.intValue());

        String value;
        // Only the row at activity.selectedIndex shows the animated button; every other row is
        // reset to the static image. This matters because holders are reused across positions.
        if (position == activity.selectedIndex) {
            listenSelectImageHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // The cast holds only while play_anim_btn is an AnimationDrawable resource. The
            // drawable is read back after setImageResource so that the started instance is the one
            // on screen.
            AnimationDrawable drawable = (AnimationDrawable) listenSelectImageHolder.listenImage.getDrawable();
            drawable.start();
        } else {
            listenSelectImageHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }

        // 听力按钮点击事件
        listenSelectImageHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler captures this bind's position and data, so every rebind must replace
                // it.
                requestPlayAuth(context, activity, position, data);
            }
        });

        // String concatenation turns a non-String value into its text before the blank test.
        value = "" + data.get("option1");
        if (!TextUtils2.isBlank(value)) {
            listenSelectImageHolder.firstOptionLayout.setVisibility(View.VISIBLE);
            // The image is loaded only when buildWebUrl returns a non-blank URL. Otherwise the
            // view keeps its current image.
            String url = ApiEndpoints.buildWebUrl(value);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(listenSelectImageHolder.firstOptionImage);
            }
            // The image options are separate buttons, so each click sets all four check states
            // explicitly. This leaves exactly one option checked.
            listenSelectImageHolder.firstOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenSelectImageHolder.firstOption.setChecked(true);
                    listenSelectImageHolder.secondOption.setChecked(false);
                    listenSelectImageHolder.thirdOption.setChecked(false);
                    listenSelectImageHolder.fourthOption.setChecked(false);
                    // The strings "1" to "4" stored here are the same values the OPT switch below
                    // reads back.
                    activity.recordAnswer(data, position, "1"); // 记录答案
                }
            });
        } else {
            // A blank option hides its whole layout. The click listener set by an earlier bind is
            // left in place.
            listenSelectImageHolder.firstOptionLayout.setVisibility(View.GONE);
        }

        value = "" + data.get("option2");
        if (!TextUtils2.isBlank(value)) {
            listenSelectImageHolder.secondOptionLayout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(value);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(listenSelectImageHolder.secondOptionImage);
            }
            listenSelectImageHolder.secondOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenSelectImageHolder.firstOption.setChecked(false);
                    listenSelectImageHolder.secondOption.setChecked(true);
                    listenSelectImageHolder.thirdOption.setChecked(false);
                    listenSelectImageHolder.fourthOption.setChecked(false);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            listenSelectImageHolder.secondOptionLayout.setVisibility(View.GONE);
        }


        value = "" + data.get("option3");
        if (!TextUtils2.isBlank(value)) {
            listenSelectImageHolder.thirdOptionLayout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(value);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(listenSelectImageHolder.thirdOptionImage);
            }
            listenSelectImageHolder.thirdOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenSelectImageHolder.firstOption.setChecked(false);
                    listenSelectImageHolder.secondOption.setChecked(false);
                    listenSelectImageHolder.thirdOption.setChecked(true);
                    listenSelectImageHolder.fourthOption.setChecked(false);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            listenSelectImageHolder.thirdOptionLayout.setVisibility(View.GONE);
        }


        value = "" + data.get("option4");
        if (!TextUtils2.isBlank(value)) {
            listenSelectImageHolder.fourthOptionLayout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(value);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(listenSelectImageHolder.fourthOptionImage);
            }
            listenSelectImageHolder.fourthOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenSelectImageHolder.firstOption.setChecked(false);
                    listenSelectImageHolder.secondOption.setChecked(false);
                    listenSelectImageHolder.thirdOption.setChecked(false);
                    listenSelectImageHolder.fourthOption.setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            listenSelectImageHolder.fourthOptionLayout.setVisibility(View.GONE);
        }

        value = "" + data.get(OPT);
        // "1" to "4" match the strings passed to recordAnswer. "0" clears the group. Any other
        // value, including a missing key, leaves the check state as the reused view had it.
        switch (value) {
            case "1":
                listenSelectImageHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenSelectImageHolder.secondOption.setChecked(true);
                break;
            case "3":
                listenSelectImageHolder.thirdOption.setChecked(true);
                break;
            case "4":
                listenSelectImageHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenSelectImageHolder.answerGroup.clearCheck();
                break;
            default:
                break;
        }

    }

    /**
     * 听音选句，选择答案
     */
    static void bindListenSelectSentence(final Context context, final ExamPagerActivity activity, final ListenChoiceSimpleHolder listenSelectSentenceHolder,
                                         final int position, final Map<String, Object> data) {
        showOnlyChild(listenSelectSentenceHolder.bottomLayout, null);
        listenSelectSentenceHolder.codeText.setText(data.get("code") + "、");
        listenSelectSentenceHolder.codeText.setVisibility(View.VISIBLE);
        listenSelectSentenceHolder.questionIdText.setVisibility(View.VISIBLE);
        // The id must be a non-null Double. For example, 57.0 is shown as "试题编号：57".
        Double d = (Double) data.get("id");
        listenSelectSentenceHolder.questionIdText.setText("试题编号：" + d.intValue());
        String value;
        // Only the selected row animates. The others are reset so that a reused view does not keep
        // playing.
        if (position == activity.selectedIndex) {
            listenSelectSentenceHolder.listenButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenSelectSentenceHolder.listenButton.getDrawable();
            drawable.start();
        } else {
            listenSelectSentenceHolder.listenButton.setImageResource(R.mipmap.playbtn_02);
        }
        // 听力按钮点击事件
        listenSelectSentenceHolder.listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPlayAuth(context, activity, position, data);
            }
        });
        value = "" + data.get("option1");
        if (!TextUtils2.isBlank(value)) {
            listenSelectSentenceHolder.firstOption.setText("A. " + value);
            listenSelectSentenceHolder.firstOption.setVisibility(View.VISIBLE);
            // The button is checked explicitly before recording. The RadioGroup then keeps only
            // this option checked.
            listenSelectSentenceHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            // The listener is cleared as well as the view being hidden, so a reused view cannot
            // record an answer for an option this question lacks.
            listenSelectSentenceHolder.firstOption.setVisibility(View.GONE);
            listenSelectSentenceHolder.firstOption.setOnClickListener(null);
        }
        value = "" + data.get("option2");
        if (!TextUtils2.isBlank(value)) {
            listenSelectSentenceHolder.option2Button.setText("B. " + value);
            listenSelectSentenceHolder.option2Button.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            listenSelectSentenceHolder.option2Button.setVisibility(View.GONE);
            listenSelectSentenceHolder.option2Button.setOnClickListener(null);
        }
        value = "" + data.get("option3");
        if (!TextUtils2.isBlank(value)) {
            listenSelectSentenceHolder.option3Button.setText("C. " + value);
            listenSelectSentenceHolder.option3Button.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            listenSelectSentenceHolder.option3Button.setVisibility(View.GONE);
            listenSelectSentenceHolder.option3Button.setOnClickListener(null);
        }
        value = "" + data.get("option4");
        if (!TextUtils2.isBlank(value)) {
            listenSelectSentenceHolder.fourthOption.setText("D. " + value);
            listenSelectSentenceHolder.fourthOption.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.fourthOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            listenSelectSentenceHolder.fourthOption.setVisibility(View.GONE);
            listenSelectSentenceHolder.fourthOption.setOnClickListener(null);
        }
        value = "" + data.get(OPT);
        // "1" to "4" match the strings passed to recordAnswer. "0" clears the group. Any other
        // value leaves the check state unchanged.
        switch (value) {
            case "1":
                listenSelectSentenceHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenSelectSentenceHolder.option2Button.setChecked(true);
                break;
            case "3":
                listenSelectSentenceHolder.option3Button.setChecked(true);
                break;
            case "4":
                listenSelectSentenceHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenSelectSentenceHolder.answerGroup.clearCheck();
                break;
            default:
                break;
        }
    }


    /**
     * 听词选择词，选择答案
     */
    static void bindListenSelectWord(final Context context, final ExamPagerActivity activity, final ListenQuestionHolder listenSelectWordHolder,
                                     final int position, final Map<String, Object> data) {
        showOnlyChild(listenSelectWordHolder.bottomLayout, null);
        listenSelectWordHolder.codeText.setText(data.get("code") + "、");
        listenSelectWordHolder.codeText.setVisibility(View.VISIBLE);
        // The question text here comes from "sname", while the image variant uses "qname".
        listenSelectWordHolder.questionText.setText("" + data.get("sname"));
        listenSelectWordHolder.questionIdText.setVisibility(View.VISIBLE);
        // The id must be a non-null Double. intValue() truncates, so 9.0 becomes 9.
        Double d = (Double) data.get("id");
        listenSelectWordHolder.questionIdText.setText("试题编号：" + d.intValue());
        String value;
        // Only the selected row animates. The others are reset so that a reused view does not keep
        // playing.
        if (position == activity.selectedIndex) {
            listenSelectWordHolder.listenButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenSelectWordHolder.listenButton.getDrawable();
            drawable.start();
        } else {
            listenSelectWordHolder.listenButton.setImageResource(R.mipmap.playbtn_02);
        }
        // 听力按钮点击事件
        listenSelectWordHolder.listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPlayAuth(context, activity, position, data);
            }
        });
        value = "" + data.get("option1");
        if (!TextUtils2.isBlank(value)) {
            listenSelectWordHolder.firstOption.setText("A. " + value);
            listenSelectWordHolder.firstOption.setVisibility(View.VISIBLE);
            // The button is checked before recording, and the group unchecks the others.
            listenSelectWordHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            // The listener is cleared along with hiding, so a reused view cannot record a stale
            // option.
            listenSelectWordHolder.firstOption.setVisibility(View.GONE);
            listenSelectWordHolder.firstOption.setOnClickListener(null);
        }
        value = "" + data.get("option2");
        if (!TextUtils2.isBlank(value)) {
            listenSelectWordHolder.option2Button.setText("B. " + value);
            listenSelectWordHolder.option2Button.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            listenSelectWordHolder.option2Button.setVisibility(View.GONE);
            listenSelectWordHolder.option2Button.setOnClickListener(null);
        }
        value = "" + data.get("option3");
        if (!TextUtils2.isBlank(value)) {
            listenSelectWordHolder.option3Button.setText("C. " + value);
            listenSelectWordHolder.option3Button.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            listenSelectWordHolder.option3Button.setVisibility(View.GONE);
            listenSelectWordHolder.option3Button.setOnClickListener(null);
        }
        value = "" + data.get("option4");
        if (!TextUtils2.isBlank(value)) {
            listenSelectWordHolder.fourthOption.setText("D. " + value);
            listenSelectWordHolder.fourthOption.setVisibility(View.VISIBLE);
            listenSelectWordHolder.fourthOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            listenSelectWordHolder.fourthOption.setVisibility(View.GONE);
            listenSelectWordHolder.fourthOption.setOnClickListener(null);
        }
        value = "" + data.get(OPT);
        // "1" to "4" match the strings passed to recordAnswer. "0" clears the group. Any other
        // value leaves the check state unchanged.
        switch (value) {
            case "1":
                listenSelectWordHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenSelectWordHolder.option2Button.setChecked(true);
                break;
            case "3":
                listenSelectWordHolder.option3Button.setChecked(true);
                break;
            case "4":
                listenSelectWordHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenSelectWordHolder.answerGroup.clearCheck();
                break;
            default:
                break;
        }

    }

    /**
     * This holder serves dialogue rows. It adds a number view for the outer code, while codeText
     * shows the nested item code.
     */
    static class ListenChoiceFourHolder extends BaseQuestionHolder {
        TextView numberText;
        TextView questionText, codeText;
        ImageView listenButton;
        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;
        ListenChoiceFourHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            listenButton = (ImageView) itemView.findViewById(R.id.questionListen);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }


    /**
     * 听对话，选择答案
     */
    static void bindListenTalk(final Context context, final ExamPagerActivity activity, final ListenChoiceFourHolder listenTalkHolder,
                               final int position, final Map<String, Object> data) {
        showOnlyChild(listenTalkHolder.bottomLayout, null);
        // The outer "code" appears in full-width parentheses, for example 3 shows as "（3）".
        listenTalkHolder.numberText.setText("（"+data.get("code") + "）");
        String value;
        listenTalkHolder.questionIdText.setVisibility(View.VISIBLE);
        // The id must be a non-null Double. intValue() truncates the value before display.
        Double d = (Double) data.get("id");
        listenTalkHolder.questionIdText.setText("试题编号：" + d.intValue());
        // Only the selected row animates. The others are reset so that a reused view does not keep
        // playing.
        if (position == activity.selectedIndex) {
            listenTalkHolder.listenButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenTalkHolder.listenButton.getDrawable();
            drawable.start();
        }else{
            listenTalkHolder.listenButton.setImageResource(R.mipmap.playbtn_02);
        }
        // 听力按钮点击事件
        listenTalkHolder.listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPlayAuth(context, activity, position, data);
            }
        });

        // Option text and labels come from the nested "itemQuestion" map, but answers are recorded
        // against the outer data and position. When this map is absent, the question code, text
        // and all four options keep whatever the reused view last showed.
        Map itemQuestionMap = (Map) data.get("itemQuestion");
        if( itemQuestionMap != null ){
            // Both the item code and the question text get the "、" suffix appended.
            listenTalkHolder.codeText.setText(itemQuestionMap.get("itemCode") + "、");
            listenTalkHolder.questionText.setText(itemQuestionMap.get("sname") + "、");
            value = "" + itemQuestionMap.get("option1");
            if (!TextUtils2.isBlank(value)) {
                listenTalkHolder.firstOption.setText("A. " + value);
                listenTalkHolder.firstOption.setVisibility(View.VISIBLE);
                // The button is checked before recording, and the group unchecks the others.
                listenTalkHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        // The outer data is recorded, not itemQuestionMap. The OPT value read
                        // below therefore reflects this choice.
                        activity.recordAnswer(data, position, "1");
                    }
                });
            } else {
                // The listener is cleared along with hiding, so a reused view cannot record a
                // stale option.
                listenTalkHolder.firstOption.setVisibility(View.GONE);
                listenTalkHolder.firstOption.setOnClickListener(null);
            }
            value = "" + itemQuestionMap.get("option2");
            if (!TextUtils2.isBlank(value)) {
                listenTalkHolder.option2Button.setText("B. " + value);
                listenTalkHolder.option2Button.setVisibility(View.VISIBLE);
                listenTalkHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(data, position, "2");
                    }
                });
            } else {
                listenTalkHolder.option2Button.setVisibility(View.GONE);
                listenTalkHolder.option2Button.setOnClickListener(null);
            }
            value = "" + itemQuestionMap.get("option3");
            if (!TextUtils2.isBlank(value)) {
                listenTalkHolder.option3Button.setText("C. " + value);
                listenTalkHolder.option3Button.setVisibility(View.VISIBLE);
                listenTalkHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(data, position, "3");
                    }
                });
            } else {
                listenTalkHolder.option3Button.setVisibility(View.GONE);
                listenTalkHolder.option3Button.setOnClickListener(null);
            }
            value = "" + itemQuestionMap.get("option4");
            if (!TextUtils2.isBlank(value)) {
                listenTalkHolder.fourthOption.setText("D. " + value);
                listenTalkHolder.fourthOption.setVisibility(View.VISIBLE);
                listenTalkHolder.fourthOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(data, position, "4");
                    }
                });
            } else {
                listenTalkHolder.fourthOption.setVisibility(View.GONE);
                listenTalkHolder.fourthOption.setOnClickListener(null);
            }
        }

        // The answer key is read from the outer data, the same map that recordAnswer receives, not
        // from itemQuestionMap.
        value = "" + data.get(OPT);
        // "1" to "4" match the strings passed to recordAnswer. "0" clears the group. Any other
        // value leaves the check state unchanged.
        switch (value) {
            case "1":
                listenTalkHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenTalkHolder.option2Button.setChecked(true);
                break;
            case "3":
                listenTalkHolder.option3Button.setChecked(true);
                break;
            case "4":
                listenTalkHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenTalkHolder.answerGroup.clearCheck();
                break;
            default:
                break;
        }
    }

}
