/*
 * Exposes an RssEngine's attributes, parameters, result item and callback through the
 * ServiceConnection interface, wrapping each RssItem in an ItemValue. Calls to other operations go
 * through the engine's runCall after checking that an operation was named and that inputs and
 * outputs are ItemValue wrappers. Selects go through runSelect and come back as arrays of
 * ItemValue. A row is produced by filling the result item with setAttribute and then calling push,
 * which hands the item to the callback and clears it for the next row. Nested calls may write only
 * into wrappers that allow output.
 */
package EvneVel;

import java.util.Vector;

public class RssBusFacade implements ServiceConnection
  {
    private RssCallback callback = null;
    private RssEngine context = null;
    private ItemValue attributes = null;
    private ItemValue parameters = null;
    private ItemValue resultItem = null;

		/**
		 * Any of the three engine items may be null, which leaves that field null. The result and
		 * parameter wrappers are marked as output so that nested calls may write into them; the
		 * attribute wrapper is not marked.
		 */
		public RssBusFacade(RssEngine context)
			{
    		this.context = context;
				RssItem resultItem = context.getResultData();
				if(resultItem != null)
					{
						this.resultItem = new ItemValue(resultItem);
						this.resultItem.setOutput(true);
					}
				RssItem attrsItem = context.getAttributeData();
				if(attrsItem != null)
					{this.attributes = new ItemValue(attrsItem);}
				RssItem parmsItem = context.getParameterData();
				if(parmsItem != null)
					{
						this.parameters = new ItemValue(parmsItem);
						this.parameters.setOutput(true);
					}
				this.callback = context.getCallback();
			}

		/**
		 * resultItem and parameters must be non-null, because both are marked as output right
		 * away; the given wrappers are used as they are and are not rebuilt from the engine.
		 */
		public RssBusFacade(RssEngine context, ItemValue attributes, ItemValue resultItem, ItemValue parameters, RssCallback callback)
			{
    		this.context = context;
				this.resultItem = resultItem;
				this.resultItem.setOutput(true);
				this.attributes = attributes;
				this.parameters = parameters;
				this.parameters.setOutput(true);
				this.callback = callback;
			}

	/** {@inheritDoc} */
	@Override
	public void callOperation(String operation) throws QueryException
		{
			if(operation == null)
				{throw new QueryException("rsb:call", "The operation must be specified.");}
			this.context.runCall(operation, null, null, null, null);
		}

	/** {@inheritDoc} */
	@Override
	public void callOperation(RssName operation) throws QueryException
		{
			if(operation == null)
				{throw new QueryException("rsb:call", "The operation must be specified.");}
			this.context.runCall(operation, null, null, null, null);
		}

	/** {@inheritDoc} */
	@Override
	public void callWithInput(RssName operation, RssValue input) throws QueryException
		{
			callWithInput(null, operation, input);
		}

	public void callWithInput(String operationName, RssName operation, RssValue input) throws QueryException
		{
			ItemValue in = null;
			// Either the name or the RssName is enough; a non-null name wins and the RssName is
			// ignored. A null input is replaced by an empty item, so the operation always receives
			// an input here.
			if(operationName == null && operation == null)
				{throw new QueryException("rsb:call", "The operation must be specified.");}
			if(input == null)
				{input = new ItemValue(new RssItem());}
			if((input instanceof ItemValue) == false)
				{throw new QueryException("rsb:call", "The input item used with the call is not a valid RSSBus item.");}
			in = (ItemValue)input;
			if(operationName != null)
				{this.context.runCall(operationName, in.getItem(), null, null, null);}
			else
				{this.context.runCall(operation, in.getItem(), null, null, null);}
		}

	/** {@inheritDoc} */
	@Override
	public void callWithInputAndArgs(RssName operation, RssValue input, RssArguments arguments) throws QueryException
		{
			callWithInputAndArgs(null, operation, input, arguments);
		}

	public void callWithInputAndArgs(String operationName, RssName operation, RssValue input, RssArguments arguments) throws QueryException
		{
			ItemValue in = null;
			ArgumentList args = null;
			// The same rules as the overload without arguments apply; the arguments are
			// additionally wrapped in an ArgumentList for runCall.
			if(operationName == null && operation == null)
				{throw new QueryException("rsb:call", "The operation must be specified.");}
			if(input == null)
				{input = new ItemValue(new RssItem());}
			if((input instanceof ItemValue) == false)
				{throw new QueryException("rsb:call", "The input item used with the call is not a valid RSSBus item.");}
			in = (ItemValue)input;
			args = new ArgumentList(arguments);
			if(operationName != null)
				{this.context.runCall(operationName, in.getItem(), args, null, null);}
			else
				{this.context.runCall(operation, in.getItem(), args, null, null);}
		}

	/** {@inheritDoc} */
	@Override
	public void callWithOutputs(String operation, RssValue input, RssArguments arguments, RssValue output1, RssValue output2) throws QueryException
		{
			callWithOutputs(operation, null, input, arguments, output1, output2);
		}

	public void callWithOutputs(String operationName, RssName operation, RssValue input, RssArguments arguments, RssValue output1, RssValue output2) throws QueryException
		{
			ItemValue in = null;
			ArgumentList args = null;
			ItemValue out1 = null;
			ItemValue out2 = null;
			// This overload requires a non-null operationName; the String overload above reaches
			// it by passing the name together with a null RssName.
			if(operationName == null)
				{throw new QueryException("rsb:call", "The operation must be specified.");}
			if(input == null)
				{input = new ItemValue(new RssItem());}
			// Missing outputs become fresh items that allow output, so the engine always receives
			// two output items even when the caller wants none back.
			if(output1 == null)
				{
					output1 = new ItemValue(new RssItem());
					((ItemValue)output1).setOutput(true);
				}
			if(output2 == null)
				{
					output2 = new ItemValue(new RssItem());
					((ItemValue)output2).setOutput(true);
				}
			if((input instanceof ItemValue) == false)
				{throw new QueryException("rsb:call", "The input item used with the call is not a valid RSSBus item.");}
			in = (ItemValue)input;
			if((output1 instanceof ItemValue) == false)
				{throw new QueryException("rsb:call", "The input item used with the call is not a valid RSSBus item.");}
			if((output2 instanceof ItemValue) == false)
				{throw new QueryException("rsb:call", "The input item used with the call is not a valid RSSBus item.");}
			out1 = (ItemValue)output1;
			out2 = (ItemValue)output2;
			// An output whose wrapper does not allow output is refused. This keeps items that were
			// not marked with setOutput(true), such as the attribute wrapper, from receiving the
			// results of a nested call.
			if(out1.isOutputAllowed() == false)
				{throw new QueryException("rsb:call", "Input item cannot be used as an output item for another operation.");}
			if(out2.isOutputAllowed() == false)
				{throw new QueryException("rsb:call", "Input item cannot be used as an output item for another operation.");}
			args = new ArgumentList(arguments);
			if(operationName != null)
				{this.context.runCall(operationName, in.getItem(), args, out1.getItem(), out2.getItem());}
			else
				{this.context.runCall(operation, in.getItem(), args, out1.getItem(), out2.getItem());}
		}

	/** {@inheritDoc} */
	@Override
	public RssValue createItem()
		{
			// Items created here allow output, so they can be passed as outputs to
			// callWithOutputs.
			RssItem item = new RssItem();
			ItemValue holder = new ItemValue(item);
			holder.setOutput(true);
			return holder;
		}

	public RssEngine getContext()
		{return this.context;}

	/** {@inheritDoc} */
	@Override
	public RssValue[] selectItems(String operationName, RssValue filters) throws QueryException
		{
			// The top of the engine's operations stack is passed as the calling operation; it is
			// cast to String, so it must be one.
			OperationCall operation = new OperationCall(this.context, (String)context.operations.peek(), operationName);
			return selectItemsInternal(operation, filters, null);
		}

	/** {@inheritDoc} */
	@Override
	public RssValue[] selectItems(String operationName, RssValue filters, RssValue order) throws QueryException
		{
			OperationCall operation = new OperationCall(this.context, (String)context.operations.peek(), operationName);
			return selectItemsInternal(operation, filters, order);
		}

  /** {@inheritDoc} */
  @Override
  public String getAttribute(String name) throws QueryException
  	{return this.attributes.getAttribute(name);}

  /** {@inheritDoc} */
  @Override
  public String getAttributeFormatted(String name, int format) throws QueryException
  	{return this.attributes.getAttributeFormatted(name, format);}

  /** {@inheritDoc} */
  @Override
  public int getAttributeInt(String name) throws QueryException
  	{return this.attributes.getAttributeInt(name);}

  /** {@inheritDoc} */
  @Override
  public RssValue getAttributes()
  	{return this.attributes;}

  /** {@inheritDoc} */
  @Override
  public RssValue getParameters()
  	{return this.parameters;}

  /** {@inheritDoc} */
  @Override
  public RssValue getResultItem()
  	{return this.resultItem;}

  /** {@inheritDoc} */
	@Override
	public void push() throws QueryException
		{
			RssItem item = null;
			if(this.callback == null)
				{throw new QueryException("rsb:push", "Callback can't be null.");}
			// The finally block calls removeAttribute("*") on the result item even when the
			// callback throws, so values set for one row do not carry into the next row.
			try
				{
					item = this.resultItem.getItem();
					// With copyResults on, the callback receives a copy made by copyItem instead
					// of the live result item that the finally block then clears.
					if(this.context.options.copyResults == true)
						{item = RssItem.copyItem(item, true);}
					this.callback.write(this.context, item);
				}
			finally
				{removeAttribute("*");}
		}

  /** {@inheritDoc} */
	@Override
	public void publish(String title, String link) throws QueryException
		{
			// The link is stored in rss:description, not in a link attribute; both values are set
			// before push, which clears the item afterwards.
			this.resultItem.setAttribute("rss:title", title);
			this.resultItem.setAttribute("rss:description", link);
			push();
		}

  /** {@inheritDoc} */
  @Override
  public void setAttribute(String name, String value) throws QueryException
  	{this.resultItem.setAttribute(name, value);}

  /** {@inheritDoc} */
  @Override
  public Object getProperty(String name)
  	{return context.getVariable(name);}

  /** {@inheritDoc} */
  @Override
  public Object getPropertyValue(String name) throws QueryException
  	{return context.getVariableValue(name);}

  /** {@inheritDoc} */
  @Override
  public void setProperty(String name, Object value) throws QueryException
  	{context.setVariable(name, value);}

  /** {@inheritDoc} */
	@Override
	public RssValue[] selectItems(RssName operationName, RssValue filters) throws QueryException
		{
			OperationCall operation = new OperationCall(this.context, (String)context.operations.peek(), operationName);
			return selectItemsInternal(operation, filters, null);
		}

  /** {@inheritDoc} */
	@Override
	public RssValue[] selectItems(RssName operationName, RssValue filters, RssValue order) throws QueryException
		{
			OperationCall operation = new OperationCall(this.context, (String)context.operations.peek(), operationName);
			return selectItemsInternal(operation, filters, order);
		}

  /** {@inheritDoc} */
  @Override
  public RssCursor openCursor(RssName operationName, RssValue input) throws QueryException
  	{return new CursorImpl(this, operationName, input);}

  /** Clears the named element of the result item. */
  public void removeAttribute(String name) throws QueryException
  	{this.resultItem.clearElement(name);}

  private RssValue[] selectItemsInternal(OperationCall operation, RssValue filters, RssValue order) throws QueryException
  	{
  		RssItem filterItem = null;
  		RssItem orderItem = null;
  		RssItem parmsItem = null;
  		Vector records = null;
  		RssValue[] items = null;
  		// Filters and order are cast to ItemValue without a check, so they must be ItemValue
  		// instances; when null, null is passed to runSelect. The facade's parameters are forwarded
  		// whenever they are present.
  		if(filters != null)
  			{filterItem = ((ItemValue)filters).getItem();}
  		if(order != null)
  			{orderItem = ((ItemValue)order).getItem();}
  		if(this.parameters != null)
  			{parmsItem = this.parameters.getItem();}
  		records = this.context.runSelect(operation, filterItem, orderItem, parmsItem);
			// Each record becomes a new ItemValue in the same order; when there are no records,
			// the result is an empty array, not null.
			items = new RssValue[records.size()];
  		for(int index = 0; index < records.size(); index++)
  			{items[index] = new ItemValue((RssItem)records.get(index));}
  		return items;
  	}
	}
