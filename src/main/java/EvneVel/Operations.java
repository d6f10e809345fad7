/*
 * Maps script operation names to the Java operations that run them. The static block fills one
 * shared table when the class loads, and find reads it afterwards. Each entry is a lambda that
 * builds a new operation object on every call and hands it the caller's context, in some entries
 * wrapped in another context type first.
 */
package EvneVel;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The Java operations scripts call by name.
 */
public class Operations
{
    private static final Hashtable<String, ScriptOperation> operations = new Hashtable<String, ScriptOperation>();

    static
    {
        // These entries cast the context to ServiceConnection, so any other context fails with
        // ClassCastException when the operation runs.
        operations.put("xmlprovidersystables", context -> new XmlTableMetadata().process(new ProcessingContext((ServiceConnection) context)));
        operations.put("xmlprovidersystablecolumns", context -> new XmlMetadataImporter().importMetadata(new ImportContext((ServiceConnection) context)));
        operations.put("xmlprovidercreateschema", context -> new ExecContext((ServiceConnection) context).run(new SchemaGenerator()));
        operations.put("xmlproviderget", context -> new XmlGetOperation().execute(context));
        operations.put("utiladolistfiles", context -> new FileListingAction().execute(new QueryContext(context)));
        operations.put("utiladofilebasedoperationcaller", context -> new FileOperationCaller().execute(context));
        operations.put("xmlprovidertestconnection", context -> new MetadataDiscoveryDataSource().execute(context));
        operations.put("utiladocloudoauth", context -> new CloudOAuthOperation().execute(context));
    }

    public static ScriptOperation find(String name)
    {
        // Keys are stored in lower case and the name is lower-cased with Locale.ROOT, so lookup
        // ignores case. An unknown name returns null, and a null name throws NullPointerException.
        return operations.get(name.toLowerCase(Locale.ROOT));
    }
}
