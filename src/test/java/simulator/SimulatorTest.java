/*
 * Exercises Simulator built from a command line: the property file, the working directory, then
 * options such as -f for a robots file, -s for the seed and -v for verbose. Most tests build a
 * simulator in this JVM, run it, and check the results file, the parsed fields, the obstacles and
 * the robots' networks; error cases run the program in a child JVM because they end the process.
 * The standingRobots helper gives every robot all-zero weights so that positions set by a test
 * stay put, which isolates sensors, wall and robot collisions and the goal features. The write and
 * java helpers are shared with SimulatorGuiTest.
 */
package simulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import environment.Robot;
import environment.shapes.Rectangle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import neural.NeuralNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.MathUtils;

/**
 * Every file is written to the one temporary root, so each run overwrites the same config.txt and
 * results.txt.
 */
public class SimulatorTest
{
    /** walls along the four sides of the 1000 x 1000 arena, one block between start and target */
    static final String OBSTACLES = "# ---- obstacles ---- #\n"
            + "0 0 1000 10\n0 990 1000 10\n0 0 10 1000\n990 0 10 1000\n300 480 400 40\n"
            + "# ---- obstacles ---- #\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /*--------------------------------------------------------------*/

    static File write(File folder, String name, String... lines) throws IOException
    {
        File file = new File(folder, name);
        // Each list entry is written followed by a line separator, and an existing file is
        // replaced; an entry with embedded newlines, such as OBSTACLES, gives several lines.
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    /** the output and exit code of a child java process on the test class path */
    static String[] java(String... args) throws Exception
    {
        // The child uses the same java binary and class path as the tests, so it finds the same
        // classes.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into the output, so error messages reach the returned text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The output is drained on its own thread, so the child cannot block on a full pipe while
        // the parent waits.
        Thread reader = new Thread(() ->
        {
            try
            {
                byte[] buffer = new byte[4096];
                // The loop ends when read returns -1 at the end of the stream.
                for (int n; (n = process.getInputStream().read(buffer)) > 0; ) output.write(buffer, 0, n);
            }
            catch (IOException ignored)
            {
            }
        });
        reader.start();
        // A child still running after 120 seconds is killed.
        if (!process.waitFor(120, TimeUnit.SECONDS))
        {
            process.destroyForcibly();
        }
        // Waits at most 5 seconds for the reader to finish copying the output.
        reader.join(5000);
        // destroyForcibly does not wait, and exitValue throws on a live process, so a child still
        // alive is reported as "timeout".
        return new String[] {output.toString(), process.isAlive() ? "timeout" : Integer.toString(process.exitValue())};
    }

    private File properties(String... lines) throws IOException
    {
        // Each call replaces config.txt in the temporary root.
        return write(tmp.getRoot(), "config.txt", lines);
    }

    /** robots that stand still (all weights 0, tanh outputs 0) in the arena of config2d */
    private Simulator standingRobots(int nrRobots, int nrWeights, String... lines) throws IOException
    {
        String[] robots = new String[nrRobots];
        // One line per robot, each with nrWeights zeros.
        Arrays.fill(robots, String.join(" ", Collections.nCopies(nrWeights, "0")));
        File robotsFile = write(tmp.getRoot(), "robots.txt", robots);
        List<String> properties = new ArrayList<>(Arrays.asList(lines));
        // The wall block is appended after the caller's properties.
        properties.add(OBSTACLES);
        // Runs on the robots file with seed 1.
        return new Simulator(new String[] {properties(properties.toArray(new String[0])).getPath(), tmp.getRoot().getPath(),
                "-f", robotsFile.getPath(), "-s", "1"});
    }

    /*--------------------------------------------------------------*/

    @Test
    public void randomGenotypesWriteOneLinePerRobotAndTheSameSeedGivesTheSameFile() throws Exception
    {
        // Three basePhi angles and nrRobots 4 with no robots file make four random genotypes.
        File config = properties("basePhi = -45, 0, 45", "nrRobots = 4", "nrTimeStepsGen = 50", OBSTACLES);
        File results = new File(tmp.getRoot(), "results.txt");

        // Two runs with seed 42 write the same results.txt, the second overwriting the first.
        new Simulator(new String[] {config.getPath(), tmp.getRoot().getPath(), "-s", "42"}).run();
        List<String> first = Files.readAllLines(results.toPath());
        new Simulator(new String[] {config.getPath(), tmp.getRoot().getPath(), "-s", "42"}).run();

        assertEquals(4, first.size());
        for (String line : first)
        {
            // Each result line has exactly five space-separated fields.
            assertEquals(line, 5, line.trim().split(" ").length);
        }
        // Equal lines show that the seed alone decides the run.
        assertEquals(first, Files.readAllLines(results.toPath()));
    }

    @Test
    public void robotsFileGivesOneRobotPerLineWithItsWeights() throws Exception
    {
        // nrRobots 50 is set but the robots file has three lines.
        File config = properties("nrRobots = 50", "nrTimeStepsGen = 5", OBSTACLES);
        // With no basePhi line each genome has six weights, the size the simulator expects here.
        File robotsFile = write(tmp.getRoot(), "robots.txt", "1 2 3 4 5 6", "-1 -2 -3 -4 -5 -6", "0.5 0 0 0 0 0");

        Simulator simulator = new Simulator(new String[] {config.getPath(), tmp.getRoot().getPath(), "-f", robotsFile.getPath()});
        simulator.run();

        // The robot count comes from the file's lines, not from nrRobots.
        assertEquals(3, simulator.nrRobots);
        // The second line's weights reach the second robot unchanged, so line order is kept.
        assertArrayEquals(new double[] {-1, -2, -3, -4, -5, -6}, simulator.getRobots().get(1).getNeuralNetwork().getRealWeights(), 0);
        assertEquals(3, Files.readAllLines(new File(tmp.getRoot(), "results.txt").toPath()).size());
    }

    @Test
    public void verbosePrintsTheOptionsWithBasePhiInRadians() throws Exception
    {
        // basePhi is given in degrees: 90 becomes PI / 2.
        File config = properties("basePhi = 0, 90", "nrRobots = 2", OBSTACLES);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            // The options are printed while the simulator is built, so no run is needed.
            new Simulator(new String[] {config.getPath(), tmp.getRoot().getPath(), "-v", "-s", "3"});
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("basePhi: [0.0, " + Math.PI / 2 + "]"));
        assertTrue(printed.toString().contains("nrRobots: 2"));
        assertTrue(printed.toString().contains("seed: 3"));
    }

