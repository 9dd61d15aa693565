/*
 * Draws one frame of a horizontally wrapping side-view world onto a MIDP Graphics context and then
 * paints a HUD over it. drawFrame first eases scrollOffset toward the facing that updateDirection
 * set. It then works out the visible world span viewLeft..viewRight, plus wrappedLeft/wrappedRight
 * when that span crosses the map seam, and calls the draw helpers in a fixed back-to-front order,
 * so each helper paints over the ones before it. World positions use 60 units per tile and the
 * screen uses 24 pixels per tile, so the helpers scale by 24/60 and measure heights upward from
 * pixel row 196. Most cells come from rows of spriteBounds, and tile columns can be cached in an
 * off-screen buffer that is reused across frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
    Game Rendering class (drawing the scene/view, items, creatures etc.)
*/
public final class GameRenderer{
    /**
     * Context every helper draws on; render replaces it before each frame.
     */
    public Graphics graphics;
    /**
     * Supplies every value the drawing reads: player position and state, map and stage indices,
     * stage rows and the object arrays. Nothing here writes to it.
     */
    public GameWorld world;
    /**
     * Screen size in pixels, fixed at construction, used for clipping, the clear and the seam
     * threshold -viewWidth * 2.
     */
    private int viewWidth, viewHeight;
    /**
     * Player's screen x when scrollOffset is 0.
     */
    private int halfViewWidth;
    
    /**
     * Shared sheets that must be loaded before the first drawFrame. playerImage, walkerImage and
     * enemyImage are cut into 24x32 cells, effectImage into 24x35 cells, and tileImage into 24x24
     * tiles plus a few spriteBounds cells. spriteImage holds the remaining spriteBounds cells.
     */
    public static   Image playerImage, effectImage, walkerImage, enemyImage, tileImage, spriteImage;
    
    /**
     * HUD art; drawHud uses healthBarLow instead of healthBarFull when the visible bar is under 12
     * pixels wide.
     */
    public static   Image hudImage, healthBarFull, healthBarLow, hudBackground;

    /**
     * Facing code set by updateDirection: 2 and 3 for facingLeft/facingRight alone, 0 and 1 for
     * the flip flags alone, 4 to 7 for the combinations. drawFrame scrolls on 2 and 3 and
     * recentres on 0 and 1.
     */
    public int      direction = 1;
    /**
     * Incremented once per drawFrame call.
     */
    private int     frameCount = 0;
    /**
     * frame cycles 0..7 on each updateDirection call that has input. frameIndex is the sheet
     * column drawPlayer uses; it is copied from frame, then overwritten by some player states
     * until the next input. viewWorldWidth is the screen width in world units.
     */
    public int      frame = 0, frameIndex = 0, viewWorldWidth = 0;
    /**
     * Player's bottom-centre screen anchor, recomputed each drawFrame. drawPlayer clips a 24x32
     * box above it and centred on it.
     */
    private int     playerY = 0, playerX = 0;
    /**
     * Visible span in world units. viewLeft..viewRight starts inside the map.
     * wrappedLeft/wrappedRight hold the same span moved by one map width when it crosses the seam,
     * so each visibility test accepts a match against either pair.
     */
    private int     viewLeft = 0, viewRight = 0, wrappedLeft = 0, wrappedRight = 0;
    /**
     * tileColumn is the first map column on screen; tileOffset is how many pixels that column is
     * shifted left.
     */
    private int     tileColumn = 0, tileOffset = 0;
    /**
     * When false, drawFrame skips drawPlayer but still draws everything else.
     */
    public boolean  showPlayer = true;

    //Marked object drawn again on top
    private int     markerX = -1000, markerY = -1000;

    //Creature drawn again above the effects
    private int     pendingX = -1, pendingY = 0, pendingType = 0, pendingFlag = 0;

    public int[][] levelPlatforms1, levelPlatforms2, levelPlatforms3, levelPlatforms4, levelPlatforms5, levelPlatforms6, levelPlatforms7, levelPlatforms8, levelPlatforms9, levelPlatforms10, levelPlatforms11, levelPlatforms12, levelPlatforms13, levelPlatforms14, levelPlatforms15, levelPlatforms16;

    //Platform data table
    public int[][] platformTable;

    /**
     * One row per cell: columns 0 to 3 are the left, top, right and bottom of its source
     * rectangle, so its width is [2]-[0] and it is drawn at target minus [0]. Callers read columns
     * 4 to 6 as x offsets, y offsets or fixed heights, in world units or pixels depending on the
     * caller.
     */
    public int[][] spriteBounds = {{0,0,37,46,-47,47,145},{37,0,74,46,-47,47,385},{74,0,111,46,-47,47,107},{148,44,199,76,105,240,100},{0,46,11,190,-4,24,370},{11,138,45,158,24,0,150},{0,209,15,224,0,0,0},{15,209,30,224,0,0,0},{11,114,48,138,20,0,210},{11,158,62,190,20,213,100},{179,181,197,198,-1,-1,0},{111,0,148,46,-47,47,145},{62,113,88,201,-40,25,212},{148,24,182,44,-7,0,150},{148,0,185,24,-23,0,210},{80,46,144,89,-80,80,0},{11,46,42,101,-18,60,148},{144,76,169,119,3,0,-13},{144,119,175,146,-3,0,1},{144,146,178,163,-6,0,14},{144,163,178,191,-6,0,15},{169,76,198,116,-1,0,15},{175,137,191,145,-20,20,8},{11,101,27,114,-20,20,13},{45,203,60,209,-19,19,16},{30,199,45,209,-19,19,24},{15,195,30,209,-19,19,32},{0,191,15,209,-19,19,40},{48,113,57,128,-11,11,120},{48,128,57,143,-11,11,120},{183,221,199,236,-20,20,15},{162,191,179,210,-42,0,18},{45,209,60,224,-19,19,10},{0,0,37,46,-47,47,145},{42,46,80,113,-4,0,-12},{60,201,81,220,-3,0,-18},{175,116,197,136,-3,23,43},{30,209,45,224,-19,19,10},{45,144,58,158,-16,16,5},{178,145,192,153,0,0,-3},{182,26,194,44,-6,0,1},{178,159,189,181,-8,0,16},{185,0,197,26,-1,0,26},{88,89,144,153,-70,70,178},{88,153,144,215,-70,70,178},{183,236,199,252,-9,9,16},{143,208,159,224,0,0,0},{159,210,173,224,0,0,0},{0,72,24,96,-25,35,270},{24,72,48,96,-25,35,270},{0,96,72,132,-115,65,300},{0,132,72,162,-115,65,284},{0,162,72,198,-245,-140,300},{0,198,72,227,-245,-140,284},{179,198,197,215,-1,-1,0},{144,191,153,208,0,0,0},{153,191,162,208,0,0,0},{143,208,159,224,0,0,0},{159,210,173,224,0,0,0}};

    //no. of column tiles buffered for screen scroll
    public int bufferColumns = 0;

    //first tile column held in the buffer
    public int bufferStartColumn = -1000;

    /**
     * World-unit shift of the view from the player-centred position. drawFrame eases it; negative
     * moves the view left, positive right.
     */
    private int scrollOffset = 0;

    //Scene 'cut' in middle, need to draw twice.
    public boolean wrapped = false;

    /**
     * Off-screen copy of bufferColumns tile columns, 24 pixels each, starting at map column
     * bufferStartColumn. It is null when bufferColumns is 0.
     */
    public Image bufferImage;
    /**
     * Drawing context of bufferImage; only drawTiles paints into it.
     */
    public Graphics bufferGraphics;

    //Initializes a new graphics handler.
    public GameRenderer(GameWorld gameWorld, Graphics graphics, int width, int height){
        world = gameWorld;
        this.graphics = graphics;
        viewWidth = width;
        viewHeight = height;
        halfViewWidth = viewWidth / 2;
        // Screen pixels converted to world units at 60 per 24. Example: a 240-pixel view gives
        // (240*60)/24 = 600 units.
        viewWorldWidth = (viewWidth * 60) / 24;
        // Begins with a five-column buffer; resetBuffer also sets the -1000 start so the first
        // drawTiles fills it.
        bufferColumns = 5;
        resetBuffer(bufferColumns);
    }

