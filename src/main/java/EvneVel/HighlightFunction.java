/*
 * Wraps each whole-word, case-insensitive match of params[0] in argument with a yellow background
 * span, HTML-escaping the term inside the span.
 */
package EvneVel;

import java.util.regex.Matcher;

public class HighlightFunction extends AbstractFunction implements ScalarFunction {
  @Override
  public String evaluate(String argument, String[] params) throws QueryException {
    if (params.length < 1) {
      throw new QueryException(StringUtil.nameOf(this), "You must set one parameter.");
    }
    // An empty or null term returns argument unchanged.
    if (StringUtil.isNullOrEmpty(params[0])) return argument;
    String to = "<span style='background-color:#FFFF00'>" + escapeHtml(params[0]) + "</span>";
    String to_processed = StringUtil.escapeRegex(params[0]);
    // The span holds the term as given, not the matched text: highlighting "foo" in "Foo bar" puts
    // "foo" inside the span.
    return argument.replaceAll("\\b(?i)" + to_processed + "\\b", Matcher.quoteReplacement(to));
  }

  private static String escapeHtml(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
