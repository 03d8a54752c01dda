/*
 * Runs a phone drawing program as a MIDlet. The constructor loads the setup record and the last
 * saved drawing, builds the drawing screen and its engine, and shows a splash screen whose end
 * arrives through HandleEvent. splashFinished then sends the user either to a first-run setup form
 * or straight to the drawing screen. Every form built here sends its commands back to
 * commandAction, which checks the name, stores setup choices or starts SMS send jobs on a
 * background thread. On shutdown the SMS connection is closed, the engine thread is stopped and
 * the drawing is written back to record slot 0.
 */
package MG;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AlertHandler;
import unnamed.AnswerList;
import unnamed.DrawingScreen;
import unnamed.EventListener;
import unnamed.GameState;
import unnamed.GraphEditor;
import unnamed.GraphEngine;
import unnamed.ItemList;
import unnamed.ReceiveDialog;
import unnamed.ScoreItem;
import unnamed.SetupStore;
import unnamed.SmsReceiver;
import unnamed.SmsSender;
import unnamed.SplashCanvas;

/**
 * Acts as the MIDlet entry point and as the command listener for the drawing screen and for every
 * form it builds. Forms and commands are created once and then reused, so the identity checks in
 * commandAction (screen == form, c == command) depend on each getter always returning the same
 * object.
 */
public class MathGraph extends MIDlet implements EventListener, CommandListener
{
    public final String APPLICATION_VERSION = "0.84";

    //-----------------------------------------------------------------------
    // SETUP AND ARCHIVE FILES
    //-----------------------------------------------------------------------
    public static final int SMS_PORT = 5329;

    public static final String CODEC_STRING_VERSION_1 = "1";
    /**
     * One slot is enough for the last-drawing store, because only slot 0 is used: it is saved in
     * destroyApp and reloaded by the constructor.
     */
    public static final int MAX_LAST_GRAPH_RMS_SIZE = 1;
    public static final int MAX_ARCHIVE_RMS_SIZE = 5;
    public static final int MAX_SMS_INBOX_RMS_SIZE = 5;
    public static final int MAX_SETUP_RMS_SIZE = 1;
    public static final String SETUP_REC_STORE = "setup_db";
    /**
     * Holds the user's setup. Slot 0 is the only setup record read or written here, and a null in
     * that slot means no usable setup has been loaded.
     */
    public static SetupStore setupStore = null;

    private static AnswerList lastDrawingStore = null;
    public static final String CURRENT_CODEC_STRING_VERSION = CODEC_STRING_VERSION_1;

    /**
     * Set in the constructor from Display.getDisplay; every screen switch in this class goes
     * through it.
     */
    public static Display display;
    public static DrawingScreen graphCanvas = null;
    private static GraphEngine graphEngine = null;
    public static SplashCanvas splashScreen;

    // Read by the older-version classes (GraphEditor, SmsReceiver, ReceiveDialog); this version
    // creates none of them, so they stay null.
    public static GraphEditor graphEditor = null;
    public static SmsReceiver smsReceiver = null;
    public static ReceiveDialog receiveDialog = null;

    private Spacer spacer;
    private StringItem welcomeText;
    private Form sendDrawingForm;
    private Form sendSketchForm;
    private Command sendCommand;
    private Command goBackCommand;
    private Form helpForm;
    private Form aboutForm;

    private SmsSender smsSender;

    /**
     * Set in the constructor so static code can reach this MIDlet; splashFinished and the setup
     * save register it as the canvas's command listener.
     */
    public static MathGraph instance;
    private TextField drawingPhoneField;
    private TextField sketchPhoneField;
    private TextField drawingSenderNameField;
    private TextField sketchSenderNameField;


    private Form setupForm;
    private TextField fullNameField;
    private ChoiceGroup dateFormatChoice;
    private ChoiceGroup timeFormatChoice;
    private Command saveCommand;
    private Command exitCommand;

    public static ScoreItem setupRecord = null;
    /**
     * Chooses how the setup form is built: true gives it Exit instead of Go Back and keeps the
     * welcome text. It must be set before the first get_formSetup call, because the form is built
     * only once.
     */
    public static boolean isFirstTime = false;

