/*
 * Holds the relative paths of the service's HTTP API as string constants and turns them into
 * absolute URLs against base addresses that can be switched between a release host and a debug
 * host. Callers pass a path constant to buildApiUrl, which joins it to the current API base;
 * buildWebUrl and buildStaticUrl do the same for web pages and static resources. The three current
 * bases are mutable static fields that, after class initialization, are written only by
 * switchEnvironment through useReleaseUrls or useDebugUrls, and are read on every build call. A
 * switch therefore affects URLs built afterwards, not strings already built. The API and web
 * builders also let the JVM system properties garvevel.host and garvevel.web replace the release
 * host at call time, with no switch needed.
 */
package cn.garvevel.phone.api;

/**
 * API 端点定义类。
 * 
 * 用于集中管理所有 API 端点配置。
 */
public class ApiEndpoints {

    /**
     * API 路径前缀
     */
    public static final String apiPath = "/api/";

    /** 正式环境 API 基础 URL */
    public static final String siteHost = "https://service.example";
    /** 正式环境 Web 基础 URL */
    private static final String wwwSiteRoot = "https://www.service.example/";
    /** 正式环境静态资源基础 URL */
    private static final String wwwSiteRootAlt = "https://www.service.example/";

    /** 调试环境 API 基础 URL */
    private static final String debugHost = "http://192.168.10.197:8083";
    /** 其他环境 URL */
    public static final String otherHost = "http://203.0.113.10:8089";

    /** 当前 API 基础地址，可动态切换 */
    private static String apiBaseUrl = siteHost + apiPath;
    /** 当前 Web 基础地址，可动态切换 */
    private static String webBaseUrl = wwwSiteRoot;
    /** 当前静态资源基础地址，可动态切换 */
    private static String staticBaseUrl = wwwSiteRootAlt;

    /**
     * 构建 API 完整 URL
     * @param apiPath 接口路径（如 ApiEndpoints.studentLogin）
     * @return 完整的 URL
     */
    public static String buildApiUrl(String apiPath) {
        // 系统属性 garvevel.host 把正式环境的地址指向本机（同 FallbackInterceptor）
        return apiBaseUrl.replace(siteHost, System.getProperty("garvevel.host", siteHost)) + apiPath;
    }

    /**
     * 构建 Web 完整 URL
     * @param urlPath Web 路径
     * @return 完整的 URL
     */
    public static String buildWebUrl(String urlPath) {
        // webBaseUrl always ends in "/", so urlPath should be relative. A leading "/" would
        // produce a double slash after the host. The current base is read on every call, so the
        // result reflects the most recent switchEnvironment call.
        // 系统属性 garvevel.web 把 Web 地址指向本机（同 garvevel.host 之于 API）
        return webBaseUrl.replace(wwwSiteRoot, System.getProperty("garvevel.web", wwwSiteRoot)) + urlPath;
    }

    /**
     * 构建静态资源完整 URL
     * @param urlPath 资源路径
     * @return 完整的 URL
     */
    public static String buildStaticUrl(String urlPath) {
        // Unlike buildApiUrl and buildWebUrl, this method reads no system property, so there is no
        // run-time override for static resources, and both environment modes assign the same base.
        // The base ends in a slash, so urlPath should have no leading one: "img/a.png" gives the
        // base followed by img/a.png, while "/img/a.png" gives a double slash after the host. A
        // null urlPath is joined as the text null rather than throwing, by Java's string
        // concatenation rules.
        return staticBaseUrl + urlPath;
    }

    /**
     * 切换环境配置
     * @param isDebug 是否为调试环境
     */
    public static void switchEnvironment(boolean isDebug) {
        // The flag picks one of two helpers, and each overwrites all three base fields at once, so
        // a call fully replaces the previous environment rather than merging with it. Calling with
        // false after true restores exactly the values the fields held at class initialization,
        // because useReleaseUrls repeats their initializer expressions. URLs built before the
        // switch keep their old host, so callers that cache them must rebuild them.
        if (isDebug) {
            // Debug mode moves the API base to the debug host. From then on buildApiUrl's
            // garvevel.host override has no effect, because the base no longer contains the
            // release host string that its replace call searches for.
            useDebugUrls();
        } else {
            // Release mode is also the state the fields start in, so calling with false before any
            // debug switch leaves every base unchanged.
            useReleaseUrls();
        }
    }

    /**
     * 使用正式环境 URL
     */
    private static void useReleaseUrls() {
        // Here apiPath is the static prefix field, since this method has no parameter that shadows
        // it. Keeping the base equal to siteHost followed by the prefix is what lets buildApiUrl
        // find siteHost and substitute the garvevel.host value. With that property unset,
        // studentLogin resolves to siteHost + "/api/" + "student/login".
        apiBaseUrl = siteHost + apiPath;
        // Assigning wwwSiteRoot itself, not an equal copy built some other way, keeps
        // buildWebUrl's replace call matching. That call looks for exactly this text in the base
        // before it appends the page path.
        webBaseUrl = wwwSiteRoot;
        // The static base has no override hook, so buildStaticUrl uses whatever is assigned here
        // verbatim, with only the resource path appended.
        staticBaseUrl = wwwSiteRootAlt;
    }

    /**
     * 使用调试环境 URL
     */
    private static void useDebugUrls() {
        // The debug base keeps the same /api/ prefix, so every path constant resolves under the
        // debug host with an unchanged path: student/login becomes debugHost +
        // "/api/student/login". Because this base does not contain siteHost, garvevel.host is
        // ignored while debug mode is on.
        apiBaseUrl = debugHost + apiPath;
        webBaseUrl = wwwSiteRoot; // 调试环境 Web 和静态资源地址保持不变
        // Both modes write identical web and static values, so among the three bases
        // switchEnvironment only ever changes apiBaseUrl.
        staticBaseUrl = wwwSiteRootAlt;
    }

    // region 学生相关接口
    // ==================== 学生相关接口 ====================

    public static final String studentLogin = "student/login";

    /**
     * Every path constant in this class is relative, with no leading slash and no query string,
     * because buildApiUrl appends it straight after a base that ends in /api/. For example,
     * studentFindInfo resolves to the current API base followed by student/findInfo.
     */
    public static final String studentFindInfo = "student/findInfo";

    /**
     * Nothing in this class checks that a path exists on the server. Any string passed to
     * buildApiUrl is appended as it is, so the literal text is the only contract with the service.
     */
    public static final String studentUpdateInfo = "student/updateInfo";

    public static final String studentBindMobile = "student/bindMobile";

    public static final String studentUpdateMobile = "student/updateMobile";

    public static final String studentUpdatePsw = "student/updatePsw";

    /**
     * The student/update paths each name a single setting after the update prefix. Each one is a
     * separate literal, so renaming the controller prefix means editing every constant that uses
     * it.
     */
    public static final String studentUpdateIsVideo = "student/updateIsVideo";

