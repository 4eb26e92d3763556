// 전장: 포탑 배치, 레벨업, 판매, 사거리 판정, 공격
public final class PlayField {
   /**
    * The slot chosen by the most recent initPiece call.
    */
   public Enemy currentPiece;

   /**
    * Read once when the object is built, so it holds whatever GameCanvas.gameLogic was at that
    * moment.
    */
   public GameLogic util = GameCanvas.gameLogic;

   public PlayField(GameCanvas game) {

   }

   private void initPiece(int type, int col, int row, int value) { // 선택한 유닛을 필드 유닛으로 등록
      // 비어 있는 슬롯을 찾는다

      for (int i = 0; i < GameCanvas.bulletPool.length; i++) {
         // Takes the first slot that is not active.
         if (GameCanvas.bulletPool[i].active != 1) {
            this.currentPiece = GameCanvas.bulletPool[i];
            break;

         }

      }

      // Types 9 and above leave the chosen slot unchanged.
      if (type < 9) {
         this.currentPiece.active = 1;
         this.currentPiece.type = type;
         this.currentPiece.level = 0;
         this.currentPiece.col = col;
         this.currentPiece.row = row;

         // Level-0 stats come from lookup columns 5, 6 and 7, and the attack kind comes from
         // column 9.
         this.currentPiece.damage = GameLogic.lookupEntry(this.currentPiece.type, this.currentPiece.level, 5); // 데미지
         this.currentPiece.reload = GameLogic.lookupEntry(this.currentPiece.type, this.currentPiece.level, 6); // 재장전
         this.currentPiece.range = GameLogic.lookupEntry(this.currentPiece.type, this.currentPiece.level, 7); // 범위

         this.currentPiece.typeOne = 0; // 공격타입
         this.currentPiece.typeTwo = 0;
         this.currentPiece.typeThree = 0;
         this.currentPiece.typeFour = 0;
         this.currentPiece.typeFive = 0;

         this.currentPiece.value = value; // 설치 전 타일 값 (판매 시 복원)

         int attack;
         // Attack kind 1 sets typeOne, 2 sets typeTwo, 3 sets both typeThree and typeFive, 4 sets
         // typeFour and 5 sets typeFive.
         if ((attack = GameLogic.lookupEntry(this.currentPiece.type, this.currentPiece.level, 9)) == 1)
            this.currentPiece.typeOne = 1;
         else if (attack == 2)
            this.currentPiece.typeTwo = 1;
         else if (attack == 3) {
            this.currentPiece.typeThree = 1;
            this.currentPiece.typeFive = 1;
         } else if (attack == 4)
            this.currentPiece.typeFour = 1;
         else if (attack == 5)
            this.currentPiece.typeFive = 1;
         this.currentPiece.bonusA = GameLogic.lookupEntry(this.currentPiece.type, this.currentPiece.level, 10); // 보너스공격
         this.currentPiece.bonusB = GameLogic.lookupEntry(this.currentPiece.type, this.currentPiece.level, 11);

         this.currentPiece.kindZero = 0;
         this.currentPiece.kindOne = 0;
         this.currentPiece.kindAny = 0;
         if (this.currentPiece.type == 0) { // 종류 속성
            this.currentPiece.kindZero = 1;
            this.currentPiece.kindAny = 1;
         } else if (this.currentPiece.type == 1) {
            this.currentPiece.kindOne = 1;
            this.currentPiece.kindAny = 1;
         } else if (this.currentPiece.type == 2) {
            this.currentPiece.kindAny = 1;
         }
      }
   }

