package EvneVel;

/**
 * A value formatter of scripts, [value | name(params)]. The engine calls evaluate(values,
 * params); a formatter overrides the one form it needs and the others hand on to it.
 */
public interface ScalarFunction
{
    default String evaluate(String[] values, String[] params) throws QueryException
    {
        return average(values, params);
    }

    default String average(String[] values, String[] params) throws QueryException
    {
        return evaluate(values.length > 0 ? values[0] : null, params);
    }

    default String evaluate(String value, String[] params) throws QueryException
    {
        String[] args = new String[params.length + 1];
        args[0] = value;
        System.arraycopy(params, 0, args, 1, params.length);
        return evaluate(args);
    }

    default String evaluate(String[] args) throws ScriptException
    {
        throw FunctionErrors.create(StringUtil.nameOf(this), "The formatter takes no value.");
    }
}
