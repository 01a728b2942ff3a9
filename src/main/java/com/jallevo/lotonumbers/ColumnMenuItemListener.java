package com.jallevo.lotonumbers;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.DrawActions;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the popup menu choices for one of the user's own columns.
 */
class ColumnMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final LongClickAnimationListener longClickAnimationListener;

    ColumnMenuItemListener(LongClickAnimationListener longClickAnimationListener2) {
        this.longClickAnimationListener = longClickAnimationListener2;
    }

    public boolean onMenuItemClick(MenuItem item) {
        String nosDB = "";
        String pwaNos = "";
        String strDate = this.longClickAnimationListener.val$dr.getDrawId();
        String myNosDB = this.longClickAnimationListener.val$dr.getMyNumbers();
        String pwaCode = this.longClickAnimationListener.val$dr.getCode();
        // Copy and delete need none of the number strings below, so they return early.
        if (item.getItemId() == R.id.action_UserArchiveDeleteColumn || item.getItemId() == R.id.action_UserArchiveCopyColumn) {
            switch (item.getItemId()) {
                case R.id.action_UserArchiveCopyColumn:
                    this.longClickAnimationListener.columnLongClickListener.fragment.showCopyMultipleDialog(this.longClickAnimationListener.val$dr, this.longClickAnimationListener.val$adapter.getFirstVisiblePosition());
                    break;
                case R.id.action_UserArchiveDeleteColumn:
                    this.longClickAnimationListener.columnLongClickListener.fragment.confirmDeleteColumn(strDate, myNosDB, pwaCode, this.longClickAnimationListener.val$adapter.getFirstVisiblePosition());
                    break;
            }
            return true;
        }
        // Keys run 0, 1, 2… over non-null numbers only, closing gaps. For example, [5, null, 9]
        // gives {0:5, 1:9} and ",5,9".
        Map<Integer, String> m = new HashMap<>();
        int y = 0;
        for (int x = 0; x < MainActivityFragment.appConfig.settings.defaultNumbersCount; x++) {
            if (this.longClickAnimationListener.val$dr.getNumber(x) != null) {
                m.put(Integer.valueOf(y), this.longClickAnimationListener.val$dr.getNumber(x));
                nosDB = nosDB + "," + this.longClickAnimationListener.val$dr.getNumber(x);
                y++;
            }
        }
        // Drops the leading comma. At least one number must be non-null here.
        String nosDB2 = nosDB.substring(1);
        if (MainActivityFragment.appConfig.settings.hasBonus) {
            String pNos = "";
            for (int x2 = 0; x2 < MainActivityFragment.appConfig.settings.bonusCount; x2++) {
                pNos = pNos + (this.longClickAnimationListener.val$dr.getBonusNumber(x2) == null ? "" : "," + this.longClickAnimationListener.val$dr.getBonusNumber(x2));
            }
            // Drops the leading comma of the bonus list. At least one bonus number must be
            // non-null when hasBonus is set.
            pwaNos = pNos.substring(1);
        }
        switch (item.getItemId()) {
            case R.id.action_UserArchiveColumnConcurentHistoryDraws:
                new ConcurrentHistoryTask(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig, MainActivityFragment.accountName, null, this.longClickAnimationListener.columnLongClickListener.fragment.rootView).showHistory(m, nosDB2, strDate, myNosDB, pwaCode, false);
                break;
            case R.id.action_UserArchiveColumnConcurentHistoryUserArchive:
                new ConcurrentHistoryTask(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig, MainActivityFragment.accountName, null, this.longClickAnimationListener.columnLongClickListener.fragment.rootView).showHistory(m, nosDB2, strDate, myNosDB, pwaCode, true);
                break;
            case R.id.action_UserArchiveColumnToSpeech:
                // Speaks the main numbers, then the bonus label followed by the bonus numbers when
                // the game has a bonus.
                this.longClickAnimationListener.columnLongClickListener.fragment.speaker.speak(MainActivityFragment.appConfig.settings.hasBonus ? nosDB2 + ", " + this.longClickAnimationListener.columnLongClickListener.fragment.getString(R.string.bonusNumber) + pwaNos : nosDB2);
                break;
            case R.id.action_UserArchiveEditColumn:
                this.longClickAnimationListener.columnLongClickListener.fragment.showEditColumnDialog(strDate, pwaCode, nosDB2, pwaNos, this.longClickAnimationListener.val$adapter.getFirstVisiblePosition());
                break;
            default:
                // Any other item goes to DrawActions. When it returns false, the level dialog
                // opens with savedUserLevel, which defaults to 1.
                if (!DrawActions.handleMenuItem(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", "https://draws.example", strDate, m, nosDB2, pwaCode, MainActivityFragment.featureState, MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), MainActivityFragment.getServiceToken(), null, null, -1, null, item.getItemId(), null)) {
                    DrawActions.requestUpgrade(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity(), ((MainActivityFragment) this.longClickAnimationListener.columnLongClickListener.fragment.getActivity()).getPurchaseClient(), MainActivityFragment.upgradeSku, MainActivityFragment.accountName, null, AppPrefs.getPreferences(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity()).getInt("savedUserLevel", 1), this.longClickAnimationListener.columnLongClickListener.fragment.rootView);
                    break;
                }
                break;
        }
        return true;
    }
}
