/**
 * Told by a StageLoader once an animation's resources are loaded.
 */
public interface AnimationListener
{
	/**
	 * Called on the loader's thread, not the UI thread.
	 */
	void onAnimationLoaded(PetAnimation animation);
}
