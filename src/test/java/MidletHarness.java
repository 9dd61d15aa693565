import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode, in this process, with a fresh record
 * store for each test, and presses keys on whatever canvas is displayed.
 */
public abstract class MidletHarness {

 protected Application app;
 protected GameWorld game;

 @Before
 public void startMidlet() {
  GameWorld.healthLevel = 1;
  Headless.main(new String[] {"--appclassloader","system","Application"});
  app = (Application) MIDletBridge.getCurrentMIDlet();
  game = app.game;
 }

 @After
 public void stopMidlet() {
  if (MIDletBridge.getCurrentMIDlet() == app) { app.destroyApp(true); }
 }

 protected Canvas current() {
  return (Canvas) app.display.getCurrent();
 }

 /** Presses a key by its game action on the canvas on show. */
 protected void press(final int gameAction) {
  final Canvas canvas = current();
  key(canvas,canvas.getKeyCode(gameAction));
 }

 protected void key(final Canvas canvas,final int code) {
  if (canvas instanceof MenuCanvas) {
   ((MenuCanvas) canvas).keyPressed(code);
  } else if (canvas instanceof ScrollCanvas) {
   ((ScrollCanvas) canvas).keyPressed(code);
  } else {
   // A short tap, then time for the loop's next frame to take it.
   game.canvas.keyPressed(code);
   sleep(40);
   game.canvas.keyReleased(code);
   sleep(150);
  }
  settle();
 }

 /** Waits until the emulator's event thread has handled what is queued, screen changes too. */
 protected void settle() {
  final boolean[] done = {false};
  app.display.callSerially(() -> done[0] = true);
  waitFor("the emulator's events",() -> done[0]);
 }

 protected void hold(final int gameAction) {
  game.canvas.keyPressed(game.canvas.getKeyCode(gameAction));
 }

 protected void release(final int gameAction) {
  game.canvas.keyReleased(game.canvas.getKeyCode(gameAction));
 }

 /** From the start menu: new game, then FIRE on the stage introduction starts play. */
 protected void newGame() {
  press(Canvas.FIRE);
  Assert.assertSame(game.infoCanvas,current());
  press(Canvas.FIRE);
  Assert.assertSame(game.canvas,current());
 }

 protected static void waitFor(final String what,final BooleanSupplier condition) {
  final long end = System.currentTimeMillis() + 5000;
  while (condition.getAsBoolean() == false) {
   if (System.currentTimeMillis() > end) { Assert.fail("timed out waiting for " + what); }
   sleep(20);
  }
 }

 protected static void sleep(final long millis) {
  try { Thread.sleep(millis); } catch (final InterruptedException e) { throw new RuntimeException(e); }
 }

}
