package EvneVel;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The formatters scripts use. invoke takes the values as a String[] and gives the formatted text,
 * or the QueryException the formatter raised.
 */
public class ScriptFunctions implements FunctionRegistry
{
    public static final ScriptFunctions INSTANCE = new ScriptFunctions();

    private final Hashtable<String, ScalarFunction> functions = new Hashtable<String, ScalarFunction>();
    private final Hashtable<String, FunctionInfo> infos = new Hashtable<String, FunctionInfo>();

    private ScriptFunctions()
    {
        add("abs", 0, 0, new AbsFunction());
        add("average", 0, Integer.MAX_VALUE, new AverageFunction());
        add("boolean", 0, 1, new BooleanFunction());
        add("highlight", 0, 1, new HighlightFunction());
        add("indexof", 0, 1, new IndexOfFunction());
        add("islowercase", 0, 2, new IsLowerCaseFunction());
        add("now", 0, 1, new XmlScalarFunction());
        add("passthrough", 0, Integer.MAX_VALUE, new PassThroughEscaper());
    }

    private void add(String name, int min, int max, ScalarFunction function)
    {
        functions.put(name, function);
        infos.put(name, new FunctionInfo(name, min, max));
    }

    @Override
    public FunctionInfo[] listFunctions()
    {
        return infos.values().toArray(new FunctionInfo[0]);
    }

    @Override
    public String functionName(FunctionId functionId)
    {
        FunctionInfo info = infos.get(functionId.name.toLowerCase(Locale.ROOT));
        return info == null ? null : info.name;
    }

    @Override
    public boolean acceptsArity(FunctionId funcId, int count)
    {
        FunctionInfo info = infos.get(funcId.name.toLowerCase(Locale.ROOT));
        return info != null && count >= info.minArity && count <= info.maxArity;
    }

    @Override
    public Object invoke(Object input, FunctionId funcId, int flags)
    {
        try
        {
            return functions.get(funcId.name.toLowerCase(Locale.ROOT)).evaluate((String[]) input, funcId.params);
        }
        catch(QueryException ex)
        {
            return ex;
        }
    }
}
