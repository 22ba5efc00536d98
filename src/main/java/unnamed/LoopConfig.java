/*
 * Holds frame delay and loop flags for a scene loop. copyFrom overwrites all six fields from
 * another config.
 */
package unnamed;

public class LoopConfig {
	public long frameDelay = 10L;
	public boolean fixedStep = false;
	public boolean vsync = true;
	public boolean smoothing = true;
	public boolean lowLatency = false;
	public boolean autoRepaint = true;

	void copyFrom(LoopConfig b) {
		this.frameDelay = b.frameDelay;
		this.fixedStep = b.fixedStep;
		this.vsync = b.vsync;
		this.smoothing = b.smoothing;
		this.lowLatency = b.lowLatency;
		this.autoRepaint = b.autoRepaint;
	}
}
