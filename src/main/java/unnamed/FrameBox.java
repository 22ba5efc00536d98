package unnamed;

/** A box of an animation frame, placed on the screen. */
public class FrameBox extends Rect {
}
