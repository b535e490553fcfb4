/*
 * Runs a small catching game on a 128 by 128 full-screen canvas. A worker thread calls updateState
 * about 15 times a second; it advances a state machine keyed by the int state and then repaints,
 * and paint draws whichever screen that state selects. Moves between screens go through a black
 * wipe: a handler sets nextState and a positive transition, and updateState applies the side
 * effects of the target once the screen is fully covered. In play, an enemy throws 50 queued
 * objects upward and they fall back down; the cat catches them when they overlap its sprite, and
 * caught items send point sprites flying to the score. Positions are fixed point with 10
 * fractional bits, and object slots live in four int tables. A RecordStore keeps the chosen
 * language, a score table of up to five rows and one saved game.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Every game field except hasSave, savedPending, code and pendingScore is static, so the thread,
 * the key callbacks and paint all read and write the same data without locking. Key handlers only
 * store lastKey and gameAction, and updateState consumes them.
 */
class CatCanvas extends FullCanvas implements Runnable
{
	static main midlet;
	/**
	 * images holds every sprite at a fixed index, for example 31 to 39 and 44 for the cat, 40 to
	 * 43 for the enemy, 27 to 30 for the arrows and 51 for a per-screen picture loaded on demand.
	 * flippedImages holds mirrored copies indexed by frame minus 31.
	 */
	static Image images[], flippedImages[];
	/**
	 * lastKey keeps the raw key code and gameAction its mapped action until the key is released or
	 * a handler clears them. state selects the screen for both updateState and paint, nextState is
	 * the screen a running wipe leads to, and menuIndex is the title menu entry.
	 */
	static int lastKey, gameAction, state, menuIndex, nextState, score = 0;
	static boolean soundOn = true;
	//object state arrays
	static int playerState[], enemyState[];
	/**
	 * Each object table has one 12-int row per slot, in the layout that spawn fills: [0] is -1 for
	 * a free slot and 1 for an active one. hazardsA, hazardsB and projectiles have 15 rows and
	 * effects has 30. playerState and enemyState share the frame, x, y, anchor and flip fields [1]
	 * to [5].
	 */
	static int hazardsA[][], hazardsB[][], projectiles[][], effects[][];
	/**
	 * shakeX and shakeY offset the score display in fixed point and decay toward zero by 1024 per
	 * frame. maxObjects sizes the object tables.
	 */
	static int shakeX, shakeY, maxObjects = 15;
	/**
	 * The sizes are fixed point, taken from the cat images in initGame and used by hitTest and the
	 * screen-edge clamps. velX and velY are the outputs of computeVelocity.
	 */
	static int catWidth, catHeight, targetWidth, velX, velY;
	static BitmapFont font;
	static Random random;
	public static Thread thread;
	/**
	 * These are shared scratch values. cursor and phase serve as the language cursor, the fade
	 * brightness and step, and the text scroll top and bottom, and they are also temporaries in
	 * throwObject and in the bubble ring, so each state sets them before relying on them. wipe is
	 * the height in pixels of each black bar, and transition is its signed step per frame.
	 */
	static int cursor, phase, subTick, shotSpeed,
			   textX, cursorPos, charIndex, returnToMenu,
			   wipe, transition;
	/**
	 * names and scores are parallel lists kept in descending score order. nameBuffer is the
	 * eight-character name being edited, and it keeps the last name entered.
	 */
	static Vector names, scores;
	static StringBuffer nameBuffer;
	static String langNames[];
	public static RecordStore store;
	static int frameCount;
	/**
	 * level counts from 0. progress is the points earned in the current level, and progressGoal is
	 * the total of the level's positive items without the double bonus. spawnsLeft counts the
	 * unthrown queue entries and becomes -1 once the last one is thrown. The three timers count
	 * frames.
	 */
	static int level, progress, progressGoal, spawnsLeft, slowTimer,
			   doubleTimer, alertTimer, fps = 15;
	/**
	 * fps is declared above, so it is already 15 here and the frame period is 1000 / 15 = 66 ms.
	 */
	static int framePeriod = 1000 / fps;
	/**
	 * Each sound has one player, and all are realized in the constructor; playMusic switches
	 * between them.
	 */
	static Player titleMusic, tenPointsMusic, doubleMusic, winMusic, loseMusic, slowMusic, hitSound;
	/**
	 * hasSave means a game can be continued from the menu, and saveRecords writes it to record 3.
	 * savedPending means that game came from the store, so its level must be rebuilt before play.
	 */
	boolean hasSave = false, savedPending = false;
	static String texts[];
	/**
	 * code caches the high score code, so it is computed only once per visit to screen 401.
	 */
	String code;
	/**
	 * pendingScore is the score waiting for a place in the table, or -1 when there is none. It is
	 * set when a level is cleared, or loaded with a saved game.
	 */
	int pendingScore = -1;
	/**
	 * waveX and waveY are paired fixed-point offsets that trace a loop of about 21 pixels around
	 * an owner: index 0 lies above it, 9 to its left, 18 below it and 27 to its right. Six bubbles
	 * started 6 entries apart are spread evenly over the 36 entries.
	 */
	static final int waveX[] = {
		0, -4096, -8192, -11264, -14336, -16384, -18432, -20480, -21504, -21504, 
		-21504, -20480, -18432, -16384, -14336, -11264, -8192, -4096, 0, 3072, 
		7168, 10240, 13312, 15360, 17408, 19456, 20480, 20480, 20480, 19456, 
		17408, 15360, 13312, 10240, 7168, 3072
	};
	static final int waveY[] = {
		-21504, -21504, -20480, -18432, -16384, -14336, -11264, -8192, -4096, 0, 
		3072, 7168, 10240, 13312, 15360, 17408, 19456, 20480, 20480, 20480, 
		19456, 17408, 15360, 13312, 10240, 7168, 3072, 0, -4096, -8192, 
		-11264, -14336, -16384, -18432, -20480, -21504
	};
	/**
	 * Holds the type codes 0 to 6 of the objects thrown in the current level. throwObject takes
	 * them from the end toward index 0.
	 */
	static byte spawnQueue[] = new byte[50];
	/**
	 * Scratch int shared by paint, throwObject and the name screen. Each use assigns it before
	 * reading it.
	 */
	static int __temp;

	/**
	 * The order matters here: the font must exist before loadRecords, because loading a language
	 * wraps texts using font widths. initGame also loads all sprites before the first frame.
	 */
	public CatCanvas(main midlet)
	{
		this.midlet = midlet;
		random = new Random();
		font = new BitmapFont("/font.cf", -1, 0, -1);
		names = new Vector();
		scores = new Vector();
		nameBuffer = new StringBuffer("AAAAAAAA");
		initGame();
		try {
			// Each player is created from a MIDI resource, realized so its VolumeControl can be
			// read, and set to 50 on that control's 0 to 100 scale. All seven share one try block,
			// so a failure stops the setup of the players after it.
			titleMusic = Manager.createPlayer(getClass().getResourceAsStream("/s0.MID"), "audio/midi");
			titleMusic.realize();
			((VolumeControl)titleMusic.getControl("VolumeControl")).setLevel(50);
			tenPointsMusic = Manager.createPlayer(getClass().getResourceAsStream("/s1.MID"), "audio/midi");
			tenPointsMusic.realize();
			((VolumeControl)tenPointsMusic.getControl("VolumeControl")).setLevel(50);
			doubleMusic = Manager.createPlayer(getClass().getResourceAsStream("/s2.MID"), "audio/midi");
			doubleMusic.realize();
			((VolumeControl)doubleMusic.getControl("VolumeControl")).setLevel(50);
			winMusic = Manager.createPlayer(getClass().getResourceAsStream("/s3.MID"), "audio/midi");
			winMusic.realize();
			((VolumeControl)winMusic.getControl("VolumeControl")).setLevel(50);
			loseMusic = Manager.createPlayer(getClass().getResourceAsStream("/s4.MID"), "audio/midi");
			loseMusic.realize();
			((VolumeControl)loseMusic.getControl("VolumeControl")).setLevel(50);
			slowMusic = Manager.createPlayer(getClass().getResourceAsStream("/s5.MID"), "audio/midi");
			slowMusic.realize();
			((VolumeControl)slowMusic.getControl("VolumeControl")).setLevel(50);
			hitSound = Manager.createPlayer(getClass().getResourceAsStream("/s6.MID"), "audio/midi");
			hitSound.realize();
			((VolumeControl)hitSound.getControl("VolumeControl")).setLevel(50);
		} catch (Exception e) {
		}
		// Picks the first screen: state 0 for the language choice on a new store, otherwise state
		// 1.
		loadRecords();
	}

