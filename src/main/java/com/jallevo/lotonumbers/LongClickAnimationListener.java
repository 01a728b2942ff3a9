package com.jallevo.lotonumbers;

import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.jallevo.educatednumbers.ArchiveMenus;
import com.jallevo.educatednumbers.ColumnListUtils;
import com.jallevo.educatednumbers.DrawRow;

/**
 * Opens the column popup when the long-tap blink ends. It keeps the view, row and adapter for the
 * menu handler.
 */
class LongClickAnimationListener implements Animation.AnimationListener {
    final ColumnLongClickListener columnLongClickListener;
    final AdapterView val$adapter;
    final DrawRow val$dr;
    final View val$v;

    LongClickAnimationListener(ColumnLongClickListener columnLongClickListener2, View view, DrawRow drawRow, AdapterView adapterView) {
        this.columnLongClickListener = columnLongClickListener2;
        this.val$v = view;
        this.val$dr = drawRow;
        this.val$adapter = adapterView;
    }

    public void onAnimationEnd(Animation animation) {
        // The menu is anchored to the tapped row view.
        PopupMenu popup = ColumnListUtils.createColumnMenu(this.columnLongClickListener.fragment.getActivity(), MainActivityFragment.appConfig, this.val$v);
        ArchiveMenus.prepareMenu(this.columnLongClickListener.fragment.getActivity(), popup.getMenu());
        popup.setOnMenuItemClickListener(new ColumnMenuItemListener(this));
        popup.show();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
