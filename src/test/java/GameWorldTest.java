/*
 * Holds keys and places the player to reach each piece of stage 0, then checks walking, blocking,
 * jumping, the spells, the loss of hearts and the clearing of both stages.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Play on the first stage: start x 100, a pickup at 150..187, a platform 250..377 with its top at
 * 100, a hazard at 520..612, a walker patrolling 700..900 and the target at 1000..1092, on a
 * circular map 1200 units round.
 */
public class GameWorldTest extends MidletHarness {

 @Before
 public void play() {
  newGame();
 }

 @Test
 public void walkingLeftGoesRoundTheMapPastItsEnd() {
  hold(Canvas.LEFT);
  // Each frame takes 15 off x modulo 1200: 100 falls to -5 after seven steps and wraps to 1195.
  waitFor("x to wrap to the map's far end",() -> game.playerPosX > 600);
  release(Canvas.LEFT);
  assertEquals(2,game.renderer.direction);
  assertTrue(game.playerPosX < 1200);
 }

 @Test
 public void aHazardStopsTheWayOnItsSideAndHurts() {
  // From 440 the steps run 455, 470, 485; at 485 blocked(15) tests x 500, whose right edge 530
  // passes the hazard's left 520, and its centre 566 lies to the right.
  game.playerPosX = 440;
  hold(Canvas.RIGHT);
  waitFor("the hazard to block",() -> game.rightBlocked);
  final int x = game.playerPosX;
  sleep(300);
  release(Canvas.RIGHT);
  assertEquals(x,game.playerPosX);
  assertFalse(game.leftBlocked);
  // A blocked side also counts as a hit, so health drops each frame the player stays there.
  assertTrue(GameWorld.health < 100);

  hold(Canvas.LEFT);
  waitFor("the player to walk away",() -> game.playerPosX < x - 30);
  release(Canvas.LEFT);
  assertFalse(game.rightBlocked);
 }

 @Test
 public void aJumpLandsBackOnTheGroundOrOnAPlatform() {
  hold(Canvas.UP);
  // On the ground UP sets speedY to 40; gravity takes 5 a frame, so the rise is 40 + 35 + … + 5 =
  // 180.
  waitFor("the jump",() -> game.playerPosY > 0);
  release(Canvas.UP);
  waitFor("the landing",() -> game.playerPosY == 0);

  // At 300 the platform top 100 only counts as the floor once the feet are at or above it; falling
  // back, y stops at 100.
  game.playerPosX = 300;
  hold(Canvas.UP);
  waitFor("the jump above the platform",() -> game.playerPosY > 100);
  release(Canvas.UP);
  waitFor("the landing on the platform",() -> game.playerPosY == 100);
  sleep(300);
  assertEquals(100,game.playerPosY);

  hold(Canvas.RIGHT);
  // Past 377 the platform no longer lies under the player, the floor is 0 again, and the player
  // falls.
  waitFor("the fall off its end",() -> game.playerPosY == 0);
  release(Canvas.RIGHT);
  assertTrue(game.playerPosX > 377);
 }

 @Test
 public void aSpellIsCastOnlyWithAFullGaugeAndRunsOut() {
  // NUM1 goes back round the six spells: 0, 5, 4, 3 (heal).
  for (int i = 0; i < 3; i++) { key(game.canvas,Canvas.KEY_NUM1); }
  assertEquals(3,game.gaugeIndex);
  GameWorld.health = 30;
  // An empty gauge makes FIRE do nothing.
  game.gaugeSegments[3] = 0;
  press(Canvas.FIRE);
  assertEquals(0,game.powerTimer);
  assertEquals(30,GameWorld.health);

  game.gaugeSegments[3] = 8;
  press(Canvas.FIRE);
  // Heal sets health to maxHealth of the level; at normal that is 100.
  assertEquals(100,GameWorld.health);
  assertEquals(3,game.powerType);
  assertTrue(game.powerTimer > 0);
  assertTrue(game.gaugeSegments[3] < 8);
  // Heal lasts powerDurations[3] = 10 frames, and the casting pose ends after 10 frames.
  waitFor("the spell and the casting pose to end",() -> game.powerTimer == 0 && game.playerState == 0);
 }

 @Test
 public void wallKeepsHarmOffUntilItsTimeRunsOut() {
  // At 485 the hazard blocks and hurts; the gauges start full from newGame and gaugeIndex 0 is
  // wall.
  game.playerPosX = 485;
  waitFor("the hazard to hurt",() -> GameWorld.health < 100);
  press(Canvas.FIRE);
  assertEquals(0,game.powerType);
  final int health = GameWorld.health;
  sleep(300);
  assertEquals(health,GameWorld.health);

  // A timer of 1 runs out on the next frame, and the hazard's hits land again.
  game.powerTimer = 1;
  waitFor("harm once the wall is gone",() -> GameWorld.health < health);
 }

