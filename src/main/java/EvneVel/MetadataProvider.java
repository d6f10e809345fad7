package EvneVel;

import java.util.Vector;

/**
 * Discovers the tables of the XML document(s) at the uri of the properties, as sys_tables does
 * (xmlproviderSysTables), which reads the documents; content that cannot be parsed is an error.
 */
public class MetadataProvider implements DataProvider
{
    @Override
    public void execute(ExecutionContext context, PropertyBag properties, ResultHandler handler) throws QueryException
    {
        FeedItem input = new FeedItem();
        // Every value of each property is passed on, not just the first.
        for(String name : properties.getNames())
        {
            Vector<String> values = new Vector<String>();
            for(int i = 0; i < properties.count(name); i++)
                values.add(properties.getAt(name, i));
            input.setValues(name, values);
        }
        for(AttributeRow row : ((ServiceConnection) context).getContext().collect("xmlproviderSysTables", input))
        {
            // With no handler, the rows are still collected but discarded.
            if(handler == null)
                continue;
            PropertyBag table = new PropertyBag();
            for(Object name : row.getAttributeNames("*", false))
                table.set((String) name, row.getFirstValue((String) name, false));
            handler.onRow(table);
        }
    }
}
