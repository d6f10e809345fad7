/*
 * Renders result rows as an HTML page holding one table and writes it to the response stream. The
 * first writeRow emits the head, which links the stylesheet named by the _profile item's
 * htmlcsssheet value or else uses an inline default style. It then opens the table and builds the
 * header from that row, storing the chosen names in columnNames, and every row, the first
 * included, becomes a data row over exactly those names. Each writeRow flushes the shared output
 * buffer to context.output and starts a new buffer. start sets the text/html content type and
 * reads the ex_non_rss flag into rssOnly.
 */
package EvneVel;

import java.util.Vector;

/**
 * A HTML table writer.
 */
public class HtmlTableWriter extends ResponseWriter
{
    /**
     * Set once the table tag is written, so later rows only add tr elements.
     */
    private boolean tableStarted = false;
    private boolean rssOnly = false;
    /**
     * Guards the head so it is written only once per writer.
     */
    private boolean htmlStarted = false;
    /**
     * Columns chosen for the header; null until the first row, after which every data row uses
     * these names, so the first row fixes the columns.
     */
    private Vector columnNames = null;
    private Vector columnList = null;
    /**
     * Pending markup; flushOutput writes it and replaces it with an empty buffer after each row.
     */
    private StringBuffer output = new StringBuffer();

    /**
     * Takes the column source from the inherited column list when one is set, otherwise from the
     * row's own attribute names, and expects columnNames to already be a fresh Vector.
     */
    private String buildHeaderRow(DataItem row) throws QueryException
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<tr>");
        if (hasColumnList)
            columnList = getColumnList();
        else
            columnList = row.getAttributeNames(null, false);

        for (int i = 0; i < columnList.size(); i++)
        {
            String element = (String) columnList.elementAt(i);
            QualifiedName ni = ScriptUtil.parseQualifiedName(element);
            // Filter out the RSS elements if ex_non_rss was set in the URI.
            if (ni != null && !(ni.prefix != null && ni.prefix.equals("rss") && rssOnly))
            {
                // An empty column filter admits every column, as does a "*" entry; otherwise only
                // listed names pass. The prefix check above drops rss-prefixed names only when
                // rssOnly is set.
                if ((columnFilter.size() <= 0 || columnFilter.containsKey(ni.name) || columnFilter.containsKey("*")))
                {
                    // The full element string is kept for value lookup, while the header cell
                    // shows only the local name.
                    columnNames.add(element);

                    appendHeaderCell(builder, ni);
                }
            }
        }
        builder.append("</tr>\n");
        return builder.toString();
    }

    private void appendHeaderCell(StringBuilder builder, QualifiedName ni)
    {
        String name = ni.name;
        if (!this.useRawNames)
        {
            // A label from getColumnLabel replaces the name, falling back to the name when the
            // label is empty.
            name = StringUtil.defaultIfEmpty(getColumnLabel(ni.name), name);
        }
        builder.append("<th>").append(StringUtil.htmlEncode(name)).append("</th>");
    }

    private String buildDataRow(DataItem row) throws QueryException
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<tr>");
        // When no header was built, columnNames is null and the row becomes an empty tr.
        for (int i = 0; columnNames != null && i < columnNames.size(); i++)
        {
            String colValue = buildCell(row, (String) columnNames.elementAt(i));
            builder.append("<td>").append(StringUtil.htmlEncode(colValue)).append("</td>");
        }
        builder.append("</tr>\n");
        return builder.toString();
    }

    private String buildCell(DataItem row, String colName) throws QueryException
    {
        String type = getColumnType(colName);
        // Several values for one column are merged into one string by joinValues.
        String value = joinValues(row.getValues(colName, true));
        // Formatting applies only when the column has a type and the value is not empty.
        if (!ScriptUtil.isEmpty(type) && !ScriptUtil.isEmpty(value))
        {
            value = formatValue(value, type);
        }
        return value;
    }

    private void writeHtmlHead(ScriptContext context)
    {
        String href = null;
        output.append("<html>\n");
        output.append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />");

        boolean isDefaultCss = true;

        if (context != null)
        {
            DataItem profile = context.getItem("_profile");
            if (profile != null)
            {
                try
                {
                    // Any exception while reading the profile is swallowed, which leaves the
                    // default inline style in place.
                    href = ScriptUtil.normalizeValue(profile.getValue("htmlcsssheet"));
                    if (href != null)
                    {
                        // Stylesheet was found.
                        isDefaultCss = false;

                        output.append("<link href=\"" + href + "\" " + "rel=\"stylesheet\" " + "type=\"text/css\"></link>");
                    }
                }
                catch (Exception e)
                { }
            }
        }

        if (isDefaultCss)
        {
            output.append("<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n");
        }

        output.append("</head>\n");
        output.append("<body>\n");
    }

    @Override
    public void writeRow(ScriptContext context, DataItem row) throws QueryException
    {
        if (!this.htmlStarted)
        {
            this.writeHtmlHead(context);
            this.htmlStarted = true;
        }

        if (!this.tableStarted)
        {
            output.append("<table>");
            this.tableStarted = true;
        }

        if (columnNames == null)
        {
            // Start a new table
            columnNames = new Vector();
            output.append(buildHeaderRow(row));
        }

        output.append(buildDataRow(row));

        // Flushing after every row streams the page row by row instead of holding the whole table.
        this.flushOutput(context);
    }

    protected void flushOutput(ScriptContext context) throws QueryException
    {
        try
        {
            byte[] data = ByteUtil.getBytes(output.toString());
            // Without an output stream the markup is dropped, but the buffer is still reset below.
            if (context.output != null)
            {
                context.output.write(data);
                context.output.flush();
            }
            output = new StringBuffer();
        }
        catch (Exception exp)
        {
            // Any write failure is reported as a QueryException carrying the underlying error's
            // description.
            throw new QueryException("rsb:html_repsonse", "Unable to write HTML to the response." + "The write failed because of the following error." + ErrorUtil.describe(exp));
        }
    }

    /**
     * Joins the values with commas, escaping commas inside the values.
     */
    private String joinValues(Vector values)
    {
        String colValue = "";
        if (values != null)
        {
            // A single value is normalized and left unescaped; with several, each has its commas
            // escaped with '/' before all are joined by commas. A null or empty vector yields the
            // empty string.
            if (values.size() == 1)
            {
                colValue = ScriptUtil.normalizeValue((String) values.elementAt(0));
            }
            else
            {
                for (int j = 0; j < values.size(); j++)
                {
                    if (j != 0)
                    {
                        colValue += ',';
                    }

                    colValue += ScriptUtil.escapeChars((String) values.elementAt(j), new char[]
                    {
                        ','
                    }, '/');
                }
            }
        }
        return colValue;
    }

    /**
     * Sets the HTML content type and reads the ex_non_rss flag.
     */
    @Override
    public void start(ScriptContext context) throws QueryException
    {
        // The base class start runs before the header and the flag are set.
        super.start(context);

        // The content type is set only when the _httpheaders item exists.
        if (context.getNamedItem("_httpheaders") != null)
        {
            context.getNamedItem("_httpheaders").setHeader("Content-Type", "text/html");
        }

        // Check for the exclude non-RSS flag.
        if (ScriptUtil.hasFlag("ex_non_rss", context.parameters))
        {
            rssOnly = true;
        }
    }
}
