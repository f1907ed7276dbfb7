/*
 * Generic listener registry backed by an ArrayList that accepts duplicates. forEachItem visits a
 * snapshot copy, so a visitor can add or remove listeners during the loop without a
 * ConcurrentModificationException. getItems returns the live list.
 */
package com.valleto.classes.valleto.utils;

import java.util.ArrayList;
import java.util.List;

class ListenerList<L>
{
	private List<L> items;

	public ListenerList()
	{
		items = new ArrayList<L>();
	}

	public void add(L aItem)
	{
		items.add(aItem);
	}

	public void remove(L aItem)
	{
		items.remove(aItem);
	}

	public void forEachItem(Visitor<L> visitor)
	{
		for (L item : (new ArrayList<L>(items)))
		{
			visitor.visit(item);
		}
	}
	
	public List<L> getItems(){
		return items;
	}

	public static interface Visitor<T>
	{
		void visit(T item);
	}
}