    public MathGraph()
    {
        // Assigned before anything else so objects created below can already find the MIDlet
        // through the static fields.
        instance = this;
        display = Display.getDisplay(this);

        setupStore = new SetupStore(SETUP_REC_STORE);

        // Slot 0 may be null when no setup was stored; splashFinished checks that same slot to
        // choose the first-run path.
        setupRecord = (ScoreItem)setupStore.slots[0];
        graphCanvas = new DrawingScreen();
        graphEngine = new GraphEngine(graphCanvas);
        // The canvas is created before this store is read, so a saved drawing has somewhere to
        // load into.
        lastDrawingStore = new AnswerList("last_drawing_db",MAX_LAST_GRAPH_RMS_SIZE);

        if ((lastDrawingStore.slots[0]) != null)
        {
          // load contents of last graph into graph canvas
          graphCanvas.loadDrawing(lastDrawingStore,0);
        }

        splashScreen = new SplashCanvas(this);
        // When the splash screen ends it calls back through HandleEvent with event 10001, which
        // leads to splashFinished.
        display.setCurrent(splashScreen);
    }

    /**
     * All startup work happens in the constructor, so resuming after a pause has nothing to redo.
     */
    protected void startApp() {}
    protected void pauseApp() {}
    /**
     * Calls destroyApp(true) itself before notifyDestroyed, because the platform does not call
     * destroyApp after a MIDlet reports its own destruction; this is how the drawing still gets
     * saved when Exit is chosen.
     */
    public final void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    public void splashFinished()
    {
        // Dropping the reference and calling System.gc lets the splash screen's memory be
        // reclaimed before the main screens are shown.
        splashScreen = null;
        System.gc();

        if (setupStore.slots[0] == null)
        {
            // Records exist but none could be read into slot 0, so the store is closed, deleted
            // and reopened empty. Any exception here is swallowed, and the first-run form is still
            // shown.
            if (setupStore.getCount() > 0)
            {
                // recreate the setup record store from scratch
                try
                {
                    setupStore.recordStore.closeRecordStore();
                    RecordStore.deleteRecordStore(setupStore.storeName);
                    setupStore.recordStore = ItemList.openStore(setupStore.storeName);
                    setupStore.initRecords();
                }
                catch (Exception e) {}
            }

            // Set before get_formSetup below, which reads it when it builds the form the first
            // time.
            isFirstTime = true;

            // A fresh record at index 0 fills slot 0, so the save branch in commandAction, which
            // needs a non-null slot, can store it.
            setupRecord = new ScoreItem();
            setupRecord.index = 0;
            setupStore.slots[0] = setupRecord;
            display.setCurrent(instance.get_formSetup());
        }
        else
        {
            // The listener is attached each time the canvas is shown so that its commands reach
            // commandAction.
            display.setCurrent(graphCanvas);
            graphCanvas.setCommandListener(instance);
            graphCanvas.repaint();
        }
    }

    /**
     * Called by the platform or by exit. It closes the SMS connection only if a send left one
     * open; an IOException there is ignored so the rest still runs. It then stops the engine
     * thread and writes the canvas into slot 0 of the last-drawing store, which the constructor
     * reloads on the next start.
     */
    protected void destroyApp(boolean unconditional)
    {
        try
        {
            // A send that failed to open its connection leaves none to close.
            if ((smsSender != null) && (smsSender.connection != null))
            {
                smsSender.connection.close();
            }
        }
        catch (IOException e) {}

        if (graphEngine != null)
        {
          // Clearing the static flag asks the engine thread to stop, and waitForExit is called
          // right after it, before the drawing is saved.
          GraphEngine.running = false; // stop the engine thread
          graphEngine.waitForExit();

        }

        // save drawing
        graphCanvas.saveDrawing(lastDrawingStore,0);
    }


