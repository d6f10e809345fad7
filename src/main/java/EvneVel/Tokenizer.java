/*
 * Scans the whole text into a token list once, in the constructor, and ends the list with an End
 * token; parsers then walk the list by an index. peek and nextToken return the current token, next
 * returns it and moves on, and consumeToken moves on and returns the new current token. bind
 * rewrites ? parameters in the list in place, so it changes tokens that have not been read yet.
 */
package EvneVel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Splits a SQL text into tokens and walks them: peek (or nextToken) shows the current token, next
 * moves past it, consumeToken moves past it and shows the one after.
 */
public class Tokenizer
{
    /**
     * Words that match this set after upper-casing become Keyword tokens; TRUE, FALSE and NULL are
     * checked first and get their own types.
     */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "ORDER", "BY", "ASC",
        "DESC", "LIMIT", "OFFSET", "AS", "IS", "LIKE", "IN", "BETWEEN", "DISTINCT", "ALL", "GROUP", "HAVING", "JOIN", "ON", "INNER", "LEFT", "RIGHT",
        "FULL", "OUTER", "CROSS", "NATURAL", "UNION", "EXEC", "EXECUTE", "CALL", "USE", "NATIVEEXECUTE", "CASE", "WHEN", "THEN", "ELSE", "END"));

    private final String text;
    private final Vector<Token> tokens = new Vector<Token>();
    /**
     * The current token; next never moves it past the End token, so reading beyond the end keeps
     * returning End.
     */
    private int index;

    public Tokenizer(String text) throws QueryException
    {
        this.text = text;
        int i = 0;
        int n = text.length();
        while(i < n)
        {
            char c = text.charAt(i);
            int start = i;
            if(Character.isWhitespace(c))
                i++;
            else if(c == '-' && i + 1 < n && text.charAt(i + 1) == '-')
            {
                // A -- comment runs up to the newline and adds no token; the newline itself is
                // then skipped as whitespace.
                while(i < n && text.charAt(i) != '\n')
                    i++;
            }
            else if(c == '\'')
            {
                StringBuilder s = new StringBuilder();
                // A doubled quote inside stands for one quote, so 'it''s' yields the text it's.
                i = quoted(i, '\'', s);
                tokens.add(new Token(TokenType.String, s.toString(), start));
            }
            else if(c == '"' || c == '[' || c == '`')
            {
                StringBuilder s = new StringBuilder();
                // A bracketed name closes with ]; the other quote characters close with
                // themselves. The result is always an Identifier, so a quoted keyword stays a
                // name.
                i = quoted(i, c == '[' ? ']' : c, s);
                tokens.add(new Token(TokenType.Identifier, s.toString(), start));
            }
            else if(Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))))
            {
                // Digits and dots are taken together without checking, so 1.2.3 becomes a single
                // Number token.
                while(i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
                    i++;
                // An optional exponent follows: in 1e-5 the e, the sign and the digits are all
                // taken, and a bare 1e is kept as it is.
                if(i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E'))
                {
                    i++;
                    if(i < n && (text.charAt(i) == '+' || text.charAt(i) == '-'))
                        i++;
                    while(i < n && Character.isDigit(text.charAt(i)))
                        i++;
                }
                tokens.add(new Token(TokenType.Number, text.substring(start, i), start));
            }
            else if(Character.isLetter(c) || c == '_' || c == '@' || c == '#')
            {
                i++;
                // After the first character, letters, digits, _, # and $ continue the word; @ can
                // only start one, so @x becomes a Parameter with the text @x.
                while(i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '#' || text.charAt(i) == '$'))
                    i++;
                String word = text.substring(start, i);
                String upper = word.toUpperCase(Locale.ROOT);
                TokenType type = c == '@' ? TokenType.Parameter : upper.equals("TRUE") || upper.equals("FALSE") ? TokenType.Bool
                    : upper.equals("NULL") ? TokenType.Null : KEYWORDS.contains(upper) ? TokenType.Keyword : TokenType.Identifier;
                tokens.add(new Token(type, word, start));
            }
            else if(c == '?')
            {
                tokens.add(new Token(TokenType.Parameter, "?", start));
                i++;
            }
            else if(c == '(' && text.substring(i + 1).trim().startsWith(")"))
            {
                // Parentheses with only whitespace between them become one () token; the trim
                // check shows that the first ) after i is the one that closes them.
                i = text.indexOf(')', i) + 1;
                tokens.add(new Token(TokenType.Symbol, "()", start));
            }
            else
            {
                // Two-character operators are tried first, so <= is one token; a lone ! is
                // refused, but != is accepted.
                String two = i + 1 < n ? text.substring(i, i + 2) : "";
                String symbol = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") ? two : String.valueOf(c);
                if("(),.=<>*+-/;!".indexOf(symbol.charAt(0)) < 0 || (symbol.equals("!")))
                    throw new QueryException("SQL", "Unexpected character '" + c + "' at position " + i + ".");
                tokens.add(new Token(TokenType.Symbol, symbol, start));
                i += symbol.length();
            }
        }
        // The End token sits at the text length, so an error at the end reports that position.
        tokens.add(new Token(TokenType.End, "", n));
    }

    /**
     * Starts at the opening quote at i, appends the content to out and returns the index just past
     * the closing quote; reaching the end of the text first throws with the opening position.
     */
    private int quoted(int i, char close, StringBuilder out) throws QueryException
    {
        int start = i;
        for(i++; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if(c == close)
            {
                if(i + 1 < text.length() && text.charAt(i + 1) == close)
                {
                    out.append(c);
                    i++;
                }
                else
                    return i + 1;
            }
            else
                out.append(c);
        }
        throw new QueryException("SQL", "The quoted text starting at position " + start + " is not closed.");
    }

    public Token peek()
    {
        return tokens.get(index);
    }

    public Token nextToken()
    {
        return peek();
    }

    public Token next()
    {
        Token t = tokens.get(index);
        if(index < tokens.size() - 1)
            index++;
        return t;
    }

    public Token consumeToken()
    {
        next();
        return peek();
    }

    public boolean isEnd()
    {
        return peek().type == TokenType.End;
    }

    public boolean atEnd()
    {
        return isEnd();
    }

    public void expect(String s) throws QueryException
    {
        // The current token must match s without regard to case, and a String token never matches;
        // it is consumed only when it does.
        if(!peek().is(s))
            throw error("Expected " + s + " but found " + (isEnd() ? "the end of the statement" : "'" + peek().text + "'") + ".");
        next();
    }

    /**
     * Refuses what is left after a complete statement, but a closing ;.
     */
    public void expectEnd() throws QueryException
    {
        // Equality compares type and text, so only a Symbol ; matches DELIMITER; a single ; is
        // skipped before the end check.
        if(peek().equals(Token.DELIMITER))
            next();
        if(!isEnd())
            throw error("Unexpected token '" + peek().text + "'.");
    }

    /**
     * Puts the values (by position, from 1) in place of the ? parameters: text, numbers,
     * booleans and NULL as literals. The others stay ?; their values come back in turn, null
     * where none was given.
     */
    public Vector<Object> bind(Map<Integer, Object> values)
    {
        Vector<Object> left = new Vector<Object>();
        // k numbers the ? tokens from 1 in text order to match the keys of values; @ parameters
        // are not counted.
        for(int i = 0, k = 0; i < tokens.size(); i++)
        {
            Token t = tokens.get(i);
            if(t.type != TokenType.Parameter || !t.text.equals("?"))
                continue;
            Object v = values.get(++k);
            // A key mapped to null binds NULL; a missing key also yields null but falls to the
            // else branch and is added to left. Dates and characters become String tokens through
            // toString.
            if(v == null && values.containsKey(k))
                tokens.set(i, new Token(TokenType.Null, "NULL", t.position));
            else if(v instanceof Number || v instanceof Boolean)
                tokens.set(i, new Token(v instanceof Number ? TokenType.Number : TokenType.Bool, v.toString(), t.position));
            else if(v instanceof String || v instanceof Character || v instanceof java.util.Date)
                tokens.set(i, new Token(TokenType.String, v.toString(), t.position));
            else
                left.add(v);
        }
        // Holds the values of the ? tokens that are left, in their order; for example, {1: 5, 2: a
        // byte array} turns the first ? into Number 5 and returns a list that holds the array.
        return left;
    }

    public QueryException error(String message)
    {
        // Reports the current token's position, which is the text length once the end is reached.
        return new QueryException("SQL", message + " (position " + peek().position + ")");
    }
}