    public static final String studentUpdateSoundMode = "student/updateSoundMode";

    public static final String studentUpdateListenSpeed = "student/updateListenSpeed";

    public static final String studentUpdateImageStatus = "student/updateImageStatus";

    public static final String studentUpdateStudyWordMode = "student/updateStudyWordMode";

    /**
     * The two course plan paths share the student/ prefix with the account paths above. The region
     * markers group constants by feature and have no effect on their values.
     */
    public static final String studentCoursePlanDetail = "student/coursePlanDetail";

    public static final String studentCoursePlanMonth = "student/coursePlanMonth";

    // endregion

    // region 地区相关接口
    // ==================== 地区相关接口 ====================

    public static final String regionFindById = "region/findById";

    /**
     * The region/ paths have no shared prefix field. Each literal repeats the controller name, so
     * a change to the prefix must be made in all three constants.
     */
    public static final String regionFindBschool = "region/findBschool";

    public static final String regionFindByBid = "region/findByBid";

    // endregion

    // region 家庭积分相关
    // ==================== 家庭积分相关接口 ====================

    public static final String studentPointFamilyPointDetail = "studentPoint/familyPointDetail";

    /**
     * The studentPoint/ prefix is shared by the family, school and prize groups below. The region
     * markers split them by feature, not by path prefix.
     */
    public static final String studentPointFamilyPoint = "studentPoint/familyPoint";
    // endregion

    // region 学校闯关相关接口
    // ==================== 学校闯关相关接口 ====================

    public static final String studentPointSchoolPoint = "studentPoint/schoolPoint";

    /**
     * The school pair follows the same point and pointDetail shape as the family pair above. Only
     * the word school in the second segment differs.
     */
    public static final String studentPointSchoolPointDetail = "studentPoint/schoolPointDetail";

    // endregion

    // region 积分兑奖相关接口
    // ==================== 积分兑奖相关接口 ====================

    public static final String studentPointPointPrize = "studentPoint/pointPrize";

    // endregion

    // region 兑换券相关接口
    // ==================== 兑换券相关接口 ====================

    public static final String studentCouponMyCoupon = "studentCoupon/myCoupon";

    // endregion

    // region 单词接口
    // ==================== 单词接口 ====================

    public static final String studyWordIndex = "studyWord/index";

    /**
     * The study word region covers six controller prefixes: studyWord, studyWordLaoJi,
     * studyWordTest, studyWordShorthand, studyWordOther and studyWordExam. All of them resolve
     * under the same API base.
     */
    public static final String studyWordJoinWordPlan = "studyWord/joinWordPlan";

    public static final String studyWordFindPlanAndLesson = "studyWord/findPlanAndLesson";

    public static final String studyWordFindReview = "studyWord/findReview";

    public static final String studyWordFindWordReviewStat = "studyWord/findWordReviewStat";

    /**
     * The findTaskSum, findMemorySum, findListenSum and findWriteSum paths follow one naming
     * pattern. The phrase and sentence groups repeat it, with findTranslateSum in place of
     * findWriteSum.
     */
    public static final String studyWordFindTaskSum = "studyWord/findTaskSum";

    public static final String studyWordFindMemorySum = "studyWord/findMemorySum";

    public static final String studyWordFindListenSum = "studyWord/findListenSum";

    public static final String studyWordFindWriteSum = "studyWord/findWriteSum";

    /**
     * The three LaoJi paths, saveReport, start and cancelLaoji, recur under studyPhraseLaoJi and
     * studySentenceLaoJi with only the prefix changed.
     */
    public static final String studyWordLaoJiSaveReport = "studyWordLaoJi/saveReport";

    public static final String studyWordLaoJiStart = "studyWordLaoJi/start";

    public static final String studyWordLaoJiCancelLaoji = "studyWordLaoJi/cancelLaoji";

    public static final String studyWordTestSaveReport = "studyWordTest/saveReport";

    /**
     * From here the studyWordTest paths come in pairs, each base path followed by a variant with
     * Next appended. write, transEn, listenCh and listen make four such pairs; saveReport, above
     * them, has no Next variant.
     */
    public static final String studyWordTestWrite = "studyWordTest/write";

    public static final String studyWordTestWriteNext = "studyWordTest/writeNext";

    public static final String studyWordTestTransEn = "studyWordTest/transEn";

    public static final String studyWordTestTransEnNext = "studyWordTest/transEnNext";

    public static final String studyWordTestListenCh = "studyWordTest/listenCh";

    public static final String studyWordTestListenChNext = "studyWordTest/listenChNext";

    public static final String studyWordTestListen = "studyWordTest/listen";

    public static final String studyWordTestListenNext = "studyWordTest/listenNext";

    /**
     * This path and studyWordShorthandFindWordAlt are equal compile-time constants. The JVM
     * interns both to one String object, so == between them is true as well as equals, and either
     * one gives the same URL.
     */
    public static final String studyWordShorthandFindWord = "studyWordShorthand/findWord";

    /** 与 studyWordShorthandFindWord 路径相同 */
    public static final String studyWordShorthandFindWordAlt = "studyWordShorthand/findWord";

    public static final String studyWordShorthandList = "studyWordShorthand/list";

    /**
     * The Alt constant for translateList is an independent literal. Editing this string does not
     * change the other one, so the two must be edited together to stay equal.
     */
    public static final String studyWordShorthandTranslateList = "studyWordShorthand/translateList";

    /** 与 studyWordShorthandTranslateList 路径相同 */
    public static final String studyWordShorthandTranslateListAlt = "studyWordShorthand/translateList";

    public static final String studyWordShorthandUpdateLessonVideoDuration = "studyWordShorthand/updateLessonVideoDuration";

    /**
     * The updateForRight and updateForWrong pair recurs under studyPhraseShorthand and
     * studySentenceShorthand, along with studyNum and saveReport, with only the prefix changed.
     */
    public static final String studyWordShorthandUpdateForRight = "studyWordShorthand/updateForRight";

    public static final String studyWordShorthandUpdateForWrong = "studyWordShorthand/updateForWrong";

    public static final String studyWordShorthandStudyNum = "studyWordShorthand/studyNum";

    public static final String studyWordShorthandSaveReport = "studyWordShorthand/saveReport";

    /**
     * The studyWordOther paths pair base and Next variants for offline and prepare. review and
     * saveReport have no Next variant.
     */
    public static final String studyWordOtherOffline = "studyWordOther/offline";

    public static final String studyWordOtherReview = "studyWordOther/review";

    public static final String studyWordOtherOfflineNext = "studyWordOther/offlineNext";

    public static final String studyWordOtherPrepare = "studyWordOther/prepare";

    public static final String studyWordOtherPrepareNext = "studyWordOther/prepareNext";

    public static final String studyWordOtherSaveReport = "studyWordOther/saveReport";

    /**
     * The studyWordExam paths split into list and afterList, and before and after. findResult,
     * saveExam and saveResult are the save and read paths.
     */
    public static final String studyWordExamFindResult = "studyWordExam/findResult";

