/*
 * Shows a list of sentences as numbered rows, each laying out its words in a nested, flow-wrapped
 * list. In that list, each word cell other than one with code 0 starts as a blank line that
 * reveals its word when tapped. Binding a row turns the sentence's "sname" text into a list of
 * cell maps (punctuation, word and space cells), caches that list by the sentence text and hands
 * it to the inner FlowWordAdapter. The cell maps are mutable shared state. A tap writes "show"
 * into them, so a revealed word stays revealed whenever the same text is bound again from the
 * cache.
 */
package cn.garvevel.phone.lesson.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.lesson.StudyLessonSenior;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SentenceFlowAdapter extends RecyclerView.Adapter<SentenceFlowAdapter.SentenceHolder> {

    /**
     * Supplies resources, the typeface and the playing flag that the inner adapter checks before
     * revealing a word.
     */
    private StudyLessonSenior lessonPage;
    private List<Map<String, Object>> sentences;
    private Typeface typeface;
    /**
     * Cell lists keyed by the raw sentence text. Two rows with identical text share one list and
     * its map objects, so they also share revealed state.
     */
    private Map<String, List<Map<String, Object>>> flowCache = new HashMap<>();

    public SentenceFlowAdapter(List<Map<String, Object>> mList, StudyLessonSenior mStudyLessonSenior) {
        sentences = mList;
        lessonPage = mStudyLessonSenior;
        typeface = SpanUtils.getTypeface(mStudyLessonSenior);
    }

    /**
     * Installs a fresh FlowLayoutManager and a new FlowWordAdapter over the given cells, replacing
     * whatever the nested list showed before.
     */
    private void layoutFlow(List<Map<String, Object>> sentenceList, RecyclerView mRecyclerView, FlowWordAdapter mFlowAdapter) {

        mRecyclerView.setLayoutManager(new FlowLayoutManager());
        FlowWordAdapter flowAdapter = new FlowWordAdapter(sentenceList);
        mRecyclerView.setAdapter(flowAdapter);
    }

    /**
     * Builds or reuses the cell list for one sentence and puts it into the row's nested list.
     * Example: if token 0 "I" splits into "", "I", "" and token 1 "see." into "", "see", ".", the
     * cells are word I (code 0), space, word see (code 1), punctuation ".", space.
     */
    private void fillFlow(String sname, RecyclerView mRecyclerView, FlowWordAdapter mFlowAdapter) {

        List<Map<String, Object>> cachedList = flowCache.get(sname);
        if (cachedList != null) {
            layoutFlow(cachedList, mRecyclerView, mFlowAdapter);
            return;
        }

        // Splits on single spaces only, so two adjacent spaces yield an empty token, which still
        // adds its own space cell.
        String[] ss = sname.trim().split(" ");

        // 单词列表
        List<Map<String, Object>> sentenceList = new ArrayList<>();

        for (int k = 0; k < ss.length; k++) {

            List<String> sl = TextUtils2.splitPunctuation(ss[k]); // 前标点，单词，后标点

            // A token whose split does not give exactly three parts adds no word or punctuation
            // cells, only the space cell below.
            if (sl.size() == 3) {

                // 单词前的标点
                if (!TextUtils2.isBlank(sl.get(0))) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", sl.get(0));
                    map.put("isPunctuate", true); // 设置为标点
                    sentenceList.add(map);
                }

                // 单词
                Map<String, Object> map = new HashMap<>();
                map.put("name", sl.get(1));
                map.put("isWord", true); // 设置为单词
                // The code is the token index k, not a running word count. The first word has code
                // 0 only when it comes from token 0, and the inner adapter shows that word without
                // a blank.
                map.put("code", k); // 设置单词序号
                sentenceList.add(map);

                // 单词后的标点
                if (!TextUtils2.isBlank(sl.get(2))) {
                    Map<String, Object> trailingPunctuation = new HashMap<>();
                    trailingPunctuation.put("name", sl.get(2));
                    trailingPunctuation.put("isPunctuate", true); // 设置为标点
                    sentenceList.add(trailingPunctuation);
                }
            }

            // Every token, the last one included, ends with a space cell. The inner adapter hides
            // space cells with GONE, so they only separate entries in the list.
            Map<String, Object> map = new HashMap<>();
            map.put("name", "");
            map.put("isSpace", true); // 设置为空格
            sentenceList.add(map);
        }

        // Cached before display, so later binds of the same text skip parsing and reuse these same
        // maps, including any "show" flags written into them.
        flowCache.put(sname, sentenceList);

        // With a null list or adapter, a new layout manager and adapter are installed. Otherwise
        // the existing adapter takes the new list and must be notified here, since setSentences
        // does not notify by itself.
        if (mRecyclerView == null || mFlowAdapter == null) {
            layoutFlow(sentenceList, mRecyclerView, mFlowAdapter);
        } else {
            mFlowAdapter.setSentences(sentenceList);
            mFlowAdapter.notifyDataSetChanged();
        }
    }

    public Map<String, Object> getSentence(int position) {
        return sentences.get(position);
    }

    @Override
    public void onBindViewHolder(SentenceHolder viewHolder, int position) {

        final Map<String, Object> sentence = sentences.get(position);
        if (sentence != null) {
            // The label is 1-based: position 0 shows "1", beside the total number of sentences.
            viewHolder.selectCodeView.setText((position + 1) + "");
            viewHolder.countView.setText(this.sentences.size() + "");
            // String concatenation turns a missing "sname" into the text "null", which is then
            // parsed as a single token.
            fillFlow(sentence.get("sname") + "", viewHolder.flowView, viewHolder.flowAdapter);
        }
    }

    @Override
    public SentenceHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, because the RecyclerView attaches item views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_lesson_senior_item_v4, parent, false);
        return new SentenceHolder(v);
    }

    @Override
    public int getItemCount() {
        return sentences.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class SentenceHolder extends RecyclerView.ViewHolder {
        public TextView selectCodeView;
        public TextView countView;
        public RecyclerView flowView;
        public FlowWordAdapter flowAdapter;

        public SentenceHolder(View itemView) {
            super(itemView);
            selectCodeView = itemView.findViewById(R.id.selectCode);
            countView = itemView.findViewById(R.id.countCode);
            flowView = itemView.findViewById(R.id.mRecyclerView);
        }
    }

    /**
     * Inner adapter over one sentence's cell maps. Its text size depends on how many word cells
     * the list holds and is recomputed whenever the list is replaced.
     */
    class FlowWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Map<String, Object>> sentences;
        private int textSize = 18;

        public FlowWordAdapter(List<Map<String, Object>> sentenceList) {
            super();
            sentences = sentenceList;

            // 设置字号
            int countWord = 0;
            // Only cells flagged isWord are counted; punctuation and space cells do not affect the
            // size.
            for (int k = 0; k < sentenceList.size(); k++) {
                Map<String, Object> sentence = sentenceList.get(k);
                boolean isWord = sentence.get("isWord") != null && (boolean) sentence.get("isWord");
                if (isWord) {
                    countWord++;
                }
            }
            textSize = TextUtil.calcTextSize(countWord);
        }

        /**
         * Removes "code" from word cells; a word cell without a code is bound as a later word,
         * not as the first word.
         */
        public void clearInputs() {
            for (int k = 0; k < sentences.size(); k++) {
                Map<String, Object> sentence = sentences.get(k);
                boolean isWord = sentence.get("isWord") != null && (boolean) sentence.get("isWord");
                if (isWord) {
                    sentence.put("input", "");
                    sentence.put("code", null);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Swaps the list and recomputes the text size without notifying. fillFlow calls
         * notifyDataSetChanged right after this.
         */
        public void setSentences(List<Map<String, Object>> mList) {
            sentences = mList;
            // 设置字号
            int countWord = 0;
            for (int k = 0; k < mList.size(); k++) {
                Map<String, Object> sentence = mList.get(k);
                boolean isWord = sentence.get("isWord") != null && (boolean) sentence.get("isWord");
                if (isWord) {
                    countWord++;
                }
            }
            textSize = TextUtil.calcTextSize(countWord);
        }

        @Override
        public int getItemCount() {
            return sentences.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            WordHolder wordHolder = (WordHolder) holder;
            final TextView myTextView = wordHolder.letterView;
            // Set on every bind, in sp, so a reused holder picks up the size computed for the
            // current list.
            myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            final Map<String, Object> sentence = sentences.get(position);
            String name = sentence.get("name") + "";

            boolean isSpace = sentence.get("isSpace") != null && (boolean) sentence.get("isSpace");
            if (isSpace) {

                // Space cells take no room, so the flow layout places the neighbouring cells
                // directly after one another.
                myTextView.setVisibility(View.GONE);

            } else {

                boolean isPunctuate = sentence.get("isPunctuate") != null && (boolean) sentence.get("isPunctuate");
                if (isPunctuate) {
                    // 标点不可编辑
                    myTextView.setVisibility(View.VISIBLE);
                    myTextView.setBackgroundColor(lessonPage.getResources().getColor(R.color.transparent));
                    myTextView.setText(name);

                } else {
                    // 单词
                    boolean isWord = sentence.get("isWord") != null && (boolean) sentence.get("isWord");
                    if (isWord) {

                        myTextView.setVisibility(View.VISIBLE);
                        myTextView.setTypeface(typeface);
                        myTextView.setBackgroundResource(R.drawable.bg_edittext_line);

                        // 第一个单词
                        if (sentence.get("code") != null && (int) sentence.get("code") == 0) {
                            myTextView.setText(name);
                            myTextView.setBackgroundColor(lessonPage.getResources().getColor(R.color.transparent));
                        } else {
                            boolean showCell = sentence.get("show") != null && (boolean) sentence.get("show");
                            if (!showCell) {

                                // 输入框
                                myTextView.setMinWidth(StatusBarUtil.dp2px(lessonPage, name.length() * 8));
                                myTextView.setBackgroundResource(R.drawable.bg_edittext_line);

                                // The text is cleared here, so a reused holder shows no earlier
                                // word's text until tapped.
                                myTextView.setText("");
                                myTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View mView) {

                                        // Taps are ignored while the page's playing flag is set.
                                        // Otherwise "show" is written into the shared cell map and
                                        // the whole list rebinds, so this cell takes the revealed
                                        // branch.
                                        if (lessonPage.playing) {
                                            return;
                                        } else {
                                            sentence.put("show", true);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });

                            } else {

                                // 点击后显示
                                myTextView.setText(name);
                                myTextView.setBackgroundResource(R.drawable.bg_edittext_line);
                                // The listener is removed so a revealed word does not rerun the
                                // reveal, and a reused holder drops the listener of the blank it
                                // showed before.
                                myTextView.setOnClickListener(null);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout params from the item's root are not applied
            // against the RecyclerView.
            View v = View.inflate(lessonPage, R.layout.study_lesson_senior_item_word_v4, null);
            return new WordHolder(v);
        }

        class WordHolder extends RecyclerView.ViewHolder {

            private TextView letterView;

            WordHolder(View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter);
            }
        }
    }
}
