/*
 * Paints each game frame by passing the Graphics to game.renderer and then layering screen effects
 * over it, and records held keys as bits in keyState for other code to read. Overlays go in a
 * fixed order, so each later one covers the earlier ones: low-memory notice, a six-pixel stripe
 * grid, a black fill, the title image, the in-game menu, then a centred message box. The stripe,
 * fill and box flags are public fields set from outside, and any key press clears all three box
 * flags. showNotify and hideNotify switch the game active or inactive as the canvas is shown or
 * hidden.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OverlayCanvas extends FullCanvas {

 public Application app;
 public GameWorld game;
 /**
  * Holds the last Graphics passed to paint, and keeps it after paint returns.
  */
 public Graphics g = null;
 public Image titleImage;

 public OverlayCanvas(final Application app,final GameWorld game) {
  
  this.app = app;
  this.game = game;
  try { titleImage = Image.createImage("/g.png"); } catch (final Throwable t) {}

 }

 /**
  * Reports a fixed height of 208 pixels whatever the screen size, so every centred overlay and the
  * stripe grid use that height.
  */
 public final int getHeight() { return 208; }
 
 public final void paint(final Graphics g) {
  this.g = g;
  game.renderer.render(g);
  // Resets the clip to the whole canvas, since the renderer may have left a narrower one.
  g.setClip(0,0,getWidth(),getHeight());
  if (Application.lowMemory == true) {
   g.setColor(0x00FFFFFF);
   g.drawString("LOW MEMORY",getWidth()/2,getHeight()/2,g.HCENTER|g.TOP);
  }
  // Each flag stripeN draws the lines at offset N within every 6-pixel cell, both vertically and
  // horizontally. With stripe0 and stripe3 set, lines fall at 0, 3, 6, 9 and so on, and with all
  // six set every row and column turns black.
  if ((stripe0 == true) || (stripe1 == true) || (stripe2 == true) || (stripe3 == true) || (stripe4 == true) || (stripe5 == true)) {
   g.setColor(0);
   for (int x = 0; x < getWidth(); x = x + 6) {
    if (stripe0 == true) { g.drawLine(x,0,x,getHeight()); }
    if (stripe1 == true) { g.drawLine(x + 1,0,x + 1,getHeight()); }
    if (stripe2 == true) { g.drawLine(x + 2,0,x + 2,getHeight()); }
    if (stripe3 == true) { g.drawLine(x + 3,0,x + 3,getHeight()); }
    if (stripe4 == true) { g.drawLine(x + 4,0,x + 4,getHeight()); }
    if (stripe5 == true) { g.drawLine(x + 5,0,x + 5,getHeight()); }
   }
   for (int y = 0; y < getHeight(); y = y + 6) {
    if (stripe0 == true) { g.drawLine(0,y,getWidth(),y); }
    if (stripe1 == true) { g.drawLine(0,y + 1,getWidth(),y + 1); }
    if (stripe2 == true) { g.drawLine(0,y + 2,getWidth(),y + 2); }
    if (stripe3 == true) { g.drawLine(0,y + 3,getWidth(),y + 3); }
    if (stripe4 == true) { g.drawLine(0,y + 4,getWidth(),y + 4); }
    if (stripe5 == true) { g.drawLine(0,y + 5,getWidth(),y + 5); }
   }
  }
  // Drawn after the stripes, so it hides both them and the rendered scene, leaving the title and
  // menu on black.
  if (fillBackground == true) {g.setColor(0x00000000);g.fillRect(0,0,getWidth(),getHeight());}
  if (game.showTitle == true) {
   g.setClip(0,0,getWidth(),getHeight());
   g.drawImage(titleImage,(getWidth() / 2),(getHeight()/2),g.HCENTER | g.VCENTER);
  }
  if (game.showMenu == true) {
   g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));

   g.setColor(0);
   // The first label is text 18 while the title is shown and text 19 otherwise. The rest follow
   // the same layering as MenuCanvas: shadow, light yellow, then the entry at game.selection in
   // red.
   if (game.showTitle == true) {
    g.drawString(app.texts[18],getWidth() / 2 + 1,21,g.HCENTER|g.TOP);
   } else {
    g.drawString(app.texts[19],getWidth() / 2 + 1,21,g.HCENTER|g.TOP);
   }

   g.drawString(app.texts[20],getWidth() / 2 + 1,46,g.HCENTER|g.TOP);
   g.drawString(app.texts[21],getWidth() / 2 + 1,71,g.HCENTER|g.TOP);
   g.drawString(app.texts[22],getWidth() / 2 + 1,96,g.HCENTER|g.TOP);
   g.drawString(app.texts[23],getWidth() / 2 + 1,121,g.HCENTER|g.TOP);
   g.drawString(app.texts[24],getWidth() / 2 + 1,146,g.HCENTER|g.TOP);
   g.drawString(app.texts[25],getWidth() / 2 + 1,171,g.HCENTER|g.TOP);
   
   g.setColor(0x00FFFF77);
   
   if (game.showTitle == true) {
    g.drawString(app.texts[18],getWidth() / 2,20,g.HCENTER|g.TOP);
   } else {
    g.drawString(app.texts[19],getWidth() / 2,20,g.HCENTER|g.TOP);
   }

   g.drawString(app.texts[20],getWidth() / 2,45,g.HCENTER|g.TOP);
   g.drawString(app.texts[21],getWidth() / 2,70,g.HCENTER|g.TOP);
   g.drawString(app.texts[22],getWidth() / 2,95,g.HCENTER|g.TOP);
   g.drawString(app.texts[23],getWidth() / 2,120,g.HCENTER|g.TOP);
   g.drawString(app.texts[24],getWidth() / 2,145,g.HCENTER|g.TOP);
   g.drawString(app.texts[25],getWidth() / 2,170,g.HCENTER|g.TOP);
   g.setColor(0x00FF0000);
   switch(game.selection) {
    case 0: {
     if (game.showTitle == true) {
      g.drawString(app.texts[18],getWidth() / 2,20,g.HCENTER|g.TOP);
     } else {
      g.drawString(app.texts[19],getWidth() / 2,20,g.HCENTER|g.TOP);
     }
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
     g.drawString(app.texts[24],getWidth() / 2,145,g.HCENTER|g.TOP);
     break;
    }
    case 6: {
     g.drawString(app.texts[25],getWidth() / 2,170,g.HCENTER|g.TOP);
     break;
    }
   }
  }
  if ((showMessage == true) || (showAlert == true) || (showWarning == true)) {
   // Sprite cell 15 is the default box, 43 is used for an alert and 44 for a warning; alert wins
   // when both are set.
   int cell = 15;
   if (showAlert == true) {
    cell = 43;
   } else {
    if (showWarning == true) {
     cell = 44;
    }  
   }
   // spriteBounds rows hold left, top, right and bottom, so the differences give the cell's width
   // and height.
   int width = game.renderer.spriteBounds[cell][2]-game.renderer.spriteBounds[cell][0];
   int height = game.renderer.spriteBounds[cell][3]-game.renderer.spriteBounds[cell][1];
   // Clips to a rectangle of the cell's size centred on the canvas, then draws the whole sheet
   // shifted by the cell's left and top so only that cell shows; anchor 20 is TOP | LEFT. For a
   // cell 40 pixels high, the box top is (208 - 40) / 2 = 84 and the caption below it starts at
   // (208 + 40) / 2 + 10 = 134.
   g.setClip((getWidth()-width)/2,(getHeight()-height)/2,width,height);
   g.drawImage(Sprites.spriteSheet,(getWidth()-width)/2-game.renderer.spriteBounds[cell][0],(getHeight()-height)/2-game.renderer.spriteBounds[cell][1],20);
   g.setClip(0,0,getWidth(),getHeight());
   g.setColor(0x00FFFFFF);
   g.drawString(app.texts[36],getWidth()/2,(getHeight()+height)/2+10,g.HCENTER |g.TOP);
  }
 }

 public int keyState = 0;
 
 public final void keyPressed(final int key) {
  // Any key first dismisses an open box, and the same press still sets its key bits below.
  if ((showMessage == true) || (showAlert == true) || (showWarning == true)) {
   showMessage = false;
   showAlert = false;
   showWarning = false;
  }
  final int gameAction = getGameAction(key);

  // Bit 32 marks any key that is neither a direction nor fire nor a digit, star or pound key, and
  // also keys -6 and -7.
  if ((gameAction != UP) && (gameAction != LEFT) && (gameAction != RIGHT) && (gameAction != DOWN) && (gameAction != FIRE) && (key != Canvas.KEY_NUM1) && (key != Canvas.KEY_NUM2) && (key != Canvas.KEY_NUM3) && (key != Canvas.KEY_NUM4) && (key != Canvas.KEY_NUM5) && (key != Canvas.KEY_NUM6) && (key != Canvas.KEY_NUM7) && (key != Canvas.KEY_NUM8) && (key != Canvas.KEY_NUM9) && (key != Canvas.KEY_NUM0) && (key != Canvas.KEY_POUND) && (key != Canvas.KEY_STAR)) {keyState = keyState | 32;}
  
  if ((key == -6) || (key == -7)) {keyState = keyState | 32;}

  // Bit layout: down 1, fire 2, key 1 4, key 3 8, star or pound 16, other keys 32, left 64, right
  // 128, up 256, key 0 512. Digits other than 1, 3 and 0 set a bit only through the game action
  // the device maps to them.
  if (gameAction == UP) {keyState = keyState | 256;}
  
  if (gameAction == LEFT) {keyState = keyState | 64;}
  
  if (gameAction == DOWN) {keyState = keyState | 1;}
  
  if (gameAction == RIGHT) {keyState = keyState | 128;}
  
  switch(gameAction) {
   case FIRE: {
    keyState = keyState | 2;
    break;
   }
  }

  if (key == Canvas.KEY_NUM1) {
   keyState = keyState | 4;
  }
  
  if (key == Canvas.KEY_NUM3) {
   keyState = keyState | 8;
  }
  
  switch(key) {
   case Canvas.KEY_STAR: {
    keyState = keyState | 16;
    break;
   }
   case Canvas.KEY_NUM0: {
    keyState = keyState | 512;
    break;
   }
   case Canvas.KEY_POUND: {
    keyState = keyState | 16;
    break;
   }
  }
 }

 public final void keyRepeated(final int key) {
  // Repeats re-run keyPressed, so holding a key keeps its bit set and keeps boxes dismissed.
  keyPressed(key);
 }
 
 public boolean stripe0 = false;
 public boolean stripe1 = false;
 public boolean stripe2 = false;
 public boolean stripe3 = false;
 public boolean stripe4 = false;
 public boolean stripe5 = false;
 
 /**
  * The three box flags are tested together: setting any one shows the box, whose caption is text
  * 36.
  */
 public boolean showMessage = false;
 public boolean showAlert = false;
 public boolean showWarning = false;
 public boolean fillBackground = false;
 
 public final void keyReleased(int key) {
  // Clears only the bits keyPressed set for this key. Star and pound share bit 16, so releasing
  // either one clears it.
  if ((key == -6) || (key == -7)) {keyState = keyState & (~32);}
  switch(getGameAction(key)) {
   case UP: {
    keyState = keyState & (~256);
    break;
   }
   case LEFT: {
    keyState = keyState & (~64);
    break;
   }
   case RIGHT: {
    keyState = keyState & (~128);
    break;
   }
   case DOWN: {
    keyState = keyState & (~1);
    break;
   }
   case FIRE: {
    keyState = keyState & (~2);
    break;
   }
  }
  switch(key) {
   case Canvas.KEY_NUM1: {
    keyState = keyState & (~4);
    break;
   }
   case Canvas.KEY_NUM3: {
    keyState = keyState & (~8);
    break;
   }
   case Canvas.KEY_STAR: {
    keyState = keyState & (~16);
    break;
   }
   case Canvas.KEY_NUM0: {
    keyState = keyState & (~512);
    break;
   }
   case Canvas.KEY_POUND: {
    keyState = keyState & (~16);
    break;
   }
  }
 }

 public final void showNotify() { game.setActive(true); }

 public final void hideNotify() { game.setActive(false); }

}
