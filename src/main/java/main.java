/*
 * MIDlet entry point that builds one CatCanvas, shows it and starts its thread when started,
 * pauses it when paused, and on destroy clears the canvas's static thread and saves records when a
 * store exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main extends MIDlet {

    /**
     * This screen
     */
    private Display display;

    /**
     * Catcanvas
     */
    private CatCanvas screen;

    public boolean started = false;

    /**
     * Ctor
     */
    public main() {
        super();
        screen = new CatCanvas(this);
    }
    
    /** Called to start application. */
    public void startApp() throws MIDletStateChangeException {
        // startApp can run again after a pause, so the Display is looked up only on the first call
        // and reused.
        if(display == null)
            display = Display.getDisplay(this);
        display.setCurrent(screen);
        // Runs on every start, including a resume after pauseApp.
        screen.startThread();
        
    }

    /** Called to pause application. */
    public void pauseApp() {
        screen.pauseGame();
        this.notifyPaused();
    }

    /** Called to destroy application. */
    public void destroyApp(boolean unconditional) {
        CatCanvas.thread = null;
        // Records are saved only when the canvas's static store has been set.
        if(CatCanvas.store != null)
            screen.saveRecords();
        
        this.notifyDestroyed();
    }
}
