/*
 * Serves as the game's full-screen canvas and central hub. The constructor builds every screen
 * object and preallocated object pool into static fields, loads the shared sprite sheets and reads
 * settings from the application properties, then starts a thread that runs run. That thread
 * repaints and sleeps in a loop whose delay follows GameData.speedMode. Meanwhile paint and
 * keyPressed dispatch on the static screenState to the screen object that owns that state. State
 * 99 is a loading screen that spreads image and text loading and freeing over many frames, guided
 * by phase and phaseTimer, while showing a percentage. Static helpers cover image loading,
 * drawing, random ranges and table-based integer trigonometry.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Sleep time in milliseconds after each frame, indexed by GameData.speedMode: mode 0 waits 100,
   * mode 1 waits 60, mode 2 waits 20.
   */
  public int[] frameDelays = { 100, 60, 20 };
  public static MusicPlayer musicPlayer;
  public static Thread gameThread;
  public static Tower towerGame;
  public static FontRenderer fontRenderer;
  public static GameData stageScreen;
  public static GameMenu soundPlayer;
  public static GameLogic gameLogic;
  public static IntroScene introScene;
  public static ShotManager shotManager;
  /**
   * Fifty Shot objects, created once in the constructor; phase 0 of the loading screen calls reset
   * on all of them.
   */
  public static Shot[] unitSprites;
  public static MapScreen mapScreen;
  public static Enemy[] bulletPool;
  public static Effect[] towerPool;
  public static Monster[] enemyPool;
  public static Effect2[] effectPool;
  public static MenuScreen menuScreen;
  public static EnemyManager stageData;
  /**
   * Sized from stageData.unitSize, so it can only be built after the EnemyManager in stageData
   * exists.
   */
  public static PathNode[] pathNodes;
  
  public static BoardRenderer boardRenderer;
  public static MapRenderer dataLoader;
  public static Enemy2[] monsterPool;
  public static ParticleSystem particleSystem;
  public static GameRenderer gameRenderer;
  public static PlayField playField;
  public static SplashScreen splashScreen;
  public static TutorialScreen tutorialScreen;
  public static EffectManager effectManager;
  public static HeroSprite heroSprite;
  public static HudPanel hudPanel;
  public static MathTable mathTable;
  public static PlayerSprite playerSprite;
  public static TitleScreen titleScreen;
  public static IntroScreen introScreen;
  public static ResultMenu resultMenu;
  public static OptionsMenu optionsMenu;
  public static ScoreBoardPanel scoreScreen;
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int centerY;
  public int selectedItem;
  /**
   * Selects which loading sequence state 99 runs: 0 through 6, each with its own frames and next
   * screenState.
   */
  public int phase;
  /**
   * Counts loading frames; paint raises it by one before each loading step, so the first step of a
   * sequence sees 1. It returns to 0 when it reaches phaseLimit.
   */
  public int phaseTimer;
  /**
   * Frame count at which the current loading sequence ends; also the divisor of the percentage.
   * Phases 3 to 6 keep whatever value an earlier phase left.
   */
  public int phaseLimit;
  /**
   * Set by showNotify; while true, states 4, 5, 9 and 14 call GameMenu.playSound on every paint.
   */
  public static boolean shown;
  /**
   * Chooses the painter in paint, the key handler in keyPressed and the sleep in run. 99 is the
   * loading screen, 100 the language list and 101 the music prompt.
   */
  public static int screenState;
  public static int keyUp;
  public static int keyLeft;
  public static int keyRight;
  public static int keyDown;
  public static int keyFire;
  public static int keyAlt1;
  public static int keyAlt2;
  public static int keySoftLeft;
  /**
   * Full-screen offscreen image. The first loading frame draws a black background and label into
   * it, and clearScreen then copies it onto the screen on later frames.
   */
  public static Image backBuffer;
  public static Graphics backGraphics;
  public static Image[] openStarImages = new Image[6];
  public Image openMobImage;
  public static Image[] openFireImages = new Image[4];
  public static Image[] effectImages = new Image[10];
  public Image stageBackImage;
  public static Image[] menuBarImages = new Image[6];
  public static Image[] attackImages1 = new Image[6];
  public static Image[] attackImages2 = new Image[6];
  public static Image[] attackImages3 = new Image[6];
  public static Image[] attackImages4 = new Image[6];
  public static Image[] attackImages5 = new Image[6];
  public static Image[] attackImages6 = new Image[5];
  public static Image[] attackImages7 = new Image[6];
  public Image titleImage;
  public Image menuCursorImage;
  public Image numberBoxBack;
  public static Image[] numberBoxImages = new Image[8];
  public Image vsKullImage;
  public Image vsStarImage;
  public Image vsLevelImage;
  public Image titleBackImage;
  public Image menuIconImage;
  public static Image[] mapBackImages1 = new Image[4];
  public static Image[] mapBackImages2 = new Image[4];
  public static Image[] mapBackImages3 = new Image[6];
  /**
   * Forty-five tower images cut from /i/tower.dat two per frame in phase 1. Slot 44 being non-null
   * is the test that all of them are present.
   */
  public static Image[] towerImages = new Image[45];
  public static Image[] terrainSolidImages1 = new Image[3];
  public static Image[] terrainSolidImages2 = new Image[3];
  public static Image[] terrainSolidImages3 = new Image[3];
  public Image goalImage;
  public Image startImage;
  public static Image[] waterTileImages = new Image[3];
  public static Image[] terrainNormalImages1 = new Image[3];
  public static Image[] terrainNormalImages2 = new Image[3];
  public static Image[] terrainNormalImages3 = new Image[3];
  public static Image[] stageMapImages = new Image[3];
  public Image stageCursorImage;
  public static Image[] stunImages = new Image[4];
  /**
   * Sixteen packed sheets of six images each; sheet i fills slots i*6 to i*6+5.
   */
  public static Image[] mapTileImages = new Image[96];
  public static Image[] numberImages = new Image[10];
  public static Image[] makingCursorImages = new Image[4];
  public static Image[] curImages = new Image[4];
  public static Image[] alertCursorImages = new Image[5];
  public Image towerIconImage;
  public static Image[] backIconImages = new Image[3];
  public Image fastModeImage;
  public static Image[] pppImages = new Image[3];
  public Image messageCursorImage;
  public static Image[] playerImages = new Image[6];
  public static Image[] gameOverBackImages = new Image[5];
  public static Image[] gameOverFrontImages = new Image[8];
  public Image[] setupCursorImages = new Image[2];
  /**
   * Open stream on /i/tower.dat, kept across frames so consecutive reads continue where the
   * previous frame stopped. Nulled again once closed.
   */
  public DataInputStream dataStream;
  
  // byte offsets of the tower images inside /i/tower.dat
  public static final short[] stageOffsets = {0, 316, 598, 865, 1172, 1431, 1898, 2246, 2738, 3073, 3554, 3975, 4350, 4749, 5212, 5813, 6243, 6338, 6679, 7290, 7945, 8382, 8891, 9640, 10322, 10816, 10911, 11536, 12153, 12842, 13481, 14264, 15109, 15204, 15780, 15875, 16583, 17311, 18085, 18675, 19265, 20254, 20349, 21088, 21183, 22091};
  /**
   * Created lazily by the first randomRange call.
   */
  public static Random random;
  /**
   * Size of the image most recently drawn by drawAnchoredImage, left for callers to read.
   */
  public static int lastImageWidth;
  public static int lastImageHeight;
  public static boolean forceSfc;
  public static boolean forceLanguageNone;
  public static boolean cheatEnabled;
  public String moreUrl = null;
  public static boolean customMap;
  
  /**
   * The order of construction matters: loadSpriteSheets uses stageScreen to open files,
   * readAppProperties touches menuScreen and soundPlayer, and the thread starts only after all
   * fields are set.
   */
  public GameCanvas(Tower t)
  {
    setFullScreenMode(true);
    towerGame = t;
    // Full-screen mode is set first, so getWidth and getHeight report the whole display.
    screenWidth = getWidth();
    screenHeight = getHeight();
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    
    fontRenderer = new FontRenderer(this);
    stageScreen = new GameData(this);
    soundPlayer = new GameMenu(this);
    gameLogic = new GameLogic(this);
    introScene = new IntroScene(this);
    shotManager = new ShotManager(this);
    // Every pool is filled with fresh objects up front, so their slots are never null when other
    // code walks them.
    unitSprites = new Shot[50];
    for (int i = 0; i < 50; i++) {
      unitSprites[i] = new Shot();
    }
    mapScreen = new MapScreen(this);
    bulletPool = new Enemy[200];
    for (int i = 0; i < 200; i++) {
      bulletPool[i] = new Enemy();
    }
    towerPool = new Effect[5];
    for (int i = 0; i < 5; i++) {
      towerPool[i] = new Effect();
    }
    enemyPool = new Monster[100];
    for (int i = 0; i < 100; i++) {
      enemyPool[i] = new Monster();
    }
    effectPool = new Effect2[200];
    for (int i = 0; i < 200; i++) {
      effectPool[i] = new Effect2();
    }
    menuScreen = new MenuScreen(this);
    stageData = new EnemyManager(this);
    pathNodes = new PathNode[stageData.unitSize];
    for (int i = 0; i < stageData.unitSize; i++) {
      pathNodes[i] = new PathNode();
    }
    
    boardRenderer = new BoardRenderer(this);
    dataLoader = new MapRenderer(this);
    monsterPool = new Enemy2[150];
    for (int i = 0; i < 150; i++) {
      monsterPool[i] = new Enemy2();
    }
    particleSystem = new ParticleSystem(this);
    gameRenderer = new GameRenderer(this);
    playField = new PlayField(this);
    splashScreen = new SplashScreen(this);
    tutorialScreen = new TutorialScreen(this);
    effectManager = new EffectManager(this);
    heroSprite = new HeroSprite(this);
    hudPanel = new HudPanel(this);
    mathTable = new MathTable();
    playerSprite = new PlayerSprite(this);
    titleScreen = new TitleScreen(this);
    introScreen = new IntroScreen(this);
    resultMenu = new ResultMenu(this);
    optionsMenu = new OptionsMenu(this);
    scoreScreen = new ScoreBoardPanel(this);
    
    // Creates backBuffer and loads the tile sheets, digits, number boxes and effect images that
    // stay in memory.
    loadSpriteSheets();
    
    readAppProperties();
    gameLogic.restoreData();
    
    // Row and cursor labels are loaded here, after restoreData, and the loading screen and prompts
    // read them on their first paint.
    GameData.rowLabels = stageScreen.loadStrings(GameData.screenNames[5], 14, 33);
    GameData.cursorLabels = stageScreen.loadStrings(GameData.screenNames[5], 35, 43);
    musicPlayer = new MusicPlayer();
    // Started last, because run repaints at once and paint dereferences the objects built above.
    gameThread = new Thread(this);
    gameThread.start();
  }
  
  /**
   * Endless frame loop: request a repaint, wait for it with serviceRepaints, then sleep by
   * screenState. Any exception during the sleep is swallowed, so the loop never ends.
   */
  public final void run()
  {
    for (;;)
    {
      Thread.yield();
      // After the first loading frame, only a 100 by 40 box ending at the centre line is
      // repainted. That box holds the cursor and percentage; the rest already shows backBuffer.
      if ((screenState != 99) || (phaseTimer <= 1)) {
        repaint(0, 0, screenWidth, screenHeight);
      } else {
        repaint(centerX - 50, centerY - 40, 100, 40);
      }
      // Blocks until the pending paint has run, so a whole frame is drawn before the sleep and
      // requests do not pile up.
      serviceRepaints();
      try
      {
        switch (screenState)
        {
        // In state 0 with subState 1 the delay is 50 ms longer, for example 150 ms at speedMode 0.
        case 0: 
          if (GameData.subState == 1) {
            Thread.sleep(frameDelays[GameData.speedMode] + 50);
          } else {
            Thread.sleep(frameDelays[GameData.speedMode]);
          }
          break;
        case 1: 
        case 2: 
        case 6: 
        case 7: 
        case 8: 
        case 10: 
        case 12: 
        case 99: 
        case 100: 
        case 101: 
          Thread.sleep(frameDelays[GameData.speedMode]);
          break;
        // States missing from both lists, such as 11 or 13, get no sleep and loop after only
        // Thread.yield.
        case 3: 
        case 4: 
        case 5: 
        case 9: 
        case 14: 
          Thread.sleep(frameDelays[GameData.speedMode]);
          break;
        }
      }
      catch (Exception e)
      {
      
      }
    }
  }
  
  /**
   * Advances the shared animation counter, draws the current screen, runs loading or prompt logic
   * inline for states 99 to 101, then toggles GameData.facing.
   */
  public final void paint(Graphics g)
  {
    // animFrame cycles 0, 1, 2, 3, 0 with one step per paint.
    if (GameData.animFrame < 3) {
      GameData.animFrame += 1;
    } else {
      GameData.animFrame = 0;
    }
    switch (screenState)
    {
    case 0: 
      introScene.render(g, 0);
      break;
    case 1: 
      menuScreen.paint(g, 0);
      break;
    case 2: 
      mapScreen.paintFrame(g, 0);
      break;
    case 3: 
      gameRenderer.paint(g, 0);
      break;
    case 4: 
      boardRenderer.paint(g, 0);
      if (shown) {
        GameMenu.playSound(3);
      }
      break;
    case 5: 
      titleScreen.paint(g, 0);
      if (shown) {
        GameMenu.playSound(7);
      }
      break;
    case 6: 
      resultMenu.paintResult(g, 0);
      if (shown) {}
      break;
    case 7: 
      optionsMenu.paintOptions(g, 0);
      if (shown) {}
      break;
    case 8: 
      // Called on every paint of state 8, before the menu is drawn.
      GameMenu.stopAudio();
      soundPlayer.drawMenu(g);
      break;
    case 9: 
      tutorialScreen.drawStep(g, 0);
      if (shown) {
        GameMenu.playSound(1);
      }
      break;
    case 10: 
      splashScreen.paint(g, 0);
      break;
    case 12: 
      scoreScreen.drawPanel(g, 0);
      break;
    case 14: 
      introScreen.paint(g, 0);
      if (shown) {
        GameMenu.playSound(5);
      }
      break;
    // Loading screen: each paint runs one step of the sequence chosen by phase, then draws
    // backBuffer, the cursor and the percentage. Exceptions in a step are swallowed, which also
    // skips the drawing for that frame.
    case 99: 
      GameMenu.stopAudio();
      phaseTimer += 1;
      // The first loading frame draws the background and label into backBuffer only once.
      // clearScreen then copies it on every frame.
      if (phaseTimer == 1)
      {
        backGraphics.setColor(0);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);
        FontRenderer.drawText(backGraphics, centerX, centerY, GameData.rowLabels[19], 1, 0);
      }
      synchronized (this)
      {
        try
        {
          // Phase 0 takes 6 frames: free the menu and stage images, load up to three stage-map
          // images, load the stage background, then switch to state 9.
          if (phase == 0)
          {
            if (phaseTimer == 1)
            {
              releaseStageImages();
              phaseLimit = 6;
              GameData.openTextA = null;
              GameData.levelText = null;
              releaseMenuImages();
              openMobImage = null;
              for (int i = 0; i < 50; i++) {
                unitSprites[i].reset();
              }
              // Below 240 pixels of width the tower images are dropped too, so phase 1 must read
              // them again from tower.dat.
              if (screenWidth < 240) {
                for (int i = 0; i < towerImages.length; i++) {
                  towerImages[i] = null;
                }
              }
              GameData.step = 0;
              System.gc();
            }
            else if (phaseTimer <= 4)
            {
              // Frames 2 to 4 fill slots 0 to 2 unless slot 2 is already loaded, for example from
              // an earlier visit.
              if (stageMapImages[2] == null) {
                loadImageAt(stageMapImages, "/i/img_stagemap", phaseTimer - 2);
              }
            }
            else if (phaseTimer == 5)
            {
              // Does nothing if stageBackImage is already set or the screen is narrower than 240.
              loadStageBack();
            }
            else if (phaseTimer == 6)
            {
              // Frame 6 equals phaseLimit, so phaseTimer returns to 0 after this frame draws 100%.
              screenState = 9;
              System.gc();
            }
          }
          else if (phase == 1)
          {
            // Phase 1 prepares a stage in 60 frames: free menu and game-over images, load the map,
            // tile art, tower images, player art and text tables, then enter state 3.
            if (phaseTimer == 1)
            {
              phaseLimit = 60;
              releaseMenuImages();
              openMobImage = null;
              releaseStageImages();
              releaseGameOverImages();
              for (int i = 0; i < stageMapImages.length; i++) {
                stageMapImages[i] = null;
              }
              stageBackImage = null;
              System.gc();
            }
            else if (phaseTimer == 2)
            {
              // A map that is already loaded is reused. Phase 2 clears mapData so the next stage
              // loads again. File numbers are 1-based: stageIndex 0 reads "/m/mapplus1.mdt".
              if (GameData.mapData == null) {
                if (GameData.mode == 0) {
                  dataLoader.loadMap("/m/mapplus" + (GameData.stageIndex + 1) + ".mdt");
                } else {
                  dataLoader.loadMap("/m/tutordata" + (GameData.tutorialIndex + 1) + ".mdt");
                }
              }
            }
            else if (phaseTimer < 10)
            {
              // Tile set 0, 1 or 2 chooses which of the three map-background and terrain families
              // are loaded.
              int i = GameData.getLastTile();
              // Frames 3 to 9 try slots 0 to 6. loadImageAt ignores slots past the array, so
              // mapBackImages1 stops at 3 and mapBackImages3 at 5.
              if (screenWidth >= 240) {
                if (i == 0)
                {
                  loadImageAt(mapBackImages1, "/i/img_mapback1", phaseTimer - 3);
                }
                else if (i == 1)
                {
                  loadImageAt(mapBackImages2, "/i/img_mapback2", phaseTimer - 3);
                }
                else if (i == 2)
                {
                  loadImageAt(mapBackImages3, "/i/img_mapback3", phaseTimer - 3);
                }
              }
              // The single loads below share frames 3 to 9 with the background loop above, so each
              // frame does at most two loads.
              if (phaseTimer == 3)
              {
                if (i == 0)
                {
                  loadImageSeries(terrainSolidImages1, "/i/t1tiles_s");
                  loadImageSeries(terrainNormalImages1, "/i/t1tiles_n");
                }
                else if (i == 1)
                {
                  loadImageSeries(terrainSolidImages2, "/i/t2tiles_s");
                  loadImageSeries(terrainNormalImages2, "/i/t2tiles_n");
                }
                else if (i == 2)
                {
                  loadImageSeries(terrainSolidImages3, "/i/t3tiles_s");
                  loadImageSeries(terrainNormalImages3, "/i/t3tiles_n");
                }
              }
              else if (phaseTimer == 4)
              {
                // Only the tile set's own slot is loaded, for example /i/watertiles[1].png for set
                // 1.
                loadImageAt(waterTileImages, "/i/watertiles", i);
              }
              else if (phaseTimer == 5)
              {
                towerIconImage = Image.createImage("/i/icon_tower.png");
              }
              else if (phaseTimer == 6)
              {
                loadImageSeries(curImages, "/i/img_cur");
              }
              else if (phaseTimer == 9)
              {
                goalImage = Image.createImage("/i/img_goal.png");
                startImage = Image.createImage("/i/img_start.png");
              }
            }
            else if (phaseTimer < 40)
            {
              // Opened on the first frame from 10 on, even when the tower images are already
              // present; the else branch then closes it at once.
              if (dataStream == null) {
                dataStream = stageScreen.openStream("/i/tower.dat");
              }
              // When the images survived phase 0, slot 44 is set and the whole range from 10 to 39
              // is skipped on the first frame.
              if (towerImages[44] == null)
              {
                // two tower images are read from the stream per frame
                int m = phaseTimer - 10 << 1;
                int n = 0;
                for (int j = 0; j < 2; j++)
                {
                  // Each image's length is the gap between two neighbouring offsets. At phaseTimer
                  // 11, m is 2, so image 2 is 865 minus 598 equals 267 bytes.
                  int length = stageOffsets[(m + 1 + j)] - stageOffsets[(m + j)];
                  dataStream.read(GameData.readBuffer, 0, length);
                  towerImages[(m + j)] = Image.createImage(GameData.readBuffer, 0, length);
                }
              }
              else
              {
                try
                {
                  if (dataStream != null)
                  {
                    dataStream.close();
                    dataStream = null;
                  }
                }
                catch (Exception ex) {}
                // The next paint raises this to 40, skipping the rest of the tower frames.
                phaseTimer = 39;
              }
            }
            else if (phaseTimer < 50)
            {
              // Frames 40 to 49 only load in mode 1. pppImages has three slots, so only frames 40,
              // 41 and 42 load anything.
              if (GameData.mode == 1)
              {
                loadImageAt(pppImages, "/i/img_ppp", phaseTimer - 40);
                if ((screenWidth >= 240) && (phaseTimer == 49))
                {
                  // Slot 0 stays 0, so the six player images sit back to back from the start of
                  // player.dat; the file is read in one block on frame 49.
                  short[] stageOffsets2 = new short[7];
                  stageOffsets2[1] = 338;
                  stageOffsets2[2] = 657;
                  stageOffsets2[3] = 981;
                  stageOffsets2[4] = 1307;
                  stageOffsets2[5] = 1633;
                  stageOffsets2[6] = 1936;
                  
                  loadSpriteSheet(playerImages, stageOffsets2, "/i/player.dat", GameData.readBuffer, 0, playerImages.length);
                }
              }
            }
            else if (phaseTimer == 50)
            {
              // Each text table is loaded only if absent; phase 2 clears them all, so they are
              // reloaded after a visit to the menu.
              if (GameData.messages == null) {
                GameData.messages = stageScreen.loadStrings(GameData.screenNames[2], 0, 17);
              }
            }
            else if (phaseTimer == 51)
            {
              if (GameData.nLabels == null) {
                GameData.nLabels = stageScreen.loadStrings(GameData.screenNames[3], 26, 52);
              }
            }
            else if (phaseTimer == 52)
            {
              if (GameData.labels == null) {
                GameData.labels = stageScreen.loadStrings(GameData.screenNames[3], 9, 24);
              }
            }
            else if (phaseTimer == 53)
            {
              if (GameData.labelsC == null) {
                GameData.labelsC = stageScreen.loadStrings(GameData.screenNames[3], 0, 16);
              }
              // Frames 54 to 58 have no work, so the jump makes the next frame 59.
              phaseTimer = 58;
            }
            else if (phaseTimer == 59)
            {
              // The table gives the first line of each level's text, and each range ends two lines
              // before the next level's start. For example, stageNum 0 loads lines 12 to 18.
              // stageNum must be at most 12.
              byte[] labels = { 12, 20, 24, 31, 34, 38, 42, 48, 55, 60, 69, 74, 82, 88 };
              GameData.levelText = stageScreen.loadStrings(GameData.screenNames[1], labels[GameData.stageNum], labels[(GameData.stageNum + 1)] - 2);
            }
            else if (phaseTimer == 60)
            {
              // Frame 60 equals phaseLimit; the game screen, state 3, takes over from the next run
              // frame.
              screenState = 3;
              System.gc();
            }
          }
          else if (phase == 2)
          {
            // Phase 2 returns to the main menu in 9 frames. It drops the stage text, map data,
            // tower and player images, then loads the menu bar and stage background and switches
            // to state 1.
            if (phaseTimer == 1)
            {
              phaseLimit = 9;
              GameData.openTextB = null;
              // Nulling mapData makes phase 1 load the map file again next time.
              GameData.mapData = null;
              GameData.levelText = null;
              GameData.messages = null;
              GameData.nLabels = null;
              GameData.labels = null;
              GameData.labelsC = null;
              releaseStageImages();
              releaseGameOverImages();
              for (int i = 0; i < openStarImages.length; i++) {
                openStarImages[i] = null;
              }
              for (int i = 0; i < openFireImages.length; i++) {
                openFireImages[i] = null;
              }
              openMobImage = null;
              for (int i = 0; i < towerImages.length; i++) {
                towerImages[i] = null;
              }
              pppImages[0] = null;
              pppImages[1] = null;
              pppImages[2] = null;
              for (int i = 0; i < playerImages.length; i++) {
                playerImages[i] = null;
              }
              System.gc();
            }
            else if (phaseTimer < 8)
            {
              // Wide screens load the six menu-bar slots over frames 2 to 7.
              if (screenWidth >= 240)
              {
                loadImageAt(menuBarImages, "/i/img_mainmenubar", phaseTimer - 2);
              }
              else
              {
                // Narrow screens load slots 1 and 4 at once; the jump to 7 makes the next frame 8.
                loadMenuBar();
                phaseTimer = 7;
              }
            }
            else if (phaseTimer == 8)
            {
              loadStageBack();
            }
            else if (phaseTimer == 9)
            {
              screenState = 1;
              System.gc();
            }
          }
          else if (phase == 3)
          {
            // Phases 3 to 6 finish within one frame: they load everything, set the next state and
            // set phaseTimer to phaseLimit, so the percentage shows 100% once and phaseTimer
            // resets.
            releaseStageImages();
            loadImageSeries(gameOverBackImages, "/i/img_gameoverbb");
            loadImageSeries(gameOverFrontImages, "/i/img_gameoverdd");
            screenState = 5;
            // Leads to state 5 after loading the game-over image series.
            phaseTimer = phaseLimit;
          }
          else if (phase == 4)
          {
            // Phase 4 frees stage, tower and menu-bar images, loads the opening star, mob and fire
            // art and the text block 82 to 86, then enters state 14.
            GameData.openTextB = null;
            GameData.levelText = null;
            releaseStageImages();
            for (int i = 0; i < towerImages.length; i++) {
              towerImages[i] = null;
            }
            for (int i = 0; i < menuBarImages.length; i++) {
              menuBarImages[i] = null;
            }
            loadImageSeries(openStarImages, "/i/img_openstar");
            openMobImage = Image.createImage("/i/img_openmob.png");
            loadImageSeries(openFireImages, "/i/img_openfire");
            GameData.openTextB = stageScreen.loadStrings(GameData.screenNames[1], 82, 86);
            screenState = 14;
            phaseTimer = phaseLimit;
          }
          else if (phase == 5)
          {
            // Like phase 4, but it keeps stage and tower images, loads text block 74 to 80 into
            // openTextA and enters state 0.
            for (int i = 0; i < menuBarImages.length; i++) {
              menuBarImages[i] = null;
            }
            loadImageSeries(openStarImages, "/i/img_openstar");
            openMobImage = Image.createImage("/i/img_openmob.png");
            loadImageSeries(openFireImages, "/i/img_openfire");
            GameData.openTextA = stageScreen.loadStrings(GameData.screenNames[1], 74, 80);
            screenState = 0;
            phaseTimer = phaseLimit;
          }
          else if (phase == 6)
          {
            // Swaps the game-over images for the stage background and enters state 2.
            releaseGameOverImages();
            loadStageBack();
            screenState = 2;
            phaseTimer = phaseLimit;
          }
          // Draws backBuffer in full; outside the repaint box from run, only the clipped part
          // reaches the screen.
          clearScreen(g);
          if (phaseLimit > 0)
          {
            // Maps animFrame 0, 1, 2, 3 to cursor images 1, 0, 1, 2, so slot 3 of
            // makingCursorImages is never shown here.
            int i = GameData.animFrame % 2 == 0 ? 1 : GameData.animFrame - 1;
            // Anchor 20 is top-left in MIDP. The cursor sits 8 pixels left of centre and rises by
            // the HeroSprite offset for the frame.
            g.drawImage(makingCursorImages[i], centerX + 12 - 20, centerY - 23 - HeroSprite.yOffsetsSmall[i], 20);
            GameData.textBuffer.setLength(0);
            // Integer percent of the sequence done; in phase 1, frame 30 of 60 shows 50%.
            GameData.textBuffer.append(100 * phaseTimer / phaseLimit);
            GameData.textBuffer.append('%');
            FontRenderer.drawText(g, centerX, centerY - 13, GameData.textBuffer.toString(), 1, 0);
          }
          // Resetting here makes the next entry into state 99 start again at frame 1.
          if (phaseTimer == phaseLimit) {
            phaseTimer = 0;
          }
        }
        catch (Exception e) {}
      }
      break;
    
    
    case 100: 
      // This is language selection. subState 0 draws the list and waits at 1. keyPressed sets
      // subState to 0 to redraw or to 3 to confirm. Step 4 reloads cursor+row labels in the chosen
      // language.
      if (GameData.subState == 0)
      {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        FontRenderer.drawText(g, centerX, centerY - 60, GameData.rowLabels[12], 1, 0);
        // Six language names are drawn 14 pixels apart, starting 40 pixels above centre.
        for (int i = 0; i < 6; i++) {
          FontRenderer.drawText(g, centerX, centerY - 40 + i * 14, GameData.languageNames[i], 1, 0);
        }
        g.setColor(16777215);
        // White frame, 80 wide and 13 tall, around the selected row; its y moves by 14 per item.
        g.drawRect(centerX - 40, centerY - 40 + selectedItem * 14, 80 - 1, 12);
        
        drawMenuItemAt(g, 2, 0);
        // subState 1 means the list is drawn and waiting; only keyPressed changes it again.
        GameData.subState = 1;
      }
      else if (GameData.subState == 3)
      {
        soundPlayer.saveSettings();
        // Slot 10 of settingsData is set to 1 after the settings are saved.
        GameMenu.settingsData[10] = 1;
        GameData.subState = 4;
      }
      else if (GameData.subState == 4)
      {
        GameData.cursorLabels = null;
        GameData.cursorLabels = stageScreen.loadStrings(GameData.screenNames[5], 35, 43);
        GameData.rowLabels = stageScreen.loadStrings(GameData.screenNames[5], 14, 33);
        GameData.lines = stageScreen.loadStrings(GameData.screenNames[4], 26, 26);
        GameData.subState = 0;
        screenState = 101;
      }
      break;
    case 101: 
      // subState 0 draws the prompt and waits at 1. keyPressed stores musicOn and sets 3,
      // which saves the choice and moves to state 0.
      if (GameData.subState == 0)
      {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        FontRenderer.drawWrappedText(g, centerX, centerY - 15, GameData.lines[0], 120, 1, 0, 0);
        drawMenuItemAt(g, 3, 0);
        drawMenuItemAt(g, 4, 2);
        GameData.subState = 1;
      }
      else if (GameData.subState == 3)
      {
        soundPlayer.saveSettings();
        GameData.menuItems = stageScreen.loadStrings(GameData.screenNames[5], 0, 12);
        GameData.captions = stageScreen.loadStrings(GameData.screenNames[5], 45, 55);
        GameData.lines = null;
        GameData.subState = 0;
        screenState = 0;
      }
      break;
    }
    // facing flips between 0 and 1 on every paint.
    GameData.facing ^= 0x1;
  }
  
  /**
   * Forwards each key to the handler for screenState. States 100 and 101 are handled inline, and
   * only while subState is 1, so keys pressed during a redraw or save are ignored.
   */
  public final void keyPressed(int keyCode)
  {
    switch (screenState)
    {
    case 0: 
      introScene.onKey(keyCode);
      break;
    case 1: 
      menuScreen.handleKey(keyCode);
      break;
    case 2: 
      mapScreen.handleKey(keyCode);
      break;
    case 3: 
      // inputLocked 0 sends the key to the game renderer and 1 sends it to releaseKey; any other
      // value drops it.
      switch (GameData.inputLocked)
      {
      case 0: 
        gameRenderer.handleKey(keyCode);
        break;
      case 1: 
        GameRenderer.releaseKey(keyCode);
        break;
      }
      break;
    case 4: 
      BoardRenderer.keyPressed(keyCode);
      break;
    case 5: 
      titleScreen.handleKey(keyCode);
      break;
    case 6: 
      resultMenu.handleResultKey(keyCode);
      break;
    case 7: 
      optionsMenu.handleOptionsKey(keyCode);
      break;
    case 8: 
      soundPlayer.handleMenuKey(keyCode);
      break;
    case 9: 
      tutorialScreen.handleKey(keyCode);
      break;
    case 10: 
      SplashScreen.advance();
      break;
    case 12: 
      ScoreBoardPanel.handleKey(keyCode);
      break;
    case 14: 
      introScreen.keyPressed(keyCode);
      break;
    case 100: 
      if (GameData.subState == 1) {
        if (keyCode == keyUp)
        {
          // Adding 5 modulo 6 steps up with wrap-around: item 0 goes to 5.
          selectedItem = ((selectedItem + 5) % 6);
          GameData.subState = 0;
        }
        else if (keyCode == keyDown)
        {
          selectedItem = ((selectedItem + 1) % 6);
          GameData.subState = 0;
        }
        else if ((keyCode == keyAlt1) || (keyCode == keyFire))
        {
          GameData.languageIndex = selectedItem;
          GameData.subState = 3;
        }
      }
      break;
    case 101: 
      if (GameData.subState == 1) {
        if ((keyCode == keyAlt1) || (keyCode == keyFire))
        {
          GameData.musicOn = 1;
          GameData.subState = 3;
        }
        else if ((keyCode == keyAlt2) || (keySoftLeft == keyCode))
        {
          GameData.musicOn = 0;
          GameData.subState = 3;
        }
      }
      break;
    }
  }
  
  /**
   * Loads path[0].png, path[1].png and so on until every slot is filled; for example /i/img_stun
   * gives [0] to [3]. The first failure ends the series silently and leaves later slots unchanged.
   */
  private static void loadImageSeries(Image[] images, String path)
  {
    try
    {
      path = path + "[";
      for (int i = 0; i < images.length; i++) {
        images[i] = Image.createImage(path + i + "].png");
      }
      // Runs only when the whole series loaded, because an exception skips it.
      System.gc();
    }
    catch (Exception e) {}
  }
  
  /**
   * An index past the array is ignored rather than thrown. Loading loops rely on this when they
   * step a frame counter further than the array is long.
   */
  private static void loadImageAt(Image[] images, String path, int index)
  {
    try
    {
      if (index >= images.length) {
        return;
      }
      images[index] = Image.createImage(path + "[" + index + "].png");
    }
    catch (Exception e) {}
  }
  
  /**
   * Builds backBuffer and loads the long-lived images from packed .dat files and numbered PNGs.
   * Each offset table has one more entry than it has images, and its last entry is the total
   * number of bytes read.
   */
  private void loadSpriteSheets()
  {
    // Must exist before the first loading frame, which draws into backGraphics.
    backBuffer = Image.createImage(screenWidth, screenHeight);
    backGraphics = backBuffer.getGraphics();
    short[] stageOffsets0 = new short[11];
    stageOffsets0[1] = 83;
    stageOffsets0[2] = 188;
    stageOffsets0[3] = 320;
    stageOffsets0[4] = 430;
    stageOffsets0[5] = 571;
    stageOffsets0[6] = 714;
    stageOffsets0[7] = 857;
    stageOffsets0[8] = 990;
    stageOffsets0[9] = 1133;
    stageOffsets0[10] = 1268;
    // Ten effect images: the entries from 0 to 1268 bound ten images in /i/teff.dat.
    short[] stageOffsets1 = stageOffsets0;
    short[][] stageOffsets = new short[16][];
    short[] tileOffsets0 = new short[7];
    tileOffsets0[0] = 0;
    tileOffsets0[1] = 381;
    tileOffsets0[2] = 769;
    tileOffsets0[3] = 1130;
    tileOffsets0[4] = 1506;
    tileOffsets0[5] = 1887;
    tileOffsets0[6] = 2240;
    stageOffsets[0] = tileOffsets0;
    short[] tileOffsets1 = new short[7];
    tileOffsets1[0] = 0;
    tileOffsets1[1] = 272;
    tileOffsets1[2] = 543;
    tileOffsets1[3] = 802;
    tileOffsets1[4] = 1060;
    tileOffsets1[5] = 1319;
    tileOffsets1[6] = 1568;
    stageOffsets[1] = tileOffsets1;
    short[] tileOffsets2 = new short[7];
    tileOffsets2[0] = 0;
    tileOffsets2[1] = 313;
    tileOffsets2[2] = 623;
    tileOffsets2[3] = 938;
    tileOffsets2[4] = 1197;
    tileOffsets2[5] = 1446;
    tileOffsets2[6] = 1704;
    stageOffsets[2] = tileOffsets2;
    short[] tileOffsets3 = new short[7];
    tileOffsets3[0] = 0;
    tileOffsets3[1] = 272;
    tileOffsets3[2] = 547;
    tileOffsets3[3] = 816;
    tileOffsets3[4] = 1093;
    tileOffsets3[5] = 1357;
    tileOffsets3[6] = 1622;
    stageOffsets[3] = tileOffsets3;
    short[] tileOffsets4 = new short[7];
    tileOffsets4[0] = 0;
    tileOffsets4[1] = 352;
    tileOffsets4[2] = 680;
    tileOffsets4[3] = 1026;
    tileOffsets4[4] = 1356;
    tileOffsets4[5] = 1666;
    tileOffsets4[6] = 1996;
    stageOffsets[4] = tileOffsets4;
    short[] tileOffsets5 = new short[7];
    tileOffsets5[0] = 0;
    tileOffsets5[1] = 370;
    tileOffsets5[2] = 712;
    tileOffsets5[3] = 1075;
    tileOffsets5[4] = 1409;
    tileOffsets5[5] = 1713;
    tileOffsets5[6] = 2012;
    stageOffsets[5] = tileOffsets5;
    short[] tileOffsets6 = new short[7];
    tileOffsets6[0] = 0;
    tileOffsets6[1] = 237;
    tileOffsets6[2] = 473;
    tileOffsets6[3] = 703;
    tileOffsets6[4] = 910;
    tileOffsets6[5] = 1107;
    tileOffsets6[6] = 1306;
    stageOffsets[6] = tileOffsets6;
    short[] tileOffsets7 = new short[7];
    tileOffsets7[0] = 0;
    tileOffsets7[1] = 375;
    tileOffsets7[2] = 737;
    tileOffsets7[3] = 1117;
    tileOffsets7[4] = 1503;
    tileOffsets7[5] = 1871;
    tileOffsets7[6] = 2270;
    stageOffsets[7] = tileOffsets7;
    short[] tileOffsets8 = new short[7];
    tileOffsets8[0] = 0;
    tileOffsets8[1] = 317;
    tileOffsets8[2] = 620;
    tileOffsets8[3] = 913;
    tileOffsets8[4] = 1200;
    tileOffsets8[5] = 1473;
    tileOffsets8[6] = 1743;
    stageOffsets[8] = tileOffsets8;
    short[] tileOffsets9 = new short[7];
    tileOffsets9[0] = 0;
    tileOffsets9[1] = 331;
    tileOffsets9[2] = 659;
    tileOffsets9[3] = 985;
    tileOffsets9[4] = 1293;
    tileOffsets9[5] = 1594;
    tileOffsets9[6] = 1897;
    stageOffsets[9] = tileOffsets9;
    short[] tileOffsets10 = new short[7];
    tileOffsets10[0] = 0;
    tileOffsets10[1] = 326;
    tileOffsets10[2] = 640;
    tileOffsets10[3] = 942;
    tileOffsets10[4] = 1248;
    tileOffsets10[5] = 1550;
    tileOffsets10[6] = 1831;
    stageOffsets[10] = tileOffsets10;
    short[] tileOffsets11 = new short[7];
    tileOffsets11[0] = 0;
    tileOffsets11[1] = 284;
    tileOffsets11[2] = 565;
    tileOffsets11[3] = 849;
    tileOffsets11[4] = 1098;
    tileOffsets11[5] = 1348;
    tileOffsets11[6] = 1592;
    stageOffsets[11] = tileOffsets11;
    short[] tileOffsets12 = new short[7];
    tileOffsets12[0] = 0;
    tileOffsets12[1] = 261;
    tileOffsets12[2] = 521;
    tileOffsets12[3] = 778;
    tileOffsets12[4] = 1033;
    tileOffsets12[5] = 1284;
    tileOffsets12[6] = 1527;
    stageOffsets[12] = tileOffsets12;
    short[] tileOffsets13 = new short[7];
    tileOffsets13[0] = 0;
    tileOffsets13[1] = 430;
    tileOffsets13[2] = 820;
    tileOffsets13[3] = 1227;
    tileOffsets13[4] = 1625;
    tileOffsets13[5] = 1974;
    tileOffsets13[6] = 2349;
    stageOffsets[13] = tileOffsets13;
    short[] tileOffsets14 = new short[7];
    tileOffsets14[0] = 0;
    tileOffsets14[1] = 272;
    tileOffsets14[2] = 539;
    tileOffsets14[3] = 809;
    tileOffsets14[4] = 1055;
    tileOffsets14[5] = 1287;
    tileOffsets14[6] = 1533;
    stageOffsets[14] = tileOffsets14;
    short[] tileOffsets15 = new short[7];
    tileOffsets15[0] = 0;
    tileOffsets15[1] = 227;
    tileOffsets15[2] = 451;
    tileOffsets15[3] = 679;
    tileOffsets15[4] = 898;
    tileOffsets15[5] = 1115;
    tileOffsets15[6] = 1334;
    stageOffsets[15] = tileOffsets15;
    short[][] stageOffsets2 = stageOffsets;
    try
    {
      int offset;
      for (int i = 0; i < 16; i++) {
        // small screens skip some tile sheets
        if ((i != 3) && (i != 12) && ((screenWidth >= 240) || ((i != 13) && (i != 8) && (i != 0) && (i != 10))))
        {
          // Sheet 7, for example, fills mapTileImages slots 42 to 47. Sheets 3 and 12 are never
          // loaded, and small screens also leave sheets 0, 8, 10 and 13 empty.
          offset = i * 6;
          loadSpriteSheet(mapTileImages, stageOffsets2[i], "/i/m_" + i + ".dat", GameData.readBuffer, offset, 6);
        }
      }
      short[] nboxOffsets = new short[9];
      nboxOffsets[1] = 119;
      nboxOffsets[2] = 218;
      nboxOffsets[3] = 346;
      nboxOffsets[4] = 440;
      nboxOffsets[5] = 535;
      nboxOffsets[6] = 653;
      nboxOffsets[7] = 750;
      nboxOffsets[8] = 869;
      short[] stageOffsets3 = nboxOffsets;
      
      loadImageSeries(setupCursorImages, "/i/img_setupcursor");
      loadImageSeries(stunImages, "/i/img_stun");
      loadImageSeries(numberImages, "/i/number");
      // Eight number-box images come from nine offsets; the read uses all 869 bytes of the file.
      loadSpriteSheet(numberBoxImages, stageOffsets3, "/i/nbox.dat", GameData.readBuffer, 0, numberBoxImages.length);
      loadSpriteSheet(effectImages, stageOffsets1, "/i/teff.dat", GameData.readBuffer, 0, effectImages.length);
      System.gc();
    }
    catch (Exception e) {}
  }
  
  /**
   * Loads single menu and cursor images and three cursor series. Any failing single image stops
   * every load after it.
   */
  public final void loadUiImages()
  {
    try
    {
      numberBoxBack = Image.createImage("/i/img_nboxback.png");
      menuCursorImage = Image.createImage("/i/img_mainmenucu.png");
      fastModeImage = Image.createImage("/i/img_fastmode.png");
      vsKullImage = Image.createImage("/i/img_vskull.png");
      vsStarImage = Image.createImage("/i/img_vstar.png");
      vsLevelImage = Image.createImage("/i/img_vlevel.png");
      titleBackImage = Image.createImage("/i/img_titleback2.png");
      stageCursorImage = Image.createImage("/i/img_stagecursor.png");
      messageCursorImage = Image.createImage("/i/img_messagecursor.png");
      menuIconImage = Image.createImage("/i/menu_icon.png");
      
      loadImageSeries(makingCursorImages, "/i/Cursor_Making");
      loadImageSeries(alertCursorImages, "/i/Cursor_Alert");
      loadImageSeries(backIconImages, "/i/back_icon");
    }
    catch (Exception e) {}
  }
  
  /**
   * Series 1 and 5 load every slot; the others load only slot 0, such as /i/attack2[0].png.
   */
  public final void loadAttackImages()
  {
    String s = "/i/attack";
    loadImageSeries(attackImages1, s + 1);
    loadImageAt(attackImages2, s + 2, 0);
    loadImageAt(attackImages3, s + 3, 0);
    loadImageAt(attackImages4, s + 4, 0);
    loadImageSeries(attackImages5, s + 5);
    loadImageAt(attackImages6, s + 6, 0);
    loadImageAt(attackImages7, s + 7, 0);
  }
  
  /**
   * Loads the menu bar, the stage background (only on wide screens) and the title image.
   */
  public final void loadTitleImages()
  {
    try
    {
      loadMenuBar();
      loadStageBack();
      titleImage = Image.createImage("/i/img_title.png");
      System.gc();
    }
    catch (Exception e) {}
  }
  
  /**
   * Wide screens get all six bar images; narrower ones only slots 1 and 4, leaving the others
   * null.
   */
  private void loadMenuBar()
  {
    String s = "/i/img_mainmenubar";
    if (screenWidth >= 240)
    {
      loadImageSeries(menuBarImages, s);
    }
    else
    {
      loadImageAt(menuBarImages, s, 1);
      loadImageAt(menuBarImages, s, 4);
    }
  }
  
  // reads a packed data file into the buffer and cuts it into images at the given byte offsets
  private void loadSpriteSheet(Image[] images, short[] offsets, String path, byte[] buffer, int start, int count)
  {
    // The whole file is read at once into the shared buffer, so the buffer must hold at least
    // offsets[count] bytes, for example 2349 bytes for sheet 13.
    DataInputStream dis = stageScreen.openStream(path);
    
    // Offsets count from the start of the file, so offsets[count] is the total length to read.
    int total = offsets[count];
    readChunk(dis, total, buffer);
    int i = 0;
    for (i = start; i < start + count; i++)
    {
      int index = i - start;
      int length = offsets[(index + 1)] - offsets[index];
      images[i] = Image.createImage(buffer, offsets[index], length);
    }
  }
  
  /**
   * Reads up to length bytes with a single read call into the start of the buffer, then closes the
   * stream. Exceptions are swallowed.
   */
  private static void readChunk(DataInputStream is, int length, byte[] buffer)
  {
    try
    {
      is.read(buffer, 0, length);
      if (is == null) {
        return;
      }
      is.close();
    }
    catch (Exception e) {}
  }
  
  /**
   * Returns rangeStart when both bounds are equal, and otherwise a value from rangeStart up to
   * rangeEnd minus one. For (3, 7), abs(n) % 4 + 3 yields 3 to 6.
   */
  public static int randomRange(int rangeStart, int rangeEnd)
  {
    if (random == null) {
      random = new Random();
    }
    if (rangeStart == rangeEnd) {
      return rangeStart;
    }
    return Math.abs(random.nextInt()) % (rangeEnd - rangeStart) + rangeStart;
  }
  
  /**
   * Resets the clip to the full screen first, so a clip left by an earlier draw cannot cut the
   * image.
   */
  public static void drawImageAt(Graphics g, int x, int y, Image image)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.drawImage(image, x, y, 20);
  }
  
  // when mirrored is non-zero the image is drawn flipped horizontally, one column at a time
  public static void drawAnchoredImage(Graphics g, int x, int y, Image image, int mirrored, int offsetX, int offsetY)
  {
    // Stored for callers that position further drawing by the last image's size.
    lastImageWidth = image.getWidth();
    lastImageHeight = image.getHeight();
    // When mirrored, the image covers columns from x minus width plus offsetX up to one pixel
    // before x plus offsetX.
    int left = x - lastImageWidth + offsetX;
    int top = y - offsetY;
    if (mirrored == 0) {
      g.drawImage(image, x - offsetX, y - offsetY, 20);
    } else {
      for (int column = 0; column < lastImageWidth; column++) {
        if (left + column >= 0)
        {
          g.setClip(left + column, top, 1, lastImageHeight);
          // Each one-pixel clip at screen column left plus c shows image column width minus 1
          // minus c. For a width of 4, column 0 shows image column 3, which flips the picture.
          g.drawImage(image, left - lastImageWidth + (column << 1) + 1, top, 20);
        }
      }
    }
    // The clip is reset so the one-column clip does not leak into later drawing.
    g.setClip(0, 0, screenWidth, screenHeight);
  }
  
  public static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
  {
    g.drawLine(x1, y1, x2, y2);
  }
  
  /**
   * Both corners are inclusive: (10, 10, 19, 14) fills a 10 by 5 rectangle.
   */
  public static void fillRegion(Graphics g, int x1, int y1, int x2, int y2)
  {
    g.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
  }
  
  /**
   * Same inclusive corners as fillRegion, with one arc size used for width and height.
   */
  public static void drawBar(Graphics g, int x1, int y1, int x2, int y2, int arc)
  {
    g.fillRoundRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1, arc, arc);
  }
  
  /**
   * Copies the prepared backBuffer to the top-left corner; it only redraws the loading background.
   */
  public static void clearScreen(Graphics g)
  {
    g.drawImage(backBuffer, 0, 0, 20);
  }
  
  /**
   * Writes text on the bottom line, 13 pixels above the lower edge. Align 0 starts at x 3, align 1
   * centres, and align 2 right-aligns assuming 7 pixels per character: four characters on a
   * 240-wide screen start at 208.
   */
  public static void drawLabel(Graphics g, String s, int align)
  {
    int x = 3;
    int anchor = 4;
    if (align == 1)
    {
      x = centerX;
      anchor = 1;
    }
    else if (align == 2)
    {
      x = screenWidth - 4 - s.length() * 7;
    }
    FontRenderer.drawText(g, x, screenHeight - 13, s, anchor, 0);
  }
  
  /**
   * Draws entry index of GameData.cursorLabels on the bottom line with drawLabel.
   */
  public final void drawMenuItemAt(Graphics g, int index, int align)
  {
    drawLabel(g, GameData.cursorLabels[index], align);
  }
  
  /**
   * Sets the key codes, feature flags and first-run defaults from the application properties. It
   * must run after menuScreen and soundPlayer exist.
   */
  private void readAppProperties()
  {
    // Picks which block of seven key codes to use: offset 0 uses entries 0 to 6, "MOTO1" uses 7 to
    // 13 and "MOTO2" uses 14 to 20.
    int offset = 0;
    if (towerGame.getAppProperty("Default-Vendor-Key").equals("MOTO1")) {
      offset = 7;
    } else if (towerGame.getAppProperty("Default-Vendor-Key").equals("MOTO2")) {
      offset = 14;
    } else {
      offset = 0;
    }
    // Within each block the order is fire, first action key, second action key, up, down, left,
    // right.
    byte[] keys = { -5, -6, -7, -1, -2, -3, -4, -20, -21, -22, -1, -6, -2, -5, 20, 21, 22, 1, 6, 2, 5 };
    
    keyFire = keys[offset];
    keyAlt1 = keys[(offset + 1)];
    keyAlt2 = keys[(offset + 2)];
    keyUp = keys[(offset + 3)];
    keyDown = keys[(offset + 4)];
    keyLeft = keys[(offset + 5)];
    keyRight = keys[(offset + 6)];
    // The left soft key code is the same for all three blocks.
    keySoftLeft = -8;
    String s = "ON";
    if (towerGame.getAppProperty("Default-Cheat").equals(s)) {
      cheatEnabled = true;
    }
    if (towerGame.getAppProperty("More-Menu").equals(s)) {
      menuScreen.extraOption = 1;
    }
    moreUrl = towerGame.getAppProperty("More-Url");
    if (towerGame.getAppProperty("Custom-Map").equals(s)) {
      customMap = true;
    }
    if (towerGame.getAppProperty("Force-SFC").equals(s)) {
      forceSfc = false;
    } else {
      forceSfc = true;
    }
    // Defaults from the properties are applied and saved only when the settings store is absent;
    // otherwise the saved settings stay.
    if (!GameMenu.storeExists(GameData.dataFileNames[0]))
    {
      String speed = towerGame.getAppProperty("D_Speed");
      // "0" gives speedMode 0, "1" gives 1, and any other value gives 2, which is the 20 ms frame
      // delay.
      if (speed.equals("0")) {
        GameData.speedMode = 0;
      } else if (speed.equals("1")) {
        GameData.speedMode = 1;
      } else {
        GameData.speedMode = 2;
      }
      if (towerGame.getAppProperty("D_Bullet").equals(s)) {
        GameData.bulletMode = 0;
      } else {
        GameData.bulletMode = 1;
      }
      if (towerGame.getAppProperty("D_Range").equals(s)) {
        GameData.rangeMode = 1;
      } else {
        GameData.rangeMode = 0;
      }
      if (towerGame.getAppProperty("D_Help").equals(s)) {
        GameData.helpMode = 0;
      } else {
        GameData.helpMode = 1;
      }
      if (towerGame.getAppProperty("D_Effect2").equals(s)) {
        GameData.effectMode = 0;
      } else {
        GameData.effectMode = 1;
      }
      // "NONE" leaves languageIndex unchanged and sets forceLanguageNone. Any other value is
      // matched against languageNames.
      String language; if (!(language = towerGame.getAppProperty("Force-Language")).equals("NONE")) {
        for (int i = 0; i < GameData.languageNames.length; i++)
        {
          if (language.equals(GameData.languageNames[i]))
          {
            GameData.languageIndex = i;
            break;
          }
          if (i == 6) {
            GameData.languageIndex = 0;
          }
        }
      } else {
        forceLanguageNone = true;
      }
      // Saved at once, so the store exists and these defaults are not applied again on later
      // starts.
      soundPlayer.saveSettings();
    }
  }
  
  // sine of 0..90 degrees, scaled by 1000
  public static final short[] sinTable = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000 };
  
  /**
   * Returns sine times 100, from -100 to 100, by folding the angle into the first quadrant. For
   * example 210 gives -sinTable[30] / 10 = -50. Only one 360 is added to a negative input, so
   * valid input starts at -360.
   */
  public static int sin(int degrees)
  {
    if (degrees < 0) {
      degrees += 360;
    }
    // After this, degrees is in 0 to 359 for any input from -360 up.
    degrees %= 360;
    int sin;
    if (degrees <= 90) {
      sin = sinTable[degrees];
    } else if (degrees <= 180) {
      sin = sinTable[(180 - degrees)];
    } else if (degrees <= 270) {
      sin = -sinTable[(degrees - 180)];
    } else {
      sin = -sinTable[(360 - degrees)];
    }
    // Table values are scaled by 1000, so dividing by 10 leaves a scale of 100; sin(45) is 707 /
    // 10 = 70.
    sin /= 10;
    return sin;
  }
  
  /**
   * Shifts the angle by a quarter turn and reuses sin: cos(60) = sin(150) = 50, and cos(300) =
   * sin(30) = 50.
   */
  public static int cos(int degrees)
  {
    if (degrees < 0) {
      degrees += 360;
    }
    int cos;
    if (degrees % 360 <= 270) {
      cos = sin(degrees % 360 + 90);
    } else {
      cos = sin(degrees % 360 - 270);
    }
    return cos;
  }
  
  // tangent values scaled by 1000
  public static final int[] angleTable = { 17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289 };
  
  /**
   * Turns a slope scaled by 100 into a table index by finding the first tangent entry, divided by
   * 10, that is at least the slope. Slope 100 skips 999 / 10 = 99 and stops at 1035 / 10 = 103,
   * returning 45; -100 returns -45. Slopes above 5728 return 90.
   */
  public static int slopeAngle(int value)
  {
    int angle = -1;
    int negative = 0;
    if (value < 0)
    {
      value = Math.abs(value);
      negative = 1;
    }
    int i = 0;
    for (angle = -1; i < angleTable.length; i++) {
      // The table rises steadily, so the first hit is the smallest index whose value covers the
      // slope.
      if (value <= angleTable[i] / 10)
      {
        angle = i;
        break;
      }
    }
    if (angle == -1) {
      return 90;
    }
    if (negative != 0) {
      return -i;
    }
    return i;
  }
  
  /**
   * Loads img_stagebb.png once and only on screens at least 240 wide; a set stageBackImage makes
   * later calls return at once.
   */
  private void loadStageBack()
  {
    try
    {
      if (stageBackImage != null) {
        return;
      }
      if (screenWidth >= 240) {
        stageBackImage = Image.createImage("/i/img_stagebb.png");
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Drops every per-stage image that phase 1 loads: map backgrounds, terrain, water, tower icon,
   * cursors, goal and start.
   */
  private void releaseStageImages()
  {
    for (int i = 0; i < mapBackImages1.length; i++) {
      mapBackImages1[i] = null;
    }
    for (int i = 0; i < mapBackImages2.length; i++) {
      mapBackImages2[i] = null;
    }
    for (int i = 0; i < mapBackImages3.length; i++) {
      mapBackImages3[i] = null;
    }
    for (int i = 0; i < terrainSolidImages1.length; i++) {
      terrainSolidImages1[i] = null;
    }
    for (int i = 0; i < terrainSolidImages2.length; i++) {
      terrainSolidImages2[i] = null;
    }
    for (int i = 0; i < terrainSolidImages3.length; i++) {
      terrainSolidImages3[i] = null;
    }
    for (int i = 0; i < terrainNormalImages1.length; i++) {
      terrainNormalImages1[i] = null;
    }
    for (int i = 0; i < terrainNormalImages2.length; i++) {
      terrainNormalImages2[i] = null;
    }
    for (int i = 0; i < terrainNormalImages3.length; i++) {
      terrainNormalImages3[i] = null;
    }
    for (int i = 0; i < waterTileImages.length; i++) {
      waterTileImages[i] = null;
    }
    towerIconImage = null;
    for (int i = 0; i < curImages.length; i++) {
      curImages[i] = null;
    }
    goalImage = null;
    startImage = null;
  }
  
  /**
   * Drops both game-over series loaded by phase 3.
   */
  private static void releaseGameOverImages()
  {
    for (int i = 0; i < gameOverBackImages.length; i++) {
      gameOverBackImages[i] = null;
    }
    for (int i = 0; i < gameOverFrontImages.length; i++) {
      gameOverFrontImages[i] = null;
    }
  }
  
  /**
   * Drops the menu bar and the opening star and fire images.
   */
  private static void releaseMenuImages()
  {
    for (int i = 0; i < menuBarImages.length; i++) {
      menuBarImages[i] = null;
    }
    for (int i = 0; i < openStarImages.length; i++) {
      openStarImages[i] = null;
    }
    for (int i = 0; i < openFireImages.length; i++) {
      openFireImages[i] = null;
    }
  }
  
  /**
   * Sets shown, which makes states 4, 5, 9 and 14 call playSound on each paint.
   */
  public final void showNotify()
  {
    shown = true;
  }
  
  /**
   * Releases the music player whenever the canvas is hidden; shown is not cleared here.
   */
  public final void hideNotify()
  {
    musicPlayer.release();
  }
}
