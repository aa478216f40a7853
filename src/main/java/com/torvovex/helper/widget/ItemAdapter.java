/*
 * A RecyclerView adapter whose data items are ItemView objects that also serve as the row views.
 * Each item gets a view type from its hash code, and onCreateViewHolder searches the list for the
 * item with that type and wraps the item itself in an ItemHolder. The add, insert and remove
 * methods change the list and report the exact position to RecyclerView, while setItems swaps the
 * list without any notification.
 */
package com.torvovex.helper.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<ItemView> items;
	/**
	 * View types are hash codes modulo this value; a negative hash code gives a negative type,
	 * since % keeps the sign (for example -1234567 gives -234567).
	 */
	private static final int ID_RANGE = 1000000;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createItemView(viewGroup, viewType);
	}

	public ItemAdapter(Context context, boolean hasStableIds) {
		this.context = context;
		this.items = new ArrayList<ItemView>();
	}

	public void setItems(List<ItemView> items) {
		// Stores the given list itself and sends no change notification; later add and remove
		// calls change this same list.
		this.items = items;
	}

	// Each item view gets its own view type, derived from its hash code.
	@Override
	public int getItemViewType(int position) {
		return items.get(position).hashCode() % ID_RANGE;
	}

	public ItemHolder createItemView(ViewGroup viewGroup, int viewType) {
		for (ItemView item : items)
			if (item.hashCode() % ID_RANGE == viewType)
				return new ItemHolder<>(item);
		// Reached only when no item's type matches viewType.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ItemHolder h = (ItemHolder) viewHolder;
		// Points the holder's view field at the item at this position.
		h.setView(items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class ItemHolder<T extends View> extends RecyclerView.ViewHolder {
		public T view;

		public ItemHolder(T itemView) {
			super(itemView);
			this.view = itemView;
		}

		public void setView(T view) {
			this.view = view;
		}
	}

	public boolean containsItem(ItemView v) {
	    for (int i = 0; i < items.size(); i++) {
	        // Matches by reference (==), not by equals.
	        if (v == items.get(i)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public void removeView(View v) {
		for (int i = 0; i < items.size(); i++) {
			// Only the first reference match is removed, and its index is reported.
			if (v == items.get(i)) {
				items.remove(i);
				notifyItemRemoved(i);
				break;
			}
		}
	}

	public void removeItemsOfClass(Class<? extends ItemView> clazz) {
		for (int i = 0; i < items.size(); i++) {
			// isInstance also matches subclasses; only the first matching item is removed before
			// the loop stops.
			if (clazz.isInstance(items.get(i))) {
				items.remove(i);
				notifyItemRemoved(i);
				break;
			}
		}
	}

	public void addItem(ItemView v) {
		addItemUnique(v, false);
	}

	public void addItemUnique(ItemView v, boolean unique) {
		boolean canAdd = true;
		for (int i = 0; i < items.size(); i++) {
			// Only an exact runtime-class match blocks adding, so a subclass of an existing item's
			// class is still added.
			if (unique && v.getClass().equals(items.get(i).getClass())) {
				canAdd = false;
			}
		}

		if (canAdd) {
			items.add(v);
			notifyItemInserted(items.size() - 1);
		}
	}

	public void insertItem(ItemView v, int index) {
		// An index past the end is clamped: with 3 items, index 7 becomes 3 and appends. A
		// negative index is not clamped and makes List.add throw.
		if (items.size() < index) {
			index = items.size();
		}

		items.add(index, v);
		notifyItemInserted(index);
	}
}