    public static final String studyWordExamList = "studyWordExam/list";

    public static final String studyWordExamAfterList = "studyWordExam/afterList";

    public static final String studyWordExamBefore = "studyWordExam/before";

    public static final String studyWordExamSaveExam = "studyWordExam/saveExam";

    public static final String studyWordExamAfter = "studyWordExam/after";

    public static final String studyWordExamSaveResult = "studyWordExam/saveResult";

    // endregion

    public static final String studyWordReportFindPlanRecordListByLessonId = "studyWordReport/findPlanRecordListByLessonId";

    /**
     * The studyWordReport paths fall outside the word region markers. Region comments only fold
     * code in the editor and have no effect when compiling or running.
     */
    public static final String studyWordReportWordTask = "studyWordReport/wordTask";

    public static final String studyWordReportReportDetail = "studyWordReport/reportDetail";

    public static final String studyWordReportList = "studyWordReport/list";

    public static final String studyWordReportReportList = "studyWordReport/reportList";

    public static final String studyWordReportReview = "studyWordReport/review";

    public static final String studyWordReportReviewDetail = "studyWordReport/reviewDetail";


    // region 短语接口，与单词对应
    // ==================== 短语接口 ====================

    public static final String studyPhraseJoinPhrasePlan = "studyPhrase/joinPhrasePlan";

    /**
     * The phrase group mirrors the word group segment for segment, with Phrase in place of Word in
     * the prefix and in findPhraseReviewStat.
     */
    public static final String studyPhraseFindPlanAndLesson = "studyPhrase/findPlanAndLesson";

    public static final String studyPhraseFindReview = "studyPhrase/findReview";

    public static final String studyPhraseFindPhraseReviewStat = "studyPhrase/findPhraseReviewStat";

    public static final String studyPhraseFindTaskSum = "studyPhrase/findTaskSum";

    public static final String studyPhraseFindMemorySum = "studyPhrase/findMemorySum";

    public static final String studyPhraseFindListenSum = "studyPhrase/findListenSum";

    public static final String studyPhraseFindTranslateSum = "studyPhrase/findTranslateSum";

    public static final String studyPhraseIndex = "studyPhrase/index";
    /**
     * studyPhraseOther pairs base and Next variants for prepare, offline and write. Separately
     * from saveReport, it has a save path only for write, saveReportForWrite.
     */
    public static final String studyPhraseOtherPrepare = "studyPhraseOther/prepare";
    public static final String studyPhraseOtherPrepareNext = "studyPhraseOther/prepareNext";
    public static final String studyPhraseOtherOffline = "studyPhraseOther/offline";
    public static final String studyPhraseOtherOfflineNext = "studyPhraseOther/offlineNext";
    public static final String studyPhraseOtherReview = "studyPhraseOther/review";
    /**
     * Of the studyPhraseOther paths, only write has a dedicated save path of its own, so a caller
     * saving a write step uses a different constant from the other steps.
     */
    public static final String studyPhraseOtherWrite = "studyPhraseOther/write";
    public static final String studyPhraseOtherWriteNext = "studyPhraseOther/writeNext";
    public static final String studyPhraseOtherSaveReport = "studyPhraseOther/saveReport";
    public static final String studyPhraseOtherSaveReportForWrite = "studyPhraseOther/saveReportForWrite";

    public static final String studyPhraseExamFindResult = "studyPhraseExam/findResult";

    /**
     * The phrase exam paths add findExamPhrase and findAfterExamPhrase, a pair that the sentence
     * exam group repeats as findExamSentence and findAfterExamSentence.
     */
    public static final String studyPhraseExamFindExamPhrase = "studyPhraseExam/findExamPhrase";

    public static final String studyPhraseExamFindAfterExamPhrase = "studyPhraseExam/findAfterExamPhrase";

    public static final String studyPhraseExamList = "studyPhraseExam/list";

    public static final String studyPhraseExamAfterList = "studyPhraseExam/afterList";

    public static final String studyPhraseExamSaveResult = "studyPhraseExam/saveResult";

    /**
     * studyPhraseTest has two Next pairs, listen and translate, followed by one saveReport.
     */
    public static final String studyPhraseTestListen = "studyPhraseTest/listen";

    public static final String studyPhraseTestListenNext = "studyPhraseTest/listenNext";

    public static final String studyPhraseTestTranslate = "studyPhraseTest/translate";

    public static final String studyPhraseTestTranslateNext = "studyPhraseTest/translateNext";

    public static final String studyPhraseTestSaveReport = "studyPhraseTest/saveReport";

    public static final String studyPhraseLaoJiSaveReport = "studyPhraseLaoJi/saveReport";

    public static final String studyPhraseLaoJiStart = "studyPhraseLaoJi/start";

    public static final String studyPhraseLaoJiCancelLaoji = "studyPhraseLaoJi/cancelLaoji";

    /**
     * studyPhraseReview has one start path and two save paths, and studySentenceReview repeats the
     * same three segments.
     */
    public static final String studyPhraseReviewStart = "studyPhraseReview/start";

    public static final String studyPhraseReviewSaveReportForExamRight = "studyPhraseReview/saveReportForExamRight";

    public static final String studyPhraseReviewSaveReportForReview = "studyPhraseReview/saveReportForReview";

    /**
     * The phrase shorthand paths match the word shorthand group except that there is no findWord
     * path.
     */
    public static final String studyPhraseShorthandList = "studyPhraseShorthand/list";

    public static final String studyPhraseShorthandSaveReport = "studyPhraseShorthand/saveReport";

    public static final String studyPhraseShorthandTranslateList = "studyPhraseShorthand/translateList";

    public static final String studyPhraseShorthandUpdateForRight = "studyPhraseShorthand/updateForRight";

    public static final String studyPhraseShorthandUpdateForWrong = "studyPhraseShorthand/updateForWrong";

    public static final String studyPhraseShorthandStudyNum = "studyPhraseShorthand/studyNum";

    // endregion

    public static final String studyMagicGrammarSavaOtherDuration  = "studyMagicGrammar/savaOtherDuration";
    /**
     * The studyMagicGrammar constants use two controller prefixes. Only the readResult pair and
     * list carry studyMagicGrammarExam; every other path here uses studyMagicGrammar.
     */
    public static final String studyMagicGrammarSaveResult  = "studyMagicGrammar/saveResult";
    public static final String studyMagicGrammarExam  = "studyMagicGrammar/exam";
    public static final String studyMagicGrammarPractise  = "studyMagicGrammar/practise";
    public static final String studyMagicGrammarFindRelatedVideo  = "studyMagicGrammar/findRelatedVideo";
    public static final String studyMagicGrammarFindForPlay  = "studyMagicGrammar/findForPlay";
    public static final String studyMagicGrammarFindOne  = "studyMagicGrammar/findOne";
    public static final String studyMagicGrammarFindTwo  = "studyMagicGrammar/findTwo";
    public static final String studyMagicGrammarFindThree  = "studyMagicGrammar/findThree";
    public static final String studyMagicGrammarIndex  = "studyMagicGrammar/index";
    public static final String studyMagicGrammarFindGrammarVideo = "studyMagicGrammar/findGrammarVideo";
    public static final String studyMagicGrammarExamReadResult = "studyMagicGrammarExam/readResult";
    /** 与 studyMagicGrammarExamReadResult 路径相同 */
    public static final String studyMagicGrammarExamReadResultAlt = "studyMagicGrammarExam/readResult";
    /**
     * The list path shares the studyMagicGrammarExam prefix with the readResult pair above it.
     */
    public static final String studyMagicGrammarExamList = "studyMagicGrammarExam/list";

