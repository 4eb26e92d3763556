/**
 * A wave spawner kept in GameCanvas.towerPool: it releases count enemies of wave row param, one every interval ticks.
 */
public final class Effect {

    public int active;
    public int frame;
    public int timer;
    public int count;
    public int interval;
    public int param;
}
