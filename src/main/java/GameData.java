/*
 * Holds the game's shared static state and constant tables. It also supplies helpers that place
 * map cells on screen, read tile values from the loaded map array, load localized strings from
 * packed resource files and build localized label text. Every field is public static, so other
 * classes read and write them directly, and nothing here controls the order of those writes. The
 * map getters need mapData assigned first, loadStrings needs an instance because it finds
 * resources through getClass(), and the three text builders all reuse the single textBuffer.
 */
import java.io.DataInputStream;

public final class GameData {

	/**
	 * Scratch buffer shared by buildLevelLabel, buildRewardText and buildCountText. Each one
	 * clears it with setLength(0) and returns toString(), so a returned String stays valid after
	 * the next call, but the buffer contents do not.
	 */
	public static StringBuffer textBuffer = new StringBuffer();

	public static int state1;

	public static int state2;

	public static int state3;

	public static int state4 = 1;

	public static int state5 = 1;

	public static int state6;

	/**
	 * Index into languageNames, expected in 0..5. It selects the folder and suffix in the path
	 * loadStrings builds, and the word-order branch in each text builder.
	 */
	public static int languageIndex;

	public static int state7;

	public static int state8;

	public static int state9;

	public static int state10;

	public static int state11;

	public static int state12;

	public static int state13;

	public static int state14;

	public static int state15;

	public static int state16;

	public static int state17;

	public static int state18;

	public static int state19;

	public static int state20;

	public static int state21;

	public static int state22;

	public static int state23;

	public static int state24;

	public static int state25;

	public static int state26;

	public static int state27;

	public static int state28;

	public static int state29;

	public static int state30;

	public static int state31;

	public static int state32;

	public static int state33;

	public static int state34;

	public static int state35;

	public static int state36;

	public static int state37;

	public static int state38;

	public static int state39;

	public static int[] tempCoords = new int[3];

	public static int state40;

	public static int state41;

	public static int state42;

	public static int state43;

	public static int state44;

	public static int state45;

	public static int state46;

	public static int state47;

	public static int state48;

	public static int state49;

	public static int state50;

	public static int state51;

	public static int state52;

	public static int state53;

	public static int state54;

	public static int state55;

	public static int state56;

	public static int state57 = 1;

	public static int state58;

	public static int state59;

	public static int state60;

	public static int state61;

	public static int state62;

	public static int state63;

	public static int state64;

	public static int state65;

	public static int state66;

	public static int state67;

	public static int state68;

	public static int state69;

	public static int state70;

	public static int state71;

	/**
	 * Sized alike with entryScores at 15 slots, so the same index can address both arrays.
	 */
	public static byte[] entryNameIndex = new byte[15];

	public static int[] entryScores = new int[15];

	public static int state72;

	public static int state73;

	public static int state74;

	public static int state75;

	public static int state76;

	public static String text1;

	public static String text2;

	public static String text3;

	public static String text4;

	public static int state77;

	/**
	 * Four entries of two ints each.
	 */
	public static int[][] spawnPoints = new int[4][2];

	public static int state78;

	public static int state79;

	/**
	 * Flat map array read by the getters below. Index 2 is the width, index 3 the height and index
	 * 1 a row selector. A tile block with rows of ten values starts at 4 + width * height.
	 */
	public static int[] mapData;

	public static int state80;

	public static int state81;

	/**
	 * Record r starts with the values 2r and 2r + 1, so record 0 begins 0, 1 and record 62 begins
	 * 124, 125.
	 */
	public static final int[] offsets;

	/**
	 * Assigned in the static block together with its count and colour array.
	 */
	public static String[] upperNames;

	public static int upperCount;

	public static int[] upperColors;

	public static String[] lowerNames;

	public static int lowerCount;

	public static int[] lowerColors;

	public static final int[] colors = (new int[] {
			16761600, 8699515, 14211288, 14070420, 16733522, 8438015, 9469174 });

	public static int state82;

	public static int state83;

	public static int state84;

	public static int state85;

	public static int state86;

	public static int state87;

	public static int state88;

	public static int state89;

	public static int state90;

	public static int state91;

	public static int state92;

	public static int state93;

	public static int[] stageStars = new int[24];