    /**
     * The studentExamError paths sit outside any region. Their position in the file has no effect
     * on the values.
     */
    public static final String studentExamErrorErrorQuestion = "studentExamError/errorQuestion";

    public static final String studentExamErrorFindQuestionName = "studentExamError/findQuestionName";

    public static final String studentExamErrorFindAllQuestionType = "studentExamError/findAllQuestionType";

    public static final String studentExamErrorGrammarErrorQuestion = "studentExamError/grammarErrorQuestion";


    /**
     * The phrase report paths repeat the word report segments, with phraseTask in place of
     * wordTask.
     */
    public static final String studyPhraseReportList = "studyPhraseReport/list";

    public static final String studyPhraseReportFindPlanRecordListByLessonId = "studyPhraseReport/findPlanRecordListByLessonId";

    public static final String studyPhraseReportPhraseTask = "studyPhraseReport/phraseTask";

    public static final String studyPhraseReportReportDetail = "studyPhraseReport/reportDetail";

    public static final String studyPhraseReportReportList = "studyPhraseReport/reportList";

    public static final String studyPhraseReportReview = "studyPhraseReport/review";

    public static final String studyPhraseReportReviewDetail = "studyPhraseReport/reviewDetail";

    /**
     * Upload paths such as this one and commonUploadImageFile are turned into URLs the same way as
     * any other path. How the body is sent is left to the caller.
     */
    public static final String commonUploadRecordFile = "common/uploadRecordFile";

    /**
     * speech/ paths appear in several places in this class, next to the feature that uses each
     * one. They all share one controller prefix.
     */
    public static final String speechFindLatest = "speech/findLatest";
    public static final String speechSaveForTask = "speech/saveForTask";
    public static final String commonFindWordByName = "common/findWordByName";

    /**
     * courseSelect paths are spread through the class. The Unit ForSelect finders for word, read,
     * lesson, sentence and phrase are kept apart.
     */
    public static final String courseSelectFindWordUnitForSelect = "courseSelect/findWordUnitForSelect";

    public static final String courseSelectChangeCourse = "courseSelect/changeCourse";

    public static final String courseSelectFindTextbookList = "courseSelect/findTextbookList";

    public static final String courseSelectWordLesson = "courseSelect/wordLesson";

    /**
     * Like the other Alt constants, courseSelectFindCourseForStudentAlt is a separate literal. It
     * stays equal to this one only if both are edited together.
     */
    public static final String courseSelectFindCourseForStudent = "courseSelect/findCourseForStudent";
    /** 与 courseSelectFindCourseForStudent 路径相同 */
    public static final String courseSelectFindCourseForStudentAlt = "courseSelect/findCourseForStudent";

    /**
     * sms/sendVcode and sms/getVcode, further down, are different paths. Picking one for the other
     * gives a different URL.
     */
    public static final String smsSendVcode = "sms/sendVcode";

    /**
     * The enterWord paths pair exam with examQuestion, saveResult with saveResultForQuestion, and
     * result with resultQuestion. list has no such partner.
     */
    public static final String enterWordExamQuestion = "enterWord/examQuestion";

    public static final String enterWordSaveResultForQuestion = "enterWord/saveResultForQuestion";

    public static final String enterWordResult = "enterWord/result";

    public static final String enterWordList = "enterWord/list";

    public static final String enterWordExam = "enterWord/exam";

    public static final String enterWordResultQuestion = "enterWord/resultQuestion";

    public static final String enterWordSaveResult = "enterWord/saveResult";

    /**
     * enterPhrase has four paths. It has none of the Question variants that enterWord has.
     */
    public static final String enterPhraseExam = "enterPhrase/exam";

    public static final String enterPhraseList = "enterPhrase/list";

    public static final String enterPhraseSaveResult = "enterPhrase/saveResult";

    public static final String enterPhraseResult = "enterPhrase/result";

    /**
     * The phonetic/ paths continue later with index and unitStudy. All of them share the phonetic
     * prefix.
     */
    public static final String phoneticFindByPname = "phonetic/findByPname";

    public static final String phoneticStudy = "phonetic/study";

    public static final String phoneticQuitStudy = "phonetic/quitStudy";

    public static final String phoneticFindResult = "phonetic/findResult";

    public static final String phoneticList = "phonetic/list";

    public static final String phoneticMyLesson = "phonetic/myLesson";

    public static final String phoneticSaveReport = "phonetic/saveReport";

    /**
     * The studyGrammar paths come as find and save pairs for before exam, practice and after exam.
     */
    public static final String studyGrammarFindBeforeExam = "studyGrammar/findBeforeExam";

    public static final String studyGrammarFindGrammarVideo = "studyGrammar/findGrammarVideo";

    public static final String studyGrammarSaveExamBefore = "studyGrammar/saveExamBefore";

    public static final String studyGrammarFindQuestionPractice = "studyGrammar/findQuestionPractice";

    public static final String studyGrammarSaveExamPractice = "studyGrammar/saveExamPractice";

    public static final String studyGrammarSaveExamAfter = "studyGrammar/saveExamAfter";

    public static final String studyGrammarFindAfterExam = "studyGrammar/findAfterExam";

    public static final String studyGrammarFindResult = "studyGrammar/findResult";

    public static final String studyGrammarFindReview = "studyGrammar/findReview";

    public static final String studyGrammarFindGrammarReviewStat = "studyGrammar/findGrammarReviewStat";

    public static final String studyGrammarFindStudyTask = "studyGrammar/findStudyTask";

    /**
     * studyGrammarError repeats the studyGrammar save and find segments for before, after and
     * practice, and adds index and findBeforeAfter.
     */
    public static final String studyGrammarErrorIndex = "studyGrammarError/index";

    public static final String studyGrammarErrorFindBeforeAfter = "studyGrammarError/findBeforeAfter";

    public static final String studyGrammarErrorSaveExamBefore = "studyGrammarError/saveExamBefore";

    public static final String studyGrammarErrorSaveExamAfter = "studyGrammarError/saveExamAfter";

    public static final String studyGrammarErrorFindStudyTask = "studyGrammarError/findStudyTask";

