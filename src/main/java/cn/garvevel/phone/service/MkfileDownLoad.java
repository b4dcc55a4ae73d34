/*
 * A bound service that downloads missing audio files for a list of lessons into local folders.
 * onBind reads the lesson list, a type and an extra map from the intent. The client then calls
 * start(callback) through DownloadBinder. startDownloadTask filters the list into downloadQueue,
 * keeping only files not yet on disk, and runDownloads fetches them one entry at a time on a
 * worker thread. The worker reports progress and completion as messages to handler, which calls
 * DownloadCallback on the handler's thread.
 */
package cn.garvevel.phone.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.util.FilePaths;
import cn.garvevel.phone.util.FileUtils;
import cn.garvevel.phone.util.TextUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MkfileDownLoad extends Service {
    // 首先申明一个全局变量的列表，用来保存List<Map>和Map
    private List<Map<String,Object>>dataList;
    /**
     * Each entry pairs a source key (enAudio0, usAudio0 or enAudio) with a matching "…FileStr" key
     * that holds the local save path.
     */
    private List<Map<String,Object>>downloadQueue = new ArrayList<>();
    private Map<String,Object>extraMap;

    // 单词
    public static final int TYPE_WORD = 0;
    // 例句
    public static final int TYPE_SENTENCE= 1;
    // 翻译
    public static final int TYPE_TRANSLATION = 2;
    // 短语
    public static final int TYPE_PHRASE = 3;
    // 例句（古诗词）
    public static final int TYPE_EXAMPLE = 4;
    // 音标
    public static final int TYPE_PHONETIC = 5;
    // 下载类型
    private int downloadType = TYPE_WORD;

    private DownloadCallback callback; // 定义一个回调接口变量

    /**
     * Created with the no-argument constructor while the service is built, so messages run on that
     * thread's looper. what=1 carries a progress map and what=0 signals completion.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, Object> objMap ;
            switch (msg.what) {
                case 1:
                    // 进度条
                    if (callback != null) {
                        // 对传过来的值进行初始化
                        objMap = (Map<String, Object>) msg.obj;
                        // 进度
                        int process = (int) objMap.get("process");
                        // 提示文字
                        String showMsg = (String) objMap.get("msg");
                        callback.onProgress(process,showMsg);
                    }
                    break;
                case 0: // 下载完成
                    if (callback != null) {
                        // Passes back the original dataList and extraMap, not the filtered queue,
                        // along with the type set at bind time.
                        callback.onFinish(downloadType,dataList,extraMap);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    // 分割下载列表
    private void buildDownloadQueue(){
        if(dataList!=null){
            for(int i = 0;i<dataList.size();i++){
                Map<String,Object>map = dataList.get(i);
                // lessonId must be a boxed Double; for example 12.0 becomes "12", the folder name
                // under the type's directory.
                String lessonId = (int)(double)map.get("lessonId")+"";
                // 判断根据不同的类型
                if(downloadType == TYPE_WORD){
                    String wordFolderPath = FilePaths.getBaseDir()+ File.separator+"word";
                    String fileStr = wordFolderPath+File.separator+lessonId;// 下载文件路径 lessonId
                    // 单词有两个音频
                    Map<String,Object>fileMap = new HashMap<>();
                    String audio1Str = map.get("enAudio0")+"";
                    if(!TextUtils2.isBlank(audio1Str)){
                        // 英式发音MP3文件名称
                        String opFileName = new File(audio1Str).getName();
                        // 检测是否存在 false(不存在)
                        String srcFileopPath = fileStr+File.separator+opFileName;
                        boolean opFileNameCheck = FileUtils.fileExists(srcFileopPath);
                        if(!opFileNameCheck){
                            fileMap.put("enAudio0",map.get("enAudio0"));// 原始文件地址
                            fileMap.put("enAudio0FileStr",srcFileopPath);// 本地文件地址
                        }
                    }
                    String audio2Str = map.get("usAudio0")+"";
                    if(!TextUtils2.isBlank(audio2Str)){
                        // 美式发音MP3文件名称
                        String mpFileName = new File(audio2Str).getName();
                        // 检测是否存在 false(不存在)
                        String srcFileopPath = fileStr+File.separator+mpFileName;
                        boolean opFileNameCheck = FileUtils.fileExists(srcFileopPath);
                        if(!opFileNameCheck){
                            fileMap.put("usAudio0",map.get("usAudio0"));// 原始文件地址
                            fileMap.put("usAudio0FileStr",srcFileopPath);// 本地文件地址
                        }
                    }
                    // An entry is queued only when at least one of its files is missing, so a
                    // fully cached lesson adds nothing.
                    if(fileMap.size()>0){
                        downloadQueue.add(fileMap);// 加入下载列表
                    }
                }else if(downloadType==TYPE_PHRASE){
                    String phraseFolderPath = FilePaths.getBaseDir()+ File.separator+"phrase";
                    String fileStr = phraseFolderPath+File.separator+lessonId;// 下载文件路径 lessonId
                    // 短语仅有一个音频
                    Map<String,Object>fileMap = new HashMap<>();
                    String audioStr = map.get("enAudio")+"";
                    if(!TextUtils2.isBlank(audioStr)){
                        // 文件名称
                        String fileName = new File(audioStr).getName();
                        // 检测是否存在 false(不存在)
                        String srcFilePath = fileStr+File.separator+fileName;
                        boolean fileNameCheck = FileUtils.fileExists(srcFilePath);
                        if(!fileNameCheck){
                            fileMap.put("enAudio",map.get("enAudio"));// 原始文件地址
                            fileMap.put("enAudioFileStr",srcFilePath);// 本地文件地址
                        }
                    }
                    if(fileMap.size()>0){
                        downloadQueue.add(fileMap);// 加入下载列表
                    }
                }else if(downloadType==TYPE_PHONETIC){
                    String phoneticFolderPath = FilePaths.getBaseDir()+ File.separator+"phonetic";
                    String fileStr = phoneticFolderPath+File.separator+lessonId;// 下载文件路径 lessonId
                    // 音标仅有一个音频
                    Map<String,Object>fileMap = new HashMap<>();
                    String audioStr = map.get("enAudio")+"";
                    if(!TextUtils2.isBlank(audioStr)){
                        // 文件名称
                        String fileName = new File(audioStr).getName();
                        // 检测是否存在 false(不存在)
                        String srcFilePath = fileStr+File.separator+fileName;
                        boolean fileNameCheck = FileUtils.fileExists(srcFilePath);
                        if(!fileNameCheck){
                            fileMap.put("enAudio",map.get("enAudio"));// 原始文件地址
                            fileMap.put("enAudioFileStr",srcFilePath);// 本地文件地址
                        }
                    }
                    if(fileMap.size()>0){
                        downloadQueue.add(fileMap);// 加入下载列表
                    }
                }else{
                    String sentenceFolderPath = FilePaths.getBaseDir()+ File.separator+"sentence";
                    String fileStr = sentenceFolderPath+File.separator+lessonId;// 下载文件路径 lessonId
                    // 其他类型仅有一个音频
                    Map<String,Object>fileMap = new HashMap<>();
                    String audioStr = map.get("enAudio")+"";
                    if(!TextUtils2.isBlank(audioStr)){
                        // 文件名称
                        String fileName = new File(audioStr).getName();
                        // 检测是否存在 false(不存在)
                        String srcFilePath = fileStr+File.separator+fileName;
                        boolean fileNameCheck = FileUtils.fileExists(srcFilePath);
                        if(!fileNameCheck){
                            fileMap.put("enAudio",map.get("enAudio"));// 原始文件地址
                            fileMap.put("enAudioFileStr",srcFilePath);// 本地文件地址
                        }
                    }
                    if(fileMap.size()>0){
                        downloadQueue.add(fileMap);// 加入下载列表
                    }
                }
            }
        }
    }
    // 下载文件
    private boolean downloadFile(String fileUrl, File downloadFile){
        InputStream is = null;
        FileOutputStream os = null;
        HttpURLConnection conn;
        boolean success = false;
        try {
            String downLoadUrl = ApiEndpoints.buildApiUrl("download/media");
            // The source path goes in as a URL-encoded filePath query parameter, together with the
            // current userId.
            downLoadUrl+="?userId="+ HttpConfig.userId+"&filePath="+Uri.encode(fileUrl);
            URL url = new URL(downLoadUrl);
            conn = (HttpURLConnection)url.openConnection();
            // 当调用conn的connect()方法,发出网络请求。
            conn.connect();
            // 获取到服务器返回资源的输入流
            is = conn.getInputStream();
            // Writes only when the server reports a positive Content-Length. An unknown length
            // (-1) or zero length leaves nothing written and returns false.
            if (is != null && conn.getContentLength() > 0) {
                // 首先根据存储路径创建层级文件夹
                File downPathFile = new File(downloadFile.getParent());
                if (!downPathFile.exists()) {
                    // 判断文件夹是否存在，不存在创建
                    downPathFile.mkdirs();
                }
                // Overwrites any existing file; a failure mid-copy deletes the partial file below.
                os = new FileOutputStream(downloadFile);
                int len = 0;
                byte[] bs = new  byte[1024];
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                // Set only after the copy loop reaches end of stream, so an exception during the
                // copy leaves it false and the file is deleted in finally.
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(os != null){
                    os.close();
                    if(!success){
                        // 下载未完成，删除不完整的文件
                        downloadFile.delete();
                    }
                }
                is.close();
                is.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return success;
    }
    // 发送进度消息
    private void sendProgress(int process,String msg){
        // 保存值的对象
        Map<String,Object>objMap = new HashMap<>();
        // 进度
        objMap.put("process",process);
        objMap.put("msg",msg);
        // 用于给主线程传递消息
        Message message = new Message();
        // 消息的内容
        message.what = 1;
        // 消息内容所要携带的数据
        message.obj = objMap;
        handler.sendMessage(message);
    }
    // 处理下载
    private void runDownloads(){
        // 开个新线程下载
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(downloadQueue!=null){
                    // A zero-percent update announces the total before any file is fetched.
                    sendProgress(0,"( 总数："+downloadQueue.size()+" / 已完成："+0+" )");
                    for(int i =0;i<downloadQueue.size();i++){
                        Map<String,Object>fileMap = downloadQueue.get(i);
                        // 英式发音
                        String opUrl = fileMap.get("enAudio0")==null?"":fileMap.get("enAudio0")+"";
                        if(!TextUtils2.isBlank(opUrl)){
                            // 保存路径
                            String savePathStr = fileMap.get("enAudio0FileStr")+"";
                            // 保存路径的对象
                            File savePathFile = new File(savePathStr);
                            // 下载
                            boolean downloadStatus = downloadFile(opUrl,savePathFile);
                            // 打印下载结果
                            Logger.d(opUrl+"--（英式）下载完成，下载状态-->"+downloadStatus);
                        }
                        // 美式发音
                        String usUrl = fileMap.get("usAudio0")==null?"":fileMap.get("usAudio0")+"";
                        if(!TextUtils2.isBlank(usUrl)){
                            // 保存路径
                            String savePathStr = fileMap.get("usAudio0FileStr")+"";
                            // 保存路径的对象
                            File savePathFile = new File(savePathStr);
                            // 下载
                            boolean downloadStatus = downloadFile(usUrl,savePathFile);
                            // 打印下载结果
                            Logger.d(usUrl+"--（美式）下载完成，下载状态-->"+downloadStatus);
                        }
                        // 原始发音
                        String onUrl = fileMap.get("enAudio")==null?"":fileMap.get("enAudio")+"";
                        if(!TextUtils2.isBlank(onUrl)){
                            // 保存路径
                            String savePathStr = fileMap.get("enAudioFileStr")+"";
                            // 保存路径的对象
                            File savePathFile = new File(savePathStr);
                            // 下载
                            boolean downloadStatus = downloadFile(onUrl,savePathFile);
                            // 打印下载结果
                            Logger.d(onUrl+"--（原始）下载完成，下载状态-->"+downloadStatus);
                        }
                        // 发送进度消息
                        int process =  100 * (i + 1) / downloadQueue.size();
                        String msg = "( 总数："+downloadQueue.size()+" / 已完成："+(i + 1)+" )";
                        sendProgress(process,msg);
                    }
                }
                // 下载完成
                Message message = new Message();
                // 消息的内容
                message.what = 0;
                handler.sendMessage(message);
            }
        });
        // 启动线程
        thread.start();
    }
    // 开始下载
    private void startDownloadTask(){
        if (callback != null) {
            // 提示开始下载
            callback.onStart();
        }
        // 将列表分割为下载队列
        buildDownloadQueue();
        // 检测长度
        Logger.d("下载列表长度："+downloadQueue.size());
        // 下载方法
        runDownloads();
    }
    // 将下载操作写到Service中
    public class DownloadBinder extends Binder {
        public MkfileDownLoad getService() {
            return MkfileDownLoad.this;
        }
    }

    // 设置回调并开始下载
    public void start(DownloadCallback callback) {
        this.callback = callback;
        startDownloadTask();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reads "dateMap" as the extra map passed back in onFinish, "data" as the lesson list and
        // "type" as the download type, with TYPE_WORD as the default.
        if(intent!=null){
            // 扩展值
            extraMap = (Map<String,Object>)intent.getSerializableExtra("dateMap");
            // 下载列表
            dataList = (List<Map<String,Object>>)intent.getSerializableExtra("data");
            downloadType = intent.getIntExtra("type",TYPE_WORD);
        }
        return new DownloadBinder();
    }
    /**
     * onStart is called on the thread that calls start. onProgress and onFinish are called on the
     * thread of the handler's looper.
     */
    public interface DownloadCallback {
        void onFinish(int type,List<Map<String,Object>> dataList,Map<String,Object> extMap);// 下载完成

        void onProgress(int process,String msg);// 下载进行中

        void onStart();// 进行下载
    }
}
