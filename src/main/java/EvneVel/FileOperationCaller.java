/*
 * Runs one of three operations chosen by the operationName input, compared ignoring case.
 * ListProcedures pushes one item per procedure, ListProcedureParams pushes one item per parameter
 * of each procedure, and CallProcedure runs the procedure named by ProcedureName on this same
 * context. In both listings a non-empty ProcedureName keeps only the procedure of that name. The
 * procedures are built anew on each execute from the connection settings held in the context's
 * "connection" object. Any other operationName throws.
 */
package EvneVel;

/**
 * The operation utiladoFileBasedOperationCaller behind sys_sps, sys_spparams and sys_call: as
 * operationName asks, it lists the procedures written in Java (DownloadFile, UploadFile), lists
 * their parameters, or runs the one named by ProcedureName on the inputs of the call.
 */
public class FileOperationCaller implements ScriptOperation, StepContainer
{
    @Override
    public void execute(OperationContext context) throws QueryException
    {
        String operation = context.getInput("operationName");
        String name = context.getInput("ProcedureName");
        // Built anew for each call, so every procedure holds this call's connection settings.
        FileOperationBase[] procedures = procedures((ConnectionSettings) context.getObject("connection"));
        if("ListProcedures".equalsIgnoreCase(operation))
        {
            for(FileOperationBase procedure : procedures)
            {
                // A null or empty name keeps every procedure; otherwise only a name equal to it
                // ignoring case.
                if(!StringUtil.isEmpty(name) && !name.equalsIgnoreCase(procedure.getName()))
                    continue;
                context.setAttribute("ProcedureName", procedure.getName());
                context.setAttribute("Description", procedure.getDescription());
                context.pushItem();
            }
        }
        else if("ListProcedureParams".equalsIgnoreCase(operation))
        {
            for(FileOperationBase procedure : procedures)
            {
                if(!StringUtil.isEmpty(name) && !name.equalsIgnoreCase(procedure.getName()))
                    continue;
                for(OperationParameter parameter : procedure.getParameters())
                {
                    context.setAttribute("ProcedureName", procedure.getName());
                    context.setAttribute("ColumnName", parameter.getName());
                    context.setAttribute("Direction", parameter.getDirection());
                    context.setAttribute("DataType", parameter.getType());
                    // The flags are written as text through StringUtil.formatBoolean.
                    context.setAttribute("IsNullable", StringUtil.formatBoolean(parameter.isNullable()));
                    context.setAttribute("IsRequired", StringUtil.formatBoolean(parameter.isRequired()));
                    context.setAttribute("Description", parameter.getDescription());
                    context.pushItem();
                }
            }
        }
        else if("CallProcedure".equalsIgnoreCase(operation))
        {
            for(FileOperationBase procedure : procedures)
            {
                // The first match wins; a null name matches none, since equalsIgnoreCase(null) is
                // false.
                if(procedure.getName().equalsIgnoreCase(name))
                {
                    // The procedure gets this same context, so it reads this call's inputs and
                    // writes its outputs.
                    procedure.execute(context);
                    return;
                }
            }
            // Reached only when no procedure's name matches.
            throw ErrorFactory.create(ErrorCategory.METADATA, "Unknown procedure: {0}.", name);
        }
        else
            throw ErrorFactory.create(ErrorCategory.CORE, "Unknown operationName {0}; it is one of ListProcedures, ListProcedureParams and CallProcedure.", operation);
    }

    /**
     * Whether a procedure written in Java has that name.
     */
    public static boolean isProcedure(String name) throws QueryException
    {
        // Settings over a null value are enough here, because the procedures are built only to
        // compare their names and none is run.
        for(FileOperationBase procedure : new FileOperationCaller().procedures(new ConnectionSettings(null)))
            if(procedure.getName().equalsIgnoreCase(name))
                return true;
        return false;
    }

    private FileOperationBase[] procedures(ConnectionSettings settings) throws QueryException
    {
        // DownloadFileOperation comes before UploadFileStep, and both listings follow this order.
        return new FileOperationBase[] {new DownloadFileOperation(this, settings), new UploadFileStep(this, new StepNode(settings.config))};
    }
}