    public static final String studyGrammarErrorFindQuestionPractice = "studyGrammarError/findQuestionPractice";

    public static final String studyGrammarErrorSaveExamPractice = "studyGrammarError/saveExamPractice";

    /**
     * The studyGrammarDDTest paths pair start with startAgain and saveDDTestExam with
     * saveDDTestExamAgain. They add two plan paths, createPlan and createAllPlan.
     */
    public static final String studyGrammarDDTestStart = "studyGrammarDDTest/start";

    public static final String studyGrammarDDTestStartAgain = "studyGrammarDDTest/startAgain";

    public static final String studyGrammarDDTestUpdateSelectOne = "studyGrammarDDTest/updateSelectOne";

    public static final String studyGrammarDDTestSaveDDTestExam = "studyGrammarDDTest/saveDDTestExam";

    public static final String studyGrammarDDTestSaveDDTestExamAgain = "studyGrammarDDTest/saveDDTestExamAgain";

    public static final String studyGrammarDDTestCreatePlan = "studyGrammarDDTest/createPlan";

    public static final String studyGrammarDDTestCreateAllPlan = "studyGrammarDDTest/createAllPlan";

    /**
     * The studyGrammarReport paths include separate student reports for grammar and for grammar
     * errors.
     */
    public static final String studyGrammarReportExamList = "studyGrammarReport/examList";

    public static final String studyGrammarReportDdList = "studyGrammarReport/ddList";

    public static final String studyGrammarReportReadResult = "studyGrammarReport/readResult";

    public static final String studyGrammarReportGrammarReportForStudent = "studyGrammarReport/grammarReportForStudent";

    public static final String studyGrammarReportFindPlanExamList = "studyGrammarReport/findPlanExamList";

    public static final String studyGrammarReportGrammarErrReportForStudent = "studyGrammarReport/grammarErrReportForStudent";

    /**
     * studySentenceTest lists listen and translate before their Next variants, in a different
     * order from the word and phrase test groups. The order does not affect the values.
     */
    public static final String studySentenceTestListen = "studySentenceTest/listen";

    public static final String studySentenceTestTranslate = "studySentenceTest/translate";

    public static final String studySentenceTestListenNext = "studySentenceTest/listenNext";

    public static final String studySentenceTestTranslateNext = "studySentenceTest/translateNext";

    public static final String studySentenceTestSaveReport = "studySentenceTest/saveReport";

    /**
     * The sentence study group repeats the phrase group's index, sum and plan segments, with
     * Sentence in the names.
     */
    public static final String studySentenceIndex = "studySentence/index";

    public static final String studySentenceFindTaskSum = "studySentence/findTaskSum";

    public static final String studySentenceFindSentenceReviewStat = "studySentence/findSentenceReviewStat";

    public static final String studySentenceFindMemorySum = "studySentence/findMemorySum";

    public static final String studySentenceFindListenSum = "studySentence/findListenSum";

    public static final String studySentenceFindTranslateSum = "studySentence/findTranslateSum";

    public static final String studySentenceFindPlanAndLesson = "studySentence/findPlanAndLesson";

    public static final String studySentenceJoinSentencePlan = "studySentence/joinSentencePlan";

    public static final String studySentenceFindReview = "studySentence/findReview";

    /**
     * The sentence review paths share their last segments with the phrase review paths.
     */
    public static final String studySentenceReviewStart = "studySentenceReview/start";

    public static final String studySentenceReviewSaveReportForExamRight = "studySentenceReview/saveReportForExamRight";

    public static final String studySentenceReviewSaveReportForReview = "studySentenceReview/saveReportForReview";

    /**
     * studySentenceOther has four Next pairs: prepare, offline, speak and write. Its three save
     * paths are named for speak, write and offline.
     */
    public static final String studySentenceOtherPrepare = "studySentenceOther/prepare";

    public static final String studySentenceOtherPrepareNext = "studySentenceOther/prepareNext";

    public static final String studySentenceOtherOffline = "studySentenceOther/offline";

    public static final String studySentenceOtherOfflineNext = "studySentenceOther/offlineNext";

    public static final String studySentenceOtherSpeak = "studySentenceOther/speak";

    public static final String studySentenceOtherSpeakNext = "studySentenceOther/speakNext";

    public static final String studySentenceOtherWrite = "studySentenceOther/write";

    public static final String studySentenceOtherWriteNext = "studySentenceOther/writeNext";

    public static final String studySentenceOtherReview = "studySentenceOther/review";

    public static final String studySentenceOtherSaveReportForSpeak = "studySentenceOther/saveReportForSpeak";

    public static final String studySentenceOtherSaveReportForWrite = "studySentenceOther/saveReportForWrite";

    public static final String studySentenceOtherSaveReportForOffline = "studySentenceOther/saveReportForOffline";

    /**
     * This speech/ path and saveForSentenceWithRes below differ only in the WithRes suffix, so
     * each one is a separate endpoint string.
     */
    public static final String speechSaveForSentence = "speech/saveForSentence";

    /**
     * The reportError paths name one target each: sentence, phrase, word and exam. They are paired
     * with the create and createExam paths.
     */
    public static final String reportErrorSentence = "reportError/sentence";

    public static final String reportErrorPhrase = "reportError/phrase";

    public static final String reportErrorWord = "reportError/word";

    public static final String reportErrorCreate = "reportError/create";

    public static final String reportErrorExam = "reportError/exam";

    public static final String reportErrorCreateExam = "reportError/createExam";

    public static final String speechSaveForSentenceWithRes = "speech/saveForSentenceWithRes";

    public static final String speechSaveForWord = "speech/saveForWord";

    /**
     * The sentence exam paths match the phrase exam group segment for segment.
     */
    public static final String studySentenceExamList = "studySentenceExam/list";

    public static final String studySentenceExamSaveResult = "studySentenceExam/saveResult";

    public static final String studySentenceExamFindExamSentence = "studySentenceExam/findExamSentence";

    public static final String studySentenceExamFindAfterExamSentence = "studySentenceExam/findAfterExamSentence";

    public static final String studySentenceExamAfterList = "studySentenceExam/afterList";

    public static final String studySentenceExamFindResult = "studySentenceExam/findResult";

    /**
     * The sentence LaoJi trio matches the word and phrase LaoJi trios.
     */
    public static final String studySentenceLaoJiSaveReport = "studySentenceLaoJi/saveReport";

    public static final String studySentenceLaoJiStart = "studySentenceLaoJi/start";

    public static final String studySentenceLaoJiCancelLaoji = "studySentenceLaoJi/cancelLaoji";

    /**
     * The sentence shorthand paths match the phrase shorthand group, without translateList.
     */
    public static final String studySentenceShorthandList = "studySentenceShorthand/list";

    public static final String studySentenceShorthandUpdateForRight = "studySentenceShorthand/updateForRight";

    public static final String studySentenceShorthandUpdateForWrong = "studySentenceShorthand/updateForWrong";

