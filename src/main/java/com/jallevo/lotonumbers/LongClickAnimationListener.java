/*
 * Holds a long-pressed row's view, DrawRow and adapter from ColumnLongClickListener until the
 * row's flash animation ends, then shows the column popup menu. ColumnMenuItemListener reads these
 * fields back when an item is chosen.
 */
package com.jallevo.lotonumbers;

import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.jallevo.educatednumbers.ArchiveMenus;
import com.jallevo.educatednumbers.ColumnListUtils;
import com.jallevo.educatednumbers.DrawRow;

class LongClickAnimationListener implements Animation.AnimationListener {
    final ColumnLongClickListener columnLongClickListener;
    final AdapterView adapter;
    final DrawRow drawRow;
    final View view;

    LongClickAnimationListener(ColumnLongClickListener columnLongClickListener, View view, DrawRow drawRow, AdapterView adapter) {
        this.columnLongClickListener = columnLongClickListener;
        this.view = view;
        this.drawRow = drawRow;
        this.adapter = adapter;
    }

    /**
     * The menu is built and shown only once the flash has ended, so it appears after the
     * animation; ArchiveMenus prepares it before the item listener is attached.
     */
    public void onAnimationEnd(Animation animation) {
        PopupMenu popup = ColumnListUtils.createColumnMenu(this.columnLongClickListener.fragment.getActivity(), MainActivityFragment.appConfig, this.view);
        ArchiveMenus.prepareMenu(this.columnLongClickListener.fragment.getActivity(), popup.getMenu());
        popup.setOnMenuItemClickListener(new ColumnMenuItemListener(this));
        popup.show();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