	/**
	 * Each recordTableN stores rows of six bytes. In all eleven tables the first row has 1 in its
	 * third byte and the last row has 6 there, with other values in the rows between.
	 */
	public static final byte[] recordTable1 = (new byte[] {
			0, 0, 1, 3, 6, 2,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 3, 3, 0, 0,
			0, 0, 3, 3, 1, 0,
			0, 0, 4, 2, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 8, 3, 3, 0,
			0, 0, 8, 3, 3, 0,
			0, 0, 8, 3, 3, 0,
			0, 0, 7, 2, 0, 0,
			0, 0, 8, 2, 2, 0,
			0, 0, 8, 2, 2, 0,
			0, 0, 8, 2, 2, 0,
			0, 0, 4, 2, 0, 0,
			0, 0, 8, 0, 0, 0,
			0, 0, 8, 0, 0, 0,
			0, 0, 8, 0, 0, 0,
			0, 0, 8, 2, 2, 0,
			0, 0, 8, 2, 2, 0,
			0, 0, 8, 2, 2, 0,
			0, 0, 8, 2, 2, 0,
			0, 0, 8, 2, 2, 0,
			0, 0, 7, 3, 0, 0,
			0, 0, 8, 1, 1, 0,
			0, 0, 8, 1, 1, 0,
			0, 0, 8, 1, 1, 0,
			0, 0, 8, 1, 1, 0,
			0, 0, 8, 1, 1, 0,
			0, 0, 8, 1, 1, 0,
			0, 0, 7, 3, 0, 0,
			0, 0, 7, 3, 0, 0,
			0, 0, 1, 3, 6, 6,
			0, 0, 6, 0, 0, 0 });

	public static final byte[] recordTable2 = (new byte[] {
			0, 0, 1, 0, 9, 6,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 6, 0, 0, 0 });

	public static final byte[] recordTable3 = (new byte[] {
			0, 0, 1, 3, 11, 9,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 2, 2, 0,
			0, 0, 2, 2, 2, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 3, 3, 3, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 6, 0, 0, 0 });

	public static final byte[] recordTable4 = (new byte[] {
			0, 0, 1, 0, 20, 9,
			0, 0, 2, 1, 1, 0,
			0, 0, 2, 1, 1, 0,
			0, 0, 2, 1, 1, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 4, 2, 0, 0,
			0, 0, 6, 0, 0, 0 });

	public static final byte[] recordTable5 = (new byte[] {
			0, 0, 1, 3, 9, 3,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 3, 0, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 6, 3, 0, 0 });

	public static final byte[] recordTable6 = (new byte[] {
			0, 0, 1, 3, 9, 5,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 2, 3, 3, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 4, 3, 0, 0,
			0, 0, 6, 3, 0, 0 });

	public static final byte[] recordTable7 = (new byte[] {
			0, 0, 1, 3, 15, 4,
			0, 0, 2, 0, 0, 0,
			0, 0, 2, 0, 0, 0,
			0, 0, 2, 0, 0, 0,
			0, 0, 2, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 6, 0, 0, 0 });

	public static final byte[] recordTable8 = (new byte[] {
			0, 0, 1, 3, 11, 11,
			0, 0, 9, 3, 0, 0,
			0, 0, 9, 3, 0, 0,
			0, 0, 7, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 7, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 6, 0, 0, 0 });

	public static final byte[] recordTable9 = (new byte[] {
			0, 0, 1, 3, 12, 11,
			0, 0, 10, 0, 0, 0,
			0, 0, 7, 0, 0, 0,
			0, 0, 10, 0, 0, 0,
			0, 0, 7, 0, 0, 0,
			0, 0, 6, 0, 0, 0 });

	public static final byte[] recordTable10 = (new byte[] {
			0, 0, 1, 3, 11, 11,
			0, 0, 9, 3, 0, 0,
			0, 0, 7, 3, 0, 0,
			0, 0, 7, 3, 0, 0,
			0, 0, 7, 0, 0, 0,
			0, 0, 7, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 6, 0, 0, 0 });

	public static final byte[] recordTable11 = (new byte[] {
			0, 0, 1, 0, 7, 10,
			0, 0, 9, 0, 1, 0,
			0, 0, 4, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 9, 0, 0, 0,
			0, 0, 6, 0, 0, 0 });

	/**
	 * Eleven pairs of signed bytes, so either component of a pair can be negative.
	 */
	public static final byte[][] pathPoints = (new byte[][] {
			{
					-31, -14 }, { -16, -28 }, { 11, -26 }, { 32, -45 },
			{ 30, -14 }, { 16, 3 }, { -6, 7 }, { -38, 35 },
			{ 13, 29 }, { 22, 52 }, { 46, 18 } });