 @Test
 public void levitateHoldsThePlayerInTheAir() {
  // NUM3 moves gaugeIndex from 0 to 1, levitate, whose speedY stays 0 while it runs.
  key(game.canvas,Canvas.KEY_NUM3);
  hold(Canvas.UP);
  waitFor("the jump",() -> game.playerPosY > 60);
  release(Canvas.UP);
  press(Canvas.FIRE);
  assertEquals(1,game.powerType);
  final int y = game.playerPosY;
  sleep(300);
  assertTrue(y > 0);
  assertEquals(y,game.playerPosY);

  game.powerTimer = 1;
  waitFor("the fall once it ends",() -> game.playerPosY == 0);
 }

 @Test
 public void trapStopsAWalkerThatOtherwiseHurts() {
  // 30 units into the walker's span; its harm top is [10] + 40 = 80, above the feet on the ground.
  game.playerPosX = game.walkers[0][8] + 30;
  waitFor("the walker to hurt",() -> GameWorld.health < 100);
  // Two NUM3s reach 2, trap, which skips patrol, so [8] stays put.
  for (int i = 0; i < 2; i++) { key(game.canvas,Canvas.KEY_NUM3); }
  press(Canvas.FIRE);
  assertEquals(2,game.powerType);
  final int x = game.walkers[0][8];
  sleep(300);
  assertEquals(x,game.walkers[0][8]);
 }

 @Test
 public void losingAllHealthCostsAHeartAndWarns() {
  // One touch takes 10 and leaves 0: a heart is lost, 1 of 3, so health refills and the warning
  // shows.
  GameWorld.health = 10;
  game.playerPosX = 485;
  waitFor("the warning",() -> game.canvas.showWarning);
  assertEquals(1,game.stages[0][6]);
  assertEquals(100,GameWorld.health);

  // Any key takes the warning away and play goes on.
  press(Canvas.LEFT);
  assertFalse(game.canvas.showWarning);
  hold(Canvas.LEFT);
  waitFor("walking on",() -> game.playerPosX < 440);
  release(Canvas.LEFT);
 }

 @Test
 public void losingTheLastHeartEndsTheGameAndKeepsItsScore() {
  // With 2 hearts lost the next loss reaches stage 0's 3 and ends the game; walking right passes
  // the pickup first, at x 130, for 10.
  game.stages[0][6] = 2;
  hold(Canvas.RIGHT);
  waitFor("the pickup",() -> game.pickups[0][2] == 0);
  assertEquals(10,game.score);
  GameWorld.health = 10;
  waitFor("the game over alert, the title and the menu",() -> game.canvas.showAlert && game.showTitle && game.showMenu);
  release(Canvas.RIGHT);

  // The first DOWN only takes the alert away, since tick drops presses on the frame after a
  // message; the next two reach entry 2, Scores.
  press(Canvas.DOWN);
  press(Canvas.DOWN);
  press(Canvas.DOWN);
  press(Canvas.FIRE);
  waitFor("the scores",() -> current() instanceof ScrollCanvas);
  assertTrue(((ScrollCanvas) current()).text.indexOf("1. 10") > 0);
 }

 @Test
 public void reachingTheTargetClearsTheStageThenTheLastOneEndsTheGame() {
  // Target 1000..1092 is touched once x + 30 passes 1000, at 985; clearing stage 0 scores 100 and
  // unlocks stage 1.
  game.playerPosX = 940;
  hold(Canvas.RIGHT);
  waitFor("the stage clear message",() -> game.canvas.showMessage);
  release(Canvas.RIGHT);
  assertEquals(100,game.score);
  assertEquals(1,Application.load("levels",new int[1])[0]);

  // The key takes the message away; the wipe runs 2..8, one step a frame, fills black at 8, then
  // starts stage 1.
  press(Canvas.DOWN);
  waitFor("the wipe to black",() -> game.canvas.fillBackground);
  waitFor("the next stage",() -> game.stageIndex == 1 && current() == game.infoCanvas);
  assertFalse(game.canvas.stripe0 || game.canvas.fillBackground);
  assertEquals(1,game.mapIndex);

  press(Canvas.FIRE);
  // Map 1 is 1440 units round; from 1240 the player touches target 1300..1392 at 1285, for a total
  // of 100 + 200 = 300.
  game.playerPosX = 1240;
  hold(Canvas.RIGHT);
  waitFor("the last stage clear message",() -> game.canvas.showMessage);
  release(Canvas.RIGHT);
  press(Canvas.DOWN);
  waitFor("the title with the menu",() -> game.showTitle && game.showMenu);
  assertEquals(300,Application.load("scores",new int[5])[0]);
 }

}
