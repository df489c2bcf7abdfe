/*
 * Plays a frame animation read from a resource folder: loadResources reads the folder's anim.txt
 * lines, parseSettings turns them into a per-frame table of image index, delay, delay upper bound
 * and alignment, and the numbered PNG images are loaded. start launches a thread that sleeps each
 * frame's delay and advances currentFrame, wrapping to the loop frame, while callers read the
 * current frame's image and alignment through the getters. loadResources must finish before start
 * or any getter, since the table and images are null until then; purgeResources clears the thread
 * field, which ends the loop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame animation described by the anim.txt file and the numbered images of a
 * resource folder.
 */
public class PetAnimation implements Runnable {

	private GameResources context = null;
	private String folder = "/";
	private boolean paused = false;
	private int currentFrame = 0;
	private String[] animationLines;
	private int imageCount = 0;
	private int frameCount = 0;
	private Image[] images;
	private String message = "";
	/**
	 * One row per frame; the column fields below index its five entries.
	 */
	private int[][] frameSettings;
	private int columnCount = 5;
	private int imageColumn = 0;
	private int delayColumn = 1;
	private int verticalAlignColumn = 2;
	private int horizontalAlignColumn = 3;
	private int jitterColumn = 4;
	/**
	 * loopDelay is an extra pause after the last frame; loopFrame is where playback resumes.
	 */
	private int loopDelay = 0;
	private int loopFrame = 0;
	private Thread thread = null;

	public PetAnimation(GameResources context, String folder) {
		this.context = context;
		this.folder = folder;
	}

	public void loadResources() {
		if (context.debug) {
			context.log("PetAnimation.loadResources()", true);
		}
		animationLines = context.readLines(folder + "/anim.txt");
		parseSettings();
		images = new Image[imageCount];
		for (int i = 0; i < imageCount; i++) {
			images[i] = context.loadImage(folder + "/" + i + ".png");
		}
		if (context.debug) {
			context.log("PetAnimation.loadResources(): Resources loaded.", true);
		}
	}

	public void purgeResources() {
		if (context.debug) {
			context.log("PetAnimation.purgeResources()", true);
		}
		thread = null;
		animationLines = null;
		for (int i = 0; i < imageCount; i++) {
			images[i] = null;
		}
		images = null;
		frameSettings = null;
		if (context.collectGarbage)
			System.gc();
		if (context.debug) {
			context.log("PetAnimation.purgeResources(): Resources purged.",
					true);
		}
	}

