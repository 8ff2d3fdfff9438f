/*
 * Lets the user pick product categories. Creating the view starts a profile request. Its result
 * fills selectedIds from the profile's product ids and then starts a categories request, whose
 * result builds the checkbox list and a select-all box in the header. The three icon fields show
 * all, none or some selected, and the box listeners and adapter drive them through the
 * CategoryListener callbacks. A null response, an empty category list or a profile code other than
 * 200 sends Back.
 */
package com.talronor.wszystko.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.category.CategoryAdapter;
import com.talronor.wszystko.activities.category.CategoryListener;
import com.talronor.wszystko.net.model.ProductsResponse;
import com.talronor.wszystko.net.model.ProfileResponse;
import com.talronor.wszystko.net.task.CategoriesListener;
import com.talronor.wszystko.net.task.CategoriesRequest;
import com.talronor.wszystko.net.task.ProfileListener;
import com.talronor.wszystko.net.task.ProfileRequest;

import java.util.ArrayList;
import java.util.List;

public class CategoriesMenuFragment extends BaseMenuFragment implements
		CategoryListener, ProfileListener, CategoriesListener {

	private LayoutInflater inflater;
	private View rootView;
	private ProductsResponse categories;
	/**
	 * Product ids the profile already follows; onProfile fills it before starting the categories
	 * request, so onResult can read it.
	 */
	private ArrayList selectedIds;

	/**
	 * Exactly one of the three icons is visible at a time; each of these three callbacks shows one
	 * icon and hides the other two.
	 */
	@Override
	public void onAllSelected() {
		checkedIcon.setVisibility(View.VISIBLE);
		uncheckedIcon.setVisibility(View.GONE);
		unknownIcon.setVisibility(View.GONE);
	}

	@Override
	public void onNoneSelected() {
		checkedIcon.setVisibility(View.GONE);
		uncheckedIcon.setVisibility(View.VISIBLE);
		unknownIcon.setVisibility(View.GONE);
	}

	@Override
	public void onSomeSelected() {
		checkedIcon.setVisibility(View.GONE);
		uncheckedIcon.setVisibility(View.GONE);
		unknownIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.menu_main, container, false);

		addHeader(rootView, R.string.my_categories);

		LinearLayout menuContainer = (LinearLayout) rootView
				.findViewById(R.id.main_menu_container);

		LinearLayout categoriesCont = (LinearLayout) LayoutInflater
				.from(context).inflate(R.layout.menu_categories_list, null);

		menuContainer.addView(categoriesCont);

		// rootView is assigned before this call, and the request callbacks read it.
		new ProfileRequest(context, this).start();

		return rootView;
	}

	/**
	 * Null until the categories arrive; the box listeners and getCheckedCategoryIds depend on it.
	 */
	CategoryAdapter adapter;
	/**
	 * Indices into the category name array, reused as scratch space by onResult and
	 * getCheckedCategoryIds.
	 */
	final List selectedIndices = new ArrayList();
	private ImageView checkedIcon;
	private ImageView uncheckedIcon;
	private ImageView unknownIcon;

	/**
	 * Maps the adapter's selected row indices to product ids by looking each index up in the name
	 * array, and returns null before the list is built. Example: names [A, B, C] with indices 0
	 * and 2 selected give the ids of A and C.
	 */
	public ArrayList getCheckedCategoryIds() {
		ArrayList selectedCategories = null;

		selectedIndices.clear();

		if ((adapter != null) && (adapter.getSelectedIds() != null)) {
			final List sel = adapter.getSelectedIds();

			for (Integer i : (List<Integer>) sel) {
				selectedIndices.add(i);
			}

			selectedCategories = new ArrayList(selectedIndices.size());

			final String[] items = categories.getProductNames();

			for (int i = 0; i < selectedIndices.size(); ++i) {
				final Integer idx = (Integer) selectedIndices.get(i);
				final Integer id = categories.getProductId(items[idx]);

				selectedCategories.add(id);
			}
		}

		return selectedCategories;
	}

	@Override
	public void onRequestStart() {
		// Category loading reuses the profile loading indicator.
		onProfileStart();
	}

	@Override
	public void onResult(ProductsResponse products) {
		// A missing or empty category list closes the screen instead of showing an empty list.
		if ((products == null) || (products.getProductIds().size() < 1)) {
			listener.onMenuAction(MenuAction.Back);
		} else {
			categories = products;

			if ((categories != null) && (categories.getProductIds() != null)
					&& !categories.getProductIds().isEmpty()) {

				final String items[] = categories.getProductNames();
				final View checkAll = inflater.inflate(
						R.layout.category_select_all_box, null);

				checkedIcon = ((ImageView) checkAll
						.findViewById(R.id.category_dialog_title_checked_IV));
				uncheckedIcon = ((ImageView) checkAll
						.findViewById(R.id.category_dialog_title_unchecked_IV));
				unknownIcon = ((ImageView) checkAll
						.findViewById(R.id.category_dialog_title_unknown_IV));

				((RelativeLayout) rootView
						.findViewById(R.id.menu_header_container))
						.addView(checkAll);
				// The params come from the RelativeLayout that addView just attached the box to,
				// so this cast works only after that call.
				RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) checkAll
						.getLayoutParams());

				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				checkAll.setLayoutParams(lp);

				final boolean[] selected = new boolean[items.length];

				selectedIndices.clear();
				// Marks each category whose id the profile already follows. Example: names [A, B,
				// C] with the ids of A and C in selectedIds give selected [true, false, true] and
				// indices [0, 2], so the box shows the some-selected icon.
				for (int i = 0; i < items.length; ++i) {
					selected[i] = selectedIds.contains(categories
							.getProductId(items[i]));
					if (selected[i]) {
						selectedIndices.add(i);
					}
				}
				if (selectedIndices.size() == items.length) {
					onAllSelected();
				} else if (selectedIndices.size() == 0) {
					onNoneSelected();
				} else {
					onSomeSelected();
				}

				adapter = new CategoryAdapter(this, context, items, selected);

				rootView.findViewById(R.id.menu_loading_ll).setVisibility(
						View.GONE);

				final ListView list = (ListView) rootView
						.findViewById(android.R.id.list);

				// Empty header and footer views add blank rows around the categories.
				list.addHeaderView(new View(context), null, true);
				list.addFooterView(new View(context), null, true);
				list.setAdapter(adapter);

				checkedIcon.setOnClickListener(new CheckedBoxListener(this));
				uncheckedIcon
						.setOnClickListener(new UncheckedBoxListener(this));
				unknownIcon.setOnClickListener(new UnknownBoxListener(this));
			}
		}
	}

	@Override
	public void onProfile(ProfileResponse profile) {
		if (profile == null) {
			listener.onMenuAction(MenuAction.Back);
		} else if (profile.getErrorCode() == 200) {
			final int[] ids = profile.getLightProductIds();

			// A missing or empty id array leaves an empty list, so no category starts selected.
			if ((ids != null) && (ids.length > 0)) {
				if (selectedIds != null) {
					selectedIds.clear();
				} else {
					selectedIds = new ArrayList(ids.length);
				}
				for (int id : ids) {
					selectedIds.add(id);
				}
			} else {
				selectedIds = new ArrayList();
			}

			final CategoriesRequest request = new CategoriesRequest(context,
					this);

			request.start();
		} else {
			((MyApplication) getActivity().getApplicationContext())
					.setConnectionState(ConnectionState.ERROR);
			listener.onMenuAction(MenuAction.Back);
			listener.onMenuAction(MenuAction.CloseMenu);
		}
	}

	public ArrayList getSelectedIds() {
		return selectedIds;
	}

	@Override
	public void onProfileStart() {
		rootView.findViewById(R.id.menu_loading_ll).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.menu_loading_pb)
				.setVisibility(View.VISIBLE);
		TextView tv = (TextView) rootView.findViewById(R.id.menu_loading_tv);

		tv.setText(R.string.getting_categories);
	}
}