    public static final String studySentenceShorthandStudyNum = "studySentenceShorthand/studyNum";

    public static final String studySentenceShorthandSaveReport = "studySentenceShorthand/saveReport";

    /**
     * The sentence report group repeats the word and phrase report segments, with sentenceTask.
     */
    public static final String studySentenceReportList = "studySentenceReport/list";

    public static final String studySentenceReportReportList = "studySentenceReport/reportList";

    public static final String studySentenceReportFindPlanRecordListByLessonId = "studySentenceReport/findPlanRecordListByLessonId";

    public static final String studySentenceReportSentenceTask = "studySentenceReport/sentenceTask";

    public static final String studySentenceReportReportDetail = "studySentenceReport/reportDetail";

    public static final String studySentenceReportReview = "studySentenceReport/review";

    public static final String studySentenceReportReviewDetail = "studySentenceReport/reviewDetail";

    /**
     * The studyLesson paths have one Next pair, oral and oralNext. They add three save paths named
     * for robot talk, student talk and oral.
     */
    public static final String studyLessonOral = "studyLesson/oral";

    public static final String studyLessonOralNext = "studyLesson/oralNext";

    public static final String studyLessonSaveReportForRobotTalk = "studyLesson/saveReportForRobotTalk";

    public static final String studyLessonSaveReportForStudentTalk = "studyLesson/saveReportForStudentTalk";

    public static final String studyLessonSaveReportForOral = "studyLesson/saveReportForOral";

    public static final String studyLessonFindTaskSum = "studyLesson/findTaskSum";

    public static final String studyLessonRead = "studyLesson/read";

    public static final String studyLessonSentenceList = "studyLesson/sentenceList";

    public static final String studyLessonFindPlanAndLesson = "studyLesson/findPlanAndLesson";

    public static final String studyLessonJoinLessonPlan = "studyLesson/joinLessonPlan";

    public static final String studyLessonAddStudyDuration = "studyLesson/addStudyDuration";

    /**
     * studyLessonReport adds reportCard, which the word, phrase and sentence report groups do not
     * have.
     */
    public static final String studyLessonReportReportDetail = "studyLessonReport/reportDetail";

    public static final String studyLessonReportReportCard = "studyLessonReport/reportCard";

    public static final String studyLessonReportList = "studyLessonReport/list";

    public static final String studyLessonReportReportList = "studyLessonReport/reportList";

    /**
     * The studyWrite paths have index, plan and join segments, like the other study groups.
     */
    public static final String studyWriteIndex = "studyWrite/index";

    public static final String studyWriteFindPlanAndLesson = "studyWrite/findPlanAndLesson";

    public static final String studyWriteJoinWritePlan = "studyWrite/joinWritePlan";

    /**
     * The studyRead plan path here and joinReadPlan further down share the studyRead prefix,
     * though other constants sit between them.
     */
    public static final String studyReadFindPlanAndLesson = "studyRead/findPlanAndLesson";

    public static final String studyReadPracticeFindReadSelect = "studyReadPractice/findReadSelect";

    public static final String studyReadPracticeSaveReadPractice = "studyReadPractice/saveReadPractice";

    public static final String studyReadPracticeSaveDuration = "studyReadPractice/saveDuration";

    public static final String studyReadPracticeFindResult = "studyReadPractice/findResult";

    public static final String studyReadPracticeFindTrans = "studyReadPractice/findTrans";

    public static final String studyReadPracticeSaveReadExplain = "studyReadPractice/saveReadExplain";

    /**
     * The studyWriteTeach paths pair teach, exercise, borrow and dissect with matching result,
     * save or End paths.
     */
    public static final String studyWriteTeachTeach = "studyWriteTeach/teach";

    public static final String studyWriteTeachExercise = "studyWriteTeach/exercise";

    public static final String studyWriteTeachExerciseResult = "studyWriteTeach/exerciseResult";

    public static final String studyWriteTeachExerciseSave = "studyWriteTeach/exerciseSave";

    public static final String studyWriteTeachBorrow = "studyWriteTeach/borrow";

    public static final String studyWriteTeachBorrowEnd = "studyWriteTeach/borrowEnd";

    public static final String studyWriteTeachTeachSave = "studyWriteTeach/teachSave";

    public static final String studyWriteTeachTeachResult = "studyWriteTeach/teachResult";

    public static final String studyWriteTeachDissect = "studyWriteTeach/dissect";

    public static final String studyWriteTeachDissectEnd = "studyWriteTeach/dissectEnd";

    public static final String studyWriteReportListForStudent = "studyWriteReport/listForStudent";

    /**
     * The position of this path has no effect. It joins the same studyRead prefix as
     * studyReadFindPlanAndLesson.
     */
    public static final String studyReadJoinReadPlan = "studyRead/joinReadPlan";

    public static final String phoneticIndex = "phonetic/index";

    public static final String studyLessonIndex = "studyLesson/index";

    /**
     * The index-style paths below point at different controllers: phonetic, studyLesson, exam,
     * studyGrammar and study.
     */
    public static final String examListNew = "exam/listNew";

    public static final String studyGrammarIndex = "studyGrammar/index";

    /**
     * The study/ prefix is used only by the three study task and chart paths in this block.
     */
    public static final String studyStudyTask = "study/studyTask";

    public static final String studyFindForChart = "study/findForChart";

    public static final String studyDailyTask = "study/dailyTask";

    /**
     * phonetic/unitStudy shares the phonetic prefix with the phonetic block further up.
     */
    public static final String phoneticUnitStudy = "phonetic/unitStudy";

    /**
     * The remaining courseSelect paths finish the per-type unit, lesson and textbook finders that
     * were begun above.
     */
    public static final String courseSelectFindReadUnitForSelect = "courseSelect/findReadUnitForSelect";

    public static final String courseSelectFindCourseType = "courseSelect/findCourseType";

    public static final String courseSelectFindLessonUnitForSelect = "courseSelect/findLessonUnitForSelect";

    public static final String courseSelectFindSentenceUnitForSelect = "courseSelect/findSentenceUnitForSelect";

    public static final String courseSelectFindPhraseUnitForSelect = "courseSelect/findPhraseUnitForSelect";

    public static final String courseSelectFindWriteLesson = "courseSelect/findWriteLesson";

    public static final String courseSelectPhraseLesson = "courseSelect/phraseLesson";

    public static final String courseSelectSentenceLesson = "courseSelect/sentenceLesson";

    public static final String courseSelectReadLesson = "courseSelect/readLesson";

    public static final String courseSelectFindNaturalTextbookForSelect = "courseSelect/findNaturalTextbookForSelect";

    public static final String courseSelectFindOralTextbookForSelect = "courseSelect/findOralTextbookForSelect";

    /**
     * studyRead/index shares the studyRead prefix with the plan paths above.
     */
    public static final String studyReadIndex = "studyRead/index";

