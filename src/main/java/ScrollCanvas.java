/*
 * Shows text wrapped to the canvas width that creeps upward on its own thread, with some lines
 * drawn as pictures instead of words. The constructor calls layoutText, which uses findLineEnd to
 * split the text into lines and notes the index of any line holding a token such as token_putto.
 * drawLines then stacks the lines from a third of the way down, adds scrollOffset, and totals
 * their height in contentHeight. startScrolling runs the loop that lowers scrollOffset and
 * repaints, and fire ends the loop and moves to a screen chosen by mode.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollCanvas extends FullCanvas implements Runnable {

 Font font = null;

 int lineWidth;
 String text;
 char[][] lines;
 int textOffset;
 int drawY;
 int contentHeight;
 boolean running;
 int scrollOffset;
 public Application app;
 public GameWorld game;
 int mode = 0;

 public ScrollCanvas(final Application app,final GameWorld game,final String text,final boolean showBackground,final int mode) {
  lines = null;
  this.app = app;
  this.game = game;
  markup = text;
  this.mode = mode;
  this.showBackground = showBackground;
  font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  layoutText(text);
  if (showBackground) {
   try { background = Image.createImage("/w.jpg"); } catch (final Throwable e) {}
  }
  running = true;
  contentHeight = 0;
  scrollOffset = 0;
  // Drawing starts 208 / 3 = 69 pixels down.
  drawY = getHeight() / 3;
 }

 /**
  * Every 150 ms the text moves up 2 pixels until its bottom, 69 + scrollOffset + contentHeight,
  * reaches the top. With 300 pixels of content, scrolling stops once scrollOffset reaches -370.
  * contentHeight is set only by painting, so it stays 0 until the first paint.
  */
 public final void run() {
  while (running == true) {
   this.drawY = getHeight() / 3;
   if ((this.drawY + scrollOffset + contentHeight) > 0) {
    scrollOffset = scrollOffset - 2;
   }
   repaint();
   serviceRepaints();
   try { synchronized (this) { wait(150); } } catch (final Throwable t) {}
  }
 }
 
 public final void startScrolling() {
  scrollOffset = 0;
  new Thread(this).start();
 }
 
 public final void paint(final Graphics g) {
  // Skips painting while layoutText is rebuilding lines, so drawLines never reads a half-built
  // array.
  if (laying == true) { return; }
  g.setClip(0,0,getWidth(),getHeight());
  g.setColor(0);
  g.fillRect(0,0,getWidth(),getHeight());
  if (showBackground == true) { g.drawImage(background,(getWidth() / 2),(getHeight() / 2),g.HCENTER | g.VCENTER); }
  // drawLines advances drawY, so every paint, in the scroll loop or not, starts it at the top.
  drawY = getHeight() / 3;
  drawLines(g,markup);
 }
 
 boolean laying = false;
 
 public final void keyPressed(final int key) {
  final int gameAction = getGameAction(key);

  // Down moves the text back by 10 only while it is above its start. Up moves it 10 further only
  // while 208 + scrollOffset + contentHeight stays positive.
  if (gameAction == DOWN){if (scrollOffset < 0) {scrollOffset = scrollOffset + 10;}}
  
  if (gameAction == UP) {if ((getHeight() + scrollOffset + contentHeight) > 0) {scrollOffset = scrollOffset - 10;}}
  
  if (gameAction == FIRE) {
   // Clearing running ends the loop after its current wait, up to 150 ms later.
   running = false;
   // Mode 0 returns to the menu, 1 goes to game.infoCanvas, 2 goes to app.textScreen, and any
   // other value goes to showCanvas(true).
   if (mode == 0) {
    app.showMenu();
   } else if (mode == 1) {
    app.display.setCurrent(game.infoCanvas);
   } else if (mode == 2) {
    app.display.setCurrent(app.textScreen);
   } else {
    app.showCanvas(true);
   }
  }
 }

 public final void keyRepeated(final int key) {
  keyPressed(key);
 }

 private String markup = "";

 public int putto = -1;
 public int fairy = -1;
 public int knight = -1;
 
 /**
  * A line whose index equals a token field is drawn as an image instead of text; fields left at -1
  * never match. Each row adds its height to both drawY and contentHeight: 32 for the putto and
  * fairy images, 35 for the knight, and the height of frame cell 58 for spell rows.
  */
 private void drawLines(final Graphics g,final String text) {
  g.setFont(font);
  g.setColor(0x00FFFFFF);
  g.setClip(10,10,getWidth() - 20,getHeight() - 20);
  contentHeight = 0;
  for (int i = 0; i < lines.length; i++) {
   if (i == putto) {
    g.setClip(10,drawY + scrollOffset,24,32);
    g.drawImage(Sprites.puttoImage,10,drawY + scrollOffset,20);
    g.setClip(10,10,getWidth() - 20,getHeight() - 20);
    drawY = drawY + 32;
    contentHeight = contentHeight + 32;
   } else if (i == fairy) {
    g.setClip(10,drawY + scrollOffset,24,32);
    g.drawImage(Sprites.fairyImage,10,drawY + scrollOffset,20);
    g.setClip(10,10,getWidth() - 20,getHeight() - 20);
    drawY = drawY + 32;
    contentHeight = contentHeight + 32;
   } else if (i == knight) {
    g.setClip(10,drawY + scrollOffset,24,35);
    g.drawImage(Sprites.knightImage,10,drawY + scrollOffset,20);
    g.setClip(10,10,getWidth() - 20,getHeight() - 20);
    drawY = drawY + 35;
    contentHeight = contentHeight + 35;
   } else if ((i == wall) || (i == levitate) || (i == trap) || (i == heal) || (i == invulnerable) || (i == invisible)) {
    int type = 0;
    if (i == wall) {
     type = 0;
    } else if (i == levitate) {
     type = 1;
    } else if (i == trap) {
     type = 2;
    } else if (i == heal) {
     type = 3;
    } else if (i == invulnerable) {
     type = 4;
    } else if (i == invisible) {
     type = 5;
    }
    // Draws frame cell 58, then an 8-by-8 icon inset 3 pixels. The sheet offsets place sheet
    // column 84 + 8 * type, row 216, at the icon's corner, so trap (type 2) takes column 100.
    g.setClip(10,drawY + scrollOffset,game.renderer.spriteBounds[58][2]-game.renderer.spriteBounds[58][0],game.renderer.spriteBounds[58][3]-game.renderer.spriteBounds[58][1]);
    g.drawImage(Sprites.spriteSheet,10-game.renderer.spriteBounds[58][0],drawY + scrollOffset-game.renderer.spriteBounds[58][1],20);
    g.setClip(10 + 3,drawY + scrollOffset + 3,8,8);
    g.drawImage(Sprites.spriteSheet,-71 - type * 8,drawY + scrollOffset + 3 - 216,20);
    g.setClip(10,10,getWidth() - 20,getHeight() - 20);
    drawY = drawY + (game.renderer.spriteBounds[58][3]-game.renderer.spriteBounds[58][1]);
    contentHeight = contentHeight + (game.renderer.spriteBounds[58][3]-game.renderer.spriteBounds[58][1]);
   } else {
    g.setColor(0x00FFFFFF);
    g.drawChars(lines[i],0,lines[i].length,10,drawY + scrollOffset,20);
    drawY = drawY + font.getHeight();
    contentHeight = contentHeight + font.getHeight();
   }
  }
 }

 // Per-word line wrapping //

 public final int findLineEnd() {
  // Returns the end of the next line as an index into text, or -1 once textOffset has passed the
  // end, and moves textOffset to the start of the following line. Words are added while the line
  // fits lineWidth, and a line ends early at \n or \r. The returned end usually includes the one
  // separating character. For "ab cd" fitting on one line, the scan measures "ab", then "ab cd",
  // and returns 5.
  int i = textOffset, lineStart = i, wordWidth;
  String substring;
  final int textLength = text.length();

  // All input text consumed already?
  if (textOffset >= textLength) { return -1; }

  while (true) {
   // Find position of next word end
   while (i < textLength) {
    if (text.charAt(i) <= ' ') { break; }
    i++;
   }

   // Measure pixel width of current line, including next word
   substring = text.substring(lineStart, i);
   wordWidth = font.stringWidth(substring);

   // Larger than total line width?
   if ((textOffset == lineStart) && (wordWidth > lineWidth)) {
    // Shrink one character at a time until small enough
    do {
     i--;
     substring = text.substring(lineStart, i);
    } while (font.stringWidth(substring) > lineWidth);
    textOffset = i;
    break;
   }

   // textOffset keeps the end of the last word that still fit, so a word that overflows starts the
   // next line.
   if (wordWidth <= lineWidth) { textOffset = i; }

   // Stop when the line is full, the text ends or a line break follows
   if ((wordWidth > lineWidth) || (i >= textLength) || (text.charAt(i) == '\n') || (text.charAt(i) == '\r')) { break; }
 
   i++;
  }

  if (textOffset >= textLength) { return textOffset; }

  return ++textOffset;
 }

 /**
  * Runs findLineEnd twice from offset 0: once to count lines so the array can be sized, then again
  * to copy each line out.
  */
 public final void layoutText(final String newText) {
  laying = true;
  lineWidth = getWidth() - 20;
  text = newText;
  int lineCount = 0;

  // Find total line count
  textOffset = 0;
  while (findLineEnd() > 0) { lineCount++; }

  lines = new char[lineCount][];

  // Find line end positions and store extracted lines
  int i = 0;
  String str = "";
  int lineStart = 0, lineEnd;
  textOffset = 0;
  while ((lineEnd = findLineEnd()) > 0) {
   str = text.substring(lineStart, lineEnd);
   // Newlines become spaces so the separator kept at a line's end draws as blank. Only the first
   // token found in a line is recorded.
   str = str.replace('\n',' ');
   if (str.indexOf("token_putto") >= 0) {
    putto = i;
   } else if (str.indexOf("token_fairy") >= 0) {
    fairy = i;
   } else if (str.indexOf("token_knight") >= 0) {
    knight = i;
   } else if (str.indexOf("token_s_wall") >= 0) {
    wall = i;
   } else if (str.indexOf("token_s_levi") >= 0) {
    levitate = i;
   } else if (str.indexOf("token_s_trap") >= 0) {
    trap = i;
   } else if (str.indexOf("token_s_heal") >= 0) {
    heal = i;
   } else if (str.indexOf("token_s_invu") >= 0) {
    invulnerable = i;
   } else if (str.indexOf("token_s_invi") >= 0) {
    invisible = i;
   }
   lines[i++] = str.toCharArray();
   lineStart = lineEnd;
  }
  laying = false;
 }
 
 public int wall = -1, levitate = -1, trap = -1, heal = -1, invulnerable = -1, invisible = -1;
 
 boolean showBackground = true;
 public Image background;
 
 /**
  * The fixed 208-pixel height sets the starting row and the scroll limits.
  */
 public final int getHeight() { return 208; }

}
