/*
 * Backs a list of toggleable categories. The constructor pairs each label with its starting status
 * in a CategoryItem whose id is its array index. getView binds each row's icons and label colour
 * to that item, and gives the row a CategoryClickListener that flips the item and reports to the
 * CategoryListener. countSelected and getSelectedIds read the same items that clicks and
 * selectAll/deselectAll change, so they always see the latest state.
 */
package com.talronor.wszystko.activities.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.wszystko.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryAdapter extends BaseAdapter{
	
	Context context;
	CategoryListener listener;
	List items;
	
	public CategoryAdapter(final CategoryListener listener, Context context, String[] itemLabels, boolean[] statuses) {
		this.listener = listener;
		this.context = context;
		items = new ArrayList();
		for (int i = 0; i < itemLabels.length; ++i) {
			// statuses must be at least as long as itemLabels. The id is the index, so labels
			// {A,B,C} with statuses {false,true,true} make getSelectedIds return [1,2].
			items.add(new CategoryItem(i, itemLabels[i], statuses[i]));
		}
	}
	
	public int countSelected() {
		int count = 0;
		// Walks every item on each call; the click listener calls this after every tap.
		for (Iterator i = items.iterator(); i.hasNext();) {
			CategoryItem item = (CategoryItem) i.next();
			if (item.isSelected()) count++;
		}
		return count;
	}
	
	public List getSelectedIds() {
		List selectedIds = new ArrayList();
		for (Iterator i = items.iterator(); i.hasNext();) {
			CategoryItem item = (CategoryItem) i.next();
			if (item.isSelected()) selectedIds.add(item.getId());
		}
		return selectedIds;
	}
	
	public void selectAll() {
		// The loop body is empty: the update step advances the iterator and sets the flag in one
		// expression.
		for (Iterator<CategoryItem> i = items.iterator(); i.hasNext(); i.next().setSelected(true));
		// getView reads the flags, so a redraw is needed for visible rows to show the change.
		notifyDataSetChanged();
	}
	
	public void deselectAll() {
		for (Iterator<CategoryItem> i = items.iterator(); i.hasNext(); i.next().setSelected(false));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Any position outside 0..size-1 yields null rather than an exception.
		return items == null || pos > (items.size() -1) || pos < 0 || items.isEmpty() ? null : items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0; the category ids live in CategoryItem.getId instead.
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		final CategoryViewHolder holder;
		View view = convertView;
		// Inflate and look up views only for a fresh row; recycled rows bring their holder in the
		// tag.
		if (view == null) {
			holder = new CategoryViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.category_item_layout, null, false);
			holder.label = (TextView)view.findViewById(R.id.category_item_label_TV);
			holder.checkedIcon = (ImageView)view.findViewById(R.id.category_item_status_checked_IV);
			holder.uncheckedIcon = (ImageView)view.findViewById(R.id.category_item_status_not_checked_IV);
			holder.container = (LinearLayout)view.findViewById(R.id.category_item_main_LL);
			view.setTag(holder);
		}else {
			holder = (CategoryViewHolder)view.getTag();
		}
		
		final CategoryItem item = (CategoryItem)getItem(pos);
		// A recycled row still shows its previous item's state, so both icons and the colour are
		// set on every bind.
		if (item.isSelected()) {
			holder.checkedIcon.setVisibility(View.VISIBLE);
			holder.uncheckedIcon.setVisibility(View.GONE);
			holder.label.setTextColor(context.getResources().getColor(R.color.menu_selected_category));
		}else {
			holder.checkedIcon.setVisibility(View.GONE);
			holder.uncheckedIcon.setVisibility(View.VISIBLE);
			holder.label.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		if (item.getLabel() == null) {
			holder.label.setText("");
		}else {
			holder.label.setText(item.getLabel());	
		}
		
		// A new listener on each bind ties the click to the item now shown in this possibly
		// recycled row.
		holder.container.setOnClickListener(new CategoryClickListener(this,item,holder));
		return view;
	}

	
}
