package EvneVel;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A tree node kept as a doubly linked list of children under firstChild/lastChild, with childCount
 * and a lazily built children vector kept in step by the insert and remove methods.
 */
public class XmlNode extends XmlItem
{
	//the parent of this node, or null for a topmost node
	private XmlNode						parent;
	//the sibling before this node
	private XmlNode						previousSibling;
	//the sibling after this node
	private XmlNode						nextSibling;
	//the first and last child of this node
	private XmlNode						firstChild;
	/**
	 * Both ends are kept so appending and last() selection need no walk; after any insert or
	 * remove they point at the real ends of the sibling chain.
	 */
	private XmlNode						lastChild;
	
	//A collection of namespace declarations made on this element
	Vector								entities;
	//A collection of attribute-value pairs for this element
	public Vector						attributes;
	//A cache of children nodes
	Vector								childrenCache;
	//A collection of detached nodes, which should be ignored.
	Vector								detachedNodes	= new Vector();
	
	//The collected text content of this element
	StringBuffer						text			= new StringBuffer(16);
	//the line and column numbers of the first character of this element
	int									line;
	/**
	 * These positions are never set by the constructors shown, so they stay zero unless assigned
	 * elsewhere in the package.
	 */
	int									column;
	//the line and column numbers of the last character of this element
	int									endLine;
	int									endColumn;
	//the index of this node
	int									index;
	
	//The number of direct child elements.
	private int							childCount;
	
	//Indicates whether this object owns the QualifiedName instance it refers to.
	private boolean						ownsNames;
	
	//the namespace/path/name/prefix details of this XML element
	private QualifiedName				names;
	
	//a user-defined object attached to this node
	public Object						userData		= null;
	
	//a xml declaration describing a document 
	XmlDeclaration	declaration		= null;
	
	//initializes a new XmlNode instance
	public XmlNode() {
		// The default constructor creates empty collections so lookups and attribute checks never
		// see null here.
		entities = new Vector();
		attributes = new Vector();
		names = new QualifiedName();
		// A fresh QualifiedName is made, so this node holds the only reference to it.
		this.ownsNames = true;
	}
	
	//initializes a new XmlNode instance
	public XmlNode(XmlNode parent,String localName,String prefix,String xmlns,String path,Vector attributes,Vector entities,int line,int endLine,
					XmlDeclaration declaration,int index) {
		this.parent = parent;
		// This constructor builds its own QualifiedName from the parts, so the node owns it.
		this.names = new QualifiedName(xmlns,path,localName,prefix);
		this.ownsNames = true;
		this.attributes = attributes;
		this.entities = entities;
		this.line = line;
		this.endLine = endLine;
		this.declaration = declaration;
		this.index = index;
	}
	
	//initializes a new XmlNode instance
	XmlNode(XmlNode parent,QualifiedName names,Vector attributes,Vector entities,int line,int endLine,XmlDeclaration declaration,int index) {
		this.parent = parent;
		this.names = names;
		// The name object is passed in and may be shared with other nodes, so this node does not
		// own it and it should not be changed through this node.
		this.ownsNames = false;
		this.attributes = attributes;
		this.entities = entities;
		this.line = line;
		this.endLine = endLine;
		this.index = index;
		this.declaration = declaration;
	}
	
	/**
	 * Indicates whether this node contains the specified child node or not.
	 */
	public boolean containsChild(XmlNode childNode) {
		// select the first child
		XmlNode node = firstChild;
		// Compares by reference, not by name, so an equal but different node is not found; cost
		// grows with the number of children.
		while (node != null) {
			// does this child match our target?
			if (childNode == node) {
				return true;
			}
			// select the next child
			node = node.nextSibling;
		}
		return false;
	}
	
	/**
	 * Gets the full name of this node.
	 */
	public String getName() {
		// Reads the shared or owned name object directly; a null names would throw here.
		return names.name;
	}
	
