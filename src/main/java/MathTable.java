/**
 * The walking story hero (GameCanvas.mathTable), moved by the chapter script.
 */
public final class MathTable {

    public int tileCol;
    public int tileRow;
    public int offsetX;
    public int offsetY;
    public int stepTicks;
    public int speedLevel;
    public int facing;
    public int action;
}
