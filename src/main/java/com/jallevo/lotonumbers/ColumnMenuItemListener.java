/*
 * Acts on an item picked from a column's popup menu, reaching the row, adapter and fragment
 * through the LongClickAnimationListener that showed the menu. Copy and delete go straight to
 * fragment dialogs, passing the list's first visible position so the reload can return there.
 * Every other item first gathers the row's numbers into an index-keyed map and a comma-joined
 * text, plus bonus text when the lottery has bonus numbers, and then shows history, speaks, opens
 * the edit dialog or hands the item to DrawActions.
 */
package com.jallevo.lotonumbers;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.DrawActions;

import java.util.HashMap;
import java.util.Map;

class ColumnMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final LongClickAnimationListener longClickAnimationListener;

    ColumnMenuItemListener(LongClickAnimationListener longClickAnimationListener) {
        this.longClickAnimationListener = longClickAnimationListener;
    }

    public boolean onMenuItemClick(MenuItem item) {
        String numbersList = "";
        String bonusText = "";
        String drawId = this.longClickAnimationListener.drawRow.getDrawId();
        String myNumbers = this.longClickAnimationListener.drawRow.getMyNumbers();
        String code = this.longClickAnimationListener.drawRow.getCode();
        // Copy and delete need only the row's identifiers, so they return before the number lists
        // are built.
        if (item.getItemId() == R.id.action_UserArchiveDeleteColumn || item.getItemId() == R.id.action_UserArchiveCopyColumn) {
            switch (item.getItemId()) {
                case R.id.action_UserArchiveCopyColumn:
                    this.longClickAnimationListener.columnLongClickListener.fragment.showCopyMultipleDialog(this.longClickAnimationListener.drawRow, this.longClickAnimationListener.adapter.getFirstVisiblePosition());
                    break;
                case R.id.action_UserArchiveDeleteColumn:
                    this.longClickAnimationListener.columnLongClickListener.fragment.confirmDeleteColumn(drawId, myNumbers, code, this.longClickAnimationListener.adapter.getFirstVisiblePosition());
                    break;
            }
            return true;
        }
        Map<Integer, String> numbers = new HashMap<>();
        // y counts only non-null numbers, so map keys stay consecutive: numbers "3", null, "7"
        // give 0→"3", 1→"7" and numbersList ",3,7".
        int y = 0;
        for (int x = 0; x < MainActivityFragment.appConfig.settings.defaultNumbersCount; x++) {
            if (this.longClickAnimationListener.drawRow.getNumber(x) != null) {
                numbers.put(y, this.longClickAnimationListener.drawRow.getNumber(x));
                numbersList = numbersList + "," + this.longClickAnimationListener.drawRow.getNumber(x);
                y++;
            }
        }
        // Dropping the leading comma turns ",3,7" into "3,7"; at least one non-null number is
        // needed, since an empty string has no character to drop.
        String numbersText = numbersList.substring(1);
        if (MainActivityFragment.appConfig.settings.hasBonus) {
            String bonusList = "";
            for (int x = 0; x < MainActivityFragment.appConfig.settings.bonusCount; x++) {
                // Bonus numbers are joined the same way, skipping nulls: "9", null gives ",9" and
                // then bonusText "9"; this also needs at least one bonus.
                bonusList = bonusList + (this.longClickAnimationListener.drawRow.getBonusNumber(x) == null ? "" : "," + this.longClickAnimationListener.drawRow.getBonusNumber(x));
            }
            bonusText = bonusList.substring(1);
        }
        switch (item.getItemId()) {
            case R.id.action_UserArchiveColumnConcurentHistoryDraws:
                // Both history items build the same ConcurrentHistoryTask and differ only in the
                // last showHistory flag, false here and true for the user-archive item.
                new ConcurrentHistoryTask(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig, MainActivityFragment.accountName, null, this.longClickAnimationListener.columnLongClickListener.fragment.rootView).showHistory(numbers, numbersText, drawId, myNumbers, code, false);
                break;
            case R.id.action_UserArchiveColumnConcurentHistoryUserArchive:
                new ConcurrentHistoryTask(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig, MainActivityFragment.accountName, null, this.longClickAnimationListener.columnLongClickListener.fragment.rootView).showHistory(numbers, numbersText, drawId, myNumbers, code, true);
                break;
            case R.id.action_UserArchiveColumnToSpeech:
                // With bonus numbers the spoken text is the numbers, a comma, the bonus label and
                // the bonus text, e.g. "3,7, " + label + "9"; otherwise just the numbers.
                this.longClickAnimationListener.columnLongClickListener.fragment.speaker.speak(MainActivityFragment.appConfig.settings.hasBonus ? numbersText + ", " + this.longClickAnimationListener.columnLongClickListener.fragment.getString(R.string.bonusNumber) + bonusText : numbersText);
                break;
            case R.id.action_UserArchiveEditColumn:
                this.longClickAnimationListener.columnLongClickListener.fragment.showEditColumnDialog(drawId, code, numbersText, bonusText, this.longClickAnimationListener.adapter.getFirstVisiblePosition());
                break;
            default:
                // Items not handled above go to DrawActions.handleMenuItem; when it returns false
                // an upgrade request is shown instead, using the saved user level with 1 as the
                // default.
                if (!DrawActions.handleMenuItem(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", "https://draws.example", drawId, numbers, numbersText, code, MainActivityFragment.featureState, MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), MainActivityFragment.getServiceToken(), null, null, -1, null, item.getItemId(), null)) {
                    DrawActions.requestUpgrade(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity(), ((MainActivityFragment) this.longClickAnimationListener.columnLongClickListener.fragment.getActivity()).getPurchaseClient(), MainActivityFragment.upgradeSku, MainActivityFragment.accountName, null, AppPrefs.getPreferences(this.longClickAnimationListener.columnLongClickListener.fragment.getActivity()).getInt("savedUserLevel", 1), this.longClickAnimationListener.columnLongClickListener.fragment.rootView);
                    break;
                }
                break;
        }
        return true;
    }
}
