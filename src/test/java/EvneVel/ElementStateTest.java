/*
 * Checks ElementState's namespace bookkeeping. copyNamespacesTo hands out its two lists, and the
 * attribute list is filled with a prefix followed by its URI; hasNamespace then finds the prefix
 * for that URI. The used-namespace list does not count a repeated name twice, and
 * copyUsedNamespaces replaces what the target held.
 */
package EvneVel;

import static org.junit.Assert.*;

import org.junit.Test;

public class ElementStateTest
{
    @Test
    public void namespaces()
    {
        ElementState state = new ElementState();
        StringList[] lists = new StringList[2];
        state.copyNamespacesTo(new NamespaceTarget()
        {
            public void setElementNamespaces(StringList namespaces) { lists[0] = namespaces; }

            public void setAttributeNamespaces(StringList namespaces) { lists[1] = namespaces; }
        });
        // Prefix then URI, the order hasNamespace reads them in when it writes x into id for
        // urn:x.
        lists[1].add("x");
        lists[1].add("urn:x");

        TextBuilder id = new TextBuilder();
        assertTrue(state.hasNamespace("urn:x", id));
        assertEquals("x", id.toString());
        assertFalse(state.hasNamespace("urn:y", id));

        // Adding x again after y leaves a count of 2, and removing x afterwards leaves it unused.
        state.addUsedNamespace("x");
        state.addUsedNamespace("y");
        state.addUsedNamespace("x");
        assertEquals(2, state.getUsedNamespaceCount());
        state.removeLastUsedNamespace("x");
        assertFalse(state.isNamespaceUsed("x"));
        StringList used = new StringList();
        used.add("old");
        // The target's earlier entry old is dropped, leaving only y.
        state.copyUsedNamespaces(used);
        assertEquals("[y]", used.toString());
    }
}
