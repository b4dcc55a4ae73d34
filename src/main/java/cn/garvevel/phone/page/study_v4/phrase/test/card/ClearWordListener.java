/*
 * Handles a tap on a filled word slot by asking, in a dialog that cannot be dismissed by tapping
 * outside or pressing back, whether to clear that slot's input; confirming passes control to
 * ConfirmClearListener, which reads the adapter and position kept here.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

import android.view.View;

import cn.garvevel.phone.page.study_v4.phrase.test.card.StudyPhraseTestSpellFragment.PhraseWordAdapter;

import android.app.AlertDialog;

class ClearWordListener implements View.OnClickListener {
    final PhraseWordAdapter adapter;
    final String input;
    final int position;

    ClearWordListener(PhraseWordAdapter adapter, String input, int position) {
        this.adapter = adapter;
        this.input = input;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The dialog needs the fragment's context, reached through the adapter's fragment field;
        // the negative button only closes it.
        new AlertDialog.Builder(adapter.fragment.context)
                .setTitle("提示：")
                .setMessage("是否清除[" + input + "]？")
                .setPositiveButton("确定", new ConfirmClearListener(this))
                .setNegativeButton("取消", null).setCancelable(false).show();
    }
}
