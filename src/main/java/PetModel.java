import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The pet's own rules: the egg, its stats, its money and items, and saving it in the record
 * store. Its thread ages the pet while the game runs.
 */
public class PetModel implements Runnable
{
	/**
	 * One PetAnimation folder per state: 0 egg, 1 content, 2 hungry, 3 naughty, 4 weak.
	 */
	public static String[] stateFolders	= new String[] {
			"/pet/egg",
			"/pet/content",
			"/pet/hungry",
			"/pet/naughty",
			"/pet/weak" };

	// The record store the pet is saved in.
	private static final String storeName	= "MobilePet";

	// Game time the egg takes to hatch, and between two steps of the stats' slow change (ms).
	private static final long hatchTime		= 2 * 60 * 1000L;
	private static final long stepTime		= 60 * 1000L;

	// Hunger from the "Very Hungry" line makes the pet hungry, and from the "Starving" line costs
	// it health; training or strength under lowLevel make it naughty or weak.
	private static final int hungryLevel	= 70;
	private static final int starvingLevel	= 80;
	private static final int lowLevel		= 30;

	private GameResources resources			= null;

	// Stats, 0 to 100.
	private int hunger;
	private int happiness;
	private int strength;
	private int training;
	private int health;

	// Game time lived before this run, and the system time this run began.
	private long timeLived;
	private long startTime;
	// Steps of slow change already applied since hatching.
	private long steps;

	private String name;
	private int gender;
	private int money;

	// How many of each shop item are owned, by shop index.
	private int[] itemCounts;

	private Thread thread					= null;


	public PetModel(GameResources resources)
	{
		this.resources = resources;
		newEgg();
	}


	private void newEgg()
	{
		hunger			= 20;
		happiness		= 80;
		strength		= 80;
		training		= 80;
		health			= 100;
		timeLived		= 0;
		startTime		= System.currentTimeMillis();
		steps			= 0;
		name			= "";
		gender			= -1;
		money			= 0;
		itemCounts		= new int[resources.shopItems.size()];
	}


