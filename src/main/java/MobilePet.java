import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This is the main class. It switches between the game's screens, loading the
 * resources of each stage on a background thread.
 */
public class MobilePet extends MIDlet implements Runnable, CanvasCallback {
	private int stageLoading;
	private int stagePetCanvas;
	private int stageBath;
	private int stageSleep;
	private int stageWalk;
	private int stagePlay;
	private int stageStatus;
	private int stageUnused7;
	private int stageFood;
	private int stageToy;
	private int stageOptions;
	private int stageUnused11;

	private int currentStage;

	private GameResources context;
	private SceneCanvas splashScreen;
	public SceneCanvas timerScreen;
	private PetModel petModel;

	private PetCanvas petCanvas;
	private PetInfoCanvas toyScreen;
	private PetMenuCanvas foodScreen;
	private FeedGameCanvas bathScreen;
	private FlightGameCanvas sleepScreen;
	private StrengthCanvas walkScreen;
	private DisciplineGameCanvas playScreen;
	private ShopCanvas statusScreen;
	private CloudBackground progressOverlay;
	private HelpCanvas optionsScreen;

	private SoundPromptCanvas splashOverlay;

	/**
	 * Runs on a fresh thread for each stage switch. Each branch frees the other screens' resources
	 * before loading its own, so only one screen's images are held at a time.
	 */
	public void run() {
		// Display.setCurrent may take effect later, so loading waits, polling every 50 ms, until
		// the timer screen is really showing.
		while (context.display.getCurrent() != timerScreen) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		// The loading stage builds the model and every screen once. Every other branch assumes
		// these fields are non-null.
		if (currentStage == stageLoading) {
			context.loadResources();
			petModel = new PetModel(context);
			petModel.loadState();
			petModel.start();

			splashScreen = new SceneCanvas("/splash.png", this, true);
			splashScreen.setBackgroundColor(0x99CCFF);

			splashOverlay = new SoundPromptCanvas(this, context);
			splashOverlay.loadResources();
			splashOverlay.setBackgroundColor(0x99CCFF);

			// One cloud background, sized to the splash screen, is shared by the splash, status,
			// food, toy and options screens.
			progressOverlay = new CloudBackground(splashScreen.getWidth(),
					splashScreen.getHeight(), context);
			progressOverlay.loadImages();
			splashScreen.setScene(progressOverlay);
			splashOverlay.setScreen(progressOverlay);

			toyScreen = new PetInfoCanvas(this, petModel, context);
			foodScreen = new PetMenuCanvas(this, petModel, context);
			petCanvas = new PetCanvas(this, petModel, context);
			bathScreen = new FeedGameCanvas(this, petModel, context);
			sleepScreen = new FlightGameCanvas(this, petModel, context);
			walkScreen = new StrengthCanvas(this, petModel, context);
			playScreen = new DisciplineGameCanvas(this, petModel, context);
			statusScreen = new ShopCanvas(this, petModel, context);
			optionsScreen = new HelpCanvas(this, petModel, context);

			context.display.setCurrent(splashOverlay);
		} else if (currentStage == stagePetCanvas) {
			// splashScreen is non-null only on the first switch away from the splash, so the
			// splash is freed once.
			if (splashScreen != null) {
				splashScreen.release();
				splashOverlay.unloadResources();
				progressOverlay.unloadImages();
				splashOverlay = null;
				splashScreen = null;
				if (context.collectGarbage) {
					System.gc();
				}
			}

			foodScreen.releaseResources();
			toyScreen.releaseResources();
			// Later stages reload the shared clouds when isImagesUnloaded() is true.
			progressOverlay.unloadImages();
			statusScreen.unloadResources();
			// No minigame matches this stage, so all four minigames are released.
			releaseAnimationsExcept(currentStage);
			optionsScreen.unloadResources();

			petCanvas.loadResources();
			petCanvas.reset();
			petCanvas.start();
			context.display.setCurrent(petCanvas);
		} else if (currentStage == stageWalk || currentStage == stageSleep
				|| currentStage == stageBath || currentStage == stagePlay) {
			foodScreen.releaseResources();
			toyScreen.releaseResources();
			progressOverlay.unloadImages();
			statusScreen.unloadResources();
			petCanvas.purgeResources();
			optionsScreen.unloadResources();
			releaseAnimationsExcept(currentStage);

			if (currentStage == stageWalk) {
				walkScreen.loadResources();
				walkScreen.reset();
				walkScreen.start();
				context.display.setCurrent(walkScreen);
			} else if (currentStage == stageSleep) {
				sleepScreen.loadResources();
				sleepScreen.reset();
				sleepScreen.start();
				context.display.setCurrent(sleepScreen);
			} else if (currentStage == stageBath) {
				bathScreen.loadImages();
				bathScreen.reset();
				bathScreen.start();
				context.display.setCurrent(bathScreen);
			} else if (currentStage == stagePlay) {
				playScreen.loadResources();
				playScreen.reset();
				playScreen.start();
				context.display.setCurrent(playScreen);
			}
		} else if (currentStage == stageStatus) {
			foodScreen.releaseResources();
			toyScreen.releaseResources();
			petCanvas.purgeResources();
			releaseAnimationsExcept(currentStage);
			optionsScreen.unloadResources();

			// The pet canvas or a minigame stage may have unloaded the shared clouds; reload them
			// before handing them to this screen.
			if (progressOverlay.isImagesUnloaded()) {
				progressOverlay.loadImages();
			}

			statusScreen.loadResources();
			statusScreen.setScreen(progressOverlay);

			context.display.setCurrent(statusScreen);
		} else if (currentStage == stageFood || currentStage == stageToy) {
			petCanvas.purgeResources();
			statusScreen.unloadResources();
			releaseAnimationsExcept(currentStage);
			optionsScreen.unloadResources();

			if (progressOverlay.isImagesUnloaded()) {
				progressOverlay.loadImages();
			}

			// The food and toy screens release each other, so at most one of them holds images.
			if (currentStage == stageToy) {
				foodScreen.releaseResources();
				toyScreen.loadImages();
				toyScreen.setParentScene(progressOverlay);
				context.display.setCurrent(toyScreen);
			} else {
				toyScreen.releaseResources();
				foodScreen.loadResources();
				foodScreen.setClouds(progressOverlay);
				context.display.setCurrent(foodScreen);
			}
		} else if (currentStage == stageOptions) {
			petCanvas.purgeResources();
			statusScreen.unloadResources();
			releaseAnimationsExcept(currentStage);
			foodScreen.releaseResources();
			toyScreen.releaseResources();

			if (progressOverlay.isImagesUnloaded()) {
				progressOverlay.loadImages();
			}
			optionsScreen.loadResources();
			optionsScreen.setSelectedIndex(0);
			optionsScreen.setGameScreen(progressOverlay);
			context.display.setCurrent(optionsScreen);
		}
	}

