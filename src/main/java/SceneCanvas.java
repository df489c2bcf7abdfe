/*
 * Shows a centred image over either a scrolling CloudBackground or a solid colour, and hands
 * itself to the listener on any key. While a scene is set, showing the canvas starts a thread that
 * scrolls the scene and repaints about every 50 ms; hiding the canvas stops it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneCanvas extends Canvas implements Runnable {
    private int backgroundColor = 0xffffff;
    private Image backgroundImage = null;
    private CanvasCallback listener = null;
    private CloudBackground scene = null;
    public Thread thread = null;
    public SceneCanvas (String background, CanvasCallback listener, boolean fullscreen) {
		this.setFullScreenMode (fullscreen);
        this.listener = listener;
        // On a load failure the image stays null and paint simply skips it.
        try { backgroundImage = Image.createImage (background); } catch (Exception ex) {}
    }

    public void setBackgroundColor (int color) {
        this.backgroundColor = color;
    }
    public void setScene (CloudBackground scene) {
        this.scene = scene;
    }
    public void release() {
        this.backgroundImage = null;
        this.listener = null;
        System.gc();
    }    
    public void paint (Graphics g) {
		if (scene != null) {
			scene.paint (g);
        } else {
        	g.setColor (backgroundColor);
            g.fillRect (0, 0, this.getWidth(), this.getHeight());	
        }
        if (backgroundImage != null) {
        	g.drawImage (backgroundImage,
    			(this.getWidth() - backgroundImage.getWidth()) / 2,
        		(this.getHeight() - backgroundImage.getHeight()) / 2,
        		Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * The key code is ignored; any key hands this canvas to the listener.
     */
    public void keyPressed (int keyCode) {
        listener.attach (this);
    }

	/**
	 * With no scene, no thread starts; a scene set later animates only after the next showNotify.
	 */
	public void start() {
		if (thread == null) {
			if (scene != null) {
		    	thread = new Thread (this);
		    	thread.start();
			}	    	
	    }			
	}
	
	public void stop() {
		thread = null;
	}

	public void run () {
		Thread curThread = Thread.currentThread();
		while (thread == curThread) {	
			if (scene != null) scene.scroll();
			repaint();
			serviceRepaints();
	    	try {
	    		Thread.sleep (50);
			} catch (Exception e) {}
		}
	}
	
    /**
     * Ties the animation thread to visibility.
     */
    public void showNotify () { start(); }
    public void hideNotify () { stop(); }
}
