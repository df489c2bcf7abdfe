/*
 * Holds assets and services shared across screens: option flags, the display, panel images, two
 * bitmap fonts, the shop catalogue, the sound table, a random source and a text log.
 * loadResources() must run before the fonts, panel images, shop list or sound player are used.
 * Sounds are looked up by a case-insensitive substring of their path in soundFiles, and the MIME
 * type comes from soundTypes at the same index, so the two arrays must stay parallel and in the
 * same order.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameResources {

	public boolean altKeys = false;
	public boolean collectGarbage = true;
	public boolean debug = false;
	
	public String congratsTitle = "Congratulations!!";
	public String newPetMessage = "You have a new pet, select its gender and name below.";
	
	public Display display = null;
	
	// UI
	public Image panelImage = null;
	public Image panelSmallImage = null;
	public TextRenderer cartoonFont = null;
	public TextRenderer outlineFont = null;
	
	// Shop
	public Vector shopItems;
	
	// Sound
	public boolean soundEnabled = true;
	public SoundPlayer audioPlayer;	
	public String[] soundFiles = new String[] {
			"/sounds/duck.amr",
			"/sounds/fanfare.amr",
			"/sounds/cashreg.amr",
			"/sounds/click.amr",
			"/sounds/chime_up.amr",
			"/sounds/start.amr",
			"/sounds/gulp.mid",
			"/sounds/quack2.amr",
			"/sounds/slam.mid",
			"/sounds/hit.mid",
			"/sounds/dot.mid" };
	public String[] soundTypes = new String[] {
			"audio/amr-wb",
			"audio/amr-wb",
			"audio/amr-wb",
			"audio/amr-wb",
			"audio/amr-wb",
			"audio/amr-wb",
			"audio/midi",
			"audio/amr-wb",
			"audio/midi",
			"audio/midi",
			"audio/midi" };

	private Random random = new Random();
	public StringBuffer log = new StringBuffer();
	private Runtime runtime = Runtime.getRuntime();
	
	/**************************************************************************
	 * Public Interface
	 *************************************************************************/
	public int nextRandom (int maxValue) {
		if (maxValue == 0) {
			System.out.println ("Sanity check " + maxValue);
			return 0;
		}
		return Math.abs (random.nextInt() % maxValue);				        	      
	}

	public void loadResources () {
		if (debug) log ("GameResources.loadResources()", true);
		audioPlayer = new SoundPlayer();
		panelImage = loadImage ("/panel.png");
		panelSmallImage = loadImage ("/panel_small.png");
		cartoonFont = new TextRenderer ("/fonts/cartoon");
		outlineFont = new TextRenderer ("/fonts/pxlhgr_outline");
		
		// Read in the shop items
		this.shopItems = new Vector();
		// A record is five consecutive lines: text, text, an integer, the word "multiple" or not,
		// and up to five comma-separated integers. After i += 5 and the loop's i++, the line
		// following each record is skipped unread, so records are expected to have one separator
		// line between them. Comments and blanks are skipped only where a record would start.
		String[] lines = readLines ("/shop/items.txt");
		for (int i = 0; i < lines.length; i++) {
			ShopItem item;
			// Ignore comments and blank lines
			if (lines [i].trim().length() == 0) continue;
			if (lines [i].startsWith ("#")) continue;
			item = new ShopItem (
					lines [i].trim(),
					lines [i + 1].trim(),
					Integer.parseInt (lines [i + 2].trim()),
					lines [i + 3].trim().equals ("multiple"));
			String[] strValues = TextRenderer.split (",", lines [i + 4].trim());
			// Fewer than five values leave the remaining effects at 0.
			int[] intValues = new int [5];
			for (int j = 0; j < strValues.length; j++) {
				intValues [j] = Integer.parseInt (strValues [j].trim());
			}
			item.setEffects (intValues [0], intValues [1], intValues [2], intValues [3], intValues [4]);
			shopItems.addElement (item);
			i += 5; 
		}
		
		if (debug) log ("Resources loaded.", true);
	}
	
	public Image loadImage (String filename) {
		Image img = null;
		try {
			img = Image.createImage (filename);
		} catch (Exception e) {
			System.out.println ("Unable to load image: " + filename);
		}
		return img;
	}
	
	/**
	 * Each byte becomes one char, so the file is read one character per byte. A missing resource
	 * yields the split of an empty string.
	 */
	public String[] readLines (String filename) {
        StringBuffer txt = new StringBuffer();
        try {
        	InputStream is = null;
        	if ((is = this.getClass().getResourceAsStream (filename)) != null) {
				int b;
				while ((b = is.read()) != -1) {
					txt.append ((char) b);
	       		}
	        	is.close(); 
            }   	
        } catch (Exception e) {
        	System.out.println (e.toString());
        }
        return TextRenderer.split ("\n", txt.toString());
	}
		
	public void drawBottomLeft (Graphics g, Canvas canvas, String text) {
		cartoonFont.drawString (g, text, 5, canvas.getHeight() - cartoonFont.getHeight() - 5);
	}

	public void drawBottomRight (Graphics g, Canvas canvas, String text) {
		cartoonFont.drawString (g, text, canvas.getWidth() - 5 - cartoonFont.stringWidth (text), canvas.getHeight() - cartoonFont.getHeight() - 5);

	}
		
    /**
     * The memory suffix is a percentage; 300000 free of 1000000 total adds "30% free". Messages
     * also accumulate in the log buffer.
     */
    public void log (String message, boolean addMemoryInfo) {
    	if (addMemoryInfo) {
    		long free = runtime.freeMemory();
    		long total = runtime.totalMemory();
    		if (total > 0) {
		    	message += " (" + free + "/" + total + "  " + (free * 100 / total) + "% free)";
    		}
    	}
    	System.out.println (message);
    	log.append (message);
    	log.append ("\n");
	}
    
    /**************************************************************************
     * Sound
     *************************************************************************/
    public void playSound (String name) {
    	if (!soundEnabled) return;
        for (int i = 0; i < soundFiles.length; i++) {
    		if (soundFiles [i].toLowerCase().indexOf (name.toLowerCase().trim()) >= 0) {
    			playSoundAt (i);
    			return;
    		}
    	}
    	System.out.println ("Unable to play " + name);
    }		
	/**
	 * Errors from the player are swallowed, so a failed sound is silent.
	 */
	public void playSoundAt (int index) {
		if (!soundEnabled) return;
		try {
			audioPlayer.play (soundFiles [index], soundTypes [index]);
		} catch (Exception e) {
		}
	}
    /**
     * Uses the same first-match lookup as playSound.
     */
    public void cacheSound (String name) {
    	if (!soundEnabled) return;
    	for (int i = 0; i < soundFiles.length; i++) {
    		if (soundFiles [i].toLowerCase().indexOf (name.toLowerCase().trim()) >= 0) {
    			cacheSoundAt (i);
    			return;
    		}
    	}
    	System.out.println ("Unable to cache " + name);
    }
	public void cacheSoundAt (int index) {
		if (!soundEnabled) return;
		try {
			audioPlayer.cache (soundFiles [index], soundTypes [index]);
		} catch (Exception e) {
		}
	}
	
}