    //Recreates the off-screen buffer for the given number of tile columns.
    public final void resetBuffer(int width){
        // Both references are dropped and collection is requested before allocating, so the old
        // image need not be held alongside the new one.
        bufferImage = null;
        bufferGraphics = null;
        System.gc();

        // With width 0 or less, no buffer is created and drawTiles draws every tile straight to
        // the screen.
        if(width > 0){
            // 24 pixels per column and full view height; drawTiles paints tiles from y 16 down,
            // matching the direct path.
            bufferImage = Image.createImage(width * 24, viewHeight);
            bufferGraphics = bufferImage.getGraphics();
        }

        // -1000 marks the buffer as empty, which makes the next drawTiles refill it; the column
        // count is stored with it.
        bufferStartColumn = -1000;
        bufferColumns = width;
    }

    //Update player facing direction and animation frame.
    public final void updateDirection(boolean facingLeft, boolean facingRight, boolean flipFacingLeft, boolean flipFacingRight){
        // With no flag set, direction and frame stay as they were, so the last facing persists and
        // the walk cycle pauses.
        if(facingLeft || facingRight || flipFacingLeft || flipFacingRight){
            // Combinations are tested before single flags. Example: facingLeft with
            // flipFacingRight gives 6, so neither 2 nor 1 is reached.
            if(facingLeft && flipFacingLeft)
                direction = 4;
            else if(facingLeft && flipFacingRight)
                direction = 6;
            else if(facingRight && flipFacingLeft)
                direction = 5;
            else if(facingRight && flipFacingRight)
                direction = 7;
            else if(facingLeft)
                direction = 2;
            else if(facingRight)
                direction = 3;
            else if(flipFacingLeft)
                direction = 0;
            else if(flipFacingRight)
                direction = 1;

            // One step per call with input, wrapping from 7 back to 0, so the walk cycle has eight
            // columns.
            frame++;

            if(frame > 7) 
                frame = 0;

            // frameIndex is reset from frame on each step, which undoes any override drawPlayer
            // made for a special state.
            frameIndex = frame;
        }
    }
    
    //Renders the scene on a given graphics context.
    public final void render(Graphics g){
        // The context is stored first because every helper draws on the field rather than on a
        // parameter.
        graphics = g;
        drawFrame();
    }

    //Draws the scene and entities.
    public final void drawFrame(){
        // Facing left moves the view 6 units per frame until it reaches or passes -60. When
        // world.leftBlocked is set the step shrinks to -6+4 = -2, so the view drifts more slowly.
        if(direction == 2 && scrollOffset > -60){
            scrollOffset -= 6;
            if(world.leftBlocked)
                scrollOffset += 4;
        }
        else if(direction == 3 && scrollOffset < 60){
            // Mirror of the left case: +6 per frame toward 60, or +2 when world.rightBlocked is
            // set.
            scrollOffset += 6;
            if(world.rightBlocked)
                scrollOffset -= 4;
        }
        else if(direction == 0 || direction == 1){
            // Facing 0 or 1 eases the offset back to 0 by 6 per frame without overshooting.
            // Example: 4 becomes -2, which is clamped to 0. Directions 4 to 7 leave the offset
            // unchanged.
            if(scrollOffset < 0){
                scrollOffset += 6;
                if(scrollOffset > 0) 
                    scrollOffset = 0;
            }
            else if(scrollOffset > 0){
                scrollOffset -= 6;
                if(scrollOffset < 0) 
                    scrollOffset = 0;
            }
        }
        
        frameCount++;
        
        //Calculate player screen position and view bounds
        playerY = 196 - (world.playerPosY * 24) / 60;
        // Together with playerY above: heights map to pixels as 196 minus height*24/60, so height
        // 150 gives row 136. x moves opposite to the scroll; scrollOffset 60 puts the player
        // (60*24)/60 = 24 pixels left of centre.
        playerX = halfViewWidth - (scrollOffset * 24) / 60;
        // The view starts half of viewWorldWidth, the view width in world units, left of the
        // player, then moves by scrollOffset.
        viewLeft = world.playerPosX - (viewWorldWidth / 2);
        
        // The view start moves by the scroll offset in world units.
        viewLeft += scrollOffset;
        // wrappedLeft keeps the unwrapped start, which may be negative, for the seam tests;
        // wrapped is cleared so each frame decides afresh.
        wrappedLeft = viewLeft;
        wrapped = false;
        
        // A negative start moves to the far end of the map. Example: playerPosX 100,
        // viewWorldWidth 600, scroll 0 and a 50-column map (3000 units) give viewLeft -200, which
        // becomes 2800.
        if(viewLeft < 0){
            viewLeft = (GameWorld.mapWidths[world.mapIndex] * 60) + viewLeft;
            wrapped = true;
        }
        
        // In that example viewRight is 3400, past the 3000 end. The next block then sets
        // wrappedRight to 400 and leaves wrappedLeft at -200, since only a positive wrappedLeft is
        // shifted.
        viewRight = viewLeft + viewWorldWidth;
        wrappedRight = viewRight;
        
        // If the view runs past the map end, wrappedRight holds the overflow measured from 0 and
        // wrappedLeft is moved one map width back. Objects near 0 then pass the "x < viewRight ||
        // x < wrappedRight" tests below. Example: map 600, viewLeft 500, viewWorldWidth 600 gives
        // viewRight 1100, wrappedRight 500 and wrappedLeft -100.
        if(viewRight > GameWorld.mapWidths[world.mapIndex] * 60){
            wrappedRight -= (GameWorld.mapWidths[world.mapIndex] * 60);
            
            if(wrappedLeft > 0)
                wrappedLeft -= (GameWorld.mapWidths[world.mapIndex] * 60);
            
            wrapped = true;
        }
        
        // Splits the start into a map column and a pixel shift. Example: viewLeft 2830 gives
        // column 47 and ((2830%60)*24)/60 = (10*24)/60 = 4 pixels.
        tileColumn = viewLeft / 60;
        tileOffset = ((viewLeft % 60) * 24) / 60;
        
        //Clear screen
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // Solid fill over the whole view clears the previous frame before the tiles go down.
        graphics.setColor(0x3C994C);
        graphics.fillRect(0, 0, viewWidth, viewHeight);

        // Draw background tile map
        drawTiles();
        
        //Draw entities
        drawEntities();

        //Draw platforms
        drawPlatforms();

        //Draw objects & power-ups
        drawObjects();
        
        // Column 3 of the current stage row holds the map index on which the target marker
        // appears.
        if(world.mapIndex == world.stages[world.stageIndex][3])
            drawTargetIcon();
        
        // Player is drawn after the tiles, entities, platforms and objects, so those sit behind
        // it.
        if(showPlayer)
            drawPlayer();
        
        // These overlays come after the player so they appear in front. State 1 redraws the coin
        // cell 49; states 2 and 3, or 25 with a matching sub-state, redraw bullet and heart
        // pieces.
        if(world.playerState == 1)
            drawCoins();
        
        if(world.playerState == 2 || (world.playerState == 25 && world.playerSubState == 2))
            drawBullets();

        if(world.playerState == 3 || (world.playerState == 25 && world.playerSubState == 3))
            drawHearts();

        //Effect animations
        drawEffects();

        // The creature drawObjects picked as being just ahead of the player is drawn again above
        // the effects, without its base cell.
        if(pendingX >= 0)
            drawCreature(pendingX, pendingY, pendingType, pendingFlag, false);

        // Enemy shots, player shots, hazards and the marked plant follow in that order.
        drawEnemyShots();
        
        drawShots();
        
        drawHazards();
        
        drawMarkedPlant();
        
        // HUD last, so it covers everything in the world layer.
        drawHud();
    }

