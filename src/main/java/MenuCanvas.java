/*
 * Draws a full-screen main menu of seven labels over a centred background image, and turns up,
 * down and fire keys into a moving highlight and a call on the application. paint always clears
 * the screen and draws the image, but it draws the labels only while menuShown is set. keyPressed
 * ignores every key until setMenuShown(true), which also forces an immediate repaint. The
 * highlighted index lives in selection, which drawMenu and keyPressed share.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas {

 public Application app;

 public MenuCanvas(final Application app) {
  this.app = app;
  // A missing or unreadable image leaves background null, and paint then shows only the filled
  // rectangle.
  try { background = Image.createImage("/s.jpg"); } catch (final Throwable e) {}
 }

 public final void paint(final Graphics g) {
  // Fills with the Graphics object's current colour, covering whatever the previous frame left.
  g.fillRect(0,0,getWidth(),getHeight());
  if (background != null) { g.drawImage(background,(getWidth() / 2),(getHeight() / 2),g.HCENTER | g.VCENTER); }
  if (menuShown == true) { drawMenu(g); }
 }
 
 /**
  * Each label is drawn in three layers: black one pixel right and down as a shadow, yellow on top,
  * then the selected label again in red so that only it changes colour. Labels are app.texts 18
  * and 20 to 25, set 25 pixels apart.
  */
 private void drawMenu(final Graphics g) {
  g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));

  g.setColor(0);
  g.drawString(app.texts[18],getWidth() / 2 + 1,21,g.HCENTER|g.TOP);
  g.drawString(app.texts[20],getWidth() / 2 + 1,46,g.HCENTER|g.TOP);
  g.drawString(app.texts[21],getWidth() / 2 + 1,71,g.HCENTER|g.TOP);
  g.drawString(app.texts[22],getWidth() / 2 + 1,96,g.HCENTER|g.TOP);
  g.drawString(app.texts[23],getWidth() / 2 + 1,121,g.HCENTER|g.TOP);
  g.drawString(app.texts[24],getWidth() / 2 + 1,146,g.HCENTER|g.TOP);
  g.drawString(app.texts[25],getWidth() / 2 + 1,171, g.HCENTER|g.TOP);

  g.setColor(0x00FFFF00);
  g.drawString(app.texts[18],getWidth() / 2,20,g.HCENTER|g.TOP);
  g.drawString(app.texts[20],getWidth() / 2,45,g.HCENTER|g.TOP);
  g.drawString(app.texts[21],getWidth() / 2,70,g.HCENTER|g.TOP);
  g.drawString(app.texts[22],getWidth() / 2,95,g.HCENTER|g.TOP);
  g.drawString(app.texts[23],getWidth() / 2,120,g.HCENTER|g.TOP);
  g.drawString(app.texts[24],getWidth() / 2,145,g.HCENTER|g.TOP);
  g.drawString(app.texts[25],getWidth() / 2,170, g.HCENTER|g.TOP);  
  g.setColor(0x00FF0000);
  switch(selection) {
   case 0: {
    g.drawString(app.texts[18],getWidth() / 2,20,g.HCENTER|g.TOP);
    break;
   }
   case 1: {
    g.drawString(app.texts[20],getWidth() / 2,45,g.HCENTER|g.TOP);
    break;
   }
   case 2: {
    g.drawString(app.texts[21],getWidth() / 2,70,g.HCENTER|g.TOP);
    break;
   }
   case 3: {
    g.drawString(app.texts[22],getWidth() / 2,95,g.HCENTER|g.TOP);
    break;
   }
   case 4: {
    g.drawString(app.texts[23],getWidth() / 2,120,g.HCENTER|g.TOP);
    break;
   }
   case 5: {
    g.drawString(app.texts[24],getWidth() / 2,145, g.HCENTER|g.TOP);
    break;
   }
   case 6: {
    g.drawString(app.texts[25],getWidth() / 2,170, g.HCENTER|g.TOP);
    break;
   }
  }
 }
 
 private int selection = 0;
 
 public final void keyPressed(final int key) {
  final int gameAction = getGameAction(key);
  
  if (menuShown == true) {
   if (gameAction == DOWN) {
    selection++;
    // Wraps around: down on the last entry (6) returns to 0, and up on entry 0 goes to 6.
    if (selection >= 7) {selection = 0;}
   } else if (gameAction == UP) {
    selection--;
    if (selection < 0) {selection = 6;}
   } else if (gameAction == FIRE) {
    switch(selection) {
     case 0: {
      // Drops the background before the game starts so the image can be reclaimed; paint skips it
      // once it is null.
      releaseBackground();
      app.startGame();
      break;
     }
     case 1: {
      app.showHelp(2);
      break;
     }
     case 2: {
      app.showScores(2);
      break;
     }
     case 3: {
      app.showOptions(2);
      break;
     }
     case 4: {
      app.showCredits();
      break;
     }
     case 5: {
      app.showLevels(2);
      break;
     }
     case 6: {
      app.destroyApp(false);
      break;
     }
    }
   }
   // Repaints after every key while the menu is shown, even keys that changed nothing.
   repaint();
   serviceRepaints();
  }
 
 }
 
 private void releaseBackground() {
  background = null;
  System.gc();
 }
 
 private boolean menuShown = false;

 public final void setMenuShown(final boolean menuShown) {
  this.menuShown = menuShown;
  repaint();
  serviceRepaints();
 }

 public final boolean isMenuShown() { return menuShown; }

 public Image background;

}
