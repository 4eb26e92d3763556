/*
 * Shows up to three logos in order. showImage draws each one into the back buffer, restarts the
 * timer and sets the next subStep. On the following paint a batch of images loads while that logo
 * stays up. The sequence then waits until more than 2000 ms have passed since the logo was drawn,
 * so load time counts toward the wait. After the last logo, step 2 picks screen state 100 or 101.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Startup logo sequence: shows each logo image for at least two seconds,
// then switches to the next screen.
public final class SplashScreen{
	public GameCanvas canvas;

	private static long startTime;
	private static long elapsed;
	public GameData state;

	public SplashScreen(GameCanvas ctx){
		canvas = ctx;
		state = GameCanvas.stageScreen;
	}

	public final void paint(Graphics g,int ctrl){
		if(GameData.step == 0)	{
			if(ctrl == 0){
				GameData.step++;
				GameData.subStep = 0;
				GameData.subCounter =0;
			}
		}

		if(GameData.step == 1)
		{

			if(ctrl == 0){

				if(GameData.subStep == 1)	{
					canvas.loadUiImages();
					GameData.subStep = 2;
				}else if(GameData.subStep == 4)	{
					canvas.loadAttackImages();
					GameData.subStep = 5;
				}else if(GameData.subStep == 7)	{
					canvas.loadTitleImages();
					GameData.subStep = 8;
				}

				if(GameData.subStep == 0)	{
					showImage("/f/lo2.png", 1, 0, -5);
				}
				else if(GameData.subStep == 3){
					// Without forceSfc this logo is skipped and the timer is not restarted. Its
					// 2000 ms have then already passed, so subStep moves from 5 to 6 in the same
					// paint that loads the attack images.
					if(GameCanvas.forceSfc){
						showImage("/f/lo1.png", 4, 10, 0);
					}
					else{
						GameData.subStep = 4;
					}
				}
				else if(GameData.subStep == 6){
					showImage("/f/lo0.png", 7, 0, 0);
				}

				GameCanvas.clearScreen(g);

				elapsed = System.currentTimeMillis() - startTime;
				if(GameData.subStep == 2)	{
					if(elapsed > 2000){
						GameData.subStep = 3;
					}
				}
				else if(GameData.subStep == 5){
					if(elapsed > 2000){
						GameData.subStep = 6;
					}

				}
				else if(GameData.subStep == 8){
					if(elapsed > 2000){
						GameData.subStep = 9;
					}
				}

				if(GameData.subStep >= 9)	{
					GameData.step++;
				}
			}
		}

		if(GameData.step == 2){

			if(ctrl == 0){
				GameData.step = 0;
				System.gc();

				// A string entry is loaded only on the way to screen state 101; the path to 100
				// leaves lines as it was.
				if(GameCanvas.forceLanguageNone && GameMenu.settingsData[10]!=1){
					GameCanvas.screenState = 100;
				}else{
					GameData.lines = state.loadStrings(GameData.screenNames[4],26, 26);
					GameCanvas.screenState = 101;
				}
			}
		}

	}

	// Skips the current logo once it has been shown for over a second.
	public static void advance(){
		// elapsed is refreshed only in paint, so this compares against the value from the last
		// frame.
		if(elapsed > 1000){
			if(GameData.subStep == 2 || GameData.subStep == 5 || GameData.subStep == 8){
				GameData.subStep++;
			}
		}
	}

	private static void showImage(String path,int nextSubStep,int offsetX,int offsetY){

		GameCanvas.backGraphics.setColor(0xffffff);
		GameCanvas.backGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);


		try{
			GameCanvas.backGraphics.drawImage(Image.createImage(path),GameCanvas.centerX+offsetX,GameCanvas.centerY-5+offsetY, 3);
		}catch (Exception ex){	}

		startTime = System.currentTimeMillis();
		System.gc();

		GameData.subStep = nextSubStep;
	}

}
