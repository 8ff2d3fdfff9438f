/*
 * Handles a tap on one category row. It flips the item's flag and updates that row's icons and
 * colour directly, without a full redraw. It then tells the adapter's listener whether all, none
 * or some categories are now selected.
 */
package com.talronor.wszystko.activities.category;

import android.view.View;

import com.talronor.wszystko.R;

class CategoryClickListener implements View.OnClickListener{

	
	final CategoryAdapter adapter;
	final CategoryItem item;
	final CategoryViewHolder holder;
	
	CategoryClickListener(final CategoryAdapter adapter, final CategoryItem item, final CategoryViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}
	
	@Override
	public void onClick(final View view) {
		if (item.isSelected()) {
			item.setSelected(false);
			holder.checkedIcon.setVisibility(View.GONE);
			holder.uncheckedIcon.setVisibility(View.VISIBLE);
			holder.label.setTextColor(adapter.context.getResources().getColor(R.color.white));
		}else {
			item.setSelected(true);
			holder.checkedIcon.setVisibility(View.VISIBLE);
			holder.uncheckedIcon.setVisibility(View.GONE);
			holder.label.setTextColor(adapter.context.getResources().getColor(R.color.menu_selected_category));
		}
		
		int count = adapter.countSelected();
		// Exactly one callback per tap: with 3 items, ticking the last unticked one gives 3 ==
		// size and onAllSelected; unticking the only ticked one gives 0 and onNoneSelected.
		if (count == adapter.items.size()) {
			adapter.listener.onAllSelected();
		}else if (count == 0){
			adapter.listener.onNoneSelected();
		}else {
			adapter.listener.onSomeSelected();
		}
	}
}
