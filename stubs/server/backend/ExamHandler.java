// Part of the backend stand-in (see BackendServer): answers exam/*, the exam papers, their results and
// papers made from the student's wrong questions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The exam papers of seed section "examPapers" (etype 0 the
 * school's papers, 1 papers composed from wrong questions): the list, a paper's questions without
 * their answers, the saved paper scored against the seed's right answers (its wrong questions join
 * the error book), its result, a paper made of the questions answered wrong, and a paper built of
 * the questions chosen in the error book.
 */
public class ExamHandler extends Controller {

    /** Each question model's title, as the papers, results and error book show it ("model title" pairs). */
    private static final String[] TITLES = {
            "TransEn 看词选义 ImageFill 看图填词 SelectDiff 选出不同类 SelectSame 选出同类词 TransCh 看义选词 ImageSelectSentence 图文匹配",
            "ImageSentenceJudge 看图判断 ImageSentenceSelect 看图选句 SelectOne 单项选择 SentenceCh 句子中译英 SentenceEn 句子英译中 SentenceFill 句子填空",
            "SentencePair 句子配对 SentenceTransFill 根据汉语完成句子 SituationCh 情景交际 SituationEn 情景应答 ReadJudge 阅读判断 ReadSelect 阅读理解",
            "ImageSelect 看图选择 ListenEn 听英文选答案 WordPatch 单词拼写 WordPatchFill 单词补全 ImagePatchFill 看图拼写 ImagePatchSelect 看图选字母",
            "Cloze 完形填空 DialogFill 补全对话 DialogSelect 对话选择 ReadFill 阅读填空 ReadPatch 短文填词 ImageWordSelect 看图选词 SoundMarkDiff 音标辨析",
            "SoundMarkJudge 音标判断 ListenSelectWord 听音选词 ListenSelectSentence 听音选句 ListenQuiz 听力问答 ListenJudge 听力判断 ListenTalk 听对话选答案",
            "ListenEssay 听短文回答问题 SoundMarkSame 音标相同 SentenceFillInitial 首字母填空 SentenceFillFrom 用所给词填空 SentenceFillPattern 句型填空",
            "SentenceFillSelect 选择答语 WordPlural 名词复数 SentenceSelectFill 选词填空 SentenceFillWrong 试题纠错 ClozeFill 完形填词 ListenCh 听音选义",
            "SentenceFillTrain 句型训练 ListenSelectImage 听音选图"};