	/**
	 * Gets the prefix of this node.
	 */
	public String getPrefix() {
		return names.prefix;
	}
	
	/**
	 * Gets the namespace of this node.
	 */
	public String getNamespace() {
		return names.namespace;
	}
	
	/**
	 * Gets the local name of this node.
	 */
	public String getLocalName() {
		return names.localName;
	}
	
	/**
	 * Gets a path that represents this XML parser node.
	 */
	public String getPath() {
		// we'll need to return the path as a string
		String path = "";
		// do we have a parent node?
		if (parent != null) {
			// get the parent's path
			path = parent.getPath();
		}
		// add the name of this node to it
		return path + "/" + getName();
	}
	
	/**
	 * Gets the parent of this node, or null if this is a topmost node.
	 */
	public XmlNode getParent() {
		// Null for a topmost node; select() on ".." returns this value as is.
		return parent;
	}
	
	/**
	 * Sets the parent node for this instance.
	 * 
	 * @param node
	 *            The parent node for this instance.
	 */
	public void setParent(XmlNode node) {
		// Only relinks the parent reference; the node stays in the old parent's sibling chain and
		// is not added to the new one.
		parent = node;
	}
	
	/**
	 * Gets the number of child nodes.
	 */
	public int getChildCount() {
		// Counts every accepted insert, including ones that are only prepended by appendNode, and
		// drops by one on each removal.
		return childCount;
	}
	
	/**
	 * Gets a vector containing references to all of the child nodes.
	 */
	public Vector getChildren() {
		// do we have to build a cache?
		if (childrenCache == null) {
			// create the cache
			childrenCache = new Vector(childCount);
			// go through all nodes in the tree
			XmlNode node = firstChild;
			// The cache is built once from the sibling chain and reused until an insert or remove
			// sets it back to null; callers get the live vector, so changing it changes the cache.
			while (node != null) {
				// get a reference
				childrenCache.add(node);
				// select the next node
				node = node.nextSibling;
			}
		}
		// return the cache (and potentially create it now first)
		return childrenCache;
	}
	
	/**
	 * Attempts to locate the namespace URI matching the specified XML namespace prefix.
	 * 
	 * @param nameSpace
	 *            The name space of which the URI shall be found.
	 * @return Returns an empty string if not found.
	 */
	public String lookupNamespace(String nameSpace) {
		// go through all entities trying to find the namespace in question
		for (int i = 0; i < entities.size(); i++) {
			// get a reference at the current namespace
			NamespaceDeclaration currentNS = (NamespaceDeclaration) entities.get(i);
			// is this the namespace we looked for ?
			if (currentNS.getPrefix().equals(nameSpace)
					|| currentNS.getUri().equals(nameSpace)) {
				// we found the namespace, return it's URI
				return currentNS.getUri();
			}
		}
		// if we have a parent, we'll go there instead
		if (parent != null) {
			// Declarations on nearer ancestors win because each level is searched before moving
			// up; a match on either prefix or URI returns the URI, and an empty string means not
			// found anywhere.
			return parent.lookupNamespace(nameSpace);
		} else {
			// no parent, the namespace is unknown
			return "";
		}
	}
	
