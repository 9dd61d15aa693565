import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: holds every text the screens show, starts the game and opens each screen. Screens
 * opened with a mode go back by ScrollCanvas's rule: 0 the game menu, 1 the stage introduction,
 * 2 the start menu, other values the game screen.
 */
public final class Application extends MIDlet implements CommandListener {

 // 18..25 are the menu entries and 36 the caption under a message; 14..17 and 26..35 are unused.
 public String[] texts = {
  "HELP\nLEFT and RIGHT walk round the land, UP jumps. Reach the goal to clear the stage.\nKeep away from them:\ntoken_putto\ntoken_fairy\ntoken_knight\n1 and 3 choose a spell, FIRE casts it once its gauge is full:\ntoken_s_wall\nWall: no harm while it stands.\ntoken_s_levi\nLevitate: float where you are.\ntoken_s_trap\nTrap: foes stand still.\ntoken_s_heal\nHeal: full health.\ntoken_s_invu\nInvulnerable: no harm.\ntoken_s_invi\nInvisible: no harm.\n* or # opens the menu.",
  "CREDITS\nGame, code and art by the developers.\nThank you for playing!",
  "BEST SCORES",
  "Difficulty", "easy", "normal", "hard",
  "Scroll buffer", "on", "off",
  "Stage",
  "STAGE 1\nWalk round the land to the goal. Jump what blocks the way and keep away from the putto.",
  "STAGE 2\nThe goal lies far away. Jump the shot and keep away from the fairy.",
  "Back",
  "", "", "", "",
  "New game", "Continue", "Help", "Scores", "Options", "Credits", "Levels", "Exit",
  "", "", "", "", "", "", "", "", "", "",
  "Press any key"
 };

 public Display display;
 public MenuCanvas textScreen;
 public static boolean lowMemory = false;
 GameWorld game;

 // The stage Levels chose; a new game starts there.
 int level = 0;
 // The return mode of the options or levels screen on show.
 int mode = 0;
 Form options;
 ChoiceGroup difficulty, buffer;
 List levels;
 final Command back = new Command(texts[13],Command.BACK,1);

 public void startApp() throws MIDletStateChangeException {
  if (game != null) {
   // Resumed after pauseApp: play goes on if the game screen is up.
   game.setActive(display.getCurrent() == game.canvas);
   return;
  }
  display = Display.getDisplay(this);
  textScreen = new MenuCanvas(this);
  display.setCurrent(textScreen);
  try { Sprites.load(); } catch (final IOException e) { throw new MIDletStateChangeException(e.toString()); }
  game = new GameWorld(this);
  final int[] settings = load("options",new int[] {GameWorld.healthLevel,game.renderer.bufferColumns});
  GameWorld.healthLevel = settings[0];
  // The scroll buffer is dropped when it is turned off or free memory is short.
  lowMemory = Runtime.getRuntime().freeMemory() < 200000;
  if ((lowMemory == true) || (settings[1] == 0)) { game.renderer.resetBuffer(0); }
  textScreen.setMenuShown(true);
 }

 public void pauseApp() {
  game.setActive(false);
 }

 public void destroyApp(final boolean unconditional) {
  game.stop();
  notifyDestroyed();
 }

 public void startGame() {
  game.newGame(level);
 }

 /**
  * Shows the game screen; resume closes its menu so play goes on.
  */
 public void showCanvas(final boolean resume) {
  if (resume == true) { game.showMenu = false; }
  display.setCurrent(game.canvas);
 }

 public void showMenu() {
  game.showMenu = true;
  display.setCurrent(game.canvas);
 }

 public void showHelp(final int mode) {
  showText(texts[0],mode);
 }

 /**
  * Credits go back to the start menu when opened from it, else to the game menu.
  */
 public void showCredits() {
  if (display.getCurrent() == textScreen) { showText(texts[1],2); } else { showText(texts[1],0); }
 }