   public final void collectPiece() // 커서 위치의 포탑 판매
   {
      Enemy target = null;

      // Each tile holds 4 sub-cells. tileX 3 with cursorCol 2 gives column 14, the same scheme
      // placePiece uses.
      int mapX = (GameData.pageX << 2) + GameData.cursorCol;
      int mapY = (GameData.pageY << 2) + GameData.cursorRow;
      for (int i = 0; i < GameCanvas.bulletPool.length; i++) {
         target = GameCanvas.bulletPool[i];

         if ((target.active != 1) || (target.col != mapX) || (target.row != mapY))
            continue;

         // The price sums column 4 over levels 0 to GameData.level, using GameData.selected
         // rather than the slot's own fields. At level 2 that is three entries.
         int sellPrice = 0;
         // Map cells start after four leading entries in mapData, so the index is 4 + row * width
         // + column.
         GameData.mapData[4 + mapY * GameData.getMapWidth() + mapX] = target.value;

         // 판매 가격: 현재 레벨까지의 비용 합
         for (int level = 0; level < GameData.level + 1; level++) {
            sellPrice += GameLogic.lookupEntry(GameData.selected, level, 4);
         }

         // The sale amount is also passed to spawnParticle at the piece's cell.
         GameCanvas.particleSystem.spawnParticle(sellPrice, 15, 0, target.col, target.row, 1);
         GameData.gold += sellPrice; // 기존 돈에 팔때 가격 더해줌

         // Later slots shift forward one place and the sold piece goes to the last slot inactive,
         // so the order of the remaining pieces is kept.
         for (int slot = i; slot < GameCanvas.bulletPool.length - 1; slot++) // 뒤 슬롯을 앞으로 당김
            GameCanvas.bulletPool[slot] = GameCanvas.bulletPool[(slot + 1)];

         target.active = 0; // 비활성화 후 맨 뒤 슬롯으로
         GameCanvas.bulletPool[(GameCanvas.bulletPool.length - 1)] = target;

         break;
      }

      // Runs on every call, even when no piece matched the cursor cell.
      GameCanvas.dataLoader.load(GameCanvas.backGraphics);
   }

   /**
    * Matches the first slot at the cell whether or not it is active. The attack-type and kind
    * flags set at placement are not refreshed.
    */
   private final void upgradePiece(int mapX, int mapY) { // 해당 좌표 포탑 레벨업

      Enemy target = null;
      for (int slot = 0; slot < GameCanvas.bulletPool.length; slot++) {
         target = GameCanvas.bulletPool[slot];
         if ((target.col != mapX) || (target.row != mapY))
            continue;

         target.level += 1;
         target.damage = GameLogic.lookupEntry(target.type, target.level, 5);
         target.reload = GameLogic.lookupEntry(target.type, target.level, 6);
         target.range = GameLogic.lookupEntry(target.type, target.level, 7);
         target.bonusA = GameLogic.lookupEntry(target.type, target.level, 10);
         target.bonusB = GameLogic.lookupEntry(target.type, target.level, 11);

         return;
      }
   }

   public final void placePiece() {
      GameData.inputLocked = 0;

      // Uses the same 4-cells-per-page scheme as collectPiece.
      int mapX = GameData.pageX * 4 + GameData.cursorCol; // 칸개념
      int mapY = GameData.pageY * 4 + GameData.cursorRow;

      // subMenu 0 places a new piece of type GameData.stage, and any other value upgrades the
      // piece under the cursor.
      if (GameData.subMenu == 0) {
         // The price is column 4 at the current level, and the old tile value is passed on so a
         // sale can restore it.
         GameData.gold -= GameLogic.lookupEntry(GameData.stage, GameData.level, 4); // 설치시 타입마다 레벨 의 가격 가져옴
         this.initPiece(GameData.stage, mapX, mapY,
               GameData.mapData[(4 + mapY * GameData.getMapWidth() + mapX)]);
         // 설치한 칸의 맵 값은 유닛종류 + 레벨*6 + 100
         GameData.mapData[(4 + mapY * GameData.getMapWidth() + mapX)] = (GameData.level * 6 + GameData.stage + 100);

         if ((GameData.stage == 8) && (GameData.levelLimit == 1)) {
            GameData.levelLimit += 1;
         }
      } else {
         // An upgrade costs the column-4 entry for the next level.
         GameData.gold -= GameLogic.lookupEntry(GameData.selected, GameData.level + 1, 4); // 레벨업 하려면 +1부르는거 ,
         if ((GameData.selected == 8) && (GameData.levelLimit - 1 <= GameData.level + 1)) {
            GameData.levelLimit += 1;
         }
         // Example: tileCode 102 becomes 111.
         GameData.mapData[(4 + mapY * GameData.getMapWidth() + mapX)] = (GameData.tileCode + 9);
         this.upgradePiece(mapX, mapY);
      }

      GameCanvas.dataLoader.load(GameCanvas.backGraphics);
   }