	/**
	 * Holds the raw bytes of one string at a time while loadStrings decodes it. It is overwritten
	 * by each string, so it caps the byte length of a single entry.
	 */
	public static byte[] readBuffer = new byte[2400];

	/**
	 * Offset table of the most recently opened string file. loadStrings replaces it on every call.
	 */
	public static int[] stringOffsets;

	/**
	 * The order here fixes what each languageIndex value means. Index 0 gives the path segment
	 * "EN" and suffix "_EN" in loadStrings.
	 */
	public static String[] languageNames = { "EN", "DE", "FR", "ES", "IT", "PT" };

	public static int state94;

	public static String[] strings1;

	public static String textLine;

	public static String[] strings2;

	public static String[] strings3;

	public static String[] strings4;

	public static String[] strings5;

	public static String[] strings6;

	public static String[] strings7;

	public static String[] strings8;

	public static String[] strings9;

	public static String[] nLabels;

	public static String[] strings10;

	public static String[] strings11;

	public static String[] strings12;

	public static String[] strings13;

	public static String[] strings14;

	public static int step;

	public static int subState;

	public static int menuPhase;

	public static int menuMode;

	public static int sceneMode;

	public static int musicOn;

	public static int speedMode;

	public static int bulletMode;

	public static int rangeMode;

	public static int helpMode;

	public static int effectMode;

	public static int stageNum;

	public static int unlocked;

	public static int mode;

	public static int selectedOption;

	public static int option;

	public static int stageIndex;

	public static int tutorialIndex;

	public static int toggleValue = 1;

	public static int pageX;

	public static int pageY;

	public static int cursorCol;

	public static int cursorRow;

	public static int offsetX;

	public static int offsetY;

	public static int stage;

	public static int level;

	public static int selected;

	public static int tileCode;

	public static int nextAction;

	public static int subMenu;

	public static int inputLocked;

	public static int progress;

	public static int levelNumber;

	public static int timer;

	public static int popupTimer;

	public static String message;

	public static int messageCursor;

	public static int tickerLength;

	public static int showMessage;

	public static int towerCount;

	public static int enemyCount;

	public static int count;

	public static int shotCount;

	public static int effectCount;

	public static int lives;

	public static int gold;

	public static int animFrame;

	public static int facing;

	public static int tableSelect;

	public static int tableRow;

	public static int limitX;

	public static int limitY;

	public static int cellScale;

	public static int boardState;

	public static int spawnIndex;

	public static int spawnCount;

	public static int levelLimit = 1;

	public static int moveStep;

	public static String[] rowLabels;

	public static String[] cursorLabels;

	public static String[] menuItems;

	public static String[] captions;

	public static String[] labels;

	public static String[] labelsC;

	public static String[] messages;

	public static String[] lines;

	public static String[] levelText;

	public static String[] openTextA;

	public static String[] openTextB;

	public static int autoScale;

	public static int cellValue;

	public static int col;

	public static int row;

	public static int blocked;

	public static int counter;

	public static int effectIndex;

	public static int barWidth;

	public static int enemyIndex;

	public static int flipX;

	public static int flipY;

	public static int loopIndex;

	public static int removedFlag;

	public static int shiftIndex;

	public static int spawnBlocked;

	public static int stepMax;

	public static int stepMin;

	public static int actionState;

	public static int bulletCount;

	public static int hardMode;

	public static int levelCount;

	public static int levelSub;

	public static int fontSize;

	public static int keyLayout;

	public static String[] messageLines;

	public static int bonus;

	public static int messageTimer;

	public static int optionCursor;

	public static int score;

	public static int stageKind;

	public static int tickCounter;

	public static int tickIndex;

	public static int maxCol;

	public static int maxRow;

	public static int minCol;

	public static int minRow;

	public static String[] introText;

	public static int introTimer;

	public static int jumpSpeed;

	public static int menuFlag;

	public static int sceneState;

	public static int showLabel;

	public static int mapX;

	public static int mapY;

	public static int maxX;

	public static int maxY;

	public static int minX;

	public static int minY;

	public static int tile;

	public static String backTitle;

	public static String countText;

	public static int detailFlag;

