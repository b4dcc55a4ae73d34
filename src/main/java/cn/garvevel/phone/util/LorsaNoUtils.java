/*
 * Runs one speech evaluation at a time against a reference sentence through LorsaNoEngine, saves
 * the recorded audio to a file and forwards engine events to one listener. startEvaluation
 * configures the engine and creates it with this object as its audio recorder. Each engine
 * callback posts a numbered message to a Handler, so the listener runs on the thread that built
 * this object. isReady blocks a second start until a result or error arrives, and each of those
 * also closes the audio file.
 */
package cn.garvevel.phone.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.arbitrator.OnlineEngine;
import com.orhanobut.logger.Logger;
import lorsano.core.EvalException;
import lorsano.core.LorsaNoEngine;
import lorsano.core.LorsaNoFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 声音测评类
 */

public class LorsaNoUtils implements LorsaNoEngine.AudioRecorder {
    private static final String TAG = "LorsaNoUtils";

    private Context context;
    /**
     * There is one listener at most; cancelEvaluation sets it to null, and every handler case
     * checks for that.
     */
    private LorsaNoListener listener;

    private LorsaNoEngine sdk;

    public interface LorsaNoListener {

        void onStart();

        void onError(LorsaNoEngine iLorsaNoSDK, EvalException sdkError);

        void onStopped();

        void onResult(String rJson, String rUrl);

        void onVolumeChanged(int mVolume);

    }

    public void setListener(LorsaNoListener listener){
        this.listener = listener;
    }

    /**
     * The name is fixed, so each evaluation overwrites the audio saved by the previous one.
     */
    private final String audioFileName = "lorsaNoAudio.mp3";
    // 第1步：定义输出音频的文件对象
    private File audioFile;
    // 第2步：定义音频输出流
    private FileOutputStream audioStream;

    /**
     * True while no evaluation is pending; startEvaluation clears it and onResult or onError sets
     * it again.
     */
    private boolean isReady = true;

    public boolean isReady() {
        return isReady;
    }

    public LorsaNoUtils(Context context) {
        this.context = context;
    }