    /**
     * Dispatches first by screen and then by command. Go Back always returns to the drawing screen
     * and reattaches this listener. Send checks the sender name, returns to the canvas and starts
     * the shared SmsSender on a new thread. Save stores the setup and returns to the canvas, and
     * Exit ends the program. Commands from any other screen fall through and do nothing.
     */
    public void commandAction(Command c, Displayable screen)
    {
        if ((screen == sendDrawingForm) ||
            (screen == sendSketchForm) ||
            (screen == helpForm) ||
            (screen == aboutForm))
        {
            if (c == goBackCommand)
            {
                // FIXME: Return back to the Main menu
                display.setCurrent(graphCanvas);
                graphCanvas.setCommandListener(this);
                graphCanvas.repaint();
            }
            else if (c == sendCommand)
            {
                // Only the name field of the form that issued Send is checked; the phone number is
                // passed on as typed.
                boolean doSend = false;
                if ((screen == sendSketchForm) && (isValidName(getSketchNameField().getString())))
                    doSend = true;
                if ((screen == sendDrawingForm) && (isValidName(getDrawingNameField().getString())))
                    doSend = true;

                if (doSend)
                {
                    // FIXME: Return back to the Main menu
                    display.setCurrent(graphCanvas);
                    graphCanvas.repaint();
                    graphCanvas.setCommandListener(this);

                    // One SmsSender is created on the first send and then reused. Each send
                    // overwrites its fields and starts it as the Runnable of a new Thread, so that
                    // thread reads the fields set just before it.
                    if (smsSender == null)
                       smsSender = new SmsSender(graphCanvas);

                    if (screen == sendSketchForm)
                    {
                       String senderName = getSketchNameField().getString();
                       String phoneNumber = getSketchPhoneField().getString();
                       smsSender.phoneNumber = phoneNumber;
                       smsSender.senderName = senderName;
                       smsSender.programName = "Sketch2Go";
                       // Type 1 is used for the download-link form, which attaches no drawing;
                       // type 2 below carries the drawing.
                       smsSender.messageType = 1;
                       new Thread(smsSender).start();
                    }
                    else if (screen == sendDrawingForm)
                    {
                       // The drawing message is built here, on the event thread, before the sender
                       // thread starts.
                       GameState drawing = graphCanvas.buildMessage();
                       String senderName = getDrawingNameField().getString();
                       String phoneNumber = getDrawingPhoneField().getString();
                       smsSender.phoneNumber = phoneNumber;
                       smsSender.senderName = senderName;
                       smsSender.drawing = drawing;
                       smsSender.messageType = 2;
                       new Thread(smsSender).start();
                    }
                }
                else
                {
                   // Only the two send forms reach this branch, since Send is added to no other
                   // screen. The alert then returns to the form that failed, which keeps what was
                   // typed.
                   AlertHandler.createAlert("Error Saving", "\"Full Name\" field cannot be empty" +
                           " or contain non-english letters", 4000, AlertType.ERROR, (screen == sendDrawingForm ? sendDrawingForm : sendSketchForm));
                }
            }
        }
        else if (screen == setupForm)
        {
            if (c == goBackCommand)
            {
                display.setCurrent(graphCanvas);
                graphCanvas.repaint();
                graphCanvas.setCommandListener(this);
            }
            else if (c == get_saveCommand())
            {
                // Example of the name rule: "Ann Lee" passes, while "Ann-Lee" or an empty field
                // raises the alert below and leaves the form open.
                if (isValidName(get_txtFullName().getString()))
                {
                    //FIXME: check errors

                    if (setupStore.slots[0] != null)
                    {
                        // ScoreItem keeps the setup in static fields: dateFormat holds the date
                        // format index (0..2) and timeFormat the time format index (0..1).
                        ScoreItem.userName = get_txtFullName().getString();
                        ScoreItem.dateFormat = (short)get_choiceDateFrmt().getSelectedIndex();
                        ScoreItem.timeFormat = (short)get_choiceTimeFrmt().getSelectedIndex();

                        // An empty store gets its first record added; otherwise record 0 is
                        // overwritten, so this method never adds a second setup record.
                        if (setupStore.getCount() <= 0)
                        setupStore.addRecord(setupRecord);
                        else
                        setupStore.saveRecord(0);

                        // The form is built only once, so after the first save it is switched to
                        // the later layout by hand: Exit becomes Go Back and the welcome text
                        // becomes the page title. This matches what get_formSetup builds when
                        // isFirstTime is false.
                        if (isFirstTime)
                        {
                            setupForm.removeCommand(get_exitCommand());
                            setupForm.addCommand(getGoBackCommand());
                            get_stringWelcome().setText("Setup Page\n");
                        }
                        isFirstTime = false;
                    }
                    display.setCurrent(graphCanvas);
                    graphCanvas.refreshInboxMenu();
                    graphCanvas.repaint();
                    graphCanvas.setCommandListener(instance);

                    return;
                }
                else
                {
                    AlertHandler.createAlert("Error Saving", "\"Full Name\" field cannot be empty" +
                       " or contain non-english letters", 4000, AlertType.ERROR, setupForm);
                }
            }
            else if (c == get_exitCommand())
            {
                exit();
            }
        }
    }

