// Stand-in for the app's backend, the service behind ApiEndpoints' "api/controller/action" paths that
// FallbackInterceptor sends every request to: a small HTTP server on a free loopback port, answering
// {code, msg, data} from stubs/server/seed.json and keeping in memory what the app posts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The server; each controller path has its own handler, listed in CONTROLLERS. */
public final class BackendServer {

    /** The setting FallbackInterceptor reads its primary and backup domains from. */
    public static final String HOST_PROPERTY = "garvevel.host";
    /** The setting ApiEndpoints.buildWebUrl reads its web base from (pictures, uploads). */
    public static final String WEB_PROPERTY = "garvevel.web";

    private static final Map<String, Controller> CONTROLLERS = new HashMap<>();
    static {
        CONTROLLERS.put("student", new StudentHandler());
        CONTROLLERS.put("sms", new SmsHandler());
        CONTROLLERS.put("region", new RegionHandler());
        CONTROLLERS.put("shop", new ShopHandler());
        CONTROLLERS.put("superStudent", new SuperStudentHandler());
        CONTROLLERS.put("studentRank", new StudentRankHandler());
        CONTROLLERS.put("studentPoint", new StudentPointHandler());
        CONTROLLERS.put("bschoolNotice", new BschoolNoticeHandler());
        CONTROLLERS.put("enterWord", new WordHandler("enterWord"));
        CONTROLLERS.put("examWord", new WordHandler("examWord"));
        CONTROLLERS.put("studyWordReview", new WordHandler("studyWordReview"));
        CONTROLLERS.put("studyWordOther", new WordHandler("studyWordOther"));
        CONTROLLERS.put("studyWord", new WordHandler("studyWord"));
        CONTROLLERS.put("studyWordReport", new ReportHandler("studyWordReport"));
        CONTROLLERS.put("studentExamError", new ExamErrorHandler());
        CONTROLLERS.put("exam", new ExamHandler());
        CONTROLLERS.put("studyPhonicsReport", new ReportHandler("studyPhonicsReport"));
        CONTROLLERS.put("studyMagicGrammarExam", new MagicGrammarHandler());
        CONTROLLERS.put("studyLetterReport", new LetterHandler.Reports());
        CONTROLLERS.put("studyGrammarReport", new GrammarCourseHandler());
        CONTROLLERS.put("studySentenceReport", new ReportHandler("studySentenceReport"));
        CONTROLLERS.put("studyPhraseReport", new ReportHandler("studyPhraseReport"));
        CONTROLLERS.put("register", new RegisterHandler());
        CONTROLLERS.put("studentCoupon", new StudentCouponHandler());
        CONTROLLERS.put("study", new StudyHandler());
        CONTROLLERS.put("studyPhrase", new StudyPlanHandler("phrase"));
        CONTROLLERS.put("studyPhraseOther", new StudyPlanHandler("phrase"));
        CONTROLLERS.put("studySentence", new StudyPlanHandler("sentence"));
        CONTROLLERS.put("studySentenceOther", new StudyPlanHandler("sentence"));
        CONTROLLERS.put("examPhrase", new StudyExamHandler("phrase"));
        CONTROLLERS.put("examSentence", new StudyExamHandler("sentence"));

        // part B: shared common/, download/, speech/, selectors, calendar, error reports
        CONTROLLERS.put("common", new CommonHandler());
        CONTROLLERS.put("download", new DownloadHandler());
        CONTROLLERS.put("speech", new SpeechHandler());
        CONTROLLERS.put("courseSelect", new CourseSelectHandler());
        CONTROLLERS.put("reportError", new ErrorReportHandler());

        // part C: word steps, tests, retention checks
        CONTROLLERS.put("studentLaojiExam", new LaojiExamHandler());
        CONTROLLERS.put("studyWordLaoJi", new WordHandler("studyWordLaoJi"));
        CONTROLLERS.put("studyWordExam", new StudyWordExamHandler());
        CONTROLLERS.put("studyWordTest", new WordHandler("studyWordTest"));
        CONTROLLERS.put("studyWordShorthand", new WordHandler("studyWordShorthand"));

        // part D: phrase and sentence steps, reviews, tests
        CONTROLLERS.put("studyPhraseTest", new StudyPlanHandler("phrase"));
        CONTROLLERS.put("studySentenceTest", new StudyPlanHandler("sentence"));
        CONTROLLERS.put("studyPhraseShorthand", new StudyShorthandHandler("phrase"));
        CONTROLLERS.put("studySentenceShorthand", new StudyShorthandHandler("sentence"));
        CONTROLLERS.put("studyPhraseExam", new StudyPlanExamHandler("phrase"));
        CONTROLLERS.put("studySentenceExam", new StudyPlanExamHandler("sentence"));
        CONTROLLERS.put("studyPhraseLaoJi", new StudyLaojiHandler("phrase"));
        CONTROLLERS.put("studySentenceLaoJi", new StudyLaojiHandler("sentence"));
        CONTROLLERS.put("studyPhraseReview", new StudyReviewHandler("phrase"));
        CONTROLLERS.put("studySentenceReview", new StudyReviewHandler("sentence"));
        CONTROLLERS.put("enterPhrase", new StudyExamHandler("phrase", "phraseEnterExams"));

        // part E: grammar, exam papers
        CONTROLLERS.put("studyMagicGrammar", new MagicGrammarHandler());
        CONTROLLERS.put("studyGrammar", new GrammarCourseHandler());
        CONTROLLERS.put("studyGrammarDDTest", new GrammarCourseHandler());
        CONTROLLERS.put("studyGrammarError", new GrammarErrorHandler());

        // part F: reading, writing, records, reports
        CONTROLLERS.put("studyWrite", new WriteHandler());
        CONTROLLERS.put("studyWriteTeach", new WriteHandler());
        CONTROLLERS.put("studyWriteReport", new WriteHandler());
        CONTROLLERS.put("studyRead", new ReadHandler());
        CONTROLLERS.put("studyReadDDTest", new ReadHandler());
        CONTROLLERS.put("studyReadWord", new ReadHandler());
        CONTROLLERS.put("studyReadPractice", new ReadHandler());
        CONTROLLERS.put("studyReadReport", new ReadHandler());

        // part G: lessons, oral, letters, phonetics, phonics
        CONTROLLERS.put("studyLetter", new LetterHandler());
        CONTROLLERS.put("phonetic", new PhoneticHandler());
        CONTROLLERS.put("studyOralMaster", new OralMasterHandler());
        CONTROLLERS.put("studyNaturalPhonics", new NaturalPhonicsHandler());
        CONTROLLERS.put("studyLesson", new StudyLessonHandler());
        CONTROLLERS.put("studyLessonReport", new StudyLessonReportHandler());
    }

