import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class StartMenuTest extends MidletHarness {

 @Test
 public void upFromTheFirstEntryWrapsToExitWhichEndsTheMidlet() {
  assertSame(app.textScreen,current());
  press(Canvas.UP);
  // MenuCanvas repaints after the key, which waits for the emulator's event thread; that thread
  // ends with the MIDlet, so the key goes in from a thread of its own, as the emulator's would.
  final Thread key = new Thread(() -> app.textScreen.keyPressed(app.textScreen.getKeyCode(Canvas.FIRE)));
  key.setDaemon(true);
  key.start();
  waitFor("the MIDlet to end",() -> MIDletBridge.getCurrentMIDlet() != app);
 }

 @Test
 public void downSevenTimesWrapsBackToNewGame() {
  for (int i = 0; i < 7; i++) { press(Canvas.DOWN); }
  press(Canvas.FIRE);
  assertSame(game.infoCanvas,current());
  assertNull(app.textScreen.background);
 }

 @Test
 public void helpShowsItsPicturesAndFireReturnsToTheStartMenu() {
  press(Canvas.DOWN);
  press(Canvas.FIRE);
  final ScrollCanvas help = (ScrollCanvas) current();
  assertTrue(help.putto >= 0 && help.fairy >= 0 && help.knight >= 0);
  assertTrue(help.wall >= 0 && help.levitate >= 0 && help.trap >= 0 && help.heal >= 0 && help.invulnerable >= 0 && help.invisible >= 0);
  // With its scroll thread stopped, the text is drawn from the top, as each scroll frame starts.
  help.running = false;
  sleep(200);
  help.drawY = help.getHeight() / 3;
  final Image image = Image.createImage(176,208);
  help.paint(image.getGraphics());
  assertTrue("the putto picture is drawn",contains(image,0xF0C0A0));
  press(Canvas.FIRE);
  assertSame(app.textScreen,current());
 }

 @Test
 public void creditsGoBackToTheScreenTheyWereOpenedFrom() {
  for (int i = 0; i < 4; i++) { press(Canvas.DOWN); }
  press(Canvas.FIRE);
  assertTrue(current() instanceof ScrollCanvas);
  press(Canvas.FIRE);
  assertSame(app.textScreen,current());

  for (int i = 0; i < 3; i++) { press(Canvas.DOWN); }
  newGame();
  key(game.canvas,Canvas.KEY_STAR);
  for (int i = 0; i < 4; i++) { press(Canvas.DOWN); }
  press(Canvas.FIRE);
  assertTrue(current() instanceof ScrollCanvas);
  press(Canvas.FIRE);
  assertSame(game.canvas,current());
  assertTrue(game.showMenu);
 }

 @Test
 public void everyScreenPaintsWithItsImages() {
  final Image image = Image.createImage(176,208);
  app.textScreen.paint(image.getGraphics());
  assertTrue("menu background",near(0x204020,rgb(image,88,100)));

  newGame();
  game.canvas.paint(image.getGraphics());
  assertEquals("player",0x2040C0,rgb(image,88,180));
  assertEquals("health bar",0x20E020,rgb(image,10,10));

  // The second stage, with a spell running and every overlay up.
  app.level = 1;
  app.startGame();
  game.powerType = 2;
  game.powerTimer = 50;
  Application.lowMemory = true;
  game.canvas.showAlert = true;
  game.canvas.stripe3 = true;
  game.showMenu = true;
  game.showTitle = true;
  try {
   game.canvas.paint(image.getGraphics());
  } finally {
   Application.lowMemory = false;
  }
  assertEquals("title",0x202060,rgb(image,2,100));
 }

 @Test
 public void aTwoPartObjectJustPastTheMapSeamShowsBothParts() {
  // The second stage's map is 1440 units round; at x 120 the view runs from 1340 over the seam to
  // 340, and the object's parts at 200 and 290 lie past the seam.
  app.level = 1;
  app.startGame();
  game.playerPosX = 120;
  final Image image = Image.createImage(176,208);
  game.canvas.paint(image.getGraphics());
  assertEquals("first part",0xC08040,rgb(image,130,160));
  assertEquals("second part",0xC08040,rgb(image,166,60));
 }

 private static int rgb(final Image image,final int x,final int y) {
  final int[] pixel = new int[1];
  image.getRGB(pixel,0,1,x,y,1,1);
  return pixel[0] & 0xFFFFFF;
 }

 // JPEG colours may be a little off.
 private static boolean near(final int expected,final int rgb) {
  for (int shift = 0; shift < 24; shift = shift + 8) {
   if (Math.abs(((expected >> shift) & 0xFF) - ((rgb >> shift) & 0xFF)) > 8) { return false; }
  }
  return true;
 }

 private static boolean contains(final Image image,final int rgb) {
  final int[] pixels = new int[image.getWidth() * image.getHeight()];
  image.getRGB(pixels,0,image.getWidth(),0,0,image.getWidth(),image.getHeight());
  for (int i = 0; i < pixels.length; i++) { if ((pixels[i] & 0xFFFFFF) == rgb) { return true; } }
  return false;
 }

}