	public static int loadPhase;

	public static String[] loadedImages;

	public static int returnStep;

	public static int cursorShift;

	public static String[] infoLines;

	public static int menuTop;

	public static int selectedItem;

	public static int slot;

	public static int flip;

	public static int frameSet;

	public static int rollMax;

	public static int rollMin;

	public static String[] resultLines;

	public static String[] resultValues;

	public static String[] rankNames;

	public static int removeFlag;

	public static int shotTick;

	public static int subCounter;

	public static int subStep;

	public static int bandIndex;

	public static int frame;

	public static String[] pageLines;

	public static String pageText;

	public static String titleText;

	public static final String[] screenNames = { "help",
			"story",
			"alert",
			"gameui",
			"mapetc",
			"menuconfig" };

	public static final String[] dataFileNames = { "twconf",
			"twdata" };

	// Rows of 18 values, read in pairs by buildRewardText
	public static final short[] rewardTable = {
			5, 7, 3, 5, 5, 5, 8, 5, 7, 5, 500, 5, 0, 0, 0, 0, 0, 0,
			12, 7, 7, 5, 15, 5, 20, 5, 20, 5, 1200, 5, 0, 0, 0, 0, 0, 0,
			22, 7, 15, 5, 45, 5, 50, 5, 50, 5, 3000, 5, 0, 0, 0, 0, 0, 0,
			70, 7, 30, 5, 80, 5, 125, 5, 125, 5, 10, 5, 0, 0, 0, 0, 0, 0,
			175, 7, 60, 5, 120, 5, 325, 5, 500, 5, 10, 5, 0, 0, 0, 0, 0, 0,
			500, 7, 120, 5, 160, 5, 3000, 5, 999, 5, 10, 5, 0, 0, 0, 0, 0, 0 };

