/*
 * Runs and draws a pool of tower shot effects, held in GameCanvas.effectPool, whose first
 * effectCount entries are live. updateEffects moves each live effect through phases: setup, a
 * six-step flight from source tile to target tile, one impact that damages and affects enemies
 * near the target, and a short wait before the slot is freed. paintEffects draws only effects that
 * are in flight and whose tiles are near the current view. Both methods use the shared
 * GameData.effectIndex as their loop counter. Freeing relies on the pool keeping live effects
 * packed at the front.
 */
import javax.microedition.lcdui.Graphics;

public final class EffectManager {
    public EnemyManager unitList;
    public GameLogic utils = GameCanvas.gameLogic;
    public Effect2 currentEffect;
    /**
     * Top-left tile of the visible block, recomputed from pageX and pageY at each paint.
     */
    private static int baseX;
    private static int baseY;

    public EffectManager(GameCanvas paramGameCanvas) {
        this.unitList = GameCanvas.stageData;
    }

    public final void paintEffects(Graphics paramGraphics) {
        // The view window starts pageX/pageY*4 tiles in.
        baseX = GameData.pageX << 2;
        baseY = GameData.pageY << 2;
        for (GameData.effectIndex = 0; GameData.effectIndex < GameData.effectCount; GameData.effectIndex += 1) {
            this.currentEffect = GameCanvas.effectPool[GameData.effectIndex];
            // Both the source and the target tile must lie strictly between baseX-8 and baseX+16,
            // and the same for Y, and bulletMode must be 0. With pageX 2, baseX is 8, so X tiles 1
            // to 23 pass.
            if ((this.currentEffect.active == 1) && (GameData.bulletMode == 0) && (baseX - 8 < this.currentEffect.sourceX) && (baseX + 16 > this.currentEffect.sourceX) && (baseY - 8 < this.currentEffect.sourceY) && (baseY + 16 > this.currentEffect.sourceY) && (baseX - 8 < this.currentEffect.targetX) && (baseX + 16 > this.currentEffect.targetX) && (baseY - 8 < this.currentEffect.targetY) && (baseY + 16 > this.currentEffect.targetY)) {
                // posX and posY were stored by updateEffects. Flight steps 0 and 1 are not drawn,
                // so a shot first appears a little way from its source.
                if ((this.currentEffect.phase == 1) && (this.currentEffect.step > 1)) {
                    GameLogic.setViewOrigin(this.currentEffect.sourceX, this.currentEffect.sourceY);
                    if (this.currentEffect.type == 0) {
                        // Anchor 3 is HCENTER|VCENTER, so each image is centred on the shot
                        // position. Types 0 to 4 and 6 each use the first image of their own
                        // array. A type outside 0 to 6 draws nothing.
                        paramGraphics.drawImage(GameCanvas.attackImages1[0], this.currentEffect.posX, this.currentEffect.posY, 3);
                    } else if (this.currentEffect.type == 1) {
                        paramGraphics.drawImage(GameCanvas.attackImages2[0], this.currentEffect.posX, this.currentEffect.posY, 3);
                    } else if (this.currentEffect.type == 2) {
                        paramGraphics.drawImage(GameCanvas.attackImages3[0], this.currentEffect.posX, this.currentEffect.posY, 3);
                    } else if (this.currentEffect.type == 3) {
                        paramGraphics.drawImage(GameCanvas.attackImages4[0], this.currentEffect.posX, this.currentEffect.posY, 3);
                    } else if (this.currentEffect.type == 4) {
                        paramGraphics.drawImage(GameCanvas.attackImages5[0], this.currentEffect.posX, this.currentEffect.posY, 3);
                    } else if (this.currentEffect.type == 5) {
                        paramGraphics.setColor(96, 174, 174);
                        // Type 5 has no image. It is drawn by drawRadial in a fixed colour, using
                        // the flight angle and a length of 20.
                        GameMenu.drawRadial(paramGraphics, this.currentEffect.posX, this.currentEffect.posY, this.currentEffect.angle, 20);
                    } else if (this.currentEffect.type == 6) {
                        paramGraphics.drawImage(GameCanvas.attackImages7[0], this.currentEffect.posX, this.currentEffect.posY, 3);
                    }
                }
            }
        }
    }