    //Draws the HUD on the current graphics context.
    private void drawHud(){
        // Resets the clip that the last world helper left narrowed to one cell.
        graphics.setClip(0, 0, viewWidth, viewHeight);

        // Anchor 20 is Graphics.TOP|LEFT, used for every drawImage here; the background is placed
        // 8 pixels above the screen top.
        graphics.drawImage(hudBackground, 0, -8, 20);
        
        //Gauge circle
        graphics.setColor(0x00FF00);
        // Each gauge segment adds 45 degrees of arc, so 8 segments close the circle. Example: 3
        // segments fill 135 degrees from the 3 o'clock position, counter-clockwise.
        graphics.fillArc(155, 1, 16, 16, 0, (45 * world.gaugeSegments[world.gaugeIndex]));
        // Cell 57 is clipped to its own size and drawn over the arc as its frame.
        graphics.setClip(155, 1, spriteBounds[57][2] - spriteBounds[57][0], spriteBounds[57][3] - spriteBounds[57][1]);
        graphics.drawImage(spriteImage, 155 - spriteBounds[57][0], 1 - spriteBounds[57][1], 20);
        
        //Gauge icon
        graphics.setClip(159, 5, 8, 8);
        // The 8x8 clip picks one icon from a row in spriteImage. Source x is 159-(75-8*gaugeIndex)
        // = 84+8*gaugeIndex and source y is 5+211 = 216.
        graphics.drawImage(spriteImage, 75 - (8 * world.gaugeIndex), -211, 20);
        
        //Power timer bar
        if(world.powerTimer > 0){
            graphics.setColor(0xFF0000);
            graphics.setClip(0, 0, viewWidth, viewHeight);
            
            // Elapsed share of the power duration scaled to 0..120, the bar's total length.
            // Example: duration 200 and timer 150 give (50*120)/200 = 30.
            int l = ((world.powerDurations[world.powerType] - world.powerTimer) * 60 * 2) / world.powerDurations[world.powerType];
    
            //Bar is traced clockwise around the HUD frame
            if(l < 24){
                // The track runs top edge 24, right edge 12, bottom 48, left edge 12 and top-left
                // 24, adding up to 120. Each branch draws the full earlier pieces and part of the
                // current one.
                graphics.fillRect(29, 3, l, 2);
            }
            else if(l < 36){
                graphics.fillRect(29, 3, 24, 2);
                // Right edge grows downward from y 4. In the example l = 30, so it is 6 pixels
                // tall.
                graphics.fillRect(52, 4, 4, l - 24);
            }
            else if(l < 84){
                graphics.fillRect(29, 3, 24, 2);
                graphics.fillRect(52, 4, 4, 12);
                // Bottom edge grows leftward from x 53 with width l-36. Example: l = 60 gives x 29
                // and width 24.
                graphics.fillRect(53 - l + 24 + 12, 16, l - 24 - 12, 2);
            }
            else if(l < 96){
                graphics.fillRect(29, 3, 24, 2);
                graphics.fillRect(52, 4, 4, 12);
                graphics.fillRect(5, 16, 48, 2);
                // Left edge grows upward from row 16 with height l-84.
                graphics.fillRect(2, 16 - l + 72 + 12, 4, l - 72 - 12);
            }
            else{  
                graphics.fillRect(29, 3, 24, 2);
                graphics.fillRect(52, 4, 4, 12);
                graphics.fillRect(5, 16, 48, 2);
                graphics.fillRect(2, 4, 4, 12);
                // Last piece runs right from x 5 with width l-96, reaching 24 when l is 120.
                graphics.fillRect(5, 3, l - 72 - 24, 2);
            }
        }

        //HUD bar indicator
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // Bar frame is drawn over the power trace.
        graphics.drawImage(hudImage, 1, 2, 20);
        
        //Health bar
        int len = (GameWorld.health * 50) / GameWorld.maxHealth[GameWorld.healthLevel];
        
        // len scales health to 0..50 pixels, for example 3 of 10 gives 15. The clip reveals only
        // that width of the full-length bar image.
        if(len > 0){
            graphics.setClip(4, 5, len, 10);

            // Below 12 pixels the low-health art is used; 15 in the example still uses
            // healthBarFull.
            if(len < 12)
                graphics.drawImage(healthBarLow, 4, 5, 20);
            else
                graphics.drawImage(healthBarFull, 4, 5, 20);
        }
        
        //Health hearts
        for(int l = 0; l < world.stages[world.stageIndex][10]; l++){
            // Stage column 10 gives the icon count; each icon is 9 pixels wide, starting at x 60.
            graphics.setClip(60 + (9 * l), 2, 9, 16);
            
            // The first (column 10 minus column 6) icons use cell 56 and the rest use cell 55.
            // Example: 5 icons with column 6 at 2 give three of cell 56, then two of cell 55.
            if(l < world.stages[world.stageIndex][10] - world.stages[world.stageIndex][6])
                graphics.drawImage(spriteImage, (60 + (9 * l)) - spriteBounds[56][0], 2 - spriteBounds[56][1], 20);
            else
                graphics.drawImage(spriteImage, (60 + (9 * l)) - spriteBounds[55][0], 2 - spriteBounds[55][1], 20);
        }
        
        //Slot icons
        graphics.setClip(105 + spriteBounds[10][4], 2 + spriteBounds[10][5], spriteBounds[10][2] - spriteBounds[10][0], spriteBounds[10][3] - spriteBounds[10][1]);
        // Two slot frames, cell 10 at x 105 and cell 54 at x 125, each moved by its cell's columns
        // 4 and 5.
        graphics.drawImage(spriteImage, (105 + spriteBounds[10][4]) - spriteBounds[10][0], (2 + spriteBounds[10][5]) - spriteBounds[10][1], 20);
        graphics.setClip(125 + spriteBounds[54][4], 2 + spriteBounds[54][5], spriteBounds[54][2] - spriteBounds[54][0], spriteBounds[54][3] - spriteBounds[54][1]);
        graphics.drawImage(spriteImage, (125 + spriteBounds[54][4]) - spriteBounds[54][0], (2 + spriteBounds[54][5]) - spriteBounds[54][1], 20);
        
        // First slot's icon shows only while its timer runs; bit 0 of slotFlags picks cell 37 over
        // cell 6.
        if(world.firstSlotTimer > 0){
            if((world.slotFlags & 1) == 0){
                graphics.setClip(105 + spriteBounds[6][4], 2 + spriteBounds[6][5], spriteBounds[6][2] - spriteBounds[6][0], spriteBounds[6][3] - spriteBounds[6][1]);
                graphics.drawImage(spriteImage, (105 + spriteBounds[6][4]) - spriteBounds[6][0], (2 + spriteBounds[6][5]) - spriteBounds[6][1], 20);
            }
            else{
                graphics.setClip(105, 2, spriteBounds[37][2] - spriteBounds[37][0], spriteBounds[37][3] - spriteBounds[37][1]);
                graphics.drawImage(spriteImage, 105 - spriteBounds[37][0], 2 - spriteBounds[37][1], 20);
            }
        }
        
        // Second slot works the same way, with bit 1 picking cell 32 over cell 7.
        if(world.secondSlotTimer > 0){
            if((world.slotFlags & 2) == 0){
                graphics.setClip(125 + spriteBounds[7][4], 2 + spriteBounds[7][5], spriteBounds[7][2] - spriteBounds[7][0], spriteBounds[7][3] - spriteBounds[7][1]);
                graphics.drawImage(spriteImage, (125 + spriteBounds[7][4]) - spriteBounds[7][0], (2 + spriteBounds[7][5]) - spriteBounds[7][1], 20);
            }
            else{
                graphics.setClip(125, 2, spriteBounds[32][2] - spriteBounds[32][0], spriteBounds[32][3] - spriteBounds[32][1]);
                graphics.drawImage(spriteImage, 125 - spriteBounds[32][0], 2 - spriteBounds[32][1], 20);
            }
        }
    }
    
    //Draws the stage target marker.
    private void drawTargetIcon(){
        // Stage columns 7, 8 and 9 give the marker's left edge, right edge and height in world
        // units.
        int targetLeft = world.stages[world.stageIndex][7];
        int targetRight = world.stages[world.stageIndex][8];
        int targetY = world.stages[world.stageIndex][9];
        
        // Visible when the left edge is before either right bound and the right edge is past
        // either left bound, which covers spans crossing the seam.
        if((targetLeft < viewRight || targetLeft < wrappedRight) && (targetRight > viewLeft || targetRight > wrappedLeft)){
            int screenX;

            // Seam correction used by every helper: an object near 0 seen from a view near the map
            // end lands far left, so one map width in pixels is added. Example: view 240 pixels,
            // map 3000, viewLeft 2800 and x 100 give -1080, below -480, so 1200 is added and x
            // becomes 120.
            if((screenX = ((targetLeft - viewLeft) * 24) / 60) < -viewWidth * 2)
                screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

            // Height measured up from row 196 at 24/60 scale.
            int screenY = 196 - (targetY * 24) / 60;
                
            // Clip to cell 33's size so only that cell of spriteImage shows at the target point.
            graphics.setClip(screenX, screenY, spriteBounds[33][2] - spriteBounds[33][0], spriteBounds[33][3] - spriteBounds[33][1]);
            graphics.drawImage(spriteImage, screenX - spriteBounds[33][0], screenY - spriteBounds[33][1], 20);
        }
    }