    /** The model's title (the model itself when it has none). */
    static String title(String model) {
        for (String line : TITLES) {
            String[] pairs = line.split(" ");
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i].equals(model)) {
                    return pairs[i + 1];
                }
            }
        }
        return model;
    }

    /** A section's numeral (一, 二 ... 十一 ... 五十), as the paper headings read. */
    static String numeral(int n) {
        String digits = "一二三四五六七八九";
        return (n >= 20 ? "" + digits.charAt(n / 10 - 1) : "") + (n >= 10 ? "十" : "") + (n % 10 > 0 ? "" + digits.charAt(n % 10 - 1) : "");
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "listNew":
                JsonArray rows = new JsonArray();
                for (JsonElement e : BackendServer.section("examPapers")) {
                    JsonObject x = e.getAsJsonObject();
                    if (x.get("studentId").equals(student.get("id")) && p.get("etype").equals(x.get("etype").getAsString())
                            && p.get("status").equals(x.get("status").getAsString())
                            && x.get("scope").getAsString().contains(p.getOrDefault("examScope", ""))) {
                        JsonObject row = x.deepCopy();
                        row.remove("examList");
                        rows.add(row);
                    }
                }
                return ok(page(rows, p));
            case "findExamQuestion":
                return questions(BackendServer.find("examPapers", "examId", p.get("examId")));
            case "saveExam":
                return save(BackendServer.find("examPapers", "examId", p.get("id")), p);
            case "readResult":
                return result(BackendServer.find("examPapers", "examId", p.get("examId")), BackendServer.section("examPapers"));
            case "groupErrorExam":
                return group(p, student);
            case "genErrorExam": // the error book's chosen questions, a group a model, as a paper made from wrong questions
                JsonArray chosen = new JsonArray();
                int sum = 0;
                for (JsonElement g : JsonParser.parseString(p.get("examContent")).getAsJsonArray()) {
                    JsonObject group = new JsonObject();
                    group.add("modelName", g.getAsJsonObject().get("model"));
                    group.addProperty("questionNum", numeral(chosen.size() + 1));
                    group.addProperty("questionDesc", title(g.getAsJsonObject().get("model").getAsString()));
                    group.add("questions", new JsonArray());
                    for (String id : g.getAsJsonObject().get("ids").getAsString().split(",")) {
                        JsonObject q = ExamErrorHandler.question(id);
                        sum += q == null ? 0 : q.has("itemList") ? q.getAsJsonArray("itemList").size() : 1;
                        if (q != null) {
                            group.getAsJsonArray("questions").add(q);
                        }
                    }
                    chosen.add(group);
                }
                JsonObject id = new JsonObject();
                id.add("id", made(student, chosen, sum).get("id"));
                return ok(id);
            default:
                return null;
        }
    }

    /** The paper's questions as the app takes them: without their answers, sub-items under "<model>ItemList". */
    static JsonObject questions(JsonObject paper) {
        if (paper == null) {
            return fail("1", "试卷不存在");
        }
        JsonObject exam = new JsonObject();
        exam.add("examId", paper.get("examId"));
        exam.add("examTitle", paper.get("examTitle"));
        exam.add("examDuration", paper.get("examDuration"));
        JsonArray examList = paper.getAsJsonArray("examList").deepCopy();
        for (JsonElement m : examList) {
            String model = m.getAsJsonObject().get("modelName").getAsString();
            for (JsonElement q : m.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                hideAnswer(question);
                if (question.has("itemList")) {
                    for (JsonElement item : question.getAsJsonArray("itemList")) {
                        hideAnswer(item.getAsJsonObject());
                    }
                    question.add(Character.toLowerCase(model.charAt(0)) + model.substring(1) + "ItemList", question.remove("itemList"));
                }
            }
        }
        exam.add("examList", examList);
        return ok(exam);
    }

    private static void hideAnswer(JsonObject q) {
        for (String key : new String[] {"rightOption", "rightAnswer", "analysis", "grammarTag", "grammarThreeId", "judgeRes", "selectedOption", "rightOptionStr"}) {
            q.remove(key);
        }
    }

    /**
     * Scores the answers (content: [{model, context: [{id, op} | {id, op: [{id, op}]}]}]) against
     * the paper's right answers: each question or item is right (judgeRes 1), wrong (2) or not
     * done (op "0", judgeRes 0). Shared with the magic grammar papers.
     */
    static JsonObject save(JsonObject paper, Map<String, String> p) {
        if (paper == null) {
            return fail("1", "试卷不存在");
        }
        Map<String, String> answers = new HashMap<>();
        for (JsonElement m : JsonParser.parseString(p.get("content")).getAsJsonArray()) {
            for (JsonElement c : m.getAsJsonObject().getAsJsonArray("context")) {
                JsonElement op = c.getAsJsonObject().get("op");
                if (op.isJsonArray()) {
                    for (JsonElement item : op.getAsJsonArray()) {
                        answers.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject().get("op").getAsString());
                    }
                } else {
                    answers.put(c.getAsJsonObject().get("id").getAsString(), op.getAsString());
                }
            }
        }
        int[] count = new int[3];
        for (JsonElement m : paper.getAsJsonArray("examList")) {
            for (JsonElement q : m.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                if (question.has("itemList")) {
                    for (JsonElement item : question.getAsJsonArray("itemList")) {
                        count[judge(item.getAsJsonObject(), answers)]++;
                    }
                } else {
                    count[judge(question, answers)]++;
                }
            }
        }
        for (JsonElement m : paper.getAsJsonArray("examList")) { // the wrong ones join the error book
            String model = m.getAsJsonObject().get("modelName").getAsString();
            for (JsonElement q : m.getAsJsonObject().getAsJsonArray("questions")) {
                if (wrong(q.getAsJsonObject())) {
                    ExamErrorHandler.wrong(q.getAsJsonObject(), model, paper, paper.get("etype").getAsInt() == 2 && model.equals("SelectOne"));
                }
            }
        }
        int sum = count[0] + count[1] + count[2];
        int seconds = Integer.parseInt(p.get("actualDuration"));
        paper.addProperty("status", 1);
        paper.addProperty("score", String.valueOf(sum == 0 ? 0 : count[1] * 100 / sum));
        paper.addProperty("scoreDetail", "答对" + count[1] + "题，答错" + count[2] + "题，未做" + count[0] + "题");
        paper.addProperty("actualDuration", String.format("%02d:%02d", seconds / 60, seconds % 60));
        paper.addProperty("examTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        return ok(new JsonObject());
    }

    /** Keeps the answer on the question and returns its judgeRes. */
    static int judge(JsonObject q, Map<String, String> answers) {
        String op = answers.getOrDefault(q.get("id").getAsString(), "0");
        int res = "0".equals(op) ? 0 : q.has("rightOption") ? (op.equals(q.get("rightOption").getAsString()) ? 1 : 2)
                : (op.trim().equalsIgnoreCase(q.get("rightAnswer").getAsString()) ? 1 : 2);
        q.addProperty("judgeRes", res);
        if (q.has("rightOption")) {
            q.addProperty("selectedOption", Integer.parseInt(op));
            q.addProperty("rightOptionStr", String.valueOf((char) ('A' + q.get("rightOption").getAsInt() - 1)));
        } else {
            q.addProperty("selectedOption", op);
            q.add("rightOptionStr", q.get("rightAnswer")); // a fill-in's right answer, as the result shows it
        }
        return res;
    }

    /** Whether a judged question, or one of its items, was answered wrong. */
    private static boolean wrong(JsonObject question) {
        boolean wrong = question.has("judgeRes") && question.get("judgeRes").getAsInt() == 2;
        for (JsonElement item : question.has("itemList") ? question.getAsJsonArray("itemList") : new JsonArray()) {
            wrong |= item.getAsJsonObject().get("judgeRes").getAsInt() == 2;
        }
        return wrong;
    }

    /** The saved paper with its questions, answers and marks, and its rank among the peers of the same code. */
    static JsonObject result(JsonObject paper, JsonArray peers) {
        if (paper == null || paper.get("status").getAsInt() != 1) {
            return fail("1", "暂无考试结果");
        }
        JsonObject r = paper.deepCopy();
        r.add("examScope", r.get("scope"));
        r.add("questionList", r.remove("examList"));
        int rank = 1;
        int sum = 0;
        int max = 0;
        for (JsonElement e : peers) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("ecode").equals(paper.get("ecode")) && x.get("status").getAsInt() == 1) {
                sum++;
                max = Math.max(max, x.get("score").getAsInt());
                rank += x.get("score").getAsInt() > paper.get("score").getAsInt() ? 1 : 0;
            }
        }
        r.addProperty("rankNum", rank);
        r.addProperty("rankSum", sum);
        r.addProperty("maxScore", max);
        return ok(r);
    }

    /**
     * A new paper (etype 1) of the questions the student answered wrong in saved papers: at most
     * wordSize word, sentenceSize sentence, listenSize listening and lessonSize other questions.
     */
    private static JsonObject group(Map<String, String> p, JsonObject student) {
        Map<String, JsonObject> models = new java.util.LinkedHashMap<>();
        Map<String, Integer> left = new HashMap<>();
        for (String kind : new String[] {"word", "sentence", "listen", "lesson"}) {
            left.put(kind, Integer.parseInt(p.get(kind + "Size")));
        }
        int sum = 0;
        java.util.Set<String> taken = new java.util.HashSet<>(); // a question goes into the paper once, however many papers it was wrong in
        for (JsonElement e : BackendServer.section("examPapers")) {
            JsonObject x = e.getAsJsonObject();
            if (!x.get("studentId").equals(student.get("id")) || x.get("status").getAsInt() != 1) {
                continue;
            }
            for (JsonElement m : x.getAsJsonArray("examList")) {
                String model = m.getAsJsonObject().get("modelName").getAsString();
                String kind = model.startsWith("Listen") ? "listen" : model.startsWith("Sentence") || model.startsWith("Situation") ? "sentence"
                        : model.startsWith("Read") || model.startsWith("Cloze") || model.startsWith("Dialog") || model.startsWith("Grammar") ? "lesson" : "word";
                for (JsonElement q : m.getAsJsonObject().getAsJsonArray("questions")) {
                    JsonObject question = q.getAsJsonObject().deepCopy();
                    if (wrong(question) && left.get(kind) > 0 && taken.add(question.get("id").getAsString())) {
                        left.put(kind, left.get(kind) - 1);
                        sum += question.has("itemList") ? question.getAsJsonArray("itemList").size() : 1;
                        models.computeIfAbsent(model, k -> {
                            JsonObject group = m.getAsJsonObject().deepCopy();
                            group.addProperty("questionNum", numeral(models.size() + 1));
                            group.addProperty("questionDesc", title(model));
                            group.add("questions", new JsonArray());
                            return group;
                        }).getAsJsonArray("questions").add(question);
                    }
                }
            }
        }
        if (sum == 0) {
            return fail("1", "暂无错题，无法组卷");
        }
        JsonArray examList = new JsonArray();
        models.values().forEach(examList::add);
        made(student, examList, sum);
        return ok(new JsonObject());
    }

    /** A new paper made from wrong questions (etype 1, not taken) of these question groups. */
    private static JsonObject made(JsonObject student, JsonArray examList, int sum) {
        JsonArray papers = BackendServer.section("examPapers");
        JsonObject paper = new JsonObject();
        paper.addProperty("id", papers.size() + 1);
        paper.addProperty("examId", papers.size() + 1);
        paper.add("studentId", student.get("id"));
        paper.addProperty("etype", 1);
        paper.addProperty("status", 0);
        paper.addProperty("ecode", "ER" + (papers.size() + 1));
        paper.addProperty("scope", "错题组卷");
        paper.addProperty("examTitle", "错题组卷");
        paper.addProperty("examDuration", 30);
        paper.addProperty("examSum", sum);
        paper.addProperty("createTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        paper.add("examList", examList);
        papers.add(paper);
        return paper;
    }
}
