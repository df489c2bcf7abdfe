import javax.microedition.lcdui.Canvas;

// Interface for callbacks to control screens.
public interface CanvasCallback
{
	/**
	 * Hands a canvas to the receiver so it can act on that screen.
	 */
	void attach(Canvas canvas);
}
