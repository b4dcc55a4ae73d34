/*
 * Posts a log file to a given URL on a background thread, streaming its bytes as the request body,
 * and deletes the file when the server answers 200. The static uploading flag lets one upload run
 * at a time: calls made while one is running return without doing anything. The flag is cleared in
 * the finally block whether the upload succeeded or failed, so the next call can try again.
 */
package app.asr.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogUploader {

    /** TAG. */
    private static final String TAG = "SubmitLogDataUtils";

    /**
     * Set on the calling thread and cleared on the upload thread.
     */
    private static boolean uploading;

    private LogUploader(){}

    /**
     * Returns at once; results and failures are only logged by the upload thread.
     */
    public static void upload(final File logFile, final String url){

        if(uploading){ return; }
        uploading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {

                doUpload(logFile, url);
            }
        }).start();

    }

    private static void doUpload(File logFile, String urlString){

        DataOutputStream dos;
        DataInputStream dis;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);//允许连接提交信息
            conn.setDoInput(true);
            // Chunked streaming with 1 MB chunks sends the body without setting its total length
            // first.
            conn.setChunkedStreamingMode(1024*1024);
            conn.setRequestMethod("POST");// 网路提交方式（GET、POST）
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");

            conn.setConnectTimeout(30000);

            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // 设置文件名称字段

            conn.setRequestProperty("fileName", logFile.getName());
            // The file name travels in the fileName header because the body carries only the raw
            // file bytes.
            conn.connect();

            dos = new DataOutputStream(conn.getOutputStream());

            dis = new DataInputStream(new FileInputStream(logFile));

            int bytes;
            byte[] bufferOut = new byte[2048];

            while ((bytes = dis.read(bufferOut)) != -1) {
                dos.write(bufferOut, 0, bytes);
            }

            dis.close();

            dos.flush();


            // Waits for the server's reply to the body sent above.
            int code = conn.getResponseCode();
            if(code == HttpURLConnection.HTTP_OK){
                // The file is deleted only on 200; any other status leaves it on disk for a later
                // upload.
                logFile.delete();
                // the server returned success
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while((line = br.readLine() ) != null){
					/*打印返回值*/
                    Log.d(TAG, line);
                }
            }

            dos.close();
            conn.disconnect();

        } catch (Exception e) {
            // Any failure, such as a missing file or a network error, is logged and swallowed, and
            // the file stays in place.
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        } finally{
            uploading = false;
        }

    }


}
