/**
 * Holds one shop entry: a name, description, price, whether it can be stored, and five stat
 * changes that stay zero until setEffects sets them. setEffects takes training first, which is not
 * the order the fields are declared in.
 */
public class ShopItem {
    public int price;
    public String description;
    public String name;
    public boolean storable = false;
    public int happinessBonus = 0;
    public int hungerChange = 0;
    public int strengthBonus = 0;
    public int trainingBonus = 0;
    public int healthBonus = 0;

    public ShopItem(String name, String description, int price,
        boolean storable) {
        this.name = name;
        this.description = description;
        this.price = price;
        this.storable = storable;
    }

    public void setEffects(int trainingBonus, int happinessBonus,
        int hungerChange, int strengthBonus, int healthBonus) {
        this.happinessBonus = happinessBonus;
        this.hungerChange = hungerChange;
        this.strengthBonus = strengthBonus;
        this.trainingBonus = trainingBonus;
        this.healthBonus = healthBonus;
    }
}
