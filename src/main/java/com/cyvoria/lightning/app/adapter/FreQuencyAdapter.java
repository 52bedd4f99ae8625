/*
 * Feeds an array of minute intervals to a list view, rendering each as a checkable row whose text
 * is the str_every_minutes format filled with that number. Rows are recycled through a holder
 * stored in the view tag, so inflation happens only when no old row is offered.
 */
package com.cyvoria.lightning.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.cyvoria.lightning.R;

public class FreQuencyAdapter extends BaseAdapter {
    private static final String LOG_TAG = FreQuencyAdapter.class
            .getSimpleName();
    Context ctx;
    /**
     * Kept as passed; the count and items follow this array.
     */
    private int[]  arrMinutes;

    public FreQuencyAdapter(Context ctx, int[] data) {
        this.ctx = ctx;
        this.arrMinutes = data;
    }

    @Override
    public int getCount() {
        return arrMinutes.length;
    }

    @Override
    public Object getItem(int position) {
        return arrMinutes[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and position must be used instead.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        freHolder holder;
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view already carries its holder from an earlier call, so only a null view is
        // inflated and tagged.
        if (view == null) {
            holder = new freHolder();
            view = inflater.inflate(R.layout.lv_item_choice, null);
            holder.freName = (CheckedTextView) view.findViewById(R.id.item_choice_name);
            view.setTag(holder);
        } else {
            holder = (freHolder) view.getTag();
        }
        int minute = arrMinutes[position];
        // For position 2 of {5, 15, 30} the format receives 30; the wording comes from the string
        // resource.
        holder.freName.setText(String.format(ctx.getString(R.string.str_every_minutes), minute));
        return view;
    }

    private static class freHolder {
        protected CheckedTextView freName;
    }

}
