/**
 * A walking enemy kept in GameCanvas.monsterPool.
 */
public final class Enemy2 {

    public int active;
    public int type;
    public int tileX;
    public int tileY;
    /**
     * A newly spawned enemy is accepted on a start tile either here or at tileX/tileY, since it
     * may already have moved one tile by the time it is first seen.
     */
    public int prevTileX;
    public int prevTileY;
    public int offsetX;
    public int offsetY;
    public int direction;
    public int stepProgress;
    public int speedClass;
    public int reward;
    public int health;
    public int maxHealth;
    public int shield;
    public int maxShield;
    public int spriteType;
    public int kindFlag1;
    public int kindFlag2;
    public int kindFlag3;
    public int kindFlag4;
    public int kindFlag5;
    public int invisible;
    public int invisibleType;
    public int stunTimer;
    public int poisonTimer;
    public int poisonDamage;
    public int slowTimer;
    public int hitFlash;
    public int delayedDamageTimer;

    /**
     * Clears only active and stepProgress. Health, position, timers and every other field keep
     * their last values until the entry is filled again.
     */
    public void reset() {
        active = 0;
        stepProgress = 0;
    }
}