	/**************************************************************************
	 * Life
	 *************************************************************************/
	public void start()
	{
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() { thread = null; }

	public void release()
	{
		thread		= null;
		resources	= null;
	}

	/**
	 * Once hatched, every step of game time makes the pet a little hungrier, sadder, weaker and
	 * less trained; a starving pet also loses health.
	 */
	public void run()
	{
		var t = Thread.currentThread();
		while (thread == t) {
			synchronized (this) {
				while (isHatched() && steps < (getTimeLived() - hatchTime) / stepTime) {
					steps++;
					hunger		= limit(hunger + 1);
					happiness	= limit(happiness - 1);
					strength	= limit(strength - 1);
					training	= limit(training - 1);
					if (hunger >= starvingLevel)
						health	= limit(health - 1);
				}
			}
			try { Thread.sleep(1000); } catch (Exception e) { }
		}
	}

	private long getTimeLived() { return timeLived + (System.currentTimeMillis() - startTime); }

	public boolean isHatched() { return getTimeLived() >= hatchTime; }

	public int getSecondsToHatch()
	{
		if (isHatched()) return 0;
		return (int)((hatchTime - getTimeLived()) / 1000);
	}

	/**
	 * Whole hours lived since hatching.
	 */
	public int getAge()
	{
		if (!isHatched()) return 0;
		return (int)((getTimeLived() - hatchTime) / (60 * 60 * 1000L));
	}

	/**
	 * The egg until hatched; then the first need in the order hungry, naughty, weak; else content.
	 */
	public int getState()
	{
		if (!isHatched()) return 0;
		if (hunger >= hungryLevel) return 2;
		if (training < lowLevel) return 3;
		if (strength < lowLevel) return 4;
		return 1;
	}

	public int getHunger(int scale) { return hunger * scale / 100; }
	public int getHappiness(int scale) { return happiness * scale / 100; }
	public int getStrength(int scale) { return strength * scale / 100; }
	public int getTraining(int scale) { return training * scale / 100; }
	public int getHealth(int scale) { return health * scale / 100; }

	public int getMoney() { return money; }
	public synchronized void addMoney(int amount) { money += amount; }

	public int getGender() { return gender; }
	public void setGender(int gender) { this.gender = gender; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public boolean isNamed() { return name.length() > 0; }

	private static int limit(int value) { return Math.max(0, Math.min(100, value)); }


	/**************************************************************************
	 * Minigame results: each amount grows with the percentage p.
	 *************************************************************************/
	public synchronized void applyFeedResult(int p)
	{
		hunger		= limit(hunger - p / 2);
		happiness	= limit(happiness + p / 5);
	}

	public synchronized void addPlayStats(int p)
	{
		training	= limit(training + p / 5);
		happiness	= limit(happiness + p / 4);
		hunger		= limit(hunger + p / 10);
	}

	public synchronized void addExerciseStats(int p)
	{
		strength	= limit(strength + p / 4);
		training	= limit(training + p / 10);
		hunger		= limit(hunger + p / 10);
	}

	public synchronized void applyDisciplineScore(int p) { training = limit(training + p / 3); }

	public synchronized void applyDisciplineEffect(int p) { happiness = limit(happiness - p / 2); }


	/**************************************************************************
	 * Shop and suitcase
	 *************************************************************************/
	public int ownedCount(int index) { return itemCounts[index]; }

	/**
	 * How many are owned of the shop item with that name, ignoring case.
	 */
	public int getItemCount(String itemName)
	{
		for (var i = 0; i < itemCounts.length; i++) {
			if (((ShopItem)resources.shopItems.elementAt(i)).name.equalsIgnoreCase(itemName))
				return itemCounts[i];
		}
		return 0;
	}

	/**
	 * An item that can't be stored takes effect at once and stays owned.
	 */
	public synchronized void buyItem(int index, int price)
	{
		money -= price;
		itemCounts[index]++;
		var item = (ShopItem)resources.shopItems.elementAt(index);
		if (!item.storable)
			applyEffects(item);
	}

	public int getInventorySize()
	{
		var size = 0;
		for (var i = 0; i < itemCounts.length; i++)
			if (itemCounts[i] > 0) size++;
		return size;
	}

	/**
	 * The shop index of the i-th item owned, or -1 past the last.
	 */
	public int getInventoryItemId(int i)
	{
		for (var j = 0; j < itemCounts.length; j++) {
			if (itemCounts[j] > 0) {
				if (i == 0) return j;
				i--;
			}
		}
		return -1;
	}

	public ShopItem getInventoryItem(int i) { return (ShopItem)resources.shopItems.elementAt(getInventoryItemId(i)); }

	/**
	 * Applies the i-th owned item and returns how many of it are left.
	 */
	public synchronized int useInventoryItem(int i)
	{
		var id = getInventoryItemId(i);
		applyEffects((ShopItem)resources.shopItems.elementAt(id));
		return --itemCounts[id];
	}

	private void applyEffects(ShopItem item)
	{
		training	= limit(training + item.trainingBonus);
		happiness	= limit(happiness + item.happinessBonus);
		hunger		= limit(hunger + item.hungerChange);
		strength	= limit(strength + item.strengthBonus);
		health		= limit(health + item.healthBonus);
	}

	/**
	 * A new egg: stats, items and money start again, and it is saved so the old pet doesn't come
	 * back.
	 */
	public synchronized void resetPet()
	{
		newEgg();
		saveState();
	}


	/**************************************************************************
	 * Saving
	 *************************************************************************/
	public synchronized void saveState()
	{
		try {
			var bytes	= new ByteArrayOutputStream();
			var out		= new DataOutputStream(bytes);
			out.writeInt(hunger);
			out.writeInt(happiness);
			out.writeInt(strength);
			out.writeInt(training);
			out.writeInt(health);
			out.writeLong(getTimeLived());
			out.writeUTF(name);
			out.writeInt(gender);
			out.writeInt(money);
			out.writeInt(itemCounts.length);
			for (var i = 0; i < itemCounts.length; i++)
				out.writeInt(itemCounts[i]);
			out.close();
			SaveStore.saveRecord(bytes.toByteArray(), storeName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the new egg when nothing is saved. Counts of items no longer in the shop are dropped.
	 */
	public synchronized void loadState()
	{
		try {
			var data	= SaveStore.loadRecord(storeName);
			if (data == null) return;

			var in		= new DataInputStream(new ByteArrayInputStream(data));
			hunger		= in.readInt();
			happiness	= in.readInt();
			strength	= in.readInt();
			training	= in.readInt();
			health		= in.readInt();
			timeLived	= in.readLong();
			startTime	= System.currentTimeMillis();
			steps		= Math.max(0, (timeLived - hatchTime) / stepTime);
			name		= in.readUTF();
			gender		= in.readInt();
			money		= in.readInt();
			var count	= in.readInt();
			for (var i = 0; i < count; i++) {
				var owned = in.readInt();
				if (i < itemCounts.length) itemCounts[i] = owned;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