	/**
	 * Selects a specific node relative to this instance using the specified query/address tokens. Returns null if the
	 * node was not found.
	 * 
	 * @param query
	 *            A set of tokens used to address a specific node in the tree.
	 * @param newTree
	 *            A boolean indicating whether this is new "tree" of nodes.
	 */
	public XmlNode select(StringTokenizer query, boolean newTree) {
		// First, we need to resolve the token into a single node in the tree.
		// We'll use this variable to hold it...
		XmlNode result = null;
		// now we need to select the next token.
		String token = query.nextToken();
		// However, we have a few special cases. The "." token, for instance, refers to the same. The token ".."
		// means that we should refer to the parent (if any).
		if (token.equals(".")) {
			// Same node. We've already got the result set.
			result = this;
		} else if (token.equals("..")) {
			// Parent. We get the result set from the parent.
			result = parent;
		} else {
			// Next, we'll have to make sure there is no floating white-space in the token, because
			// that would mess up the comparisons later on. For that reason, we will remove all
			// whitespace before and after the token. In addition, we need to
			// specifically check for the index operator, which is contained within encapsulating
			// brackets. We will therefore remove the index operator (if anything), and then remove
			// wihtespace before and after the main query token.
			// selection index and the un-indexed token
			int index = 0;
			// offset values for searches
			int offset1 = 0;
			// offset2 is reused for the '=' position in attribute filters and the '-' position in
			// last() offsets.
			int offset2 = 0;
			// indexed value string
			String indexValue = "";
			// check for an index operator
			if ((offset1 = token.indexOf('[')) > -1) {
				// the string will probably be interpreted to be numeric.
				indexValue = token.substring(offset1 + 1, token.indexOf(']', offset1)).trim();
				// tidy up the string
				token = token.substring(0, offset1).trim();
			}
			// check if the token uses a namespace prefix (format: "prefix:name").
			if ((offset1 = token.indexOf(':')) != -1) {
				// the prefix in front of the name
				String rootPrefix = token.substring(0, offset1).trim();
				// we need to retrieve the namespace matching this prefix
				String rootNamespace = lookupNamespace(rootPrefix);
				// can't be resolved?
				if (rootNamespace.length() == 0) {
					// An unknown prefix makes the whole query fail rather than fall back to
					// matching the bare name.
					return null;
				}
				
				// folder based namespace?
				if (!rootNamespace.endsWith("/")) {
					// add a folder token
					rootNamespace += "/";
				}
				// add the totalPath to the root namespace
				token = rootNamespace + token.substring(offset1 + 1).trim();
			}
			// now, does this thing have a totalPath at all, or are we after the immediate children?
			if (token.length() > 0) {
				// something else. Do we need to test/compare it to this new tree?
				if (newTree) {
					// does this one match?
					if (matches(token) == false) {
						// bad one, no go
						return null;
					}
				}
			}
			// selection using distance index?
			if ((indexValue.length() > 0) && (firstChild != null)) {
				// a distance index should either be numeric or a function specifier
				if (isAllDigits(indexValue) == true) {
					// convert it to an int
					index = parseDigits(indexValue);
					
					// Counts down across only the children whose name matches, so "x[2]" is the
					// second matching child, not the second child overall.
					int currentIndex;
					// is this value within bounds?
					if ((index < 1) || (index > childCount)) {
						// outside of the bounds of acceptable values, return null
						return null;
					}
					// we'll do this multiple ways
					if (newTree == false) {
						// We need to set the result to the 'index'th child
						// matching the current totalPath.
						// use a temporary variable to keep track of the current index
						currentIndex = index;
						// find the first child
						result = firstChild;
						while (result != null) {
							// compare the child to the current token
							if (result.matches(token) == true) {
								// decrement the index
								currentIndex--;
							}
							// asked for this one?
							if (currentIndex == 0) {
								// selection process is done
								break;
							} else {
								// select next child (if any)
								result = result.nextSibling;
							}
						}
					} else {
						// since we don't support full path comparisons, it is
						// impossible for the query to match the root node
						// parsed here with an index other than 1. Bail
						// if that's the case. Otherwise, just continue (return
						// the current object).
						if (index != 1) {
							// bad index for root element, fail
							return null;
						}
					}
				} else if (indexValue.startsWith("@")) {
					// we'll need the attribute name
					String attributeName = "";
					// ...and the attribute value
					String attributeValue = "";
					// compare next
					if ((offset2 = indexValue.indexOf('=', 1)) > 1) {
						// extract the totalPath token
						String leftSide = indexValue.substring(1, offset2).trim();
						// the value starts after the equal sign and ends at the last character
						int valueStart = offset2 + 1;
						// The value runs to the final character, so in "@id='7'" valueStart points
						// after '=' and valueEnd at the closing quote before trimming.
						int valueEnd = indexValue.length() - 1;
						// skip the opening quote marks matching the closing one
						char quote = indexValue.charAt(valueEnd);
						// Leading quotes are skipped only when the closing character is a quote,
						// and only quotes of that same kind.
						if ((quote == '"') || (quote == '\'')) {
							// Skipping stops at the closing quote so a value made only of quote
							// marks stays within the string.
							while ((valueStart < valueEnd) && (indexValue.charAt(valueStart) == quote)) {
								valueStart++;
							}
						}
						// trim all quote marks at the end
						char endQuote = indexValue.charAt(valueEnd);
						// All trailing quote marks are trimmed, so "'7''" loses both closing
						// quotes; the slice afterwards is trimmed of whitespace.
						if ((endQuote == '"') || (endQuote == '\'')) {
							while ((valueEnd >= valueStart) && (indexValue.charAt(valueEnd) == endQuote)) {
								valueEnd--;
							}
						}
						// store the result for later searching
						attributeName = leftSide;
						// and this is the required attribute value
						attributeValue = indexValue.substring(valueStart, valueEnd + 1).trim();
					} else {
						// simply use the attribute name
						attributeName = indexValue.substring(1).trim();
						// any value is accepted
						attributeValue = null;
					}
					// check each node until we find the first match
					if (newTree == false) {
						// find the first child
						result = firstChild;
						// search until the end
						while (result != null) {
							// compare the child to the current token
							if ((result.matches(token) == false) || (result.hasAttribute(attributeName, attributeValue) == false)) {
								// doesn't match, continue
								result = result.nextSibling;
							} else {
								// matches! stop right there.
								break;
							}
						}
					} else {
						// ...simply check if this node has the specified attribute
						if (hasAttribute(attributeName, attributeValue) == false) {
							// no match, return null
							return null;
						}
					}
				} else if (indexValue.startsWith("last()") == true) {
					// retrieve the last matching element by default
					int before = 0;
					
					// was an offset specified to "last()"?
					if ((offset2 = indexValue.indexOf('-')) > -1) {
						// find the right side expression
						indexValue = indexValue.substring(offset2 + 1).trim();
						// must be a numeric value
						if (isAllDigits(indexValue) == false) {
							// A last() offset that is not all digits makes the whole selection
							// fail.
							return null;
						} else {
							// decide how many element we should give before the last one
							before = parseDigits(indexValue);
						}
					}
					// we'll do this multiple ways
					if (newTree == false) {
						// We need to set the result to the last child
						// matching the current totalPath.
						// find the last child
						result = lastChild;
						// search until the start
						while (result != null) {
							// compare the child to the current token
							if (result.matches(token) == true) {
								// have we checked all ahead of us?
								if (before == 0) {
									// before counts matches still to skip from the end, so
									// last()-1 stops at the second-to-last matching child.
									break;
								} else {
									// continue
									before--;
								}
							}
							// find previous child (if any)
							result = result.previousSibling;
						}
					}
				} else {
					// I don't understand what operator
					// was specified, or there is no operator, but an index.
					return null;
				}
			} else {
				// Do we have "relative" querying?
				// If we do not, we'll need to return the first node
				// matching the totalPath.
				// We'll use the current token as referencing the wanted child,
				// but only if he exists.
				// assign the current node as the starting point for search
				if (newTree == false) {
					// find the first child
					result = firstChild;
					// search until the end
					while (result != null) {
						// compare the child to the current token
						if (result.matches(token) == true) {
							// stop right here.
							break;
						} else {
							// find next child (if any)
							result = result.nextSibling;
						}
					}
				}
			}
		}
		// Did we process this as the root of a tree?
		if (newTree == true) {
			// the result node is wherever we stand
			result = this;
		}
		// is there more query operators left and have we found any results?
		if ((query.hasMoreTokens() == true) && (result != null)) {
			// let the result access the next level instead
			return result.select(query, false);
		} else {
			// return the current result (if any)
			return result;
		}
	}
	
