/*
    The game itself: stage data, the player and the loop that moves everything.
*/
public final class GameWorld implements Runnable{
    public GameRenderer renderer;
    public ScrollCanvas infoCanvas;
    OverlayCanvas canvas;
    Application app;

    //Title and menu over the game screen; selection is the menu entry 0..6
    public boolean showTitle = true, showMenu = true;
    public int selection = 0;

    /**
     * True while an active hazard stops the way on that side.
     */
    public boolean leftBlocked = false, rightBlocked = false;

    /**
     * Player position in world units: x round the circular map, y the height above the ground.
     */
    public int playerPosX = 0, playerPosY = 0;
    public int mapIndex = 0, stageIndex = 0;

    //19 is the casting pose, timed by actionTimer; 0 is walking or standing
    public int playerState = 0, playerSubState = 0, poseVariant = 0, actionTimer = 0;

    /**
     * One gauge of 0..8 segments per spell: wall, levitate, trap, heal, invulnerable, invisible.
     * gaugeIndex is the chosen spell; a full gauge casts it as powerType for powerDurations frames.
     */
    public int[] gaugeSegments = new int[6];
    public int gaugeIndex = 0;
    public int[] powerDurations = {100, 80, 100, 10, 80, 100};
    public int powerTimer = 0, powerType = 0;

    //Nothing sets these; they stay 0
    public int firstSlotTimer = 0, secondSlotTimer = 0, slotFlags = 0;

    public static int[] mapWidths = {20, 24};
    public static int[][] tileMap;
    public static int health = 100;
    public static int[] maxHealth = {150, 100, 50};
    public static int healthLevel = 1;

    /**
     * Each row: [0] texts index of the introduction, [1] start x, [2] score for clearing it,
     * [3] the map, [4] and [5] unused, [6] hearts lost, [7] and [8] the target's left and right
     * x, [9] its height, [10] hearts.
     */
    public int[][] stages = {{11, 100, 100, 0, 0, 0, 0, 1000, 1092, 115, 3}, {12, 100, 200, 1, 0, 0, 0, 1300, 1392, 115, 3}};

    //Entity tables of the current map, copied from the rows below when a stage starts
    public int[][] coins, bullets, hearts, twinObjects, floaters, plants, shots, hazards, items, bubbles, effects, creatures, flags, pickups, walkers, enemies;