    public final void updateEffects() {
        for (GameData.effectIndex = 0; GameData.effectIndex < GameData.effectCount; GameData.effectIndex += 1) {
            this.currentEffect = GameCanvas.effectPool[GameData.effectIndex];
            if (this.currentEffect.active == 1) {
                // Phase 0 lasts no frame: the next check sees phase 1 with step 0 in the same
                // call.
                if (this.currentEffect.phase == 0) {
                    this.currentEffect.phase += 1;
                    this.currentEffect.step = 0;
                }
                if (this.currentEffect.phase == 1) {
                    GameLogic.setViewOrigin(this.currentEffect.sourceX, this.currentEffect.sourceY);
                    // Start and end points are recomputed on every step. setViewOrigin is called
                    // for the tile, then the tile's position inside its 4x4 block (coordinate & 3)
                    // is projected. 5 px and the offsets are added, and the start is also moved 8
                    // px left.
                    this.currentEffect.startX = GameData.screenX(this.currentEffect.sourceX & 3, this.currentEffect.sourceY & 3) + 5 + GameData.offsetX - 8;
                    this.currentEffect.startY = GameData.screenY(this.currentEffect.sourceX & 3, this.currentEffect.sourceY & 3) + 5 + GameData.offsetY;
                    GameLogic.setViewOrigin(this.currentEffect.targetX, this.currentEffect.targetY);
                    this.currentEffect.endX = GameData.screenX(this.currentEffect.targetX & 3, this.currentEffect.targetY & 3) + 5 + GameData.offsetX;
                    this.currentEffect.endY = GameData.screenY(this.currentEffect.targetX & 3, this.currentEffect.targetY & 3) + 5 + GameData.offsetY;
                    this.currentEffect.angle = GameMenu.angleBetween(this.currentEffect.startX, this.currentEffect.startY, this.currentEffect.endX, this.currentEffect.endY);
                    // stepLength is one fifth of the distance, so step 5 lands on the end point.
                    // For a distance of 100 px the step is 20, and step 3 is 60 px along the
                    // angle. Multiplying before the final division by 100 keeps integer precision.
                    this.currentEffect.stepLength = (GameMenu.distance(this.currentEffect.startX, this.currentEffect.startY, this.currentEffect.endX, this.currentEffect.endY) / 5);
                    // Dividing by 100 treats the cos and sin results as hundredths.
                    this.currentEffect.posX = (this.currentEffect.startX + GameCanvas.cos(this.currentEffect.angle) * this.currentEffect.step * this.currentEffect.stepLength / 100 + 16);
                    this.currentEffect.posY = (this.currentEffect.startY + GameCanvas.sin(this.currentEffect.angle) * this.currentEffect.step * this.currentEffect.stepLength / 100);
                    // Steps 0 to 5 give six positions. Reaching step 5 moves the effect to phase
                    // 2, which then runs in the same call.
                    if (this.currentEffect.step == 5) {
                        this.currentEffect.phase += 1;
                    } else {
                        this.currentEffect.step += 1;
                    }
                }
                // An enemy qualifies only if it is active, visible, and within 2 tiles of the
                // target on both axes, since the bounds are strict at 3. The first eligible enemy
                // in pool order takes the hit, and the break at the end of the branch stops the
                // search there. If none is eligible, nothing is damaged but the effect still moves
                // on.
                if (this.currentEffect.phase == 2) {
                    for (int i = 0; i < GameData.enemyCount; i += 1) {
                        Enemy2 enemy2 = GameCanvas.monsterPool[i];
                        if ((enemy2.active != 1) || (enemy2.invisible != 0) || (enemy2.tileY >= this.currentEffect.targetY + 3) || (enemy2.tileY <= this.currentEffect.targetY - 3) || (enemy2.tileX >= this.currentEffect.targetX + 3) || (enemy2.tileX <= this.currentEffect.targetX - 3)) continue;
                        // Flying units need a flying-targeting effect, and ground units need the
                        // opposite. Hidden units need detection, and armoured units are hurt only by
                        // effects without piercing (towers 3-8). Units that share the effect's element are immune. Units already stunned
                        // or poisoned are skipped by effects that stun or poison.
                        if (((enemy2.kindFlag1 != 1) || (this.currentEffect.targetsFlying != 0)) && ((enemy2.kindFlag1 != 0) || (this.currentEffect.targetsFlying != 1)) && ((enemy2.kindFlag2 != 1) || (this.currentEffect.detectsHidden != 0)) && ((enemy2.stunTimer <= 0) || (this.currentEffect.stuns != 1)) && ((enemy2.poisonTimer <= 0) || (this.currentEffect.poisons != 1)) && ((enemy2.kindFlag3 != 1) || (this.currentEffect.elementB != 1)) && ((enemy2.kindFlag4 != 1) || (this.currentEffect.elementA != 1)) && ((enemy2.kindFlag5 != 1) || (this.currentEffect.piercing == 0))) {
                            // Slow (50 ticks) and poison (40 ticks, at half damage rounded down,
                            // e.g. 7 gives 3) are applied only when that timer is not already
                            // running, so repeated hits do not refresh them.
                            if ((this.currentEffect.slows == 1) && (enemy2.slowTimer == 0)) {
                                enemy2.slowTimer = 50;
                            }
                            if ((this.currentEffect.poisons == 1) && (enemy2.poisonTimer == 0)) {
                                enemy2.poisonTimer = 40;
                                enemy2.poisonDamage = (this.currentEffect.damage / 2);
                            }
                            // A stun is applied when randomRange(0, 100) falls below 30 +
                            // 30*level, so the threshold is 30 at level 0 and 90 at level 2. It
                            // lasts 5 + 5*level ticks.
                            if ((this.currentEffect.stuns == 1) && (enemy2.stunTimer == 0) && (GameCanvas.randomRange(0, 100) < 30 + this.currentEffect.level * 30)) {
                                enemy2.stunTimer = (5 + this.currentEffect.level * 5);
                            }
                            if (enemy2.hitFlash == 0) {
                                enemy2.hitFlash = 5;
                            }
                            // Damage is doubled for the crossed pairs: kindFlag3 with elementA, or
                            // kindFlag4 with elementB. The same-letter pairs were already excluded
                            // by the eligibility test.
                            if ((enemy2.kindFlag3 == 1) && (this.currentEffect.elementA == 1)) {
                                EnemyManager.damageEnemy(i, this.currentEffect.damage * 2);
                            } else if ((enemy2.kindFlag4 == 1) && (this.currentEffect.elementB == 1)) {
                                EnemyManager.damageEnemy(i, this.currentEffect.damage * 2);
                            } else {
                                EnemyManager.damageEnemy(i, this.currentEffect.damage);
                            }
                            if (this.currentEffect.splash == 1) {
                                // splash damage: hit up to 8 more enemies around the first one
                                GameData.counter = 0;
                                // Splash targets are found around the enemy that was hit, not
                                // around the target tile, within 2 tiles on each axis, skipping
                                // that enemy's own index.
                                for (int j = 0; j < GameData.enemyCount; j += 1) {
                                    Enemy2 other = GameCanvas.monsterPool[j];
                                    if ((other.active == 1) && (other.invisible == 0) && (j != i) && (other.tileY < enemy2.tileY + 3) && (other.tileY > enemy2.tileY - 3) && (other.tileX < enemy2.tileX + 3) && (other.tileX > enemy2.tileX - 3)) {
                                        GameData.blocked = 0;
                                        // blocked is the inverse of the main eligibility test.
                                        // Splash hits then apply slow, poison, flash and damage,
                                        // but never a stun.
                                        if (((other.kindFlag1 == 1) && (this.currentEffect.targetsFlying == 0)) || ((other.kindFlag1 == 0) && (this.currentEffect.targetsFlying == 1)) || ((other.kindFlag2 == 1) && (this.currentEffect.detectsHidden == 0)) || ((other.stunTimer > 0) && (this.currentEffect.stuns == 1)) || ((other.poisonTimer > 0) && (this.currentEffect.poisons == 1)) || ((other.kindFlag3 == 1) && (this.currentEffect.elementB == 1)) || ((other.kindFlag4 == 1) && (this.currentEffect.elementA == 1)) || ((other.kindFlag5 == 1) && (this.currentEffect.piercing != 0))) {
                                            GameData.blocked = 1;
                                        }
                                        if (GameData.blocked == 0) {
                                            if ((this.currentEffect.slows == 1) && (other.slowTimer == 0)) {
                                                other.slowTimer = 50;
                                            }
                                            if ((this.currentEffect.poisons == 1) && (other.poisonTimer == 0)) {
                                                other.poisonTimer = 40;
                                                other.poisonDamage = (this.currentEffect.damage / 2);
                                            }
                                            if (other.hitFlash == 0) {
                                                other.hitFlash = 5;
                                            }
                                            if ((other.kindFlag3 == 1) && (this.currentEffect.elementA == 1)) {
                                                EnemyManager.damageEnemy(j, this.currentEffect.damage * 2);
                                            } else if ((other.kindFlag4 == 1) && (this.currentEffect.elementB == 1)) {
                                                EnemyManager.damageEnemy(j, this.currentEffect.damage * 2);
                                            } else {
                                                EnemyManager.damageEnemy(j, this.currentEffect.damage);
                                            }
                                            GameData.counter += 1;
                                            // Only hits that were not blocked are counted toward
                                            // the limit of 8.
                                            if (GameData.counter == 8) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // Called once per impact, whether or not any enemy was hit.
                    this.unitList.removeArrivedEnemies();
                    this.currentEffect.phase += 1;
                    this.currentEffect.step = 0;
                }
                // Phase 3 starts at step 0 in the same call as the impact, so step reaches 1 at
                // once. The slot is freed on the call that finds step 5.
                if (this.currentEffect.phase == 3) {
                    if (this.currentEffect.step == 5) {
                        // swap the finished effect with the last active one, then free it
                        GameCanvas.effectPool[GameData.effectIndex] = GameCanvas.effectPool[GameData.effectCount - 1];
                        GameCanvas.effectPool[GameData.effectCount - 1] = this.currentEffect;
                        this.currentEffect.active = 0;
                        GameData.effectCount -= 1;
                        // effectIndex is decremented so the loop's increment lands on this slot
                        // again and updates the effect just swapped in. When the freed effect was
                        // the last live one, the swap exchanges the slot with itself.
                        GameData.effectIndex -= 1;
                    } else {
                        this.currentEffect.step += 1;
                    }
                }
            }
        }
    }
}
