/*
 * Tree entry that wraps an element node together with its parent node, index and name. An entry
 * with an empty name is marked as root.
 */
package EvneVel;

import java.util.Vector;

public class TreeEntry extends BaseObject
{
	private int level = 0;
	private int childCount = 0;
	private int position = 0;
	private int length = 0;

	public int index = -1;
	protected ElementNode node = null;
	private ElementNode parentNode = null;
	public boolean isRoot = true;
	private String entryName = "";

	private Vector children = new Vector();


	public TreeEntry() {
		this(null, null, -1, "");
	}

	public TreeEntry(ElementNode el, ElementNode parentelement, int thisindex, String myanme) {
		// With no element given, a placeholder "entry" element is created under the given parent,
		// so node is never null.
		if (el==null) {
			el = new ElementNode(parentelement,
				"",
				"entry",
				"",
				"entry",
				new Vector(),
				new Vector(),
				-1, -1);
		}

		node = el;

		parentNode = parentelement;
		index = thisindex;

		// A non-empty name marks a non-root entry; the name must not be null, since its length is
		// read.
		if (myanme.length()>0)
			isRoot = false;
		entryName = myanme;
	}


	public ElementNode getNode() {
		return node;
	}



	/**
	 * @return java.lang.Object
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