    /**
     * studyReadWord pairs each step (read, wordCh, wordEn, write, exam) with a save path. wordLook
     * and updateReadWord have no save partner.
     */
    public static final String studyReadWordRead = "studyReadWord/read";

    public static final String studyReadWordWordLook = "studyReadWord/wordLook";

    public static final String studyReadWordWordCh = "studyReadWord/wordCh";

    public static final String studyReadWordWordEn = "studyReadWord/wordEn";

    public static final String studyReadWordWrite = "studyReadWord/write";
    public static final String studyReadWordSaveWordRead = "studyReadWord/saveWordRead";
    public static final String studyReadWordSaveWordCh = "studyReadWord/saveWordCh";
    public static final String studyReadWordUpdateReadWord = "studyReadWord/updateReadWord";
    public static final String studyReadWordSaveWordEn = "studyReadWord/saveWordEn";
    public static final String studyReadWordSaveWordWrite = "studyReadWord/saveWordWrite";
    public static final String studyReadWordSaveWordExam = "studyReadWord/saveWordExam";
    public static final String studyReadWordExam = "studyReadWord/exam";

    /**
     * studyReadDDTest has start, saveResult and finishDDTest, so it has no startAgain like the
     * grammar DD test.
     */
    public static final String studyReadDDTestStart = "studyReadDDTest/start";

    public static final String studyReadDDTestSaveResult = "studyReadDDTest/saveResult";

    public static final String studyReadDDTestFinishDDTest = "studyReadDDTest/finishDDTest";

    /**
     * studyExamUnit has only this one path in the class.
     */
    public static final String studyExamUnitReadResult = "studyExamUnit/readResult";

    /**
     * The request uses the string value, studyReadReport/findWordExam, whatever the constant is
     * called.
     */
    public static final String studyReadReportReadWordExam = "studyReadReport/findWordExam";

    public static final String studyReadReportFindWordRead = "studyReadReport/findWordRead";

    public static final String studyReadReportFindWordWrite = "studyReadReport/findWordWrite";

    public static final String studyReadReportFindWordCh = "studyReadReport/findWordCh";

    public static final String studyReadReportFindReadSelect = "studyReadReport/findReadSelect";

    public static final String studyReadReportList = "studyReadReport/list";

    /**
     * The studyLetter paths include quit. letter/quitStudy, further down, uses a different prefix
     * and so gives a different URL.
     */
    public static final String studyLetterList = "studyLetter/list";

    public static final String studyLetterListen = "studyLetter/listen";

    public static final String studyLetterExamList = "studyLetter/examList";

    public static final String studyLetterIndex = "studyLetter/index";

    public static final String studyLetterSaveReport = "studyLetter/saveReport";

    public static final String studyLetterQuit = "studyLetter/quit";

    public static final String studyLetterStudyRank = "studyLetter/studyRank";

    public static final String letterQuitStudy = "letter/quitStudy";

    /**
     * studyLetterReport has four paths, a list and three find result paths, for sound, listen and
     * game.
     */
    public static final String studyLetterReportList = "studyLetterReport/list";

    public static final String studyLetterReportFindSoundResult = "studyLetterReport/findSoundResult";

    public static final String studyLetterReportFindListenResult = "studyLetterReport/findListenResult";

    public static final String studyLetterReportFindGameResult = "studyLetterReport/findGameResult";

    /**
     * common/uploadImageFile shares the common prefix with the record upload and word lookup
     * paths.
     */
    public static final String commonUploadImageFile = "common/uploadImageFile";

    /**
     * The exam/ paths here join exam/listNew above. Together they cover find, read, save and two
     * error exam paths.
     */
    public static final String examFindExamQuestion = "exam/findExamQuestion";

    public static final String examReadResult = "exam/readResult";

    public static final String examSaveExam = "exam/saveExam";

    public static final String examGenErrorExam = "exam/genErrorExam";

    public static final String examGroupErrorExam = "exam/groupErrorExam";

    /**
     * common/playAuth is one more common/ path. Like the others, it resolves under the API base
     * and not the static base.
     */
    public static final String commonPlayAuth = "common/playAuth";

    public static final String smsGetVcode = "sms/getVcode";

    /**
     * The download/ paths are built by buildApiUrl like any other constant. buildStaticUrl is a
     * separate method with its own base.
     */
    public static final String downloadPlayCode = "download/playCode";

    public static final String downloadApkLog = "download/apkLog";

    public static final String downloadMedia = "download/media";

    public static final String downloadPlayMP3 = "download/playMP3";

    /**
     * The examSentence, examWord and examPhrase paths are interleaved. Each prefix has list, exam,
     * saveResult and result.
     */
    public static final String examSentenceList = "examSentence/list";

    public static final String examWordList = "examWord/list";

    public static final String examPhraseList = "examPhrase/list";

    public static final String examSentenceSaveResult = "examSentence/saveResult";

    public static final String examPhraseExam = "examPhrase/exam";

    public static final String examSentenceExam = "examSentence/exam";

    public static final String examWordExam = "examWord/exam";

    public static final String examPhraseSaveResult = "examPhrase/saveResult";

    public static final String examSentenceResult = "examSentence/result";

    public static final String examWordSaveResult = "examWord/saveResult";

    /**
     * Only examWord has the Question variants, matching the enterWord group above.
     */
    public static final String examWordSaveResultForQuestion = "examWord/saveResultForQuestion";

    public static final String examPhraseResult = "examPhrase/result";

    public static final String examWordResult = "examWord/result";
    public static final String examWordResultQuestion = "examWord/resultQuestion";

    public static final String examWordExamQuestion = "examWord/examQuestion";

    // region 商城相关接口
    public static final String shopRecommend = "shop/recommend";

    /**
     * The shop/ paths all share one prefix across list, detail, order and share segments.
     */
    public static final String shopTypeTop8 = "shop/typeTop8";

    public static final String shopIcan = "shop/ican";

    public static final String shopDetail = "shop/detail";

    public static final String shopChange = "shop/change";

    public static final String shopOrder = "shop/order";

    public static final String shopBanner = "shop/banner";

    public static final String shopFindShare = "shop/findShare";

    public static final String shopAllType = "shop/allType";

    public static final String shopUpdateShareSum = "shop/updateShareSum";

    public static final String shopTypeGoods = "shop/typeGoods";
    // endregion

    // region 注册相关接口
    public static final String registerFindMobile = "register/findMobile";

    /**
     * The register paths pair send code requests with their follow-up validate, find and save
     * paths.
     */
    public static final String registerSendFindCode = "register/sendFindCode";

    public static final String registerFindPassword = "register/findPassword";

    public static final String registerSendRegCode = "register/sendRegCode";

    public static final String registerValidateMobile = "register/validateMobile";

    public static final String registerSave = "register/save";
    // endregion

    // region 单词复习
    public static final String studyWordReviewMemoryList = "studyWordReview/memoryList";

