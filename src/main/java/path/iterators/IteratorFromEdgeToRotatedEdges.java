/*
 * Declares a class in the iterators package with no fields or methods.
 */
package path.iterators;

public class IteratorFromEdgeToRotatedEdges
{
}