    /**
     * Times 10,000 calls to System.currentTimeMillis. It returns true only if they took 50 ms or
     * less and the sum of the timestamps is positive; for example, a loop that takes 60 ms gives
     * false.
     */
    public static boolean RunSpeedTest()
    {
                    int i;
                    long start = System.currentTimeMillis();
                    long cumulative = 0;
                    boolean canRun;

                    for (i=0; i < 10000; i++)
                    {
                        cumulative += System.currentTimeMillis();
                    }

                    canRun = ((System.currentTimeMillis() - start) <= 50) && (cumulative > 0) ;
                    return canRun;
    }

    /**
     * Accepts only non-empty strings made of ASCII letters and spaces. "Ann Lee" passes, "Ann2"
     * fails at the digit, and an accented letter also fails. A string of spaces alone passes.
     */
    private static boolean isValidName(String str)  
    {
        int n;

        if (str.equals(""))
            return false;

        n=str.length();
        for (int i=0; i<n; i++)
        {
            char c = str.charAt(i);
            if (!((c >= 'a') && (c <= 'z')) &&
                !((c >= 'A') && (c <= 'Z')) &&
                (c != ' '))
                return false;
        }

        return true;
    }

    /**
     * Builds the form on first use. On every call it refills the name field from the saved user
     * name, which replaces edits left from an earlier visit. Display.setCurrentItem makes the form
     * holding the phone field current and can move focus to that field, so this call also shows
     * the form.
     */
    public final Form getSendDrawingForm()
    {
        if (sendDrawingForm == null)
        {
            sendDrawingForm = new Form("Send Drawing");
            sendDrawingForm.append(getDrawingNameField());
            sendDrawingForm.append(getDrawingPhoneField());
            sendDrawingForm.addCommand(getSendCommand());
            sendDrawingForm.addCommand(getGoBackCommand());
            sendDrawingForm.setCommandListener(this);
        }

            getDrawingNameField().setString(ScoreItem.userName);

            display.setCurrentItem(getDrawingPhoneField());
            return sendDrawingForm;
    }

    public final Form getSendSketchForm()
    {
        if (sendSketchForm == null)
        {
            sendSketchForm = new Form("Send Sketch2Go");
            sendSketchForm.append("Send a download link of this program to a friend!\n");
            sendSketchForm.append(getSketchNameField());
            sendSketchForm.append(getSketchPhoneField());
            sendSketchForm.addCommand(getSendCommand());
            sendSketchForm.addCommand(getGoBackCommand());
            sendSketchForm.setCommandListener(this);
            // Applied to the intro text appended first.
            sendSketchForm.get(0).setLayout(Item.LAYOUT_LEFT);
        }

            // Same refresh as the drawing form: the saved name is copied in and the phone field is
            // made current on each call.
            getSketchNameField().setString(ScoreItem.userName);

            display.setCurrentItem(getSketchPhoneField());
            return sendSketchForm;
    }

    public Form get_formSetup()
    {
        if (setupForm == null)
        {
            // Two spacers are used: a new one at the top, and the shared one from get_spacer
            // between the welcome text and the name field.
            setupForm = new Form("Setup", new Item[] {
                    new Spacer(1, 20),
                    get_stringWelcome(),
                    get_spacer(),
                    get_txtFullName(),
                    get_choiceDateFrmt(),
                    get_choiceTimeFrmt()
                });

            // isFirstTime is read only here, when the form is built; commandAction adjusts the
            // commands after the first save.
            if (isFirstTime)
            {
                setupForm.addCommand(get_exitCommand());
            }
            else
            {
                get_stringWelcome().setText("Setup Page\n");
                setupForm.addCommand(getGoBackCommand());
            }

            setupForm.addCommand(get_saveCommand());
            setupForm.setCommandListener(this);
        }

        get_stringWelcome().setLayout(Item.LAYOUT_CENTER);
        // Runs on every call, so the form always shows the stored values rather than unsaved edits
        // from an earlier visit.
        get_txtFullName().setString(ScoreItem.userName);
        // dateFormat must be 0..2 and timeFormat 0..1, the sizes of the two choice lists, or
        // setSelectedIndex throws.
        get_choiceDateFrmt().setSelectedIndex(ScoreItem.dateFormat, true);
        get_choiceTimeFrmt().setSelectedIndex(ScoreItem.timeFormat, true);

        return setupForm;
    }