	/**
	 * Attempts to compare the current node name to the specified token string.
	 * 
	 * @param token
	 *            The token to be compared to.
	 * @return Returns true if a match was found, otherwise false.
	 */
	public boolean matches(String token) {
		// we need to do something different if the totalPath is empty
		if ((token.length() == 0) || (token.equals("*"))) {
			// An empty token or "*" matches any node; otherwise the qualified name decides.
			return true;
		} else {
			// could be using a prefix?
			return names.matches(token);
		}
	}
	
	/**
	 * Indicates whether the specified sequence contains only numbers between 0-9, inclusively.
	 * 
	 * @param sequence
	 *            The sequence of characters to be analyzed.
	 * @return True if all digits, otherwise false.
	 */
	private static boolean isAllDigits(String sequence) {
		// go through each character
		for (int i = 0; i < sequence.length(); i++) {
			// only numbers accepted
			if (Character.isDigit(sequence.charAt(i)) == false) {
				// bad value
				return false;
			}
		}
		// all digits
		return true;
	}
	
	/**
	 * Parses a character sequence and converts it to a integer representation.
	 * 
	 * @param sequence
	 *            The sequence of characters to be parsed.
	 * @return The value that was stored in the character sequence.
	 */
	private static int parseDigits(String sequence) {
		// the resulting integer
		int result = 0;
		// see how many characters we've got
		for (int i = 0; i < sequence.length(); i++) {
			// include this digit
			result = result * 10 + (sequence.charAt(i) - '0');
		}
		// return the result
		return result;
	}
	
