import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MobilePet in the emulator, headless, from its descriptor, and plays it by key codes as a
 * user would. Each test class runs in a JVM of its own.
 */
public class Game
{
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	public MobilePet midlet;

	/**
	 * Starts the game and waits for the sound prompt. rms "memory" keeps the record store in
	 * memory; "file" keeps it under user.home, as the emulator's window does.
	 */
	public static Game start(String rms) throws Exception
	{
		var args = new String[] {"--rms", rms, "--propertiesjad", "MobilePet.jad", "--appclassloader", "system", "MobilePet"};
		var before = MIDletBridge.getCurrentMIDlet();
		new Thread(() -> Headless.main(args)).start();
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof MobilePet && MIDletBridge.getCurrentMIDlet() != before);
		var game = new Game();
		game.midlet = (MobilePet)MIDletBridge.getCurrentMIDlet();
		game.waitFor(SoundPromptCanvas.class);
		return game;
	}

	/** From the sound prompt: answers it, leaves the splash and waits for the pet screen. */
	public PetCanvas toPet(boolean sound) throws Exception
	{
		press(sound ? RIGHT_SOFT : LEFT_SOFT);
		waitFor(SceneCanvas.class);
		waitUntil(() -> current() != get(midlet, "timerScreen"));
		press(FIRE);
		return waitFor(PetCanvas.class);
	}

	/** From the sound prompt to a hatched pet named by the dialog (Girl, then Ok). */
	public PetModel hatchAndName(boolean sound) throws Exception
	{
		toPet(sound);
		hatch();
		waitUntil(() -> (Boolean)get(current(), "hatchReady"));
		press(RIGHT);
		press(DOWN);
		press(FIRE);
		return pet();
	}

	/** Moves the egg's start time back by its hatch time, as if the game had run that long. */
	public void hatch() throws Exception
	{
		set(pet(), "startTime", (Long)get(pet(), "startTime") - 2 * 60 * 1000L);
	}

	/** Moves a minigame's start time back past its 30 s and waits for its results. */
	public void endGame(String finishedField) throws Exception
	{
		var canvas = current();
		set(canvas, "startTime", (Long)get(canvas, "startTime") - 31 * 1000L);
		waitUntil(() -> (Boolean)get(canvas, finishedField));
	}

	/** From the pet screen, opens the main menu and selects the entry at index. */
	public void menu(int index) throws Exception
	{
		press(RIGHT_SOFT);
		select(index);
	}

	/** From the main menu, starts a minigame past its instructions and leaves it at once. */
	public void leaveEarly(int index, Class type) throws Exception
	{
		select(index);
		waitFor(type);
		press(FIRE);
		press(LEFT_SOFT);
		waitFor(PetMenuCanvas.class);
	}

	/** On the main menu, moves down to the entry at index and selects it. */
	public void select(int index) throws Exception
	{
		var menu = waitFor(PetMenuCanvas.class);
		while ((Integer)get(menu, "selected") != index)
			press(DOWN);
		press(RIGHT_SOFT);
	}

	public PetModel pet() { return (PetModel)get(midlet, "petModel"); }

	public GameResources resources() { return (GameResources)get(midlet, "context"); }

	/**
	 * The screen showing. Display.getDisplay is not called from here: made on this thread while
	 * the MIDlet makes its own, it could replace the MIDlet's Display.
	 */
	public Displayable current()
	{
		var access = display();
		return access == null ? null : access.getCurrent();
	}

	/** The emulator's side of the MIDlet's Display: keys go in here, as a user's keys do. */
	public DisplayAccess display() { return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess(); }

	public boolean ended() { return MIDletBridge.getCurrentMIDlet() != midlet; }

	public void press(int keyCode) throws Exception
	{
		tap(keyCode);
		Thread.sleep(100);
	}

	/** A key pressed and released, with no wait after it. */
	public void tap(int keyCode)
	{
		// One lookup: a key that ends the MIDlet takes its display access away before the release.
		var display = display();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	public <T> T waitFor(Class<T> type) throws Exception
	{
		waitUntil(() -> type.isInstance(current()));
		return type.cast(current());
	}

	public static void waitUntil(BooleanSupplier condition) throws Exception
	{
		for (var i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	public static Object get(Object object, String name)
	{
		try { return field(object, name).get(object); }
		catch (Exception e) { throw new RuntimeException(e); }
	}

	public static void set(Object object, String name, Object value) throws Exception
	{
		field(object, name).set(object, value);
	}

	/** A field of the object, or a static field where the object is a Class. */
	private static Field field(Object object, String name) throws Exception
	{
		for (Class type = object instanceof Class ? (Class)object : object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				var field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException(name);
	}
}