    /**
     * 音频回调
     */
    @Override
    public void onAudioData(LorsaNoEngine sdk, byte[] data, int offset, int length) {
        // 第3步：循环向文件写入音频数据
        try {
            if (audioStream == null) {
                // The stream is opened lazily on the first audio chunk, so a session that never
                // delivers audio leaves the file untouched; without a file from startEvaluation
                // (storage not mounted) the audio is not saved.
                if (audioFile == null) {
                    return;
                }
                audioStream = new FileOutputStream(audioFile);
            }
            audioStream.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onOpusData(LorsaNoEngine sdk, byte[] data, int offset, int length) {
    }

    @Override
    public void onOnlineResultUrl(LorsaNoEngine sdk, String vadInfo) {
    }

    @Override
    public void onVolume(LorsaNoEngine sdk, int volume) {
        Message msg = new Message();
        msg.what = 3;
        // The int volume is boxed here and cast back in the handler.
        msg.obj = volume;
        handler.sendMessage(msg);
    }

    @Override
    public void onRecordStart(LorsaNoEngine sdk, int timestamp) {
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onResult(LorsaNoEngine sdk, final String rJson, final boolean status, final String rUrl, LorsaNoEngine.StopReason reason) {
        // Both strings travel in one map because a Message carries a single object.
        Map<String, Object> map = new HashMap<>();
        map.put("rJson", rJson);
        map.put("rUrl", rUrl);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = map;
        handler.sendMessage(msg);
        Log.d(TAG, "周期：--> onStop");
        isReady = true;
        // Closing and clearing the stream makes the next evaluation's first chunk reopen the file
        // from empty.
        if (audioStream != null){
            try {
                audioStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioStream = null;
        }
    }

    @Override
    public void onError(LorsaNoEngine sdk, EvalException sdkError, LorsaNoEngine.ErrorCode errorCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("iLorsaNoSDK", sdk);
        map.put("sdkError", sdkError);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = map;
        handler.sendMessage(msg);
        isReady = true;
        Logger.d("报错：" + sdk.getName());
        if (audioStream != null){
            try {
                audioStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioStream = null;
        }
    }

    @Override
    public void onCancel(){}

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message codes are 0 for start, 1 for result, 2 for error, 3 for volume and 4 for
            // stopped.
            switch (msg.what){
                case 0:
                    if (listener != null) listener.onStart();
                    break;
                case 1:
                    if (listener != null) {
                        Map<String, Object> map = (Map<String, Object>)msg.obj;
                        String rJson = (String) map.get("rJson");
                        String rUrl = (String) map.get("rUrl");
                        listener.onResult(rJson, rUrl);
                    }
                    break;
                case 2:
                    if (listener != null){
                        Map<String, Object> map = (Map<String, Object>)msg.obj;
                        LorsaNoEngine iLorsaNoSDK = (LorsaNoEngine)map.get("iLorsaNoSDK");
                        EvalException sdkError = (EvalException)map.get("sdkError");
                        // The error code picks the toast text: one for the three network codes,
                        // one for the two microphone codes and a generic one for the rest. The
                        // listener then receives the error as well.
                        switch (sdkError.code){
                            case OnlineEngine.ERR_HTTP:
                            case OnlineEngine.ERR_COLLECT:
                            case OnlineEngine.ERR_CONNECT:
                                ToastUtils.showLong(context, "语音评测失败，请重试或联系工作人员处理！\n"+"语音评测服务器无法链接!");
                                break;
                            case -1001:
                            case -1002:
                                ToastUtils.showLong(context, "语音评测失败，请重试或联系工作人员处理！\n"+"麦克风不可用，请检查麦克风是否处于静音状态或者被禁用！");
                                break;
                            default:
                                ToastUtils.showLong(context, "语音评测失败，请重试或联系工作人员处理！\n");
                        }
                        listener.onError(iLorsaNoSDK, sdkError);
                    }
                    break;
                case 3:
                    if (listener != null) {
                        int vol = (int)msg.obj;
                        listener.onVolumeChanged(vol);
                    }
                    break;
                case 4:
                    if (listener != null) {
                        listener.onStopped();
                    }
                    break;
            }
        }
    };

    /**
     * 启动评测
     * @param evalstr 评测的句子
     * @return 音频地址
     */
    public String startEvaluation(String evalstr, float scoreAdjuest) {
        // Null or empty text shows a toast and returns null, leaving isReady untouched.
        if (TextUtils.isEmpty(evalstr)){
            ToastUtils.showShortToast(context, "请输入您要朗读的单词或句子");
            return null;
        }
        evalstr = evalstr.replaceAll("\"", "");
        // While an evaluation is pending, this call shows a toast and returns null.
        if (!isReady){
            ToastUtils.showShortToast(context, "正在等待评测结果请稍候再试");
            return null;
        }
        isReady = false;
        // 1、创建参数配置类对象
        LorsaNoFactory.EvalConfig config = new LorsaNoFactory.EvalConfig(null);
        config.setRefText(evalstr);
        // 2、设定参数
        config.setSecretKey("YOUR_SDK_SECRET");
        config.setAppKey("YOUR_SDK_APP_KEY");
        config.setVadEnabled(true);
        config.setVadBeforeMs(2000);
        config.setVadTimeout(2000);
        config.setMp3Enabled(true);
        config.setVolumeEnabled(true);
        config.setAutoStop(true);
        config.setServiceType("G");
        config.setScoreCoefficient(scoreAdjuest);
        // 3、创建SDK使用接口对象
        sdk = LorsaNoFactory.createEngine(context, config, this);
        String state = Environment.getExternalStorageState();
        // With storage unmounted, audioFile keeps its earlier value, and onAudioData drops the
        // audio if that value is null.
        if (state.equals(Environment.MEDIA_MOUNTED)) { // 如果SD卡状态可用
            // 第4步：定义输出音频文件夹及输出音频的完整路径
            audioFile = new File(FilePaths.getRecordDir(), audioFileName);
            if (!audioFile.exists()) {
                try {
                    audioFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.showShortToast(context,"SD卡不可用");
        }

        // The path is returned even when storage is unmounted and no file was made.
        return FilePaths.getRecordDir() + File.separator + audioFileName;
    }

    public void stopEvaluation(){
        if (sdk != null) {
            // The stopped message is posted as soon as stop is requested, not when the engine
            // reports the end.
            sdk.stop();
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
        }
    }

    /**
     * For a screen that goes away: stops this evaluation if it still runs, with the listener
     * removed first, so no result is saved and no destroyed view is touched. The SDK's stop ends
     * whatever session runs now, so an evaluation that is over stops nothing.
     */
    public void cancelEvaluation() {
        // Because the listener is cleared before stopEvaluation, the stopped message it posts
        // reaches no one; isReady stays false until onResult or onError.
        if (!isReady) {
            listener = null;
            stopEvaluation();
        }
    }

}
