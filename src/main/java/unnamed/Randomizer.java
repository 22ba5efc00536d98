/*
 * A java.util.Random that adds nothing, so it draws exactly as Random does.
 */
package unnamed;

import java.util.Random;

public class Randomizer extends Random {
}
