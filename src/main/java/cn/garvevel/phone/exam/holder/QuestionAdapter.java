/*
 * Feeds exam questions into a RecyclerView, one list item per question, where each item is a map
 * of question fields held in a list the caller owns. RecyclerView first asks getItemViewType,
 * which turns the item's "modelName" entry into a numeric code through QuestionTypes.typeCodeOf.
 * onCreateViewHolder then switches on that code to inflate the matching layout and wrap it in a
 * holder class nested in QuestionViewBinder, falling back to a generic holder for unmatched codes.
 * onBindViewHolder tests the holder's runtime class and passes the context, the activity, the
 * holder, the position and the item map to the matching static bind method of QuestionViewBinder.
 * The list-editing methods change the shared list directly and leave notifying the RecyclerView to
 * the caller.
 */
package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.questiontype.QuestionTypes;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;

import java.util.List;
import java.util.Map;

/**
 * Recycle view 适配器
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list of question maps. The constructor stores the caller's list itself, so edits
     * made here and edits the caller makes through its own reference land in the same list. It
     * stays null until the constructor runs, and a null examList makes every method below that
     * touches the list throw NullPointerException on first use.
     */
    private List<Map<String, Object>> items = null;
    /**
     * Context handed to every bind call; inflation in onCreateViewHolder uses the parent view's
     * context instead, so the two may differ.
     */
    private Context context;

    /**
     * Exam pager activity passed unchanged to every QuestionViewBinder bind method; this adapter
     * itself calls nothing on it.
     */
    private ExamPagerActivity activity;

    /**
     * Takes the list by reference without copying, so the list must already exist and must accept
     * changes for addItem, addItems, addItemFirst, clearItems and removeItem to work. An
     * unmodifiable list would make those calls throw UnsupportedOperationException.
     */
    public QuestionAdapter(Context context, ExamPagerActivity mFragment, List<Map<String, Object>> examList) {
        super();
        this.items = examList;
        this.context = context;
        this.activity = mFragment;
    }

    /**
     * Appends at the end through List.add. Like every mutator here it calls no notify method, so
     * the caller has to notify the adapter afterwards; until then RecyclerView keeps working from
     * the item count and types it last saw.
     */
    public void addItem(Map<String, Object> data) {
        items.add(data);
    }

    /**
     * Appends all maps of data in their order. An empty list changes nothing, and a null list
     * throws NullPointerException from addAll.
     */
    public void addItems(List<Map<String, Object>> data) {
        items.addAll(data);
    }

    /**
     * Inserts at index 0, which shifts every existing item one position up: an item at position 3
     * moves to 4. The caller should follow with notifyItemInserted(0) or a full refresh so bound
     * holders match their new positions.
     */
    public void addItemFirst(Map<String, Object> data) {
        items.add(0, data);
    }

    /**
     * Empties the shared list, which the caller's own reference also sees. getItemCount returns 0
     * afterwards, and no holder is bound again until items are added and the adapter is notified.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it bypass this adapter
     * just as its own mutators do and need the same notify call.
     */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    /**
     * Positional lookup with the list's own bounds: a position below 0, or at or past
     * getItemCount, throws IndexOutOfBoundsException.
     */
    public Map<String, Object> getItem(int position) {
        return items.get(position);
    }

    /**
     * Because the parameter is an int, List.remove(int) removes by index rather than by value.
     * Later items shift down by one: removing position 1 from five items leaves four, and the old
     * position 2 is now at 1.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    /**
     * RecyclerView sizes the list from this, so it reflects the shared list at the moment of the
     * call, including edits made without notifying.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds the lookup text from the item's "modelName" entry by string concatenation, so any
     * value type works. A missing or null entry becomes the text "null" before typeCodeOf sees it.
     * The returned code is what onCreateViewHolder switches on, and a code that matches none of
     * its cases ends up as the generic EmptyHolder.
     */
    @Override
    public int getItemViewType(int position) {//item的view的类型
        return QuestionTypes.typeCodeOf("" + items.get(position).get("modelName"));
    }

    /**
     * RecyclerView calls this for new and recycled holders alike. A recycled holder still shows
     * the last item of the same type it displayed, so each bind method has to set every view it
     * uses. The item is read fresh from the list by position on every call.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {//根据题目类型，绑定数据
        // This is the same map getItemViewType used to pick the holder type, as long as the list
        // has not been changed without notifying in between.
        Map<String, Object> item = items.get(position);

        // Each branch is an independent if rather than else-if, so every check runs on every bind.
        // A holder whose class passed more than one instanceof test would be bound by each
        // matching method in the order written. The cast only fixes the static type, which selects
        // the bind method's parameter type. EmptyHolder comes from the default case of
        // onCreateViewHolder.
        if (holder instanceof QuestionViewBinder.EmptyHolder) {
            QuestionViewBinder.EmptyHolder h = (QuestionViewBinder.EmptyHolder) holder;
            QuestionViewBinder.bindEmpty(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.WebViewHolder) {
            QuestionViewBinder.WebViewHolder h = (QuestionViewBinder.WebViewHolder) holder;
            QuestionViewBinder.bindWebView(context, activity, h, position, item);
        }
        // Holder names and bind method names do not share wording, so the pairing is set by
        // onCreateViewHolder: SoundMarkDiff creates ChoiceBoxHolder, which this branch sends to
        // bindSoundMarkDiff, and TransEn creates ChoiceTileHolder for bindTransEn below.
        if (holder instanceof QuestionViewBinder.ChoiceBoxHolder) {
            QuestionViewBinder.ChoiceBoxHolder h = (QuestionViewBinder.ChoiceBoxHolder) holder;
            QuestionViewBinder.bindSoundMarkDiff(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ChoiceTileHolder) {
            QuestionViewBinder.ChoiceTileHolder h = (QuestionViewBinder.ChoiceTileHolder) holder;
            QuestionViewBinder.bindTransEn(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ImageFillHolder) {
            QuestionViewBinder.ImageFillHolder h = (QuestionViewBinder.ImageFillHolder) holder;
            QuestionViewBinder.bindImageFill(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ImageChoiceGridHolder) {
            QuestionViewBinder.ImageChoiceGridHolder h = (QuestionViewBinder.ImageChoiceGridHolder) holder;
            QuestionViewBinder.bindImageSelect(context, activity, h, position, item);
        }
        // SoundMarkSame creates ChoiceCardHolder, bound here by bindSoundMarkSame; SoundMarkJudge
        // creates DoubleQuestionChoiceHolder, bound above by bindSoundMarkJudge.
        if (holder instanceof QuestionViewBinder.ChoiceCardHolder) {
            QuestionViewBinder.ChoiceCardHolder h = (QuestionViewBinder.ChoiceCardHolder) holder;
            QuestionViewBinder.bindSoundMarkSame(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ChoiceGroupHolder) {
            QuestionViewBinder.ChoiceGroupHolder h = (QuestionViewBinder.ChoiceGroupHolder) holder;
            QuestionViewBinder.bindTransCh(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.SelectDiffHolder) {
            QuestionViewBinder.SelectDiffHolder h = (QuestionViewBinder.SelectDiffHolder) holder;
            QuestionViewBinder.bindSelectDiffQuestion(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.PictureChoiceListHolder) {
            QuestionViewBinder.PictureChoiceListHolder h = (QuestionViewBinder.PictureChoiceListHolder) holder;
            QuestionViewBinder.bindPictureChoicesList(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.DoubleQuestionChoiceHolder) {
            QuestionViewBinder.DoubleQuestionChoiceHolder h = (QuestionViewBinder.DoubleQuestionChoiceHolder) holder;
            QuestionViewBinder.bindSoundMarkJudge(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ChoicePanelHolder) {
            QuestionViewBinder.ChoicePanelHolder h = (QuestionViewBinder.ChoicePanelHolder) holder;
            QuestionViewBinder.bindSelectSameQuestion(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ChoiceBlockHolder) {
            QuestionViewBinder.ChoiceBlockHolder h = (QuestionViewBinder.ChoiceBlockHolder) holder;
            QuestionViewBinder.bindWordPatch(context, activity, h, position, item);
        }
        // WordPatchFill creates TextQuestionEditHolder, and WordPatch above creates
        // ChoiceBlockHolder.
        if (holder instanceof QuestionViewBinder.TextQuestionEditHolder) {
            QuestionViewBinder.TextQuestionEditHolder h = (QuestionViewBinder.TextQuestionEditHolder) holder;
            QuestionViewBinder.bindWordPatchFill(context, activity, h, position, item);
        }
        // ImageSelectSentence creates ImageChoiceHolder, while ImageSelect creates
        // ImageChoiceGridHolder and ImageSentenceSelect creates PictureChoiceHolder.
        if (holder instanceof QuestionViewBinder.ImageChoiceHolder) {
            QuestionViewBinder.ImageChoiceHolder h = (QuestionViewBinder.ImageChoiceHolder) holder;
            QuestionViewBinder.bindImageSelectSentence(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.SentencePairHolder) {
            QuestionViewBinder.SentencePairHolder h = (QuestionViewBinder.SentencePairHolder) holder;
            QuestionViewBinder.bindSentencePair(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ChoiceRowHolder) {
            QuestionViewBinder.ChoiceRowHolder h = (QuestionViewBinder.ChoiceRowHolder) holder;
            QuestionViewBinder.bindSentenceCh(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.EnChoiceRowHolder) {
            QuestionViewBinder.EnChoiceRowHolder h = (QuestionViewBinder.EnChoiceRowHolder) holder;
            QuestionViewBinder.bindSentenceEn(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.PictureChoiceHolder) {
            QuestionViewBinder.PictureChoiceHolder h = (QuestionViewBinder.PictureChoiceHolder) holder;
            QuestionViewBinder.bindPictureChoices(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ChoiceGridHolder) {
            QuestionViewBinder.ChoiceGridHolder h = (QuestionViewBinder.ChoiceGridHolder) holder;
            QuestionViewBinder.bindSituationCh(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ChoiceListHolder) {
            QuestionViewBinder.ChoiceListHolder h = (QuestionViewBinder.ChoiceListHolder) holder;
            QuestionViewBinder.bindSituationEn(context, activity, h, position, item);
        }
        // ImageSentenceJudge creates ImageChoice2Holder, and ImagePatchSelect creates
        // ImageChoice4Holder in the next branch.
        if (holder instanceof QuestionViewBinder.ImageChoice2Holder) {
            QuestionViewBinder.ImageChoice2Holder h = (QuestionViewBinder.ImageChoice2Holder) holder;
            QuestionViewBinder.bindImageSentenceJudge(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ImageChoice4Holder) {
            QuestionViewBinder.ImageChoice4Holder h = (QuestionViewBinder.ImageChoice4Holder) holder;
            QuestionViewBinder.bindImagePatchSelect(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ImageEditHolder) {
            QuestionViewBinder.ImageEditHolder h = (QuestionViewBinder.ImageEditHolder) holder;
            QuestionViewBinder.bindImagePatchFill(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.SelectOneHolder) {
            QuestionViewBinder.SelectOneHolder h = (QuestionViewBinder.SelectOneHolder) holder;
            QuestionViewBinder.bindSelectOneQuestion(context, activity, h, position, item);
        }
        // ClozeHolder is created for WordPlural, not for either cloze type; the cloze types use
        // ClozeChoiceHolder and ClozeFillHolder near the end of this method.
        if (holder instanceof QuestionViewBinder.ClozeHolder) {
            QuestionViewBinder.ClozeHolder h = (QuestionViewBinder.ClozeHolder) holder;
            QuestionViewBinder.bindWordPlural(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.NoteAnswerHolder) {
            QuestionViewBinder.NoteAnswerHolder h = (QuestionViewBinder.NoteAnswerHolder) holder;
            QuestionViewBinder.bindSentenceFillFrom(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.DoubleQuestionEditHolder) {
            QuestionViewBinder.DoubleQuestionEditHolder h = (QuestionViewBinder.DoubleQuestionEditHolder) holder;
            QuestionViewBinder.bindSentenceTransFill(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.FillInitialHolder) {
            QuestionViewBinder.FillInitialHolder h = (QuestionViewBinder.FillInitialHolder) holder;
            QuestionViewBinder.bindSentenceFillInitial(context, activity, h, position, item);
        }
        // EssayHolder is created for SentenceFillSelect and bound with bindFillSelect;
        // EssayAltHolder, created for SentenceSelectFill, goes to bindSentenceSelectFill further
        // down.
        if (holder instanceof QuestionViewBinder.EssayHolder) {
            QuestionViewBinder.EssayHolder h = (QuestionViewBinder.EssayHolder) holder;
            QuestionViewBinder.bindFillSelect(context, activity, h, position, item);
        }

        if (holder instanceof QuestionViewBinder.SentenceFillWrongHolder) {
            QuestionViewBinder.SentenceFillWrongHolder h = (QuestionViewBinder.SentenceFillWrongHolder) holder;
            QuestionViewBinder.bindSentenceFillWrong(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.FillBlankHolder) {
            QuestionViewBinder.FillBlankHolder h = (QuestionViewBinder.FillBlankHolder) holder;
            QuestionViewBinder.bindSentenceFillPattern(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.FillAltHolder) {
            QuestionViewBinder.FillAltHolder h = (QuestionViewBinder.FillAltHolder) holder;
            QuestionViewBinder.bindSentenceFill(context, activity, h, position, item);
        }
        // FillHolder is created for SentenceFillTrain and bound with bindFillTrain, while
        // FillAltHolder above serves SentenceFill.
        if (holder instanceof QuestionViewBinder.FillHolder) {
            QuestionViewBinder.FillHolder h = (QuestionViewBinder.FillHolder) holder;
            QuestionViewBinder.bindFillTrain(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.EssayAltHolder) {
            QuestionViewBinder.EssayAltHolder h = (QuestionViewBinder.EssayAltHolder) holder;
            QuestionViewBinder.bindSentenceSelectFill(context, activity, h, position, item);
        }

        // ListenEn creates ListenChoiceHolder2 and ListenCh creates ListenChoiceHolder. Both
        // branches call bindListenChoice, and Java picks the overload from the static type each
        // cast gives.
        if (holder instanceof QuestionViewBinder.ListenChoiceHolder2) {
            QuestionViewBinder.ListenChoiceHolder2 h = (QuestionViewBinder.ListenChoiceHolder2) holder;
            QuestionViewBinder.bindListenChoice(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ListenChoiceHolder) {
            QuestionViewBinder.ListenChoiceHolder h = (QuestionViewBinder.ListenChoiceHolder) holder;
            QuestionViewBinder.bindListenChoice(context, activity, h, position, item);
        }

        if (holder instanceof QuestionViewBinder.ListenImageChoiceHolder) {
            QuestionViewBinder.ListenImageChoiceHolder h = (QuestionViewBinder.ListenImageChoiceHolder) holder;
            QuestionViewBinder.bindListenSelectImage(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ListenQuestionAltHolder) {
            QuestionViewBinder.ListenQuestionAltHolder h = (QuestionViewBinder.ListenQuestionAltHolder) holder;
            QuestionViewBinder.bindListenQuiz(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ListenQuestionHolder) {
            QuestionViewBinder.ListenQuestionHolder h = (QuestionViewBinder.ListenQuestionHolder) holder;
            QuestionViewBinder.bindListenSelectWord(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ListenChoiceSimpleHolder) {
            QuestionViewBinder.ListenChoiceSimpleHolder h = (QuestionViewBinder.ListenChoiceSimpleHolder) holder;
            QuestionViewBinder.bindListenSelectSentence(context, activity, h, position, item);
        }
        // ListenEssay creates ListenAltChoiceFourHolder, bound with bindListenEssay; ListenTalk
        // creates ListenChoiceFourHolder, bound with bindListenTalk.
        if (holder instanceof QuestionViewBinder.ListenAltChoiceFourHolder) {
            QuestionViewBinder.ListenAltChoiceFourHolder h = (QuestionViewBinder.ListenAltChoiceFourHolder) holder;
            QuestionViewBinder.bindListenEssay(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ListenChoiceFourHolder) {
            QuestionViewBinder.ListenChoiceFourHolder h = (QuestionViewBinder.ListenChoiceFourHolder) holder;
            QuestionViewBinder.bindListenTalk(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ListenChoiceTwoHolder) {
            QuestionViewBinder.ListenChoiceTwoHolder h = (QuestionViewBinder.ListenChoiceTwoHolder) holder;
            QuestionViewBinder.bindListenJudge(context, activity, h, position, item);
        }

        // ReadSelect creates ChoiceFourHolder, bound here with bindReadSelectQuestion.
        if (holder instanceof QuestionViewBinder.ChoiceFourHolder) {
            QuestionViewBinder.ChoiceFourHolder h = (QuestionViewBinder.ChoiceFourHolder) holder;
            QuestionViewBinder.bindReadSelectQuestion(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ReadJudgeHolder) {
            QuestionViewBinder.ReadJudgeHolder h = (QuestionViewBinder.ReadJudgeHolder) holder;
            QuestionViewBinder.bindReadJudge(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.DialogSelectHolder) {
            QuestionViewBinder.DialogSelectHolder h = (QuestionViewBinder.DialogSelectHolder) holder;
            QuestionViewBinder.bindDialogSelect(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.DialogFillHolder) {
            QuestionViewBinder.DialogFillHolder h = (QuestionViewBinder.DialogFillHolder) holder;
            QuestionViewBinder.bindDialogFill(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ReadPatchHolder) {
            QuestionViewBinder.ReadPatchHolder h = (QuestionViewBinder.ReadPatchHolder) holder;
            QuestionViewBinder.bindReadPatch(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ReadFillHolder) {
            QuestionViewBinder.ReadFillHolder h = (QuestionViewBinder.ReadFillHolder) holder;
            QuestionViewBinder.bindReadFill(context, activity, h, position, item);
        }
        // Cloze creates ClozeChoiceHolder and ClozeFill creates ClozeFillHolder. A holder that
        // matched no branch at all would be left unbound with no error raised.
        if (holder instanceof QuestionViewBinder.ClozeChoiceHolder) {
            QuestionViewBinder.ClozeChoiceHolder h = (QuestionViewBinder.ClozeChoiceHolder) holder;
            QuestionViewBinder.bindClozeChoice(context, activity, h, position, item);
        }
        if (holder instanceof QuestionViewBinder.ClozeFillHolder) {
            QuestionViewBinder.ClozeFillHolder h = (QuestionViewBinder.ClozeFillHolder) holder;
            QuestionViewBinder.bindClozeFill(context, activity, h, position, item);
        }
    }

    /**
     * Called when no recycled holder of this viewType is free. Switch case labels must be
     * compile-time constants, so every QuestionTypes code used here is a constant, and no two can
     * share a value or the switch would not compile. Adding a question type takes three matching
     * edits: a code in QuestionTypes reachable from typeCodeOf, a case here with its layout and
     * holder, and an instanceof branch in onBindViewHolder that calls the bind method.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Assigned in exactly one case before each return, so no path returns a holder without an
        // inflated view.
        View view;

        // For example, an item whose "modelName" yields QuestionTypes.Cloze reaches the Cloze
        // case, inflates exam_questions_type_cloze_pager_v4 and returns ClozeChoiceHolder, which
        // onBindViewHolder routes to bindClozeChoice.
        switch (viewType) {
            case QuestionTypes.WebView:
                // attachToRoot is false because RecyclerView attaches the view itself; passing
                // parent still lets the layout's root use parent-based layout parameters. Every
                // case below inflates the same way.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_webview, parent, false);
                return new QuestionViewBinder.WebViewHolder(view);

            case QuestionTypes.ListenSelectImage:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenenselectimage_v4, parent, false);
                return new QuestionViewBinder.ListenImageChoiceHolder(view);

            // The English and Chinese listening types get separate layouts and holder classes but
            // share one bind method name.
            case QuestionTypes.ListenEn:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenen_v4, parent, false);
                return new QuestionViewBinder.ListenChoiceHolder2(view);
            case QuestionTypes.ListenCh:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listench_v4, parent, false);
                return new QuestionViewBinder.ListenChoiceHolder(view);

            case QuestionTypes.ListenSelectSentence:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenselectsentence_v4, parent, false);
                return new QuestionViewBinder.ListenChoiceSimpleHolder(view);
            case QuestionTypes.ListenJudge:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenjudge_pager_v4, parent, false);
                return new QuestionViewBinder.ListenChoiceTwoHolder(view);
            case QuestionTypes.ListenEssay:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenessay_pager_v4, parent, false);
                return new QuestionViewBinder.ListenAltChoiceFourHolder(view);
            case QuestionTypes.ListenTalk:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listentalk_pager_v4, parent, false);
                return new QuestionViewBinder.ListenChoiceFourHolder(view);
            case QuestionTypes.ListenQuiz:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenquiz_v4, parent, false);
                return new QuestionViewBinder.ListenQuestionAltHolder(view);

            case QuestionTypes.SoundMarkJudge:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_soundmarkjudge_v4, parent, false);
                return new QuestionViewBinder.DoubleQuestionChoiceHolder(view);
            case QuestionTypes.SoundMarkSame:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_soundmarksame_v4, parent, false);
                return new QuestionViewBinder.ChoiceCardHolder(view);
            case QuestionTypes.SoundMarkDiff:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_soundmarkdiff_v4, parent, false);
                return new QuestionViewBinder.ChoiceBoxHolder(view);
            case QuestionTypes.ReadJudge:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_readjudge_pager_v4, parent, false);
                return new QuestionViewBinder.ReadJudgeHolder(view);
            case QuestionTypes.ReadSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_readselect_pager_v4, parent, false);
                return new QuestionViewBinder.ChoiceFourHolder(view);

            case QuestionTypes.ClozeFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_clozefill_pager_v4, parent, false);
                return new QuestionViewBinder.ClozeFillHolder(view);
            case QuestionTypes.Cloze:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_cloze_pager_v4, parent, false);
                return new QuestionViewBinder.ClozeChoiceHolder(view);

            case QuestionTypes.ImageWordSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagewordselect_v4, parent, false);
                return new QuestionViewBinder.PictureChoiceListHolder(view);
            case QuestionTypes.DialogFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_dialogfill_pager_v4, parent, false);
                return new QuestionViewBinder.DialogFillHolder(view);
            case QuestionTypes.DialogSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_dialogselect_pager_v4, parent, false);
                return new QuestionViewBinder.DialogSelectHolder(view);
            case QuestionTypes.ReadFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_readfill_pager_v4, parent, false);
                return new QuestionViewBinder.ReadFillHolder(view);
            case QuestionTypes.ReadPatch:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_readpatch_pager_v4, parent, false);
                return new QuestionViewBinder.ReadPatchHolder(view);

            case QuestionTypes.SentenceFillInitial:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillinitial_v4, parent, false);
                return new QuestionViewBinder.FillInitialHolder(view);
            case QuestionTypes.SentenceFillWrong:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillwrong_v4, parent, false);
                return new QuestionViewBinder.SentenceFillWrongHolder(view);
            case QuestionTypes.SentenceFillTrain:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefilltrain_v4, parent, false);
                return new QuestionViewBinder.FillHolder(view);
            case QuestionTypes.WordPlural:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_wordplural_v4, parent, false);
                return new QuestionViewBinder.ClozeHolder(view);
            case QuestionTypes.SentenceFillSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillselect_pager_v4, parent, false);
                return new QuestionViewBinder.EssayHolder(view);
            case QuestionTypes.SentenceSelectFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentenceselectfill_pager_v4, parent, false);
                return new QuestionViewBinder.EssayAltHolder(view);

            case QuestionTypes.SentenceFillFrom:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillfrom_v4, parent, false);
                return new QuestionViewBinder.NoteAnswerHolder(view);
            case QuestionTypes.SentenceFillPattern:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillpattern_v4, parent, false);
                return new QuestionViewBinder.FillBlankHolder(view);
            case QuestionTypes.SentenceFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefill_v4, parent, false);
                return new QuestionViewBinder.FillAltHolder(view);
            case QuestionTypes.TransCh:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_transch_v4, parent, false);
                return new QuestionViewBinder.ChoiceGroupHolder(view);
            case QuestionTypes.TransEn:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_transen_v4, parent, false);
                return new QuestionViewBinder.ChoiceTileHolder(view);
            case QuestionTypes.SentenceTransFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencetransfill_v4, parent, false);
                return new QuestionViewBinder.DoubleQuestionEditHolder(view);

            case QuestionTypes.ImageSelectSentence:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imageselectsentence_v4, parent, false);
                return new QuestionViewBinder.ImageChoiceHolder(view);
            case QuestionTypes.ImageSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imageselect_v4, parent, false);
                return new QuestionViewBinder.ImageChoiceGridHolder(view);
            case QuestionTypes.ImageSentenceSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagesentenceselect_v4, parent, false);
                return new QuestionViewBinder.PictureChoiceHolder(view);
            case QuestionTypes.ListenSelectWord:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenselectword_v4, parent, false);
                return new QuestionViewBinder.ListenQuestionHolder(view);
            case QuestionTypes.ImageFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagefill_v4, parent, false);
                return new QuestionViewBinder.ImageFillHolder(view);
            case QuestionTypes.ImagePatchFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagepatchfill_v4, parent, false);
                return new QuestionViewBinder.ImageEditHolder(view);
            case QuestionTypes.ImagePatchSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagepatchselect_v4, parent, false);
                return new QuestionViewBinder.ImageChoice4Holder(view);
            case QuestionTypes.ImageSentenceJudge:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagesentencejudge_v4, parent, false);
                return new QuestionViewBinder.ImageChoice2Holder(view);
            case QuestionTypes.SelectOne:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_selectone_v4, parent, false);
                return new QuestionViewBinder.SelectOneHolder(view);
            case QuestionTypes.SelectDiff:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_selectdiff_v4, parent, false);
                return new QuestionViewBinder.SelectDiffHolder(view);
            case QuestionTypes.SelectSame:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_selectsame_v4, parent, false);
                return new QuestionViewBinder.ChoicePanelHolder(view);
            case QuestionTypes.WordPatch:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_wordpatch_v4, parent, false);
                return new QuestionViewBinder.ChoiceBlockHolder(view);
            case QuestionTypes.WordPatchFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_wordpatchfill_v4, parent, false);
                return new QuestionViewBinder.TextQuestionEditHolder(view);
            case QuestionTypes.SentencePair:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencepair_pager_v4, parent, false);
                return new QuestionViewBinder.SentencePairHolder(view);
            case QuestionTypes.SentenceCh:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencech_v4, parent, false);
                return new QuestionViewBinder.ChoiceRowHolder(view);
            case QuestionTypes.SentenceEn:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentenceen_v4, parent, false);
                return new QuestionViewBinder.EnChoiceRowHolder(view);
            case QuestionTypes.SituationEn:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_situationen_v4, parent, false);
                return new QuestionViewBinder.ChoiceListHolder(view);
            case QuestionTypes.SituationCh:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_situationch_v4, parent, false);
                return new QuestionViewBinder.ChoiceGridHolder(view);
            // Any code with no case, including whatever typeCodeOf yields for an unknown or
            // missing modelName, gets the generic exam_questions_type_other_v4 layout and an
            // EmptyHolder. That holder is then bound through bindEmpty, so the item still occupies
            // its slot in the list.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_other_v4, parent, false);
                return new QuestionViewBinder.EmptyHolder(view);
        }
    }
}
