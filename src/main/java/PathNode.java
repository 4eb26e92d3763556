/**
 * A dot of the animated path preview kept in GameCanvas.pathNodes.
 */
public final class PathNode {

    public int active;
    public int tileX;
    public int tileY;
    public int prevTileX;
    public int prevTileY;
}