 public void showScores(final int mode) {
  final int[] best = load("scores",new int[5]);
  String text = texts[2];
  for (int i = 0; i < best.length; i++) {
   if (best[i] > 0) { text = text + "\n" + (i + 1) + ". " + best[i]; }
  }
  showText(text,mode);
 }

 public void showOptions(final int mode) {
  this.mode = mode;
  difficulty = new ChoiceGroup(texts[3],Choice.EXCLUSIVE,new String[] {texts[4],texts[5],texts[6]},null);
  difficulty.setSelectedIndex(GameWorld.healthLevel,true);
  buffer = new ChoiceGroup(texts[7],Choice.EXCLUSIVE,new String[] {texts[8],texts[9]},null);
  if (game.renderer.bufferColumns > 0) { buffer.setSelectedIndex(0,true); } else { buffer.setSelectedIndex(1,true); }
  options = new Form(texts[22],new Item[] {difficulty,buffer});
  options.addCommand(back);
  options.setCommandListener(this);
  display.setCurrent(options);
 }

 /**
  * Lists the stages reached so far; choosing one starts a game there.
  */
 public void showLevels(final int mode) {
  this.mode = mode;
  levels = new List(texts[24],Choice.IMPLICIT);
  for (int i = 0; i <= load("levels",new int[1])[0]; i++) { levels.append(texts[10] + " " + (i + 1),null); }
  levels.addCommand(back);
  levels.setCommandListener(this);
  display.setCurrent(levels);
 }

 public void commandAction(final Command c,final Displayable d) {
  if (c == List.SELECT_COMMAND) {
   level = levels.getSelectedIndex();
   startGame();
   return;
  }
  if (d == options) {
   GameWorld.healthLevel = difficulty.getSelectedIndex();
   if (buffer.getSelectedIndex() == 0) { game.renderer.resetBuffer(5); } else { game.renderer.resetBuffer(0); }
   save("options",new int[] {GameWorld.healthLevel,game.renderer.bufferColumns});
  }
  if (mode == 0) {
   showMenu();
  } else if (mode == 1) {
   display.setCurrent(game.infoCanvas);
  } else if (mode == 2) {
   display.setCurrent(textScreen);
  } else {
   showCanvas(true);
  }
 }

 /**
  * Keeps a game's score among the five best.
  */
 void keepScore(int score) {
  final int[] best = load("scores",new int[5]);
  // A place takes the score if it beats the one held there, which then moves down.
  for (int i = 0; i < best.length; i++) {
   if (score > best[i]) {
    final int held = best[i];
    best[i] = score;
    score = held;
   }
  }
  save("scores",best);
 }

 /**
  * Makes a stage one that Levels offers.
  */
 void unlock(final int stage) {
  if (stage > load("levels",new int[1])[0]) { save("levels",new int[] {stage}); }
 }

 private void showText(final String text,final int mode) {
  final ScrollCanvas screen = new ScrollCanvas(this,game,text,true,mode);
  display.setCurrent(screen);
  screen.startScrolling();
 }

 /**
  * Reads the ints kept in a record store into values; they stay as given if none are kept.
  */
 static int[] load(final String name,final int[] values) {
  try {
   final RecordStore store = RecordStore.openRecordStore(name,true);
   if (store.getNumRecords() > 0) {
    final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    for (int i = 0; i < values.length; i++) { values[i] = in.readInt(); }
   }
   store.closeRecordStore();
  } catch (final Exception e) {}
  return values;
 }

 static void save(final String name,final int[] values) {
  try {
   final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
   final DataOutputStream out = new DataOutputStream(bytes);
   for (int i = 0; i < values.length; i++) { out.writeInt(values[i]); }
   final RecordStore store = RecordStore.openRecordStore(name,true);
   if (store.getNumRecords() > 0) {
    store.setRecord(1,bytes.toByteArray(),0,bytes.size());
   } else {
    store.addRecord(bytes.toByteArray(),0,bytes.size());
   }
   store.closeRecordStore();
  } catch (final Exception e) {}
 }

}
