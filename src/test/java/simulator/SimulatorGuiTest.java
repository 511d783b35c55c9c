/*
 * Drives SimulatorGui inside the AppletViewer host, both in this JVM and in child processes
 * started through SimulatorTest.java. Each in-process test first builds the view in showTheView
 * from a config of one robot with all weights 0 and 100 steps, and disposes of the frame
 * afterwards. The tests then paint into an offscreen image, flip checkboxes, move the speed
 * scrollbar and send mouse events, each on the AWT event thread, and check the pixels, the
 * simulator's settings, the status line and the printed output. Two tests run the whole program in
 * a child process so that its exit code can be checked.
 */
package simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import environment.Robot;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The live view, hosted by the stand-in applet viewer of stubs/; needs a display (Xvfb here).
 */
public class SimulatorGuiTest
{
    /**
     * Each test gets a fresh folder for its config, robots and results files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set anew for each test by showTheView; frame stays null when the test is skipped for want of
     * a display.
     */
    private SimulatorGui gui;
    private Frame frame;

    /*--------------------------------------------------------------*/

    /** the applet host of stubs/, which is in the unnamed package */
    static Frame host(Applet applet, Map<String, String> parameters) throws Exception
    {
        // A class in a named package cannot name a class in the unnamed package, so the host is
        // looked up and called by reflection; null is the receiver of the static method.
        return (Frame) Class.forName("AppletViewer").getMethod("host", Applet.class, Map.class).invoke(null, applet, parameters);
    }

    /** parameters of one standing robot (all weights 0) for nrTimeStepsGen steps */
    static Map<String, String> parameters(File folder, int nrTimeStepsGen) throws Exception
    {
        // Two basePhi angles give the robot two IR sensors; the obstacles are the walls and block
        // shared with SimulatorTest.
        File config = SimulatorTest.write(folder, "config.txt", "basePhi = -45, 45", "nrTimeStepsGen = " + nrTimeStepsGen,
                SimulatorTest.OBSTACLES);
        // The number of values on this line must match the genome size the simulator expects, or
        // it stops with an error, as the short genome case in SimulatorTest shows.
        File robots = SimulatorTest.write(folder, "robots.txt", "0 0 0 0 0 0 0 0 0 0");
        Map<String, String> parameters = new HashMap<>();
        parameters.put("propertyFile", config.getPath());
        parameters.put("workDir", folder.getPath());
        parameters.put("robotsFile", robots.getPath());
        // A fixed seed makes every run of the view start the same way.
        parameters.put("randomSeed", "1");
        return parameters;
    }

    /** child process: starts the view, then closes its window while it runs */
    public static void main(String[] args) throws Exception
    {
        SimulatorGui gui = new SimulatorGui();
        // A million steps keeps the simulation running long enough for the window to be closed
        // during the run.
        Frame frame = host(gui, parameters(new File(args[0]), 1000000));
        gui.start();
        // Polls until the run has begun, so the closing event reaches a running simulator.
        while (!gui.getSimulator().isRunning())
        {
            Thread.sleep(10);
        }
        // Posts WINDOW_CLOSING on the system event queue, as a user closing the window would.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        // If closing has not ended the process within 60 seconds, it exits with 1, which fails the
        // parent's check for exit code 0.
        Thread.sleep(60000);
        System.exit(1);
    }

    @Before
    public void showTheView() throws Exception
    {
        // On a headless JVM the test is skipped, not failed, and frame stays null.
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        gui = new SimulatorGui();
        // The 100 steps are the nrTimeStepsGen that the trail check in
        // eachCheckboxTurnsItsDrawingOnAndOff relies on.
        frame = host(gui, parameters(tmp.getRoot(), 100));
    }

    @After
    public void closeTheView()
    {
        if (frame != null)
        {
            // Disposing of the frame frees the window, so frames do not pile up across tests.
            frame.dispose();
        }
    }

    private <T extends Component> T find(Class<T> type, String label)
    {
        for (Component component : gui.getComponents())
        {
            // A non-null label is only matched against a Checkbox, so a label may be given only
            // when the type is Checkbox; with no match, an AssertionError naming the label ends
            // the test.
            if (type.isInstance(component) && (label == null || label.equals(((Checkbox) component).getLabel())))
            {
                return type.cast(component);
            }
        }
        throw new AssertionError(label);
    }