    @Test
    public void propertiesReachTheirFieldsAndObstacleRowsBetweenTheTagsBecomeRectangles() throws Exception
    {
        // The row before the opening tag and the row after the closing tag are not obstacles;
        // inside the tags a comment line and an empty line are skipped.
        File config = properties("nrRobots = 3", "dt = 0.5", "targetBearing = false", "networkType = ELMAN",
                "activationFunction = SIGMOID", "spatialResolution = 10", "basePhi = -90 90",
                "100 100 50 50",
                "# ---- obstacles ---- #", "20 40 100 200", "# a comment", "", "# ---- obstacles ---- #",
                "300 300 10 10");

        Simulator simulator = new Simulator(new String[] {config.getPath(), tmp.getRoot().getPath()});

        assertEquals(3, simulator.nrRobots);
        assertEquals(0.5, simulator.getDt(), 0);
        assertEquals(false, simulator.targetBearing);
        assertEquals(NeuralNetwork.NetworkType.ELMAN, simulator.networkType);
        assertEquals(NeuralNetwork.ActivationType.SIGMOID, simulator.activationFunction);
        // The two angles are separated by a space alone, and -90 and 90 become -PI / 2 and PI / 2.
        assertArrayEquals(new double[] {-Math.PI / 2, Math.PI / 2}, simulator.getBasePhi(), 1e-12);
        // Only the row between the tags becomes an obstacle.
        assertEquals(1, simulator.getObstacles().size());
        Rectangle obstacle = (Rectangle) simulator.getObstacles().get(0);
        // With spatialResolution 10 each value of the row 20 40 100 200 is divided by 10, giving 2
        // 4 10 20 cells.
        assertArrayEquals(new double[] {2, 4, 10, 20},
                new double[] {obstacle.getLeftX(), obstacle.getTopY(), obstacle.getWidthX(), obstacle.getWidthY()}, 1e-12);
        // two IR sensors and the target distance, without the bearing
        assertEquals(3, simulator.getRobots().get(0).getNeuralNetwork().getNrInputNodes());
    }

