package com.mivorio.dev22397.app212729;

/**
 * The owner of {@link ItemData} entries. Nothing in the app builds one yet.
 */
final class ItemCatalog {
}
