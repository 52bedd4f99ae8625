/*
 * Turns a list of menu items into drawer rows. Each item becomes one TextView from the platform's
 * simple_list_item_1 layout. Sections are styled as bold rows on light grey, and entries as plain
 * rows on white. Section rows report themselves disabled, so the list neither highlights nor
 * clicks them.
 */
package com.cyvoria.lightning.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvoria.lightning.menu.EntryItem;
import com.cyvoria.lightning.menu.Item;
import com.cyvoria.lightning.menu.SectionItem;

import java.util.ArrayList;

/**
 * The drawer's rows in list order: entries, and section headers that cannot be clicked.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	public EntryAdapter(Context context, ArrayList<Item> items) {
		// The platform one-line layout makes super.getView inflate or recycle a plain TextView,
		// which getView relies on when it casts.
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is a section and 0 is an entry, matching the two types declared above, so a
		// recycled view comes from a row of the same kind.
		return getItem(position).isSection() ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		// super.getView fills the text from the item's toString; the title set below replaces it.
		TextView row = (TextView) super.getView(position, convertView, parent);
		// Dark text on a light row, whatever the list's background.
		row.setTextColor(Color.BLACK);
		// Both branches set typeface, colour and background, because a recycled view keeps the
		// last style it was given.
		if (item.isSection()) {
			row.setText(((SectionItem) item).title);
			row.setTypeface(null, Typeface.BOLD);
			row.setBackgroundColor(Color.LTGRAY);
		} else {
			row.setText(((EntryItem) item).title);
			row.setTypeface(null, Typeface.NORMAL);
			row.setBackgroundColor(Color.WHITE);
		}
		return row;
	}

}
