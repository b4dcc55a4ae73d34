package cn.garvevel.phone.page.study_v4.common;

/**
 * 跟读结果 of a sentence, phrase or word read aloud (speechId): the speech mode of
 * StudyDialogOralWordResultActivity, which its callers start without a study type.
 */
public class StudyDialogOralOtherResultActivity extends StudyDialogOralWordResultActivity {
}
