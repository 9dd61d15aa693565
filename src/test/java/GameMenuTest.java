/*
 * Drives the menus by key presses and checks where each one leads: the in-game menu stops play and
 * wraps round its seven entries, screens opened from it return to it, a key let go on another
 * screen does not stay down, options are saved and used by the next game, and Levels offers the
 * stages reached so far.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class GameMenuTest extends MidletHarness {

 @Test
 public void theMenuContinuesPlayAndComesBackFromHelp() {
  newGame();
  key(game.canvas,Canvas.KEY_STAR);
  assertTrue(game.showMenu);
  hold(Canvas.RIGHT);
  sleep(300);
  release(Canvas.RIGHT);
  // While showMenu is set, tick calls menu instead of play, so the held RIGHT leaves the player at
  // stage 0's start x of 100.
  assertEquals("no play under the menu",100,game.playerPosX);
  press(Canvas.FIRE);
  assertFalse(game.showMenu);

  key(game.canvas,Canvas.KEY_POUND);
  // UP from entry 0 wraps to (0 + 6) % 7 = 6, Exit.
  press(Canvas.UP);
  assertEquals(6,game.selection);
  press(Canvas.DOWN);
  press(Canvas.DOWN);
  // Two DOWNs go 6 → 0 → 1, Help; showHelp(0) makes its back path the game menu, so selection is
  // still 1 there.
  press(Canvas.FIRE);
  waitFor("help",() -> current() instanceof ScrollCanvas);
  press(Canvas.FIRE);
  assertSame(game.canvas,current());
  assertTrue(game.showMenu);
  assertEquals(1,game.selection);
 }

 @Test
 public void aKeyLetGoOnAnotherScreenDoesNotStayDownOnTheGameScreen() {
  newGame();
  key(game.canvas,Canvas.KEY_STAR);
  for (int i = 0; i < 3; i++) { press(Canvas.DOWN); }
  // FIRE opens the options, and so it is let go there.
  game.canvas.keyPressed(game.canvas.getKeyCode(Canvas.FIRE));
  waitFor("options",() -> app.display.getCurrent() == app.options);
  app.commandAction(app.back,app.options);
  settle();
  press(Canvas.FIRE);
  waitFor("options again",() -> app.display.getCurrent() == app.options);
 }

 @Test
 public void optionsAreKeptAndUsedByTheNextGame() {
  for (int i = 0; i < 3; i++) { press(Canvas.DOWN); }
  press(Canvas.FIRE);
  assertSame(app.options,app.display.getCurrent());
  app.difficulty.setSelectedIndex(2,true);
  app.buffer.setSelectedIndex(1,true);
  app.commandAction(app.back,app.options);
  settle();
  // Options opened from the start screen go back there; choosing "off" for the buffer calls
  // resetBuffer(0), so {2, 0} is saved.
  assertSame(app.textScreen,current());
  assertArrayEquals(new int[] {2,0},Application.load("options",new int[2]));

  for (int i = 0; i < 3; i++) { press(Canvas.UP); }
  newGame();
  // Hard is index 2, so newGame sets health to maxHealth[2], which is 50.
  assertEquals(GameWorld.maxHealth[2],GameWorld.health);
  assertNull(game.renderer.bufferImage);
 }

 @Test
 public void aReachedStageIsOfferedByLevelsAndStartsThere() {
  newGame();
  // A saved 1 makes showLevels list stages 0..1, two entries.
  Application.save("levels",new int[] {1});
  key(game.canvas,Canvas.KEY_STAR);
  for (int i = 0; i < 5; i++) { press(Canvas.DOWN); }
  press(Canvas.FIRE);
  waitFor("levels",() -> app.display.getCurrent() == app.levels);
  assertEquals(2,app.levels.size());
  app.levels.setSelectedIndex(1,true);
  // SELECT_COMMAND sets level 1 and starts a game there; stage 1's row names map 1.
  app.commandAction(List.SELECT_COMMAND,app.levels);
  settle();
  assertSame(game.infoCanvas,current());
  assertEquals(1,game.stageIndex);
  assertEquals(1,game.mapIndex);
 }

}
