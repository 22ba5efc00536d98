/*
 * A scene that keeps every Screen default, doing nothing on any call.
 */
package unnamed;

public class SubScene extends Screen {
}