	/**
	 * Attempts to find the specified node attribute within our own collection.
	 * 
	 * @param name
	 *            The name of the attribute to be located.
	 * @param value
	 *            The value the attribute is expected to contain.
	 * @return True if the attribute was found, otherwise false.
	 */
	public boolean hasAttribute(String name, String value) {
		// the namespace qualifier (if any)
		String prefix = "";
		// find the namespace qualifier (if any)
		int offset = name.indexOf(':');
		// Only the part after the first ':' is compared as the name; with no prefix given,
		// attributes of any prefix can match.
		if (offset >= 0) {
			// save the prefix
			prefix = name.substring(0, offset);
			// and the raw name
			name = name.substring(offset + 1);
		}
		// go through all attributes
		for (int i = 0; i < attributes.size(); i++) {
			// get a reference
			XmlAttribute attribute = (XmlAttribute) attributes.elementAt(i);
			// is this the one we're looking for?
			if (((prefix.length() <= 0) || (attribute.getPrefix().equals(prefix) == true)) && (attribute.getName().equals(name))
					&& ((value == null) || (attribute.getValue().equals(value) == true))) {
				// we found it!
				return true;
			}
		}
		// we haven't found it here
		return false;
	}
	
	/**
	 * Appends the specified child node to the collection of child nodes for this instance.
	 * 
	 * @param childNode
	 *            The child to be added.
	 */
	public void appendChild(XmlNode childNode) {
		// this node becomes the parent of the child
		childNode.parent = this;
		// insert it after the last one, but inside this parent node
		insertAfter(lastChild, childNode);
	}
	
