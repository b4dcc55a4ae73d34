/*
 * Feeds a RecyclerView with rows of question data, each row a Map of String to Object, for one
 * question type at a time. The adapter owns a mutable row list that callers fill and trim through
 * its add, remove and clear methods, and it never notifies the RecyclerView itself. The type name
 * set by setTypeName becomes a single view-type code for every position. onCreateViewHolder maps
 * that code to a layout and a matching ErrorViewBinder holder, and onBindViewHolder finds the
 * holder's class and passes it, with the row map, position, stored Context and ExamErrorFragment,
 * to the matching ErrorViewBinder bind method. setTypeName therefore has to run before rows are
 * laid out, or the code comes from whatever typeName held at that moment.
 */
package cn.garvevel.phone.examerror.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.questiontype.QuestionTypes;
import cn.garvevel.phone.page.examError_v4.ExamErrorFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uses the generic RecyclerView.ViewHolder as its holder type so that one adapter can return any
 * of the ErrorViewBinder holder classes; the concrete class is recovered with instanceof at bind
 * time.
 */
public class ExamErrorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context passed to every ErrorViewBinder bind call; inflation in onCreateViewHolder uses the
     * parent's context instead, so the two can differ.
     */
    private Context context;

    /**
     * Backing list of rows; a row's index here is the adapter position handed to the binders. It
     * is created empty and never reassigned in this class, so the reference is never null and
     * getItemCount is 0 until rows are added.
     */
    private List<Map<String,Object>> items = new ArrayList<>();

    /**
     * Fragment passed unchanged to every bind method; the adapter itself calls nothing on it.
     */
    private ExamErrorFragment fragment;

    /**
     * Question type name that getItemViewType turns into a code; it stays null until setTypeName
     * is called.
     */
    private String typeName;

    /**
     * Stores both references only; the row list starts empty and typeName stays unset, so
     * setTypeName and the add methods still have to be called before any row can show.
     */
    public ExamErrorAdapter(Context context, ExamErrorFragment mFragment) {
        this.context = context;
        this.fragment = mFragment;
    }

    /**
     * Appends one row at the end, so its position is the old item count; with 3 rows, the new one
     * is position 3. Like every mutator here, it does not notify the RecyclerView, so the caller
     * must call a notify method afterwards for the change to appear.
     */
    public void addItem(Map<String,Object> product) {
        items.add(product);
    }

    /**
     * Appends the rows of subList in their order after the existing ones; with 2 rows and a 3-row
     * subList, the new rows take positions 2 to 4. The element references are copied into this
     * list, so later changes to subList itself do not reach it, but the maps are shared, not
     * copied. A null subList throws NullPointerException.
     */
    public void addItems(List<Map<String,Object>> subList) {
        items.addAll(subList);
    }

    /**
     * Inserts at index 0 and shifts every existing row down by one, so the row that was at
     * position 0 is now at 1. Any position the caller saved earlier is off by one afterwards, and
     * the RecyclerView has to be told about the insertion at 0.
     */
    public void addItemFirst(Map<String,Object> product) {
        items.add(0, product);
    }

    /**
     * Empties the list in place rather than replacing it, so a list obtained earlier from getItems
     * becomes empty too.
     */
    public void clear() {
        this.items.clear();
    }

    /**
     * Returns the live backing list, not a copy; adding to or removing from it changes what the
     * adapter shows once the RecyclerView is notified.
     */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    /**
     * Removes by index through List.remove(int), so every later row moves up one position. An
     * index below 0, or at or past the item count, throws IndexOutOfBoundsException.
     */
    public void removeItem(int index) {
        items.remove(index);
    }

    /**
     * Only changes the code returned to the RecyclerView from its next layout on; rows already on
     * screen keep their holders until a notify call makes the RecyclerView ask for view types
     * again.
     */
    public void setTypeName(String qname) {
        typeName = qname;
    }

    /**
     * Row count is the list size, so an empty list shows no rows and binds no holders.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ignores position, so every row gets the same code from QuestionTypes.typeCodeOf(typeName)
     * and all rows share one holder class and one layout. For a type name whose code is
     * QuestionTypes.Cloze, every position returns that code and onCreateViewHolder builds a
     * ClozeHolder for each row.
     */
    @Override
    public int getItemViewType(int position) {
        return QuestionTypes.typeCodeOf(this.typeName);
    }

    /**
     * Dispatches on the holder's runtime class, which onCreateViewHolder fixed from the view-type
     * code. With typeName giving QuestionTypes.ListenQuiz, the holder is a ListenQuizHolder, so
     * the ListenQuizHolder test passes and bindListenQuiz receives the context, fragment, holder,
     * position and row map. Every binder here takes those same five arguments in that order.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Read before any dispatch; a position outside the list throws IndexOutOfBoundsException
        // here, which can happen when the list was changed without notifying the RecyclerView.
        Map<String, Object> map = items.get(position);

        // Each test is a separate if rather than an else-if, so the holder is checked against
        // every class, and a holder matching more than one class would be bound by each matching
        // binder in turn. OtherViewHolder comes from the default case of onCreateViewHolder and is
        // bound through bindEmptyOther.
        if (holder instanceof ErrorViewBinder.OtherViewHolder) {
            ErrorViewBinder.OtherViewHolder otherHolder = (ErrorViewBinder.OtherViewHolder) holder;
            ErrorViewBinder.bindEmptyOther(context, fragment, otherHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ImageSelectHolder) {
            ErrorViewBinder.ImageSelectHolder imageSelectHolder = (ErrorViewBinder.ImageSelectHolder) holder;
            ErrorViewBinder.bindImageSelect(context, fragment, imageSelectHolder, position, map);
        }

        // SoundMarkSameHolder, SoundMarkDiffHolder and SoundMarkJudgeHolder are separate classes,
        // each created by its own case below and each bound only by its own binder.
        if (holder instanceof ErrorViewBinder.SoundMarkSameHolder) {
            ErrorViewBinder.SoundMarkSameHolder soundMarkSameHolder = (ErrorViewBinder.SoundMarkSameHolder) holder;
            ErrorViewBinder.bindSoundMarkSame(context, fragment, soundMarkSameHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.GrammarSelectOneHolder) {
            ErrorViewBinder.GrammarSelectOneHolder grammarSelectOneHolder = (ErrorViewBinder.GrammarSelectOneHolder) holder;
            ErrorViewBinder.bindGrammarSelectOne(context, fragment, grammarSelectOneHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SoundMarkDiffHolder) {
            ErrorViewBinder.SoundMarkDiffHolder soundMarkDiffHolder = (ErrorViewBinder.SoundMarkDiffHolder) holder;
            ErrorViewBinder.bindSoundMarkDiff(context, fragment, soundMarkDiffHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.TransEnHolder) {
            ErrorViewBinder.TransEnHolder transEnHolder = (ErrorViewBinder.TransEnHolder) holder;
            ErrorViewBinder.bindTransEn(context, fragment, transEnHolder, position, map);
        }

        // ImageFillHolder is distinct from ImagePatchFillHolder further down; each has its own
        // case in onCreateViewHolder and its own branch here.
        if (holder instanceof ErrorViewBinder.ImageFillHolder) {
            ErrorViewBinder.ImageFillHolder imageFillHolder = (ErrorViewBinder.ImageFillHolder) holder;
            ErrorViewBinder.bindImageFill(context, fragment, imageFillHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SelectDiffHolder) {
            ErrorViewBinder.SelectDiffHolder selectDiffHolder = (ErrorViewBinder.SelectDiffHolder) holder;
            ErrorViewBinder.bindSelectDiff(context, fragment, selectDiffHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.TransChHolder) {
            ErrorViewBinder.TransChHolder transChHolder = (ErrorViewBinder.TransChHolder) holder;
            ErrorViewBinder.bindTransCh(context, fragment, transChHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ImageWordSelectHolder) {
            ErrorViewBinder.ImageWordSelectHolder imageWordSelectHolder = (ErrorViewBinder.ImageWordSelectHolder) holder;
            ErrorViewBinder.bindImageWordSelect(context, fragment, imageWordSelectHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SoundMarkJudgeHolder) {
            ErrorViewBinder.SoundMarkJudgeHolder soundMarkJudgeHolder = (ErrorViewBinder.SoundMarkJudgeHolder) holder;
            ErrorViewBinder.bindSoundMarkJudge(context, fragment, soundMarkJudgeHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SelectSameHolder) {
            ErrorViewBinder.SelectSameHolder selectSameHolder = (ErrorViewBinder.SelectSameHolder) holder;
            ErrorViewBinder.bindSelectSame(context, fragment, selectSameHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.WordPatchHolder) {
            ErrorViewBinder.WordPatchHolder wordPatchHolder = (ErrorViewBinder.WordPatchHolder) holder;
            ErrorViewBinder.bindWordPatch(context, fragment, wordPatchHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.WordPatchFillHolder) {
            ErrorViewBinder.WordPatchFillHolder wordPatchFillHolder = (ErrorViewBinder.WordPatchFillHolder) holder;
            ErrorViewBinder.bindWordPatchFill(context, fragment, wordPatchFillHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ImageSelectSentenceHolder) {
            ErrorViewBinder.ImageSelectSentenceHolder imageSelectSentenceHolder = (ErrorViewBinder.ImageSelectSentenceHolder) holder;
            ErrorViewBinder.bindImageSelectSentence(context, fragment, imageSelectSentenceHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentencePairHolder) {
            ErrorViewBinder.SentencePairHolder sentencePairHolder = (ErrorViewBinder.SentencePairHolder) holder;
            ErrorViewBinder.bindSentencePair(context, fragment, sentencePairHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentenceChHolder) {
            ErrorViewBinder.SentenceChHolder sentenceChHolder = (ErrorViewBinder.SentenceChHolder) holder;
            ErrorViewBinder.bindSentenceCh(context, fragment, sentenceChHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentenceEnHolder) {
            ErrorViewBinder.SentenceEnHolder sentenceEnHolder = (ErrorViewBinder.SentenceEnHolder) holder;
            ErrorViewBinder.bindSentenceEn(context, fragment, sentenceEnHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ImageSentenceSelectHolder) {
            ErrorViewBinder.ImageSentenceSelectHolder imageSentenceSelectHolder = (ErrorViewBinder.ImageSentenceSelectHolder) holder;
            ErrorViewBinder.bindImageSentenceSelect(context, fragment, imageSentenceSelectHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SituationChHolder) {
            ErrorViewBinder.SituationChHolder situationChHolder = (ErrorViewBinder.SituationChHolder) holder;
            ErrorViewBinder.bindSituationCh(context, fragment, situationChHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SituationEnHolder) {
            ErrorViewBinder.SituationEnHolder situationEnHolder = (ErrorViewBinder.SituationEnHolder) holder;
            ErrorViewBinder.bindSituationEn(context, fragment, situationEnHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ImageSentenceJudgeHolder) {
            ErrorViewBinder.ImageSentenceJudgeHolder imageSentenceJudgeHolder = (ErrorViewBinder.ImageSentenceJudgeHolder) holder;
            ErrorViewBinder.bindImageSentenceJudge(context, fragment, imageSentenceJudgeHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ImagePatchSelectHolder) {
            ErrorViewBinder.ImagePatchSelectHolder imagePatchSelectHolder = (ErrorViewBinder.ImagePatchSelectHolder) holder;
            ErrorViewBinder.bindImagePatchSelect(context, fragment, imagePatchSelectHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ImagePatchFillHolder) {
            ErrorViewBinder.ImagePatchFillHolder imagePatchFillHolder = (ErrorViewBinder.ImagePatchFillHolder) holder;
            ErrorViewBinder.bindImagePatchFill(context, fragment, imagePatchFillHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SelectOneHolder) {
            ErrorViewBinder.SelectOneHolder selectOneHolder = (ErrorViewBinder.SelectOneHolder) holder;
            ErrorViewBinder.bindSelectOne(context, fragment, selectOneHolder, position, map);
        }

        // The holder is named WordPluralHolder but its binder is bindWordPluralFill; it is created
        // for QuestionTypes.WordPlural. The local name textHolder is reused in the next two
        // blocks, which is legal because each lives in its own if scope.
        if (holder instanceof ErrorViewBinder.WordPluralHolder) {
            ErrorViewBinder.WordPluralHolder textHolder = (ErrorViewBinder.WordPluralHolder) holder;
            ErrorViewBinder.bindWordPluralFill(context, fragment, textHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentenceFillSelectHolder) {
            ErrorViewBinder.SentenceFillSelectHolder textHolder = (ErrorViewBinder.SentenceFillSelectHolder) holder;
            ErrorViewBinder.bindSentenceFillSelect(context, fragment, textHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentenceFillFromHolder) {
            ErrorViewBinder.SentenceFillFromHolder textHolder = (ErrorViewBinder.SentenceFillFromHolder) holder;
            ErrorViewBinder.bindSentenceFillFrom(context, fragment, textHolder, position, map);
        }

        // The holder class TransSentenceFillHolder is created for QuestionTypes.SentenceTransFill
        // and bound by bindSentenceTransFill, so the word order differs across the three names.
        if (holder instanceof ErrorViewBinder.TransSentenceFillHolder) {
            ErrorViewBinder.TransSentenceFillHolder sentenceTransFillHolder = (ErrorViewBinder.TransSentenceFillHolder) holder;
            ErrorViewBinder.bindSentenceTransFill(context, fragment, sentenceTransFillHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentenceFillInitialHolder) {
            ErrorViewBinder.SentenceFillInitialHolder sentenceFillInitialHolder = (ErrorViewBinder.SentenceFillInitialHolder) holder;
            ErrorViewBinder.bindSentenceFillInitial(context, fragment, sentenceFillInitialHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentenceFillWrongHolder) {
            ErrorViewBinder.SentenceFillWrongHolder sentenceFillWrongHolder = (ErrorViewBinder.SentenceFillWrongHolder) holder;
            ErrorViewBinder.bindSentenceFillWrong(context, fragment, sentenceFillWrongHolder, position, map);
        }

        // SentencePatternFillHolder is created for QuestionTypes.SentenceFillPattern and bound by
        // bindSentenceFillPattern; the names do not share a word order, so searching by one name
        // will not find the others.
        if (holder instanceof ErrorViewBinder.SentencePatternFillHolder) {
            ErrorViewBinder.SentencePatternFillHolder sentencePatternFillHolder = (ErrorViewBinder.SentencePatternFillHolder) holder;
            ErrorViewBinder.bindSentenceFillPattern(context, fragment, sentencePatternFillHolder, position, map);
        }

        // SentenceFillHolder is tested as its own class alongside the other SentenceFill holders;
        // each of them is created by a different case and sent to a different binder.
        if (holder instanceof ErrorViewBinder.SentenceFillHolder) {
            ErrorViewBinder.SentenceFillHolder sentenceFillHolder = (ErrorViewBinder.SentenceFillHolder) holder;
            ErrorViewBinder.bindSentenceFill(context, fragment, sentenceFillHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentenceFillTrainHolder) {
            ErrorViewBinder.SentenceFillTrainHolder sentenceFillTrainHolder = (ErrorViewBinder.SentenceFillTrainHolder) holder;
            ErrorViewBinder.bindSentenceFillTrain(context, fragment, sentenceFillTrainHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.SentenceSelectFillHolder) {
            ErrorViewBinder.SentenceSelectFillHolder sentenceSelectFillHolder = (ErrorViewBinder.SentenceSelectFillHolder) holder;
            ErrorViewBinder.bindSentenceSelectFill(context, fragment, sentenceSelectFillHolder, position, map);
        }

        // ListenEnHolder and ListenChHolder are separate classes, created for
        // QuestionTypes.ListenEn and QuestionTypes.ListenCh respectively.
        if (holder instanceof ErrorViewBinder.ListenEnHolder) {
            ErrorViewBinder.ListenEnHolder listenEnHolder = (ErrorViewBinder.ListenEnHolder) holder;
            ErrorViewBinder.bindListenEn(context, fragment, listenEnHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ListenChHolder) {
            ErrorViewBinder.ListenChHolder listenHolder = (ErrorViewBinder.ListenChHolder) holder;
            ErrorViewBinder.bindListenCh(context, fragment, listenHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ListenSelectImageHolder) {
            ErrorViewBinder.ListenSelectImageHolder listenSelectImageHolder = (ErrorViewBinder.ListenSelectImageHolder) holder;
            ErrorViewBinder.bindListenSelectImage(context, fragment, listenSelectImageHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ListenQuizHolder) {
            ErrorViewBinder.ListenQuizHolder listenQuizHolder = (ErrorViewBinder.ListenQuizHolder) holder;
            ErrorViewBinder.bindListenQuiz(context, fragment, listenQuizHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ListenSelectWordHolder) {
            ErrorViewBinder.ListenSelectWordHolder listenSelectWordHolder = (ErrorViewBinder.ListenSelectWordHolder) holder;
            ErrorViewBinder.bindListenSelectWord(context, fragment, listenSelectWordHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ListenSelectSentenceHolder) {
            ErrorViewBinder.ListenSelectSentenceHolder listenSelectSentenceHolder = (ErrorViewBinder.ListenSelectSentenceHolder) holder;
            ErrorViewBinder.bindListenSelectSentence(context, fragment, listenSelectSentenceHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ListenEssayHolder) {
            ErrorViewBinder.ListenEssayHolder listenEssayHolder = (ErrorViewBinder.ListenEssayHolder) holder;
            ErrorViewBinder.bindListenEssay(context, fragment, listenEssayHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ListenJudgeHolder) {
            ErrorViewBinder.ListenJudgeHolder listenJudgeHolder = (ErrorViewBinder.ListenJudgeHolder) holder;
            ErrorViewBinder.bindListenJudge(context, fragment, listenJudgeHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ListenTalkHolder) {
            ErrorViewBinder.ListenTalkHolder listenTalkHolder = (ErrorViewBinder.ListenTalkHolder) holder;
            ErrorViewBinder.bindListenTalk(context, fragment, listenTalkHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ReadJudgeHolder) {
            ErrorViewBinder.ReadJudgeHolder readJudgeHolder = (ErrorViewBinder.ReadJudgeHolder) holder;
            ErrorViewBinder.bindReadJudge(context, fragment, readJudgeHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ReadSelectHolder) {
            ErrorViewBinder.ReadSelectHolder readSelectHolder = (ErrorViewBinder.ReadSelectHolder) holder;
            ErrorViewBinder.bindReadSelect(context, fragment, readSelectHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.DialogSelectHolder) {
            ErrorViewBinder.DialogSelectHolder dialogSelectHolder = (ErrorViewBinder.DialogSelectHolder) holder;
            ErrorViewBinder.bindDialogSelect(context, fragment, dialogSelectHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.DialogFillHolder) {
            ErrorViewBinder.DialogFillHolder dialogFillHolder = (ErrorViewBinder.DialogFillHolder) holder;
            ErrorViewBinder.bindDialogFill(context, fragment, dialogFillHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ReadPatchHolder) {
            ErrorViewBinder.ReadPatchHolder readPatchHolder = (ErrorViewBinder.ReadPatchHolder) holder;
            ErrorViewBinder.bindReadPatch(context, fragment, readPatchHolder, position, map);
        }

        if (holder instanceof ErrorViewBinder.ReadFillHolder) {
            ErrorViewBinder.ReadFillHolder readFillHolder = (ErrorViewBinder.ReadFillHolder) holder;
            ErrorViewBinder.bindReadFill(context, fragment, readFillHolder, position, map);
        }

        // ClozeHolder comes from QuestionTypes.Cloze and is bound by bindCloze; the ClozeFill type
        // uses a different holder in the next block.
        if (holder instanceof ErrorViewBinder.ClozeHolder) {
            ErrorViewBinder.ClozeHolder clozeHolder = (ErrorViewBinder.ClozeHolder) holder;
            ErrorViewBinder.bindCloze(context, fragment, clozeHolder, position, map);
        }

        // The local name matches the previous block, but this one holds a ClozeFillHolder, created
        // for QuestionTypes.ClozeFill and bound by bindClozeFill.
        if (holder instanceof ErrorViewBinder.ClozeFillHolder) {
            ErrorViewBinder.ClozeFillHolder clozeHolder = (ErrorViewBinder.ClozeFillHolder) holder;
            ErrorViewBinder.bindClozeFill(context, fragment, clozeHolder, position, map);
        }
    }

    // viewType is the question type code returned by QuestionTypes.typeCodeOf
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Assigned in each case and returned at once, so no path falls out of the switch.
        View view;
        // Each case inflates one layout and wraps it in the holder class that onBindViewHolder
        // tests for. The case constant, the layout and the holder must stay paired, because a
        // holder with no instanceof branch in onBindViewHolder would never be bound. The case
        // labels are compile-time int constants from QuestionTypes, so two with equal values would
        // not compile.
        switch (viewType) {
            // For example, a typeName mapping to QuestionTypes.TransEn yields a TransEnHolder
            // around exam_questions_type_transen_v4, which bindTransEn fills at bind time.
            case QuestionTypes.TransEn: {
                // Inflates through the RecyclerView's own context rather than the context field.
                // Every case passes attachToRoot false: parent supplies the layout parameters, and
                // the RecyclerView attaches the view itself.
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_transen_v4, parent, false);

                return new ErrorViewBinder.TransEnHolder(view);
            }
            case QuestionTypes.ImageFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_imagefill_v4, parent, false);

                return new ErrorViewBinder.ImageFillHolder(view);
            }
            case QuestionTypes.SelectDiff: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_selectdiff_v4, parent, false);
                return new ErrorViewBinder.SelectDiffHolder(view);
            }
            case QuestionTypes.SelectSame: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_selectsame_v4, parent, false);

                return new ErrorViewBinder.SelectSameHolder(view);
            }
            case QuestionTypes.TransCh: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_transch_v4, parent, false);
                return new ErrorViewBinder.TransChHolder(view);
            }
            case QuestionTypes.ImageSelectSentence: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_imageselectsentence_v4, parent, false);
                return new ErrorViewBinder.ImageSelectSentenceHolder(view);
            }
            case QuestionTypes.ImageSentenceJudge: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_imagesentencejudge_v4, parent, false);
                return new ErrorViewBinder.ImageSentenceJudgeHolder(view);
            }
            case QuestionTypes.ImageSentenceSelect: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_imagesentenceselect_v4, parent, false);
                return new ErrorViewBinder.ImageSentenceSelectHolder(view);
            }
            case QuestionTypes.SelectOne: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_selectone_v4, parent, false);

                return new ErrorViewBinder.SelectOneHolder(view);
            }
            case QuestionTypes.SentenceCh: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencech_v4, parent, false);

                return new ErrorViewBinder.SentenceChHolder(view);
            }
            case QuestionTypes.SentenceEn: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentenceen_v4, parent, false);

                return new ErrorViewBinder.SentenceEnHolder(view);
            }
            case QuestionTypes.SentenceFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencefill_v4, parent, false);
                return new ErrorViewBinder.SentenceFillHolder(view);
            }
            case QuestionTypes.SentencePair: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencepair_v4, parent, false);
                return new ErrorViewBinder.SentencePairHolder(view);
            }
            // The SentenceTransFill code builds a TransSentenceFillHolder, which onBindViewHolder
            // sends to bindSentenceTransFill.
            case QuestionTypes.SentenceTransFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencetransfill_v4, parent, false);
                return new ErrorViewBinder.TransSentenceFillHolder(view);
            }
            case QuestionTypes.SituationCh: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_situationch_v4, parent, false);
                return new ErrorViewBinder.SituationChHolder(view);
            }
            case QuestionTypes.SituationEn: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_situationen_v4, parent, false);
                return new ErrorViewBinder.SituationEnHolder(view);
            }
            case QuestionTypes.ReadJudge: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_readjudge_v4, parent, false);
                return new ErrorViewBinder.ReadJudgeHolder(view);
            }
            case QuestionTypes.ReadSelect: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_readselect_v4, parent, false);
                return new ErrorViewBinder.ReadSelectHolder(view);
            }
            case QuestionTypes.ImageSelect: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_imageselect_v4, parent, false);
                return new ErrorViewBinder.ImageSelectHolder(view);
            }
            case QuestionTypes.ListenEn: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listenen_v4, parent, false);
                return new ErrorViewBinder.ListenEnHolder(view);
            }
            case QuestionTypes.WordPatch: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_wordpatch_v4, parent, false);
                return new ErrorViewBinder.WordPatchHolder(view);
            }
            case QuestionTypes.WordPatchFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_wordpatchfill_v4, parent, false);
                return new ErrorViewBinder.WordPatchFillHolder(view);
            }
            case QuestionTypes.ImagePatchFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_imagepatchfill_v4, parent, false);
                return new ErrorViewBinder.ImagePatchFillHolder(view);
            }
            case QuestionTypes.ImagePatchSelect: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_imagepatchselect_v4, parent, false);
                return new ErrorViewBinder.ImagePatchSelectHolder(view);
            }
            // Cloze and ClozeFill, further down, have separate layouts and holders; a Cloze code
            // never produces a ClozeFillHolder.
            case QuestionTypes.Cloze: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_cloze_v4, parent, false);
                return new ErrorViewBinder.ClozeHolder(view);
            }
            case QuestionTypes.DialogFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_dialogfill_v4, parent, false);
                return new ErrorViewBinder.DialogFillHolder(view);
            }
            case QuestionTypes.DialogSelect: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_dialogselect_v4, parent, false);
                return new ErrorViewBinder.DialogSelectHolder(view);
            }
            case QuestionTypes.ReadFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_readfill_v4, parent, false);
                return new ErrorViewBinder.ReadFillHolder(view);
            }
            case QuestionTypes.ReadPatch: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_readpatch_v4, parent, false);
                return new ErrorViewBinder.ReadPatchHolder(view);
            }
            case QuestionTypes.ImageWordSelect: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_imagewordselect_v4, parent, false);
                return new ErrorViewBinder.ImageWordSelectHolder(view);
            }
            case QuestionTypes.SoundMarkDiff: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_soundmarkdiff_v4, parent, false);
                return new ErrorViewBinder.SoundMarkDiffHolder(view);
            }
            case QuestionTypes.SoundMarkJudge: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_soundmarkjudge_v4, parent, false);
                return new ErrorViewBinder.SoundMarkJudgeHolder(view);
            }
            case QuestionTypes.ListenSelectWord: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listenselectword_v4, parent, false);
                return new ErrorViewBinder.ListenSelectWordHolder(view);
            }
            case QuestionTypes.ListenSelectSentence: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listenselectsentence_v4, parent, false);
                return new ErrorViewBinder.ListenSelectSentenceHolder(view);
            }
            case QuestionTypes.ListenQuiz: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listenquiz_v4, parent, false);
                return new ErrorViewBinder.ListenQuizHolder(view);
            }
            case QuestionTypes.ListenJudge: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listenjudge_v4, parent, false);
                return new ErrorViewBinder.ListenJudgeHolder(view);
            }
            case QuestionTypes.ListenTalk: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listentalk_v4, parent, false);
                return new ErrorViewBinder.ListenTalkHolder(view);
            }
            case QuestionTypes.ListenEssay: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listenessay_v4, parent, false);
                return new ErrorViewBinder.ListenEssayHolder(view);
            }
            case QuestionTypes.SoundMarkSame: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_soundmarksame_v4, parent, false);
                return new ErrorViewBinder.SoundMarkSameHolder(view);
            }
            case QuestionTypes.SentenceFillInitial: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencefillinitial_v4, parent, false);
                return new ErrorViewBinder.SentenceFillInitialHolder(view);
            }
            case QuestionTypes.SentenceFillFrom: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencefillfrom_v4, parent, false);
                return new ErrorViewBinder.SentenceFillFromHolder(view);
            }
            // The SentenceFillPattern code builds a SentencePatternFillHolder, which is bound by
            // bindSentenceFillPattern.
            case QuestionTypes.SentenceFillPattern: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencefillpattern_v4, parent, false);
                return new ErrorViewBinder.SentencePatternFillHolder(view);
            }
            case QuestionTypes.SentenceFillSelect: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencefillselect_v4, parent, false);
                return new ErrorViewBinder.SentenceFillSelectHolder(view);
            }
            // The WordPlural code builds a WordPluralHolder, which onBindViewHolder passes to
            // bindWordPluralFill.
            case QuestionTypes.WordPlural: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_wordplural_v4, parent, false);
                return new ErrorViewBinder.WordPluralHolder(view);
            }
            case QuestionTypes.SentenceSelectFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentenceselectfill_v4, parent, false);
                return new ErrorViewBinder.SentenceSelectFillHolder(view);
            }
            case QuestionTypes.SentenceFillWrong: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencefillwrong_v4, parent, false);
                return new ErrorViewBinder.SentenceFillWrongHolder(view);
            }
            case QuestionTypes.GrammarSelectOne: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_grammarselectone_v4, parent, false);
                return new ErrorViewBinder.GrammarSelectOneHolder(view);
            }
            case QuestionTypes.SentenceFillTrain: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_sentencefilltrain_v4, parent, false);
                return new ErrorViewBinder.SentenceFillTrainHolder(view);
            }
            case QuestionTypes.ClozeFill: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_clozefill_v4, parent, false);
                return new ErrorViewBinder.ClozeFillHolder(view);
            }
            case QuestionTypes.ListenCh: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listench_v4, parent, false);
                return new ErrorViewBinder.ListenChHolder(view);
            }
            // The ListenSelectImage code uses the exam_questions_type_listenenselectimage_v4
            // layout; its holder is bound by bindListenSelectImage.
            case QuestionTypes.ListenSelectImage: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_listenenselectimage_v4, parent, false);
                return new ErrorViewBinder.ListenSelectImageHolder(view);
            }
            // Any code without a case above lands here and gets the other layout and an
            // OtherViewHolder, which onBindViewHolder binds through bindEmptyOther. A new question
            // type therefore shows this layout until it gets its own case here and its own branch
            // in onBindViewHolder.
            default: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_questions_type_other_v4, parent, false);
                return new ErrorViewBinder.OtherViewHolder(view);
            }
        }
    }
}
