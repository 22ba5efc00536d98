/*
 * Keeps a fixed number of slots, each playing one sound entry. addSound registers entries, play
 * opens a stream, sets up a looping clip and works out when playback should end, and isPlaying
 * answers from that end time rather than from the clip. The open, clip and timing steps all run in
 * play. stop and stopOthers close clips and mark slots idle.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * The sound bank. Entry clips are res/&lt;id&gt;.wav, played with javax.sound.sampled; a missing
 * clip is half a second of silence. Where no audio line opens, the bank keeps the same timing
 * silently: a one-shot plays for its clip's length, a loop until it is stopped.
 */
public class TouchButtonBar implements ButtonBar {
	/**
	 * Static, so after one failed clip every bank plays silently for the rest of the run.
	 */
	private static boolean noAudio;
	private final Map<Integer, int[]> entries = new HashMap<>();
	/**
	 * Per slot: the entry id, or -1 when idle; the end time in milliseconds; and the open clip.
	 */
	private final int[] playing;
	private final long[] until;
	private final Clip[] clips;
	private boolean enabled = true;

	public TouchButtonBar(GameScreen screen, int slots) {
		playing = new int[slots];
		until = new long[slots];
		clips = new Clip[slots];
		Arrays.fill(playing, -1);
	}

	/** loops -1 plays until stopped. */
	@Override
	public void addSound(int id, int resourceId, int loops, int priority) {
		// Adding the same id again replaces the entry.
		entries.put(id, new int[] { resourceId, loops });
	}

	@Override
	public boolean hasSound(int id) {
		return entries.containsKey(id);
	}

	/** Plays entry id on the slot, replacing what the slot played; nothing while disabled. */
	@Override
	public void play(int slot, int id) {
		int[] entry = entries.get(id);
		if (!enabled || entry == null) {
			return;
		}
		// The old clip is closed before the new one opens, so a slot never holds two.
		stop(slot);
		try (AudioInputStream sound = open(entry[0])) {
			// Length in milliseconds: the 4000-frame silence at 8000 frames per second gives 500.
			long length = (long) (sound.getFrameLength() * 1000 / sound.getFormat().getFrameRate());
			if (!noAudio) {
				try {
					Clip clip = AudioSystem.getClip();
					clip.open(sound);
					// Clip.loop(n) plays n + 1 times, so loops 3 becomes loop(2); loops 0 is
					// treated as 1 and plays once.
					clip.loop(entry[1] < 0 ? Clip.LOOP_CONTINUOUSLY : Math.max(entry[1], 1) - 1);
					clips[slot] = clip;
				} catch (Exception | LinkageError e) {
					// Any failure to get or open a clip turns audio off, but the slot below still
					// gets its timing.
					noAudio = true;
				}
			}
			playing[slot] = id;
			// A 500 ms clip with loops 3 ends 1500 ms from now; a looping entry never ends until
			// stopped.
			until[slot] = entry[1] < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + length * Math.max(entry[1], 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static AudioInputStream open(int resourceId) throws Exception {
		InputStream in = TouchButtonBar.class.getResourceAsStream("/res/" + resourceId + ".wav");
		if (in != null) {
			return AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		}
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		// 4000 zero bytes of 8-bit mono signed PCM are half a second of silence.
		return new AudioInputStream(new ByteArrayInputStream(new byte[4000]), format, 4000);
	}

	@Override
	public boolean isPlaying(int slot) {
		return playing[slot] >= 0 && System.currentTimeMillis() < until[slot];
	}

	/** Stops every slot that is not playing entry id; -1 stops them all. */
	@Override
	public void stopOthers(int id) {
		for (int slot = 0; slot < playing.length; slot++) {
			// Idle slots also hold -1, so stopOthers(-1) skips only slots with nothing to stop.
			if (playing[slot] != id) {
				stop(slot);
			}
		}
	}

	/** Disabling stops everything and ignores play until enabled again. */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stopOthers(-1);
		}
	}

	private void stop(int slot) {
		playing[slot] = -1;
		if (clips[slot] != null) {
			// Closing releases the audio line; the slot's clip reference is then cleared.
			clips[slot].close();
			clips[slot] = null;
		}
	}
}
