/*
 * Serializable value object for a member's account, points and study settings for each subject. It
 * has only plain getters and setters with no checks, so unset String fields are null and int and
 * float fields are 0. Default Java serialization writes every non-static field by name. Renaming a
 * field or changing its type breaks reading copies saved earlier, while a newly added field reads
 * back as its default.
 */
package cn.garvevel.phone.form;

import java.io.Serializable;

public class MemberInfo implements Serializable{
    /**
     * Fixed, so adding fields does not change the class identity in the stream; changing this
     * value makes earlier serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3720286905725583264L;

    private String id;
    private String sid;
    private String sname;
    private String userName;
    /**
     * Not transient, so it is written out with the other fields whenever the object is serialized.
     */
    private String passWord;
    private String dealerId;
    /**
     * An int here, while HttpConfig.identityType is a String, so copying between them needs a
     * conversion such as String.valueOf.
     */
    private int identityType;
    private String mobile;
    private String bschoolId;
    private String teacherId;
    /**
     * familyPoint and schoolPoint have no bounds checks; their setters accept any int, including
     * negatives.
     */
    private int familyPoint;
    private int schoolPoint;
    /**
     * Nothing in this class feeds HttpConfig.token, which addCommonParams sends as the mktoken
     * header; the caller must keep the two in step.
     */
    private String mktoken;
    /**
     * Like the other is-prefixed fields this is an int, not a boolean, so any value can be stored;
     * this class does not limit it to 0 or 1.
     */
    private int isExpired;

    private String speechGrade;//口语评测 年级
    /**
     * Despite the Str suffix this is a float, and its getter and setter use float.
     */
    private float speechGradeStr;//口语评测 平均分
    private String studyGrade;//单词的年级
    private String studyPhraseGrade;//短语的年级
    private String studySentenceGrade;//句型的年级
    private String studyCourseId;//单词的课本
    private String studyLessonCourseId;//课文的课本
    private String studyPhraseCourseId;//短语的课本
    private String studyReadCourseId;//阅读的课本
    private String studySentenceCourseId;//句型的课本
    private String studyGrammarCourseId;//语法的课本
    private String studyMagicGrammarId;
    /**
     * The only course id held as an int; the others are Strings, so an unset value reads 0 here
     * but null there.
     */
    private int studyWriteCourseId;//写作的课本
    /**
     * difficulty, writeDifficulty and readDifficulty are independent fields; setting one does not
     * touch the others.
     */
    private int difficulty;
    private int writeDifficulty;//写作难度
    private int readDifficulty;//阅读难度

    private int soundMode;
    /**
     * The setter replaces the count, so a change means reading the value, adjusting it and writing
     * it back.
     */
    private int memoryBean;//记忆豆数量
    private int studyExamSum;

    /**
     * Separate from studyWordMode; the two are read and written independently.
     */
    private int isStudyWordMode;

    private int isAddWord;
    private int isAddPlan;
    private int isCancelLaoji;
    private int isLaoji;
    private int studyWordMode;
    /**
     * Distinct from studyGrade; nothing here keeps the two in sync.
     */
    private String wordStudyGrade;
    private int isReviewExpired;
    private int isGrammarDDTest;

    /**
     * Kept as a String, so any parsing to a number happens at the caller.
     */
    private String listenSpeed;//听力语速
    private int isTipBind;//绑定提示
    private int isVideo;

    public String getBschoolId() {
        return bschoolId;
    }

