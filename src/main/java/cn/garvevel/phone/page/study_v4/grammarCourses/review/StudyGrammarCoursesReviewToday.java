package cn.garvevel.phone.page.study_v4.grammarCourses.review;

/**
 * 语法复习：今日需要复习的语法（studyGrammar/findReview, type 2）; same list and video as the
 * mastered list.
 */
public class StudyGrammarCoursesReviewToday extends StudyGrammarCoursesReviewGrasp {

    @Override
    protected int reviewType() {
        return GrammarReviewFragment.TYPE_TODAY;
    }

    @Override
    protected String pageTitle() {
        return "今日复习";
    }
}