	static {
		// 63 records of 12 values each
		offsets = (new int[] {
				0, 1, 0, 1, 10, 5, 3, 5, 8, 0, 0, 0,
				2, 3, 0, 2, 10, 3, 3, 5, 8, 1, 0, 0,
				4, 5, 0, 3, 15, 5, 15, 6, 8, 2, 0, 0,
				6, 7, 0, 1, 30, 8, 15, 5, 8, 3, 0, 0,
				8, 9, 0, 1, 30, 7, 20, 5, 8, 5, 1, 0,
				10, 11, 0, 2, 100, 500, 100, 15, 8, 5, 0, 2,
				12, 13, 0, 1, 40, 50, 5, 7, 8, 0, 0, 1,
				14, 15, 0, 1, 30, 0, 50, 7, 8, 4, 0, 2,
				16, 17, 0, 1, 10, 0, 1, 1, 8, 0, 0, 0,
				18, 19, 0, 1, 20, 11, 3, 5, 10, 0, 0, 0,
				20, 21, 0, 2, 20, 6, 3, 5, 10, 1, 0, 0,
				22, 23, 0, 3, 30, 11, 15, 6, 10, 2, 0, 0,
				24, 25, 0, 1, 60, 17, 15, 5, 10, 3, 0, 0,
				26, 27, 0, 1, 60, 15, 20, 5, 10, 5, 1, 0,
				28, 29, 0, 2, 200, 1100, 100, 15, 10, 5, 0, 2,
				30, 31, 0, 1, 80, 110, 5, 7, 10, 0, 0, 1,
				32, 33, 0, 1, 60, 0, 50, 7, 10, 4, 0, 2,
				34, 35, 0, 1, 20, 0, 1, 1, 10, 0, 0, 0,
				36, 37, 0, 1, 40, 24, 3, 5, 14, 0, 1, 0,
				38, 39, 0, 2, 40, 13, 3, 5, 14, 1, 1, 0,
				40, 41, 0, 2, 60, 24, 15, 6, 14, 2, 0, 0,
				42, 43, 0, 3, 120, 37, 15, 5, 14, 3, 0, 0,
				44, 45, 0, 1, 120, 33, 20, 5, 14, 5, 1, 0,
				46, 47, 0, 1, 400, 2420, 100, 15, 14, 5, 0, 2,
				48, 49, 0, 1, 160, 242, 5, 7, 14, 0, 0, 1,
				50, 51, 0, 1, 120, 0, 50, 7, 14, 4, 0, 2,
				52, 53, 0, 1, 40, 0, 1, 1, 14, 0, 0, 0,
				54, 55, 0, 1, 80, 52, 3, 5, 20, 0, 1, 0,
				56, 57, 0, 2, 80, 28, 3, 5, 20, 1, 1, 0,
				58, 59, 0, 2, 120, 52, 15, 6, 20, 2, 0, 0,
				60, 61, 0, 3, 240, 81, 15, 5, 20, 3, 0, 0,
				62, 63, 0, 1, 240, 72, 20, 5, 20, 5, 1, 0,
				64, 65, 0, 1, 800, 5324, 100, 15, 20, 5, 0, 2,
				66, 67, 0, 1, 320, 532, 5, 7, 20, 0, 0, 1,
				68, 69, 0, 1, 240, 0, 50, 7, 20, 4, 0, 2,
				70, 71, 0, 1, 80, 0, 1, 1, 20, 0, 0, 0,
				72, 73, 0, 1, 160, 114, 3, 5, 35, 0, 1, 0,
				74, 75, 0, 2, 160, 61, 3, 5, 35, 1, 1, 0,
				76, 77, 0, 2, 240, 114, 15, 6, 35, 2, 0, 0,
				78, 79, 0, 3, 480, 178, 15, 5, 35, 3, 0, 0,
				80, 81, 0, 1, 480, 158, 20, 5, 35, 5, 1, 0,
				82, 83, 0, 1, 1600, 11712, 100, 15, 35, 5, 0, 2,
				84, 85, 0, 1, 640, 1170, 5, 7, 35, 0, 0, 1,
				86, 87, 0, 1, 480, 0, 50, 7, 35, 4, 0, 2,
				88, 89, 0, 1, 160, 0, 1, 1, 35, 0, 0, 0,
				90, 91, 0, 1, 320, 250, 3, 5, 50, 0, 1, 0,
				92, 93, 0, 2, 320, 134, 3, 5, 50, 1, 1, 0,
				94, 95, 0, 2, 480, 250, 15, 6, 50, 2, 0, 0,
				96, 97, 0, 3, 960, 391, 15, 5, 50, 3, 0, 0,
				98, 99, 0, 1, 960, 347, 20, 5, 50, 5, 1, 0,
				100, 101, 0, 1, 3200, 25766, 100, 15, 50, 5, 0, 2,
				102, 103, 0, 1, 1280, 2574, 5, 7, 50, 0, 0, 1,
				104, 105, 0, 1, 960, 0, 50, 7, 50, 4, 0, 2,
				106, 107, 0, 1, 320, 0, 1, 1, 50, 0, 0, 0,
				108, 109, 0, 1, 640, 550, 3, 5, 50, 0, 1, 0,
				110, 111, 0, 2, 640, 294, 3, 5, 50, 1, 1, 0,
				112, 113, 0, 2, 960, 550, 15, 6, 50, 2, 0, 0,
				114, 115, 0, 3, 1920, 860, 15, 5, 50, 3, 0, 0,
				116, 117, 0, 1, 1920, 763, 20, 5, 50, 5, 1, 0,
				118, 119, 0, 1, 6400, 56685, 100, 15, 50, 5, 0, 2,
				120, 121, 0, 1, 2560, 5662, 5, 7, 50, 0, 0, 1,
				122, 123, 0, 1, 1920, 0, 50, 7, 50, 4, 0, 2,
				124, 125, 0, 1, 640, 0, 1, 1, 50, 0, 0, 0 });
		// Both name/colour pairs get room for four entries, and both counts start at zero.
		upperNames = new String[4];
		upperCount = 0;
		upperColors = new int[4];
		lowerNames = new String[4];
		lowerCount = 0;
		lowerColors = new int[4];
	}

	/**
	 * The canvas argument is not stored. The instance exists so that openStream can call
	 * getClass() to reach class-path resources.
	 */
	public GameData(GameCanvas canvas) {
	}

	/**
	 * Screen anchor for map cell (0, 0), offset from the canvas centre that GameCanvas provides.
	 */
	private static int originX() {
		return GameCanvas.centerX - 16;
	}

	private static int originY() {
		return GameCanvas.centerY - 49;
	}

	/**
	 * Each step in i moves 16 pixels right and each step in i1 moves 16 pixels left. For example,
	 * cell (2, 1) lands at originX() + 32 - 16 = originX() + 16.
	 */
	public static int screenX(int i, int i1) {
		return originX() + (i << 4) - (i1 << 4);
	}

