package EvneVel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A batch of an XML stream: the element that starts a row with the elements below it, or, for
 * the root batch, only the row batches read so far; the elements around them are not kept.
 */
public class ElementBatch
{
	/**
	 * A root batch ignores columns, attributes and values. It only collects child batches.
	 */
	private final boolean root;
	private ElementBatch parent;
	private String path = "";
	private BatchElement rootElement;
	private BatchElement current;
	private final Vector<ElementBatch> childBatches = new Vector<ElementBatch>();

	public ElementBatch(boolean root)
	{
		this.root = root;
	}

	public ElementBatch getParent()
	{
		return parent;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Starts a batch below this one at the element of that path and name.
	 */
	public ElementBatch addChildBatch(String path, String name)
	{
		ElementBatch child = new ElementBatch(false);
		child.parent = this;
		child.path = path;
		// The batch's own element has no parent and starts as the open element.
		child.rootElement = new BatchElement(path, name, null);
		child.current = child.rootElement;
		childBatches.add(child);
		return child;
	}

	/**
	 * Opens an element below the element open in the batch.
	 */
	public void addColumn(String path, String name)
	{
		if (!root)
			current = new BatchElement(path, name, current);
	}

	public void addAttribute(String name, String value)
	{
		if (!root)
			current.addAttribute(name, value);
	}

	/**
	 * Gives the open element its value and closes it; the batch's own element stays open.
	 */
	public void addValue(String path, String value)
	{
		if (root)
			return;
		current.addValue(value);
		// When the batch's own element gets a value it stays open, so current never climbs above
		// it.
		if (current != rootElement)
			current = current.getParent();
	}

	public boolean hasChildBatches()
	{
		return childBatches.size() > 0;
	}

	public Vector<ElementBatch> getChildBatches()
	{
		return childBatches;
	}

	public BatchElement getRootElement()
	{
		return rootElement;
	}

	public int getElementCount()
	{
		return rootElement == null ? 0 : rootElement.getChildren().size();
	}

	public BatchElement getElement(int i)
	{
		// This works only on a batch that has an element: not a root batch and not a closed one.
		return rootElement.getChildren().get(i);
	}

	/**
	 * How each element path of the batch is written: 0 a single value, 1 a single element with
	 * children, 2 an array of elements that share the path.
	 */
	public Hashtable<String, Integer> getArrayTypes()
	{
		Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
		Hashtable<String, Integer> types = new Hashtable<String, Integer>();
		if (rootElement != null)
			classify(rootElement, counts, types);
		return types;
	}

	private void classify(BatchElement element, Hashtable<String, Integer> counts, Hashtable<String, Integer> types)
	{
		for (BatchElement child : element.getChildren())
		{
			// The counts are shared across the whole tree, so one path repeated under different
			// parents also counts as an array.
			int count = counts.containsKey(child.getPath()) ? counts.get(child.getPath()) + 1 : 1;
			counts.put(child.getPath(), count);
			// Counts only grow, so once a path is typed 2 it stays 2. For example, two item
			// elements give 0 or 1 for the first and 2 for the second.
			if (count > 1)
				types.put(child.getPath(), 2);
			else
				types.put(child.getPath(), child.hasChildren() ? 1 : 0);
			classify(child, counts, types);
		}
	}

	public void clear()
	{
		// Clearing keeps the batch's own element, so the batch can be reused. Only close drops it.
		childBatches.clear();
		if (rootElement != null)
			rootElement.getChildren().clear();
		current = rootElement;
	}

	public void close()
	{
		clear();
		rootElement = null;
		current = null;
	}
}
