/*
 * Shows a full-screen picker of nine study channels; tapping a channel reports its code to one
 * registered listener and closes the picker. onCreate sets a full-screen theme with no title bar,
 * onCreateView shapes the dialog window so it starts below the status bar, and onViewCreated then
 * binds the close button and the nine channel rows to this class's onClick. The public integer
 * codes run 0 to 8 in row order, and ReportTabFragment treats each code as the index of the tab to
 * select. An optional dismiss listener receives the dismiss event through onDismiss.
 */
package cn.garvevel.phone.page.report_v4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseSupportFragment;
import cn.garvevel.phone.util.StatusBarUtil;

public class StudyChannelDialog extends BaseSupportFragment implements View.OnClickListener {


  private View rootView;
  private DialogInterface.OnDismissListener dismissListener;

  private ImageButton closeButton;
  private LinearLayout
      wordLayout, phraseLayout, sentenceLayout, lessonLayout,
      grammarLayout, readLayout, writeLayout, oralMasterLayout, naturalLayout;

  public static final String STUDY_PAGER_CODE = "StudyPagerCode";
  /**
   * The values are contiguous from 0, so a caller can use a code directly as a position among the
   * nine channels.
   */
  public static final int
      WORD_CODE = 0,
      PHRASE_CODE = 1,
      SENTENCE_CODE = 2,
      LESSON_CODE = 3,
      GRAMMAR_CODE = 4,
      READ_CODE = 5,
      WRITE_CODE = 6,
      ORAL_MASTER_CODE = 7,
      NATURAL_CODE = 8;

  /**
   * Holds a single listener; setting a new one replaces the previous one. While it is null,
   * channel taps do nothing and the picker stays open.
   */
  private OnChannelClickListener channelClickListener;

  private void initTopBar() {
    View fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
    StatusBarUtil.initFakeStatusBar(activity, fakeStatusBar);
    closeButton = (ImageButton) rootView.findViewById(R.id.toClose);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes the picker without reporting any channel, so the caller's current tab stays
        // selected.
        StudyChannelDialog.this.dismiss();
      }
    });
  }

  private void initChannelButtons() {
    wordLayout = (LinearLayout) rootView.findViewById(R.id.toWord);
    phraseLayout = (LinearLayout) rootView.findViewById(R.id.toPhrase);
    sentenceLayout = (LinearLayout) rootView.findViewById(R.id.toSentence);
    lessonLayout = (LinearLayout) rootView.findViewById(R.id.toLesson);
    grammarLayout = (LinearLayout) rootView.findViewById(R.id.toGrammar);
    readLayout = (LinearLayout) rootView.findViewById(R.id.toRead);
    writeLayout = (LinearLayout) rootView.findViewById(R.id.toWrite);
    oralMasterLayout = (LinearLayout) rootView.findViewById(R.id.toOralMaster);
    naturalLayout = (LinearLayout) rootView.findViewById(R.id.toNatural);

    // All nine rows share this class as their click handler, and onClick tells them apart by view
    // id.
    wordLayout.setOnClickListener(this);
    phraseLayout.setOnClickListener(this);
    sentenceLayout.setOnClickListener(this);
    lessonLayout.setOnClickListener(this);
    grammarLayout.setOnClickListener(this);
    readLayout.setOnClickListener(this);
    writeLayout.setOnClickListener(this);
    oralMasterLayout.setOnClickListener(this);
    naturalLayout.setOnClickListener(this);
  }

  public static StudyChannelDialog newInstance() {
    return new StudyChannelDialog();
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    this.dismissListener = listener;
  }

  public void setOnChannelClickListener(OnChannelClickListener onChannelClickListener) {
    this.channelClickListener = onChannelClickListener;
  }

  @Override
  public void onClick(View v) {
    // Each row id maps to one code; for example, a tap on toGrammar reports GRAMMAR_CODE (4). The
    // listener runs before dismiss, so the caller's tab switch happens while the picker is still
    // showing.
    switch (v.getId()) {
      case R.id.toWord:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(WORD_CODE);
          dismiss();
        }
        break;
      case R.id.toPhrase:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(PHRASE_CODE);
          dismiss();
        }
        break;
      case R.id.toSentence:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(SENTENCE_CODE);
          dismiss();
        }
        break;
      case R.id.toLesson:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(LESSON_CODE);
          dismiss();
        }
        break;
      case R.id.toGrammar:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(GRAMMAR_CODE);
          dismiss();
        }
        break;
      case R.id.toRead:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(READ_CODE);
          dismiss();
        }
        break;
      case R.id.toWrite:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(WRITE_CODE);
          dismiss();
        }
        break;
      case R.id.toOralMaster:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(ORAL_MASTER_CODE);
          dismiss();
        }
        break;
      case R.id.toNatural:
        if (channelClickListener != null) {
          channelClickListener.onChannelSelected(NATURAL_CODE);
          dismiss();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NORMAL with a no-title theme gives a dialog with no title bar; the window size and
    // position are set later in onCreateView.
    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The animation style is applied only when a dialog exists, but the lines below call getDialog
    // without this check.
    Dialog _dialog = getDialog();
    if (_dialog != null) {
      _dialog.getWindow().setWindowAnimations(R.style.pop_ani_right);
    }
    // Touches outside the window do not close it, so the close button or a channel tap closes it.
    getDialog().setCanceledOnTouchOutside(false);

    rootView = inflater.inflate(R.layout.report_more_dialog_v4, null);
    Window win = getDialog().getWindow();
    // A transparent background and zero decor padding let the inflated layout reach the window
    // edges.
    win.setBackgroundDrawableResource(android.R.color.transparent);
    win.getDecorView().setPadding(0, 0, 0, 0);

    WindowManager.LayoutParams lp = win.getAttributes();
    lp.width = WindowManager.LayoutParams.FILL_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    // NOT_TOUCH_MODAL lets touches outside this window's bounds go to the windows behind it.
    // TRANSLUCENT_NAVIGATION lets the window extend under the navigation bar.
    lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    lp.gravity = Gravity.TOP;
    // With top gravity, this offset places the window just under the status bar; for example, a
    // status bar 72 px high puts the window's top edge at y = 72.
    lp.y = StatusBarUtil.getStatusBarHeight(activity);
    win.setAttributes(lp);

    return rootView;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // The base class handles the dismiss first, and then the optional external listener is told; a
    // null listener is skipped.
    super.onDismiss(dialog);
    if (dismissListener != null) {
      dismissListener.onDismiss(dialog);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound here because rootView has been returned from onCreateView by the time this
    // runs.
    initTopBar();
    initChannelButtons();
  }

  /**
   * The code passed in is one of the nine constants above, matching the row that was tapped.
   */
  public interface OnChannelClickListener {
    void onChannelSelected(int code);
  }
}
