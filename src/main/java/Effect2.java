/**
 * A projectile kept in GameCanvas.effectPool, fired by PlayField.fireTurrets and moved by EffectManager.
 */
public final class Effect2 {

    /**
     * Every field is a public int and the class has no methods, so a pooled entry is read and
     * written in place, and values such as slows or piercing are stored as ints.
     */
    public int active;
    public int phase;
    public int step;
    public int type;
    public int sourceX;
    public int sourceY;
    public int targetX;
    public int targetY;
    public int damage;
    public int level;
    public int slows;
    public int poisons;
    public int stuns;
    public int splash;
    public int targetsFlying;
    public int detectsHidden;
    public int elementA;
    public int elementB;
    public int piercing;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int angle;
    public int stepLength;
    public int posX;
    public int posY;
}