    //Draws the tile map.
    private void drawTiles(){
        graphics.setClip(0, 0, viewWidth, viewHeight);

        // Buffer caching applies only when resetBuffer created an image.
        if(bufferColumns > 0 && bufferImage != null){
            boolean refillRight = false;
            boolean refillLeft = false;
            
            // refillRight refills the buffer with the rightmost bufferColumns of the 9 visible
            // columns, starting at tileColumn + 9 - bufferColumns. It applies when the buffer is
            // empty (-1000), or starts left of tileColumn without ending exactly there, provided
            // that start column is below the map width.
            if(bufferStartColumn == -1000 || (((bufferStartColumn < tileColumn && bufferStartColumn + bufferColumns > tileColumn) || (bufferStartColumn < tileColumn && bufferStartColumn + bufferColumns < tileColumn)) && ((tileColumn - bufferColumns) + 9) % GameWorld.mapWidths[world.mapIndex] == (tileColumn - bufferColumns) + 9))
                refillRight = true;

            // refillLeft applies when the buffer reaches past column tileColumn + 9. The refill
            // then starts at tileColumn, unless refillRight also holds, which takes precedence.
            if((bufferStartColumn < tileColumn + 9 && bufferStartColumn + bufferColumns > tileColumn + 9) || (bufferStartColumn + bufferColumns > tileColumn && bufferStartColumn + bufferColumns > tileColumn + 9))
                refillLeft = true;

            // Refill: buffer column x takes map column tileColumn + x, or tileColumn + x + 9 -
            // bufferColumns for a right refill, wrapped by map width. Example: 5 columns,
            // tileColumn 10, right refill paints map columns 14 to 18.
            if(refillLeft || refillRight){
                for(int x = 0; x < bufferColumns; x++){
                    int h = x + tileColumn;
            
                    if(refillRight)
                        h += 9 - bufferColumns;
                
                    if(h >= GameWorld.mapWidths[world.mapIndex])
                        h = h % GameWorld.mapWidths[world.mapIndex];

                    // Eight tile rows. Tile code mod 10 picks the sheet column and code / 10 the
                    // sheet row, so code 23 reads from (72, 48).
                    for(int y = 0; y < 8; y++){
                        int tileX = (GameWorld.tileMap[y][h] % 10) * 24;
                        int tileY = (GameWorld.tileMap[y][h] / 10) * 24;
                        
                        // Each buffer cell is clipped to 24x24 at y 16 + 24*row, the same layout
                        // as the direct path.
                        bufferGraphics.setClip(24 * x, (24 * y) + 16, 24, 24);
                        bufferGraphics.drawImage(tileImage, (24 * x) - tileX, ((24 * y) - tileY) + 16, 20);
                    }
                }
                
                // The recorded start matches the columns just painted; the wrap keeps it inside
                // 0..map width-1 so the equality test below can match.
                bufferStartColumn = tileColumn;
                
                if(refillRight)
                    bufferStartColumn = tileColumn + (9 - bufferColumns);

                if(bufferStartColumn >= GameWorld.mapWidths[world.mapIndex])
                    bufferStartColumn = bufferStartColumn % GameWorld.mapWidths[world.mapIndex];
            }
        }

        // Nine screen columns are drawn from tileColumn, each shifted left by tileOffset so
        // scrolling is pixel-smooth.
        for(int x = 0; x < 9; x++){
            int h = x + tileColumn;
            
            if(h >= GameWorld.mapWidths[world.mapIndex])
                h = h % GameWorld.mapWidths[world.mapIndex];
            
            // When this column begins the buffer, the whole buffer is blitted at once and the loop
            // skips its other columns. Any part that reaches past the view is clipped.
            if(bufferStartColumn == h && bufferColumns > 0 && bufferImage != null){
                graphics.setClip(0, 0, viewWidth, viewHeight);
                graphics.drawImage(bufferImage, (24 * x) - tileOffset, 0, 20);
                // Together with the loop increment this advances x by bufferColumns.
                x += bufferColumns - 1;
            }
            else{
                // Columns outside the buffer are drawn tile by tile, using the same tile decoding
                // as the refill.
                for(int y = 0; y < 8; y++){
                    int tileX = (GameWorld.tileMap[y][h] % 10) * 24;
                    int tileY = (GameWorld.tileMap[y][h] / 10) * 24;
                    
                    graphics.setClip((24 * x) - tileOffset, (24 * y) + 16, 24, 24);
                    graphics.drawImage(tileImage, ((24 * x) - tileX) - tileOffset, ((24 * y) - tileY) + 16, 20);
                }
            }
        }
    }

    //Draws the player sprite.
    private void drawPlayer(){
        // One 24x32 cell, bottom-centred on the player anchor.
        graphics.setClip(playerX - 12, playerY - 32, 24, 32);
        
        // Row offset in playerImage: 0, 32, 64 or 96, chosen below from state and facing;
        // frameIndex picks the column.
        int yo = 0;

        // Each special state fixes the row and column. Assignments to frameIndex persist until
        // updateDirection next copies frame into it.
        if(world.playerState == 20){
            frameIndex = 7;
            
            if(world.poseVariant == 2)
                yo = 96;
            else
                yo = 64;
        }
        else if(world.playerState == 1){
            yo = 64;
            frameIndex = 7;
        }
        else if(world.playerState == 13){
            yo = 64;
            // Modulo 3 keeps the column in 0..2 for states 13 and 14 and facings 0 and 1.
            frameIndex %= 3;
        }
        else if(world.playerState == 14){
            yo = 96;
            frameIndex %= 3;
        }
        else if(world.playerState == 19){
            // Facings 2, 4 and 0 use row 96 and the others use row 64.
            if(direction == 2 || direction == 4 || direction == 0)
                yo = 96;
            else 
                yo = 64;
            
            // Column follows actionTimer: below 2 gives 4, exactly 2 gives 3 one row pair higher
            // (yo minus 64), below 8 gives 5, and anything else gives 6.
            if(world.actionTimer < 2)
                frameIndex = 4;
            else if(world.actionTimer < 3){
                frameIndex = 3;
                yo -= 64;
            }
            else if(world.actionTimer < 8)
                frameIndex = 5;
            else 
                frameIndex = 6;
        }
        else if(world.playerState == 8){
            // State 8 uses row 96 only for facing 2, unlike states 19, 23, 24 and 25, which also
            // count 4 and 0.
            if(direction == 2)
                yo = 96;
            else 
                yo = 64;
            frameIndex = 6;
        }
        else if(world.playerState == 23 || world.playerState == 24){
            if(direction == 2 || direction == 4 || direction == 0)
                yo = 96;
            else 
                yo = 64;
            frameIndex = 4;
        }
        else if(world.playerState == 25){
            if(direction == 2 || direction == 4 || direction == 0)
                yo = 96;
            else 
                yo = 64;
            frameIndex = 3;
        }
        else if(direction == 2)
            yo = 32;
        else if(direction == 0){
            // Facings 0 and 1 take rows 64 and 96; facing 2 takes row 32; every other case keeps
            // row 0 with the walk column.
            yo = 64;
            frameIndex %= 3;
        }
        else if(direction == 1){
            yo = 96;
            frameIndex %= 3;
        }

        // Sheet offset: column 24*frameIndex, row yo, relative to the clip's top-left.
        graphics.drawImage(playerImage, (playerX - 12) - (24 * frameIndex), (playerY - 32) - yo, 20);
    }