	/**
	 * Both coordinates move the point 8 pixels down, so cell (2, 1) lands at originY() + 24.
	 * Together with screenX this lays cells out as a diamond grid.
	 */
	public static int screenY(int i, int i1) {
		return originY() + (i << 3) + (i1 << 3);
	}

	/**
	 * Index 2 also serves as the width factor when the tile-block start is computed below.
	 */
	public static int getMapWidth() {
		return mapData[2];
	}

	public static int getMapHeight() {
		return mapData[3];
	}

	/**
	 * Reads row i, column i1 of the ten-wide block that follows the width-by-height area. With
	 * width 8 and height 6, the block starts at 4 + 48 = 52, so getTile(2, 3) reads mapData[52 +
	 * 20 + 3] = mapData[75]. i1 is expected in 0..9, since a larger value spills into the next
	 * row.
	 */
	public static int getTile(int i, int i1) {
		return mapData[4
				+ mapData[2]
				* mapData[3]
				+ i * 10 + i1];
	}

	/**
	 * Same block as getTile, with the row taken from mapData[1] instead of a parameter.
	 */
	public static int getTileInRow(int i) {
		return mapData[4
				+ mapData[2]
				* mapData[3]
				+ mapData[1] * 10
				+ i];
	}

	/**
	 * Column 9 is the last of the ten values in the row that mapData[1] selects.
	 */
	public static int getLastTile() {
		return mapData[4
				+ mapData[2]
				* mapData[3]
				+ mapData[1] * 10
				+ 9];
	}

	/**
	 * getResourceAsStream returns null for a missing resource. The wrapper is still built, so the
	 * first read in loadStrings throws and the load stops there.
	 */
	public final DataInputStream openStream(String file) {
		return new DataInputStream(getClass().getResourceAsStream(file));
	}

	// File layout: little-endian 16-bit count, then count + 1 offsets, then the UTF-8 string data
	public final String[] loadStrings(String fileName, int startIndex, int endIndex) {
		// For languageIndex 0 and file "story", this builds "/t/EN/story_EN.efm".
		String path = new StringBuffer("/t/").append(languageNames[languageIndex])
				.append("/")
				.append(fileName)
				.append("_".concat(languageNames[languageIndex]))
				.append(".efm")
				.toString();
		// One slot for each index from startIndex to endIndex inclusive. Slots that are never
		// reached stay null.
		String[] result = new String[endIndex - startIndex + 1];
		DataInputStream stream = openStream(path);
		try {
			int count = stream.read()
					| stream.read() << 8;
			// count + 1 entries, so entry l + 1 always exists as the end of string l when l <
			// count. endIndex must therefore be at most count - 1.
			stringOffsets = new int[count + 1];
			int j = 0;
			while (j < stringOffsets.length) {
				stringOffsets[j] = stream.read()
						| stream.read() << 8;
				j++;
			}
			// The header already read is 2 bytes for the count plus 2 * (count + 1) for the table,
			// which equals (count + 2) << 1 given Java's precedence. The offsets count from the
			// start of the file. With count 10 the header is 24 bytes, so an offset of 100 skips
			// 76 bytes to land on string startIndex.
			stream.skip(stringOffsets[startIndex] - (count + 2 << 1));
			// Strings are read one after another without further seeking, so the requested range
			// must be contiguous and the offsets must ascend.
			for (int l = startIndex; l <= endIndex; l++) {
				// The gap between neighbouring offsets gives a string's byte length. With offsets
				// 100 and 112, the string spans 12 bytes.
				int chunkLength = stringOffsets[l + 1] - stringOffsets[l];
				for (int k1 = 0; k1 < chunkLength; k1++) {
					// Each string must fit in readBuffer (2400 bytes). A longer one throws inside
					// the try, which stops the load.
					readBuffer[k1] = stream.readByte();
				}

				// Only the first chunkLength bytes are decoded, so leftovers in readBuffer from
				// earlier strings have no effect.
				result[l - startIndex] = new String(readBuffer, 0, chunkLength, "UTF-8");
			}

			if (stream != null) {
				stream.close();
			}
			// Closing and the collection hint run only after every requested string has loaded,
			// because an exception jumps straight to the empty catch.
			System.gc();
		} catch (Exception ex) {
		}
		// If any read failed, the array is still returned, and the entries after the failure point
		// are null.
		return result;
	}