   /**
    * Any active piece with typeFour set clears invisible on monsters inside its square. Only the
    * first enemyCount monsters are checked.
    */
   public static void releaseTargets() {
      for (int i = 0; i < GameCanvas.bulletPool.length; i++) { // 유닛 데이터
         Enemy piece = GameCanvas.bulletPool[i];

         if ((piece.active != 1) || (piece.typeFour != 1))
            continue;
         for (int j = 0; j < GameData.enemyCount; j++) { // 몬스터 데이터
            Enemy2 monster = GameCanvas.monsterPool[j];

            if ((monster.active != 1) || (monster.invisible != 1))
               continue; // x,y 사거리 안에 몬스터 있는가?

            // The comparisons are strict, so range 2 covers rows and columns within 1 of the
            // piece.
            if ((monster.tileY < piece.row + piece.range) && (monster.tileY > piece.row - piece.range)
                  && (monster.tileX < piece.col + piece.range) && (monster.tileX > piece.col - piece.range)) {
               monster.invisible = 0; // 사거리 안 몬스터의 플래그 해제
            }
         }
      }
   }

   public static void fireTurrets() {
      Enemy target = null;

      for (int slot = 0; slot < GameCanvas.bulletPool.length; slot++) {
         target = GameCanvas.bulletPool[slot];

         if (target.active != 1)
            continue;
         // cooldown drops by one on each call. It is refilled from reload and a target is sought
         // only when it falls below 1.
         target.cooldown -= 1;
         if (target.cooldown < 1) {
            target.cooldown = target.reload;

            // This always scans 150 monsters, not enemyCount. A monster is hit only when its
            // invisible flag is 0.
            for (int j = 0; j < 150; j++) {
               Enemy2 monster = GameCanvas.monsterPool[j];

               // Besides the square range test, bonusB must equal the monster's kindFlag1,
               // kindFlag2 needs typeFive, and kindFlag3, kindFlag4 and kindFlag5 exclude pieces
               // with kindZero, kindOne and kindAny set. Stunned monsters are skipped by typeThree
               // pieces and poisoned ones by typeTwo pieces.
               if ((monster.active != 1) || (monster.invisible != 0) || (monster.tileY >= target.row + target.range)
                     || (monster.tileY <= target.row - target.range) || (monster.tileX >= target.col + target.range)
                     || (monster.tileX <= target.col - target.range)
                     || ((monster.kindFlag1 == 1) && (target.bonusB == 0))
                     || ((monster.kindFlag1 == 0) && (target.bonusB == 1)) || ((monster.kindFlag2 == 1) && (target.typeFive == 0))
                     || ((monster.stunTimer > 0) && (target.typeThree == 1)) || ((monster.poisonTimer > 0) && (target.typeTwo == 1))
                     || ((monster.kindFlag3 == 1) && (target.kindZero == 1))
                     || ((monster.kindFlag4 == 1) && (target.kindOne == 1))
                     || ((monster.kindFlag5 == 1) && (target.kindAny != 0))) // 공격 불가 조건
                  continue;
               Effect2 effect;
               // effectCount serves as the next slot index, and a shot is created only when that
               // slot is inactive and below 200.
               if ((GameData.effectCount < 200) && ((effect = GameCanvas.effectPool[GameData.effectCount]).active == 0)) {
                  // 쓰지 않는 미사일 같은 이펙트 슬롯이 있으면!
                  effect.active = 1;
                  effect.phase = 0;
                  // Attack kind 3 sets both typeThree and typeFive at placement, so stuns and
                  // detectsHidden are copied together.
                  effect.type = target.type % 9;
                  effect.step = 0;
                  effect.targetX = monster.tileX;
                  effect.targetY = monster.tileY;
                  effect.sourceX = target.col;
                  effect.sourceY = target.row;
                  effect.damage = target.damage;
                  effect.slows = target.typeOne;
                  effect.poisons = target.typeTwo;
                  effect.stuns = target.typeThree;
                  effect.splash = target.bonusA;
                  effect.targetsFlying = target.bonusB;
                  effect.detectsHidden = target.typeFive;
                  effect.level = target.level;
                  effect.elementA = target.kindOne;
                  effect.elementB = target.kindZero;
                  effect.piercing = target.kindAny;

                  GameData.effectCount += 1;

               }
               // Stops at the first eligible monster even when no effect slot was free, so that
               // shot is lost while the cooldown has already been refilled.
               break;
            }
         }

      }
   }

}
