/*
 * Lays out sectioned file lists as one flat list of positions: each non-empty section becomes a
 * header position followed by rows of up to numberOfCols file cards. getCount rebuilds the
 * position tables from the section maps, and getItem, getItemTypeAtPosition and isHeaderPosition
 * read those tables. So getCount must run before the other methods. getView uses them to render
 * either a header or a row. A row's per-card holders are kept in an array on the row's tag so a
 * recycled row can be rebound without inflating cards again.
 */
package com.selsatra.editor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selsatra.editor.R;
import com.selsatra.editor.model.FileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows sectioned file lists: each section gets a header row, followed by
 * rows of up to numberOfCols file cards.
 */

public class CategorialFileBrowserAdapter<T> extends ArrayAdapter<Map<String, List<T>>> {

	/**
	 * Set on every visible card each time a row is bound, so changes made through the setters
	 * reach only cards bound afterwards.
	 */
	View.OnClickListener mItemClickListener;
	View.OnLongClickListener mItemLongClickListener;

	List<Map<String, List<T>>> items = new ArrayList<Map<String, List<T>>>();
	LayoutInflater layoutInflater;
	/**
	 * Used as a divisor in getCount, so it must be above zero before any non-empty section is
	 * counted.
	 */
	int numberOfCols;
	/**
	 * Filled anew by each getCount: header positions as strings, each section's inclusive range as
	 * "header,lastRow", and each section's header position. getView and getItem read them, so
	 * getCount must run first.
	 */
	List<String> headerPositions = new ArrayList<String>();
	Map<String, String> itemTypePositionsMap = new LinkedHashMap<String, String>();
	Map<String, Integer> offsetForItemTypeMap = new LinkedHashMap<String, Integer>();
	/**
	 * Optional map from section key to display title; when null, the key itself is shown as the
	 * header text.
	 */
	Map<String, String> sectionHeaderTitles;

