/*
 * Keeps a table of evaluable functions, filled once by the static block, and an ordered array of
 * converters that rewrite calls into forms that table can evaluate. find looks a function up by
 * its upper-cased name. rewrite walks an expression tree from the leaves up and rebuilds function
 * calls, comparisons, AND/OR, NOT and computed nodes. Each rebuilt call goes to the first
 * converter that accepts it, and that converter's output is rewritten again.
 */
package EvneVel;

import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The SQL functions the driver computes (CASE, UPPER, DATE_FORMAT, XML_ESCAPE), and the rewrites
 * that turn IFNULL, UCASE and STR_TO_DATE into them.
 */
public class SqlFunctions
{
    /**
     * Keys are the names getName returns, and find upper-cases the name it looks up, so a function
     * is found only if it registers an upper-case name.
     */
    private static final Hashtable<String, FunctionBase> functions = new Hashtable<String, FunctionBase>();
    /**
     * The order of this array decides the outcome, because rewrite applies only the first
     * converter whose accepts returns true for a call.
     */
    private static final FunctionConverter[] converters = {new IfNullToCaseRewriter(), new UpperCaseFunction(), new DateFormatConverter()};

    static
    {
        add(new XmlEscapeFunction());
        add(new FunctionBase("UPPER", Types.VARCHAR, 1, 1)
        {
            @Override
            public Object evaluate(EvaluationContext context, Object[] args) throws Exception
            {
                checkArguments(args);
                // Locale.ROOT keeps the result the same whatever the default locale is, so a
                // Turkish default locale cannot change how the letter i maps.
                return isNull(args[0]) ? null : args[0].toString().toUpperCase(Locale.ROOT);
            }
        });
        add(new FunctionBase("CASE", Types.VARCHAR, 3, Integer.MAX_VALUE)
        {
            /**
             * CASE(operand, when, then, ..., [else]): with a null operand each when is a
             * condition, otherwise a value compared with the operand.
             */
            @Override
            public Object evaluate(EvaluationContext context, Object[] args) throws Exception
            {
                checkArguments(args);
                int i = 1;
                // Reads the arguments as when/then pairs from index 1 onward. With operand 2 and
                // args (2, 1, 'x', 2, 'y', 'z'), i=1 compares 2 with 1 and misses, then i=3
                // matches and returns 'y'.
                for(; i + 1 < args.length; i += 2)
                {
                    // A null when value never matches a non-null operand; with a null operand,
                    // only a condition whose logic is TRUE counts, so UNKNOWN counts as a miss.
                    boolean hit = args[0] == null ? NotCondition.logic(args[i]) == TriStateBoolean.TRUE : args[i] != null && Comparison.compare(args[0], args[i]) == 0;
                    if(hit)
                        return args[i + 1];
                }
                // A leftover argument after the pairs is the else value. With four arguments the
                // loop stops at i=3, and args[3] is returned; with three, i becomes 3 and the
                // result is null.
                return i < args.length ? args[i] : null;
            }
        });
        add(new FunctionBase("DATE_FORMAT", Types.VARCHAR, 2, 2)
        {
            /**
             * The date or date-time value (yyyy-MM-dd[ HH:mm:ss] or ISO) in a format of % codes:
             * %Y %y %m %c %d %e %H %h %i %s %p %M %b %W %a %%.
             */
            @Override
            public Object evaluate(EvaluationContext context, Object[] args) throws Exception
            {
                checkArguments(args);
                if(isNull(args[0]) || isNull(args[1]))
                    return null;
                // Swaps the space for T so the text parses as an ISO value; text of up to 10
                // characters is read as a date at midnight.
                String v = args[0].toString().trim().replace(' ', 'T');
                // Longer text keeps only its first 19 characters (yyyy-MM-ddTHH:mm:ss), so
                // fractional seconds and any zone suffix are dropped before parsing.
                LocalDateTime t = v.length() <= 10 ? java.time.LocalDate.parse(v).atStartOfDay() : LocalDateTime.parse(v.length() > 19 ? v.substring(0, 19) : v);
                StringBuilder out = new StringBuilder();
                String f = args[1].toString();
                // Maps each % letter to a DateTimeFormatter pattern; the letters are matched
                // case-sensitively, so %m gives the month number and %M the month name.
                String[][] codes = {{"Y", "yyyy"}, {"y", "yy"}, {"m", "MM"}, {"c", "M"}, {"d", "dd"}, {"e", "d"}, {"H", "HH"}, {"h", "hh"}, {"i", "mm"},
                    {"s", "ss"}, {"p", "a"}, {"M", "MMMM"}, {"b", "MMM"}, {"W", "EEEE"}, {"a", "EEE"}};
                for(int i = 0; i < f.length(); i++)
                {
                    char c = f.charAt(i);
                    String pattern = null;
                    // The inner loop does not stop at the first match, but every code letter
                    // appears only once, so at most one pattern is chosen.
                    if(c == '%' && i + 1 < f.length())
                        for(String[] code : codes)
                            if(code[0].charAt(0) == f.charAt(i + 1))
                                pattern = code[1];
                    if(pattern != null)
                    {
                        // Locale.ENGLISH fixes the month names, day names and AM/PM text. For
                        // example, "%d/%m" formats dd, copies the '/' and then formats MM.
                        out.append(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(t));
                        // Skips the code letter that was just formatted. A '%' followed by an
                        // unknown letter, or a '%' at the end, falls through to the literal copy,
                        // so "%q" stays "%q".
                        i++;
                    }
                    else if(c == '%' && i + 1 < f.length() && f.charAt(i + 1) == '%')
                        out.append(f.charAt(++i));
                    else
                        out.append(c);
                }
                return out.toString();
            }
        });
    }

