/*
 * Maps each question-type name to an integer code and holds those codes as constants. Most codes
 * run in hex from 0x01 to 0x32; a second group uses decimal 101 to 105. WebView, Unknown and Unset
 * take -2, -1 and 0. Some constants are aliases that repeat an existing code. typeCodeOf turns a
 * name string into its code by exact match and returns Unknown when no name matches.
 */
package cn.garvevel.phone.questiontype;

public class QuestionTypes {

    /**
     * Each code from here to SoundMarkSame is distinct, and they cover 0x01 to 0x27, so each of
     * these names maps to exactly one value.
     */
    public static final int TransEn = 0X01;
    public static final int ImageFill = 0X02;
    public static final int SelectDiff = 0X03;
    public static final int SelectSame = 0X04;
    public static final int TransCh = 0X05;
    public static final int ImageSelectSentence = 0X06;
    public static final int ImageSentenceJudge = 0X07;
    public static final int ImageSentenceSelect = 0X08;
    public static final int SelectOne = 0X09;
    public static final int SentenceCh = 0X0A;
    public static final int SentenceEn = 0X0B;
    public static final int SentenceFill = 0X0C;
    public static final int SentencePair = 0X0D;
    public static final int SentenceTransFill = 0X0E;
    public static final int SituationCh = 0X0F;
    public static final int SituationEn = 0X10;
    public static final int ReadJudge = 0X11;
    public static final int ReadSelect = 0X12;
    public static final int ImageSelect = 0X13;
    public static final int ListenEn = 0X14;
    public static final int WordPatch = 0X15;
    public static final int WordPatchFill = 0X16;
    public static final int ImagePatchFill = 0X17;
    public static final int ImagePatchSelect = 0X18;
    public static final int Cloze = 0X19;
    public static final int DialogFill = 0X1A;
    public static final int DialogSelect = 0X1B;
    public static final int ReadFill = 0X1C;
    public static final int ReadPatch = 0X1D;
    /**
     * SoundMarkDiff (0x1F) is declared before ImageWordSelect (0x1E), so declaration order here is
     * not numeric order; sort by value when order matters.
     */
    public static final int SoundMarkDiff = 0X1F;
    public static final int ImageWordSelect = 0X1E;
    public static final int SoundMarkJudge = 0X20;
    public static final int ListenSelectWord = 0X21;
    public static final int ListenSelectSentence = 0X22;
    public static final int ListenQuiz = 0X23;
    public static final int ListenJudge = 0X24;
    public static final int ListenTalk = 0X25;
    public static final int ListenEssay = 0X26;
    public static final int SoundMarkSame = 0X27;

    /**
     * After SentenceFillSelect (0x2B) the values jump to WordPlural (0x30), so no constant in this
     * class has a code from 0x2C to 0x2F.
     */
    public static final int SentenceFillInitial = 0X28;
    public static final int SentenceFillFrom = 0X29;
    public static final int SentenceFillPattern = 0X2A;
    public static final int SentenceFillSelect = 0X2B;
    public static final int WordPlural = 0X30; // 单词名词复数
    public static final int SentenceSelectFill = 0X31;
    public static final int SentenceFillWrong = 0X32; // 试题纠错

    /**
     * Each alias has the same value as the constant it shadows, for example SelectDiffAlias and
     * SelectDiff are both 0x03, so a check against either name gives the same result. typeCodeOf
     * has no case for any alias name.
     */
    public static final int SelectDiffAlias = 0X03;
    public static final int ImageSelectSentenceAlias = 0X06;
    /**
     * A negative code like Unknown, so it can never equal a positive question code.
     */
    public static final int WebView = -2;

    public static final int SelectSameAlias = 0X04;
    public static final int ImageFillAlias = 0X02;
    public static final int TransChAlias = 0X05;
    public static final int TransEnAlias = 0X01;

    /**
     * Unset (0) is below every question code, and typeCodeOf never returns it, not even for the
     * name "Unset", which falls through to Unknown.
     */
    public static final int Unknown = -1;
    public static final int Unset = 0;