    /** The data, one section per subject. */
    static JsonObject data;
    /** Live login token -> student; a new login of a student drops the older token. */
    private static final Map<String, JsonObject> tokens = new HashMap<>();
    private static String baseUrl;

    private BackendServer() {
    }

    /** Starts the server once and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            reset();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/", BackendServer::handle);
            server.createContext("/", WebFiles::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    /** Back to the seed data, with nobody logged in. */
    public static synchronized void reset() throws IOException {
        data = seed();
        tokens.clear();
        SmsHandler.codes.clear();
    }

    /** The seed data as the file holds it, which the app's posts leave as it is (a new student is made from its student02). */
    static JsonObject seed() {
        try (Reader in = new FileReader("stubs/server/seed.json", StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the server and points the app at it. */
    public static void pointApp() throws IOException {
        System.setProperty(HOST_PROPERTY, start());
        System.setProperty(WEB_PROPERTY, start() + "/");
    }

    /**
     * Sets one course of the seed student formal (courseStatus 1), trial (0) or refunded (-1), and
     * expired or not. The seed's courses are trial courses held to their first unit: only a test's
     * own call makes one formal, expired or refunded.
     */
    public static synchronized void setCourse(int studyCourseId, int courseStatus, int isExpired) {
        JsonObject c = find("courses", "id", String.valueOf(studyCourseId));
        c.addProperty("courseStatus", courseStatus);
        c.addProperty("isExpired", isExpired);
    }

    /** Sets the seed student's account expired or not (read at login); only a test's own call does. */
    public static synchronized void setMemberExpired(int isExpired) {
        section("students").get(0).getAsJsonObject().addProperty("isExpired", isExpired);
    }

    /** Sets the study mode of the seed student's word plan (3 quick; 0 and 1 spelled from tiles or typed); only a test's own call does. */
    public static synchronized void setWordPlanMode(int studyMode) {
        section("wordPlans").get(0).getAsJsonObject().addProperty("studyMode", studyMode);
    }

    /** Copies the purchase state of the course (courseStatus, tryType, tryUnitId, isExpired) into an answer. */
    static void courseState(JsonObject to, String studyCourseId) {
        JsonObject c = find("courses", "id", studyCourseId);
        for (String key : new String[] {"courseStatus", "tryType", "tryUnitId", "isExpired"}) {
            to.add(key, c.get(key));
        }
    }

    static JsonArray section(String name) {
        return data.getAsJsonArray(name);
    }

    /** The first item of a section whose key has this value, or null. */
    static JsonObject find(String section, String key, String value) {
        for (JsonElement e : section(section)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Gives the student a fresh token. */
    static String login(JsonObject student) {
        tokens.values().remove(student);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, student);
        return token;
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        int slash = path.indexOf('/');
        Controller controller = slash < 0 ? null : CONTROLLERS.get(path.substring(0, slash));
        JsonObject answer = null;
        try {
            if (controller != null) {
                String action = path.substring(slash + 1);
                Map<String, String> p = params(ex);
                byte[] file = controller.file(action, p);
                if (file != null) {
                    ex.sendResponseHeaders(200, file.length);
                    ex.getResponseBody().write(file);
                    ex.close();
                    return;
                }
                answer = check(p, ex.getRequestHeaders().getFirst("mktoken"), controller.open(action));
                if (answer == null) {
                    answer = controller.handle(action, p, tokens.get(ex.getRequestHeaders().getFirst("mktoken")));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, Controller.fail("500", String.valueOf(e)));
            return;
        }
        if (answer == null) {
            System.err.println("backend: no endpoint " + path);
            reply(ex, 404, Controller.fail("404", "no endpoint " + path));
        } else {
            reply(ex, 200, answer);
        }
    }

    /** The common params every request carries, and the token unless the endpoint is open. */
    private static JsonObject check(Map<String, String> p, String token, boolean open) {
        for (String key : new String[] {"userId", "identityType", "dataType"}) {
            if (!p.containsKey(key)) {
                return Controller.fail("101", "缺少参数" + key);
            }
        }
        if (!"3".equals(p.get("dataType"))) {
            return Controller.fail("101", "dataType错误");
        }
        if (open) {
            return null;
        }
        if (token == null || token.isEmpty()) {
            return Controller.fail("104", "请先登录");
        }
        JsonObject student = tokens.get(token);
        if (student == null || !student.get("id").getAsString().equals(p.get("userId"))
                || !student.get("identityType").getAsString().equals(p.get("identityType"))) {
            return Controller.fail("107", "登录已失效，请重新登录");
        }
        return null;
    }

    /** Params of the query and of a form-encoded or multipart body (a file part's bytes as ISO-8859-1 text). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int end = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (end > 0 && name > 0 && name < end) {
                    String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                    p.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.contains("filename=\"") ? value
                            : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, JsonObject answer) throws IOException {
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
