/*
 * Selects what a trash scan reports: entries with trash-like names, or files larger than minsize.
 */
package com.zenrivio.droidkit.trashcache;

public enum TaskType
{
	cache, big
}
