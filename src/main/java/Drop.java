/**
* Models a falling drop of food; instances are kept in the game's vector list.
*/
public class Drop {
	private final FeedGameCanvas owner;
	
	/** X and Y locations */
	public int x;
	public int y;

	/**
	 * Pixels added to y on every game tick; FeedGameCanvas creates drops with speed 5.
	 */
	public int speed;
	
	
	/**
	* Constructor.
	* @param owner The game canvas the drop belongs to.
	* @param x Starting location on the screen
	* @param y Starting vertical position on the screen
	* @param speed How fast the drop falls
	*/
	public Drop(final FeedGameCanvas owner, int x, int y, int speed) {

		this.owner = owner;
		this.x = x;
		this.y = y;
		this.speed = speed;
	}

}
