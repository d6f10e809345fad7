package EvneVel;

/**
 * An error a procedure raises itself; the builder makes one with a number and a category, a
 * CodedException when it has a number.
 */
public class ProviderException extends QueryException
{
    public ProviderException(String message)
    {
        // One made directly always has the CORE category.
        super(ErrorCategory.CORE.name(), message);
    }

    /**
     * Builds an error from its message, number and category.
     */
    public static class Builder
    {
        private String message;
        /**
         * Zero unless code is called; build passes it on as it is.
         */
        private int code;
        /**
         * CORE unless category is called.
         */
        private ErrorCategory category = ErrorCategory.CORE;

        public Builder message(String message)
        {
            this.message = message;
            return this;
        }

        public Builder code(int code)
        {
            this.code = code;
            return this;
        }

        public Builder category(ErrorCategory category)
        {
            this.category = category;
            return this;
        }

        public QueryException build()
        {
            // ErrorFactory decides the kind of error from the category, code and message.
            return ErrorFactory.create(new ErrorInfo(category, code, message));
        }
    }
}