    private static void add(FunctionBase function)
    {
        functions.put(function.getName(), function);
    }

    public static FunctionBase find(String name)
    {
        return functions.get(name.toUpperCase(Locale.ROOT));
    }

    /**
     * The expression with every function call a converter accepts replaced by its rewrite, inner
     * calls first.
     */
    public static Expression rewrite(Expression e) throws QueryException
    {
        try
        {
            // Rewrites the arguments before the call itself, keeping null arguments as null, and
            // keeps the qualifier when there is one. Rewriting the converted result again means
            // calls a converter introduces are converted too.
            if(e instanceof FunctionCall)
            {
                FunctionCall call = (FunctionCall) e;
                ArgumentList args = new ArgumentList();
                for(Expression arg : call.getArguments())
                    args.add(arg == null ? null : rewrite(arg));
                Expression result = call.hasQualifier() ? new FunctionCall(call.getName(), call.getQualifier(), args) : new FunctionCall(call.getName(), args);
                for(FunctionConverter converter : converters)
                    if(converter.accepts(result))
                        return rewrite(converter.apply(result));
                return result;
            }
            // IN-subquery conditions skip this branch and come back unchanged; for IN lists the
            // ValueList on the right is kept without rewriting its members.
            if(e instanceof Comparison && !(e instanceof InSubqueryCondition))
            {
                Comparison c = (Comparison) e;
                return new Comparison(rewrite(c.getLeft()), c.getOperator(), c.getRight() instanceof ValueList ? c.getRight() : rewrite(c.getRight()));
            }
            if(e instanceof BinaryCondition)
                return new BinaryCondition(rewrite(((BinaryCondition) e).getLeft()), rewrite(((BinaryCondition) e).getRight()), ((BinaryCondition) e).isAnd());
            if(e instanceof NotCondition)
                return new NotCondition(rewrite(((NotCondition) e).getOperand()));
            if(e instanceof ComputedExpression)
                return new ComputedExpression(rewrite(((ComputedExpression) e).getExpression()));
            // Literals, columns, parameters and any other node are returned as the same instance,
            // so the old and new trees share them.
            return e;
        }
        catch(QueryException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            // Any other exception is wrapped, so callers of rewrite only have to handle
            // QueryException.
            throw new WrappedQueryException(ex);
        }
    }
}
