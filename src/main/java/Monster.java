/**
 * A floating reward number kept in GameCanvas.enemyPool; direction 0 marks a free entry.
 */
public final class Monster {

    public int direction;
    public int state;
    public int frame;
    public int kind;
    public int offsetX;
    public int offsetY;
    public int x;
    public int y;
}
