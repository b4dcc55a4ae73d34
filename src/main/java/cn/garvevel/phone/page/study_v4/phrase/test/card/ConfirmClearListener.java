/*
 * On confirming the clear dialog, empties the chosen slot, then rebuilds the tiles from the words
 * still unplaced.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

import android.content.DialogInterface;

class ConfirmClearListener implements DialogInterface.OnClickListener {
    final ClearWordListener listener;

    ConfirmClearListener(ClearWordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing must come first so collectMissingWords counts this slot as missing and its word
        // returns as a tile.
        listener.adapter.clearInput(listener.position);
        String words = listener.adapter.collectMissingWords();
        listener.adapter.fragment.layoutPhrase(words);
    }
}
