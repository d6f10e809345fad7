package EvneVel;

/**
 * The result of an operation, as its executor builds it.
 */
public class OperationResult {
}
