package EvneVel;

public class NativeExecuteStatement extends QueryStatement {

   private String nativeStatement = null;

   public NativeExecuteStatement(QueryNode parent) {
      super(parent);
   }

   /**
    * Parses "NativeExecute <statement>" and keeps the token after the keyword as the native text.
    */
   public NativeExecuteStatement(Tokenizer tokens, QueryNode parent)
           throws Exception {
      super(parent);

      tokens.expect("NativeExecute");

      // This is the next token - if any
      Token t = tokens.nextToken();

      // Fail if the statement ends here
      if (t.isEmpty()) {
         // A bare keyword with nothing after it is a syntax error.
         throw SyntaxErrors.create("Expected a native statement after 'NativeExecute', but statement ended prematurely.");
      }

      // Set the native statement
      nativeStatement = t.text;

      // This command is now complete
      t = tokens.consumeToken();

      // After the native text only a delimiter or the end of input may follow.
      if (!tokens.atEnd() && !t.equals(Token.DELIMITER)) {
         throw SyntaxErrors.create("Unexpected token encountered: [{0}].", t.text);
      }
   }

   public String getNativeStatement() {
      return nativeStatement;
   }

   /**
    * Does nothing.
    *
    * @param scope an execution scope
    */
   @Override
   public void execute(ExecutionScope scope)
           throws Exception {
   }

   /**
    * Creates a copy of this statement.
    *
    * @return NativeExecuteStatement object
    */
   @Override
   public Object clone() {
      NativeExecuteStatement ee = new NativeExecuteStatement(null);
      ee.copyFrom(this);
      return ee;
   }

   // Copy the contents of another statement into this one
   @Override
   protected void copyFrom(QueryStatement evt) {
      super.copyFrom(evt);
      // The cast assumes the source is also a NativeExecuteStatement; any other type throws
      // ClassCastException.
      nativeStatement = ((NativeExecuteStatement) evt).getNativeStatement();
   }

}
