/**
 * An ambient weather particle (leaf, rain drop or spark) kept in GameCanvas.unitSprites.
 */
public final class Shot {

    public int active;
    public int x;
    public int y;
    public int angle;
    public int speed;
    public int frame;
    public int mode;
    public int phase;

    public void reset() {
        active = 0;
        phase = 0;
    }
}