	public void start() {
		// Each call rewinds and unpauses, but a new thread is created only when the field is null.
		paused = false;
		currentFrame = 0;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void run() {
		Thread t = Thread.currentThread();
		// The loop runs only while the thread field still refers to this thread; purgeResources
		// ends it by setting the field to null.
		while (thread == t) {
			try {
				// A delay range is set: sleep a random time within it
				if (frameSettings[currentFrame][jitterColumn] > 0) {
					// Example: a frame line with delay 200-500 stores 200 and 500, so this sleeps
					// 200 plus context.nextRandom(300).
					Thread
							.sleep(frameSettings[currentFrame][delayColumn]
									+ context
											.nextRandom(frameSettings[currentFrame][jitterColumn]
													- frameSettings[currentFrame][delayColumn]));
				} else {
					Thread.sleep(frameSettings[currentFrame][delayColumn]);
				}
				if (!paused) {
					// Example: frames=4 and loop_frame=1 play 0, 1, 2, 3, wait loopDelay, then 1,
					// 2, 3 again, so frame 0 plays once.
					if (currentFrame >= frameCount - 1) {
						if (loopDelay > 0) {
							Thread.sleep(loopDelay);
						}
						currentFrame = loopFrame;
					} else {
						currentFrame++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Image getCurrentImage() {
		// The image column picks the image, so several frames can reuse one image.
		return images[frameSettings[currentFrame][imageColumn]];
	}

	public int getVerticalAlign() {
		return frameSettings[currentFrame][verticalAlignColumn];
	}

	public int getHorizontalAlign() {
		return frameSettings[currentFrame][horizontalAlignColumn];
	}

	public String getMessage() {
		return message;
	}
	public void reset() {
		currentFrame = 0;
	}

	private void parseSettings() {
		try {
			// A missing key gives an empty string and parseInt throws; the catch below then skips
			// all later settings and frames.
			imageCount = Integer.parseInt(getSetting("images"));
			loopDelay = Integer.parseInt(getSetting("loop_delay"));
			loopFrame = Integer.parseInt(getSetting("loop_frame"));
			frameCount = Integer.parseInt(getSetting("frames"));
			message = getSetting("message");
			frameSettings = new int[frameCount][columnCount];
			int lineIndex = findLineIndex("frame_settings");
			for (int i = 0; i < frameCount; i++) {
				// Frame lines directly follow the frame_settings line. Example: "2, 100-300,
				// bottom, center" gives image 2, delay 100, upper bound 300, BOTTOM and HCENTER,
				// since any word other than top, bottom, left or right centres.
				String line = animationLines[lineIndex + 1 + i];
				String[] lineParts = TextRenderer.split(",", line);
				frameSettings[i][imageColumn] = Integer.parseInt(lineParts[0].trim());
				String delayString = lineParts[1].trim();
				if (delayString.indexOf("-") >= 0) {
					frameSettings[i][delayColumn] = Integer.parseInt(delayString.substring(0, delayString.indexOf("-")).trim());
					frameSettings[i][jitterColumn] = Integer.parseInt(delayString.substring(delayString.indexOf("-") + 1).trim());
				} else {
					frameSettings[i][delayColumn] = Integer.parseInt(lineParts[1].trim());
					frameSettings[i][jitterColumn] = 0;
				}

				if (lineParts[2].trim().equals("top")) {
					frameSettings[i][verticalAlignColumn] = Graphics.TOP;
				} else if (lineParts[2].trim().equals("bottom")) {
					frameSettings[i][verticalAlignColumn] = Graphics.BOTTOM;
				} else {
					frameSettings[i][verticalAlignColumn] = Graphics.VCENTER;
				}
				if (lineParts[3].trim().equals("left")) {
					frameSettings[i][horizontalAlignColumn] = Graphics.LEFT;
				} else if (lineParts[3].trim().equals("right")) {
					frameSettings[i][horizontalAlignColumn] = Graphics.RIGHT;
				} else {
					frameSettings[i][horizontalAlignColumn] = Graphics.HCENTER;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int findLineIndex(String key) {
		for (int i = 0; i < animationLines.length; i++) {
			// Both sides are lower-cased here, so the header match ignores case; getSetting
			// lower-cases only the key.
			if (animationLines[i].toLowerCase().trim().startsWith(
					key.toLowerCase())) {
				return i;
			}
		}
		return -1;
	}

	private String getSetting(String key) {
		for (int i = 0; i < animationLines.length; i++) {
			String line = animationLines[i].trim();
			if (line.startsWith(key.toLowerCase())) {
				// The value is the trimmed text after the first '='; the first matching line wins.
				int pos = line.indexOf("=");
				if (pos >= 0) {
					return line.substring(pos + 1).trim();
				}
			}
		}
		return "";
	}

	public String toString() {
		String s = "--- Resource " + folder + " --------\n";
		s += "images=" + imageCount + "\n";
		s += "loop_frame=" + loopFrame + "\n";
		s += "loop_delay=" + loopDelay + "\n";
		s += "frame_settings\n";
		for (int i = 0; i < frameSettings.length; i++) {
			for (int j = 0; j < frameSettings[i].length; j++) {
				if (j > 0) {
					s += ", ";
				}
				s += frameSettings[i][j];
			}
			s += "\n";
		}
		return s;
	}
}
