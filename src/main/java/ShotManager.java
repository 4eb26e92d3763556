/*
 * Animates a pool of up to 50 shots that move across the screen in one of three motion patterns.
 * updateShots spawns a shot every few ticks, steers each active one by swinging its angle through
 * phases, and swaps finished shots past the active end of GameCanvas.unitSprites; paintShots then
 * draws those above the bottom 45 pixels. Both do nothing while effectMode is 1.
 */
import javax.microedition.lcdui.Graphics;

public final class ShotManager
{
	public Shot current;
	public Shot  freeShot;

	public ShotManager( final GameCanvas game ) { }

	public final void paintShots( final Graphics graphics )
	{
	    if (GameData.effectMode == 1) return;

		for (int i = 0; i < GameData.shotCount; ++i)
		{
			current = GameCanvas.unitSprites[i];
			if (current.active == 1)
			{
				if (current.y < GameCanvas.screenHeight - 45)
				{
					// Anchor 3 is HCENTER|VCENTER, so x and y give the image centre.
					graphics.drawImage( GameCanvas.effectImages[current.frame], current.x, current.y, 3 );
				}
			}
		}
	}

	public final void updateShots( final int paused, final int mode )
	{
	    if (GameData.effectMode == 1) return;

		// shotTick counts 0 to 100 and wraps, so spawns fall every 5 ticks in mode 1 and every 30
		// otherwise, except across the wrap: in mode 1 ticks 100 and 0 both fire, and in other
		// modes 11 ticks pass from 90 to 0.
		GameData.shotTick++;
		if (GameData.shotTick > 100) GameData.shotTick = 0;

		if (GameData.shotTick % ((mode == 1) ? 5 : 30) == 0)
		{
			spawnShot( paused, mode );
		}

		for (int i = 0; i < GameData.shotCount; ++i)
		{
			current = GameCanvas.unitSprites[i];
			if (current.active == 1)
			{
				if (current.mode == 0)
				{
					// Mode 0 swings the angle up by 20 from 45 until past 225, then restarts at
					// 135 with frame 9 and swings down by 20 until below -45 before starting over.
					if (current.phase == 0)
					{
						current.angle = 45; current.frame = 8;
						current.phase++;
					}
					if (current.phase == 1)
					{
						current.angle += 20;
						if (current.angle > 225)
						{
							current.angle = 135;
						    current.frame = 9;
						    current.phase = 2;
					    }
					}
					if (current.phase == 2)
					{
						current.angle -= 20;
						if (current.angle < -45)
						{
							current.phase = 0;
						}
					}

			    	current.x += ( GameCanvas.cos(current.angle)*current.speed) / 40;
			    	current.y += ( GameCanvas.sin(current.angle)*current.speed) / 50;
			    	if (current.y > GameCanvas.screenHeight)
			    	{
			    		GameData.removeFlag = 1;
			    	}
				}

				if (current.mode == 1)
				{
					// Mode 1 sways between 45 and 135 in steps of 15.
					if (current.phase == 0)
					{
						current.angle = 45;
						current.phase++;
					}
					if (current.phase == 1)
					{
						current.angle += 15;
						if (current.angle > 135)
						{
							current.angle = 135; current.phase = 2;
						}
					}
					if (current.phase == 2)
					{
						current.angle -= 15;
						if (current.angle < 45)
						{
							current.phase = 0;
						}
					}

			    	current.x += ( GameCanvas.cos(current.angle)*current.speed) / 50;
			    	current.y += ( GameCanvas.sin(current.angle)*current.speed) / 50;
			    	if (current.y > GameCanvas.screenHeight)
			    	{
			    		GameData.removeFlag = 1;
			    	}

				}

				// Mode 2 cycles frames 3 to 7, moves while its angle falls by 10 from 335 to below
				// 270, then sits still through phases 2 to 6 before starting again; it finishes
				// once above the top third of the screen instead of below the bottom.
				if (current.mode == 2)
				{
					current.frame++;
					if (current.frame == 8) current.frame = 3;

					if (current.phase == 0)
					{
						current.angle = 335;
						current.phase = 1;
					}
					if (current.phase == 1)
					{
						current.angle -= 10;
						if (current.angle < 270)
						{
							current.angle = 335;
							current.phase = 2;
						}

				    	current.x += (GameCanvas.cos(current.angle)*current.speed) / 50;
				    	current.y += (GameCanvas.sin(current.angle)*current.speed) / 50;
					}
					if (current.phase > 1)
					{
						current.phase++;
						if (current.phase == 7)
						{
							current.phase = 0;
						}
					}
			    	if (current.y < GameCanvas.screenHeight/3)
			    	{
			    		GameData.removeFlag = 1;
			    	}
				}

				if (GameData.removeFlag == 1)
				{
					// removeFlag is shared by all shots, so it is cleared before the next one is
					// handled; i-- re-checks the shot swapped into this slot.
					GameData.removeFlag = 0;

					// swap the finished shot with the last active one
					current = GameCanvas.unitSprites[i];
					GameCanvas.unitSprites[i] = GameCanvas.unitSprites[GameData.shotCount-1];
					GameCanvas.unitSprites[GameData.shotCount-1] = current;
					GameCanvas.unitSprites[GameData.shotCount-1].active = 0;
		    		i--; GameData.shotCount--;
				}
			}
		}
	}

	/**
	 * Nothing spawns while paused, at 50 shots, or when the slot at shotCount is still active.
	 */
	private void spawnShot( final int paused, final int mode )
	{
	    if (paused == 1) return;
		if (GameData.shotCount < 50)
		{
			freeShot = GameCanvas.unitSprites[GameData.shotCount];
			if (freeShot.active == 0)
			{
				freeShot.active = 1;
				freeShot.mode = mode;
				freeShot.speed = GameCanvas.randomRange(1, 3);

				if (freeShot.mode == 0)
				{
				    freeShot.x = GameCanvas.randomRange(10, GameCanvas.screenWidth-10);
				    freeShot.y = 0;
				    freeShot.frame = GameCanvas.randomRange(8, 10);
				}
				else if (freeShot.mode == 1)
				{
				    freeShot.x = GameCanvas.randomRange(10, GameCanvas.screenWidth-10);
				    freeShot.y = 0;
				    freeShot.frame = GameCanvas.randomRange(0, 3);
				    freeShot.speed = freeShot.frame+1;
				}
				else if (freeShot.mode == 2)
				{
				    // Mode 2 starts near the bottom, hidden by paintShots until it rises above
				    // screenHeight-45.
				    freeShot.x = GameCanvas.randomRange(-40, GameCanvas.screenWidth-10);
				    freeShot.y = GameCanvas.screenHeight-5;
				    freeShot.frame = 3;
				}

				GameData.shotCount++;
			}
		}
	}
}
