package EvneVel;

/**
 * Builds the OAuth authorization URL
 *
 * The first step in the OAuth process is to build the URL used for the
 * authorization call to the service.
 */
public class AuthorizeUrlStep implements ScriptOperation
{
  @Override
  public void execute(OperationContext context) throws QueryException
  {
    // Get the template
    OAuthSettings template = OAuthSettings.fromContext(context);
    context.setOutputAttribute("url", this.buildAuthorizeUrl(template, context));
    context.pushItem();
  }

  /**
   * The input item gets the inputs and the template is changed in place before the URL is built,
   * so both stay changed after the call.
   */
  public String buildAuthorizeUrl(OAuthSettings template,
                                  OperationContext context)
      throws QueryException
  {
    ScriptItem element = context.getInputItem();

    // Apply the inputs to the current item
    StringUtil.copyAttributes(context.getInputs(), element, false);

    // Set the OAuth version
    template.setVersion("2.0");

    // Set the authorization URL
    template.setAuthorizeUrl(context.getInput("authorize_url"));

    // set the scope
	if (StringUtil.isEqual(context.getInput("ImpersonateUserMode"), "ADMIN"))
	{
		// Only the ADMIN impersonation mode adds a scope, and otherwise any scope already in the
		// parameters is kept.
		template.getParameters().put("scope", "gcm");
	}

	// set the grant type
	if (!StringUtil.isNullOrEmpty(context.getInput("grant_type")))
	{
		template.getParameters().put("grant_type", context.getInput("grant_type"));
	}

    // The grant type is set only when one is supplied, so an empty input leaves any earlier value
    // in place.
    return OAuthUrlBuilder.buildUrl(template, context, true);

  }

  @Override
  public String getLabel()
  {
    return null;
  }
}