    public Form get_Help_Form()
    {
        if (helpForm == null)
        {

            String helpMessage =
                "Graph Screen\n" +
                "\n" +
                "Right/Left keys:\n" +
                    "Move Vertice mode: Move the x position of the vertice.\n" +
                    "Add Segments mode: Move\u2019s through the segment icons\n" +
                "\n" +
                "Up/Down keys:\n" +
                "Move Vertice/Edge mode: Raise/lower vertice/edge position.\n" +
                    "Add Segments mode: Move through the segment icons\n" +
                "\n" +
                "Fire key (center of joystick):\n" +
                    "Move Vertice/Edge mode: Select/unselect a vertice/edge  -\n" +
                    "The selected vertice/edge will be changes color from red to green.\n" +
                    "Add Segments mode: Draw the selected segment from the segment icons at the bottom.\n" +
                "\n" +
                "0 Key:\n" +
                "Show/hide quickMenu\n" +
                "\n" +
                "5 Key:\n" +
                    "Move Vertice/Edge mode: Select/unselect vertice/edge.\n" +
                "\n" +
                "1/7 Keys:\n" +
                "Move the derivative screen up/down.\n" +
                "\n" +
                "3/9 Keys:\n" +
                "Move the function screen up/down.\n" +
                "\n" +
                "Pound Key (#):\n" +
                "Reset function and derivative screen location.\n" +
                "\n" +
                "Star Key (*):\n" +
                "Show / hide Main Menu.\n" +
                "\n" +
                "quickMenu\n" +
                "\n" +
                "Use the left/right keys to cycle through menu options.\n" +
                "Press select key (the joystick center key) to enter your selection.\n" +
                "\n" +
                "Move Vertice / Move Edge:\n" +
                "Enter vertice/edge movie mode\n" +
                "\n" +
                "Add Segments:\n" +
                "Returns to add segments mode\n" +
                "\n" +
                "Main Menu\n" +
                "\n" +
                "SMS Center\n" +
                "\n" +
                "Inbox: Shows a list of recieved drawings. Press right \\ left to cycle through details or press " +
                    "right soft button for more options.\n" +
                "Send Drawing: Sends the graph to another cellular phone.\n" +
                    "Send Sketch2Go: Sends a download link to another cellular phone.\n" +
                "\n" +
                "Archive\n" +
                "\n" +
                "Load: Load a previously saved drawing from the archive.\n" +
                "Save: Save the current drawing.\n" +
                "Delete: Delete a previously saved drawing from the archive.";

            helpForm = new Form("Help");
            helpForm.append(helpMessage);
            helpForm.addCommand(getGoBackCommand());
            helpForm.setCommandListener(this);
        }
        return helpForm;
    }

    public Form get_About_Form()
    {
        if (aboutForm == null)
        {
            String aboutMessage = "Sketch2Go" + "\nVersion: " + APPLICATION_VERSION +
                    "\nLicense: Freeware (non-commercial use)." +
                    "\n\n" +
                    "Sketch2Go" + " is part of the Example Labs project - for more details and updates, please visit:\n" +
                    "http://www.project.example\n" +
                    "\n" +
                    "Credits (version " + APPLICATION_VERSION + ")\n" +
                    "\n" +
                    "Jane Doe,\n" +
                    "Prof. of Mathematics Education, Example University.\n" +
                    "jane.doe@mail.example\n" +
                    "\n" +
                    "John Roe,\n" +
                    "Software Developer\n" +
                    "john.roe@mail.example";

            aboutForm = new Form("Sketch2Go " + APPLICATION_VERSION);
            aboutForm.append(aboutMessage);
            aboutForm.addCommand(getGoBackCommand());
            aboutForm.setCommandListener(this);
            // Applied to the message appended first.
            aboutForm.get(0).setLayout(Item.LAYOUT_LEFT);
        }
        return aboutForm;
    }

    public StringItem get_stringWelcome()
    {
        if (welcomeText == null)
        {
            welcomeText = new StringItem(null, "Welcome!\nBefore starting Sketch2Go, please fill-in the following form -\n");
        }
        return welcomeText;

    }

    public Spacer get_spacer()
    {
        if (spacer == null)
            spacer = new Spacer(1, 20);
        return spacer;
    }

    //-----------------------------------------------------------------------

