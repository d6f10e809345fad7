package EvneVel;

/**
 * A schema element that holds a single value.
 */
interface SchemaDefinition extends SchemaElement {}
