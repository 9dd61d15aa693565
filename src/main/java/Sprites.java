import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The images the screens draw from. load fills these and GameRenderer's images; it must run
 * before the first render.
 */
public final class Sprites {

 public static Image spriteSheet, puttoImage, fairyImage, knightImage;

 public static void load() throws IOException {
  // spriteSheet and GameRenderer.spriteImage are one image: both are read with the same
  // spriteBounds cells and spell icons.
  spriteSheet = Image.createImage("/sprites.png");
  puttoImage = Image.createImage("/putto.png");
  fairyImage = Image.createImage("/fairy.png");
  knightImage = Image.createImage("/knight.png");
  GameRenderer.spriteImage = spriteSheet;
  GameRenderer.playerImage = Image.createImage("/player.png");
  GameRenderer.effectImage = Image.createImage("/effects.png");
  GameRenderer.walkerImage = Image.createImage("/walker.png");
  GameRenderer.enemyImage = Image.createImage("/enemy.png");
  GameRenderer.tileImage = Image.createImage("/tiles.png");
  GameRenderer.hudImage = Image.createImage("/hud.png");
  GameRenderer.hudBackground = Image.createImage("/hudback.png");
  GameRenderer.healthBarFull = Image.createImage("/barfull.png");
  GameRenderer.healthBarLow = Image.createImage("/barlow.png");
 }

}
