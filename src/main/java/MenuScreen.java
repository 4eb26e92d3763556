/*
 * Runs the main menu and its sub-panels as a state machine on the shared static GameData.step.
 * With mode 0, paint does a one-time setup at an entry step and then bumps step. The setup either
 * draws the logo into the back buffer or loads one text entry into GameData.lines. The step tests
 * are sequential ifs, so the next block renders the new screen in that same call. handleKey reads
 * the same step to move the highlight or to set step, GameCanvas.screenState and canvas.phase, and
 * the next paint picks up the change. Going back to step 0 redraws the logo and reopens the main
 * list.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Main menu screen with its sub-panels and key handling.
public final class MenuScreen{
	public GameCanvas canvas;
	public GameData state;
	public GameMenu ui;

	// 1 when the main menu shows an extra item that opens a URL
	public int extraOption = 0;

	/**
	 * Reads GameCanvas.stageScreen and GameCanvas.soundPlayer once, so these fields keep whatever
	 * references those statics held when this screen was built.
	 */
	public MenuScreen(GameCanvas ctx){
		canvas = ctx;
		state = GameCanvas.stageScreen;
		ui = GameCanvas.soundPlayer;
	}

	/**
	 * Most steps draw only for mode 0. px, py, pw and ph are used only by the step 100 info panel.
	 * Under 150 px the panel fills the screen with a small margin; otherwise it is centred at 150
	 * by 145, so a 240 by 320 screen gives px 45 and py 100, and a height of 128 gives py 5 and ph
	 * 120.
	 */
	public final void paint(Graphics g,int mode){
		// Info panel rectangle
		int px = GameCanvas.screenWidth < 150 ? 3 : GameCanvas.screenWidth/2 - 75;
		int py = GameCanvas.screenHeight < 150 ? 5 : GameCanvas.screenHeight/2 - 60;
		int pw = GameCanvas.screenWidth < 150 ? GameCanvas.screenWidth - 6 : 150;
		int ph = GameCanvas.screenHeight < 150 ? GameCanvas.screenHeight - 8 : 145;

		// Entry to the main menu: lines is dropped and the logo is drawn once into the back
		// buffer. Step then becomes 1, so the list below is drawn in this same call.
		if(GameData.step == 0 && mode == 0){
			GameData.lines = null;
			drawLogoScreen(GameCanvas.backGraphics);
			GameData.step++;
		}

		if(GameData.step == 1){

			switch (mode){
			case 0:
				GameCanvas.clearScreen(g);
				
				drawClouds(g);
				drawMenuItem(g,GameData.selectedItem);

				// drawMenuItem left menuTop at screenHeight/2-60 for the highlight box. The labels
				// use a base six pixels lower, so this reassignment has to come after that call.
				GameData.menuTop = GameCanvas.screenHeight/2 -54;

				// The last item moves down a row when the extra option is shown
				for(int i=0;i<7;i++){
					// i/6 is 0 for the first six items and 1 for the seventh, so with extraOption
					// 1 only menuItems[6] drops 18 px, freeing the row at menuTop+108 for
					// menuItems[9]. At height 320, menuTop is 106 and the last item lands at 232.
					FontRenderer.drawText(g,GameCanvas.screenWidth/2,
						GameData.menuTop + 18*i + (i/6)*(extraOption*18),
						GameData.menuItems[i],1,0);
				}

				if(extraOption == 1){
					FontRenderer.drawText(g,GameCanvas.screenWidth/2,
						GameData.menuTop + 108,
						GameData.menuItems[9],1,0);
				}

				canvas.drawMenuItemAt(g,0, 0);
				break;
			}
		}

		// Entry steps 3, 60, 70 and 300 each load a single text entry into lines, then fall
		// straight into the panel block of the following step.
		if(GameData.step == 3 && mode == 0){
			GameData.lines = state.loadStrings(GameData.screenNames[4],27, 27);
			GameData.step++;
		}

		if(GameData.step == 4 ){

			switch (mode){
			case 0:
				GameCanvas.clearScreen(g);
				
				drawClouds(g);

				// Panel height: ten pixels per wrapped line
				int txtH = FontRenderer.countWrappedLines(GameData.lines[0], 110, 1) * 10;
				// The panel is 120 px wide, centred, and 15 px taller than the text. Three wrapped
				// lines at 110 px give txtH 30 and a panel 45 high, and the text starts 7 px
				// inside its top.
				GameMenu.drawTiledPanel(g,
					GameCanvas.screenWidth/2-60,
					GameCanvas.screenHeight/2-40,
					120, txtH+15);

				FontRenderer.drawWrappedText(g,
					GameCanvas.screenWidth/2,
					GameCanvas.screenHeight/2-40+7,
					GameData.lines[0], 110,1, 1,0);

				canvas.drawMenuItemAt(g,0, 0);
				break;
			}
		}

		// The preselection depends only on stageNum, so returning here from step 61 resets the
		// highlight.
		if(GameData.step == 50 && mode == 0){

			drawLogoScreen(GameCanvas.backGraphics);

			// Preselect the second option once there is progress
			if(GameData.stageNum == 0)	{
				GameData.selectedOption = 0;
			} else {
				GameData.selectedOption = 1;
			}

			GameData.step++;
		}

		if(GameData.step == 51){

			switch (mode){
			case 0:

				GameCanvas.clearScreen(g);

				drawClouds(g);
				// Highlight selected menu item (selectedOption+2 = item index row)
				drawMenuItem(g, GameData.selectedOption + 2);
				// The two labels sit 36 and 54 px below menuTop, in rows 2 and 3, which are the
				// rows the highlight uses for selectedOption+2.
				GameData.menuTop = GameCanvas.screenHeight/2 -54;

				FontRenderer.drawText(g,GameCanvas.screenWidth/2,
					GameData.menuTop + 36, GameData.menuItems[7], 1, 0);
				FontRenderer.drawText(g,GameCanvas.screenWidth/2,
					GameData.menuTop + 54, GameData.menuItems[8], 1, 0);

				canvas.drawMenuItemAt(g,0,  0);
				canvas.drawMenuItemAt(g,1,  2);
				break;
			}
		}

		if(GameData.step == 60 && mode == 0){
			GameData.lines = state.loadStrings(GameData.screenNames[4],28, 28);
			GameData.step++;
		}

		if(GameData.step == 61){

			switch (mode){
			case 0:

				GameCanvas.clearScreen(g);
				
				drawClouds(g);

				int txtH2 = FontRenderer.countWrappedLines(GameData.lines[0], 110, 1) * 10;
				GameMenu.drawTiledPanel(g,
					GameCanvas.screenWidth/2-60,
					GameCanvas.screenHeight/2-40,
					120, txtH2+15);

				FontRenderer.drawWrappedText(g,
					GameCanvas.screenWidth/2,
					GameCanvas.screenHeight/2-40+7,
					GameData.lines[0], 110,1, 1,0);

				GameCanvas.gameLogic.drawOverlay(g);

				break;
			}
		}

		if(GameData.step == 70 && mode == 0){
			GameData.lines = state.loadStrings(GameData.screenNames[4],30, 30);
			GameData.step++;
		}

		if(GameData.step == 71){

			GameCanvas.clearScreen(g);

			drawClouds(g);

			int txtH3 = FontRenderer.countWrappedLines(GameData.lines[0], 110, 1) * 10;
			GameMenu.drawTiledPanel(g,
				GameCanvas.screenWidth/2-60,
				GameCanvas.screenHeight/2-40,
				120, txtH3+15);

			FontRenderer.drawWrappedText(g,
				GameCanvas.screenWidth/2,
				GameCanvas.screenHeight/2-40+7,
				GameData.lines[0], 110,1, 1,0);

			canvas.drawMenuItemAt(g,0, 0);
		}

		// lastEntry ends the string range by language: 48 for index 2 or 3, 46 for index 5 and 47
		// otherwise, so the number of info lines varies with the language.
		if(GameData.step == 99){

			int lastEntry = 47;
			if(GameData.languageIndex == 2 || GameData.languageIndex == 3){
				lastEntry = 48;
			}
			else if(GameData.languageIndex == 5){
				lastEntry = 46;
			}

			GameData.infoLines = state.loadStrings(GameData.screenNames[0],35, lastEntry);

			// The second info line gets a space plus the MIDlet-Version application property. Step
			// is then set straight to 100, so this load runs once until a back key returns to step
			// 0.
			GameData.infoLines[1] = new StringBuffer(String.valueOf(GameData.infoLines[1])).append(' ').append(((MIDlet)GameCanvas.towerGame).getAppProperty("MIDlet-Version")).toString();
			GameData.step = 100;
		}

		if(GameData.step == 100){
			switch (mode){
			case 0:

				GameLogic.drawScene(g);

				GameMenu.drawTiledPanel(g, px, py, pw, ph);
				GameMenu.drawTitleBar(g);
				FontRenderer.drawText(g,GameCanvas.centerX,(GameCanvas.screenHeight/7-25)+5, GameData.menuItems[5],1,0);
				FontRenderer.drawText(g,GameCanvas.centerX,py+5, GameData.infoLines[0],1,0);

				// Each info line sits 9 px below the previous one, plus yOffset. After each line,
				// drawWrappedText's return value minus one, times 9, is added, so a line returning
				// 3 pushes every later line down 18 px.
				int yOffset = 0;
				for(int i=1;i<GameData.infoLines.length;i++){
					yOffset+=(FontRenderer.drawWrappedText(g,GameCanvas.centerX,py+12+9*i+yOffset, GameData.infoLines[i],135,1,1, 0)-1)*9;
				}

				canvas.drawMenuItemAt(g,1,2);
				break;
			}
		}

		if(GameData.step == 300 && mode == 0){
			GameData.lines = state.loadStrings(GameData.screenNames[4],29, 29);
			GameData.step++;
		}

		if(GameData.step == 301){
			switch (mode){
			case 0:

				GameCanvas.clearScreen(g);

				drawClouds(g);

				int txtH4 = FontRenderer.countWrappedLines(GameData.lines[0], 110, 1) * 10;
				GameMenu.drawTiledPanel(g,
					GameCanvas.screenWidth/2-60,
					GameCanvas.screenHeight/2-40,
					120, txtH4+15);

				FontRenderer.drawWrappedText(g,
					GameCanvas.screenWidth/2,
					GameCanvas.screenHeight/2-40+7,
					GameData.lines[0], 110,1, 1,0);

				GameCanvas.gameLogic.drawOverlay(g);
				break;
			}
		}

		// Drawn last so the title bar and menuItems[0] sit over the panels of steps 4, 51 and 61.
		if(GameData.step == 4 || GameData.step == 51 || GameData.step == 61){
			GameMenu.drawTitleBar(g);
			FontRenderer.drawText(g,GameCanvas.screenWidth/2, GameCanvas.screenHeight/7-20, GameData.menuItems[0], 1, 0);
		}

	}

	// Scroll decorative sprites and draw them.
	private static void drawClouds(Graphics g){
		// Both sprites move left 2 px per paint even when they are not drawn. Past -163 they
		// restart at screenWidth+40, so on a 240 px screen a sprite goes from 280 to -164 in 222
		// paints and then wraps.
		GameCanvas.introScene.layout[3][1]-=2;
		if(-163 > GameCanvas.introScene.layout[3][1] ){
			GameCanvas.introScene.layout[3][1] = GameCanvas.screenWidth+40;
		}
		GameCanvas.introScene.layout[4][1]-=2;
		if(-163 > GameCanvas.introScene.layout[4][1] ){
			GameCanvas.introScene.layout[4][1] = GameCanvas.screenWidth+40;
		}

		// Each sprite is two images: menuBarImages[3] shifted 51 px right and menuBarImages[5] 65
		// px lower. They are shown only on screens at least 240 px wide.
		if(GameCanvas.screenWidth >= 240){
			GameCanvas.drawImageAt(g,GameCanvas.introScene.layout[3][1]+51,GameCanvas.introScene.layout[3][2],GameCanvas.menuBarImages[3]);
			GameCanvas.drawImageAt(g,GameCanvas.introScene.layout[3][1],GameCanvas.introScene.layout[3][2]+65,GameCanvas.menuBarImages[5]);
			GameCanvas.drawImageAt(g,GameCanvas.introScene.layout[4][1]+51,GameCanvas.introScene.layout[4][2],GameCanvas.menuBarImages[3]);
			GameCanvas.drawImageAt(g,GameCanvas.introScene.layout[4][1],GameCanvas.introScene.layout[4][2]+65,GameCanvas.menuBarImages[5]);
		}
	}

	// Clear to black and draw the logo decoration.
	private static void drawLogo(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Wide screens add two side images. The centred pair sits 147 px above the middle when the
		// screen is over 200 px tall, and 100 px above it otherwise.
		if(GameCanvas.screenWidth >= 240){
			GameCanvas.drawImageAt(g,0,15,GameCanvas.menuBarImages[0]);
			GameCanvas.drawImageAt(g,0,GameCanvas.screenHeight/2, GameCanvas.menuBarImages[2]);
		}

		if(GameCanvas.screenHeight > 200){
			GameCanvas.drawImageAt(g,GameCanvas.screenWidth/2-57+25,GameCanvas.screenHeight/2-147, GameCanvas.menuBarImages[1]);
			GameCanvas.drawImageAt(g,GameCanvas.screenWidth/2-57,GameCanvas.screenHeight/2-147+63, GameCanvas.menuBarImages[4]);
		}else{
			GameCanvas.drawImageAt(g,GameCanvas.screenWidth/2-57+25,GameCanvas.screenHeight/2-100, GameCanvas.menuBarImages[1]);
			GameCanvas.drawImageAt(g,GameCanvas.screenWidth/2-57,GameCanvas.screenHeight/2-100+63, GameCanvas.menuBarImages[4]);
		}
	}

	// Draw the logo background.
	private void drawLogoScreen(Graphics g){
		drawLogo(g);

	}

	// Draw the highlighted menu item background (with animation shift).
	private void drawMenuItem(Graphics g,int selectedItem){

		// The box starts 3 px below this menuTop, so row r is drawn at screenHeight/2-57+18r plus
		// cursorShift.
		GameData.menuTop = GameCanvas.screenHeight/2 -42-18;

		g.setColor(46,46,46);
		g.fillRect(GameCanvas.centerX-53, GameData.menuTop + 3 + selectedItem*18 + GameData.cursorShift,106,18);

		g.setColor(255,248,200);
		g.drawRect(GameCanvas.centerX-53, GameData.menuTop + 3 + selectedItem*18+GameData.cursorShift,105,18);

		GameCanvas.drawImageAt(g,GameCanvas.centerX-68,GameData.menuTop + selectedItem*18+GameData.cursorShift,canvas.menuCursorImage);
		GameCanvas.drawAnchoredImage(g,GameCanvas.centerX,GameData.menuTop + selectedItem*18+GameData.cursorShift,canvas.menuCursorImage,1,68,0);

		// cursorShift is halved toward zero on each paint. A shift of 18 set by handleKey becomes
		// 9, 4, 2, 1, 0, and -18 becomes -9, -4, -2, -1, 0, so the box slides from the previous
		// row into the new one.
		if(GameData.cursorShift != 0){
			GameData.cursorShift/=2;
		}
	}

	// Handle key input on main menu and sub-panels.
	public final void handleKey(int key){

		if(GameData.step == 1){
			// Select menu item
			if (key == GameCanvas.keyFire || key == GameCanvas.keyAlt1){

				// sceneMode is cleared on every selection. Items 2, 3 and 4 switch to another
				// screen state and return at once; the other items change step and let paint carry
				// on.
				GameData.sceneMode = 0;

				if(GameData.selectedItem == 0){
					GameData.step = 50;
				}
				else if(GameData.selectedItem == 1){
					// A custom map always starts with 24 stages unlocked. Otherwise, with no stage
					// unlocked, step 70 shows a message instead.
					if(GameCanvas.customMap){
						GameData.unlocked = 24;
					}
					if(GameData.unlocked > 0){
						// Starting play resets this screen to step 0 for its next visit. It then
						// hands over through screenState 99 with phase 6, at stageIndex 0 in mode
						// 0.
						GameData.step = 0;
						GameData.mode = 0;
						GameData.stageIndex = 0;
						canvas.phase = 6;
						GameCanvas.screenState=99;
					}
					else{
						GameData.step = 70;
					}
				}
				else if(GameData.selectedItem == 2){
					GameCanvas.screenState=6;
					GameData.menuPhase=0;
					return;
				}
				else if(GameData.selectedItem == 3){
					GameCanvas.screenState = 7;
					GameData.menuPhase=0;
					return;
				}
				else if(GameData.selectedItem == 4){
					ScoreBoardPanel.selectedTab=0;
					GameCanvas.screenState=12;
					GameData.step = 0;
					return;
				}
				else if(GameData.selectedItem == 5){

					GameData.step = 99;
				}
				else if(GameData.selectedItem == 6){
					// With extraOption 1, row 6 is the extra item: it stops audio and opens
					// canvas.moreUrl through platformRequest, ignoring any failure. Without it,
					// row 6 is the last row and goes to step 300, as row 7 does.
					if(extraOption == 1){
						GameMenu.stopAudio();
						try {
							((MIDlet)GameCanvas.towerGame).platformRequest(canvas.moreUrl);
						}catch (Exception ex) {	}
					}else{
						GameData.step = 300;
					}
				}
				else if(GameData.selectedItem == 7){
					GameData.step = 300;
				}
			}
			else if (key == GameCanvas.keyUp){
				// Moving up sets cursorShift to 18, so the box starts one row lower and slides up.
				// Wrapping from the top to the last row, 6 + extraOption, sets no shift, so the
				// box jumps.
				if(GameData.selectedItem > 0){
					GameData.selectedItem--;
					GameData.cursorShift = 18;
				}else{
					GameData.selectedItem = 6 + extraOption;
				}
			}
			else if (key == GameCanvas.keyDown){
				// The last index is 6, or 7 with the extra item. Moving down past it wraps to 0
				// without the slide.
				if(GameData.selectedItem < 6 + extraOption){
					GameData.selectedItem++;
					GameData.cursorShift = -18;
				}else{
					GameData.selectedItem = 0;
				}
			}

		}
		else if(GameData.step == 4){	
			if (key == GameCanvas.keyFire || key == GameCanvas.keyAlt1){

				GameData.selectedOption = 0;
				GameData.step = 50;
			}
		}
		else if(GameData.step == 51){
			// Up and down both simply toggle between the two options, each with the matching slide
			// direction.
			if (key == GameCanvas.keyUp){
				if(GameData.selectedOption == 1){
					GameData.selectedOption = 0;
					GameData.cursorShift = 18;
				}else{
					GameData.selectedOption = 1;
					GameData.cursorShift = -18;
				}

			}else if (key == GameCanvas.keyDown){
				if(GameData.selectedOption == 1){
					GameData.selectedOption = 0;
					GameData.cursorShift = 18;
				}else{
					GameData.selectedOption = 1;
					GameData.cursorShift = -18;
				}

			}else if (key == GameCanvas.keyFire || key == GameCanvas.keyAlt1){

				if(GameData.selectedOption == 0){

					// Option 0 with progress asks for confirmation at step 60 first. With no
					// progress it goes straight to phase 5, the same action as confirming at step
					// 61.
					if(GameData.stageNum > 0){
						GameData.step = 60;
					}else{

						canvas.phase = 5;
						GameCanvas.screenState=99;
						GameData.step = 0;

					}

				}else if(GameData.selectedOption == 1){
					// Continue from saved progress
					if(GameData.stageNum == 0){
						// Option 1 with no progress shows the step 3 message instead. Otherwise a
						// stageNum of 11 is lowered to 10 before continuing in phase 0.
						GameData.step = 3;
					}else{
						if(GameData.stageNum == 11){
							GameData.stageNum = 10;
						}
						canvas.phase = 0;
						GameCanvas.screenState=99;
						GameData.step = 0;
					}
				}

			}else if (key == GameCanvas.keyAlt2 || key == GameCanvas.keySoftLeft){

				// Back keys return to step 0, which redraws the logo and reopens the main list.
				GameData.step = 0;
			}

		}else if(GameData.step == 61){
			if (key == GameCanvas.keyFire || key == GameCanvas.keyAlt1){
				canvas.phase = 5;
				GameCanvas.screenState=99;
				GameData.step = 0;

			}else if (key == GameCanvas.keyAlt2 || key == GameCanvas.keySoftLeft){
				// Back returns to step 50, which recomputes the preselected option from stageNum.
				GameData.step = 50;
			}
		}
		else if(GameData.step == 71){
			if (key == GameCanvas.keyFire || key == GameCanvas.keyAlt1){

				GameData.step = 0;
			}
		}
		else if(GameData.step == 100){
			if (key == GameCanvas.keyAlt2 || key == GameCanvas.keySoftLeft){
				GameData.step = 0;
			}

		}else if(GameData.step == 301){
			if (key == GameCanvas.keyFire || key == GameCanvas.keyAlt1){

				// Confirming at step 301 ends the application through destroyApp(true).
				GameCanvas.towerGame.destroyApp(true);
			}else if (key == GameCanvas.keyAlt2 || key == GameCanvas.keySoftLeft){

				GameData.step = 0;
			}
		}

	}
}
