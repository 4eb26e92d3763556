/*
 * Draws the title scene in two phases keyed on GameData.step. Step 0, with state 0, paints a
 * static backdrop once into the back buffer: a flat fill, two upper images, a band tiled every 140
 * px at the horizon, a second fill below it, and decorations whose count depends on width. Step 1
 * draws every frame onto g: front tiles chosen by animFrame, a caption, the shot manager's shots
 * and two labels. Meanwhile subStep counts frames up to 20, and handleKey waits for that count
 * before acting.
 */
import javax.microedition.lcdui.Graphics;

// Title screen: backdrop drawn once, then tiled ground bands, captions and the scrolling map each frame.
public final class TitleScreen{
	public GameCanvas canvas;
	public Graphics graphics;

	/**
	 * Vertical lift of the front band, indexed by GameData.animFrame.
	 */
	public static final byte[] bandOffsets = {0, -3, 0, -3, 0, 0, 0, 0};
	/**
	 * Entry k of xOffsets and yOffsets gives the x and y amounts subtracted from the position of
	 * gameOverBackImages[k].
	 */
	public static final byte[] xOffsets = { 0, 45, 36, 0, 127 };
	public static final byte[] yOffsets = { 59, 116, 95, 26, 13 };

	public TitleScreen(GameCanvas main){
		canvas = main;
	}

	public final void paint(Graphics g,int state){
		graphics = GameCanvas.backGraphics;
		int horizonY;

		// horizonY is 200 for a height of 320, 88 for 176 and 84 for 128.
		if(GameCanvas.screenHeight > 210){
			horizonY = GameCanvas.screenHeight/2+40;
		}else if(GameCanvas.screenHeight > 150){
			horizonY = GameCanvas.screenHeight/2;
		}else{
			horizonY = GameCanvas.screenHeight/2+20;
		}

		if(GameData.step == 0 && state == 0){
			graphics.setColor(51, 41, 46);
			graphics.fillRect(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
			
			GameCanvas.drawImageAt(graphics,0-xOffsets[3], 
				GameCanvas.screenHeight/5-yOffsets[3], 
				GameCanvas.gameOverBackImages[3]);
			
			GameCanvas.drawImageAt(graphics,GameCanvas.screenWidth-xOffsets[4], 
				GameCanvas.screenHeight/5-40-yOffsets[4], 
				GameCanvas.gameOverBackImages[4]);

			// width/140+1 tiles cover the full width; 240 px gives 2 tiles, at x 0 and 140.
			for(int i=0;i<GameCanvas.screenWidth/140+1;i++){
				GameCanvas.drawImageAt(graphics,i*140-xOffsets[0],
					horizonY-yOffsets[0],
					GameCanvas.gameOverBackImages[0]);
			}

			graphics.setColor(248, 208, 120);
			graphics.fillRect(0, horizonY, GameCanvas.screenWidth ,GameCanvas.screenHeight);

			GameCanvas.drawImageAt(graphics,GameCanvas.screenWidth*2/5-xOffsets[1], 
				horizonY + 70-yOffsets[1],
			GameCanvas.gameOverBackImages[1]);
			
			byte tmp0 = xOffsets[2];
			byte tmp1 = yOffsets[2];

			// Screens wider than 200 px get four decorations, screens narrower than 130 px get
			// one, and anything in between gets two.
			if(GameCanvas.screenWidth > 200){
				GameCanvas.drawImageAt(graphics,GameCanvas.screenWidth/5-tmp0, 
				horizonY + 70-tmp1, 
				GameCanvas.gameOverBackImages[2]);
				
				GameCanvas.drawImageAt(graphics,10-tmp0, 
				horizonY + 50-tmp1, 
				GameCanvas.gameOverBackImages[2]);
				
				GameCanvas.drawImageAt(graphics,GameCanvas.screenWidth*4/5-10-tmp0, 
				horizonY + 80-tmp1, 
				GameCanvas.gameOverBackImages[2]);
				
				GameCanvas.drawImageAt(graphics,GameCanvas.screenWidth-5-tmp0, 
				horizonY + 70-tmp1, 
				GameCanvas.gameOverBackImages[2]);

			}else if(GameCanvas.screenWidth < 130){
				GameCanvas.drawImageAt(graphics,5-tmp0, 
				horizonY + 70-tmp1, 
				GameCanvas.gameOverBackImages[2]);

			}else{
				GameCanvas.drawImageAt(graphics,15-tmp0, 
				horizonY + 70-tmp1, 
				GameCanvas.gameOverBackImages[2]);

				GameCanvas.drawImageAt(graphics,GameCanvas.screenWidth-20-tmp0, 
				horizonY + 90-tmp1, 
				GameCanvas.gameOverBackImages[2]);
			}
			// subStep restarts at 0 here, and the step 1 block runs in this same call, raising it
			// to 1.
			GameData.bandIndex = 0;
			GameData.step++;
			GameData.subStep = 0;
		}

		if(GameData.step == 1){
			GameCanvas.clearScreen(g);

			// animFrame indexes both bandOffsets and gameOverFrontImages, so it must stay in range
			// for both.
			for(int i=0;i<GameCanvas.screenWidth/38+1;i++){
				GameCanvas.drawImageAt(g,i*38,
					horizonY + 20 - bandOffsets[GameData.animFrame],
					GameCanvas.gameOverFrontImages[GameData.animFrame]);
			}

			// Rows start 52 px below the horizon and repeat every 17 px to the bottom. A height of
			// 320 with horizonY 200 gives 140/17+1 = 9 rows.
			for(int i=0;i<(GameCanvas.screenHeight-horizonY+20)/17+1;i++){
				for(int j=0;j<GameCanvas.screenWidth/38+1;j++){
					GameCanvas.drawImageAt(g,j*38,
						horizonY + 20 +32+ 17*i,
						GameCanvas.gameOverFrontImages[4 + GameData.animFrame]);
				}
			}

			if(GameData.subStep > 3){
				FontRenderer.drawText(g,GameCanvas.screenWidth/2, GameCanvas.screenHeight/4,GameData.captions[5], 1, 0);
			}

			// subStep stops at 20. The caption appears from the fifth step 1 paint, once the value
			// before the increment exceeds 3.
			if(GameData.subStep < 20){
				GameData.subStep++;
			}

			for(int i=0;i<3;i++)
			{
				// updateShots is called three times every frame.
				GameCanvas.shotManager.updateShots(0,2);
			}

			GameCanvas.shotManager.paintShots(g);

			GameCanvas.drawLabel(g,GameData.captions[6],0);
			GameCanvas.drawLabel(g,GameData.menuItems[6],2);
		}
	}

	// Handle key input on title screen.
	public final void handleKey(int key){
		// Keys are ignored until subStep has reached 20, which takes twenty paints at step 1.
		if(GameData.step != 1 || GameData.subStep != 20){
			return;
		}

		if(key == GameCanvas.keyFire || key == GameCanvas.keyAlt1){
			GameData.step = 0;
			GameLogic.clearEntities();
			canvas.phase = 1;
			GameCanvas.screenState=99;
		}
		else if(key == GameCanvas.keySoftLeft || key == GameCanvas.keyAlt2){
			GameLogic.clearEntities();
			GameData.step=0;
			// mode 0 goes to phase 6, any other value to phase 2. Both go through screen
			// state 99.
			if(GameData.mode==0){
				canvas.phase=6;
				GameCanvas.screenState=99;
			}
			else{
				canvas.phase=2;
				GameCanvas.screenState=99;
			}
		}

	}
}
