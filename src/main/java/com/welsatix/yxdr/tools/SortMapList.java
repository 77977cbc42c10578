/*
 * Keeps a linked list of string maps sorted in descending order of the number stored under
 * sortKey. Every overridden add appends or inserts, then re-sorts the whole list, so the index
 * given to positional adds does not fix where an item ends up.
 */
package com.welsatix.yxdr.tools;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;

public class SortMapList extends LinkedList<Map<String, String>> {
	private final String sortKey;

	public SortMapList(String sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public boolean add(Map<String, String> object) {
		super.add(object);
		sort();
		return true;
	}

	@Override
	public void add(int location, Map<String, String> object) {
		super.add(location, object);
		sort();
	}

	@Override
	public boolean addAll(Collection<? extends Map<String, String>> collection) {
		super.addAll(collection);
		sort();
		return true;
	}

	@Override
	public boolean addAll(int location,
			Collection<? extends Map<String, String>> collection) {
		super.addAll(location, collection);
		sort();
		return true;
	}

	// sorts descending by the numeric value stored under sortKey
	private void sort() {
		Collections.sort(this, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> object1,
					Map<String, String> object2) {
				// Compares as numbers, so "10" ranks above "9"; values 3, 10 and 7 end up as 10,
				// 7, 3. A missing or non-numeric value makes Long.valueOf throw
				// NumberFormatException. Collections.sort is stable, so equal values keep their
				// order.
				return Long.valueOf(object2.get(sortKey))
						.compareTo(Long.valueOf(object1.get(sortKey)));
			}
		});
	}
}
