/*
 * Animates short-lived floating numbers held in the first GameData.count entries of
 * GameCanvas.enemyPool, up to 100 of them. spawnParticle claims the entry at index count,
 * updateParticles moves each active entry and swaps finished ones past the end, and drawParticles
 * draws those near the current page. Removed entries get direction 0, which is what spawnParticle
 * checks before reusing one.
 */
import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {

    /**
     * fresh and cur are scratch references, overwritten by each call.
     */
    public Monster fresh;
    public Monster cur;

    public GameMenu gfx;

    public ParticleSystem(GameCanvas v) {
        this.gfx = GameCanvas.soundPlayer;
    }

    public final void spawnParticle(int value, int offsetX, int offsetY, int x, int y,
            int direction) {
        if (GameData.count < 100) {
            this.fresh = GameCanvas.enemyPool[GameData.count];
            // If the entry at count still has a non-zero direction, nothing spawns and count stays
            // the same. Direction 1 starts 17 px above the given offsetY; any other direction
            // starts 12 px below it.
            if (this.fresh.direction == 0) {
                this.fresh.frame = 0;
                this.fresh.direction = direction;
                this.fresh.state = 0;
                this.fresh.kind = value;
                if (this.fresh.direction == 1) {
                    this.fresh.offsetX = offsetX;
                    this.fresh.offsetY = offsetY - 17;
                } else {
                    this.fresh.offsetX = offsetX;
                    this.fresh.offsetY = offsetY + 12;
                }
                // slot steps 0, 1, 2 and then wraps back to 0 on each spawn.
                GameData.slot++;
                if (GameData.slot > 2)
                    GameData.slot = 0;
                this.fresh.x = x;
                this.fresh.y = y;
                GameData.count++;
            }
        }
    }

    public final void drawParticles(Graphics graphics) {
        // View coordinates are scaled by 4 to match particle x and y. For example, pageX 3 gives
        // 12, so particles with x from 5 to 27 pass the x test.
        int x = GameData.pageX << 2;
        int y = GameData.pageY << 2;
        for (int i = 0; i < GameData.count; i++) {
            this.cur = GameCanvas.enemyPool[i];
            if ((x - 8 < this.cur.x) && (x + 16 > this.cur.x)
                    && (y - 8 < this.cur.y) && (y + 16 > this.cur.y)) {
                // setViewOrigin runs for each particle before GameData.offsetX and offsetY are
                // added.
                GameLogic.setViewOrigin(this.cur.x, this.cur.y);
                GameMenu.drawNumber(graphics, GameData.screenX(this.cur.x % 4, this.cur.y % 4)
                        + this.cur.offsetX + GameData.offsetX,
                        GameData.screenY(this.cur.x % 4, this.cur.y % 4) + this.cur.offsetY
                                + GameData.offsetY,
                        this.cur.kind, 1);
            }
        }
    }

    public final void updateParticles() {
        for (int i = 0; i < GameData.count; i++) {
            this.cur = GameCanvas.enemyPool[i];
            // A new entry starts moving in the same call. Direction 0 falls 6 px on 7 calls
            // (frames 0 to 6), 42 px in all. Any other direction rises 2 px on 21 calls, also 42
            // px. After that the entry reaches state 2.
            if (this.cur.state == 0) {
                this.cur.state++;
                this.cur.frame = 0;
            }
            if (this.cur.state == 1) {
                if (this.cur.direction == 0) {
                    this.cur.offsetY += 6;
                    if (this.cur.frame == 6)
                        this.cur.state++;
                    else
                        this.cur.frame++;
                } else {
                    this.cur.offsetY -= 2;
                    if (this.cur.frame == 20)
                        this.cur.state++;
                    else
                        this.cur.frame++;
                }
            }
            if (this.cur.state == 2) {
                this.cur = GameCanvas.enemyPool[i];
                // The finished entry swaps with the last active one. The i-- lets the entry just
                // moved in get its update in this same pass, so the active order is not kept.
                GameCanvas.enemyPool[i] = GameCanvas.enemyPool[GameData.count - 1];
                GameCanvas.enemyPool[GameData.count - 1] = this.cur;
                GameCanvas.enemyPool[GameData.count - 1].direction = 0;
                GameData.count--;
                i--;
            }
        }
    }
}
