/*
 * Tests three output writers in isolation. MimePartWriter decodes a MIME part's body into a file
 * or a stream, reports the part to a listener and deletes its file when the listener rejects it.
 * LineWrapper breaks text at a target's width. HtmlTableWriter writes feed items as an HTML table
 * page and sets its Content-Type header.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WritersTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The filename parameter is folded onto a continuation line (CRLF followed by a space) and
     * holds "../" and "?", which the writer is expected to strip, giving "ab.txt" and a sanitized
     * flag.
     */
    private static final String BASE64_PART = "Content-Type: text/plain\r\n"
        + "Content-Transfer-Encoding: base64\r\n"
        + "Content-Disposition: attachment;\r\n filename=\"../a?b.txt\"\r\n\r\n";

    @Test
    public void mimePartWriterDecodesABase64PartIntoANamedFile()
        throws Exception
    {
        String dir = folder.getRoot().getPath();
        // One-element arrays let the lambda record values, because locals captured by a lambda
        // must be effectively final.
        String[] told = new String[1];
        boolean[] sanitized = new boolean[1];
        MessagePartWriter listener = (name, type, missing, wasSanitized, duplicate) -> { told[0] = name; sanitized[0] = wasSanitized; };
        ByteArrayOutputStream raw = new ByteArrayOutputStream();

        MimePartWriter w = new MimePartWriter(dir, BASE64_PART, false, raw, null, listener, null, -1);
        // The Base64 text arrives in two writes, with a CRLF inside the second. The writer must
        // carry state across writes and skip the line break: "aGVsbG8g" gives "hello ", and "d29y"
        // plus "bGQ=" give "world".
        w.write("aGVsbG8g".getBytes(StandardCharsets.US_ASCII));
        w.write("d29y\r\nbGQ=".getBytes(StandardCharsets.US_ASCII));
        w.close();

        assertEquals("ab.txt", told[0]);
        assertTrue(sanitized[0]);
        assertEquals("hello world", Files.readString(new File(dir, "ab.txt").toPath()));
        // The raw stream receives the encoded bytes exactly as written, line break included.
        assertEquals("aGVsbG8gd29y\r\nbGQ=", raw.toString(StandardCharsets.US_ASCII));
    }

    @Test
    public void mimePartWriterDecodesQuotedPrintableIntoTheDefaultOutput()
        throws Exception
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // With no directory and no filename in the header, the decoded text goes to body.
        MimePartWriter w = new MimePartWriter("", "Content-Transfer-Encoding: quoted-printable\r\n", true, null, body, null, null, -1);
        // The write ends inside the escape "=C3", and flush must not emit the partial "=C". The
        // next write completes "=C3=A9", the UTF-8 bytes of é. The soft break "=\r\n" is dropped
        // and "=3D" becomes "=".
        w.write("caf=C".getBytes(StandardCharsets.US_ASCII));
        w.flush();
        w.write("3=A9 =\r\nok=3D".getBytes(StandardCharsets.US_ASCII));
        w.close();
        assertEquals("caf\u00e9 ok=", body.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void mimePartWriterRemovesTheFileOfARejectedPart()
        throws Exception
    {
        // The listener rejects the part by throwing as soon as the constructor reports it.
        MessagePartWriter listener = (name, type, missing, wasSanitized, duplicate) -> { throw new MimeException(310, "too big"); };
        try
        {
            new MimePartWriter(folder.getRoot().getPath(), BASE64_PART, false, null, null, listener, null, -1);
            fail();
        }
        catch(MimeException e)
        {
            assertEquals("too big", e.getMessage());
        }
        // After the rejection, no file of the part is left in the folder.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void lineWrapperBreaksLinesAtTheTargetWidth()
        throws Exception
    {
        StringBuilder text = new StringBuilder();
        LineWrapper w = new LineWrapper(new OutputTarget()
        {
            public int getWidth()
            {
                return 4;
            }

            public void append(CharSequence s)
            {
                text.append(s);
            }
        });
        // Ten characters at width 4 give "abcd", "efgh" and "ij"; finish writes the last partial
        // line without a trailing newline.
        w.write("abcdefghij");
        w.finish();
        assertEquals("abcd\nefgh\nij", text.toString());
    }

    @Test
    public void htmlTableWriterWritesRowsAsATablePage()
        throws Exception
    {
        OperationCall call = new OperationCall(null, null);
        ScriptContext context = new ScriptContext(call, null);
        // The stylesheet name is set with spaces around it, and the page is expected to link the
        // trimmed "a.css".
        new ScriptFile("<api:script xmlns:api='x'><api:set attr='_httpheaders.Cache-Control' value='no'/><api:set attr='_profile.htmlcsssheet' value=' a.css '/></api:script>", "s.rsb").process(context);
        // The header row uses an attribute's label where one is given (Title) and its name
        // otherwise (price). The rss:tag attribute gets no column in the expected output.
        call.script = new ScriptFile("<api:script xmlns:api='x'><api:info><attr name='title' label='Title'/><attr name='price' xs:type='double'/><attr name='rss:tag'/></api:info></api:script>", "t.rsd").getMetadata();
        call.getParameterData().setAttribute("ex_non_rss", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        context.output = out;
        FeedItem first = new FeedItem();
        first.setAttribute("title", "A & <B>");
        // The double "1e1" is expected in its cell as "10".
        first.setAttribute("price", "1e1");
        first.setAttribute("rss:tag", "t");
        FeedItem second = new FeedItem();
        // The title has two values. Its expected cell "a/,b,c" shows a comma inside a value
        // escaped with "/" and the values joined by commas. The missing price gives an empty cell.
        second.setValues("title", new java.util.Vector(java.util.List.of("a,b", "c")));

        HtmlTableWriter w = new HtmlTableWriter();
        w.start(context);
        w.writeRow(context, first);
        // Each row reaches the output as soon as it is written, with &, < and > escaped.
        assertTrue(out.toString(StandardCharsets.UTF_8).endsWith("<tr><td>A &amp; &lt;B&gt;</td><td>10</td></tr>\n"));
        w.writeRow(context, second);

        assertEquals("text/html", context.getItem("_httpheaders").getValue("Content-Type"));
        String page = out.toString(StandardCharsets.UTF_8);
        assertTrue(page.startsWith("<html>\n<head>\n"));
        assertTrue(page.contains("<link href=\"a.css\" rel=\"stylesheet\" type=\"text/css\"></link></head>\n<body>\n"));
        // No closing call is made, so the page ends with the last row and no closing table tag.
        assertTrue(page.endsWith("<table><tr><th>Title</th><th>price</th></tr>\n<tr><td>A &amp; &lt;B&gt;</td><td>10</td></tr>\n<tr><td>a/,b,c</td><td></td></tr>\n"));
    }
}