	public CategorialFileBrowserAdapter(Context context, int textViewResourceId, List<Map<String, List<T>>> items, Map<String, String> sectionHeaderTitles, int numberOfCols,
	        View.OnClickListener itemClickedHandler) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.numberOfCols = numberOfCols;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemClickListener = itemClickedHandler;
		this.sectionHeaderTitles = sectionHeaderTitles;
	}

	public CategorialFileBrowserAdapter(Context context, int textViewResourceId, List<Map<String, List<T>>> items, int numberOfCols, View.OnClickListener itemClickedHandler) {
		this(context, textViewResourceId, items, null, numberOfCols, itemClickedHandler);
	}

	/**
	 * Leaves items as the empty list and numberOfCols at 0, so getCount returns 0 until setItems
	 * and setNumberOfCols are called.
	 */
	public CategorialFileBrowserAdapter(Context context) {
		this(context, -1);
	}

	public CategorialFileBrowserAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		CategorialFileBrowserViewHolder[] viewsContainer;

		// Headers are inflated fresh on every call and never get a tag, so a header view later
		// passed back as convertView goes down the fresh-row path below.
		if (isHeaderPosition(position)) {
			// if we are on a header
			LinearLayout sectionHeaderView = (LinearLayout) layoutInflater.inflate(R.layout.partial_adapter_browser_header, null);
			TextView sectionHeaderTextView = sectionHeaderView.findViewById(R.id.headerText);
			sectionHeaderTextView.setText(getHeaderForSection(getItemTypeAtPosition(position)));
			sectionHeaderView.setOnClickListener(null);
			return sectionHeaderView;
		}

		// A new row is inflated on every call, but it is only returned when convertView cannot be
		// reused.
		LinearLayout row = (LinearLayout) layoutInflater.inflate(R.layout.partial_adapter_browser_row, null);
		Map<String, List<T>> item = getItem(position);
		// here we will get just the values from 0 to N.
		// where N is the number of items per row;
		List<T> rowItems = item.get(getItemTypeAtPosition(position));

		// Reuse needs the holder array from an earlier row; that array has the length numberOfCols
		// had when the row was built.
		if (convertView == null || convertView.getTag() == null) {

			viewsContainer = new CategorialFileBrowserViewHolder[numberOfCols];

			for (int i = 0; i < numberOfCols; i++) {
				// Inflated against the row but not attached, so the card gets the row's layout
				// params and is added explicitly below.
				CardView rowCard = CardView.class.cast(layoutInflater.inflate(R.layout.partial_adapter_browser_item, row, false));
				TextView textView = rowCard.findViewById(R.id.file_id);
				LinearLayout cardLayout = rowCard.findViewById(R.id.llayout);
				viewsContainer[i] = new CategorialFileBrowserViewHolder(rowCard, textView);

				if (i < rowItems.size()) {
                    // The section lists must hold FileModel objects whatever T is, or this cast
                    // throws ClassCastException.
                    FileModel model = (FileModel) rowItems.get(i);
                    viewsContainer[i].setFileModel(model);
                    textView.setText(model.getName());
					if (!model.isValid()) {
					    cardLayout.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGray));
                    } else {
                        cardLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
                    }
					rowCard.setOnClickListener(mItemClickListener);
					viewsContainer[i].cardView.setOnLongClickListener(mItemLongClickListener);
				} else {
					// INVISIBLE rather than GONE keeps the empty slot's space, so the cards in a
					// partly filled last row keep the same width as full rows.
					rowCard.setVisibility(View.INVISIBLE);
					rowCard.setOnClickListener(null);
					viewsContainer[i].setFileModel(null);
				}

				rowCard.setTag(viewsContainer[i]);
				// Each card is inserted at index 0, so later cards go before earlier ones and
				// viewsContainer[0] ends up last in the row.
				row.addView(rowCard, 0);
			}

			row.setTag(viewsContainer);
			row.setOnClickListener(null);
			rowView = row;
		} else {
			viewsContainer = (CategorialFileBrowserViewHolder[]) convertView.getTag();

			for (int i = 0; i < numberOfCols; i++) {

				if (i < rowItems.size()) {
                    FileModel model = (FileModel) rowItems.get(i);
                    viewsContainer[i].textView.setText(model.getName());
                    viewsContainer[i].cardView.setVisibility(View.VISIBLE);
                    viewsContainer[i].setFileModel(model);
					
					if (!model.isValid()) {
                        // On the reuse path, the background goes on the card's first child rather
                        // than on the looked-up llayout view.
                        viewsContainer[i].cardView.getChildAt(0).setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGray));
                    } else {
					    viewsContainer[i].cardView.getChildAt(0).setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
                    }
                    viewsContainer[i].cardView.setOnClickListener(mItemClickListener);
					viewsContainer[i].cardView.setOnLongClickListener(mItemLongClickListener);
				} else {
					viewsContainer[i].cardView.setVisibility(View.INVISIBLE);
					viewsContainer[i].cardView.setOnClickListener(null);
					viewsContainer[i].setFileModel(null);
				}
			}
		}

		return rowView;

	}

	@Override
	public int getCount() {
		// Example with three columns: a section of seven items gives a header at 0, rows 1 to 3
		// and the range "0,3". A following section of three items gives a header at 4, row 5 and
		// "4,5". The count is 6.
		int positions = 0;
		headerPositions.clear();
		itemTypePositionsMap.clear();
		offsetForItemTypeMap.clear();

		for (Map<String, List<T>> sectionItem : items) {
			for (String key : sectionItem.keySet()) {
				List<T> rowItem = sectionItem.get(key);
				int total = 0;
				// Ceiling division: seven items over three columns is 7/3 = 2 plus one for the
				// remainder, so 3 rows.
				if (rowItem.size() % numberOfCols == 0) {
					total = rowItem.size() / numberOfCols;
				} else {
					total = (rowItem.size() / numberOfCols) + 1;
				}
				// A section with no items gets no header, range or offset, and adds no positions.
				if (total > 0) {
					headerPositions.add(String.valueOf(positions));
					offsetForItemTypeMap.put(key, positions);
					itemTypePositionsMap.put(key, positions + "," + (positions + total));
					// INCREMENT OFFSET
					positions = positions + 1;
				}
				positions = positions + total;

			}
		}

		return positions;
	}

	@Override
	public Map<String, List<T>> getItem(int position) {
		Map<String, List<T>> rowData = null;

		if (isHeaderPosition(position)) {
			return rowData; // return null as no header needs this
		}

		String itemType = getItemTypeAtPosition(position);

		List<T> items = null;

		for (Map<String, List<T>> item : this.items) {
			if (item.containsKey(itemType)) {
				items = item.get(itemType);
				break;
			}
		}
		if (items != null) {
			int offset = getOffsetForItemType(itemType);
			// Subtracting the header offset and the header itself gives the row index within the
			// section. For position 3 in a section whose header is at 0, that is row 2, whose
			// items start at index 6.
			int start = position - offset - 1;
			start = start * numberOfCols;
			// Clamps the slice to the list end, so that row gets subList(6, 7) when the section
			// has seven items.
			int end = start + numberOfCols < (items.size()) ? (start + numberOfCols) : (items.size());
			List<T> subItems = items.subList(start, end);
			rowData = new HashMap<String, List<T>>();
			rowData.put(itemType, subItems);
		}

		return rowData;
	}

	/**
	 * Scans the inclusive ranges in the order getCount added them and returns "Unknown" if none
	 * matches. A header position falls inside its own section's range.
	 */
	public String getItemTypeAtPosition(int position) {
		String itemType = "Unknown";

		for (Iterator<String> iter = itemTypePositionsMap.keySet().iterator(); iter.hasNext(); ) {
			String key = iter.next();
			String[] roundedInterval = itemTypePositionsMap.get(key).split(",");
			int start = Integer.valueOf(roundedInterval[0]);
			int end = Integer.valueOf(roundedInterval[1]);

			if (position >= start && position <= end) {
				itemType = key;
				break;
			}
		}

		return itemType;
	}

	public int getOffsetForItemType(String itemType) {
		// Unboxes the stored Integer, so a key that getCount did not record, such as "Unknown",
		// throws NullPointerException.
		return offsetForItemTypeMap.get(itemType);
	}

	public boolean isHeaderPosition(int position) {
		// Compares decimal strings, so each lookup is a linear search through the header list.
		return headerPositions.contains(String.valueOf(position));
	}

	private String getHeaderForSection(String section) {
		if (sectionHeaderTitles != null) {
			return sectionHeaderTitles.get(section);
		} else {
			return section;
		}

	}

	// GETTERS / SETTERS

	public List<Map<String, List<T>>> getItems() {
		return items;
	}

	/**
	 * Only swaps the reference; positions change when getCount next runs.
	 */
	public void setItems(List<Map<String, List<T>>> items) {
		this.items = items;
	}

	public int getNumberOfCols() {
		return numberOfCols;
	}

	public void setNumberOfCols(int numberOfCols) {
		this.numberOfCols = numberOfCols;
	}

	public Map<String, String> getSectionHeaderTitles() {
		return sectionHeaderTitles;
	}

	public void setSectionHeaderTitles(Map<String, String> sectionHeaderTitles) {
		this.sectionHeaderTitles = sectionHeaderTitles;
	}

	public View.OnClickListener getItemClickListener() {
		return mItemClickListener;
	}

	public void setItemClickListener(View.OnClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	public View.OnLongClickListener getItemLongClickListener() {
		return mItemLongClickListener;
	}

	public void setItemLongClickListener(View.OnLongClickListener mItemLongClickListener) {
		this.mItemLongClickListener = mItemLongClickListener;
	}
}