    /** what paint draws for the current time step */
    private int[] render() throws Exception
    {
        // The image has the applet's size, so two renders can be compared pixel by pixel.
        BufferedImage image = new BufferedImage(gui.getWidth(), gui.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() ->
        {
            // The rendered flag is cleared before each paint; the trail checks below count each
            // render call as one drawn step.
            gui.getSimulator().setRendered(false);
            gui.paint(image.getGraphics());
        });
        // Returns every pixel row by row, so Arrays.equals compares whole pictures.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    private void toggle(String label) throws Exception
    {
        Checkbox checkbox = find(Checkbox.class, label);
        EventQueue.invokeAndWait(() ->
        {
            // AWT does not fire an ItemEvent when setState is called from code, so the event is
            // sent by hand with the new state.
            checkbox.setState(!checkbox.getState());
            checkbox.dispatchEvent(new ItemEvent(checkbox, ItemEvent.ITEM_STATE_CHANGED, checkbox,
                    checkbox.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
    }

    private void mouse(int id, int button, Robot robot) throws Exception
    {
        // Turns the robot's cell position into applet pixels through the view's scaling ratio,
        // plus fixed offsets.
        int x = (int) (robot.circle.x * gui.getScalingRatio()) + 5;
        int y = (int) (robot.circle.y * gui.getScalingRatio()) + 30;
        // MouseEvent also carries screen coordinates; getLocationOnScreen needs the applet to be
        // showing, which host has done.
        Point screen = gui.getLocationOnScreen();
        EventQueue.invokeAndWait(() -> gui.dispatchEvent(new MouseEvent(gui, id, System.currentTimeMillis(), 0, x, y,
                screen.x + x, screen.y + y, 1, false, button)));
    }

    /*--------------------------------------------------------------*/

    @Test
    public void theViewRunsToTheEndAndWritesTheResults() throws Exception
    {
        File folder = tmp.newFolder();
        Map<String, String> parameters = parameters(folder, 20);
        // With no robotsFile parameter the program makes random genotypes; the 20 steps keep the
        // child run short.
        String[] result = SimulatorTest.java("AppletViewer", "simulator.SimulatorGui",
                "propertyFile=" + parameters.get("propertyFile"), "workDir=" + folder, "randomSeed=1");
        // The child's output is the failure message and its exit code the value checked.
        assertEquals(result[0], "0", result[1]);
        // random genotypes for the default of 100 robots
        assertEquals(100, Files.readAllLines(new File(folder, "results.txt").toPath()).size());
    }

    @Test
    public void closingTheWindowEndsTheProgram() throws Exception
    {
        File folder = tmp.newFolder();
        // Runs this class's main in a child process, which closes the window while the run goes
        // on.
        String[] result = SimulatorTest.java("simulator.SimulatorGuiTest", folder.getPath());
        assertEquals(result[0], "0", result[1]);
        // No results file shows that the program ended before the run finished.
        assertFalse(new File(folder, "results.txt").exists());
    }

    @Test
    public void eachCheckboxTurnsItsDrawingOnAndOff() throws Exception
    {
        // Each drawing must change the picture when switched on and give back exactly the first
        // picture when switched off.
        for (String label : new String[] {"Range", "ID", "Distance", "Compass", "IR"})
        {
            int[] before = render();
            toggle(label);
            assertFalse(label, Arrays.equals(before, render()));
            toggle(label);
            assertTrue(label, Arrays.equals(before, render()));
        }
        // a trail of three points, then the robot stands still
        Robot robot = gui.getSimulator().getRobots().get(0);
        for (int i = 0; i < 3; i++)
        {
            // Moving the robot 3 cells before each render lays down distinct trail points.
            robot.circle.x += 3;
            render();
        }
        int[] solidTrail = render();
        // Fading draws the same trail differently, so the pictures differ.
        toggle("Fading");
        int[] fadingTrail = render();
        assertFalse(Arrays.equals(solidTrail, fadingTrail));
        // Switching the trajectory off removes the trail from the picture.
        toggle("Trajectory");
        assertFalse(Arrays.equals(fadingTrail, render()));
        // a new trail under the standing robot: past nrTimeStepsGen (100) points the robots are still drawn
        toggle("Trajectory");
        int[] shortTrail = render();
        for (int i = 0; i < 100; i++)
        {
            render();
        }
        // Equal pixels show that the extra renders with the robot standing still leave the picture
        // unchanged.
        assertTrue(Arrays.equals(shortTrail, render()));
    }

    @Test
    public void theSpeedScrollbarSetsTheUpdatePeriodAndDelay() throws Exception
    {
        Scrollbar scrollbar = find(Scrollbar.class, null);
        // The defaults before the scrollbar is touched are period 1 and delay 100.
        assertEquals(Arrays.asList(1, 100), Arrays.asList(gui.getSimulator().getUpdatePeriod(), gui.getSimulator().getUpdateDelay()));

        // The event is dispatched on the event thread and waited for, so the listener has run
        // before the assertion.
        EventQueue.invokeAndWait(() -> scrollbar.dispatchEvent(
                new AdjustmentEvent(scrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 50)));
        // Track value 50 gives period 5 and delay 51.
        assertEquals(Arrays.asList(5, 51), Arrays.asList(gui.getSimulator().getUpdatePeriod(), gui.getSimulator().getUpdateDelay()));

        EventQueue.invokeAndWait(() -> scrollbar.dispatchEvent(
                new AdjustmentEvent(scrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 100)));
        // At value 100 the period is 10 and the delay -1.
        assertEquals(Arrays.asList(10, -1), Arrays.asList(gui.getSimulator().getUpdatePeriod(), gui.getSimulator().getUpdateDelay()));
    }

    @Test
    public void rightClickPausesAndAPausedRobotIsShownAndPrinted() throws Exception
    {
        Robot robot = gui.getSimulator().getRobots().get(0);
        // A right click on the robot pauses the simulation; the second right click below resumes
        // it.
        mouse(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, robot);
        assertTrue(gui.getSimulator().isPaused());

        // A mouse move over the paused robot writes its details to the status line.
        mouse(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, robot);
        // Component 1 is the status label, which host adds after the applet.
        Label status = (Label) frame.getComponent(1);
        // The status text holds the mouse pixel position, the robot's string and its cell position
        // 100,40.
        assertTrue(status.getText(), status.getText().matches("mouse @\\(\\d+,\\d+\\) robot " + robot + " @\\(100,40\\)"));

        // System.out is captured to check what the click prints, and restored in finally so that a
        // failing click does not leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            // A left click on a paused robot prints its details and opens a PopupFrame.
            mouse(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, robot);
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("Robot: " + robot + "\nPosition: (100.0,40.0)"));
        // The table header lists the two IR sensors, distance and bearing inputs, then the two
        // speed outputs.
        assertTrue(printed.toString(), printed.toString().contains("IR_000 IR_001 distnc bearng -> leftspd rghtspd"));
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof SimulatorGuiMouseListener.PopupFrame && f.isVisible()));

        mouse(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, robot);
        assertFalse(gui.getSimulator().isPaused());
    }
}
