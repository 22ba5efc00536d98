/*
 * A Screen subclass with no members of its own.
 */
package unnamed;

public class ExtraScene extends Screen {
}
