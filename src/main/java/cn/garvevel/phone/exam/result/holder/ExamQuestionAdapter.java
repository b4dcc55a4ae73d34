/*
 * Supplies a RecyclerView with exam result questions, each held as a map whose "modelName" entry
 * decides how it is shown. getItemViewType turns that entry into an integer code through
 * QuestionTypes.typeCodeOf. onCreateViewHolder maps the code to one layout and one holder class
 * from ExamResultBinder, and onBindViewHolder picks an ExamResultBinder static method by the
 * holder's class, passing it the context, activity, position and map. Codes with no case fall to a
 * generic layout bound by bindOther. The list is shared with whoever passed it in, and the
 * mutators change it without notifying the RecyclerView, so callers must make the notify calls
 * themselves.
 */
package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.questiontype.QuestionTypes;
import cn.garvevel.phone.exam.result.holder.ExamResultBinder.*;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;

import java.util.List;
import java.util.Map;

/**
 * Uses the base RecyclerView.ViewHolder type so that one adapter can hand out many unrelated
 * holder classes; the cost is the instanceof dispatch in onBindViewHolder, which must be kept in
 * step with the switch in onCreateViewHolder.
 */
public class ExamQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor always replaces the null initializer with the caller's list reference, so a
     * null argument there leaves getItemCount to throw a NullPointerException. No copy is taken,
     * so changes made through this adapter show up in the caller's list, and the reverse also
     * holds.
     */
    private List<Map<String, Object>> items =null;

    /**
     * Handed unchanged to every ExamResultBinder call; onCreateViewHolder does not use it and
     * inflates from the parent's context instead.
     */
    private Context context;
    /**
     * Passed to every binder call alongside the context; the adapter itself never calls it.
     */
    private ExamPagerResultActivity activity;

    /**
     * Stores the list as given; it must be mutable for add, addAll, addFirst, clear and removeItem
     * to work, since those call the list's own mutators and an unmodifiable list throws
     * UnsupportedOperationException.
     */
    public ExamQuestionAdapter(Context context, ExamPagerResultActivity activity, List<Map<String, Object>> examList) {
        items = examList;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Appends at the end, so with 5 items the new one lands at position 5, which is the position
     * to pass to notifyItemInserted.
     */
    public void add(Map<String, Object> product) {
        items.add(product);
    }

    /**
     * Appends the sub-list in its own order after the current items; with 5 items and 3 added, the
     * new ones occupy positions 5 to 7.
     */
    public void addAll(List<Map<String, Object>> subList) {
        items.addAll(subList);
    }


    /**
     * Inserts at position 0 and shifts every existing item up by one, so an item formerly at 2 is
     * now at 3 and any position saved elsewhere is stale.
     */
    public void addFirst(Map<String, Object> product) {
        items.add(0, product);
    }

    /**
     * Empties the shared list itself, so the caller's list is emptied too.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Returns the live list rather than a copy; edits through it skip this adapter but still
     * change what it shows after a notify.
     */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    /**
     * Plain index lookup; a position outside 0 to getItemCount()-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public Map<String, Object> getItem(int position) {
        return items.get(position);
    }

    /**
     * The int parameter selects List.remove(int), removing by position rather than by equality;
     * every later item shifts down by one.
     */
    public void removeItem(int index) {
        items.remove(index);
    }

    /**
     * Reads the size on every call, so it reflects edits made through getItems or by the caller
     * straight away.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning a per-type code gives RecyclerView a separate recycle pool for each code, so a
     * holder built for one layout is only reused for items with the same code.
     */
    @Override
    public int getItemViewType(int position) {
        // Concatenating with an empty string turns a missing or null "modelName" into the text
        // "null" and any other object into its toString, so typeCodeOf always receives a non-null
        // string; a code that matches no case in onCreateViewHolder gets the generic layout.
        return QuestionTypes.typeCodeOf(""+items.get(position).get("modelName") );
    }



    /**
     * Each holder class tested below is created by exactly one case of onCreateViewHolder, and the
     * test on its class picks the matching binder. The blocks are separate ifs rather than an
     * else-if chain, so every test runs on each bind, and a holder that was an instance of two
     * listed classes would be bound twice, the later block running last.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched once and handed to whichever binder matches; binders get the raw map plus the
        // position, not a typed model.
        Map<String, Object> map= items.get(position);
        // EmptyHolder only comes from the default case, so this path serves every item whose type
        // code has no dedicated layout.
        if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            ExamResultBinder.bindOther(context, activity,emptyHolder,position,map) ;
        }

        // Created only for the WebView code from the exam_questions_type_webview layout.
        if (holder instanceof WebViewHolder) {
            WebViewHolder viewHolder = (WebViewHolder) holder;
            ExamResultBinder.bindWebViewItem(context, activity, viewHolder, position, map);
        }


        // Created only for the SoundMarkDiff code, from the soundmarkdiff layout, which is why
        // this holder goes to bindSoundMarkDiff.
        if (holder instanceof RadioColumnHolder) {
            RadioColumnHolder viewHolder = (RadioColumnHolder) holder;
            ExamResultBinder.bindSoundMarkDiff(context, activity, viewHolder, position, map);
        }



        // Created only for the TransEn code from the transen layout; bound by bindTransEn.
        if (holder instanceof RadioRowHolder) {
            RadioRowHolder binding = (RadioRowHolder) holder;
            ExamResultBinder.bindTransEn(context, activity,binding,position,map) ;
        }

        // Created only for the ImageFill code from the imagefill layout.
        if (holder instanceof ImageFillHolder) {
            ImageFillHolder viewHolder = (ImageFillHolder) holder;
            ExamResultBinder.bindImageFillItem(context, activity, viewHolder, position, map);
        }


        // Created only for the ImageSelectSentence code, so it is bound by
        // bindImageSelectSentence.
        if (holder instanceof ImageRadioStripHolder) {
            ImageRadioStripHolder binding = (ImageRadioStripHolder) holder;
            ExamResultBinder.bindImageSelectSentence(context, activity,binding,position,map) ;
        }



        // Created only for the SoundMarkSame code from the soundmarksame layout.
        if (holder instanceof RadioStripHolder) {
            RadioStripHolder viewHolder = (RadioStripHolder) holder;
            ExamResultBinder.bindSoundMarkSame(context, activity, viewHolder, position, map);
        }

        // Created only for the TransCh code from the transch layout.
        if (holder instanceof RadioTrayHolder) {
            RadioTrayHolder binding = (RadioTrayHolder) holder;
            ExamResultBinder.bindTransCh(context, activity,binding,position,map) ;
        }

        // Created only for the SelectDiff code from the selectdiff layout.
        if (holder instanceof RadioDeckHolder) {
            RadioDeckHolder binding = (RadioDeckHolder) holder;
            ExamResultBinder.bindSelectDiff(context, activity,binding,position,map) ;
        }

        // Created only for the ImageWordSelect code.
        if (holder instanceof ImageWordSelectHolder) {
            ImageWordSelectHolder viewHolder = (ImageWordSelectHolder) holder;
            ExamResultBinder.bindImageWordSelect(context, activity, viewHolder, position, map);
        }

        // Created only for the SoundMarkJudge code, yet bound by bindJudge; a rename on either
        // side must keep this pairing.
        if (holder instanceof DualTextRadioHolder) {
            DualTextRadioHolder viewHolder = (DualTextRadioHolder) holder;
            ExamResultBinder.bindJudge(context, activity, viewHolder, position, map);
        }

        // Created only for the SelectSame code from the selectsame layout.
        if (holder instanceof RadioBankHolder) {
            RadioBankHolder viewHolder = (RadioBankHolder) holder;
            ExamResultBinder.bindSelectSame(context, activity, viewHolder, position, map);
        }

        // Created only for the WordPatch code; bound by bindWordPatchItem.
        if (holder instanceof RadioPanelHolder) {
            RadioPanelHolder binding = (RadioPanelHolder) holder;
            ExamResultBinder.bindWordPatchItem(context, activity,binding,position,map) ;
        }
        // Created only for the WordPatchFill code; bound by bindWordPatchFillItem.
        if (holder instanceof InputOnlyHolder) {
            InputOnlyHolder viewHolder = (InputOnlyHolder) holder;
            ExamResultBinder.bindWordPatchFillItem(context, activity, viewHolder, position, map);
        }

        // Created only for the ImageSelect code from the imageselect layout.
        if (holder instanceof ImageRadioGridHolder) {
            ImageRadioGridHolder binding = (ImageRadioGridHolder) holder;
            ExamResultBinder.bindImageSelect(context, activity,binding,position,map) ;
        }

        // Created only for the SentencePair code, whose layout is the sentencepair pager variant.
        if (holder instanceof EssayLayoutHolder) {
            EssayLayoutHolder viewHolder = (EssayLayoutHolder) holder;
            ExamResultBinder.bindSentencePair(context, activity, viewHolder, position, map);
        }

        // Created only for the SentenceCh code; its binder is named bindSentenceChoice rather than
        // after the code.
        if (holder instanceof RadioBoardHolder) {
            RadioBoardHolder binding = (RadioBoardHolder) holder;
            ExamResultBinder.bindSentenceChoice(context, activity,binding,position,map) ;
        }

        // Created only for the SentenceEn code; its binder is named bindSentenceEnglish.
        if (holder instanceof RadioListHolder) {
            RadioListHolder binding = (RadioListHolder) holder;
            ExamResultBinder.bindSentenceEnglish(context, activity,binding,position,map) ;
        }

        // Created only for the ImageSentenceSelect code.
        if (holder instanceof ImageSentenceSelectHolder) {
            ImageSentenceSelectHolder viewHolder = (ImageSentenceSelectHolder) holder;
            ExamResultBinder.bindImageSentenceSelect(context, activity, viewHolder, position, map);
        }


        // Created only for the SituationCh code from the situationch layout.
        if (holder instanceof SituationChHolder) {
            SituationChHolder binding = (SituationChHolder) holder;
            ExamResultBinder.bindSituationCh(context, activity,binding,position,map) ;
        }

        // Created only for the SituationEn code, yet bound by bindSingleChoiceEn.
        if (holder instanceof RadioSetHolder) {
            RadioSetHolder binding = (RadioSetHolder) holder;
            ExamResultBinder.bindSingleChoiceEn(context, activity,binding,position,map) ;
        }
        // Created only for the ImageSentenceJudge code from the imagesentencejudge layout.
        if (holder instanceof ImageRadioTwoHolder) {
            ImageRadioTwoHolder viewHolder = (ImageRadioTwoHolder) holder;
            ExamResultBinder.bindImageSentenceJudge(context, activity, viewHolder, position, map);
        }

        // Created only for the ImagePatchSelect code.
        if (holder instanceof ImagePatchSelectHolder) {
            ImagePatchSelectHolder binding = (ImagePatchSelectHolder) holder;
            ExamResultBinder.bindImagePatchSelect(context, activity,binding,position,map) ;
        }

        // Created only for the ImagePatchFill code from the imagepatchfill layout.
        if (holder instanceof ImageInputHolder) {
            ImageInputHolder viewHolder = (ImageInputHolder) holder;
            ExamResultBinder.bindImagePatchFill(context, activity, viewHolder, position, map);
        }

        // Created only for the SelectOne code from the selectone layout.
        if (holder instanceof RadioFourHolder) {
            RadioFourHolder binding = (RadioFourHolder) holder;
            ExamResultBinder.bindSelectOne(context, activity,binding,position,map) ;
        }


        // Created only for the WordPlural code; bound by bindWordPluralItem.
        if (holder instanceof EditInputHolder) {
            EditInputHolder viewHolder = (EditInputHolder) holder;
            ExamResultBinder.bindWordPluralItem(context, activity, viewHolder, position, map);
        }

        // Created only for the SentenceFillFrom code.
        if (holder instanceof SentenceFillFromHolder) {
            SentenceFillFromHolder binding = (SentenceFillFromHolder) holder;
            ExamResultBinder.bindSentenceFillFrom(context, activity,binding,position,map) ;
        }

        // Created only for the SentenceTransFill code from the sentencetransfill layout.
        if (holder instanceof DualTextInputHolder) {
            DualTextInputHolder viewHolder = (DualTextInputHolder) holder;
            ExamResultBinder.bindSentenceTransFill(context, activity, viewHolder, position, map);
        }


        // Created only for the SentenceFillInitial code from the sentencefillinitial layout.
        if (holder instanceof CodeInputHolder) {
            CodeInputHolder binding = (CodeInputHolder) holder;
            ExamResultBinder.bindSentenceFillInitial(context, activity,binding,position,map) ;
        }

        // Created only for the SentenceFillSelect code, whose layout is the sentencefillselect
        // pager variant.
        if (holder instanceof EssayHolder) {
            EssayHolder viewHolder = (EssayHolder) holder;
            ExamResultBinder.bindSentenceFillSelect(context, activity, viewHolder, position, map);
        }
        // Created only for the SentenceFillWrong code.
        if (holder instanceof SentenceFillWrongHolder) {
            SentenceFillWrongHolder viewHolder = (SentenceFillWrongHolder) holder;
            ExamResultBinder.bindSentenceFillWrong(context, activity, viewHolder, position, map);
        }

        // Created only for the SentenceFillPattern code from the sentencefillpattern layout.
        if (holder instanceof FillBlankHolder) {
            FillBlankHolder viewHolder = (FillBlankHolder) holder;
            ExamResultBinder.bindSentenceFillPattern(context, activity, viewHolder, position, map);
        }


        // Created only for the SentenceFill code.
        if (holder instanceof SentenceFillHolder) {
            SentenceFillHolder binding = (SentenceFillHolder) holder;
            ExamResultBinder.bindSentenceFill(context, activity,binding,position,map) ;
        }


        // Created only for the SentenceFillTrain code from the sentencefilltrain layout.
        if (holder instanceof EssayTextHolder) {
            EssayTextHolder binding = (EssayTextHolder) holder;
            ExamResultBinder.bindSentenceFillTrain(context, activity,binding,position,map) ;
        }

        // Created only for the SentenceSelectFill code, from a pager layout.
        if (holder instanceof SentenceSelectFillHolder) {
            SentenceSelectFillHolder binding = (SentenceSelectFillHolder) holder;
            ExamResultBinder.bindSentenceSelectFill(context, activity,binding,position,map) ;
        }

        // Created only for the ListenEn code; bound by bindListenEnChoice.
        if (holder instanceof ListenAudioHolder) {
            ListenAudioHolder  viewHolder = (ListenAudioHolder) holder;
            ExamResultBinder.bindListenEnChoice(context, activity, viewHolder, position, map);
        }


        // Created only for the ListenCh code from the listench layout; not to be confused with
        // ListenChoiceHolder2 further down.
        if (holder instanceof ListenChoiceHolder) {
            ListenChoiceHolder  viewHolder = (ListenChoiceHolder) holder;
            ExamResultBinder.bindListenChoice(context, activity, viewHolder, position, map);
        }
        // Created only for the ListenSelectImage code from the listenenselectimage layout.
        if (holder instanceof ListenSelectImageHolder) {
            ListenSelectImageHolder  viewHolder = (ListenSelectImageHolder) holder;
            ExamResultBinder.bindListenSelectImage(context, activity, viewHolder, position, map);
        }


        // Created only for the ListenQuiz code.
        if (holder instanceof ListenQuizHolder) {
            ListenQuizHolder  viewHolder = (ListenQuizHolder) holder;
            ExamResultBinder.bindListenQuiz(context, activity, viewHolder, position, map);
        }


        // Created only for the ListenSelectWord code from the listenselectword layout.
        if (holder instanceof ListenOptionHolder) {
            ListenOptionHolder  viewHolder = (ListenOptionHolder) holder;
            ExamResultBinder.bindListenSelectWord(context, activity, viewHolder, position, map);
        }

        // Created only for the ListenSelectSentence code from the listenselectsentence layout.
        if (holder instanceof ListenCodeHolder) {
            ListenCodeHolder  viewHolder = (ListenCodeHolder) holder;
            ExamResultBinder.bindListenSelectSentence(context, activity, viewHolder, position, map);
        }



        // A separate class from ListenChoiceHolder, created only for the ListenEssay code and
        // bound by bindListenEssay.
        if (holder instanceof ListenChoiceHolder2) {
            ListenChoiceHolder2  viewHolder = (ListenChoiceHolder2) holder;
            ExamResultBinder.bindListenEssay(context, activity, viewHolder, position, map);
        }

        // Created only for the ListenTalk code, from a pager layout.
        if (holder instanceof ListenTalkHolder) {
            ListenTalkHolder  viewHolder = (ListenTalkHolder) holder;
            ExamResultBinder.bindListenTalk(context, activity, viewHolder, position, map);
        }


        // Created only for the ListenJudge code, from a pager layout.
        if (holder instanceof ListenJudgeHolder) {
            ListenJudgeHolder  viewHolder = (ListenJudgeHolder) holder;
            ExamResultBinder.bindListenJudge(context, activity, viewHolder, position, map);
        }



        // Created only for the ReadSelect code, from the readselect pager layout; bound by
        // bindReadSelect.
        if (holder instanceof MultiChoiceHolder) {
            MultiChoiceHolder  viewHolder = ( MultiChoiceHolder) holder;
            ExamResultBinder.bindReadSelect(context, activity, viewHolder, position, map);
        }

        // Created only for the ReadJudge code, from a pager layout.
        if (holder instanceof ReadJudgeHolder) {
            ReadJudgeHolder  viewHolder = (ReadJudgeHolder) holder;
            ExamResultBinder.bindReadJudge(context, activity, viewHolder, position, map);
        }


        // Created only for the DialogSelect code, from the dialogselect pager layout; bound by
        // bindDialogSelectItem.
        if (holder instanceof RadioAnswerHolder) {
            RadioAnswerHolder  viewHolder = (RadioAnswerHolder) holder;
            ExamResultBinder.bindDialogSelectItem(context, activity, viewHolder, position, map);
        }
        // Created only for the DialogFill code, from a pager layout.
        if (holder instanceof DialogFillHolder) {
            DialogFillHolder  viewHolder = (DialogFillHolder) holder;
            ExamResultBinder.bindDialogFillItem(context, activity, viewHolder, position, map);
        }


        // Created only for the ReadPatch code, from a pager layout.
        if (holder instanceof ReadPatchHolder) {
            ReadPatchHolder  viewHolder = (ReadPatchHolder) holder;
            ExamResultBinder.bindReadPatch(context, activity, viewHolder, position, map);
        }
        // Created only for the ReadFill code, from a pager layout.
        if (holder instanceof ReadFillHolder) {
            ReadFillHolder  viewHolder = (ReadFillHolder) holder;
            ExamResultBinder.bindReadFill(context, activity, viewHolder, position, map);
        }

        // Created only for the Cloze code; ClozeFillHolder below is a separate class for
        // ClozeFill, so each cloze kind reaches only its own binder.
        if (holder instanceof ClozeHolder) {
            ClozeHolder  viewHolder = (ClozeHolder) holder;
            ExamResultBinder.bindClozeItem(context, activity, viewHolder, position, map);
        }
        if (holder instanceof ClozeFillHolder) {
            ClozeFillHolder  viewHolder = (ClozeFillHolder) holder;
            ExamResultBinder.bindClozeFillItem(context, activity, viewHolder, position, map);
        }



    }


    /**
     * Called by RecyclerView with a code from getItemViewType. Each view is inflated against the
     * parent so its layout parameters resolve for the RecyclerView, with attachToRoot false
     * because RecyclerView attaches holder views itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every case, default included, assigns this before its break, so the method never returns
        // null.
        RecyclerView.ViewHolder holder = null;


        // view types are the codes returned by QuestionTypes.typeCodeOf
        switch (viewType) {
            // The view variable declared here stays in scope for all later cases because a switch
            // body is one block, so they assign it without redeclaring. Case labels must be
            // compile-time constants with distinct values, so two QuestionTypes constants sharing
            // a value would stop this from compiling.
            case QuestionTypes.TransEn:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_transen_v4, parent, false);
                holder = new RadioRowHolder(view);
                break;

            case QuestionTypes.ImageFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagefill_v4, parent, false);
                holder = new ImageFillHolder(view);
                break;


            case QuestionTypes.SelectDiff:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_selectdiff_v4, parent, false);
                holder = new RadioDeckHolder(view);
                break;

            case QuestionTypes.SelectSame:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_selectsame_v4, parent, false);
                holder = new RadioBankHolder(view);
                break;

            case QuestionTypes.TransCh:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_transch_v4, parent, false);
                holder = new RadioTrayHolder(view);
                break;

            case QuestionTypes.ImageSelectSentence:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imageselectsentence_v4, parent, false);
                holder = new ImageRadioStripHolder(view);
                break;

            case QuestionTypes.ImageSentenceJudge:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagesentencejudge_v4, parent, false);
                holder = new ImageRadioTwoHolder(view);
                break;

            case QuestionTypes.ImageSentenceSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagesentenceselect_v4, parent, false);
                holder = new ImageSentenceSelectHolder(view);
                break;

            case QuestionTypes.SelectOne:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_selectone_v4, parent, false);
                holder = new RadioFourHolder(view);
                break;


            case QuestionTypes.SentenceCh:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencech_v4, parent, false);
                holder = new RadioBoardHolder(view);
                break;

            case QuestionTypes.SentenceEn:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentenceen_v4, parent, false);
                holder = new RadioListHolder(view);
                break;

            case QuestionTypes.SentenceFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefill_v4, parent, false);
                holder = new SentenceFillHolder(view);
                break;

            // This case and the one after it have no blank line between them but are still
            // separate cases, each ending in its own break.
            case QuestionTypes.SentencePair:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencepair_pager_v4, parent, false);
                holder = new EssayLayoutHolder(view);
                break;
            case QuestionTypes.SentenceTransFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencetransfill_v4, parent, false);
                holder = new DualTextInputHolder(view);
                break;

            case QuestionTypes.SituationCh:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_situationch_v4, parent, false);
                holder = new SituationChHolder(view);
                break;

            case QuestionTypes.SituationEn:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_situationen_v4, parent, false);
                holder = new RadioSetHolder(view);
                break;

            case QuestionTypes.ReadJudge:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_readjudge_pager_v4, parent, false);
                holder = new ReadJudgeHolder(view);
                break;

            case QuestionTypes.ReadSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_readselect_pager_v4, parent, false);
                holder = new MultiChoiceHolder(view);
                break;

            case QuestionTypes.ImageSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imageselect_v4, parent, false);
                holder = new ImageRadioGridHolder(view);
                break;

            case QuestionTypes.ListenEn:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenen_v4, parent, false);
                holder = new ListenAudioHolder(view);
                break;

            case QuestionTypes.WordPatch:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_wordpatch_v4, parent, false);
                holder = new RadioPanelHolder(view);
                break;

            case QuestionTypes.WordPatchFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_wordpatchfill_v4, parent, false);
                holder = new InputOnlyHolder(view);
                break;

            case QuestionTypes.ImagePatchFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagepatchfill_v4, parent, false);
                holder = new ImageInputHolder(view);
                break;

            case QuestionTypes.ImagePatchSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagepatchselect_v4, parent, false);
                holder = new ImagePatchSelectHolder(view);
                break;


            case QuestionTypes.Cloze:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_cloze_pager_v4, parent, false);
                holder = new ClozeHolder(view);
                break;

            case QuestionTypes.DialogFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_dialogfill_pager_v4, parent, false);
                holder = new DialogFillHolder(view);
                break;

            case QuestionTypes.DialogSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_dialogselect_pager_v4, parent, false);
                holder = new RadioAnswerHolder(view);
                break;

            case QuestionTypes.ReadFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_readfill_pager_v4, parent, false);
                holder = new ReadFillHolder(view);
                break;

            case QuestionTypes.ReadPatch:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_readpatch_pager_v4, parent, false);
                holder = new ReadPatchHolder(view);
                break;

            case QuestionTypes.ImageWordSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_imagewordselect_v4, parent, false);
                holder = new ImageWordSelectHolder(view);
                break;

            case QuestionTypes.SoundMarkDiff:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_soundmarkdiff_v4, parent, false);
                holder = new RadioColumnHolder(view);
                break;

            case QuestionTypes.SoundMarkJudge:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_soundmarkjudge_v4, parent, false);
                holder = new DualTextRadioHolder(view);
                break;

            case QuestionTypes.ListenSelectWord:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenselectword_v4, parent, false);
                holder = new ListenOptionHolder(view);
                break;

            case QuestionTypes.ListenSelectSentence:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenselectsentence_v4, parent, false);
                holder = new ListenCodeHolder(view);
                break;

            case QuestionTypes.ListenQuiz:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenquiz_v4, parent, false);
                holder = new ListenQuizHolder(view);
                break;

            case QuestionTypes.ListenJudge:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenjudge_pager_v4, parent, false);
                holder = new ListenJudgeHolder(view);
                break;

            case QuestionTypes.ListenTalk:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listentalk_pager_v4, parent, false);
                holder = new ListenTalkHolder(view);
                break;

            case QuestionTypes.ListenEssay:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenessay_pager_v4, parent, false);
                holder = new ListenChoiceHolder2(view);
                break;

            case QuestionTypes.SoundMarkSame:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_soundmarksame_v4, parent, false);
                holder = new RadioStripHolder(view);
                break;

            case QuestionTypes.SentenceFillInitial:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillinitial_v4, parent, false);
                holder = new CodeInputHolder(view);
                break;

            case QuestionTypes.SentenceFillFrom:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillfrom_v4, parent, false);
                holder = new SentenceFillFromHolder(view);
                break;


            case QuestionTypes.SentenceFillPattern:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillpattern_v4, parent, false);
                holder = new FillBlankHolder(view);
                break;

            case QuestionTypes.SentenceFillSelect:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillselect_pager_v4, parent, false);
                holder = new EssayHolder(view);
                break;

            case QuestionTypes.SentenceFillWrong:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefillwrong_v4, parent, false);
                holder = new SentenceFillWrongHolder(view);
                break;

            case QuestionTypes.SentenceSelectFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentenceselectfill_pager_v4, parent, false);
                holder = new SentenceSelectFillHolder(view);
                break;

            case QuestionTypes.WordPlural:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_wordplural_v4, parent, false);
                holder = new EditInputHolder(view);
                break;

            case QuestionTypes.SentenceFillTrain:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_sentencefilltrain_v4, parent, false);
                holder = new EssayTextHolder(view);
                break;

            case QuestionTypes.ListenSelectImage:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listenenselectimage_v4, parent, false);
                holder = new ListenSelectImageHolder(view);
                break;



            case QuestionTypes.ClozeFill:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_clozefill_pager_v4, parent, false);
                holder = new ClozeFillHolder(view);
                break;

            case QuestionTypes.ListenCh:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_listench_v4, parent, false);
                holder = new ListenChoiceHolder(view);
                break;

            // Uses the exam_questions_type_webview layout, and bindWebViewItem fills its holder.
            case QuestionTypes.WebView:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_webview, parent, false);
                holder = new WebViewHolder(view);
                break;
            // Any code without a case lands here, on the generic layout and EmptyHolder, which
            // bindOther fills. A new question type needs both a case above and a matching
            // instanceof block in onBindViewHolder; otherwise it is shown generically, or created
            // but never bound.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_questions_type_other_v4, parent, false);
                holder = new EmptyHolder(view);
                break;
        }

        // The returned holder goes to onBindViewHolder, where its class, not viewType, selects the
        // binder.
        return holder;
    }



}
