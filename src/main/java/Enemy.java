/**
 * A placed tower kept in GameCanvas.bulletPool.
 */
public final class Enemy {

    /**
     * Once a lost stage is retried, the battle test finds active 0 in every entry of
     * GameCanvas.bulletPool, so 0 here marks a slot with no tower.
     */
    public int active;
    public int type;
    public int level;
    public int col;
    public int row;
    public int damage;
    public int reload;
    public int range;
    public int cooldown;
    public int value;
    public int typeOne;
    public int typeTwo;
    public int typeThree;
    public int typeFour;
    public int typeFive;
    public int bonusA;
    public int bonusB;
    public int kindZero;
    public int kindOne;
    public int kindAny;
}