    /**
     * studyWordReview uses the same two save segments as the phrase and sentence review groups.
     */
    public static final String studyWordReviewSaveReportForExamRight = "studyWordReview/saveReportForExamRight";

    public static final String studyWordReviewSaveReportForReview = "studyWordReview/saveReportForReview";

    public static final String studyWordReviewReviewList = "studyWordReview/reviewList";
    // endregion

    public static final String studentCouponReceived = "studentCoupon/received";

    /**
     * studentCoupon now has three paths, including myCoupon in the coupon region above.
     */
    public static final String studentCouponMyCouponNum = "studentCoupon/myCouponNum";

    // region 排行榜
    public static final String studentRankSchoolPointCountry = "studentRank/schoolPointCountry";

    /**
     * The studentRank paths cross three measures (school point, memory bean, study duration) with
     * two scopes, school and country, for six paths in all.
     */
    public static final String studentRankSchoolPointSchool = "studentRank/schoolPointSchool";

    public static final String studentRankMemoryBeanSchool = "studentRank/memoryBeanSchool";

    public static final String studentRankMemoryBeanCountry = "studentRank/memoryBeanCountry";

    public static final String studentRankStudyDurationSchool = "studentRank/studyDurationSchool";

    public static final String studentRankStudyDurationCountry = "studentRank/studyDurationCountry";
    // endregion

    // region 通知
    public static final String bschoolNoticeBschoolNoticeIndex = "bschoolNotice/bschoolNoticeIndex";

    /**
     * The two bschoolNotice paths share one prefix.
     */
    public static final String bschoolNoticeNoticeIndex = "bschoolNotice/noticeIndex";
    // endregion

    // region phonicsCourse
    public static final String studyPhonicsSaveReport = "phonicsCourse/saveReport";

    /**
     * studyPhonicsSaveReport and studyPhonicsStudyPager resolve under phonicsCourse/, the same
     * prefix as phonicsCourseStudy. The two report constants use studyPhonicsReport/.
     */
    public static final String phonicsCourseStudy = "phonicsCourse/study";

    public static final String studyPhonicsStudyPager = "phonicsCourse/studyPager";

    public static final String studyPhonicsReport_list = "studyPhonicsReport/list";

    public static final String studyPhonicsReport_phonicsDetail = "studyPhonicsReport/phonicsDetail";
    // endregion

    // region studyNaturalPhonics
    public static final String studyNaturalPonic_index1 = "studyNaturalPhonics/index1";

    /**
     * The request goes to studyNaturalPhonics/ as spelled in each string, whatever the constant
     * names use.
     */
    public static final String studyNaturalPonic_index2 = "studyNaturalPhonics/index2";

    public static final String studyNaturalPonic_index3 = "studyNaturalPhonics/index3";

    public static final String studyNaturalPonic_index4 = "studyNaturalPhonics/index4";

    public static final String studyNaturalPonic_list = "studyNaturalPhonics/list";

    public static final String studyNaturalPonic_study = "studyNaturalPhonics/study";

    public static final String studyNaturalPonic_studyAgain = "studyNaturalPhonics/studyAgain";

    /**
     * The report constants use underscores in their names, but the paths are camel case:
     * reportList, reportDetail and reportCard.
     */
    public static final String studyNaturalPonic_report_List = "studyNaturalPhonics/reportList";

    public static final String studyNaturalPonic_report_detail = "studyNaturalPhonics/reportDetail";

    public static final String studyNaturalPonic_report_card = "studyNaturalPhonics/reportCard";

    public static final String studyNaturalPonic_saveReport = "studyNaturalPhonics/saveReport";
    // endregion

    public static final String speechSpeechDetail = "speech/speechDetail";

    // region superStudent
    public static final String superStudentIndex = "superStudent/index";

    /**
     * The superStudent paths cover index, quarter, monthly and superMore segments.
     */
    public static final String superStudentQuarterIndex = "superStudent/quarterIndex";

    public static final String superStudentMonthlyIndex = "superStudent/monthlyIndex";

    public static final String superStudentSuperMore = "superStudent/superMore";
    // endregion

    // region studyOralMaster
    public static final String studyOralMasterList = "studyOralMaster/list";

    /**
     * studyOralMaster mirrors the studyNaturalPhonics segments: index1 to index3, study,
     * studyAgain, save and reports.
     */
    public static final String studyOralMasterReportList = "studyOralMaster/reportList";

    public static final String studyOralMasterReportDetail = "studyOralMaster/reportDetail";

    public static final String studyOralMasterIndex1 = "studyOralMaster/index1";

    public static final String studyOralMasterIndex2 = "studyOralMaster/index2";

    public static final String studyOralMasterIndex3 = "studyOralMaster/index3";

    public static final String studyOralMasterStudyAgain = "studyOralMaster/studyAgain";

    public static final String studyOralMasterStudy = "studyOralMaster/study";

    public static final String studyOralMasterSaveReport = "studyOralMaster/saveReport";

    public static final String studyOralMasterReportCard = "studyOralMaster/reportCard";
    // endregion

    // region studentLaojiExam
    public static final String studentLaojiExamReadWordExam = "studentLaojiExam/readWordExam";

    /**
     * The studentLaojiExam paths pair a read path with a save path for each of word, phrase,
     * sentence and grammar.
     */
    public static final String studentLaojiExamSaveWordResult = "studentLaojiExam/saveWordResult";

    public static final String studentLaojiExamReadPhraseExam = "studentLaojiExam/readPhraseExam";

    public static final String studentLaojiExamSavePhraseResult = "studentLaojiExam/savePhraseResult";

    public static final String studentLaojiExamReadSentenceExam = "studentLaojiExam/readSentenceExam";

    public static final String studentLaojiExamSaveSentenceResult = "studentLaojiExam/saveSentenceResult";

    public static final String studentLaojiExamReadGrammarExam = "studentLaojiExam/readGrammarExam";

    public static final String studentLaojiExamSaveGrammarResult = "studentLaojiExam/saveGrammarResult";

    /**
     * The last eight paths form list and result pairs for word, phrase, sentence and grammar,
     * matching the four read and save pairs above.
     */
    public static final String studentLaojiExamWordList = "studentLaojiExam/wordList";

    public static final String studentLaojiExamWordResult = "studentLaojiExam/wordResult";

    public static final String studentLaojiExamPhraseList = "studentLaojiExam/phraseList";

    public static final String studentLaojiExamPhraseResult = "studentLaojiExam/phraseResult";

    public static final String studentLaojiExamSentenceList = "studentLaojiExam/sentenceList";

    public static final String studentLaojiExamSentenceResult = "studentLaojiExam/sentenceResult";

    public static final String studentLaojiExamGrammarList = "studentLaojiExam/garmmarList";

    /**
     * This is the last constant. New paths can be added anywhere in the class, since the order of
     * declarations has no effect on the values.
     */
    public static final String studentLaojiExamGrammarResult = "studentLaojiExam/grammarResult";
    // endregion

}