	/**
	 * Shows the timer screen, then loads on a new thread. run() reads currentStage from the field,
	 * so the id must be set before the thread starts.
	 */
	public void switchStage(int stageId) {
		System.out.println("Starting loading stage: " + stageId);
		currentStage = stageId;
		context.display.setCurrent(timerScreen);
		new Thread(this).start();
	}

	/**
	 * Releases every minigame except the one for st. Any non-minigame stage id releases all four.
	 */
	public void releaseAnimationsExcept(int st) {
		if (st != stageSleep) {
			sleepScreen.purgeResources();
		}
		if (st != stageBath) {
			bathScreen.releaseResources();
		}
		if (st != stageWalk) {
			walkScreen.unloadResources();
		}
		if (st != stagePlay) {
			playScreen.purgeResources();
		}
	}

	/**
	 * A screen whose resources were purged goes through a loading stage. Otherwise it is shown
	 * directly.
	 */
	public void showFoodScreen() {
		if (foodScreen.isResourcesPurged()) {
			switchStage(stageFood);
		} else {
			context.display.setCurrent(foodScreen);
		}
	}

	public void showPetCanvas() {
		if (petCanvas.isPurged()) {
			switchStage(stagePetCanvas);
		} else {
			context.display.setCurrent(petCanvas);
		}
	}

	public void showToyScreen() {
		if (toyScreen.isResourcesPurged()) {
			switchStage(stageToy);
		} else {
			context.display.setCurrent(toyScreen);
		}
	}

	public void showOptionsScreen() {
		if (optionsScreen.isPurged()) {
			switchStage(stageOptions);
		} else {
			context.display.setCurrent(optionsScreen);
		}
	}

