// Part of the backend stand-in (see BackendServer): studyNaturalPhonics/*, natural phonics (index1 the
// study list, index2 the review list) and picture books (index4), from seed section "phonicsLessons":
// a lesson's sentences to read and record, the saved progress and reports (the uploaded recordings'
// file names), starting again, and a report's transcript (reportCard). Same rules as studyOralMaster.
package backend;

/** studyNaturalPhonics/*: the oral master course's rules on the phonics lessons and picture books. */
class NaturalPhonicsHandler extends OralMasterHandler {

    NaturalPhonicsHandler() {
        lessons = "phonicsLessons";
        items = "phonicsList";
        audio = "file";
        count = "studyWordNum";
    }
}
