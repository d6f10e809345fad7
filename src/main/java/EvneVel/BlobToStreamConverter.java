/*
 * Converts a JDBC Blob to its binary stream and passes null and non-Blob values through unchanged;
 * failures are rethrown as QueryException with the original message.
 */
package EvneVel;

import java.sql.Blob;

class BlobToStreamConverter implements ValueConverter
{

	/* (non-Javadoc)
	 * @see ValueConverter#convert(java.lang.Object, ConversionContext)
	 */
	@Override
	public Object convert( Object value, ConversionContext context ) throws Exception
	{
		if( value == null )
		{
			return null;
		}

		try
		{
			if( value instanceof Blob )
			{
				Blob b = ( Blob )value;
				return b.getBinaryStream();
			}

			return value;
		}
		catch( Exception e )
		{
			throw new QueryException( "Blob2BinaryStreamCast", e.getMessage() );
		}
	}
}
