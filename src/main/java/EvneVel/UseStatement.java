package EvneVel;

/**
 * Use statement.
 */
class UseStatement extends Statement
{
    private String name;


    /**
     * Initializes new instance of the UseStatement class
     */
    public UseStatement (
        Tokenizer parser,
        ConfigOwner cfg
        )
        throws Exception
    {
        super (cfg);
        
        // Parse the statement
        parser.expect ("USE");
        ParseHelper.setPosition (this, parser);
        
        // The name is the single token after USE, taken as it stands without validation.
        this.name = parser.nextToken ().text;
    } 
    
    /**
     * Initializes new instance of the UseStatement class
     */
    private UseStatement ()
    {
        // Used only by clone; the fields are filled by copyFrom.
        super (null);
    }

    /**
     * Gets the name.
     */
    public String getName ()
    {
        return name;
    }

    /**
     * Prepares query.
     */
    @Override
    public void prepare (PlanContext planContext)
        throws Exception
    {
    }

    /**
     * Clone PredicateClause
     * 
     * @return Cloned object
     */
    @Override
    public Object clone ()
    {
        UseStatement retValue = new UseStatement ();
        retValue.copyFrom (this);
        
        return retValue;
    }

    /**
     * Copy object
     **/ 
    @Override
    protected void copyFrom (Statement original)
    {
        super.copyFrom (original);
        // The cast assumes the original is a UseStatement; any other type throws
        // ClassCastException.
        name = ((UseStatement)original).name;
    }


}