    //Draws the overlay sprites of the coin group.
    private void drawCoins(){
        // Coin redraw used while playerState is 1. Active coins have column 5 below 1; columns 3
        // and 4 are their left and right edges.
        for(int l = 0; l < world.coins.length; l++){
            if(world.coins[l][5] < 1 && (world.coins[l][3] < viewRight || world.coins[l][3] < wrappedRight) && (world.coins[l][4] > viewLeft || world.coins[l][4] > wrappedLeft)){
                int screenX;

                // Cell 49's column 4 is added in world units before scaling.
                if((screenX = (((world.coins[l][3] - viewLeft) + spriteBounds[49][4]) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                // The height comes from cell 49's column 6, so every coin piece sits at the same
                // fixed height.
                int screenY = 196 - (spriteBounds[49][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[49][2] - spriteBounds[49][0], spriteBounds[49][3] - spriteBounds[49][1]);
                // Drawn from tileImage, so the cell-49 rectangle refers to the tile sheet.
                graphics.drawImage(tileImage, screenX - spriteBounds[49][0], screenY - spriteBounds[49][1], 20);
            }
        }
    }

    //Draws the overlay sprites of the bullet group.
    private void drawBullets(){
        for(int l = 0; l < world.bullets.length; l++){
            // Bullets with column 6 below 1 and column 3 equal to 0 are drawn; columns 4 and 5 are
            // the edges, and cell 51 is offset by its column 5.
            if(world.bullets[l][6] < 1 && world.bullets[l][3] == 0 && (world.bullets[l][4] < viewRight || world.bullets[l][4] < wrappedRight) && (world.bullets[l][5] > viewLeft || world.bullets[l][5] > wrappedLeft)){
                int screenX;

                if((screenX = (((world.bullets[l][4] - viewLeft) + spriteBounds[51][5]) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (spriteBounds[51][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[51][2] - spriteBounds[51][0], spriteBounds[51][3] - spriteBounds[51][1]);
                graphics.drawImage(tileImage, screenX - spriteBounds[51][0], screenY - spriteBounds[51][1], 20);
            }
        }
    }
    
    //Draws the overlay sprites of the heart group.
    private void drawHearts(){
        for(int l = 0; l < world.hearts.length; l++){
            // Hearts with column 6 below 1 and column 3 equal to 240 are drawn; cell 53 is offset
            // by its column 5.
            if(world.hearts[l][6] < 1 && world.hearts[l][3] == 240 && (world.hearts[l][4] < viewRight || world.hearts[l][4] < wrappedRight) && (world.hearts[l][5] > viewLeft || world.hearts[l][5] > wrappedLeft)){
                int screenX;

                if((screenX = (((world.hearts[l][4] - viewLeft) + spriteBounds[53][5]) * 24) / 60) < -(viewWidth * 2))
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (spriteBounds[53][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[53][2] - spriteBounds[53][0], spriteBounds[53][3] - spriteBounds[53][1]);
                graphics.drawImage(tileImage, (screenX - spriteBounds[53][0]), screenY - spriteBounds[53][1], 20);
            }
        }
    }

    //Draws the stage objects behind the player.
    private void drawEntities(){
        for(int l = 0; l < world.coins.length; l++){
            // Behind-player pass for coins, with margins of 60 units on the left test and 30 on
            // the right. Three pieces are drawn in turn: cell 48 and cell 49 from tileImage, with
            // cell 4 from spriteImage between them.
            if(world.coins[l][5] < 1 && (world.coins[l][3] - 60 < viewRight || world.coins[l][3] - 60 < wrappedRight) && (world.coins[l][4] + 30 > viewLeft || world.coins[l][4] + 30 > wrappedLeft)){
                int screenX;

                if((screenX = (((world.coins[l][3] - viewLeft) + spriteBounds[48][4]) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (spriteBounds[48][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[48][2] - spriteBounds[48][0], spriteBounds[48][3] - spriteBounds[48][1]);
                graphics.drawImage(tileImage, screenX - spriteBounds[48][0], screenY - spriteBounds[48][1], 20);
                
                int screenX1;

                // Cell 4 sits at the coin's unshifted left edge.
                if((screenX1 = ((world.coins[l][3] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX1 += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;
                
                int screenY1 = 196 - (spriteBounds[4][6] * 24) / 60;
                
                graphics.setClip(screenX1, screenY1, spriteBounds[4][2] - spriteBounds[4][0], spriteBounds[4][3] - spriteBounds[4][1]);
                graphics.drawImage(spriteImage, (screenX1 - spriteBounds[4][0]), screenY1 - spriteBounds[4][1], 20);
                
                int screenX2;

                if((screenX2 = (((world.coins[l][3] - viewLeft) + spriteBounds[49][4]) * 24) / 60) < -viewWidth * 2)
                    screenX2 += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY2 = 196 - (spriteBounds[49][6] * 24) / 60;
                
                graphics.setClip(screenX2, screenY2, spriteBounds[49][2] - spriteBounds[49][0], spriteBounds[49][3] - spriteBounds[49][1]);
                graphics.drawImage(tileImage, (screenX2 - spriteBounds[49][0]), (screenY2 - spriteBounds[49][1]), 20);
            }
        }
        
        for(int l = 0; l < world.bullets.length; l++){
            // Bullets use a 70-unit right margin. Cells 9, 5 and 8 are chained, each placed at the
            // previous screen x plus the next cell's column 4 in pixels; with the table values
            // that is +24 and then +20.
            if(world.bullets[l][6] < 1 && world.bullets[l][3] == 0 && (world.bullets[l][4] < viewRight || world.bullets[l][4] < wrappedRight) && (world.bullets[l][5] + 70 > viewLeft || world.bullets[l][5] + 70 > wrappedLeft)){
                int screenX;

                if((screenX = ((world.bullets[l][4] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (spriteBounds[9][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[9][2] - spriteBounds[9][0], spriteBounds[9][3] - spriteBounds[9][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[9][0], screenY - spriteBounds[9][1], 20);

                screenX += spriteBounds[5][4];
                screenY = 196 - (spriteBounds[5][6] * 24) / 60;

                graphics.setClip(screenX, screenY, spriteBounds[5][2] - spriteBounds[5][0], spriteBounds[5][3] - spriteBounds[5][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[5][0], screenY - spriteBounds[5][1], 20);

                screenX += spriteBounds[8][4];
                screenY = 196 - (spriteBounds[8][6] * 24) / 60;

                graphics.setClip(screenX, screenY, spriteBounds[8][2] - spriteBounds[8][0], spriteBounds[8][3] - spriteBounds[8][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[8][0], screenY - spriteBounds[8][1], 20);

                // Cell 50 is placed again from the world x plus its column 5, in world units, so
                // the seam correction is repeated.
                if((screenX = ((world.bullets[l][4] - viewLeft + spriteBounds[50][5]) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                screenY = 196 - (spriteBounds[50][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[50][2] - spriteBounds[50][0], spriteBounds[50][3] - spriteBounds[50][1]);
                graphics.drawImage(tileImage, screenX - spriteBounds[50][0], screenY - spriteBounds[50][1], 20);
            }
        }
        
        for(int l = 0; l < world.hearts.length; l++){
            // Hearts use a 120-unit margin on the left-edge test. Cells 3, 13 and 14 are chained
            // the same way, then cell 52 is placed from the world x.
            if(world.hearts[l][6] < 1 && world.hearts[l][3] == 240 && (world.hearts[l][4] - 120 < viewRight || world.hearts[l][4] - 120 < wrappedRight) && (world.hearts[l][5] > viewLeft || world.hearts[l][5] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.hearts[l][4] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (spriteBounds[3][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[3][2] - spriteBounds[3][0], spriteBounds[3][3] - spriteBounds[3][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[3][0], screenY - spriteBounds[3][1], 20);

                screenX += spriteBounds[13][4];
                screenY = 196 - (spriteBounds[13][6] * 24) / 60;

                graphics.setClip(screenX, screenY, spriteBounds[13][2] - spriteBounds[13][0], spriteBounds[13][3] - spriteBounds[13][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[13][0], screenY - spriteBounds[13][1], 20);
                
                screenX += spriteBounds[14][4];
                screenY = 196 - (spriteBounds[14][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[14][2] - spriteBounds[14][0], spriteBounds[14][3] - spriteBounds[14][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[14][0], screenY - spriteBounds[14][1], 20);
                
                if((screenX = ((world.hearts[l][4] - viewLeft + spriteBounds[52][5]) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                screenY = 196 - (spriteBounds[52][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[52][2] - spriteBounds[52][0], spriteBounds[52][3] - spriteBounds[52][1]);
                graphics.drawImage(tileImage, (screenX - spriteBounds[52][0]), (screenY - spriteBounds[52][1]), 20);
            }
        }

        //Two-part objects
        for(int l = 0; l < world.twinObjects.length; l++){
            // Twin objects with column 10 below 1 are tested on the span from column 6 to column
            // 9. Cell 0 is drawn at column 6 and cell 1 at column 8.
            if(world.twinObjects[l][10] < 1 && (world.twinObjects[l][6] < viewRight || world.twinObjects[l][6] < wrappedRight) && (world.twinObjects[l][9] > viewLeft || world.twinObjects[l][9] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.twinObjects[l][6] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (spriteBounds[0][6] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[0][2] - spriteBounds[0][0], spriteBounds[0][3] - spriteBounds[0][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[0][0], screenY - spriteBounds[0][1], 20);

                if((screenX = ((world.twinObjects[l][8] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                screenY = 196 - (spriteBounds[1][6] * 24) / 60;

                graphics.setClip(screenX, screenY, spriteBounds[1][2] - spriteBounds[1][0], spriteBounds[1][3] - spriteBounds[1][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[1][0], screenY - spriteBounds[1][1], 20);
            }
        }

        for(int l = 0; l < world.floaters.length; l++){
            // Floaters need column 11 positive and column 9 below 1; column 8 gives the height of
            // cell 11.
            if(world.floaters[l][11] > 0 && world.floaters[l][9] < 1 && (world.floaters[l][6] < viewRight || world.floaters[l][6] < wrappedRight) && (world.floaters[l][7] > viewLeft || world.floaters[l][7] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.floaters[l][6] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (world.floaters[l][8] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[11][2] - spriteBounds[11][0], spriteBounds[11][3] - spriteBounds[11][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[11][0], screenY - spriteBounds[11][1], 20);
            }
        }

        //Plants; the one in front of the player is marked to be drawn again on top
        markerX = -1000;
        
        // Plants need column 7 positive and column 5 below 1; column 4 gives the height of cell
        // 12.
        for(int l = 0; l < world.plants.length; l++){
            if(world.plants[l][7] > 0 && world.plants[l][5] < 1 && (world.plants[l][2] < viewRight || world.plants[l][2] < wrappedRight) && (world.plants[l][3] > viewLeft || world.plants[l][3] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.plants[l][2] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (world.plants[l][4] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[12][2] - spriteBounds[12][0], spriteBounds[12][3] - spriteBounds[12][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[12][0], screenY - spriteBounds[12][1], 20);

                // A plant is marked when it lies 1 to 59 units ahead of the player and the player
                // is 0 to 120 units above it. Later matches overwrite earlier ones, so the last
                // qualifying plant is redrawn.
                int dx = world.plants[l][0] - world.playerPosX;
                int dy = world.playerPosY - world.plants[l][1];
        
                if(dy >= 0 && dy <= 120 && dx > 0 && dx < 60){
                    markerX = screenX;
                    markerY = screenY;
                }
            }
        }
    }

    //Draws the shots on screen.
    private void drawShots(){
        for(int l = 0; l < world.shots.length; l++){
            // Shots with column 2 positive are drawn, with 30-unit margins. The type in column 3
            // maps to a cell: below 6 gives 31, 6 gives 38, 7 gives 32, 8 gives 37; any higher
            // type keeps cell 0.
            if(world.shots[l][2] > 0 && (world.shots[l][4] - 30 < viewRight || world.shots[l][4] - 30 < wrappedRight) && (world.shots[l][5] + 30 > viewLeft || world.shots[l][5] + 30 > wrappedLeft)){
                int cell = 0;
        
                if(world.shots[l][3] < 6)
                    cell = 31;
                else if(world.shots[l][3] == 6)
                    cell = 38;
                else if(world.shots[l][3] == 7)
                    cell = 32;
                else if(world.shots[l][3] == 8)
                    cell = 37;

                int screenX;

                if((screenX = (((world.shots[l][4] - viewLeft) + spriteBounds[cell][4]) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                // Cell column 6 is added to the shot's own height before scaling.
                int screenY = 196 - ((world.shots[l][6] + spriteBounds[cell][6]) * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[cell][2] - spriteBounds[cell][0], spriteBounds[cell][3] - spriteBounds[cell][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[cell][0], screenY - spriteBounds[cell][1], 20);
            }
        }
    }
    
    //Draws hazardous obstacles on screen.
    private void drawHazards(){
        for(int l = 0; l < world.hazards.length; l++){
            // Hazards use the same activity and visibility columns as floaters and draw cell 2.
            if(world.hazards[l][11] > 0 && world.hazards[l][9] < 1 && (world.hazards[l][6] < viewRight || world.hazards[l][6] < wrappedRight) && (world.hazards[l][7] > viewLeft || world.hazards[l][7] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.hazards[l][6] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (world.hazards[l][8] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[2][2] - spriteBounds[2][0], spriteBounds[2][3] - spriteBounds[2][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[2][0], screenY - spriteBounds[2][1], 20);
            }
        }
    }

    //Draws the environmental obstacles on screen.
    private void drawPlatforms(){
        // Rows read as {cell, left, height, right}. platformTable must be assigned before the
        // first drawFrame, since its length is read here.
        for(int l = 0; l < platformTable.length; l++){
            if((platformTable[l][1] < viewRight || platformTable[l][1] < wrappedRight) && (platformTable[l][3] > viewLeft || platformTable[l][3] > wrappedLeft)){
                int cell = platformTable[l][0];
                int screenX;

                if((screenX = ((platformTable[l][1] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (platformTable[l][2] * 24) / 60;
                
                graphics.setClip(screenX, screenY, spriteBounds[cell][2] - spriteBounds[cell][0], spriteBounds[cell][3] - spriteBounds[cell][1]);
                graphics.drawImage(spriteImage, screenX - spriteBounds[cell][0], screenY - spriteBounds[cell][1], 20);
            }
        }
    }

    //Draw effect animations on screen.
    private void drawEffects(){
        for(int l = 0; l < world.items.length; l++){
            // Items use columns 6 and 7 as edges and 8 as height, and pass column 10 as the type
            // and column 9 as the flag to drawItem.
            if((world.items[l][6] < viewRight || world.items[l][6] < wrappedRight) && (world.items[l][7] > viewLeft || world.items[l][7] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.items[l][6] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (world.items[l][8] * 24) / 60;

                drawItem(screenX, screenY, world.items[l][10], world.items[l][9]);
            }
        }

        for(int l = 0; l < world.bubbles.length; l++){
            // The bubble type is column 4 minus column 5; a negative result draws only the power
            // overlay.
            int d = world.bubbles[l][4] - world.bubbles[l][5];

            if((world.bubbles[l][6] < viewRight || world.bubbles[l][6] < wrappedRight) && (world.bubbles[l][7] > viewLeft || world.bubbles[l][7] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.bubbles[l][6] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (world.bubbles[l][3] * 24) / 60;

                drawBubble(screenX, screenY, d);
            }
        }

        for(int l = 0; l < world.effects.length; l++){
            // Effects with column 3 positive are drawn from effectImage's 24x35 grid; column 5
            // picks which cells, and column 6 animates them.
            if(world.effects[l][3] > 0 && (world.effects[l][7] < viewRight || world.effects[l][7] < wrappedRight) && (world.effects[l][8] > viewLeft || world.effects[l][8] > wrappedLeft)){
                int imageX = 0;
                int imageY = 0;
                
                if(world.effects[l][5] == 0){
                    // Mode 0 alternates columns 2 and 3 every two counts, and column 9 equal to 1
                    // selects row 0.
                    imageX = (world.effects[l][6] % 4) / 2;
                    imageX += 2;

                    if(world.effects[l][9] == 1)
                        imageY = 0;
                    else 
                        imageY = 1;
                }
                else if(world.effects[l][5] == 1){
                    // Modes 1 and -1 flip columns 0 and 1 on each count, in rows 0 and 1
                    // respectively.
                    imageX = world.effects[l][6] % 2;
                }
                else if(world.effects[l][5] == - 1){
                    imageX = world.effects[l][6] % 2;
                    imageY = 1;
                }
                else if(world.effects[l][5] == 2){
                    // Mode 2 toggles columns 0 and 4, and uses row 1 when the player is left of
                    // column 4.
                    imageX = (world.effects[l][6] % 2) * 4;
                    imageY = 0;
                    
                    if(world.playerPosX < world.effects[l][4])
                        imageY = 1;
                }

                int screenX;

                if((screenX = ((world.effects[l][7] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                // Baseline 161 is 196 minus the 35-pixel cell height, so the cell's bottom matches
                // the 196 line.
                int screenY = 161 - (world.effects[l][2] * 24) / 60;

                graphics.setClip(screenX, screenY, 24, 35);
                graphics.drawImage(effectImage, screenX - 24 * imageX, screenY - 35 * imageY, 20);
            }
        }
    }

    //Draws objects/power-ups on screen.
    private void drawObjects(){
        // Cleared first so a creature from an earlier frame is not redrawn.
        pendingX = -1;

        for(int l = 0; l < world.creatures.length; l++){
            if((world.creatures[l][5] < viewRight || world.creatures[l][5] < wrappedRight) && (world.creatures[l][6] > viewLeft || world.creatures[l][6] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.creatures[l][5] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (world.creatures[l][7] * 24) / 60;
                
                drawCreature(screenX, screenY, world.creatures[l][2], world.creatures[l][8], true);

                // The creature whose column 0 is 11 to 50 units ahead of the player becomes the
                // redraw target; the last match wins.
                if(world.creatures[l][0] - world.playerPosX > 10 && world.creatures[l][0] - world.playerPosX <= 50){
                    pendingX = screenX;
                    pendingY = screenY;
                    pendingType = world.creatures[l][2];
                    pendingFlag = world.creatures[l][8];
                }
            }
        }

        for(int l = 0; l < world.flags.length; l++){
            // Flags need column 11 positive; drawFlag gets column 4 as the type and column 8 as
            // the state.
            if(world.flags[l][11] > 0 && (world.flags[l][5] < viewRight || world.flags[l][5] < wrappedRight) && (world.flags[l][6] > viewLeft || world.flags[l][6] > wrappedLeft)){
                int screenX;

                if((screenX = ((world.flags[l][5] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 196 - (world.flags[l][7] * 24) / 60;
                
                drawFlag(screenX, screenY, world.flags[l][4], world.flags[l][8]);
            }
        }

        for(int l = 0; l < world.pickups.length; l++){
            // Column 2 marks the pickup as active and also drives its animation.
            if(world.pickups[l][2] > 0 && (world.pickups[l][5] < viewRight || world.pickups[l][5] < wrappedRight) && (world.pickups[l][6] > viewLeft || world.pickups[l][6] > wrappedLeft)){
                int screenX;

                // Pickups choose the seam correction by the player's side. If viewLeft is not
                // below playerPosX, the view start lies past the seam, so one map width is added.
                // Example: viewLeft 2800, player 100, map 3000.
                if(wrapped){
                    if(viewLeft < world.playerPosX)
                        screenX = ((world.pickups[l][5] - viewLeft) * 24) / 60;
                    else 
                        screenX = (((world.pickups[l][5] - viewLeft) + (GameWorld.mapWidths[world.mapIndex] * 60)) * 24) / 60;
                }
                else 
                    screenX = ((world.pickups[l][5] - viewLeft) * 24) / 60;

                int screenY = 196 - (world.pickups[l][7] * 24) / 60;
                // imageX cycles 0..3 every two counts and maps to rows 0, 1, 0, 2, giving a
                // three-frame back-and-forth.
                int imageX = (world.pickups[l][2] / 2) % 4;
                int imageY = 0;

                if(imageX == 1)
                    imageY = 1;
                if(imageX == 3)
                    imageY = 2;

                int flipFacing = 0;
                
                if(world.pickups[l][3] > 0)
                    flipFacing = 1;

                // size picks a 45-pixel-wide block of frames: 1 or 2 for the slot whose flag bit
                // is set and whose timer runs, 3 when both do with slotFlags 3, and 0 otherwise.
                int size = 0;
            
                if(world.slotFlags == 3){
                    if(world.secondSlotTimer > 0 && world.firstSlotTimer > 0)
                        size = 3;
                    else if(world.secondSlotTimer > 0)
                        size = 2;
                    else if(world.firstSlotTimer > 0)
                        size = 1;
                }
                else if(world.slotFlags == 2){
                    if(world.secondSlotTimer > 0)
                        size = 2;
                }
                else if(world.slotFlags == 1){
                    if(world.firstSlotTimer > 0)
                        size = 1;
                }

                graphics.setClip(screenX, screenY, 15, 15);
                // Source x is 15*imageY + 45*size, plus 1 when flipped; source y is 224, or 239
                // when column 3 is positive.
                graphics.drawImage(spriteImage, (screenX - 0 - (imageY * 15)) - (45 * size) - flipFacing, screenY - 224 - (flipFacing * 15), 20);
            }
        }

        for(int l = 0; l < world.walkers.length; l++){
            // Walkers need column 4 below 1. Columns 8 and 9 are edges, column 10 the height, and
            // column 21 the animation value.
            if(world.walkers[l][4] < 1 && (world.walkers[l][8] < viewRight || world.walkers[l][8] < wrappedRight) && (world.walkers[l][9] > viewLeft || world.walkers[l][9] > wrappedLeft)){
                int imageX = 1;
                int imageY = 0;

                // Values 0 to 3 use row 0: 0 gives column 0, 2 gives column 2, and 1 and 3 give
                // column 1. From 4 on, row 1 with column (v-4)/2, so 7 gives column 1.
                if(world.walkers[l][21] < 4){
                    if(world.walkers[l][21] == 0)
                        imageX = 0;

                    if(world.walkers[l][21] == 2)
                        imageX = 2;
                }
                else{
                    imageY = 1;
                    imageX = (world.walkers[l][21] - 4) / 2;
                }

                int screenX;

                if((screenX = ((world.walkers[l][8] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                // Baseline 180 with 32-pixel cells.
                int screenY = 180 - (world.walkers[l][10] * 24) / 60;

                graphics.setClip(screenX, screenY, 24, 32);
                graphics.drawImage(walkerImage, screenX - imageX * 24, screenY - imageY * 32, 20);
            }
        }

        for(int l = 0; l < world.enemies.length; l++){
            // Enemies use the same layout as walkers, with column 26 as the animation value and
            // enemyImage as the sheet.
            if(world.enemies[l][4] < 1 && (world.enemies[l][8] < viewRight || world.enemies[l][8] < wrappedRight) && (world.enemies[l][9] > viewLeft || world.enemies[l][9] > wrappedLeft)){
                int imageX = 1;
                int imageY = 0;

                if(world.enemies[l][26] < 4){
                    if(world.enemies[l][26] == 0)
                        imageX = 0;

                    if(world.enemies[l][26] == 2)
                        imageX = 2;
                }
                else{
                    imageY = 1;
                    imageX = (world.enemies[l][26] - 4) / 2;
                }

                int screenX;

                if((screenX = ((world.enemies[l][8] - viewLeft) * 24) / 60) < -viewWidth * 2)
                    screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                int screenY = 180 - (world.enemies[l][10] * 24) / 60;
                
                graphics.setClip(screenX, screenY, 24, 32);
                graphics.drawImage(enemyImage, screenX - imageX * 24, screenY - imageY * 32, 20);
            }
        }
    }

    //Draws creatures on screen.  
    private void drawCreature(int x, int y, int creatureType, int creatureFlag, boolean withBase){
        // A flag of 1 or more hides the creature entirely.
        if(creatureFlag < 1){
            int d = 17;
            int r = -1;

            //Types 0-2 fall through to the body sprite of types 6, 5 and 4
            switch(creatureType){
                // Types 0 to 2 set an extra cell and fall into the body case below. Example: type
                // 0 gives r 39 and d 18, while type 6 gives d 18 and no extra. Types outside 0 to
                // 6 keep d 17 and r -1.
                case 0:
                    r = 39;
                case 6:
                    d = 18;
                    break;
                case 1:
                    r = 40;
                case 5:
                    d = 19;
                    break;
                case 2:
                    r = 41;
                case 4:
                    d = 20;
                    break;
                case 3:
                    r = 42;
                    d = 21;
                    break;
            }

            // withBase is false for the redraw from drawFrame, which skips base cell 16 and the
            // power overlay.
            if(withBase){
                // Base cell 16 is drawn at the anchor itself.
                graphics.setClip(x, y, spriteBounds[16][2] - spriteBounds[16][0], spriteBounds[16][3] - spriteBounds[16][1]);
                graphics.drawImage(spriteImage, x - spriteBounds[16][0], y - spriteBounds[16][1], 20);

                // While power type 2 runs, cell 34 is added, shifted by its columns 4 and 6 in
                // pixels.
                if(world.powerTimer > 0 && world.powerType == 2){
                    graphics.setClip(x + spriteBounds[34][4], y + spriteBounds[34][6], spriteBounds[34][2] - spriteBounds[34][0], spriteBounds[34][3] - spriteBounds[34][1]);
                    graphics.drawImage(spriteImage, (x - spriteBounds[34][0]) + spriteBounds[34][4], (y - spriteBounds[34][1]) + spriteBounds[34][6], 20);
                }
            }

            // Body cell d is shifted by its columns 4 and 6 in pixels, not in world units.
            graphics.setClip(x + spriteBounds[d][4], y + spriteBounds[d][6], spriteBounds[d][2] - spriteBounds[d][0], spriteBounds[d][3] - spriteBounds[d][1]);
            graphics.drawImage(spriteImage, (x + spriteBounds[d][4]) - spriteBounds[d][0], (y + spriteBounds[d][6]) - spriteBounds[d][1], 20);

            // Only types 0 to 3 set r, so only they get the extra cell.
            if(r > 0){
                graphics.setClip(x + spriteBounds[r][4], y + spriteBounds[r][6], spriteBounds[r][2] - spriteBounds[r][0], spriteBounds[r][3] - spriteBounds[r][1]);
                graphics.drawImage(spriteImage, (x + spriteBounds[r][4]) - spriteBounds[r][0], (y + spriteBounds[r][6]) - spriteBounds[r][1], 20);
            }
        }
    }
    
    //Draws the item on screen.
    private void drawItem(int x, int y, int itemType, int itemFlag){
        // The power-type-2 overlay, cell 35, is drawn even when itemFlag hides the item.
        if(world.powerTimer > 0 && world.powerType == 2){
            graphics.setClip(x + spriteBounds[35][4], y + spriteBounds[35][6], spriteBounds[35][2] - spriteBounds[35][0], spriteBounds[35][3] - spriteBounds[35][1]);
            graphics.drawImage(spriteImage, (x - spriteBounds[35][0]) + spriteBounds[35][4], (y - spriteBounds[35][1]) + spriteBounds[35][6], 20);
        }
        
        if(itemFlag < 1){
            // Cell 22 by default, 23 for types 1 and 5, 30 for types 2 and 4, 45 for type 3.
            int itemIndex = 22;
        
            if(itemType == 1 || itemType == 5)
                itemIndex = 23;
            if(itemType == 2 || itemType == 4)
                itemIndex = 30;
            if(itemType == 3)
                itemIndex = 45;

            // Lifted by the cell's column 6 in pixels.
            int screenY = y - spriteBounds[itemIndex][6];
        
            graphics.setClip(x, screenY, spriteBounds[itemIndex][2] - spriteBounds[itemIndex][0], spriteBounds[itemIndex][3] - spriteBounds[itemIndex][1]);
            graphics.drawImage(spriteImage, x - spriteBounds[itemIndex][0], screenY - spriteBounds[itemIndex][1], 20);
        }
    }

    //Draws a bubble on screen.
    private void drawBubble(int x, int y, int bubbleType){
        // Power overlay, cell 36, drawn 17 pixels above the anchor.
        if(world.powerTimer > 0 && world.powerType == 2){
            graphics.setClip(x + spriteBounds[36][4], y - 17, spriteBounds[36][2] - spriteBounds[36][0], spriteBounds[36][3] - spriteBounds[36][1]);
            graphics.drawImage(spriteImage, (x - spriteBounds[36][0]) + spriteBounds[36][4], (y - spriteBounds[36][1]) - 17, 20);
        }

        if(bubbleType >= 0){ 
            // Cells start at 24 for type 0, and column 6 is scaled to pixels as a lift. Example:
            // type 1 uses cell 25, with -(24*24)/60 = -9 in Java's truncating division.
            int screenY = -(spriteBounds[24 + bubbleType][6] * 24) / 60;
            graphics.setClip(x, y + screenY, spriteBounds[24 + bubbleType][2] - spriteBounds[24 + bubbleType][0], spriteBounds[24 + bubbleType][3] - spriteBounds[24 + bubbleType][1]);
            graphics.drawImage(spriteImage, x - spriteBounds[24 + bubbleType][0], (y - spriteBounds[24 + bubbleType][1]) + screenY, 20);
        }
    }

    //Draws a flag on screen.
    private void drawFlag(int x, int y, int flagType, int flagState){
        // A state of 1 or more hides the flag; otherwise cell 28 + flagType is drawn at the
        // anchor.
        if(flagState < 1){
            graphics.setClip(x, y, spriteBounds[28 + flagType][2] - spriteBounds[28 + flagType][0], spriteBounds[28 + flagType][3] - spriteBounds[28 + flagType][1]);
            graphics.drawImage(spriteImage, x - spriteBounds[28 + flagType][0], y - spriteBounds[28 + flagType][1], 20);
        }
    }
    
    //Draws the shots held in each enemy's slots (type, x, y triples from index 11).
    private void drawEnemyShots(){
        // Enemies with column 2 at 0 or more have shot slots starting at index 11, read in steps
        // of 3 (11, 14, 17, 20, 23), each holding type, x and height.
        for(int l = 0; l < world.enemies.length; l++){
            if(world.enemies[l][2] >= 0){
                for(int slot = 11; slot < 24; slot += 3){
                    // A negative type marks an empty slot.
                    if(world.enemies[l][slot] >= 0){
                        // A slot shot counts as visible within 30 units of either edge. It uses
                        // the same cell mapping as drawShots.
                        if((world.enemies[l][slot + 1] - 30 < viewRight || world.enemies[l][slot + 1] - 30 < wrappedRight) && (world.enemies[l][slot + 1] + 30 > viewLeft || world.enemies[l][slot + 1] + 30 > wrappedLeft)){
                            int cell = 0;
        
                            if(world.enemies[l][slot] < 6)
                                cell = 31;
                            else if(world.enemies[l][slot] == 6)
                                cell = 38;
                            else if(world.enemies[l][slot] == 7)
                                cell = 32;
                            else if(world.enemies[l][slot] == 8)
                                cell = 37;

                            int screenX;

                            if((screenX = ((world.enemies[l][slot + 1] - viewLeft) * 24) / 60) < -viewWidth * 2)
                                screenX += ((GameWorld.mapWidths[world.mapIndex] * 60) * 24) / 60;

                            // As in drawShots, the cell's column 6 is added to the height before
                            // scaling.
                            int screenY = 196 - ((world.enemies[l][slot + 2] + spriteBounds[cell][6]) * 24) / 60;
                            
                            graphics.setClip(screenX, screenY, spriteBounds[cell][2] - spriteBounds[cell][0], spriteBounds[cell][3] - spriteBounds[cell][1]);
                            graphics.drawImage(spriteImage, screenX - spriteBounds[cell][0], screenY - spriteBounds[cell][1], 20);
                        }
                    }
                }
            }
        }
    }

    //Draws the marked plant again on top.
    private void drawMarkedPlant(){
        // -1000 means drawEntities found no plant in range this frame.
        if(markerX != -1000){
            graphics.setClip(markerX, markerY, spriteBounds[12][2] - spriteBounds[12][0], spriteBounds[12][3] - spriteBounds[12][1]);
            graphics.drawImage(spriteImage, markerX - spriteBounds[12][0], markerY - spriteBounds[12][1], 20);
        }
    }
}