	/**
	 * Starts the loop only once. run keeps going while thread refers to the running thread, so
	 * assigning another value to thread ends the loop after the current frame.
	 */
	public void startThread()
	{
		if(thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	//while playing, acts like a press of the pause soft key
	public void pauseGame()
	{
		// Only the playing screen reacts. On its next frame, updateState sees lastKey -7 and goes
		// to the menu, keeping the game for continuing.
		if(state == 200)
			lastKey = -7;
	}

	/**
	 * Reads LANG<lang>.JUTF, which holds a name string followed by 31 strings in a fixed order
	 * that the screens index directly. A read error is swallowed, and the entries after it stay
	 * null.
	 */
	void loadLanguage(int lang) {
		// The last four entries have set roles: texts[27] is the character set for name entry, 28
		// is the high score code text, 29 the instructions and 30 the about text.
		texts = new String[30+1];
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(getClass().getResourceAsStream("/LANG" + lang + ".JUTF"));
			dis.readUTF(); //language name
			for(int i = 0; i < texts.length; i++)
				texts[i] = dis.readUTF();
		} catch(Exception e) {
		} finally {
			try {
				dis.close();
			} catch(Exception e) {}
		}
		// The long texts are word wrapped once, here, to 118 pixels with '|' line ends, the format
		// drawWrapped expects.
		texts[texts.length-1] = wrapText(texts[texts.length-1], 118, '|');
		texts[texts.length-2] = wrapText(texts[texts.length-2], 118, '|');
		texts[texts.length-3] = wrapText(texts[texts.length-3], 118, '|');
		texts[17] = wrapText(texts[17], 118, '|');
	}

	//load the record data if it's available
	void loadRecords() {
		try {
			// With create set to true, a first run makes a new empty store, which the record count
			// below detects.
			store = RecordStore.openRecordStore("CatsInLove", true);
			// A new store has no records, so the game asks for a language. The three records are
			// added when the choice is made in state 0.
			if(store.getNumRecords() < 1) {
				//language selection
				//load a list of supported languages
				Vector langs = new Vector();
				DataInputStream dis = null;
				try {
					// Reads only the first string of each LANG file, counting up from 0 until a
					// file cannot be read. The exception that ends this loop is the normal way
					// out.
					for(int i = 0; ; i++) {
						dis = new DataInputStream(getClass().getResourceAsStream("/LANG" + i + ".JUTF"));
						langs.addElement(dis.readUTF()); //just read first element
						dis.close();
						dis = null;
					}
				} catch(Exception e) { //no more language files
					// The first unreadable file has been reached. The names found become the
					// language list, and five EMPTY rows with score 0 seed the table.
					langNames = new String[langs.size()];
					for(int i = 0; i < langs.size(); i++)
						langNames[i] = (String)langs.elementAt(i);
					langs.removeAllElements();
					// cursor is borrowed as the row count for the empty table and then set to 0 as
					// the language cursor.
					cursor = 5;
					state = 0;
					//empty score table
					for(int i = 0; i < cursor; i++) {
						names.addElement("EMPTY");
						scores.addElement(new Integer(0));
					}
					cursor = 0;
				}
			} else {
				//load language
				byte data[] = store.getRecord(1);
				// Record 1 holds the language index as one byte.
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				int lang = dis.readByte();
				loadLanguage(lang);
				dis.close();
				//set state so that language selection won't happen
				state = 1;
				cursor = 255; //alpha value
				byte sdata[];
				// getRecord returns null for a record with no data, which is how an empty table
				// and a missing save are stored.
				if((sdata = store.getRecord(2)) != null) {
					dis = new DataInputStream(new ByteArrayInputStream(sdata));
					try {
						// Record 2 is a run of name and score pairs with no count, so reading
						// stops at the end-of-data exception.
						while(true) {
							names.addElement(dis.readUTF());
							scores.addElement(new Integer(dis.readInt()));
						}
					} catch(Exception e) { //end of data
						dis.close();
					}
				}
				//in case of game save
				if((sdata = store.getRecord(3)) != null) {
					//get level
					dis = new DataInputStream(new ByteArrayInputStream(sdata));
					// Record 3 holds level, score and pendingScore as three ints written by
					// saveRecords, and that score already excludes the unfinished level's
					// progress. menuIndex 2 puts the menu on its continue entry.
					level = dis.readInt();
					//get score
					score = dis.readInt();
					//if there's a remaining pending score
					pendingScore = dis.readInt();
					hasSave = true;
					menuIndex = 2;
					savedPending = true;
				}
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Writes record 2 from the table and record 3 from the current game, or empty data to clear
	 * them, and then closes the store, so the store must be reopened before any later record
	 * access. Errors are swallowed.
	 */
	public void saveRecords() {
		try {
			if(names.size() != 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				for(int i = 0; i < names.size(); i++) {
					dos.writeUTF((String)names.elementAt(i));
					dos.writeInt(((Integer)scores.elementAt(i)).intValue());
				}
				dos.close();
				byte data[] = baos.toByteArray();
				store.setRecord(2, data, 0, data.length);
				baos.close();
			} else {
				store.setRecord(2, null, 0, 0);
			}
			if(hasSave) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(level);
				// Saving score minus progress stores the total from the start of this level,
				// because a loaded game replays the level from its start. For example, 230 points
				// with 40 earned in this level saves 190.
				dos.writeInt(score - progress);
				dos.writeInt(pendingScore);
				dos.close();
				byte data[] = baos.toByteArray();
				store.setRecord(3, data, 0, data.length);
				baos.close();
			} else {
				store.setRecord(3, null, 0, 0);
			}
			store.closeRecordStore();
		} catch(Exception e) {
		}
	}

	//abstracts keyboard scanning
	protected void keyPressed(int key)
	{
		// The soft keys -6 and -7 also count as FIRE, so screens that give them their own meaning
		// test lastKey before gameAction.
		if(key == -6 || key == -7) { //soft key
			gameAction = Canvas.FIRE;
		} else { //no soft key, real or virtual
			try { //getGameAction throws for invalid key codes
				gameAction = getGameAction(key);
			} catch(IllegalArgumentException e) {
				gameAction = 0;
			}
		}
		lastKey = key;
	}

	//resets directions. this is a must, or we run into problems like the player
	//not stopping.
	protected void keyReleased(int key)
	{
		// Any release clears both values. A held key therefore keeps its action active every
		// frame, and handlers call keyReleased(0) to make a press act only once.
		gameAction = 0;
		lastKey = 0;
	}

	//thread
	public void run()
	{
		Thread mythread = Thread.currentThread(); //get current thread
		try {
			Thread.sleep(200);
		} catch(Exception e) {
		}
		while(thread == mythread) //main thread
		{
			long start = System.currentTimeMillis();
			// An exception in one frame is dropped, and the loop continues with the next frame.
			try {
				updateState();
			} catch(Exception e) {
			}
			throttle(mythread, start);
		}
	}

	//updates any motions, etc that are not directly related to screen redraws. basically
	//all cpu stuff goes here
	public void updateState()
	{
		// frameCount drives the blink and animation rhythms, which test it with % or & masks.
		frameCount++;
		// A wipe closes while transition is positive: wipe grows by that step each frame until it
		// passes 64, when the two 64-pixel bars cover the screen. For example, from 0 with step 7
		// it goes 7, 14, ..., 63, and on the tenth frame 70 is capped to 64. Then the target's
		// side effects run, state changes, and the wipe opens at the same speed.
		if(transition != 0) {
			if(transition > 0) {
				wipe += transition;
				if(wipe > 64) {
					wipe = 64;
					//just wiped, reset state or reset level
					switch(nextState) {
						case 199: //reset game data
							// Starts a new game: the first call sets level to -1 and clears the
							// score, and the second builds level 0 and its queue.
							resetLevel(true);
							resetLevel(false);
							nextState = 200;
							playMusic(null, -1);
							break;
						case 200:
							playMusic(null, -1);
							break;
						case 201:
							// When coming back from name entry, the result screen is already
							// prepared, so its picture and music are not loaded or started again.
							if(state != 399) {
								pendingScore = score;
								state = 198;
								// Each of these cases switches to the plain 198 screen and forces
								// it to draw before the picture loads, so the black screen stays
								// up while loading. state is then set to nextState below.
								repaint(0, 0, 128, 128);
								serviceRepaints();
								loadImage(images, 51, "levc");
								playMusic(winMusic, 1);
							}
							break;//next level
						case 202:
							//not enough progress, game over
							state = 198;
							repaint(0, 0, 128, 128);
							serviceRepaints();
							loadImage(images, 51, "levnc");
							playMusic(loseMusic, 1);
							break;
						case 203:
							// Next level: drops the result picture and builds the following level.
							images[51] = null;
							resetLevel(false);
							nextState = 200;
							playMusic(null, -1);
							break;
						case 204:
							images[51] = null;
							// Retry: resetLevel increments level, so decreasing it first rebuilds
							// the same level, and that level's progress is taken off the score.
							level--;
							score -= progress;
							resetLevel(false);
							nextState = 200;
							playMusic(null, -1);
							break;
						case 10: //reset music
							// The title music restarts only when leaving a game in progress.
							if(state == 200)
								playMusic(titleMusic, -1);
							break;
						case 666: //transition to exit game
							state = 198;
							repaint(0, 0, 128, 128);
							serviceRepaints();
							loadImage(images, 51, "bye");
							break;
						case 667: //exit game
							saveRecords();
							midlet.destroyApp(false);
							break;
						case 400:
						case 800:
						case 500: //reset scroll position
							cursor = 25; //top of the text
							// phase starts at the bottom of the screen, so DOWN can scroll before
							// paint has measured the text.
							phase = 128;
							break;
						case 399: //reset cursors
							cursorPos = 0;
							charIndex = 0;
							break;
					}
					// The target screen becomes current while the screen is fully covered. For 199
					// the target is 200, because that case rewrote nextState.
					state = nextState;
					transition = -transition;
				}
			} else {
				wipe += transition;
				// The transition ends once the bars are gone, and setting state again keeps it on
				// the target.
				if(wipe <= 0) {
					state = nextState;
					transition = 0;
				}
			}
			// Input is discarded for the whole wipe, so a key held during it does not act on the
			// new screen.
			keyReleased(0);
		} else {
			switch(state)
			{
				case 0:
					// With a single language, no choice is shown; the first one is picked as if
					// FIRE had been pressed.
					if(langNames.length < 2) {
						cursor = 0;
						gameAction = Canvas.FIRE;
					}
					switch(gameAction) {
						case Canvas.UP:
							cursor--;
							if(cursor < 0)
								cursor = langNames.length - 1;
							break;
						case Canvas.DOWN:
							cursor++;
							if(cursor >= langNames.length)
								cursor = 0;
							break;
						case Canvas.FIRE:
							//set default language
							loadLanguage(cursor);
							// Record 1 holds the language, and two empty records follow so that
							// records 2 and 3 exist for the score table and the save, which
							// saveRecords later updates with setRecord.
							try {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								DataOutputStream dos = new DataOutputStream(baos);
								dos.writeByte(cursor);
								dos.close();
								byte data[] = baos.toByteArray();
								store.addRecord(data, 0, data.length);
								//create empty records for the score table and the saved game
								store.addRecord(null, 0, 0);
								store.addRecord(null, 0, 0);
							} catch(Exception e) {
							}
							// cursor 255 is the starting brightness for the fade in state 1, and
							// langNames is no longer needed.
							state = 1;
							cursor = 255;
							langNames = null;
							break;
					}
					gameAction = 0;
					lastKey = 0;
					break;
				case 1: //logo fade
					// The fade uses phase as its step and cursor as the gray level: 16 frames down
					// by 17 from 255 to black, 16 frames up to 255, 16 frames held, then down
					// again with a floor of 0.
					switch(phase) {
						case 0: //fade down to black
							cursor -= 17;
							if(++subTick == 16) {
								//reset cursor
								subTick = 0;
								cursor = 0;
								phase++;
							}
							break;
						case 1: //fade up until 255
							subTick++;
							cursor += 17;
							if(subTick == 16) {
								//reset cursor
								subTick = 0;
								cursor = 255;
								phase++;
							}
							break;
						case 2: //stall
							if(++subTick == 16) {
								phase++;
								subTick = 0;
							}
							break;
						case 3: //fade down until reaches zero
							subTick++;
							cursor -= 17;
							cursor = Math.max(0, cursor);
							// After 18 frames of the last step, the next logo replaces images[0].
							// The whole fade takes 66 frames, about 4.4 seconds at 15 frames per
							// second.
							if(subTick > 17) {
								loadImage(images, 0, "nicilogo");
								state++;
								subTick = 0;
							}
							break;
					}
					break;
				case 2:
					// This state blocks the game thread. It shows the logo loaded at the end of
					// the fade for 1.5 seconds, then draws the splash image at once and holds it
					// for 1 second.
					try {
						Thread.sleep(1500);
					} catch(Exception e) {}
					loadImage(images, 0, "splash");
					repaint(0, 0, 128, 128);
					serviceRepaints();
					try {
						Thread.sleep(1000);
					} catch(Exception e) {}
					playMusic(titleMusic, -1);
					state++;
					//set the position of the logo for next state
					cursorPos = 0;
					break;
				case 3:
					cursorPos += 2; //speed of upward motion
					// Ends the slide when the image's top edge is 4 pixels from the top of the
					// screen, the y the menu draws it at. For a 40-pixel image that happens after
					// 20 frames.
					if(64 - images[0].getHeight() / 2 - cursorPos <= 4)
						state = 10;
					break;
				case 10:
					// Entries 0, 2, 3, 5, 6, 7 and 8 have handlers here, and FIRE on most of them
					// starts a wipe to their screen.
					switch(menuIndex) {
						case 0: //start
							if(gameAction == Canvas.FIRE) {
								nextState = 199;
								transition = 7;
								//a new game drops the saved one
								hasSave = false;
								savedPending = false;
								keyReleased(0);
							}
							break;
						case 2: //continue
							if(gameAction == Canvas.FIRE) {
								nextState = 200;
								transition = 7;
								//a loaded save restarts its level
								if(savedPending) {
									level--;
									resetLevel(false);
									savedPending = false;
								}
								hasSave = false;
								menuIndex = 0;
								keyReleased(0);
							}
							break;
						case 3: //sound on/off
							if(gameAction == Canvas.FIRE) {
								soundOn = !soundOn;
								keyReleased(0);
								// playMusic silences everything first and starts the title music
								// only when sound is now on.
								playMusic(titleMusic, -1);
							}
							break;
						case 5: //high scores
							if(gameAction == Canvas.FIRE) {
								nextState = 400;
								transition = 7;
								gameAction = 0;
							}
							break;
						case 6: //instructions
							if(gameAction == Canvas.FIRE) {
								nextState = 500;
								gameAction = 0;
								transition = 7;
							}
							break;
						case 7: //about
							if(gameAction == Canvas.FIRE) {
								nextState = 800;
								gameAction = 0;
								transition = 7;
							}
							break;
						case 8: //exit
							if(gameAction == Canvas.FIRE) {
								gameAction = 0;
								nextState = 666;
								transition = 7;
							}
							break;
					}
					// Moving right or left skips entries 1 and 4, and skips 2 unless a save
					// exists. For example, moving right from 0 without a save lands on 3.
					if(gameAction == Canvas.RIGHT) {
						if(menuIndex == 8)
							menuIndex = 0;
						else
							menuIndex++;
						if(menuIndex == 1)
							menuIndex++;
						if(menuIndex == 2 && !hasSave)
							menuIndex++;
						if(menuIndex == 4)
							menuIndex++;
						keyReleased(0);
					}
					if(gameAction == Canvas.LEFT) {
						if(menuIndex == 0)
							menuIndex = 8;
						else
							menuIndex--;
						if(menuIndex == 4)
							menuIndex--;
						if(menuIndex == 2 && !hasSave)
							menuIndex--;
						if(menuIndex == 1)
							menuIndex--;
						keyReleased(0);
					}
					break;
				case 200: //playing
					// The right soft key pauses. The game is kept for the continue entry, which
					// resumes it in place because savedPending is false.
					if(lastKey == -7) {
						nextState = 10;
						menuIndex = 2;
						transition = 7;
						keyReleased(0);
						hasSave = true;
						break;
					}
					updateObjects();
					// Once the last object is thrown, the level ends only when all four object
					// tables are empty, so points still flying and bubbles still moving hold it
					// open.
					if(spawnsLeft == -1) { //last object spawned
						boolean complete = true;
						for(int o = 0; o < hazardsA.length; o++) {
							if(hazardsA[o][0] >= 0) {
								complete = false;
								break;
							}
						}
						if(complete) {
							for(int o = 0; o < hazardsB.length; o++) {
								if(hazardsB[o][0] >= 0) {
									complete = false;
									break;
								}
							}
						}
						if(complete) {
							for(int o = 0; o < projectiles.length; o++) {
								if(projectiles[o][0] >= 0) {
									complete = false;
									break;
								}
							}
						}
						if(complete) {
							for(int o = 0; o < effects.length; o++) {
								if(effects[o][0] >= 0) {
									complete = false;
									break;
								}
							}
						}
						if(complete) {
							//three quarters of the level's possible progress are needed to pass
							if(progress >= (progressGoal >> 1) + (progressGoal >> 2)) {
								nextState = 201;
								returnToMenu = 1;
							} else {
								nextState = 202;
							}
							transition = 7;
							keyReleased(0);
						}
					}
					break;
				case 201:
					// In state 201, the right soft key goes to the next level, and the left one
					// goes to name entry when there is a score to record. returnToMenu 0 brings
					// name entry back to this screen.
					if(lastKey == -7) {
						nextState = 203;
						transition = 7;
						keyReleased(0);
						break;
					}
					if(lastKey == -6 && pendingScore > 0) {
						nextState = 399;
						transition = 7;
						returnToMenu = 0;
						keyReleased(0);
						break;
					}
					break;
				case 202:
					if(lastKey == -7) {
						// After a failed level, the right soft key retries it. The left one offers
						// the score from the last cleared level for the table and then returns to
						// the menu.
						nextState = 204;
						transition = 7;
						keyReleased(0);
						break;
					}
					if(lastKey == -6) {
						if(pendingScore <= 0)
							nextState = 10;
						else {
							nextState = 399;
							returnToMenu = 1;
						}
						transition = 7;
						keyReleased(0);
						break;
					}
					break;
				case 399: //enter user name
					switch(gameAction) {
						case Canvas.UP:
							// The action stays set while the key is held, so skipping odd frames
							// limits held scrolling to one step every two frames, about 7 per
							// second.
							if((frameCount & 1) == 1)
								break; //lowers scroll speed
							charIndex--;
							if(charIndex < 0)
								charIndex = texts[texts.length-4].length() - 1;
							// The chosen character from texts[27] is written straight into the
							// name at the cursor.
							nameBuffer.setCharAt(cursorPos, texts[texts.length-4].charAt(charIndex));
							break;
						case Canvas.DOWN:
							if((frameCount & 1) == 1)
								break;
							charIndex++;
							if(charIndex >= texts[texts.length-4].length())
								charIndex = 0;
							nameBuffer.setCharAt(cursorPos, texts[texts.length-4].charAt(charIndex));
							break;
						case Canvas.LEFT:
							if((frameCount & 1) == 1)
								break;
							cursorPos--;
							if(cursorPos < 0)
								cursorPos = nameBuffer.length() - 1;
							//find current char in list
							__temp = nameBuffer.charAt(cursorPos);
							for(int i = 0; i < texts[texts.length-4].length(); i++) {
								if(texts[texts.length-4].charAt(i) == __temp) {
									charIndex = i;
									break;
								}
							}
							break;
						case Canvas.RIGHT:
							if((frameCount & 1) == 1)
								break;
							cursorPos++;
							if(cursorPos >= nameBuffer.length())
								cursorPos = 0;
							//find current char in list
							__temp = nameBuffer.charAt(cursorPos);
							for(int i = 0; i < texts[texts.length-4].length(); i++) {
								if(texts[texts.length-4].charAt(i) == __temp) {
									charIndex = i;
									break;
								}
							}
							break;
						case Canvas.FIRE:
							// Inserts the new row after all rows with an equal or higher score and
							// trims the table to five rows. For example, with scores 50, 40, 40,
							// 10, 0 and a pending 40, the new row goes to index 3 and the 0 row is
							// dropped.
							__temp = 0;
							if(scores.size() == 0) {
								names.addElement(nameBuffer.toString());
								scores.addElement(new Integer(pendingScore));
							} else {
								while(__temp < scores.size() && ((Integer)scores.elementAt(__temp)).intValue() >= pendingScore) {
									__temp++;
								}
								names.insertElementAt(nameBuffer.toString(), __temp);
								scores.insertElementAt(new Integer(pendingScore), __temp);
								if(names.size() == 6) {
									names.removeElementAt(5);
									scores.removeElementAt(5);
								}
							}
							pendingScore = -1;
							// returnToMenu chooses where name entry leads: back to the level
							// result, or to the menu.
							if(returnToMenu != 1) {
								nextState = 201;
							} else {
								nextState = 10;
								returnToMenu = 0;
							}
							transition = 7;
							keyReleased(0);
							break;
					}
					break;
				case 400:
					// The right soft key opens the code screen only when the top score is not 0.
					// FIRE is tested second because this key also maps to FIRE.
					if(lastKey == -7) {
						if(names.size() > 0 && ((Integer)scores.elementAt(0)).intValue() != 0) {
							nextState = 401;
							transition = 7;
						}
						keyReleased(0);
						break;
					}
					if(gameAction == Canvas.FIRE) {
						nextState = 10;
						gameAction = 0;
						transition = 7;
						keyReleased(0);
					}
					break;
				case 401: //hiscore code
					// The code is built on the first frame handled in this state and cleared on
					// leaving, so the next visit computes it again.
					if(code == null) { //encode top score on first time
						code = encodeScore(((Integer)scores.elementAt(0)).intValue());
						keyReleased(0);
						break;
					}
					if(lastKey == -7) {
						code = null;
						nextState = 400;
						transition = 7;
						keyReleased(0);
					}
					break;
				case 500: //instructions
				case 800: //about
					switch(gameAction) {
						case Canvas.UP:
							// cursor is the y of the first text line and 25 is its top position,
							// so UP only moves the text back toward it.
							if(cursor < 25)
								cursor += font.getLineHeight();
							break;
						// phase is the y below the last drawn line, written by paint, so the DOWN
						// test uses what the previous frame drew.
						case Canvas.DOWN:
							//check if can scroll further
							if(phase + font.getLineHeight() > 128 - font.getLineHeight())
								cursor -= font.getLineHeight();
							break;
						case Canvas.FIRE:
							nextState = 10;
							keyReleased(0);
							transition = 7;
							break;
					}
					break;
				case 666: //flush screen, pause, then exit
					// The goodbye picture is drawn and held for 3 seconds on the game thread
					// before the closing wipe leads to 667, which saves and exits.
					repaint(0, 0, 128, 128);
					serviceRepaints();
					try {
						Thread.sleep(3000);
					} catch(Exception e) {
					}
					nextState = 667; //actual exit code
					transition = 7; //for fade-out effect then exit
					break;
			}
		}
		//update display
		repaint(0, 0, 128, 128);
		// Each frame ends with a full repaint that is waited for, so the frame is on screen before
		// the next update begins.
		serviceRepaints();
	}

	//HUD: score, remaining spawns and timer messages
	final void drawHud(Graphics g) {
		// The score is right-aligned at the top right and moved by the shake in whole pixels,
		// shakeX >> 10.
		font.drawNumber(g, score, 127 + (shakeX >> 10), (shakeY >> 10)+1, Graphics.TOP | Graphics.RIGHT);
		// spawnsLeft is -1 after the last throw, so it is shown as 0.
		if(spawnsLeft > 0)
			font.drawNumber(g, spawnsLeft, 1, 1, Graphics.TOP | Graphics.LEFT);
		else
			font.drawNumber(g, 0, 1, 1, Graphics.TOP | Graphics.LEFT);
		// The slow message shows on frames 0 to 3 of every 8, and the double message on frames 4
		// to 7, drawn below and above the same line, so both timers can run at once without
		// overlapping.
		if(slowTimer > 0 && frameCount % 8 < 4) {
			font.drawString(g, texts[11], 64, 64-font.getLineHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		if(doubleTimer > 0 && frameCount % 8 > 3)
			font.drawString(g, texts[13], 64, 64-font.getLineHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		if(alertTimer > 0 && frameCount % 8 < 4) {
			font.drawString(g, texts[14], 64, 64, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * paint only draws, except that the scroll and code screens store drawWrapped's result in
	 * phase or cursor for updateState to use. The wipe bars are drawn last, on top.
	 */
	public void paint(Graphics g)
	{
		String text = null;
		switch(state) {
			case 0:
				g.setColor(16777215);
				g.fillRect(0, 0, 128, 128);
				int fontHeight = font.getLineHeight();
				// Centres the list vertically; for example, 3 languages with a 10-pixel line start
				// at y 49.
				int startY = (128 - fontHeight * langNames.length) / 2;
				for(int i = 0; i < langNames.length; i++) {
					font.drawString(g, langNames[i], 64, startY+i*fontHeight, Graphics.TOP | Graphics.HCENTER);
					//show current cursor with blinking arrows
					if(cursor == i && frameCount % 6 < 3) {
						// The two arrows beside the selected name blink three frames on and three
						// frames off.
						g.drawImage(images[28], 64-font.stringWidth(langNames[i])/2-2, startY+i*fontHeight+font.getHeight()/2, Graphics.VCENTER | Graphics.RIGHT);
						g.drawImage(images[27], 64+font.stringWidth(langNames[i])/2+2, startY+i*fontHeight+font.getHeight()/2, Graphics.VCENTER | Graphics.LEFT);
					}
				}
				break;
			case 1: //logo fading
				switch(phase) {
					case 0:
						//fade down
						g.setColor(cursor, cursor, cursor);
						g.fillRect(0, 0, 128, 128);
						break;
					case 1:
					case 3:
						g.setColor(cursor, cursor, cursor);
						// Only the logo's rectangle is filled with the gray level, so the logo
						// sits on a box whose brightness follows the fade.
						g.fillRect((128 - images[0].getWidth()) / 2, (128 - images[0].getHeight()) / 2,
								images[0].getWidth(), images[0].getHeight());
						g.drawImage(images[0], (128 - images[0].getWidth()) / 2, (128 - images[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
						break;
				}
				break;
			case 2: //flush logo
				g.setColor(16777215);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(images[0], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 3: //flush logo, slide up to top of screen
				g.setColor(16777215);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(images[0], 64, 64-cursorPos, Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 10: //title menu
				g.setColor(16777215);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(images[0], 64, 4, Graphics.TOP | Graphics.HCENTER);

				// During a wipe, only the background and the logo are drawn.
				if(transition != 0)
					break; //wait
				switch(menuIndex) {
					case 0:
						text = texts[0];
						break;
					case 2:
						text = texts[1];
						break;
					case 3: //sound on/off
						// texts[8] or texts[9] is appended to show the current sound setting.
						text = texts[2];
						if(!soundOn)
							text += texts[9];
						else
							text += texts[8];
						break;
					case 4:
						text = texts[3];
						if(!soundOn)
							text += texts[9];
						else
							text += texts[8];
						break;
					case 5:
						text = texts[4];
						break;
					case 6:
						text = texts[5];
						break;
					case 7:
						text = texts[6];
						break;
					case 8:
						text = texts[7];
						break;
				}
				// The entry name sits above y 113, with arrows at both sides that blink five
				// frames on and five off.
				font.drawString(g, text, 64, 113, Graphics.BOTTOM | Graphics.HCENTER);
				//blinking arrows
				if(frameCount % 10 < 5) {
					g.drawImage(images[27], 8, 113-font.getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(images[28], 120, 113-font.getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
				}
				g.drawImage(images[1], 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
				// A waiting saved game is announced in the middle of the screen.
				if(hasSave)
					font.drawString(g, texts[10], 64, 64, Graphics.TOP | Graphics.HCENTER);
				break;
			case 198: //pause screen on change levels
				g.setColor(0);
				g.fillRect(0, 0, 128, 128);
				g.setColor(16777215);
				font.drawString(g, texts[12], 64, 96, Graphics.TOP | Graphics.HCENTER);
				g.setClip(0, wipe, 128, 128 - wipe*2);
				break;
			case 200:
				g.drawImage(images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
				drawSprites(g);
				// The HUD and the arrow are left out while a wipe runs.
				if(transition != 0)
					break;
				g.drawImage(images[30], 126, 126, Graphics.BOTTOM | Graphics.RIGHT);
				drawHud(g);
				break;
			case 201: //level results
				g.setColor(16777215);
				g.fillRect(0, 0, 128, 128);
				if(images[51] != null)
					g.drawImage(images[51], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
				// The level text blinks four frames on and four off. It shows level + 1 because
				// level counts from 0.
				if(frameCount % 8 < 4) {
					font.drawString(g, texts[15], 64, 64-font.getLineHeight(), Graphics.TOP | Graphics.HCENTER);
					font.drawNumber(g, level+1, 64, 64, Graphics.TOP | Graphics.HCENTER);
					font.drawString(g, texts[16], 64, 64+font.getLineHeight(), Graphics.TOP | Graphics.HCENTER);
				}
				font.drawString(g, texts[20], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
				if(pendingScore > 0)
					font.drawString(g, texts[4], 1, 127, Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 202: //level results
				g.setColor(16777215);
				g.fillRect(0, 0, 128, 128);
				if(images[51] != null)
					g.drawImage(images[51], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
				if(frameCount % 8 < 4) {
					drawWrapped(g, texts[17], 64, 64, 0, 128);
				}
				font.drawString(g, texts[19], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
				font.drawString(g, texts[25], 1, 127, Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 399: //user name
				g.setColor(11801140);
				g.fillRect(0, 0, 128, 128);
				g.setColor(16777215);
				g.drawRect(0, 0, 127, 127);
				font.drawString(g, texts[23], 64, 6, Graphics.TOP | Graphics.HCENTER);
				// __temp is the running y for the stacked lines.
				__temp = 6 + font.getLineHeight();
				font.drawString(g, texts[21], 64, __temp, Graphics.TOP | Graphics.HCENTER);
				__temp += font.getLineHeight();
				if(pendingScore >= 0)
					font.drawNumber(g, pendingScore, 64, __temp, Graphics.TOP | Graphics.HCENTER);
				__temp += font.getLineHeight();
				font.drawString(g, texts[22], 64, __temp, Graphics.TOP | Graphics.HCENTER);
				__temp += font.getLineHeight() * 2;
				// Characters sit in cells as wide as 'W', so the name does not shift as letters
				// change, and the arrows above and below centre on the current cell.
				textX = (128 - font.stringWidth("WWWWWWWW")) / 2;
				int length = nameBuffer.length();
				int width = font.charWidth('W');
				for(int i = 0; i < length; i++)
					font.drawChar(g, nameBuffer.charAt(i), textX + width * i, __temp, Graphics.TOP | Graphics.LEFT);
				font.drawString(g, texts[20], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(images[29], textX + font.charWidth('W') * cursorPos + font.charWidth(nameBuffer.charAt(cursorPos)) / 2, __temp - font.getLineHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(images[30], textX + font.charWidth('W') * cursorPos + font.charWidth(nameBuffer.charAt(cursorPos)) / 2, __temp + font.getLineHeight() + font.getLineHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 400: //high scores
				g.setColor(11801140);
				g.fillRect(0, 0, 128, 128);
				g.setColor(16777215);
				g.drawRect(0, 0, 127, 127);
				if(transition != 0)
					break;
				font.drawString(g, texts[4], 64, 6, Graphics.TOP | Graphics.HCENTER);
				// Rows are one pixel taller than a line, and row i shows its rank as i + 1.
				int lineHeight = font.getLineHeight() + 1;
				for(int i = 0; i < names.size(); i++) {
					font.drawString(g, (i+1) + " " + names.elementAt(i), 5, 6+lineHeight+i*lineHeight, Graphics.TOP | Graphics.LEFT);
					font.drawString(g, ((Integer)scores.elementAt(i)).toString(), 123, 6+lineHeight+i*lineHeight, Graphics.TOP | Graphics.RIGHT);
				}
				font.drawString(g, texts[20], 1, 127, Graphics.BOTTOM | Graphics.LEFT);
				if(scores.size() > 0 && ((Integer)scores.elementAt(0)).intValue() != 0) {
					font.drawString(g, texts[26], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;
			case 401: //hiscore code
				g.setColor(11801140);
				g.fillRect(0, 0, 128, 128);
				g.setColor(16777215);
				g.drawRect(0, 0, 127, 127);
				// drawWrapped returns the y under the wrapped text, and cursor keeps it so the
				// score and code can be placed below.
				cursor = drawWrapped(g, texts[texts.length-3], 64, 5, 0, 128);
				if(code != null) {
					font.drawString(g, texts[3] + ((Integer)scores.elementAt(0)).intValue(), 64, cursor+font.getLineHeight()/2, Graphics.TOP | Graphics.HCENTER);
					font.drawString(g, texts[24] + code, 64, cursor+font.getLineHeight()/2+font.getLineHeight(), Graphics.TOP | Graphics.HCENTER);
				}
				font.drawString(g, texts[20], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 500: //instructions
			case 800: //about
				g.setColor(11801140);
				g.fillRect(0, 0, 128, 128);
				if(transition != 0)
					break;
				if(state == 500)
					text = texts[texts.length-2];
				else if(state == 800)
					text = texts[texts.length-1];
				// The text is drawn from cursor downward, skipping lines above the header and
				// stopping after the line that crosses the footer. phase receives the bottom y for
				// the scroll test in updateState.
				phase = drawWrapped(g, text, 64, cursor, 6+font.getLineHeight(), 128-font.getLineHeight());
				//cover the text outside the scroll area
				g.setColor(11801140);
				// Filling the header and footer strips afterwards hides any partly drawn line.
				g.fillRect(0, 0, 128, 6+font.getLineHeight());
				g.fillRect(0, 128-font.getLineHeight(), 128, font.getLineHeight());
				//tag on a border
				g.setColor(16777215);
				g.drawRect(0, 0, 127, 127);
				if(state == 500)
					text = texts[5];
				else if(state == 800)
					text = texts[6];
				font.drawString(g, text, 64, 6, Graphics.TOP | Graphics.HCENTER);
				// The up arrow shows when the text is scrolled away from its top, and the down
				// arrow shows when more text lies below.
				if(cursor < 25)
					g.drawImage(images[29], 59, 123, Graphics.VCENTER | Graphics.HCENTER);
				if(phase + font.getLineHeight() > 128 - font.getLineHeight())
					g.drawImage(images[30], 69, 123, Graphics.VCENTER | Graphics.HCENTER);
				font.drawString(g, texts[20], 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 666: //goodbye screen
				g.setColor(16777215);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(images[51], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
				break;
		}
		// State 198 gets no bars; it is already a black screen.
		if(transition != 0 && state != 198) {
			g.setColor(0);
			g.fillRect(0, 0, 128, wipe);
			g.fillRect(0, 128 - wipe, 128, wipe);
		}
	}

	//advances timers, the player, the enemy and every active object by one frame
	final void updateObjects()
	{
		// Each timer counts down one per frame, so at 15 frames per second a value of 150 lasts 10
		// seconds.
		if(slowTimer > 0)
			slowTimer--;
		if(doubleTimer > 0)
			doubleTimer--;
		if(alertTimer > 0)
			alertTimer--;
		//let the score display shake settle
		if(shakeX != 0) {
			// The shake fades by one pixel per frame: for example, shakeX 3000 becomes 1976, then
			// 952, then 0.
			if(shakeX >= 1024) {
				shakeX -= 1024;
			} else if(shakeX <= -1024) {
				shakeX += 1024;
			} else {
				shakeX = 0;
			}
		}
		if(shakeY != 0) {
			if(shakeY <= -1024) {
				shakeY += 1024;
			} else if(shakeY >= 1024) {
				shakeY -= 1024;
			} else {
				shakeY = 0;
			}
		}
		// Moves the player first, then the enemy, then all objects, so an object the enemy throws
		// this frame also moves in this frame.
		updatePlayerMovement();
		updateEnemy();
		int dest[][] = null;
		// The four tables are walked in one loop. The type in [6], not the table, decides how each
		// object behaves.
		for(int type = 0; type < 4; type++) {
			switch(type) {
				case 0: dest = hazardsA; break;
				case 1: dest = hazardsB; break;
				case 2: dest = projectiles; break;
				case 3: dest = effects; break;
			}
			for(int i = 0; i < dest.length; i++) {
				if(dest[i][0] > -1) {
					switch(dest[i][6]) {
						case 205: //slows the enemy's throws
							// Frames 3 to 10 cycle, one per update.
							if(++dest[i][1] > 10)
								dest[i][1] = 3;
							// A positive [9] means the object is falling. A negative speed rises
							// until the object turns above the screen.
							if(dest[i][9] > 0) { //falling
								dest[i][3] += dest[i][9];
								// On the first frame below 128 pixels, three splash particles are
								// left at y 126 and [10] is set so this happens only once. No hit
								// test runs on that frame.
								if(dest[i][10] == 0 && dest[i][3] > 131072) {
									spawn(effects, 18, dest[i][2], 129024, Graphics.VCENTER | Graphics.HCENTER, 0, 212, 0, randomInt(8192) - 4096, (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 2), 0, 0);
									spawn(effects, 18, dest[i][2], 129024, Graphics.VCENTER | Graphics.HCENTER, 0, 212, 0, randomInt(8192) - 4096, (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 2), 0, 0);
									spawn(effects, 18, dest[i][2], 129024, Graphics.VCENTER | Graphics.HCENTER, 0, 212, 0, randomInt(8192) - 4096, (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 2), 0, 0);
									dest[i][10] = 1;
								} else {
									// Past 160 pixels, the object is freed.
									if(dest[i][3] > 163840) { //off screen
										deactivate(dest[i]);
									} else {
										// A fast object can cross the hit band in a single frame,
										// so a miss is retested half a step higher. For a speed of
										// 6000 the second test is 3000 units, about 3 pixels, up.
										boolean collision = hitTest(dest[i]);
										if(!collision) {
											//also test half a step back
											dest[i][3] -= dest[i][9] >> 1;
											collision = hitTest(dest[i]);
											dest[i][3] += dest[i][9] >> 1;
										}
										if(collision) {
											// The slowdown lasts max(3, 10 - level, plus 1 on odd
											// levels) seconds: 10 seconds on levels 0 and 1, 8 on
											// levels 2 and 3, and never less than 3.
											int mod = 10-level;
											if((level & 1) == 1)
												mod++;
											slowTimer = Math.max(3, mod)*fps;
											// Frame 39 is the catching pose, and movement stays
											// blocked until [6] counts down to 0.
											playerState[1] = 39;
											playerState[6] = 2; //re-enable movement in 2 frames
											deactivate(dest[i]);
											playMusic(slowMusic, 1);
										}
									}
								}
							} else { //rising
								dest[i][3] += dest[i][9];
								if(dest[i][3] < -32768) { //turn around above the screen
									dest[i][9] = -dest[i][9];
									// The object falls back in at a random x from 12 to 114
									// pixels; + binds before <<, so it is the sum that gets
									// shifted.
									dest[i][2] = randomInt(103)+12 << 10;
								}
							}
							break;
						case 204: //costs 10 points
							if(dest[i][9] > 0) { //falling
								dest[i][3] += dest[i][9];
								if(dest[i][3] > 163840) { //off screen
									deactivate(dest[i]);
								} else {
									boolean collision = hitTest(dest[i]);
									if(!collision) {
										//also test half a step back
										dest[i][3] -= dest[i][9] >> 1;
										collision = hitTest(dest[i]);
										dest[i][3] += dest[i][9] >> 1;
									}
									if(collision) {
										// Penalty items send a negative point sprite toward the
										// score display near (116, 5) pixels, with a vertical
										// speed of four times the unit direction.
										computeVelocity(dest[i][2], dest[i][3], 118784, 5120);
										// [7] of a type 210 object is its point value, here -10.
										spawn(projectiles, 47, dest[i][2], dest[i][3], Graphics.VCENTER | Graphics.HCENTER, 0, 210, -10, 0, velY << 2, 0, 0);
										playerState[1] = 39;
										playerState[6] = 2; //re-enable movement in 2 frames
										deactivate(dest[i]);
										playMusic(hitSound, 1);
									}
								}
							} else { //rising
								dest[i][3] += dest[i][9];
								if(dest[i][3] < -32768) { //turn around above the screen
									dest[i][9] = -dest[i][9];
									dest[i][2] = randomInt(103)+12 << 10;
								}
							}
							break;
						case 201: //worth 1 point
						case 202: //worth 5 points
						case 203: //worth 10 points, carries bubbles
							if(dest[i][9] > 0) { //falling
								dest[i][3] += dest[i][9];
								// The 1 and 5 point items leave splash particles. A 10 point item
								// instead releases its ring of bubbles as falling debris.
								if(dest[i][10] == 0 && dest[i][3] > 131072) {
									if(dest[i][6] != 203) {
										spawn(effects, 18, dest[i][2], 129024, Graphics.VCENTER | Graphics.HCENTER, 0, 212, 0, randomInt(8192) - 4096, (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 1), 0, 0);
										spawn(effects, 18, dest[i][2], 129024, Graphics.VCENTER | Graphics.HCENTER, 0, 212, 0, randomInt(8192) - 4096, (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 1), 0, 0);
									} else { //scatter all attached bubbles
										// A bubble belongs to the row whose index is in its [7].
										// That index is into projectiles, the table that holds
										// type 203 objects.
										for(int f = 0; f < effects.length; f++) {
											if(effects[f][0] != -1 && effects[f][6] == 211 && effects[f][7] == i) {
												effects[f][6] = 212;
												effects[f][8] = randomInt(8192)-4096; //randomize
												effects[f][9] = (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 2);
											}
										}
									}
									dest[i][10] = 1;
								} else {
									if(dest[i][3] > 163840) { //off screen
										deactivate(dest[i]);
									} else {
										boolean collision = hitTest(dest[i]);
										// Only the 10 point item gets the half-step retest.
										if(dest[i][6] == 203) {
											if(!collision) {
												dest[i][3] -= dest[i][9] >> 1;
												collision = hitTest(dest[i]);
												dest[i][3] += dest[i][9] >> 1;
											}
										}
										if(collision) {
											switch(dest[i][6]) {
												// One point is counted at once. The 5 and 10 point
												// values fly to the score first and are counted on
												// arrival.
												case 201: addProgress(1); break;
												case 202:
													computeVelocity(dest[i][2], dest[i][3], 118784, 5120);
													spawn(projectiles, 45, dest[i][2], dest[i][3], Graphics.VCENTER | Graphics.HCENTER, 0, 210, 5, 0, velY << 2, 0, 0);
													break;
												case 203:
													computeVelocity(dest[i][2], dest[i][3], 118784, 5120);
													// shotSpeed is borrowed to hold the new slot index,
													// so the bubbles can follow the flying points.
													shotSpeed = spawn(projectiles, 46, dest[i][2], dest[i][3], Graphics.VCENTER | Graphics.HCENTER, 0, 210, 10, 0, velY << 2, 0, 1);
													//bubbles follow the points
													for(int f = 0; f < effects.length; f++) {
														if(effects[f][0] != -1 && effects[f][6] == 211 && effects[f][7] == i) {
															effects[f][7] = shotSpeed;
														}
													}
													playMusic(tenPointsMusic, 1);
													break;
											}
											playerState[1] = 39;
											playerState[6] = 2; //re-enable movement in 2 frames
											deactivate(dest[i]);
										}
									}
								}
							} else { //rising
								dest[i][3] += dest[i][9];
								if(dest[i][3] < -32768) { //turn around above the screen
									dest[i][9] = -dest[i][9];
									dest[i][2] = randomInt(103)+12 << 10;
									// The ring is added when a 10 point item turns to fall. cursor
									// is borrowed as the step direction: about a third of picks
									// send all bubbles one way, a third send them the other way,
									// and the rest alternate.
									if(dest[i][6] == 203) { //surround with a ring of six bubbles
										int pick = randomInt(1024);
										if(pick < 340)
											cursor = 1;
										else if(pick < 680)
											cursor = -1;
										int wave = 0;
										for(int count = 0; count < 6; count++) {
											//mixed directions
											if(pick >= 680) {
												if((count & 1) == 1)
													cursor = 1;
												else
													cursor = -1;
											}
											// Each bubble gets its owner's row in [7], a start
											// index of 0, 6, ..., 30 in [8], and its step in [9].
											spawn(effects, 18, dest[i][2] + waveX[wave], dest[i][3] + waveY[wave], Graphics.VCENTER | Graphics.HCENTER, 0, 211, i, wave, cursor, 0, 0);
											wave += 6;
										}
									}
								}
							}
							//alternate between the two frames
							if((frameCount & 3) == 1) {
								// Every fourth frame, the image swaps between the two frames that
								// were stored in [7] and [8] at the throw.
								if(dest[i][1] == dest[i][7]) {
									dest[i][1] = dest[i][8];
								} else {
									dest[i][1] = dest[i][7];
								}
							}
							break;
						case 207: //doubles points for a while
							//hold the first frame, then run through the others
							if(dest[i][1] == 11) {
								// Frame 11 is held while [7] counts past 5. Then frames 12 to 16
								// run one per update, and [7] restarts at 0.
								if(++dest[i][7] > 5) {
									dest[i][1]++;
								}
							} else {
								if(++dest[i][1] > 16) {
									dest[i][1] = 11;
									dest[i][7] = 0;
								}
							}
							if(dest[i][9] > 0) { //falling
								dest[i][3] += dest[i][9];
								if(dest[i][10] == 0 && dest[i][3] > 131072) {
									spawn(effects, 18, dest[i][2], 129024, Graphics.VCENTER | Graphics.HCENTER, 0, 212, 0, randomInt(8192) - 4096, (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 2), 0, 0);
									spawn(effects, 18, dest[i][2], 129024, Graphics.VCENTER | Graphics.HCENTER, 0, 212, 0, randomInt(8192) - 4096, (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 2), 0, 0);
									spawn(effects, 18, dest[i][2], 129024, Graphics.VCENTER | Graphics.HCENTER, 0, 212, 0, randomInt(8192) - 4096, (-dest[i][9] >> 1) - randomInt(dest[i][9] >> 2), 0, 0);
									dest[i][10] = 1;
								} else {
									if(dest[i][3] > 163840) { //off screen
										deactivate(dest[i]);
									} else {
										boolean collision = hitTest(dest[i]);
										if(!collision) {
											//also test half a step back
											dest[i][3] -= dest[i][9] >> 1;
											collision = hitTest(dest[i]);
											dest[i][3] += dest[i][9] >> 1;
										}
										if(collision) {
											int mod = 10-level;
											if((level & 1) == 1)
												mod++;
											// Double points last max(4, 10 - level, plus 1 on odd
											// levels) seconds, so never less than 4.
											doubleTimer = Math.max(4, mod)*fps;
											playerState[1] = 39;
											playerState[6] = 2; //re-enable movement in 2 frames
											deactivate(dest[i]);
											playMusic(doubleMusic, 1);
										}
									}
								}
							} else { //rising
								dest[i][3] += dest[i][9];
								if(dest[i][3] < -32768) { //turn around above the screen
									dest[i][9] = -dest[i][9];
									dest[i][2] = randomInt(103)+12 << 10;
								}
							}
							break;
						case 210: //points flying to the score display
							// Type 210 moves by ([8], [9]) and counts its age in [10]. At ages 2,
							// 5 and 8 it re-aims at the score display with a horizontal speed of
							// 1, 2 and 4 times the unit, and from age 9 both speeds grow by half
							// every 8 frames.
							dest[i][2] += dest[i][8];
							dest[i][3] += dest[i][9];
							dest[i][10]++; //timer
							if(dest[i][10] == 2) {
								computeVelocity(dest[i][2], dest[i][3], 118784, 5120);
								dest[i][8] = velX;
								dest[i][9] = velY << 2;
							} else if(dest[i][10] == 5) { //double
								computeVelocity(dest[i][2], dest[i][3], 118784, 5120);
								dest[i][8] = velX << 1;
								dest[i][9] = velY << 2;
							} else if(dest[i][10] == 8) { //double again
								computeVelocity(dest[i][2], dest[i][3], 118784, 5120);
								dest[i][8] = velX << 2;
								dest[i][9] = velY << 2;
							} else if(dest[i][10] > 8 && (dest[i][10] & 7) == 1) { //every 8 frames speed up by half
								dest[i][8] += dest[i][8] >> 1;
								dest[i][9] += dest[i][9] >> 1;
							}
							// Arrival is any y below 5 fixed-point units, that is, the top edge of
							// the screen.
							if(dest[i][3] < 5) { //arrived at the top
								addProgress(dest[i][7]);
								//shake the score display
								shakeX += dest[i][8];
								// The arrival speed kicks the score display, and the shake then
								// fades in updateObjects.
								shakeY += dest[i][9];
								// [11] marks points that carry bubbles, which scatter as debris
								// when the points arrive.
								if(dest[i][11] != 0) {
									for(int f = 0; f < effects.length; f++) {
										if(effects[f][0] != -1 && effects[f][6] == 211 && effects[f][7] == i) {
											effects[f][6] = 212;
											effects[f][8] = -randomInt(4096); //randomize direction
											effects[f][9] = randomInt(2048) - 512;
										}
									}
								}
								deactivate(dest[i]);
							}
							break;
						case 211: //bubble circling its owner
							// The bubble steps through the 36 loop entries by ±1 per frame with
							// wraparound and sits at its owner's position plus that offset. Frames
							// 18 to 20 cycle every other frame.
							dest[i][8] += dest[i][9];
							if(dest[i][8] >= waveX.length) {
								dest[i][8] = 0;
							} else if(dest[i][8] < 0) {
								dest[i][8] = waveX.length - 1;
							}
							dest[i][2] = projectiles[dest[i][7]][2] + waveX[dest[i][8]];
							dest[i][3] = projectiles[dest[i][7]][3] + waveY[dest[i][8]];
							//animate
							if((frameCount & 1) == 1) {
								if(++dest[i][1] > 20) {
									dest[i][1] = 18;
								}
							}
							break;
						case 206: //weaving, costs 5 points
							// The horizontal speed [7] changes by [8] each frame, and [8] flips
							// once |[7]| passes 1024. The speed therefore runs 0, 1024, 2048,
							// 1024, 0, -1024, -2048, ..., a weave of 4 pixels each way over 8
							// frames.
							dest[i][2] += dest[i][7];
							dest[i][7] += dest[i][8];
							if(Math.abs(dest[i][7]) > 1024)
								dest[i][8] = -dest[i][8];
							if(dest[i][9] > 0) { //falling
								dest[i][3] += dest[i][9];
								if(dest[i][3] > 163840) { //off screen
									deactivate(dest[i]);
								} else {
									boolean collision = hitTest(dest[i]);
									if(!collision) {
										//also test half a step back
										dest[i][3] -= dest[i][9] >> 1;
										collision = hitTest(dest[i]);
										dest[i][3] += dest[i][9] >> 1;
									}
									if(collision) {
										computeVelocity(dest[i][2], dest[i][3], 118784, 5120);
										spawn(projectiles, 48, dest[i][2], dest[i][3], Graphics.VCENTER | Graphics.HCENTER, 0, 210, -5, 0, velY << 2, 0, 0);
										playerState[1] = 39;
										playerState[6] = 2; //re-enable movement in 2 frames
										deactivate(dest[i]);
										playMusic(hitSound, 1);
									}
								}
							} else { //rising
								dest[i][3] += dest[i][9];
								if(dest[i][3] < -32768) { //turn around above the screen
									dest[i][9] = -dest[i][9];
									dest[i][2] = randomInt(103)+12 << 10;
								}
							}
							break;
						case 212: //falling debris
							// Debris is freed once it leaves the sides or the bottom, tested
							// before it moves.
							if(dest[i][2] < 0 || dest[i][2] > 131072 || dest[i][3] > 131072) {
								deactivate(dest[i]);
							} else {
								dest[i][2] += dest[i][8];
								dest[i][3] += dest[i][9];
								// Gravity of 512 units adds half a pixel per frame to the falling
								// speed.
								dest[i][9] += 512;
								if((frameCount & 1) == 1) {
									if(++dest[i][1] > 20) {
										dest[i][1] = 18;
									}
								}
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Adds amt to both the score and the level's progress, doubling it while doubleTimer runs
	 * (penalties included), and keeps both at or above 0.
	 */
	final static void addProgress(int amt) {
		boolean belowGoal = false;
		// belowGoal is taken before the points are added, so the alert fires only on the call
		// that crosses the threshold, e.g. progress 105 plus 5 with a threshold of 108.
		int lowerBound = (progressGoal>> 1) + (progressGoal >> 2);
		if(progress < lowerBound)
			belowGoal = true;
		if(doubleTimer > 0)
			amt <<= 1;
		score += amt;
		progress += amt;
		// Clamping happens after adding, so a -10 penalty at 4 points leaves 0.
		score = Math.max(0, score);
		progress = Math.max(0, progress);
		//announce once when the level goal is reached
		if(alertTimer == 0 && belowGoal && progress >= lowerBound) {
			alertTimer = 5 * fps;
		}
	}

	/**
	 * Reports a hit when the object's anchor point lies inside a band from the top of the cat down
	 * to a quarter of its height above its feet, and within half the catching image's width of the
	 * cat's centre. Every bound is exclusive.
	 */
	final static boolean hitTest(int what[]) {
		if((what[3] > playerState[3] - catHeight) && (what[3] < playerState[3] - (catHeight >> 2)) &&
				(what[2] > playerState[2] - (targetWidth >> 1)) && (what[2] < playerState[2] + (targetWidth >> 1))) {
			return true;
		}
		return false;
	}

	/**
	 * While the cat is catching, input is ignored. Otherwise LEFT and RIGHT walk, and any other
	 * action shows the standing frame 44.
	 */
	final void updatePlayerMovement() {
		//animation
		if(playerState[1] == 39) { // if the cat is catching
			playerState[6]--;
			if(playerState[6] == 0)
				playerState[1] = 44;
		} else {
			switch(gameAction)
			{
				default:
					playerState[1] = 44;
					break;
				case Canvas.LEFT:
					playerState[2] -= 5957; //roughly 6 pixels per frame
					// The clamp keeps the whole cat image on screen, because x is its centre.
					if(playerState[2] < catWidth >> 1) {
						playerState[2] = catWidth >> 1;
					}
					playerState[5] = 0;
					// The walking frames run from 31 to 38 and restart at 31, starting fresh when
					// the cat was standing.
					if(playerState[1] == 44)
						playerState[1] = 31;
					else if(++playerState[1] > 38)
						playerState[1] = 31;
					break;
				case Canvas.RIGHT:
					playerState[2] += 5957;
					if(playerState[2] > 131072 - (catWidth >> 1)) {
						playerState[2] = 131072 - (catWidth >> 1);
					}
					playerState[5] = 1;
					if(playerState[1] == 44)
						playerState[1] = 31;
					else if(++playerState[1] > 38)
						playerState[1] = 31;
					break;
			}
		}
	}

	/**
	 * Drives the thrower with counter [7] and limit [8]. It shows frame 40 while waiting and frame
	 * 41 when the counter reaches the limit, then advances one frame every other frame until frame
	 * 42 throws.
	 */
	final void updateEnemy() {
		// With nothing left to throw, the counter is held at 1, so the enemy keeps waiting.
		if(spawnsLeft < 0)
			enemyState[7] = 0;

		if(++enemyState[7] < enemyState[8]) { //waiting
			enemyState[1] = 40;
			enemyState[5] = 0;
		} else if(enemyState[7] == enemyState[8]) {
			enemyState[1]++; //wind up, facing a random side
			// Only the wind-up may be flipped. Frame 40 has no flipped image (flippedImages[9] is
			// never loaded) and is always drawn with [5] = 0.
			if(randomInt(512) < 256)
				enemyState[5] = 0;
			else
				enemyState[5] = 1;
		} else if((frameCount & 1) == 1) {
			// Reaching 42 throws the next queued object, and the step after that resets the wait.
			if(++enemyState[1] == 42) {
				//actual throw
				throwObject();
			} else if(enemyState[1] > 42) { // throw complete, reset timer
				enemyState[1] = 40;
				enemyState[7] = 0;
				enemyState[5] = 0;
				// The next wait is 10 to 19 frames while the game is slowed, and otherwise from
				// base to twice base minus one frames.
				if(slowTimer > 0)
					enemyState[8] = 10 + randomInt(10);
				else
					enemyState[8] = enemyState[6] + randomInt(enemyState[6]); // normal delay
			}
		}
	}

	//throws the next queued object upwards
	final void throwObject() {
		cursor = -1; //type
		phase = -1;
		subTick = -1;
		int dest[][] = null;
		// Takes the queue from the end. When the count reaches 0 it becomes -1, which marks the
		// level as fully thrown.
		byte spawnType = spawnQueue[--spawnsLeft];
		if(spawnsLeft == 0)
			spawnsLeft = -1;
		switch(spawnType) {
			// For each queue code, the switch sets the object type in cursor, the table, the two
			// image frames in phase and subTick, and the upward speed. Codes 0 to 2 have fixed
			// speeds, and the rest get a random speed from 2912 to 5823 units.
			case 0:
				cursor = 201;
				dest = hazardsA;
				phase = 21;
				subTick = 22;
				shotSpeed = -2912;
				break;
			case 1:
				cursor = 202;
				dest = hazardsB;
				phase = 23;
				subTick = 24;
				shotSpeed = -4368;
				break;
			case 2:
				cursor = 203;
				dest = projectiles;
				phase = 25;
				subTick = 26;
				shotSpeed = -5824;
				break;
			case 3:
				cursor = 204;
				dest = projectiles;
				phase = 17;
				shotSpeed = -(2912 + randomInt(2912));
				break;
			case 4: //slowdown
				cursor = 205;
				dest = projectiles;
				phase = 3;
				shotSpeed = -(2912 + randomInt(2912));
				break;
			case 5:
				cursor = 206;
				dest = projectiles;
				phase = 49;
				shotSpeed = -(2912 + randomInt(2912));
				break;
			case 6: //double points
				cursor = 207;
				dest = projectiles;
				phase = 11;
				shotSpeed = -(2912 + randomInt(2912));
				break;
		}
		//faster throws on later levels
		shotSpeed -= (256*level);
		// Throws get 256 units faster per level and are halved while the game is slowed. For
		// example, a code 1 throw on level 2 starts at -4880, or at -2440 when slowed.
		if(slowTimer > 0)
			shotSpeed >>= 1;
		if(enemyState[5] == 0) {
			// The object starts a quarter of the enemy image's height away in the facing
			// direction, since height << 8 in fixed point is height / 4 pixels.
			__temp = enemyState[2] - (images[enemyState[1]].getHeight() << 8);
		} else {
			__temp = enemyState[2] + (images[enemyState[1]].getHeight() << 8);
		}
		// phase is reused to hold the returned slot index.
		phase = spawn(dest, phase, __temp, enemyState[3] - (images[enemyState[1]].getHeight() << 8), Graphics.VCENTER | Graphics.HCENTER, 0, cursor, phase, subTick, shotSpeed, 0, 0);
		if(cursor == 206) {
			//horizontal speed and its change per frame
			dest[phase][7] = 0;
			dest[phase][8] = 1024;
		}
	}

	//resets positions before the level
	final void resetPositions() {
		// Places the cat at (64, 125) and the enemy at (16, 47) pixels, both anchored at the
		// bottom centre, and frees every object slot.
		playerState[1] = 31;
		//reset player position
		playerState[2] = 64 << 10;
		playerState[3] = 125 << 10;
		//anchor: bottom centre
		playerState[4] = Graphics.BOTTOM | Graphics.HCENTER;
		//not flipped
		playerState[5] = 0;
		//reset enemy position
		enemyState[1] = 40;
		enemyState[2] = 16 << 10;
		enemyState[3] = 47 << 10;
		//anchor: bottom centre
		enemyState[4] = Graphics.BOTTOM | Graphics.HCENTER;
		//not flipped
		enemyState[5] = 0;
		// The base delay is 10 - level, plus 1 on odd levels, and at least 3: that gives 10, 10,
		// 8, 8, 6, and so on.
		int delay = 10 - level;
		if((level & 1) == 1)
			delay++;
		enemyState[6] = Math.max(3, delay); //base delay between throws
		enemyState[7] = 0; // counter
		enemyState[8] = 10; // counter limit
		for(int i = 0; i < hazardsA.length; i++)
			hazardsA[i][0] = -1;
		for(int i = 0; i < hazardsB.length; i++)
			hazardsB[i][0] = -1;
		for(int i = 0; i < projectiles.length; i++)
			projectiles[i][0] = -1;
		for(int i = 0; i < effects.length; i++)
			effects[i][0] = -1;
	}

	/**
	 * fresh only starts a game over without building a level. Otherwise the call moves to level +
	 * 1, so callers that want the same level decrease level first.
	 */
	final void resetLevel(boolean fresh) {
		progress = 0;
		progressGoal = 0;
		slowTimer = 0;
		doubleTimer = 0;
		alertTimer = 0;
		if(fresh) {
			level = -1;
			score = 0;
			pendingScore = -1;
		} else {
			resetPositions();
			level++;
			//create new random wave data
			spawnsLeft = spawnQueue.length;
			// Each slot draws a number below 1024: 384 of the values give code 0 (1 point), 256
			// give code 1 (5), 128 give code 2 (10), and 64 each give codes 3 to 6. progressGoal
			// sums these points, about 144 on average over 50 throws.
			for(int i = 0; i < spawnQueue.length; i++) {
				int pick = randomInt(1024);
				if(pick < 384) {
					spawnQueue[i] = 0;
					progressGoal++;
				} else if(pick < 640) {
					spawnQueue[i] = 1;
					progressGoal += 5;
				} else if(pick < 768) {
					spawnQueue[i] = 2;
					progressGoal += 10;
				} else if(pick < 832) {
					spawnQueue[i] = 3;
				} else if(pick < 896) {
					spawnQueue[i] = 4;
				} else if(pick < 960) {
					spawnQueue[i] = 5;
				} else {
					spawnQueue[i] = 6;
				}
			}
		}
	}

	//turns a score into the code shown on the high score screen
	String encodeScore(int score) {
		// The key comes from a Random with a fixed seed, so every run encodes the same score to
		// the same code.
		Random r = new Random(80082406255L);
		long seed = Math.abs(r.nextLong());
		// The key is the last eight decimal digits of that first long, parsed as an int.
		seed = (new Long(seed).toString()).substring((new Long(seed)).toString().length() - 8) != "" ?
				(Integer.parseInt((new Long(seed)).toString().substring((new Long(seed)).toString().length() - 8))) : 0;
		// The score digits are padded to eight characters: the digit count goes first, and score
		// digits repeat at position 1. For 42 this gives 242, 2442, 22442, ... and finally
		// 24242442, which is then XORed with the key.
		String temp = "" + score;
		StringBuffer buf = new StringBuffer(8);
		buf.append(temp);
		buf.insert(0, temp.length());
		int p = 0;
		while(buf.length() < 8) {
			buf.insert(1, temp.charAt(p));
			if(++p >= temp.length())
				p = 0;
		}
		return ("" + (Integer.parseInt(buf.toString()) ^ ((new Long(seed)).intValue())));
	}

	//allocates the object arrays and loads the images
	public void initGame()
	{
		// Marks every slot free, with effects twice the size of the other tables, and then loads
		// the images into their fixed indices.
		playerState = new int[12];
		playerState[0] = -1; // is off
		enemyState = new int[9];
		enemyState[0] = -1;
		hazardsA = new int[maxObjects][12];
		for(int i = 0; i < maxObjects; i++) {
			hazardsA[i][0] = -1;
		}
		hazardsB = new int[maxObjects][12];
		for(int i = 0; i < maxObjects; i++) {
			hazardsB[i][0] = -1;
		}
		projectiles = new int[maxObjects][12];
		for(int i = 0; i < maxObjects; i++) {
			projectiles[i][0] = -1;
		}
		effects = new int[maxObjects << 1][12];
		for(int i = 0; i < maxObjects << 1; i++) {
			effects[i][0] = -1;
		}
		images = new Image[51+1];

		loadImage(images, 0, "iecom");
		loadImage(images, 1, "i");
		loadImage(images, 2, "back");

		loadImage(images, 3, "cl0");
		loadImage(images, 4, "cl1");
		loadImage(images, 5, "cl2");
		loadImage(images, 6, "cl3");
		loadImage(images, 7, "cl4");
		loadImage(images, 8, "cl5");
		loadImage(images, 9, "cl6");
		loadImage(images, 10, "cl7");

		loadImage(images, 11, "co0");
		loadImage(images, 12, "co1");
		loadImage(images, 13, "co2");
		loadImage(images, 14, "co3");
		loadImage(images, 15, "co4");
		loadImage(images, 16, "co5");

		loadImage(images, 17, "fb");
		loadImage(images, 18, "c0");
		loadImage(images, 19, "c1");
		loadImage(images, 20, "c2");

		loadImage(images, 21, "sh0");
		loadImage(images, 22, "sh1");

		loadImage(images, 23, "mh0");
		loadImage(images, 24, "mh1");

		loadImage(images, 25, "bh0");
		loadImage(images, 26, "bh1");

		loadImage(images, 27, "larrow");
		loadImage(images, 28, "rarrow");
		loadImage(images, 29, "uarrow");
		loadImage(images, 30, "darrow");

		loadImage(images, 31, "p0");
		loadImage(images, 32, "p1");
		loadImage(images, 33, "p2");
		loadImage(images, 34, "p3");
		loadImage(images, 35, "p4");
		loadImage(images, 36, "p5");
		loadImage(images, 37, "p6");
		loadImage(images, 38, "p7");
		loadImage(images, 39, "p8");

		// The collision sizes in fixed point: the width and height of frame 31, and the catch
		// width of frame 39.
		catWidth = images[31].getWidth() << 10;
		catHeight = images[31].getHeight() << 10;
		targetWidth = images[39].getWidth() << 10;

		loadImage(images, 40, "g0");
		loadImage(images, 41, "g1");
		loadImage(images, 42, "g2");
		loadImage(images, 43, "g3");

		loadImage(images, 44, "p9");

		loadImage(images, 45, "pl5");
		loadImage(images, 46, "pl10");
		loadImage(images, 47, "plm10");
		loadImage(images, 48, "plm5");

		loadImage(images, 49, "bub");

		//flipped images, indexed by image index - 31
		flippedImages = new Image[13+1];

		// Mirrored frames exist for 31 to 39, 41 to 43 and 44, at frame minus 31.
		loadImage(flippedImages, 0, "p0f");
		loadImage(flippedImages, 1, "p1f");
		loadImage(flippedImages, 2, "p2f");
		loadImage(flippedImages, 3, "p3f");
		loadImage(flippedImages, 4, "p4f");
		loadImage(flippedImages, 5, "p5f");
		loadImage(flippedImages, 6, "p6f");
		loadImage(flippedImages, 7, "p7f");
		loadImage(flippedImages, 8, "p8f");
		loadImage(flippedImages, 10, "g1f");
		loadImage(flippedImages, 11, "g2f");
		loadImage(flippedImages, 12, "g3f");
		loadImage(flippedImages, 13, "p9f");
	}

	/**
	 * A missing or broken image leaves its slot null, and the error is swallowed.
	 */
	final void loadImage(Image img[], int i, String filename) {
		try {
			img[i] = null; // make absolutely sure the old image is flushed
			img[i] = Image.createImage("/" + filename + ".png");
		} catch(Exception e) {
		}
	}

	//fills the first free slot of dest and returns its index, or -1 if all are in use
	public int spawn(int dest[][], int frame, int x, int y, int anchor, int flip, int type, int auxA, int auxB, int speed, int counter, int hasBubbles)
	{
		// Takes the first free row of dest. When the table is full, it changes nothing and returns
		// -1.
		int slot = -1;
		for(int i = 0; i < dest.length; i++) {
			if(dest[i][0] == -1) {
				dest[i][0] = 1;          // active
				dest[i][1] = frame;      // image index
				dest[i][2] = x;          // x, fixed point
				dest[i][3] = y;          // y, fixed point
				dest[i][4] = anchor;     // drawing anchor
				dest[i][5] = flip;       // draw the flipped image
				dest[i][6] = type;       // type of object
				dest[i][7] = auxA;
				dest[i][8] = auxB;
				dest[i][9] = speed;      // usually the vertical speed
				dest[i][10] = counter;
				dest[i][11] = hasBubbles;
				slot = i;
				// Setting i past the end stops the search after the first free slot.
				i = dest.length;
			}
		}
		return slot;
	}

	/**
	 * Zeroes every field after marking the slot free, so a reused slot starts clean.
	 */
	final void deactivate(int dest[]) {
		dest[0] = -1;
		for(int i = 1; i < dest.length; i++)
			dest[i] = 0;
	}

	//sets velX and velY to a direction from (x1, y1) to (x2, y2), the larger part being 1024
	final void computeVelocity(int x1, int y1, int x2, int y2) {
		// The larger axis gets magnitude 1024, and the other gets its ratio times 1024. Example:
		// from (64, 100) to (116, 5) pixels, side1 is 53248 and side2 is -97280, so velY = -1024
		// and velX = (53248 / -95) * -1 = 560.
		int side1 = x2 - x1;
		int side2 = y2 - y1;
		try {
			//quadrant 1
			if(side1 >= 0 && side2 <= 0) {
				// When one side is 0, two quadrant tests match, and the later one sets the same
				// values.
				if(side1 <= side2 * -1) {
					velX = ((side1 / (side2 >> 10)) * -1);
					velY = -1024; // speed is up
				} else {
					velX = 1024;
					velY = side2 / (side1 >> 10);
				}
			}
			//2
			if(side1 >= 0 && side2 >= 0) {
				if(side1 >= side2) {
					velX = 1024;
					velY = side2 / (side1 >> 10);
				} else {
					velX = side1 / (side2 >> 10);
					velY = 1024;
				}
			}
			//3
			if(side1 <= 0 && side2 >= 0) {
				if(side1 * -1 <= side2) {
					velX = side1 / (side2 >> 10);
					velY = 1024;
				} else {
					velX = -1024;
					velY = (side2 / (side1 >> 10)) * -1;
				}
			}
			//4
			if(side1 <= 0 && side2 <= 0) {
				if(side1 <= side2) {
					velX = -1024;
					velY = (side2 / (side1 >> 10)) * -1;
				} else {
					velX = (side1 / (side2 >> 10)) * -1;
					velY = -1024; // speed is up
				}
			}
		} catch(ArithmeticException e) {
			// Dividing by side >> 10 throws when the larger side is positive but under one pixel,
			// or when both sides are 0; the velocity is then 0.
			velX = 0;
			velY = 0;
		}
	}

	//draws the enemy, all active objects and the player on top
	public void drawSprites(Graphics g)
	{
		// Draws the enemy first, then the objects in table order, then the player, so the cat is
		// drawn over every object.
		int obj[] = enemyState;
		int drawX = obj[2] >> 10;
		int drawY = obj[3] >> 10;
		if(obj[5] == 0) { //is not flipped
			g.drawImage(images[obj[1]], drawX, drawY, obj[4]);
		} else {
			// Flipped frames come from flippedImages at frame minus 31.
			g.drawImage(flippedImages[obj[1]-31], drawX, drawY, obj[4]);
		}
		int dest[][] = null;
		for(int type = 0; type < 4; type++) {
			switch(type) {
				case 0: dest = hazardsA; break;
				case 1: dest = hazardsB; break;
				case 2: dest = projectiles; break;
				case 3: dest = effects; break;
			}
			for(int i = 0; i < dest.length; i++) {
				if(dest[i][0] > 0) {
					obj = dest[i];
					drawX = obj[2] >> 10;
					drawY = obj[3] >> 10;
					if(obj[5] == 0)
						g.drawImage(images[obj[1]], drawX, drawY, obj[4]);
					else
						g.drawImage(flippedImages[obj[1]-31], drawX, drawY, obj[4]);
				}
			}
		}
		//draw the player last
		obj = playerState;
		drawX = obj[2] >> 10;
		drawY = obj[3] >> 10;
		if(obj[5] == 0)
			g.drawImage(images[obj[1]], drawX, drawY, obj[4]);
		else
			g.drawImage(flippedImages[obj[1] - 31], drawX, drawY, obj[4]);
	}

	//draws the '|'-terminated lines of next from y downwards, skipping lines above minY
	//and stopping below maxY; returns the y below the last line
	static final int drawWrapped(Graphics g, String next, int x, int y, int minY, int maxY) {
		// Only text that ends in '|' is drawn, so callers pass strings made by wrapText.
		int lineHeight = font.getLineHeight();
		int bottom = 0;
		int start = 0, length = next.length(), lineY = y;
		for(int i = 0; i < length; i++)
			if(next.charAt(i) == '|') {
				// A line is drawn only if its bottom lies below minY.
				if(lineY + lineHeight > minY) {
					String sub = next.substring(start, i);
					font.drawString(g, sub, x, lineY, Graphics.TOP | Graphics.HCENTER);
				}
				lineY += lineHeight;
				start = i + 1;
				bottom = lineY;
				// The line that crosses maxY is still drawn, and then the loop stops; bottom is
				// that line's lower edge.
				if(lineY > maxY)
					break;
			}
		return bottom;
	}

	//word wraps next by inserting delim so that lines fit into width; the result ends with delim
	static final String wrapText(String next, int width, char delim) {
		// The first pass builds the output word by word, measuring each word plus one space
		// against width. A second pass splits rows that are still too wide.
		StringBuffer out = new StringBuffer();
		int lineWidth = 0, lastBreak = 0, hasBreak = 0;
		int length = next.length();
		for(int i = 0; i < length; i++) {
			char ch = next.charAt(i);
			if(ch != ' ' && ch != delim) {
				out.append(ch);
				lineWidth += font.charWidth(ch);
			}
			if(ch == delim) {
				out.append(delim);
				if(hasBreak == 0) {
					lineWidth = 0;
					lastBreak = i;
				}
			}

			// At each space, each delimiter and the last character, the width of a space is added
			// and the line is checked.
			if(ch == ' ' || i + 1 == next.length() || ch == delim) {
				lineWidth += font.charWidth(' ');
				//if the word doesn't fit, break the line before it
				if(lineWidth > width) {
					// If an earlier break exists, the output is cut back to it, a delimiter is
					// appended, and scanning resumes from there, so the word that did not fit
					// starts the next line.
					if(hasBreak == 1) {
						String left = out.toString().substring(0, lastBreak);
						left += delim;
						hasBreak = 0;
						out = new StringBuffer(left);
						i = lastBreak;
						lineWidth = 0;
					} else {
						// With no earlier break, the delimiter goes right after the word.
						out.append(delim);
						lastBreak = i;
						lineWidth = 0;
						hasBreak = 0;
					}
				//not full yet
				} else {
					if(ch == ' ') {
						out.append(' ');
					}
					if(ch == delim)
						lineWidth = 0;
					lastBreak = i;
					hasBreak = 1;
				}
			}
		}
		//split single words that are still wider than a line
		int rowWidth = 0, rowChars = 0;
		// A row wider than width is split by stepping back half the characters counted so far and
		// inserting a delimiter there. The rest of the row is then measured again from zero.
		for(int i = 0; i < out.length(); i++) {
			char ch = out.charAt(i);
			if(ch == delim) {
				rowWidth = 0;
				rowChars = 0;
			} else {
				rowWidth += font.charWidth(ch);
				rowChars++;
				if(rowWidth > width) {
					i -= rowChars / 2;
					out.insert(i, delim);
					rowWidth = 0;
					rowChars = 0;
				}
			}
		}
		if(out.charAt(out.length() - 1) != delim)
			out.append(delim);
		if(out.charAt(0) == delim)
			out.insert(32, 0);
		return out.toString();
	}

	//returns a random int from 0 up to but not including bound, like Random.nextInt(int)
	final int randomInt(int bound) {
		// For a power of two, the top bits are scaled directly: bound 512 gives bits >> 22.
		// Otherwise, values from the last incomplete block of 31-bit numbers are rejected so every
		// result is equally likely; bits - val + bound - 1 overflows to a negative number exactly
		// in that block.
		if ((bound & -bound) == bound) // power of 2
			return (int)((bound * (long)(random.nextInt() >>> 1)) >> 31);

		int bits, val;
		do {
			bits = random.nextInt() >>> 1;
			val = bits % bound;
		} while (bits - val + (bound - 1) < 0); // reject values from the incomplete last range
		return val;
	}

	//sleeps for the rest of the frame, at least 7 ms
	final void throttle(Thread t, long start)
	{
		// framePeriod is 66 ms, so an update that takes 50 ms sleeps 16 ms, and one that takes 70
		// ms still sleeps 7 ms.
		long i = Math.max(framePeriod - (System.currentTimeMillis() - start), 7);
		try {
			Thread.sleep(i);
		} catch(Exception e) {
		}
	}

	//stops all music, then plays p if sound is on
	static void playMusic(Player p, int times) {
		try {
			// Stops and frees the six music players before any new sound starts; hitSound is not
			// in this list. Passing null just silences the music.
			titleMusic.stop();
			tenPointsMusic.stop();
			doubleMusic.stop();
			winMusic.stop();
			loseMusic.stop();
			slowMusic.stop();
			titleMusic.deallocate();
			tenPointsMusic.deallocate();
			doubleMusic.deallocate();
			winMusic.deallocate();
			loseMusic.deallocate();
			slowMusic.deallocate();
		} catch(Exception e) {
		}

		// With sound off nothing starts, but the music has still been stopped.
		if(!soundOn)
			return;

		if(p == null)
			return;

		// A loop count of -1 repeats until the player is stopped, and 1 plays once. prefetch
		// reacquires the resources that deallocate released.
		p.setLoopCount(times);
		try {
			p.prefetch();
			p.start();
		} catch(Exception e) {}
	}

}
