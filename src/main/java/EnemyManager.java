/*
 * Runs the enemy side of each wave over shared static pools and counters: advanceWave queues a
 * spawner for the current wave, updateEffects lets each spawner drop enemies at fixed intervals
 * through spawnEnemy, and moveEnemies walks enemies along direction codes stored in the map cells,
 * applying timed effects and queuing kills and exits for removal. The enemy and spawner pools keep
 * their active entries packed in the slots below GameData.enemyCount and GameData.towerCount, and
 * every loop here relies on that. drawEnemies, drawEnemyMarkers and drawUnits render sprites, a
 * minimap and path-preview dots, the last reusing the same direction decoding. Loop indices live
 * in GameData, so methods sharing enemyIndex must not be called from inside each other's loops.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyManager
{
	/**
	 * Used only to set its phase when lives run out in moveEnemies.
	 */
	public GameCanvas game;
	/**
	 * newEnemy, currentEnemy and newEffect are scratch references to the GameCanvas pool entry
	 * being set up or walked, left pointing at the last one touched.
	 */
	public Enemy2        newEnemy;
	public Enemy2        currentEnemy;
	public Effect      newEffect;

	public int unitSize = 8;
	/**
	 * Row length of the map grid, copied from mapData[2] for each enemy before its cell is looked
	 * up.
	 */
	private static int stride;
	/**
	 * Scratch values set by drawEnemies for the sprite in hand; afterwards they hold whatever the
	 * last processed enemy left, and spriteHeight ends up holding the health bar's left x.
	 */
	public static int spriteFrame, spriteHeight, spriteTop, spriteWidth, spriteLeft, tx2, ty2;

    /**
     * Sprite sizes in pixels indexed by spriteFrame: 96 entries, six per sprite type for types 0
     * to 15, parallel to spriteHeights and to GameCanvas.mapTileImages.
     */
    public static final byte spriteWidths[] = { 12,13,11,10,13,10,  8,8,6,6,8,6,  10,11,11,8,8,10,6,7,6,6,8,6,  14,15,14,12,12,14,  17,14,15,14,14,15,
                                          5,5,6,7,6,7,  9,9,10,9,9,10, 7,8,8,6,6,7, 5,5,6,4,5,5,  14,14,15,13,14,13,
                                          9,9,8,8,9,8,  7,7,8,6,7,7,  17,16,16,17,17,17,  8,8,8,9,9,9,   8,8,8,8,8,8 };
    public static final byte spriteHeights[] = { 27,26,25,28,27,26,  27,27,26,26,26,25,  27,27,27,27,27,26,27,25,26,26,26,24,  21,21,21,21,21,22,  13,10,17,11,11,16,  15,13,13,14,12,12,
                                           30,27,29,30,27,29,  27,25,26,27,25,26,  29,29,26,28,26,27,  21,21,18,21,21,18,  27,26,26,27,26,26, 29,29,26,28,26,27,
                                           22,27,23,21,21,21,  18,17,17,17,15,16,  24,24,24,24,24,24 };

	static
	{
		final byte offsets[] = { 11,7,6,6,7,11 };
	}

	public EnemyManager( final GameCanvas source ) { game = source; }

	/**
	 * Besides starting a wave, always resets GameData.timer, so it is meant to be called once per
	 * wave start.
	 */
	public final void advanceWave()
	{
	    // Starts the wave at levelNumber while levelNumber <= mapData[1]. It then announces the
	    // following wave from its row.
	    if (GameData.mapData[1] > GameData.levelNumber-1)
	    {
			GameData.popupTimer = 20;
	        // Queues a spawner for this wave: its param is the wave's row, its count is entry 0 of
	        // that row, and spawns come every 8 ticks; if five spawners are already busy the wave
	        // spawns nothing.
	        spawnEffect( GameData.levelNumber, GameData.getTile(GameData.levelNumber, 0), 8 );
			// Incremented before the announcement checks, so from here on levelNumber names the
			// following wave.
			GameData.levelNumber++;
			int temp;
			// Announces only when spawning is not blocked and a following row exists, that is
			// levelNumber < mapData[1].
			if ((GameData.spawnBlocked == 0) && (GameData.mapData[1] > GameData.levelNumber))
			{
			    // Entry 2 equal to 1 takes precedence over every other message choice.
			    if (GameData.getTile(GameData.levelNumber, 2) == 1)
			    {
			        GameData.showMessage = 1; GameData.messageCursor = 0;
			        GameData.message = GameData.messages[9];
			    }
			    else
			    {
			        // Entry 8 is the value spawnEnemy copies into invisible and entry 7 is the
			        // kind that sets kindFlag1..5, so the message is picked by visibility and kind
			        // together.
			        if (GameData.getTile(GameData.levelNumber, 8) == 0)
			        {
			            // Kind 0 sets no message in this branch.
			            temp = GameData.getTile(GameData.levelNumber, 7);
			            if (temp == 1)
			            {
			                GameData.showMessage = 1; GameData.messageCursor = 0;
			                GameData.message = GameData.messages[10];
			            }
			            else
			            {
			                if (temp == 2)
		                    {
			                    GameData.message = GameData.messages[11];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			                if (temp == 3)
		                    {
			                    GameData.message = GameData.messages[15];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			                if (temp == 4)
		                    {
			                    GameData.message = GameData.messages[16];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			                if (temp == 5)
		                    {
			                    GameData.message = GameData.messages[17];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			            }
			        }
			        else
			        {
			            temp = GameData.getTile(GameData.levelNumber, 7);
			            // With entry 8 set, kinds 0, 1 and 2 get their own messages (12, 14 and
			            // 13); kinds 3 to 5 share messages 15 to 17 with the branch above.
			            if (temp == 0)
			            {
			                GameData.showMessage = 1; GameData.messageCursor = 0;
			                GameData.message = GameData.messages[12];
			            }
			            else
			            {
			                if (temp == 1)
		                    {
			                    GameData.message = GameData.messages[14];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			                if (temp == 2)
		                    {
			                    GameData.message = GameData.messages[13];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			                if (temp == 3)
		                    {
			                    GameData.message = GameData.messages[15];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			                if (temp == 4)
		                    {
			                    GameData.message = GameData.messages[16];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			                if (temp == 5)
		                    {
			                    GameData.message = GameData.messages[17];
			                    GameData.showMessage = 1; GameData.messageCursor = 0;
		                    }
			            }
			        }

					// The ticker length is the stored message's length plus 50; e.g. a
					// 30-character message gives 80.
					if (GameData.message != null) GameData.tickerLength = GameData.message.length() + 50;
			    }
			}
	    }

		// Runs whether or not a wave was started above; the timer takes entry 9 of the row now at
		// levelNumber, the following wave's row, and is 0 once the last wave has started.
		if (GameData.mapData[1] == GameData.levelNumber)
		{
			GameData.timer = 0;
		}
		else
		{
	        GameData.timer = GameData.getTile(GameData.levelNumber, 9);
		}
	}

	/**
	 * Ticks each active spawner once: spawns fall on timer values 1, 1+interval, 1+2*interval and
	 * so on, and the spawner is freed when the timer reaches count*interval-1. E.g. count 3 and
	 * interval 8 spawn at timers 1, 9 and 17 and free at 23, giving exactly three enemies.
	 */
	public final void updateEffects()
	{
		for (GameData.loopIndex = 0; GameData.loopIndex < GameData.towerCount; GameData.loopIndex++)
		{
			final Effect effect = GameCanvas.towerPool[GameData.loopIndex];
			if (effect.active == 1)
	        {
				if (effect.timer%effect.interval == 1)
				{
					// param is the wave row chosen in advanceWave; if the enemy pool is full no
					// enemy appears, but frame still counts the attempt.
					spawnEnemy(effect.param);
		    		effect.frame++;
				}
				effect.timer++;
				if (effect.timer == (effect.count*effect.interval)-1)
				{
		    		// swap the finished spawner with the last active one, then free it
		    		GameCanvas.towerPool[GameData.loopIndex] = GameCanvas.towerPool[GameData.towerCount-1];
		    		GameCanvas.towerPool[GameData.towerCount-1] = effect;
		    		// Stepping loopIndex back re-checks the spawner just swapped into this slot in
		    		// the same pass; the order of active spawners is not kept.
		    		effect.active = 0; GameData.loopIndex--; GameData.towerCount--;
				}
	        }
		}
	}

	/**
	 * Takes the first free slot, since active spawners sit in slots 0 to towerCount-1; with five
	 * active the request is dropped.
	 */
	private void spawnEffect( final int index, final int count, final int interval )
	{
		if (GameData.towerCount < 5)
		{
			newEffect = GameCanvas.towerPool[GameData.towerCount];
			newEffect.active = 1;
			newEffect.frame = 0;
			newEffect.timer = 0;
			newEffect.count = count;
			newEffect.interval = interval;
			newEffect.param = index;
			GameData.towerCount++;
		}
	}

	/**
	 * Fills the first free enemy slot from the wave's row (mapIndex): entry 1 is the sprite, 3 the
	 * reward, 4 health, 5 speed class, 6 shield, 7 kind and 8 invisibility. Nothing happens when
	 * 150 enemies exist or the slot at enemyCount is still active.
	 */
	private void spawnEnemy( final int mapIndex )
	{
		if (GameData.enemyCount < 150)
		{
			newEnemy = GameCanvas.monsterPool[GameData.enemyCount];
			if (newEnemy.active == 0)
			{
				newEnemy.active = 1;
				newEnemy.type = mapIndex;

				// These offsets place the sprite inside its tile; moveEnemies resets them to 16,12
				// on each tile change.
				newEnemy.offsetX = 16; newEnemy.offsetY = 10;
				newEnemy.tileX = GameData.spawnPoints[GameData.spawnIndex][0];
				newEnemy.tileY = GameData.spawnPoints[GameData.spawnIndex][1];
			    GameData.spawnIndex++;
		    	// Spawn points are used in turn, wrapping at spawnCount; spawnUnit advances the
		    	// same index.
		    	if (GameData.spawnIndex == GameData.spawnCount) GameData.spawnIndex = 0;

		    	newEnemy.slowTimer = 0; newEnemy.poisonTimer = 0; newEnemy.poisonDamage = 0;
				newEnemy.direction = 0;	newEnemy.prevTileX = 0; newEnemy.prevTileY = 0; newEnemy.invisible = newEnemy.invisibleType = GameData.getTile(newEnemy.type, 8);
				newEnemy.speedClass = GameData.getTile(newEnemy.type, 5);
				newEnemy.reward = GameData.getTile(newEnemy.type, 3);

				// Option 0 adds 2 to the reward and option 1 adds 1; e.g. a reward of 5 becomes 7
				// or 6.
				if (GameData.selectedOption == 0) newEnemy.reward += 2;
				if (GameData.selectedOption == 1) newEnemy.reward += 1;

				int health = GameData.getTile(newEnemy.type, 4);
				int shield = GameData.getTile(newEnemy.type, 6);
				// Option 0 also halves one pool with integer division: the shield if there is any,
				// else health. E.g. shield 3 becomes 1 with health untouched, while health 900
				// with no shield becomes 450.
				if (GameData.selectedOption == 0)
				{
				    if (shield > 0)
		            {
				        shield /= 2;
		            }
				    else
		            {
				        health /= 2;
		            }
				}
				newEnemy.health = newEnemy.maxHealth = health;
				newEnemy.shield = newEnemy.maxShield = shield;
				newEnemy.kindFlag2 = 0; newEnemy.kindFlag1 = 0; newEnemy.kindFlag3=0; newEnemy.kindFlag4 = 0;
				newEnemy.kindFlag5 = 0;
				newEnemy.spriteType = GameData.getTile(newEnemy.type, 1);
				int temp = GameData.getTile(newEnemy.type, 7);
				// Each kind from 1 to 5 sets exactly one flag; kind 5 also forces sprite type 15,
				// the last type the size tables cover.
				switch(temp)
				{
				    case 0: break;
				    case 1: newEnemy.kindFlag1 = 1; break;
				    case 2: newEnemy.kindFlag2 = 1; break;
				    case 3: newEnemy.kindFlag3 = 1; break;
				    case 4: newEnemy.kindFlag4 = 1; break;
				    case 5: newEnemy.kindFlag5 = 1; newEnemy.spriteType = 15; break;
				}

				// Types 3 and 12 are drawn as 9 on every screen size.
				if ((newEnemy.spriteType == 3) || (newEnemy.spriteType == 12))
				{
					newEnemy.spriteType = 9;
				}
				else
				{
				    // small screens use substitute sprites
				    if (GameCanvas.screenWidth < 240)
					{
						// The checks run in order, but no substitute is itself substituted, so
						// each type changes at most once: 13 to 5, 8 to 1, 0 to 7, 10 to 4.
						if (newEnemy.spriteType == 13) newEnemy.spriteType = 5;
						if (newEnemy.spriteType == 8) newEnemy.spriteType = 1;
						if (newEnemy.spriteType == 0) newEnemy.spriteType = 7;
						if (newEnemy.spriteType == 10) newEnemy.spriteType = 4;
					}
				}

				newEnemy.stunTimer = 0; newEnemy.hitFlash = 0;
				newEnemy.delayedDamageTimer = 0;

				GameCanvas.monsterPool[GameData.enemyCount] = newEnemy;
				// The slot is counted in only now, so the loops over enemyCount never see it half
				// set up.
				GameData.enemyCount++;
			}
		}
	}

	/**
	 * Shifts every later enemy down one slot so the rest keep their order, then resets the removed
	 * object and parks it in the freed last slot for reuse; callers walking the pool must step
	 * their index back by one. E.g. with 4 enemies, removing index 1 moves 2 and 3 down to 1 and 2
	 * and puts the removed one at 3.
	 */
	private static void removeEnemy( final int index )
	{
		Enemy2 current = GameCanvas.monsterPool[index];
		GameData.shiftIndex = index;
		while (GameData.shiftIndex < GameData.enemyCount-1)
		{
			GameCanvas.monsterPool[GameData.shiftIndex] = GameCanvas.monsterPool[GameData.shiftIndex + 1];
			GameData.shiftIndex++;
		}
		current.reset();
		GameCanvas.monsterPool[GameData.enemyCount-1] = current;
		GameData.enemyCount--;
	}

	/**
	 * Removes every enemy whose shield is 0 and health below 1, adding its reward to gold and
	 * spawning a particle with the reward at its position; stepping enemyIndex back re-checks the
	 * enemy shifted into the slot.
	 */
	public final void removeArrivedEnemies()
	{
		for (GameData.enemyIndex = 0; GameData.enemyIndex < GameData.enemyCount; GameData.enemyIndex++)
		{
			final Enemy2 enemy = GameCanvas.monsterPool[GameData.enemyIndex];
			if (enemy.active == 1)
			{
				if ((enemy.shield == 0) && (enemy.health < 1))
				{
	                GameCanvas.particleSystem.spawnParticle(enemy.reward, enemy.offsetX, enemy.offsetY, enemy.tileX, enemy.tileY, 1);
					GameData.gold += enemy.reward;
					removeEnemy(GameData.enemyIndex);
					GameData.enemyIndex--;
				}
			}
		}
	}

	/**
	 * Draws each active enemy as one yellow cell on a minimap of cellScale-pixel cells. E.g. map
	 * width 20 and cellScale 3 put the map's left edge at centerX-30 and an enemy on tileX 5 at
	 * centerX-15.
	 */
	public static void drawEnemyMarkers( final Graphics graphics )
	{
		for (GameData.enemyIndex = 0; GameData.enemyIndex < GameData.enemyCount; GameData.enemyIndex++)
		{
			final Enemy2 enemy = GameCanvas.monsterPool[GameData.enemyIndex];
			if (enemy.active == 1)
			{
		        graphics.setColor(0x00FFFF00);
		        // * binds tighter than >>, so the map is centred as (width*cellScale)/2 left of
		        // centerX; the rows sit 17 pixels lower.
		        graphics.fillRect((GameCanvas.centerX - (GameData.mapData[2] * GameData.cellScale >> 1)) + (enemy.tileX * GameData.cellScale), (GameCanvas.centerY - (GameData.mapData[3] * GameData.cellScale >> 1)) + 17 + (enemy.tileY * GameData.cellScale), GameData.cellScale, GameData.cellScale);
			}
		}
	}

	/**
	 * Draws from the last pool slot to the first, so lower slots are painted over higher ones.
	 * Invisible enemies, and sprites whose top or left edge falls outside the screen (allowing 16
	 * pixels above and 8 to the left), are skipped along with their bars.
	 */
	public final void drawEnemies( final Graphics graphics )
	{
		for (int i = GameData.enemyCount-1; i > -1; i--)
		{
			currentEnemy = GameCanvas.monsterPool[i];
			if (currentEnemy.active == 1)
			{
				if (currentEnemy.invisible == 0)
				{
					// Directions 0 and 2 set flipX, which selects the second set of three frames;
					// directions 2 and 3 set flipY, which is passed to drawAnchoredImage.
					if (currentEnemy.direction == 0) { GameData.flipX = 1; GameData.flipY = 0; }
					else if (currentEnemy.direction == 1) { GameData.flipX = 0; GameData.flipY = 0; }
					else if (currentEnemy.direction == 2) { GameData.flipX = 1; GameData.flipY = 1; }
					else if (currentEnemy.direction == 3) { GameData.flipX = 0; GameData.flipY = 1; }
					GameLogic.setViewOrigin(currentEnemy.tileX, currentEnemy.tileY);
		            // Only the low two bits of each tile coordinate reach screenX and screenY,
		            // after setViewOrigin has been given the full tile.
		            tx2 = currentEnemy.tileX&3;
		            ty2 = currentEnemy.tileY&3;
		            // ty is the sprite's bottom edge and tx its right edge: the height and width
		            // are subtracted from them to get top and left.
		            int ty = GameData.screenY(tx2, ty2) + currentEnemy.offsetY + GameData.offsetY;
		            // six frames per sprite type: three animation frames, each facing two ways
		            spriteFrame = (currentEnemy.spriteType * 6) + (GameData.animFrame % 2 == 0 ? 0 : (GameData.animFrame == 1) ? 1 : 2) + (GameData.flipX * 3);
		            // Even animFrame values give animation frame 0, 1 gives 1 and other odd values
		            // give 2; e.g. spriteType 2, animFrame 3 and flipX 1 give 12 + 2 + 3 = 17.
		            spriteHeight = spriteHeights[spriteFrame];
		            spriteTop = ty - spriteHeight;
					if ((spriteTop < GameCanvas.screenHeight) && (spriteTop > -16))
					{
			            int tx = GameData.screenX(tx2, ty2) + currentEnemy.offsetX + GameData.offsetX;
			            spriteWidth = spriteWidths[spriteFrame];
			            spriteLeft = tx - spriteWidth;
			            if ((spriteLeft < GameCanvas.screenWidth) && (spriteLeft > -8))
						{
							GameCanvas.drawAnchoredImage( graphics, tx, ty, GameCanvas.mapTileImages[spriteFrame], GameData.flipY, spriteWidth, spriteHeight );
							// Without a shield the bar compares health with maxHealth; with one it
							// shows the remaining shield points against maxShield, and once those
							// are gone the health against the 10000 that damageEnemy refills per
							// shield point.
							if (currentEnemy.maxShield == 0)
							{
								GameData.barWidth = GameMenu.scaleProportion(currentEnemy.health, currentEnemy.maxHealth, 20);
							}
							else
							{
							    if (currentEnemy.shield > 0)
							    {
							        GameData.barWidth = GameMenu.scaleProportion(currentEnemy.shield, currentEnemy.maxShield, 20);
							    }
							    else
							    {
							        GameData.barWidth = GameMenu.scaleProportion(currentEnemy.health, 10000, 20);
							    }
					        }
				            // A white 22x2 outline, then a background line from tx-10 to tx+10,
				            // then a fill line barWidth long from tx-10 on top.
				            graphics.setColor(0x00FFFFFF);
				            graphics.drawRect(tx - 11, ty - 1, 22, 2);
							// Unshielded enemies get yellow over red, shielded ones blue over
							// yellow.
							if ((currentEnemy.maxShield == 0) && (currentEnemy.shield == 0))
							{
							    graphics.setColor(192, 0, 0);
							}
							else
							{
							    graphics.setColor(255, 224, 0);
							}
							// spriteHeight is reused here as the bar's left x and no longer holds
							// the sprite height.
							spriteHeight = tx - 10;
							graphics.drawLine(spriteHeight, ty, tx + 10, ty);

							if ((currentEnemy.maxShield == 0) && (currentEnemy.shield == 0))
							{
							    graphics.setColor(255, 224, 0);
							}
							else
							{
							    graphics.setColor(62, 93, 252);
							}
							graphics.drawLine(spriteHeight, ty, (spriteHeight) + GameData.barWidth, ty);

							if (currentEnemy.stunTimer > 0)
							{
								// The stun icon sits 33 pixels above the feet and shifts one pixel
								// left on odd animFrame; stunImages needs an entry for every
								// animFrame value.
								GameCanvas.drawImageAt(graphics, tx - 7 - (GameData.animFrame % 2), ty - 33, GameCanvas.stunImages[GameData.animFrame]);
					        }
						}
					}
				}
			}
		}
	}

	/**
	 * Subtracts amount from health, and while health is negative spends one shield point for 10000
	 * health; with no shield left health stops at 0. E.g. health 300, shield 2, amount 10500:
	 * -10200, then -200 with shield 1, then 9800 with shield 0. Health landing exactly on 0 spends
	 * no shield, and the enemy lives on because removal also needs shield 0.
	 */
	public static void damageEnemy( final int index, final int amount )
	{
		Enemy2 current = GameCanvas.monsterPool[index];
		current.health -= amount;
		// each shield point refills 10000 health
		while (current.health < 0)
		{
			if (current.health < 1)
		    {
		        if (current.shield > 0)
		        {
		            current.shield--;
		            current.health += 10000;
		        }
		        else
		        {
					current.health = 0;
		        }
			}
		}
	}

	/**
	 * Advances each active enemy by one tick: decodes its direction from the map, applies slow,
	 * stun, delayed damage and poison, moves it, and flags it for removal when it dies or reaches
	 * an exit. Removal runs after the body through removedFlag, and game over is set as soon as
	 * lives reach 0.
	 */
	public final void moveEnemies()
	{
		for (GameData.enemyIndex = 0; GameData.enemyIndex < GameData.enemyCount; GameData.enemyIndex++)
		{
			currentEnemy = GameCanvas.monsterPool[GameData.enemyIndex];

		    if (currentEnemy.active == 1)
		    {
                // Map cells start at mapData[4] in rows of mapData[2] entries.
                stride = GameData.mapData[2];

		    	if (currentEnemy.invisibleType == 1) currentEnemy.invisible = 1;

				if (currentEnemy.hitFlash > 0) { currentEnemy.hitFlash--; }

				// A cell holds 50 plus a direction: 0 to 3 move, 4 exits, 9 reuses the previous
				// tile's cell, and values above 4 wrap modulo 5; e.g. cell 57 gives 7 and then 2.
				// A 9 read twice wraps to 4 and counts as an exit.
				currentEnemy.direction = GameData.mapData[4 + (currentEnemy.tileY * stride) + currentEnemy.tileX];
				currentEnemy.direction -= 50;
				if (currentEnemy.direction == 9)
				{
					currentEnemy.direction = GameData.mapData[4 + (currentEnemy.prevTileY * stride) + currentEnemy.prevTileX];
					currentEnemy.direction -= 50;
				}
				// A cell below 50 gives a negative direction that matches no case, so the enemy
				// does not move that tick.
				if (currentEnemy.direction > 4) currentEnemy.direction = currentEnemy.direction % 5;

				// Speed classes 0, 1 and 2 set the random step range to 1-2, 1-3 and 2-3.
				if (currentEnemy.speedClass == 0) { GameData.stepMin = 1; GameData.stepMax = 2; }
				else if (currentEnemy.speedClass == 1) { GameData.stepMin = 1; GameData.stepMax = 3; }
				else if (currentEnemy.speedClass == 2) { GameData.stepMin = 2; GameData.stepMax = 3; }

		        // Stun is applied after slow, so when both run it wins with range 0-1 instead of
		        // 0-2.
		        if (currentEnemy.slowTimer > 0)
				{
		            currentEnemy.slowTimer--; GameData.stepMin = 0; GameData.stepMax = 2;
				}
                if (currentEnemy.stunTimer > 0)
                {
                    currentEnemy.stunTimer--; GameData.stepMin = 0; GameData.stepMax = 1;
                }
				// Delayed damage lands once, as 500, on the tick its timer reaches 0; poison deals
				// poisonDamage on every tick its timer runs.
				if (currentEnemy.delayedDamageTimer > 0)
				{
	                currentEnemy.delayedDamageTimer--;
		            if (currentEnemy.delayedDamageTimer == 0)
		            {
		                damageEnemy(GameData.enemyIndex, 500);
		            }
	            }
				if (currentEnemy.poisonTimer > 0)
				{
	                currentEnemy.poisonTimer--;
                    damageEnemy(GameData.enemyIndex, currentEnemy.poisonDamage);
	            }

		    	switch(currentEnemy.direction)
		    	{
		        	// Each move changes offsetX by twice the step and offsetY by the step, a 2:1
		        	// diagonal; stepProgress totals the steps, and once above 7 the tile changes
		        	// and the old tile is kept for direction 9. E.g. steps 3, 3 and 2 reach 8 on
		        	// the third tick.
		        	case 0:
			        	GameData.moveStep = GameCanvas.randomRange(GameData.stepMin, GameData.stepMax);
		        		currentEnemy.offsetX -= GameData.moveStep << 1;
		        		currentEnemy.offsetY -= GameData.moveStep;
			        	currentEnemy.stepProgress = currentEnemy.stepProgress + GameData.moveStep;
			            if (currentEnemy.stepProgress > 7)
			            {
			                currentEnemy.prevTileX = currentEnemy.tileX;
			                currentEnemy.prevTileY = currentEnemy.tileY;
			                currentEnemy.tileX--;
			            }
		        	break;
		            case 1:
		            	GameData.moveStep = GameCanvas.randomRange(GameData.stepMin, GameData.stepMax);
		            	currentEnemy.offsetX += GameData.moveStep << 1;
		            	currentEnemy.offsetY += GameData.moveStep;
			        	currentEnemy.stepProgress = currentEnemy.stepProgress + GameData.moveStep;
			            if (currentEnemy.stepProgress > 7)
			            {
			                currentEnemy.prevTileX = currentEnemy.tileX;
			                currentEnemy.prevTileY = currentEnemy.tileY;
			                currentEnemy.tileX++;
			            }
		            break;
		            case 2:
		            	GameData.moveStep = GameCanvas.randomRange(GameData.stepMin, GameData.stepMax);
		            	currentEnemy.offsetX += GameData.moveStep << 1;
		            	currentEnemy.offsetY -= GameData.moveStep;
			        	currentEnemy.stepProgress = currentEnemy.stepProgress + GameData.moveStep;
			            if (currentEnemy.stepProgress > 7)
			            {
			                currentEnemy.prevTileX = currentEnemy.tileX;
			                currentEnemy.prevTileY = currentEnemy.tileY;
			                currentEnemy.tileY--;
			            }
		            break;
		            case 3:
		            	GameData.moveStep = GameCanvas.randomRange(GameData.stepMin, GameData.stepMax);
		            	currentEnemy.offsetX -= GameData.moveStep << 1;
		            	currentEnemy.offsetY += GameData.moveStep;
			        	currentEnemy.stepProgress = currentEnemy.stepProgress + GameData.moveStep;
			            if (currentEnemy.stepProgress > 7)
			            {
			                currentEnemy.prevTileX = currentEnemy.tileX;
			                currentEnemy.prevTileY = currentEnemy.tileY;
			                currentEnemy.tileY++;
			            }
		            break;

					// An exit costs one life and zeroes the enemy; because removedFlag is set
					// first, the death check below pays no reward for it.
					case 4:
						if (GameData.removedFlag == 0)
						{
						    currentEnemy.health = 0; currentEnemy.shield = 0;
						    GameData.removedFlag = 1;
						    GameData.lives--;
						}
					break;
		    	}

		        // Enemies killed by damage this tick pay their reward here and are flagged for
		        // removal.
		        if ((currentEnemy.health < 1) && (currentEnemy.shield == 0))
		        {
		            if (GameData.removedFlag == 0)
		            {
		                currentEnemy.health = 0; currentEnemy.shield = 0;
		                GameData.removedFlag = 1;
		                GameCanvas.particleSystem.spawnParticle(currentEnemy.reward, currentEnemy.offsetX, currentEnemy.offsetY, currentEnemy.tileX, currentEnemy.tileY, 1);
		                GameData.gold += currentEnemy.reward;
		            }
		        }

	        	// Resetting the offsets and progress after the tile change starts the enemy at
	        	// 16,12 on its new tile.
	        	if (currentEnemy.stepProgress > 7)
		    	{
		        	currentEnemy.offsetX = 16; currentEnemy.offsetY = 12;
				    currentEnemy.stepProgress = 0;
		    	}
			}

			// removedFlag is shared and cleared here, so only the current enemy is removed;
			// stepping back re-checks the enemy shifted into the slot.
			if (GameData.removedFlag == 1)
			{
				removeEnemy(GameData.enemyIndex); GameData.removedFlag = 0;
				GameData.enemyIndex--;
			}

			// Checked after each enemy, so the loop still runs through the rest of the pool after
			// game over is set.
			if (GameData.lives == 0)
			{
			    game.phase = 3;
			    GameCanvas.screenState = 99; GameData.step = 0;
			}
		}
	}

	/**
	 * Clears all eight path-preview nodes after collectMarkers; pathNodes needs at least eight
	 * entries.
	 */
	public static void resetEnemies()
	{
		GameLogic.collectMarkers();

		for (int i = 0; i < 8; i++)
		{
			GameCanvas.pathNodes[i].active = 0;
		}
	}

	/**
	 * Activates the first inactive preview node at the next spawn point, advancing the same
	 * round-robin spawnIndex that enemy spawns use; with all eight active it does nothing.
	 */
	private static void spawnUnit()
	{
        for (int i = 0; i < 8; i++)
        {
            if (GameCanvas.pathNodes[i].active == 0)
            {
				GameCanvas.pathNodes[i].tileX = GameData.spawnPoints[GameData.spawnIndex][0];
				GameCanvas.pathNodes[i].tileY = GameData.spawnPoints[GameData.spawnIndex][1];
			    GameData.spawnIndex++;
		    	if (GameData.spawnIndex == GameData.spawnCount) GameData.spawnIndex = 0;

			   	GameCanvas.pathNodes[i].active = 1;
                return;
            }
        }
	}

	/**
	 * Runs four rounds per call: each tries to add one node, then moves every active node one
	 * whole tile by the enemy direction codes, dropping nodes that reach an exit.
	 */
	public final void drawUnits( final Graphics graphics )
	{
		for (int j = 0; j < 4; j++)
		{
            spawnUnit();

			for (int i = 0; i < 8; i++)
			{
                final PathNode node = GameCanvas.pathNodes[i];
				if (node.active == 1)
				{
					// getMapWidth() serves as the row stride here, where moveEnemies uses
					// mapData[2].
					int t = GameData.mapData[4 + (node.tileY * GameData.getMapWidth()) + node.tileX];
					t -= 50;
					if (t == 9) { t = GameData.mapData[4 + (node.prevTileY * GameData.getMapWidth()) + node.prevTileX];	t -= 50; }
					if (t > 4) t = t % 5;

					switch(t)
					{
					    case 0: node.prevTileX = node.tileX; node.prevTileY = node.tileY; node.tileX--;      break;
					    case 1: node.prevTileX = node.tileX; node.prevTileY = node.tileY; node.tileX++;      break;
					    case 2: node.prevTileX = node.tileX; node.prevTileY = node.tileY; node.tileY--;      break;
					    case 3: node.prevTileX = node.tileX; node.prevTileY = node.tileY; node.tileY++;      break;
						case 4: node.active = 0; break;
					}
				}
			}
		}

        for (int i = 0; i < 8; i++)
        {
            final PathNode node = GameCanvas.pathNodes[i];
			if (node.active == 1)
			{
                graphics.setColor(0x00FFFFFF);
                // Two pixels per tile, so subtracting the width in tiles centres the map; e.g.
                // width 30 puts its left edge at centerX-30 and tileX 7 at centerX-16. drawRect
                // with size 1 outlines a 2x2 square.
                graphics.drawRect((GameCanvas.centerX - GameData.getMapWidth()) + (node.tileX << 1), (GameCanvas.centerY - GameData.getMapHeight()) + (node.tileY << 1) + 25, 1, 1);
			}
        }
	}
}
