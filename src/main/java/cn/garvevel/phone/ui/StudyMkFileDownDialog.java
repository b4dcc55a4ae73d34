package cn.garvevel.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvevel.phone.R;

/**
 * 离线资源下载进度弹窗：percent progress plus the file or step being downloaded. The download
 * callbacks create and show it on start, update it on progress and dismiss it at the end.
 */
public class StudyMkFileDownDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView percentView;
    private final TextView fileNameView;

    public StudyMkFileDownDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.study_mk_file_down_dialog);
        progressBar = (ProgressBar) findViewById(R.id.downProgress);
        percentView = (TextView) findViewById(R.id.downPercent);
        fileNameView = (TextView) findViewById(R.id.downFileName);
    }

    public void showDialog() {
        show();
    }

    public void setSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
    }

    public void setFileName(String fileName) {
        fileNameView.setText(fileName);
    }
}
