package EvneVel;

/**
 * A schema element made of components; a position past the last component gives null.
 */
interface ComplexSchemaElement extends SchemaElement
{
	SchemaElement getComponent(int index);

	/**
	 * Positions 0 up to this count less one hold components.
	 */
	int getComponentCount();
}