	public void showBathScreen() {
		if (bathScreen.isResourcesPurged()) {
			switchStage(stageBath);
		} else {
			// Minigames also restart their thread, since leaving them may have stopped it.
			bathScreen.start();
			context.display.setCurrent(bathScreen);
		}
	}

	public void showSleepScreen() {
		if (sleepScreen.isPurged()) {
			switchStage(stageSleep);
		} else {
			sleepScreen.start();
			context.display.setCurrent(sleepScreen);
		}
	}

	public void showWalkScreen() {
		if (walkScreen.isUnloaded()) {
			switchStage(stageWalk);
		} else {
			walkScreen.start();
			context.display.setCurrent(walkScreen);
		}
	}

	public void showPlayScreen() {
		if (playScreen.isPurged()) {
			switchStage(stagePlay);
		} else {
			playScreen.start();
			context.display.setCurrent(playScreen);
		}
	}

	public void showStatusScreen() {
		if (statusScreen.isUnloaded()) {
			switchStage(stageStatus);
		} else {
			context.display.setCurrent(statusScreen);
		}
	}

	public void saveAndExit() {
		petModel.saveState();
		showExitAd();
	}

	/* new Vserv code starts */
	static Hashtable configHashTable;
	static boolean isStartInstanceRunning;

	protected void startApp() {
		if (VservManager.startMainApp) {
			startMainApp();
		} else {
			// Later startApp calls return early until the manager's startMainApp flag is set;
			// nothing here clears this guard.
			if (isStartInstanceRunning) {
				return;
			}
			isStartInstanceRunning = true;
			String newApp = "YOUR_VSERV_APP_ID";
			configHashTable = new Hashtable();
			configHashTable.put("appId", newApp);
			configHashTable.put("viewMandatory", "true");
			new VservManager(this, configHashTable).showAtStart();
		}
	}

	public void startMainApp() {
	}

	public void showExitAd() {
		// Stops the model and pet canvas threads and releases the model before the exit screen.
		// saveAndExit saves first.
		petModel.stop();
		petCanvas.stop();
		petModel.release();
		String newApp = "YOUR_VSERV_APP_ID";
		configHashTable = new Hashtable();
		configHashTable.put("appId", newApp);
		configHashTable.put("viewMandatory", "true");
		new VservManager(this, configHashTable).showAtEnd();
	}

	public void pauseApp() {
		if (!VservManager.startMainApp) {
			return;
		} else {
			pauseMainApp();
		}
	}

	public void pauseMainApp() {
	}

	public void destroyApp(boolean arg0) throws MIDletStateChangeException {
		destroyMainApp(arg0);
	}

	public void destroyMainApp(boolean arg0) throws MIDletStateChangeException {
		// Until the loader has built the pet screen there is no pet to save or stop.
		if (petCanvas != null) saveAndExit();
	}

	/* new Vserv code ends */

	public void constructorMainApp() {
		// run() tells stages apart only by these values, so they must stay distinct. Stages 7 and
		// 11 have no branch in run().
		stageLoading = 0;
		stagePetCanvas = 1;
		stageBath = 2;
		stageSleep = 3;
		stageWalk = 4;
		stagePlay = 5;
		stageStatus = 6;
		stageUnused7 = 7;
		stageFood = 8;
		stageToy = 9;
		stageOptions = 10;
		stageUnused11 = 11;
		currentStage = 0;

		Bootstrap.init(this);

		context = new GameResources();
		context.display = Display.getDisplay(this);

		// The timer screen must exist and be set current before the loader starts, or run() never
		// leaves its wait loop.
		timerScreen = new SceneCanvas("/timer/0.png", this, true);
		timerScreen.setBackgroundColor(0x99CCFF);
		context.display.setCurrent(timerScreen);
		currentStage = stageLoading;
		new Thread(this).start();
	}

	public void showSplashScreen() {
		context.playSound("duck");
		context.display.setCurrent(splashScreen);
	}

	/**
	 * Only the splash screen's callback advances to the pet; other canvases are ignored.
	 */
	public void attach(Canvas parentCanvas) {
		if (parentCanvas == splashScreen) {
			switchStage(stagePetCanvas);
		}
	}

}