    @Test
    public void everyNetworkTypeBuildsAndItsOutputsStayInTheActivationRange() throws Exception
    {
        // Builds and runs every network type, with 0 and 3 hidden nodes, under every activation
        // function.
        for (NeuralNetwork.NetworkType type : NeuralNetwork.NetworkType.values())
        {
            for (int hidden : new int[] {0, 3})
            {
                for (NeuralNetwork.ActivationType activation : NeuralNetwork.ActivationType.values())
                {
                    // Genes from -30 to 30 give large weights.
                    File config = properties("networkType = " + type, "nrHiddenNodes = " + hidden,
                            "activationFunction = " + activation, "basePhi = -45, 45", "geneMin = -30", "geneMax = 30",
                            "nrRobots = 3", "nrTimeStepsGen = 20", OBSTACLES);
                    Simulator simulator = new Simulator(new String[] {config.getPath(), tmp.getRoot().getPath(), "-s", "5"});
                    simulator.run();
                    // Sigmoid and the clipped linear 0..1 function stay in [0, 1]; every other
                    // activation must stay in [-1, 1].
                    boolean range01 = activation == NeuralNetwork.ActivationType.SIGMOID
                            || activation == NeuralNetwork.ActivationType.CLIPPED_LINEAR_01;
                    for (Robot robot : simulator.getRobots())
                    {
                        NeuralNetwork network = robot.getNeuralNetwork();
                        String name = type + " " + hidden + " " + activation;
                        // The weights held must match the count each network type reports.
                        assertEquals(name, network.getNrWeights(), network.getRealWeights().length);
                        for (double output : network.getOutputs())
                        {
                            assertTrue(name + ": " + output, output >= (range01 ? 0 : -1) && output <= 1);
                        }
                    }
                }
            }
        }
    }

    @Test
    public void errorPathsExitWithMinusOneAndSayWhy() throws Exception
    {
        // These paths end the process with an exit code, so each one runs in a child JVM.
        String main = "simulator.Simulator";
        String work = tmp.getRoot().getPath();
        String config = properties(OBSTACLES).getPath();
        String badObstacle = write(tmp.getRoot(), "bad.txt", "# ---- obstacles ---- #", "0 0 10").getPath();
        // Five weights where six are expected.
        String shortGenome = write(tmp.getRoot(), "short.txt", "0 0 0 0 0").getPath();
        String badValue = write(tmp.getRoot(), "value.txt", "nrRobots = abc").getPath();
        String nonNumericObstacle = write(tmp.getRoot(), "nan.txt", "# ---- obstacles ---- #", "0 x 10 1000").getPath();
        String nonNumericGene = write(tmp.getRoot(), "gene.txt", "0 0 0 0 0 0", "0 0 a 0 0 0").getPath();
        // Each case gives the expected message first, then the child's arguments; the first has no
        // working directory, so the usage is printed.
        String[][] cases = {
            {"usage: java -jar Java2dRobotSim.jar", main, config},
            {"The property file does not exist.", main, work + "/none.txt", work},
            {"The working directory does not exist.", main, config, work + "/none"},
            {"The robots file does not exist.", main, config, work, "-f", work + "/none.txt"},
            {"The random seed must be a long value.", main, config, work, "-s", "x"},
            {"Error reading line 2 from config file.", main, badObstacle, work},
            {"The genome size read from file (5) is different from the expected size (6)", main, config, work, "-f", shortGenome},
            {"For input string: \"abc\"", main, badValue, work},
            {"Unrecognized option: -x", main, config, work, "-x"},
            {"For input string: \"x\"", main, nonNumericObstacle, work},
            {"For input string: \"a\"", main, config, work, "-f", nonNumericGene},
        };
        for (String[] c : cases)
        {
            // The message is dropped from the arguments.
            String[] result = java(Arrays.copyOfRange(c, 1, c.length));
            // An exit code of -1 reads back as 255 on systems whose exit status is one unsigned
            // byte.
            assertEquals(result[0], "255", result[1]);
            assertTrue(result[0], result[0].contains(c[0]));
        }
    }