    public void setBschoolId(String bschoolId) {
        this.bschoolId = bschoolId;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getFamilyPoint() {
        return familyPoint;
    }

    public void setFamilyPoint(int familyPoint) {
        this.familyPoint = familyPoint;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public int getIsAddPlan() {
        return isAddPlan;
    }

    public void setIsAddPlan(int isAddPlan) {
        this.isAddPlan = isAddPlan;
    }

    public int getIsAddWord() {
        return isAddWord;
    }

    public void setIsAddWord(int isAddWord) {
        this.isAddWord = isAddWord;
    }

    public int getIsCancelLaoji() {
        return isCancelLaoji;
    }

    public void setIsCancelLaoji(int isCancelLaoji) {
        this.isCancelLaoji = isCancelLaoji;
    }

    public int getIsLaoji() {
        return isLaoji;
    }

    public void setIsLaoji(int isLaoji) {
        this.isLaoji = isLaoji;
    }

    public int getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(int isExpired) {
        this.isExpired = isExpired;
    }

    public int getIsGrammarDDTest() {
        return isGrammarDDTest;
    }

    public void setIsGrammarDDTest(int isGrammarDDTest) {
        this.isGrammarDDTest = isGrammarDDTest;
    }

    public int getIsReviewExpired() {
        return isReviewExpired;
    }

    public void setIsReviewExpired(int isReviewExpired) {
        this.isReviewExpired = isReviewExpired;
    }

    public int getIsStudyWordMode() {
        return isStudyWordMode;
    }

    public void setIsStudyWordMode(int isStudyWordMode) {
        this.isStudyWordMode = isStudyWordMode;
    }

    public int getIsTipBind() {
        return isTipBind;
    }

    public void setIsTipBind(int isTipBind) {
        this.isTipBind = isTipBind;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public String getListenSpeed() {
        return listenSpeed;
    }

    public void setListenSpeed(String listenSpeed) {
        this.listenSpeed = listenSpeed;
    }

    public int getMemoryBean() {
        return memoryBean;
    }

    public void setMemoryBean(int memoryBean) {
        this.memoryBean = memoryBean;
    }

    public String getMktoken() {
        return mktoken;
    }

    public void setMktoken(String mktoken) {
        this.mktoken = mktoken;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getReadDifficulty() {
        return readDifficulty;
    }

    public void setReadDifficulty(int readDifficulty) {
        this.readDifficulty = readDifficulty;
    }

    public int getSchoolPoint() {
        return schoolPoint;
    }

    public void setSchoolPoint(int schoolPoint) {
        this.schoolPoint = schoolPoint;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public int getSoundMode() {
        return soundMode;
    }

    public void setSoundMode(int soundMode) {
        this.soundMode = soundMode;
    }

    public String getSpeechGrade() {
        return speechGrade;
    }

    public void setSpeechGrade(String speechGrade) {
        this.speechGrade = speechGrade;
    }

    public float getSpeechGradeStr() {
        return speechGradeStr;
    }

    public void setSpeechGradeStr(float speechGradeStr) {
        this.speechGradeStr = speechGradeStr;
    }

    public String getStudyCourseId() {
        return studyCourseId;
    }

    public void setStudyCourseId(String studyCourseId) {
        this.studyCourseId = studyCourseId;
    }

    public int getStudyExamSum() {
        return studyExamSum;
    }

    public void setStudyExamSum(int studyExamSum) {
        this.studyExamSum = studyExamSum;
    }

    public String getStudyGrade() {
        return studyGrade;
    }

    public void setStudyGrade(String studyGrade) {
        this.studyGrade = studyGrade;
    }

    public String getStudyGrammarCourseId() {
        return studyGrammarCourseId;
    }

    public void setStudyGrammarCourseId(String studyGrammarCourseId) {
        this.studyGrammarCourseId = studyGrammarCourseId;
    }

    public String getStudyLessonCourseId() {
        return studyLessonCourseId;
    }

    public void setStudyLessonCourseId(String studyLessonCourseId) {
        this.studyLessonCourseId = studyLessonCourseId;
    }

    public String getStudyMagicGrammarId() {
        return studyMagicGrammarId;
    }

    public void setStudyMagicGrammarId(String studyMagicGrammarId) {
        this.studyMagicGrammarId = studyMagicGrammarId;
    }

    public String getStudyPhraseCourseId() {
        return studyPhraseCourseId;
    }

    public void setStudyPhraseCourseId(String studyPhraseCourseId) {
        this.studyPhraseCourseId = studyPhraseCourseId;
    }

    public String getStudyPhraseGrade() {
        return studyPhraseGrade;
    }

    public void setStudyPhraseGrade(String studyPhraseGrade) {
        this.studyPhraseGrade = studyPhraseGrade;
    }

    public String getStudyReadCourseId() {
        return studyReadCourseId;
    }

    public void setStudyReadCourseId(String studyReadCourseId) {
        this.studyReadCourseId = studyReadCourseId;
    }

    /**
     * Reads studyReadMode, which is declared at the bottom of the class; Java allows a method to
     * use a field declared later.
     */
    public int getStudyReadMode() {
        return studyReadMode;
    }

    public void setStudyReadMode(int studyReadMode) {
        this.studyReadMode = studyReadMode;
    }

    public String getStudySentenceCourseId() {
        return studySentenceCourseId;
    }

    public void setStudySentenceCourseId(String studySentenceCourseId) {
        this.studySentenceCourseId = studySentenceCourseId;
    }

    public String getStudySentenceGrade() {
        return studySentenceGrade;
    }

    public void setStudySentenceGrade(String studySentenceGrade) {
        this.studySentenceGrade = studySentenceGrade;
    }

    public int getStudyWordMode() {
        return studyWordMode;
    }

    public void setStudyWordMode(int studyWordMode) {
        this.studyWordMode = studyWordMode;
    }

    public int getStudyWriteCourseId() {
        return studyWriteCourseId;
    }

    public void setStudyWriteCourseId(int studyWriteCourseId) {
        this.studyWriteCourseId = studyWriteCourseId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWordStudyGrade() {
        return wordStudyGrade;
    }

    public void setWordStudyGrade(String wordStudyGrade) {
        this.wordStudyGrade = wordStudyGrade;
    }

    public int getWriteDifficulty() {
        return writeDifficulty;
    }

    public void setWriteDifficulty(int writeDifficulty) {
        this.writeDifficulty = writeDifficulty;
    }

    /**
     * Static, so it exposes the class constant without needing an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Serialized like the fields above; its position at the end of the class has no effect on the
     * stream format.
     */
    private int studyReadMode;
}