    public TextField get_txtFullName()
    {
        if (fullNameField == null)
        {
            // Names are capped at 26 characters. INITIAL_CAPS_WORD is only an input hint, so
            // isValidName still checks each letter on save.
            fullNameField = new TextField("Full Name:", null, 26, TextField.INITIAL_CAPS_WORD);
            //FIXME: ASCII ONLY!
        }
        return fullNameField;
    }

    //-----------------------------------------------------------------------

    public ChoiceGroup get_choiceDateFrmt()
    {
        if (dateFormatChoice == null)
        {
            // The three entries match the index range 0..2 stored in ScoreItem.dateFormat. All
            // flags start cleared, and get_formSetup selects the stored index.
            dateFormatChoice = new ChoiceGroup("Date Format:", ChoiceGroup.POPUP, new String[]{"DD.MM.YYYY","MM.DD.YYYY","YYYY.MM.DD"}, new Image[]{null,null,null});
            dateFormatChoice.setSelectedFlags(new boolean[]{false,false,false});
        }
        return dateFormatChoice;
    }

    public ChoiceGroup get_choiceTimeFrmt()
    {
        if (timeFormatChoice == null)
        {
            // The two entries match the index range 0..1 stored in ScoreItem.timeFormat;
            // get_formSetup selects the stored one.
            timeFormatChoice = new ChoiceGroup("Time Format:", ChoiceGroup.POPUP, new String[]{"24 hours","12 hours (AM\\PM)"}, new Image[]{null,null});
            timeFormatChoice.setSelectedFlags(new boolean[]{false,false});
        }
        return timeFormatChoice;
    }

    //-----------------------------------------------------------------------

    public Command get_saveCommand()
    {
        // The OK type lets the device place Save on a soft key, and commandAction compares
        // commands against this single instance.
        if (saveCommand == null)
            saveCommand = new Command("Save", Command.OK, 1);
        return saveCommand;
    }

    public Command get_exitCommand()
    {
        // The EXIT type marks this as the command that leaves the program; it is shown only on the
        // first-run setup form.
        if (exitCommand == null)
            exitCommand = new Command("Exit", Command.EXIT, 1);
        return exitCommand;
    }

    //-----------------------------------------------------------------------
    // SMS screens
    //-----------------------------------------------------------------------

      private TextField getDrawingPhoneField()
      {
        // PHONENUMBER limits input to phone-number characters, at most 20 of them.
        if (drawingPhoneField == null) drawingPhoneField = new TextField("Send to phone #:", null, 20, TextField.PHONENUMBER);
        return drawingPhoneField;
      }
      private TextField getSketchPhoneField()
      {
        if (sketchPhoneField == null) sketchPhoneField = new TextField("Send to phone #:", null, 20, TextField.PHONENUMBER);
        return sketchPhoneField;
      }

      /**
       * The drawing and download-link forms keep separate name and phone fields, so typing in one
       * form does not change the other; both name fields are refilled from the saved name whenever
       * their form is fetched.
       */
      private TextField getDrawingNameField()
      {
        if (drawingSenderNameField == null) drawingSenderNameField = new TextField("Your full name:", null, 26, TextField.ANY);
        return drawingSenderNameField;
      }
      private TextField getSketchNameField()
      {
        if (sketchSenderNameField == null) sketchSenderNameField = new TextField("Your name:", null, 26, TextField.ANY);
        return sketchSenderNameField;
      }

    //-----------------------------------------------------------------------
    // Form Commands
    //-----------------------------------------------------------------------
    private Command getGoBackCommand()
    {
        // One Go Back command is shared by every form, which is why commandAction handles it the
        // same way for each screen.
        if (goBackCommand == null)
            goBackCommand = new Command("Go Back", Command.CANCEL, 1);
        return goBackCommand;
    }
    private Command getSendCommand()
    {
        // Shared by both send forms, so commandAction decides which one to handle from the screen
        // argument.
        if (sendCommand == null)
            sendCommand = new Command("Send", Command.OK, 1);
        return sendCommand;
    }

    /**
     * Only event 10001, sent when the splash screen ends, is handled. The source and the two extra
     * arguments are ignored, and any other event number does nothing.
     */
    public void HandleEvent(int eventNum, Object source, Object o1, Object o2)
    {
        switch (eventNum)
        {
            case 10001: // splash screen finished
                 splashFinished();
                 break;

            default:
                 break;
        }
    }

}
