/*
 * Boots the MIDlet in MicroEmulator's headless host, stops its own loop, and then steps
 * CatCanvas.updateState by hand, so every test controls each frame. Before a start it resets
 * CatCanvas statics, because they keep their values across starts in one JVM. Other helpers press
 * a key for exactly one frame, run frames until a state is reached, and paint into an off-screen
 * 128x128 image for pixel checks.
 */
import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Config;
import org.microemu.app.Headless;

//starts the MIDlet in MicroEmulator's headless host and drives its canvas frame by frame
class Phone
{
	static CatCanvas canvas;

	//a new start of the MIDlet; rms is "memory" or "file" (records kept under user.home)
	static void start(String rms) throws Exception
	{
		steady();
		CatCanvas.midlet = null;
		CatCanvas.state = CatCanvas.menuIndex = CatCanvas.transition = CatCanvas.wipe = CatCanvas.phase = 0;
		CatCanvas.lastKey = CatCanvas.gameAction = CatCanvas.score = CatCanvas.subTick = 0;
		CatCanvas.soundOn = true;
		Headless.main(new String[] {"--appclassloader", "system", "--rms", rms, "--resizableDevice", "128", "128", "main"});
		// Polls every 50 ms, at most 100 times (about 5 s), until the MIDlet has registered itself
		// and its canvas is the current Displayable.
		for(int i = 0; i < 100 && !(CatCanvas.midlet != null && Display.getDisplay(CatCanvas.midlet).getCurrent() instanceof CatCanvas); i++)
			Thread.sleep(50);
		canvas = (CatCanvas)Display.getDisplay(CatCanvas.midlet).getCurrent();
	}

	//a first start with no records kept from an earlier one
	static void firstStart() throws Exception
	{
		File dir = Config.getConfigPath();
		File suites[] = dir.listFiles();
		// Empties every suite folder under the config path but keeps the folders; a null from
		// listFiles is skipped.
		for(int i = 0; suites != null && i < suites.length; i++) {
			File files[] = suites[i].listFiles();
			for(int j = 0; files != null && j < files.length; j++)
				files[j].delete();
		}
		start("file");
	}

	//ends the running loop the way the code does, so that only the test drives frames
	static void steady() throws Exception
	{
		CatCanvas.thread = null;
		// The pause gives the running loop time to notice the cleared thread before frames are
		// stepped from here.
		Thread.sleep(300);
	}

	//first start, English, through the intro to the title menu; records in memory or kept in files
	static void menu(boolean kept) throws Exception
	{
		if(kept)
			firstStart();
		else
			start("memory");
		steady();
		// Seeding after the loop has stopped fixes the random sequence from this point, so the
		// same play follows each run.
		CatCanvas.random.setSeed(7);
		press(Canvas.FIRE);
		until(10);
	}

	//the host pauses the game, destroys the MIDlet and starts it again on the kept records
	static void leavePausedAndStart() throws Exception
	{
		CatCanvas.midlet.pauseApp();
		until(10);
		CatCanvas.midlet.destroyApp(true);
		start("file");
		steady();
	}

	//a new game from the title menu
	static void play() throws Exception
	{
		menu(false);
		press(Canvas.FIRE);
		until(200);
	}

	//ends the level with all thrown and the given progress, up to its result screen
	static void endLevel(int progress)
	{
		CatCanvas.progress = progress;
		// spawnsLeft -1 marks all throws as used; one frame lets the canvas pick nextState, then
		// frames run until that state is shown.
		CatCanvas.spawnsLeft = -1;
		frames(1);
		until(CatCanvas.nextState);
	}

	static int goal()
	{
		// Three quarters of the goal, by shifts: a goal of 144 gives 72 + 36 = 108.
		return (CatCanvas.progressGoal >> 1) + (CatCanvas.progressGoal >> 2);
	}

	static void frames(int n)
	{
		for(int i = 0; i < n; i++)
			canvas.updateState();
	}

	//a game action, or a soft key (-6, -7), pressed for one frame
	static void press(int key)
	{
		// Positive values are game actions and are mapped to key codes; soft keys are negative
		// codes and are passed unchanged.
		if(key > 0)
			key = canvas.getKeyCode(key);
		canvas.keyPressed(key);
		canvas.updateState();
		canvas.keyReleased(key);
	}

	//runs frames until the state is reached and its wipe has ended
	static void until(int state)
	{
		// The loop is capped at 3000 frames; if the state is never reached it returns without
		// error and leaves the check to the assertions.
		for(int i = 0; i < 3000 && (CatCanvas.state != state || CatCanvas.transition != 0); i++)
			canvas.updateState();
	}

	//true when some pixel of the area is the font's black
	static boolean text(Image img, int x, int y, int w, int h)
	{
		int rgb[] = new int[w * h];
		img.getRGB(rgb, 0, w, x, y, w, h);
		for(int i = 0; i < rgb.length; i++)
			if((rgb[i] & 0xffffff) == 0)
				return true;
		return false;
	}

	static Image draw()
	{
		Image img = Image.createImage(128, 128);
		canvas.paint(img.getGraphics());
		return img;
	}
}
