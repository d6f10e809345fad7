/*
 * Builds name schemas of simple sub-items inside a composite, fills them through SchemaNode and
 * RepeatingField, and checks three things for each: the escaped text it writes, the validation
 * errors it reports through a ten-argument callback, and the code thrown for a child or repetition
 * index past the end. The last test clones a DocumentSchema and checks which parts the copy shares
 * with the original.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SchemaModelTest
{
    /**
     * Family is passed false and Given and Middle true; the validation results below show that
     * false marks an item required.
     */
    private static CompositeSchema name()
    {
        return new CompositeSchema("XPN", "Name", false, 1,
            new SimpleSchema("Family", "", false, 1),
            new SimpleSchema("Given", "", true, 1),
            new SimpleSchema("Middle", "", true, 1));
    }

    @Test
    public void schemaNodeWritesAndValidates()
    {
        SchemaNode node = new SchemaNode();
        node.bind(name());
        // The '^' in the value matches the separator, so it is written escaped as \^; Given stays
        // unset and writes as nothing between its two separators.
        node.setChildValue(0, "Sm^th");
        node.setChildValue(2, "Q");
        StringBuilder sb = new StringBuilder();
        node.appendTo(new OutputFormat('^', '\\'), false, sb);
        assertEquals("Sm\\^th^^Q", sb.toString());

        List<String> errors = new ArrayList<String>();
        SchemaNode partial = new SchemaNode();
        partial.bind(new CompositeSchema("P", "", false, 1, new SimpleSchema("A", "", true, 1), new SimpleSchema("B", "", false, 1)));
        partial.setChildValue(0, "a");
        // Only A is set and B is passed false, so validation reports code 13 for B; the callback
        // keeps only the code and message.
        partial.writeTo(new ValidationState("MSG", "v1"), 1, (code, msg, n, p, f1, f2, level, pos, start, end) -> errors.add(code + " " + msg));
        assertEquals(List.of("13 Sub component B is required, but it's missing."), errors);

        // The schema has three children, indexes 0 to 2, so index 3 is rejected with code 1021.
        assertEquals(1021, assertThrows(SchemaException.class, () -> node.setChildValue(3, "x")).getCode());
    }

    @Test
    public void repeatingFieldWritesAndValidates()
    {
        RepeatingField field = new RepeatingField();
        field.setSchema(name());
        field.setComponentValue(0, "Smith");
        field.setComponentValue(2, "Q");
        field.addRepetition();
        field.setComponentValue(0, "Doe");
        field.setRepeatIndex(0);
        // Going back to repetition 0 and then adding still appends at the end, which leaves the
        // current index at 2.
        field.addRepetition();
        assertEquals(2, field.getRepeatIndex());
        assertEquals(2, field.getUsedRepeatCount());

        field.setRepeatIndex(0);
        StringBuilder sb = new StringBuilder();
        // Only the current repetition, index 0, is written.
        field.write(new WriterSettings('^', '\\'), false, sb);
        assertEquals("Smith^^Q", sb.toString());

        List<String> errors = new ArrayList<String>();
        MessageDocument doc = new MessageDocument("ADT", "2.5");
        doc.setPosition(4, 7, 1);
        // The repetition count error (code 32) carries the 7:1 set on the document, while the
        // missing Family of the empty third repetition is reported at 0:0.
        field.validate(doc, 4, (code, msg, n, p, f1, f2, level, pos, line, col) -> errors.add(code + " " + msg + " " + line + ":" + col));
        assertEquals(List.of("32 Field XPN has 3 repetitions, but schema only allows 1. 7:1",
            "13 Component Family is required, but it's missing. 0:0"), errors);

        assertEquals(1022, assertThrows(SchemaException.class, () -> field.setRepeatIndex(3)).getCode());
    }

    @Test
    public void documentSchemaCloneCopiesTables()
    {
        TableSchema table = new TableSchema("books");
        table.getColumns().add("title");
        DocumentSchema doc = new DocumentSchema(new SchemaInfo("library"), new TableSchema[] { table });

        // The clone gets its own table and column list, so adding a column to it leaves the
        // original table alone, while the SchemaInfo is the same object in both.
        DocumentSchema copy = (DocumentSchema) doc.clone();
        copy.getTables()[0].getColumns().add("author");
        assertSame(doc.getSchema(), copy.getSchema());
        assertEquals(List.of("title"), table.getColumns());
        assertEquals(List.of("title", "author"), copy.getTables()[0].getColumns());
    }
}
