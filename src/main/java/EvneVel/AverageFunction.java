/*
 * Returns the mean of numeric strings: they are summed as BigDecimal, divided by their count with
 * DECIMAL128 precision and formatted back to a string.
 */
package EvneVel;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageFunction implements ScalarFunction
{
	@Override
	public String average( String[] paramStrings, String[] patterns ) throws QueryException
	{
		BigDecimal sum = BigDecimal.ZERO;

		for( int i = 0; i < paramStrings.length; i++ )
		{
			sum = sum.add( Decimals.parse( paramStrings[i], BigDecimal.ZERO ) );
		}

		// With an empty array the divisor is zero, and BigDecimal.divide throws
		// ArithmeticException.
		return Decimals.format( sum.divide( BigDecimal.valueOf( paramStrings.length ), MathContext.DECIMAL128 ) );
	}
}
