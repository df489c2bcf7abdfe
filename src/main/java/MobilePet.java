/*
 * Drives the game's screen flow: a caller picks a target stage by id, and a background loader
 * frees the other screens' resources, loads the target's and makes it current. switchStage records
 * the target in currentStage, puts the timer screen up and starts a thread on run(), which waits
 * for that screen to be showing before it works, so loading happens behind it. The first pass, the
 * loading stage, builds the pet model, the shared cloud background and the screens, then shows the
 * sound prompt. The show methods reuse a screen whose images are still loaded and go through the
 * loader only when isPurged says they were released.
 */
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
	/**
	 * Stage ids, assigned 0 to 11 in constructorMainApp; run() tells stages apart only by
	 * comparing currentStage with these fields, so each value must stay distinct.
	 */
	private int stageLoading;
	private int stagePetCanvas;
	private int stageFeed;
	private int stageFlight;
	private int stageStrength;
	private int stageDiscipline;
	private int stageShop;
	private int stageUnused7;
	private int stageMenu;
	private int stagePetInfo;
	private int stageHelp;
	private int stageUnused11;

	/**
	 * Target of the next loader pass; switchStage writes it on the calling thread just before the
	 * loader thread starts, and run() then reads it.
	 */
	private int currentStage;

	private GameResources context;
	private SceneCanvas splashScreen;
	public SceneCanvas timerScreen;
	private PetModel petModel;

	private PetCanvas petCanvas;
	private PetInfoCanvas petInfoScreen;
	private PetMenuCanvas menuScreen;
	private FeedGameCanvas feedScreen;
	private FlightGameCanvas flightScreen;
	private StrengthCanvas strengthScreen;
	private DisciplineGameCanvas disciplineScreen;
	private ShopCanvas shopScreen;
	private CloudBackground clouds;
	private HelpCanvas helpScreen;

	private SoundPromptCanvas soundPrompt;

	public void run() {
		// setCurrent may take effect later than the call, so the loader polls every 50 ms until
		// the timer screen is really current; the heavy loading below then runs while that screen
		// is showing.
		while (context.display.getCurrent() != timerScreen) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		if (currentStage == stageLoading) {
			context.loadResources();
			petModel = new PetModel(context);
			// loadState runs before start, so the model's thread begins from whatever state was
			// loaded.
			petModel.loadState();
			petModel.start();

			splashScreen = new SceneCanvas("/splash.png", this, true);
			splashScreen.setBackgroundColor(0x99CCFF);

			soundPrompt = new SoundPromptCanvas(this, context);
			soundPrompt.loadResources();
			soundPrompt.setBackgroundColor(0x99CCFF);

			// One cloud background, sized to the splash screen, is shared by the splash, shop,
			// menu, pet info and help screens.
			clouds = new CloudBackground(splashScreen.getWidth(),
					splashScreen.getHeight(), context);
			clouds.loadImages();
			splashScreen.setScene(clouds);
			soundPrompt.setScene(clouds);

			petInfoScreen = new PetInfoCanvas(this, petModel, context);
			menuScreen = new PetMenuCanvas(this, petModel, context);
			petCanvas = new PetCanvas(this, petModel, context);
			feedScreen = new FeedGameCanvas(this, petModel, context);
			flightScreen = new FlightGameCanvas(this, petModel, context);
			strengthScreen = new StrengthCanvas(this, petModel, context);
			disciplineScreen = new DisciplineGameCanvas(this, petModel, context);
			shopScreen = new ShopCanvas(this, petModel, context);
			helpScreen = new HelpCanvas(this, petModel, context);

			// Every screen now exists; the sound prompt is shown first, with the cloud background
			// it shares with the splash screen.
			context.display.setCurrent(soundPrompt);
		} else if (currentStage == stagePetCanvas) {
			// The splash screen and sound prompt exist only after the loading stage; they are
			// freed once and set to null, so later entries into the pet stage skip this block.
			if (splashScreen != null) {
				splashScreen.release();
				soundPrompt.purgeResources();
				clouds.unloadImages();
				soundPrompt = null;
				splashScreen = null;
				if (context.collectGarbage) {
					System.gc();
				}
			}

			// Every other screen is released before the pet canvas loads, so mainly this stage's
			// images stay in memory; stagePetCanvas matches no minigame id, so
			// releaseMinigamesExcept frees all four.
			menuScreen.purgeResources();
			petInfoScreen.purgeResources();
			clouds.unloadImages();
			shopScreen.purgeResources();
			releaseMinigamesExcept(currentStage);
			helpScreen.purgeResources();

			// Images first, then reset rewinds any animation kept from before, then start launches
			// the repaint thread that loads the animation for the pet's current state.
			petCanvas.loadResources();
			petCanvas.reset();
			petCanvas.start();
			context.display.setCurrent(petCanvas);
		} else if (currentStage == stageStrength || currentStage == stageFlight
				|| currentStage == stageFeed || currentStage == stageDiscipline) {
			// releaseMinigamesExcept skips the chosen minigame, so only its resources survive;
			// each branch below then loads, rewinds and starts it before showing it.
			menuScreen.purgeResources();
			petInfoScreen.purgeResources();
			clouds.unloadImages();
			shopScreen.purgeResources();
			petCanvas.purgeResources();
			helpScreen.purgeResources();
			releaseMinigamesExcept(currentStage);

			if (currentStage == stageStrength) {
				strengthScreen.loadResources();
				strengthScreen.reset();
				strengthScreen.start();
				context.display.setCurrent(strengthScreen);
			} else if (currentStage == stageFlight) {
				flightScreen.loadResources();
				flightScreen.reset();
				flightScreen.start();
				context.display.setCurrent(flightScreen);
			} else if (currentStage == stageFeed) {
				feedScreen.loadResources();
				feedScreen.reset();
				feedScreen.start();
				context.display.setCurrent(feedScreen);
			} else if (currentStage == stageDiscipline) {
				disciplineScreen.loadResources();
				disciplineScreen.reset();
				disciplineScreen.start();
				context.display.setCurrent(disciplineScreen);
			}
		} else if (currentStage == stageShop) {
			menuScreen.purgeResources();
			petInfoScreen.purgeResources();
			petCanvas.purgeResources();
			releaseMinigamesExcept(currentStage);
			helpScreen.purgeResources();

			// The pet and minigame stages unload the clouds, so they are reloaded only after such
			// a stage; the shop, menu, info and help stages leave them loaded for each other.
			if (clouds.isImagesUnloaded()) {
				clouds.loadImages();
			}

			shopScreen.loadResources();
			shopScreen.setScene(clouds);

			context.display.setCurrent(shopScreen);
		} else if (currentStage == stageMenu || currentStage == stagePetInfo) {
			petCanvas.purgeResources();
			shopScreen.purgeResources();
			releaseMinigamesExcept(currentStage);
			helpScreen.purgeResources();

			if (clouds.isImagesUnloaded()) {
				clouds.loadImages();
			}

			// The menu and pet info screens release each other, so at most one of them holds images.
			if (currentStage == stagePetInfo) {
				menuScreen.purgeResources();
				petInfoScreen.loadResources();
				petInfoScreen.setParentScene(clouds);
				context.display.setCurrent(petInfoScreen);
			} else {
				petInfoScreen.purgeResources();
				menuScreen.loadResources();
				menuScreen.setClouds(clouds);
				context.display.setCurrent(menuScreen);
			}
		} else if (currentStage == stageHelp) {
			petCanvas.purgeResources();
			shopScreen.purgeResources();
			releaseMinigamesExcept(currentStage);
			menuScreen.purgeResources();
			petInfoScreen.purgeResources();

			if (clouds.isImagesUnloaded()) {
				clouds.loadImages();
			}
			helpScreen.loadResources();
			helpScreen.setSelectedIndex(0);
			helpScreen.setScene(clouds);
			context.display.setCurrent(helpScreen);
		}
	}

	public void switchStage(int stageId) {
		System.out.println("Starting loading stage: " + stageId);
		// The timer screen goes up first because run() waits for it before doing any work.
		currentStage = stageId;
		context.display.setCurrent(timerScreen);
		new Thread(this).start();
	}

	/**
	 * Releases every minigame except the one for stageId. Any non-minigame stage id releases all
	 * four.
	 */
	public void releaseMinigamesExcept(int stageId) {
		if (stageId != stageFlight) {
			flightScreen.purgeResources();
		}
		if (stageId != stageFeed) {
			feedScreen.purgeResources();
		}
		if (stageId != stageStrength) {
			strengthScreen.purgeResources();
		}
		if (stageId != stageDiscipline) {
			disciplineScreen.purgeResources();
		}
	}

	/**
	 * While the menu's images are loaded it is shown at once; after a purge a loader pass reloads
	 * them behind the timer screen. The other show methods follow the same pattern.
	 */
	public void showMenuScreen() {
		if (menuScreen.isPurged()) {
			switchStage(stageMenu);
		} else {
			context.display.setCurrent(menuScreen);
		}
	}

	public void showPetCanvas() {
		if (petCanvas.isPurged()) {
			switchStage(stagePetCanvas);
		} else {
			context.display.setCurrent(petCanvas);
		}
	}

	public void showPetInfoScreen() {
		if (petInfoScreen.isPurged()) {
			switchStage(stagePetInfo);
		} else {
			context.display.setCurrent(petInfoScreen);
		}
	}

	public void showHelpScreen() {
		if (helpScreen.isPurged()) {
			switchStage(stageHelp);
		} else {
			context.display.setCurrent(helpScreen);
		}
	}

	/**
	 * Unlike the menu-type screens, a loaded minigame is restarted with start() before it is shown
	 * again.
	 */
	public void showFeedScreen() {
		if (feedScreen.isPurged()) {
			switchStage(stageFeed);
		} else {
			feedScreen.start();
			context.display.setCurrent(feedScreen);
		}
	}

	public void showFlightScreen() {
		if (flightScreen.isPurged()) {
			switchStage(stageFlight);
		} else {
			flightScreen.start();
			context.display.setCurrent(flightScreen);
		}
	}

	public void showStrengthScreen() {
		if (strengthScreen.isPurged()) {
			switchStage(stageStrength);
		} else {
			strengthScreen.start();
			context.display.setCurrent(strengthScreen);
		}
	}

	public void showDisciplineScreen() {
		if (disciplineScreen.isPurged()) {
			switchStage(stageDiscipline);
		} else {
			disciplineScreen.start();
			context.display.setCurrent(disciplineScreen);
		}
	}

	public void showShopScreen() {
		if (shopScreen.isPurged()) {
			switchStage(stageShop);
		} else {
			context.display.setCurrent(shopScreen);
		}
	}

	/**
	 * The pet's state is saved before showExitAd stops and releases the model.
	 */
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
			// A second startApp while the first start-up pass is in progress returns here.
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
		// The model's thread and the pet canvas's repaint thread are both stopped before the model
		// is released.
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
		// Pausing does nothing while the static startMainApp flag checked here is false.
		if (!VservManager.startMainApp) {
			return;
		} else {
			pauseMainApp();
		}
	}

	public void pauseMainApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		destroyMainApp(unconditional);
	}

	public void destroyMainApp(boolean unconditional) throws MIDletStateChangeException {
		// Until the loader has built the pet screen there is no pet to save or stop.
		if (petCanvas != null) saveAndExit();
	}

	/* new Vserv code ends */

	public void constructorMainApp() {
		stageLoading = 0;
		stagePetCanvas = 1;
		stageFeed = 2;
		stageFlight = 3;
		stageStrength = 4;
		stageDiscipline = 5;
		stageShop = 6;
		stageUnused7 = 7;
		stageMenu = 8;
		stagePetInfo = 9;
		stageHelp = 10;
		stageUnused11 = 11;
		currentStage = 0;

		Bootstrap.init(this);

		context = new GameResources();
		context.display = Display.getDisplay(this);

		// The timer screen is created and shown before the loader thread starts, because run()
		// spins until it is current.
		timerScreen = new SceneCanvas("/timer/0.png", this, true);
		timerScreen.setBackgroundColor(0x99CCFF);
		context.display.setCurrent(timerScreen);
		// stageLoading makes this first pass build every screen.
		currentStage = stageLoading;
		new Thread(this).start();
	}

	public void showSplashScreen() {
		context.playSound("duck");
		context.display.setCurrent(splashScreen);
	}

	/**
	 * Only the splash screen triggers a transition, to the pet stage; calls from any other canvas
	 * are ignored.
	 */
	public void attach(Canvas parentCanvas) {
		if (parentCanvas == splashScreen) {
			switchStage(stagePetCanvas);
		}
	}

}