	/**
	 * Inserts a new node after the previous node. If there is no previous node, the node is added at the start of
	 * the list.
	 */
	private void insertAfter(XmlNode previousNode, XmlNode nodeToAdd) {
		// is the child currently detached?
		if (detachedNodes.indexOf(nodeToAdd) != -1) {
			// ignore this node, it's detached
			return;
		}
		// increase the child count
		childCount++;
		// do we have a list (first and last) at all?
		if ((firstChild == null) || (lastChild == null) || (previousNode == null)) {
			// empty list, initialize by adding this node as the start of the
			// list
			appendNode(nodeToAdd);
		} else {
			// we have a previous node, will the child node belong there?
			XmlNode nextNode = previousNode.nextSibling;
			// existing node belongs to the previous child
			previousNode.nextSibling = nodeToAdd;
			// need a path to the previous one
			nodeToAdd.previousSibling = previousNode;
			// this new child must come before our existing node
			nodeToAdd.nextSibling = nextNode;
			// there is a new end node?
			if (nextNode == null) {
				// new last node
				lastChild = nodeToAdd;
			}
			// invalidate the children cache
			childrenCache = null;
		}
		
	}
	
	/**
	 * Adds the specified node at the start of the child list of this instance.
	 * 
	 * @param nodeToAdd
	 *            The node to add to the node tree.
	 */
	private void appendNode(XmlNode nodeToAdd) {
		// do we have any children yet?
		if (firstChild == null) {
			// this node both the first and the last currently
			// (it is the only one)
			lastChild = nodeToAdd;
			// Setting both ends to the same node is what marks a one-child list.
			firstChild = nodeToAdd;
			// has no relations to anyone in the list
			nodeToAdd.nextSibling = null;
			// Clearing the links keeps stale siblings from an earlier list out of this one.
			nodeToAdd.previousSibling = null;
		} else {
			// add before the first node
			nodeToAdd.nextSibling = firstChild;
			// aren't this node's relative ahead of us now?
			firstChild.previousSibling = nodeToAdd;
			// this is the first now
			firstChild = nodeToAdd;
		}
		// invalidate the children cache
		childrenCache = null;
	}
	
	/**
	 * Removes the specified child node from this parent. The child is not deleted, but merely removed from this list
	 * and can no longer be accessed as a child of this node.
	 */
	public void removeChild(XmlNode childNode) {
		// ensure that this is one of our child nodes
		if (childNode.parent != this) {
			// Only nodes whose parent field points here are handled; others are ignored silently.
			return;
		}
		// do we own this node?
		if (containsChild(childNode) == false) {
			// does not own, remember it as detached
			detachedNodes.add(childNode);
			// A node that claims this parent but is not in the chain is recorded as detached, and
			// later inserts of that same node are refused.
			return;
		}
		// decrease count
		childCount--;
		// get surrounding nodes
		XmlNode preceding = childNode.previousSibling;
		// Neighbours are read before unlinking so the chain can be closed over the removed node;
		// its own links are left as they were.
		XmlNode following = childNode.nextSibling;
		// does the preceding node exist?
		if (preceding == null) {
			// following one is the new first one
			firstChild = following;
		} else {
			// else let the previous one skip ahead to the one in after this one
			preceding.nextSibling = following;
		}
		
		// does the following node exist?
		if (following == null) {
			// preceding one is the new last one
			lastChild = preceding;
		} else {
			// else let the following one point back at the one before this one
			following.previousSibling = preceding;
		}
		// invalidate the children cache
		childrenCache = null;
	}
	
	/**
	 * Gets the child node at the specified position. Returns null if the position did not exist.
	 */
	public XmlNode getChild(int index) {
		// find the first child
		XmlNode node = firstChild;
		// go until we've found it
		while ((index-- > 0) && (node != null)) {
			// select next child
			node = node.nextSibling;
		}
		// return whatever we've found
		return node;
	}
	
	/**
	 * Gets a collected string of all the content from this node.
	 */
	public String getText() {
		// Returns a snapshot copy; later appends to the buffer do not change the returned string.
		return text.toString();
	}
	
	/**
	 * A shallow copy: the clone shares parent, siblings, children, vectors and the name object
	 * with this node.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Relies on XmlItem permitting cloning; otherwise CloneNotSupportedException is thrown.
		return super.clone();
	}
	
}
