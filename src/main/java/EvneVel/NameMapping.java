/*
 * Immutable name and path pair over a list of string entries, with lookup and array conversion
 * delegated to NameLists. withNames, copy and clone all pass the same entries list along rather
 * than duplicating it, so a change made to that list through one mapping shows in every other
 * mapping.
 */
package EvneVel;

import java.util.List;

public final class NameMapping implements NameSource {

	public final String name;
	public final String path;
	public final List<String> entries;

	public NameMapping(String name, String path, List<String> tokens) {
		this.name = name;
		this.path = path;
		this.entries = tokens;
	}
	
	/**
	 * Keeps the entries of the given mapping but takes the new name and path.
	 */
	public static NameMapping withNames(NameMapping dot, String name, String path) {
		return new NameMapping(name, path, dot.entries);
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/* (non-Javadoc)
	 * @see EvneVel.NameSource#lookup(java.lang.String)
	 */
	@Override
	public String lookup(String delimitedSegments) {
		return NameLists.lookup(entries, delimitedSegments);
	}
	
	/* (non-Javadoc)
	 * @see EvneVel.NameSource#toArray()
	 */
	@Override
	public String[] toArray() {
		return NameLists.toArray(entries);
	}
	
	/**
	 * Produces a new object that shares this mapping's entries list; clone returns the same
	 * result.
	 */
	public NameMapping copy() {
		return new NameMapping(name, path, entries);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
