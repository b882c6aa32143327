package com.raltalin.lamusica.adapter;

/**
 * Interface implemented by anything that wishes to provide sectionizing
 * of the items in the adapterview
 *
 * @param <T> The type of the object in the items array
 */
public interface Sectionizer<T> {
	/**
	 * Returns the section title an item falls under.
	 */
	public String getSectionTitleForItem( T instance );
}
