/*
 * Long-press handler for rows of the user archive list. Rows whose source is non-empty are toggled
 * in the fragment's selection; other rows flash and then, through LongClickAnimationListener, open
 * the column popup menu.
 */
package com.jallevo.lotonumbers;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jallevo.educatednumbers.ColumnListUtils;
import com.jallevo.educatednumbers.DrawRow;

class ColumnLongClickListener implements AdapterView.OnItemLongClickListener {
    final UserArchiveFragment fragment;

    public ColumnLongClickListener(UserArchiveFragment f) {
        this.fragment = f;
    }

    public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
        final DrawRow dr = (DrawRow) adapter.getItemAtPosition(position);
        if (dr.getSource().length() != 0) {
            this.fragment.requestParams.selection = ColumnListUtils.markSelected(adapter, v, position, this.fragment.requestParams.selection);
        } else {
            // Alpha drops to half and comes back once (repeat count 1 with reverse), two 140 ms
            // passes or about 280 ms before the menu appears.
            Animation animation = new AlphaAnimation(1.0f, 0.5f);
            animation.setDuration(140);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            animation.setAnimationListener(new LongClickAnimationListener(this, v, dr, adapter));
            LinearLayout ll = v.findViewById(R.id.userArchiveColumnNumbers);
            // When the numbers layout is gone the whole row flashes instead.
            if (ll.getVisibility() == View.GONE) {
                v.startAnimation(animation);
            } else {
                ll.startAnimation(animation);
            }
        }
        return true;
    }
}