    //Tile numbers of each map, 8 rows of mapWidths columns
    private static final int[][][] tileMaps = {
        {{0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0},
         {0,1,0,0,0,0,0,1,0,0,0,0,1,0,0,0,0,0,1,0},
         {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
         {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
         {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
         {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
         {2,2,3,2,2,2,3,2,2,2,2,3,2,2,2,3,2,2,2,2},
         {10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10}},
        {{0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,0,1,0,0},
         {1,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,1,0,0,0,0,0,0},
         {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
         {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
         {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
         {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
         {4,4,4,5,4,4,4,4,5,4,4,4,4,5,4,4,4,4,5,4,4,4,4,4},
         {11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11}}};

    // Rows of each table on map 0 and map 1, in the columns GameRenderer reads. Walkers and
    // enemies also patrol from [0] to [1], stepping [3] units a frame.
    private static final int[][][] coinRows = {{{0,0,0,420,480,0}}, {}};
    private static final int[][][] bulletRows = {{{0,0,0,0,930,980,0}}, {}};
    private static final int[][][] heartRows = {{}, {{0,0,0,240,1000,1120,0}}};
    private static final int[][][] twinRows = {{}, {{0,0,0,0,0,0,200,0,290,380,0}}};
    private static final int[][][] floaterRows = {{}, {{0,0,0,0,0,0,1150,1242,300,0,0,1}}};
    private static final int[][][] plantRows = {{{330,0,300,365,220,0,0,1}}, {}};
    private static final int[][][] shotRows = {{}, {{0,0,1,0,900,942,60}}};
    private static final int[][][] hazardRows = {{{0,0,0,0,0,0,520,612,115,0,0,1}}, {}};
    private static final int[][][] itemRows = {{}, {{0,0,0,0,0,0,420,460,60,0,1}}};
    private static final int[][][] bubbleRows = {{}, {{0,0,0,120,1,0,700,740}}};
    private static final int[][][] effectRows = {{{0,0,0,1,650,0,0,650,710,1}}, {}};
    private static final int[][][] creatureRows = {{}, {{1200,0,0,0,0,1180,1260,40,0}}};
    private static final int[][][] flagRows = {{}, {{0,0,0,0,0,1050,1080,80,0,0,0,1}}};
    private static final int[][][] pickupRows = {{{0,0,1,0,0,150,187,37}}, {{0,0,1,1,0,300,337,37}}};
    private static final int[][][] walkerRows = {{{700,900,0,10,0,0,0,0,700,760,40,0,0,0,0,0,0,0,0,0,0,0}}, {}};
    private static final int[][][] enemyRows = {{}, {{500,800,0,10,0,0,0,0,500,560,40,0,650,60,-1,0,0,-1,0,0,-1,0,0,-1,0,0,0}}};

    //Walking step, jump speed and gravity in world units a frame
    private static final int STEP = 15, JUMP = 40, GRAVITY = 5;
    //Health a touch costs, and the score of a pickup
    private static final int DAMAGE = 10, PICKUP_SCORE = 10;

    int score = 0;
    //Keys pressed since the last frame, read from the last sample of keyState
    private int presses = 0, lastKeys = 0;
    private int speedY = 0, frames = 0;
    //1 while a cleared stage waits for its wipe, then 2..8 as the wipe runs
    private int wipe = 0;
    private boolean messageShown = false;
    private volatile boolean active = false;
    private Thread thread;

    //Creates the game screen and the renderer, and sets up the first stage.
    GameWorld(Application app){
        this.app = app;
        canvas = new OverlayCanvas(app, this);
        renderer = new GameRenderer(this, null, canvas.getWidth(), canvas.getHeight());
        renderer.levelPlatforms1 = new int[][] {{3, 250, 100, 377}};
        renderer.levelPlatforms2 = new int[][] {{15, 600, 120, 760}};
        loadStage(0);
    }

    //Starts a new game at the given stage.
    void newGame(int stage){
        score = 0;
        health = maxHealth[healthLevel];

        for(int l = 0; l < stages.length; l++)
            stages[l][6] = 0;

        for(int l = 0; l < gaugeSegments.length; l++)
            gaugeSegments[l] = 8;

        showTitle = false;
        showMenu = false;
        startStage(stage);
    }

    //Sets up a stage and shows its introduction; FIRE there starts play.
    private void startStage(int stage){
        loadStage(stage);
        infoCanvas = new ScrollCanvas(app, this, app.texts[stages[stage][0]], true, 3);
        app.display.setCurrent(infoCanvas);
        infoCanvas.startScrolling();
    }

    //Puts the player at the stage start and copies the stage map's tables.
    private void loadStage(int stage){
        stageIndex = stage;
        mapIndex = stages[stage][3];
        playerPosX = stages[stage][1];
        playerPosY = 0;
        speedY = 0;
        playerState = 0;
        powerTimer = 0;
        tileMap = tileMaps[mapIndex];
        renderer.platformTable = mapIndex == 0 ? renderer.levelPlatforms1 : renderer.levelPlatforms2;
        // The scroll buffer holds columns of the last map, so it is marked empty.
        renderer.bufferStartColumn = -1000;
        coins = copy(coinRows[mapIndex]);
        bullets = copy(bulletRows[mapIndex]);
        hearts = copy(heartRows[mapIndex]);
        twinObjects = copy(twinRows[mapIndex]);
        floaters = copy(floaterRows[mapIndex]);
        plants = copy(plantRows[mapIndex]);
        shots = copy(shotRows[mapIndex]);
        hazards = copy(hazardRows[mapIndex]);
        items = copy(itemRows[mapIndex]);
        bubbles = copy(bubbleRows[mapIndex]);
        effects = copy(effectRows[mapIndex]);
        creatures = copy(creatureRows[mapIndex]);
        flags = copy(flagRows[mapIndex]);
        pickups = copy(pickupRows[mapIndex]);
        walkers = copy(walkerRows[mapIndex]);
        enemies = copy(enemyRows[mapIndex]);
    }

    private static int[][] copy(int[][] rows){
        int[][] copy = new int[rows.length][];

        for(int l = 0; l < rows.length; l++){
            copy[l] = new int[rows[l].length];
            System.arraycopy(rows[l], 0, copy[l], 0, rows[l].length);
        }
        return copy;
    }

    /**
     * Pauses or resumes the loop; the loop thread starts with the first resume.
     */
    public void setActive(boolean active){
        this.active = active;

        // A key let go while another screen was up stays set in keyState, so shown anew the game
        // screen starts with no keys down.
        if(active){
            canvas.keyState = 0;
            lastKeys = 0;
        }

        if(active && thread == null){
            thread = new Thread(this);
            thread.start();
        }
    }

    //Ends the loop thread.
    void stop(){
        active = false;
        thread = null;
    }

    //Game loop, about ten frames a second.
    public void run(){
        int samples = 0;

        while(thread == Thread.currentThread()){
            if(active){
                // Keys are read every 20 ms, so that a short press between two frames still
                // counts.
                int keys = canvas.keyState;
                presses |= keys & ~lastKeys;
                lastKeys = keys;

                if(++samples % 5 == 0){
                    tick();
                    canvas.repaint();
                }
            }

            try{
                Thread.sleep(20);
            }
            catch(InterruptedException e){}
        }
    }

    //One frame: messages, the stage wipe and the menu stop play.
    private void tick(){
        boolean message = canvas.showMessage || canvas.showAlert || canvas.showWarning;

        // The key that dismissed a message is not taken as a press.
        int pressed = (message || messageShown) ? 0 : presses;
        presses = 0;

        if(!message){
            if(wipe > 0)
                wipe();
            else if(showMenu)
                menu(pressed);
            // STAR or POUND (bit 16) and the soft keys (bit 32) open the menu.
            else if((pressed & 48) != 0){
                showMenu = true;
                selection = 0;
            }
            else
                play(canvas.keyState, pressed);
        }

        messageShown = canvas.showMessage || canvas.showAlert || canvas.showWarning;
    }

    //UP and DOWN move round the seven entries; FIRE picks one.
    private void menu(int pressed){
        if((pressed & 256) != 0)
            selection = (selection + 6) % 7;

        if((pressed & 1) != 0)
            selection = (selection + 1) % 7;

        if((pressed & 2) != 0){
            switch(selection){
                case 0:
                    // Over the title entry 0 is a new game, else it continues.
                    if(showTitle)
                        app.startGame();
                    else
                        showMenu = false;
                    break;
                case 1:
                    app.showHelp(0);
                    break;
                case 2:
                    app.showScores(0);
                    break;
                case 3:
                    app.showOptions(0);
                    break;
                case 4:
                    app.showCredits();
                    break;
                case 5:
                    app.showLevels(0);
                    break;
                case 6:
                    app.destroyApp(false);
                    break;
            }
        }
    }

    private void play(int keys, int pressed){
        //Walking
        boolean left = (keys & 64) != 0;
        boolean right = !left && (keys & 128) != 0;
        boolean facingLeft = renderer.direction == 2 || renderer.direction == 0;
        int width = mapWidths[mapIndex] * 60;

        renderer.updateDirection(left, right, !left && !right && facingLeft, !left && !right && !facingLeft);
        leftBlocked = blocked(-STEP);
        rightBlocked = blocked(STEP);

        if(left && !leftBlocked)
            playerPosX = (playerPosX - STEP + width) % width;

        if(right && !rightBlocked)
            playerPosX = (playerPosX + STEP) % width;

        //Jumping; levitate holds the player where it is
        int floor = floor();

        if(powerTimer > 0 && powerType == 1)
            speedY = 0;
        else
            speedY -= GRAVITY;

        if((keys & 256) != 0 && playerPosY == floor)
            speedY = JUMP;

        playerPosY += speedY;

        if(playerPosY <= floor){
            playerPosY = floor;
            speedY = 0;
        }

        //Animation counters advance
        for(int l = 0; l < effects.length; l++){
            if(effects[l][3] > 0)
                effects[l][6]++;
        }

        //Pickups: [2] counts while it shows and 0 once collected
        for(int l = 0; l < pickups.length; l++){
            if(pickups[l][2] > 0){
                pickups[l][2]++;

                if(touches(playerPosX, pickups[l][5], pickups[l][6], pickups[l][7])){
                    pickups[l][2] = 0;
                    score += PICKUP_SCORE;
                }
            }
        }

        //Harm: a hazard in the way, a walker or enemy (drawn 40 units higher), a shot. Walkers
        //and enemies patrol first, unless trapped.
        boolean hit = leftBlocked || rightBlocked;
        boolean trapped = powerTimer > 0 && powerType == 2;

        for(int l = 0; l < walkers.length; l++){
            if(!trapped)
                patrol(walkers[l], 21);

            if(walkers[l][4] < 1 && touches(playerPosX, walkers[l][8], walkers[l][9], walkers[l][10] + 40))
                hit = true;
        }

        for(int l = 0; l < enemies.length; l++){
            if(!trapped)
                patrol(enemies[l], 26);

            if(enemies[l][4] < 1 && touches(playerPosX, enemies[l][8], enemies[l][9], enemies[l][10] + 40))
                hit = true;
        }

        for(int l = 0; l < shots.length; l++){
            if(shots[l][2] > 0 && touches(playerPosX, shots[l][4], shots[l][5], shots[l][6]))
                hit = true;
        }

        if(hit)
            hurt();

        //Spells: NUM1 and NUM3 choose, FIRE casts when the gauge is full
        if((pressed & 4) != 0)
            gaugeIndex = (gaugeIndex + 5) % 6;

        if((pressed & 8) != 0)
            gaugeIndex = (gaugeIndex + 1) % 6;

        if(powerTimer > 0)
            powerTimer--;

        if((pressed & 2) != 0 && gaugeSegments[gaugeIndex] == 8){
            gaugeSegments[gaugeIndex] = 0;
            powerType = gaugeIndex;
            powerTimer = powerDurations[powerType];
            playerState = 19;
            actionTimer = 0;

            if(powerType == 3)
                health = maxHealth[healthLevel];
        }

        if(playerState == 19 && ++actionTimer > 10){
            playerState = 0;
            actionTimer = 0;
        }

        // Every gauge gains a segment each second.
        if(++frames % 10 == 0){
            for(int l = 0; l < gaugeSegments.length; l++){
                if(gaugeSegments[l] < 8)
                    gaugeSegments[l]++;
            }
        }

        //Stage target
        if(mapIndex == stages[stageIndex][3] && touches(playerPosX, stages[stageIndex][7], stages[stageIndex][8], stages[stageIndex][9])){
            score += stages[stageIndex][2];

            if(stageIndex + 1 < stages.length)
                app.unlock(stageIndex + 1);

            canvas.showMessage = true;
            wipe = 1;
        }
    }

    //True when the player, standing at x, overlaps left..right with its feet below top.
    private boolean touches(int x, int left, int right, int top){
        return left < x + 30 && right > x - 30 && playerPosY < top;
    }

    //True when an active hazard on the side of dx is within dx of the player.
    private boolean blocked(int dx){
        for(int l = 0; l < hazards.length; l++){
            if(hazards[l][11] > 0 && hazards[l][9] < 1 && touches(playerPosX + dx, hazards[l][6], hazards[l][7], hazards[l][8]) && ((hazards[l][6] + hazards[l][7]) / 2 > playerPosX) == (dx > 0))
                return true;
        }
        return false;
    }

    //The highest platform top under the player that is not above its feet, or the ground.
    private int floor(){
        int floor = 0;

        for(int l = 0; l < renderer.platformTable.length; l++){
            int[] p = renderer.platformTable[l];

            if(p[1] < playerPosX && p[3] > playerPosX && p[2] <= playerPosY && p[2] > floor)
                floor = p[2];
        }
        return floor;
    }

    //Moves a walker or enemy row one step and turns it at the ends of its span.
    private static void patrol(int[] row, int frameColumn){
        if(row[8] + row[3] < row[0] || row[9] + row[3] > row[1])
            row[3] = -row[3];

        row[8] += row[3];
        row[9] += row[3];
        row[frameColumn] = (row[frameColumn] + 1) % 8;
    }

    //Costs health unless wall, invulnerable or invisible runs; at 0 a heart is lost.
    private void hurt(){
        if(powerTimer > 0 && (powerType == 0 || powerType == 4 || powerType == 5))
            return;

        health -= DAMAGE;

        if(health <= 0){
            stages[stageIndex][6]++;

            if(stages[stageIndex][6] < stages[stageIndex][10]){
                health = maxHealth[healthLevel];
                canvas.showWarning = true;
            }
            else{
                canvas.showAlert = true;
                endGame();
            }
        }
    }

    //After a cleared stage: one more stripe a frame, then the black fill, then the next stage.
    private void wipe(){
        wipe++;

        if(wipe > 8)
            wipe = 0;

        canvas.stripe0 = wipe > 1;
        canvas.stripe1 = wipe > 2;
        canvas.stripe2 = wipe > 3;
        canvas.stripe3 = wipe > 4;
        canvas.stripe4 = wipe > 5;
        canvas.stripe5 = wipe > 6;
        canvas.fillBackground = wipe > 7;

        if(wipe == 0){
            if(stageIndex + 1 < stages.length)
                startStage(stageIndex + 1);
            else
                endGame();
        }
    }

    //Keeps the score and shows the title with the menu.
    private void endGame(){
        app.keepScore(score);
        showTitle = true;
        showMenu = true;
        selection = 0;
    }
}
