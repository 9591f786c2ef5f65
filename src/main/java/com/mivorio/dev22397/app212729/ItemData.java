package com.mivorio.dev22397.app212729;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text fields and entries of one item of an {@link ItemCatalog}.
 */
final class ItemData
{
	final ItemCatalog owner;
	
	String title;
	String url;
	String author;
	String description;	
	List entries;

	
	private ItemData(final ItemCatalog owner) {
		super();
		this.owner = owner;
		title = "";
		url = "";
		author = "";
		description = "";
		entries = new ArrayList();
	}

	ItemData(final ItemCatalog owner, final byte marker) {
		this(owner);
	}
}
