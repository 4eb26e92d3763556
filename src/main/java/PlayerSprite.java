/*
 * Moves and draws the scripted sprite held in GameCanvas.mathTable during step 52. updatePlayer
 * picks a roll range from speedLevel and applies the current action to the sprite's pixel offsets.
 * Once the accumulated ticks pass 7, it steps the tile and resets the offsets, and it sets
 * GameData.step back to 51 when the action required by the current stage kind has finished. Facing
 * then selects a frame set and flip. The sprite is drawn only if its tile is near the loaded page,
 * the stage kind and tableSelect allow it, and the screen is at least 240 wide.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerSprite
{
    /**
     * Holds one value per player image index, 0 to 5, passed with playerImages[i] to
     * drawAnchoredImage.
     */
    public static final byte spriteFrames[] = {
        27, 27, 25, 27, 26, 25
    };
    
    /**
     * All state is static, so the instance keeps nothing.
     */
    public PlayerSprite(GameCanvas main){
     
    }
    
    /**
     * For a speedLevel outside 0 to 2, the previous roll range stays in effect.
     */
    public static void updatePlayer(Graphics g){
        if(GameCanvas.mathTable.speedLevel==0)
        {
            GameData.rollMin = 1;
            GameData.rollMax = 2;
        } else
        if(GameCanvas.mathTable.speedLevel==1)
        {
            GameData.rollMin = 1;
            GameData.rollMax = 3;
        } else
        if(GameCanvas.mathTable.speedLevel==2)
        {
            GameData.rollMin = 2;
            GameData.rollMax = 3;
        }
        switch(GameCanvas.mathTable.action)
        {
        case 0:
            // Diagonal moves shift 2 pixels horizontally for each pixel vertically, and stepTicks
            // sums the rolls. Once the sum passes 7 the tile changes, and for kinds 2 and 8 the
            // next record is read. Cases 0 to 3 decrease the column, increase the column, decrease
            // the row and increase the row.
            GameData.moveStep = GameCanvas.randomRange(GameData.rollMin, GameData.rollMax);
            GameCanvas.mathTable.offsetX -= GameData.moveStep * 2;
            GameCanvas.mathTable.offsetY -= GameData.moveStep;
            GameCanvas.mathTable.stepTicks += GameData.moveStep;
            if(GameCanvas.mathTable.stepTicks>7)
            {
                GameCanvas.mathTable.tileCol--;
                if(GameData.stageKind==2 || GameData.stageKind==8)
                    GameData.step = 51;
            }
            break;

        case 1:
            GameData.moveStep = GameCanvas.randomRange(GameData.rollMin, GameData.rollMax);
            GameCanvas.mathTable.offsetX += GameData.moveStep * 2;
            GameCanvas.mathTable.offsetY += GameData.moveStep;
            GameCanvas.mathTable.stepTicks += GameData.moveStep;
            if(GameCanvas.mathTable.stepTicks>7)
            {
                GameCanvas.mathTable.tileCol++;
                if(GameData.stageKind==2 || GameData.stageKind==8)
                    GameData.step = 51;
            }
            break;

        case 2:
            GameData.moveStep = GameCanvas.randomRange(GameData.rollMin, GameData.rollMax);
            GameCanvas.mathTable.offsetX += GameData.moveStep * 2;
            GameCanvas.mathTable.offsetY -= GameData.moveStep;
            GameCanvas.mathTable.stepTicks += GameData.moveStep;
            if(GameCanvas.mathTable.stepTicks>7)
            {
                GameCanvas.mathTable.tileRow--;
                if(GameData.stageKind==2 || GameData.stageKind==8)
                    GameData.step = 51;
            }
            break;

        case 3:
            GameData.moveStep = GameCanvas.randomRange(GameData.rollMin, GameData.rollMax);
            GameCanvas.mathTable.offsetX -= GameData.moveStep * 2;
            GameCanvas.mathTable.offsetY += GameData.moveStep;
            GameCanvas.mathTable.stepTicks += GameData.moveStep;
            if(GameCanvas.mathTable.stepTicks>7)
            {
                GameCanvas.mathTable.tileRow++;
                if(GameData.stageKind==2 || GameData.stageKind==8)
                    GameData.step = 51;
            }
            break;

        case 4:
            // A hop rises 5 pixels on ticks 0 to 2 and falls 5 on ticks 3 to 5, returning to
            // offsetY 12; kind 3 then reads the next record.
            if(GameCanvas.mathTable.stepTicks<3)
                GameCanvas.mathTable.offsetY -= 5;
            else
                GameCanvas.mathTable.offsetY += 5;
            GameCanvas.mathTable.stepTicks++;
            if(GameCanvas.mathTable.stepTicks>5 && GameData.stageKind==3)
                GameData.step = 51;
            break;

        case 6:
            // Waiting holds still for six frames before a kind-5 record moves on.
            GameCanvas.mathTable.stepTicks++;
            if(GameCanvas.mathTable.stepTicks>5 && GameData.stageKind==5)
                GameData.step = 51;
            break;

        case 5:
        default:
            break;
        }
        // Passing 7 ticks recentres the sprite within its new tile at offset 16,12.
        if(GameCanvas.mathTable.stepTicks>7)
        {
            GameCanvas.mathTable.offsetX = 16;
            GameCanvas.mathTable.offsetY = 12;
            GameCanvas.mathTable.stepTicks = 0;
        }

        if(GameCanvas.mathTable.facing==0)
        {
            GameData.frameSet = 1;
            GameData.flip = 0;
        } else
        if(GameCanvas.mathTable.facing==1)
        {
            GameData.frameSet = 0;
            GameData.flip = 0;
        } else
        if(GameCanvas.mathTable.facing==2)
        {
            GameData.frameSet = 1;
            GameData.flip = 1;
        } else
        if(GameCanvas.mathTable.facing==3)
        {
            GameData.frameSet = 0;
            GameData.flip = 1;
        }

        // The sprite is drawn only within one page either side of the current page. Example: pageX
        // 2 allows columns 5 to 11.
        if(GameData.pageX*4-4<GameCanvas.mathTable.tileCol && GameData.pageX*4+8>GameCanvas.mathTable.tileCol && GameData.pageY*4-4<GameCanvas.mathTable.tileRow && GameData.pageY*4+8>GameCanvas.mathTable.tileRow)
        {
            GameLogic.setViewOrigin(GameCanvas.mathTable.tileCol, GameCanvas.mathTable.tileRow);
            if(GameData.stageKind!=7 && GameData.stageKind!=8 && GameData.tableSelect<8)
            {
                int i = 0;
                // The image index is frameSet*3 plus a column from GameData.animFrame: 0 for facings
                // 0 and 2, 1 for facing 1, 2 for facing 3. This gives indices 0 to 5.
                if(GameData.stageKind==2 || GameData.stageKind==3)
                {
                    switch(GameData.animFrame)
                    {
                    case 0:
                    case 2:
                    i = GameData.frameSet * 3;
                    break;

                    case 1:
                    i = 1 +GameData.frameSet * 3;
                    break;

                    case 3:
                    i = 2 +GameData.frameSet * 3;
                    break;
                    }
                } else
                {
                    i = GameData.frameSet * 3;
                }
                // The position is the screen point of the tile within its page, plus the sprite
                // and view offsets.
                if(GameCanvas.screenWidth>=240)
                    GameCanvas.drawAnchoredImage(g, GameData.screenX(GameCanvas.mathTable.tileCol % 4, GameCanvas.mathTable.tileRow % 4) + GameCanvas.mathTable.offsetX + GameData.offsetX, GameData.screenY(GameCanvas.mathTable.tileCol % 4, GameCanvas.mathTable.tileRow % 4) + GameCanvas.mathTable.offsetY + GameData.offsetY, GameCanvas.playerImages[i], GameData.flip, 7, spriteFrames[i]);
            }
        }
    }
}
