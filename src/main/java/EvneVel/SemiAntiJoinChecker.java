package EvneVel;

import java.util.List;

/**
 * Rule checker for semi- and anti-join IN forms. It applies only when a group traversal finds a
 * match, and then runs a subquery rewrite through a chain of steps that shares the error list.
 */
final class SemiAntiJoinChecker
extends RuleChecker
{

    public SemiAntiJoinChecker(final CheckOptions options, final List<Exception> errors)
    {
        super(RuleType.SemiAntiJoinIN, options, errors);
    }

    @Override
    public void check(QueryNode semiJoin, CheckContext aCtx)
    {
        // Chain order is PlaceholderStep, then CropStep, then RewriteStep, then SubQueryRewriter,
        // each wrapping the step before it.
        PlaceholderStep fakeSTE = 
            new PlaceholderStep(RuleType.SemiAntiJoinIN, null, errors);
        CropStep crop = 
            new CropStep(fakeSTE, errors);
        RewriteStep rewrite = 
            new RewriteStep(crop, errors);

        SubQueryRewriter subQueryRewriter =
            new SubQueryRewriter(rewrite, errors);

        // The node is cast to SelectNode, so only SELECT nodes may reach this method.
        subQueryRewriter.rewrite((SelectNode)semiJoin, options, aCtx);
    }

    @Override
    protected boolean isApplicable(QueryNode semiJoin)
    {
        GroupTraverser gTrav = new GroupTraverser();
        try {
            // A traversal exception is recorded, and the result still reflects whatever match the
            // traversal found before it failed.
            gTrav.traverse(semiJoin);
        } catch (Exception e) 
        {
            errors.add(e);
        }
        return gTrav.hasMatch();
    }
}
