/**
 * Loads an animation's resources on a background thread and tells the
 * listener once they are ready.
 */
public class StageLoader implements Runnable {

	private PetAnimation animation = null;
	private AnimationListener animationListener = null;

	public StageLoader(PetAnimation animation, AnimationListener parentScreen) {
		this.animation = animation;
		this.animationListener = parentScreen;
	}

	public void start() {
		new Thread(this).start();
	}

	/**
	 * Runs on its own thread, so the listener is called from that thread, not the UI thread.
	 */
	public void run() {
		animation.loadResources();
		animationListener.onAnimationLoaded(animation);
	}
}