    /**
     * The only String constant in the class; none of the integer codes depend on it.
     */
    public static final String ExamPagerExtraKey = "exam_pager_extra";

    /**
     * These decimal codes sit above the hex block's highest value, 0x32 (50), so they cannot clash
     * with it. They are declared out of numeric order, with 101 last.
     */
    public static final int ClozeFill = 103; // 完形,空位填写
    public static final int GrammarSelectOne = 104; // 语法,单选题目
    public static final int ListenCh = 105; // 听力,中文选择
    public static final int ListenSelectImage = 102; // 听后选图
    public static final int SentenceFillTrain = 101; // 句型训练

    /**
     * 从题目名字获取
     */
    public static int typeCodeOf(String questionName) {
        // Matching is exact and case-sensitive: "Cloze" gives 0x19 (25), while "cloze" or "Cloze "
        // gives Unknown. A switch on a null String throws NullPointerException, so callers must
        // pass a non-null name.
        switch (questionName) {
            case "TransEn":
                return TransEn;
            case "ImageFill":
                return ImageFill;
            case "SelectDiff":
                return SelectDiff;
            case "SelectSame":
                return SelectSame;
            case "TransCh":
                return TransCh;
            case "ImageSelectSentence":
                return ImageSelectSentence;
            case "ImageSentenceJudge":
                return ImageSentenceJudge;
            case "ImageSentenceSelect":
                return ImageSentenceSelect;
            case "SelectOne":
                return SelectOne;
            case "SentenceCh":
                return SentenceCh;
            case "SentenceEn":
                return SentenceEn;
            case "SentenceFill":
                return SentenceFill;
            case "SentencePair":
                return SentencePair;
            case "SentenceTransFill":
                return SentenceTransFill;
            case "SituationCh":
                return SituationCh;
            case "SituationEn":
                return SituationEn;
            case "ReadJudge":
                return ReadJudge;
            case "ReadSelect":
                return ReadSelect;
            case "ImageSelect":
                return ImageSelect;
            case "ListenEn":
                return ListenEn;
            case "WordPatch":
                return WordPatch;
            case "WordPatchFill":
                return WordPatchFill;
            case "ImagePatchFill":
                return ImagePatchFill;
            case "ImagePatchSelect":
                return ImagePatchSelect;
            case "Cloze":
                return Cloze;
            case "DialogFill":
                return DialogFill;
            case "DialogSelect":
                return DialogSelect;
            case "ReadFill":
                return ReadFill;
            case "ReadPatch":
                return ReadPatch;
            case "ImageWordSelect":
                return ImageWordSelect;
            case "SoundMarkDiff":
                return SoundMarkDiff;
            case "SoundMarkJudge":
                return SoundMarkJudge;
            case "ListenSelectWord":
                return ListenSelectWord;
            case "ListenSelectSentence":
                return ListenSelectSentence;
            case "ListenQuiz":
                return ListenQuiz;
            case "ListenJudge":
                return ListenJudge;
            case "ListenTalk":
                return ListenTalk;
            case "ListenEssay":
                return ListenEssay;
            case "SoundMarkSame":
                return SoundMarkSame;
            case "SentenceFillInitial":
                return SentenceFillInitial;
            case "SentenceFillFrom":
                return SentenceFillFrom;
            case "SentenceFillPattern":
                return SentenceFillPattern;
            case "SentenceFillSelect":
                return SentenceFillSelect;
            case "WordPlural":
                return WordPlural;
            case "SentenceSelectFill":
                return SentenceSelectFill;
            case "SentenceFillWrong":
                return SentenceFillWrong;
            case "WebView":
                return WebView;
            case "ClozeFill":
                return ClozeFill;
            case "GrammarSelectOne":
                return GrammarSelectOne;
            case "ListenCh":
                return ListenCh;
            case "SentenceFillTrain":
                return SentenceFillTrain;
            case "ListenSelectImage":
                return ListenSelectImage;
        }
        // Any name without a case lands here, including alias names such as "SelectDiffAlias".
        return Unknown;
    }
}