	/**
	 * i2 == 0 returns the plain label nLabels[i], and i2 == 5 returns nLabels[9]. Any other i2 is
	 * shown to the player as the number i2 + 1, placed in a language-specific order.
	 */
	public static String buildLevelLabel(int i, int i2) {

		textBuffer.setLength(0);

		if (i2 == 0) {
			textBuffer.append(nLabels[i]);
		} else if (i2 == 5) {
			textBuffer.append(nLabels[9]);
		} else {

			// For "ES" with i2 = 2, the result is nLabels[11] + " " + nLabels[10] + "3": the
			// suffix label comes first and a space separates it.
			if (languageIndex == 3) {
				textBuffer.append(nLabels[11]);
				textBuffer.append(' ');
				textBuffer.append(nLabels[10]);
				textBuffer.append(i2 + 1);
			}

			else if (languageIndex == 5) {
				// For "PT" only nLabels[10] is used, followed by a space and the number.
				textBuffer.append(nLabels[10]);
				textBuffer.append(' ');
				textBuffer.append(i2 + 1);
			} else

				// Number comes before the suffix label; French and Italian omit the space
				textBuffer.append(nLabels[10])
						.append(i2 + 1)
						.append(languageIndex == 2
								|| languageIndex == 4 ? "" : " ")
						.append(nLabels[11]);
		}

		return textBuffer.toString();
	}

	/**
	 * kind values 0..5 read a pair of numbers from row tier of rewardTable. kinds 6, 7 and 8
	 * return a single fixed label, and any other kind returns an empty string.
	 */
	public static String buildRewardText(int kind, int tier) {

		// Each tier row spans 18 shorts, and each kind below 6 takes two of them. Kind 2 in tier 1
		// gives 18 + 4 = 22, which reads rewardTable[22] = 15 and rewardTable[23] = 5.
		int index = tier * 18 + kind * 2;

		textBuffer.setLength(0);

		// The two numbers are inserted after nLabels[12] and nLabels[13], as in "<label12>15
		// <label13>5" for the example above. Only columns 0..11 of a row are ever read here.
		if (kind < 6) {
			textBuffer.append(nLabels[12])
					.append(rewardTable[index])
					.append(' ')
					.append(nLabels[13])
					.append(rewardTable[index + 1]);
		}

		else if (kind == 6) {
			textBuffer.append(nLabels[14]);
		}

		else if (kind == 7) {
			textBuffer.append(nLabels[15]);
		}

		else if (kind == 8) {
			textBuffer.append(nLabels[16]);
		}

		return textBuffer.toString();
	}

	/**
	 * The parameter hides the static field of the same name, so only the argument is formatted.
	 * Word order depends on languageIndex. Indexes 0 and 3 produce the same layout.
	 */
	public static String buildCountText(int count) {

		StringBuffer sb = textBuffer;

		sb.setLength(0);

		if (languageIndex == 0) {
			sb.append(nLabels[19]);
			sb.append(' ');
			sb.append(count);
			sb.append(' ');
			sb.append(nLabels[26]);
		} else if (languageIndex == 1) {
			sb.append(count);
			sb.append(' ');
			sb.append(nLabels[19]);
		} else if (languageIndex == 2) {
			sb.append(count);
			sb.append(' ');
			sb.append(nLabels[26]);
			sb.append(' ');
			sb.append(nLabels[19]);
		} else if (languageIndex == 3) {
			sb.append(nLabels[19]);
			sb.append(' ');
			sb.append(count);
			sb.append(' ');
			sb.append(nLabels[26]);
		} else if (languageIndex == 4) {
			// For "IT" the number follows both labels, in brackets and with no space before it.
			sb.append(nLabels[19]);
			sb.append(' ');
			sb.append(nLabels[26]);
			sb.append("(");
			sb.append(count);
			sb.append(")");
		} else {
			// This branch also inserts the second entry of languageNames between nLabels[19] and
			// the number.
			if (languageIndex == 5) {
				sb.append(nLabels[19]);
				sb.append(' ');
				sb.append(languageNames[1]);
				sb.append(' ');
				sb.append(count);
				sb.append(' ');
				sb.append(nLabels[26]);
			}
		}
		// A languageIndex outside 0..5 matches no branch, so the result is an empty string.
		return sb.toString();
	}
}
