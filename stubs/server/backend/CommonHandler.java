// Part of the backend stand-in: answers common/* (uploads of pictures and recordings, video play
// auth, word look-up) that every part of the app calls.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * common/*: an uploaded file is kept in seed section "uploads" (path under mkupload/, bytes) and
 * served back by DownloadHandler; playAuth gives a video id its play token; findWordByName looks the
 * word up in seed sections "words", "readWords" and "dictionary" (the other words the seed's texts show).
 */
class CommonHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "uploadImageFile":
                return upload(p, ".png");
            case "uploadRecordFile":
                return upload(p, ".wav");
            case "playAuth":
                String videoId = p.getOrDefault("videoId", "");
                if (videoId.isEmpty() || "null".equals(videoId)) {
                    return fail("201", "视频不存在");
                }
                return ok(Base64.getEncoder().encodeToString((videoId + ":" + student.get("id")).getBytes(StandardCharsets.UTF_8)));
            case "findWordByName":
                for (String section : new String[] {"words", "readWords", "dictionary"}) {
                    for (JsonElement e : BackendServer.section(section)) {
                        if (e.getAsJsonObject().get("wname").getAsString().equalsIgnoreCase(p.getOrDefault("wname", "").trim())) {
                            return ok(e);
                        }
                    }
                }
                return ok(new JsonObject());
            default:
                return null;
        }
    }

    /** Keeps the file part as mkupload/dirName/fileName + ext; answers the kept path as fileName. */
    private static JsonObject upload(Map<String, String> p, String ext) {
        String file = p.get("file");
        if (file == null || file.isEmpty() || !p.containsKey("dirName") || !p.containsKey("fileName")) {
            return fail("201", "上传文件为空");
        }
        String path = "mkupload/" + p.get("dirName") + "/" + p.get("fileName") + ext;
        BackendServer.section("uploads").remove(BackendServer.find("uploads", "path", path));
        JsonObject kept = new JsonObject();
        kept.addProperty("path", path);
        kept.addProperty("bytes", Base64.getEncoder().encodeToString(file.getBytes(StandardCharsets.ISO_8859_1)));
        BackendServer.section("uploads").add(kept);
        JsonObject o = new JsonObject();
        o.addProperty("fileName", path);
        return ok(o);
    }

    /** The bytes uploaded to this path (with or without its leading mkupload/), or null. */
    static byte[] uploaded(String path) {
        JsonObject kept = BackendServer.find("uploads", "path", path.startsWith("mkupload/") ? path : "mkupload/" + path);
        return kept == null ? null : Base64.getDecoder().decode(kept.get("bytes").getAsString());
    }
}