    /*--------------------------------------------------------------*/

    @Test
    public void irSensorReadsMaxInputWithAWallInRangeAndMinInputWithout() throws Exception
    {
        // basePhi = 0 gives one IR sensor per robot; one step is enough to read it.
        Simulator simulator = standingRobots(2, 8, "basePhi = 0", "nrTimeStepsGen = 1");
        // the left wall is 38 cells away, within the range of 42 cells, from both robots
        for (Robot robot : simulator.getRobots())
        {
            // Both robots stand at 40,50, so only their headings differ.
            robot.circle.x = 40;
            robot.circle.y = 50;
        }
        // Heading PI faces the left wall; heading 0 faces the far side of the arena, out of range.
        simulator.getRobots().get(0).setTheta(Math.PI);
        simulator.getRobots().get(1).setTheta(0);

        simulator.run();

        // The sensor reads exactly the extreme values, with no tolerance.
        assertEquals(simulator.getMaxInput(), simulator.getRobots().get(0).getNeuralNetwork().getInputs()[0], 0);
        assertEquals(simulator.getMinInput(), simulator.getRobots().get(1).getNeuralNetwork().getInputs()[0], 0);
    }

    @Test
    public void aRobotInAWallIsPushedOutAndItsCollisionsCounted() throws Exception
    {
        Simulator simulator = standingRobots(2, 6, "nrTimeStepsGen = 3");
        Robot inWall = simulator.getRobots().get(0);
        // x = 5 puts the robot's centre inside the left wall.
        inWall.circle.x = 5;
        inWall.circle.y = 100;

        simulator.run();

        // the left wall ends at x = 2 cells; the robot's radius is 7
        assertEquals(9, inWall.circle.x, 1e-9);
        // Feature 1 counts collisions: one, because once pushed out the standing robot does not
        // touch the wall again in the other two steps.
        assertEquals(1, inWall.getViabilityFeatures().get(1), 0);
        assertEquals(0, simulator.getRobots().get(1).getViabilityFeatures().get(1), 0);
    }

    @Test
    public void checkRobotCollisionsSeparatesOverlappingRobots() throws Exception
    {
        Simulator simulator = standingRobots(2, 6, "nrTimeStepsGen = 1", "checkRobotCollisions = true");

        simulator.run();

        Robot r1 = simulator.getRobots().get(0);
        Robot r2 = simulator.getRobots().get(1);
        double distance = Math.sqrt(MathUtils.squaredEuclideanDistance(r1.circle.x, r1.circle.y, r2.circle.x, r2.circle.y));
        // After one step with robot collisions checked, the two centres are exactly two radii
        // apart, so the robots just touch.
        assertEquals(2 * simulator.getRobotRadius(), distance, 1e-9);
    }

    @Test
    public void goalFeaturesCountTheFirstStepAndTheStepsWithinTheRobotRadius() throws Exception
    {
        Simulator simulator = standingRobots(2, 6, "nrTimeStepsGen = 5");
        // 5 cells from the target: within the robot radius of 7, beyond sqrt(7)
        Robot nearTarget = simulator.getRobots().get(0);
        nearTarget.circle.x = simulator.getTargetX() + 5;
        nearTarget.circle.y = simulator.getTargetY();

        simulator.run();

        // Feature 2 is the first step within the robot radius of the target, 0 here; feature 3
        // counts such steps, all 5.
        assertEquals(Arrays.asList(0.0, 5.0), nearTarget.getViabilityFeatures().subList(2, 4));
        // The other robot never gets within the radius, so feature 2 takes the full 5 steps and
        // feature 3 is 0.
        assertEquals(Arrays.asList(5.0, 0.0), simulator.getRobots().get(1).getViabilityFeatures().subList(2, 4));
    }
}
