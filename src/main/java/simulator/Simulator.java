/*
 * Runs a grid-based simulation of differential-drive robots, each steered by its own neural
 * network, that start at one point and are scored on reaching a target point among rectangular
 * walls. The constructor reads command-line options, copies properties-file values into same-named
 * fields by reflection, divides every length by the spatial resolution, and then builds the
 * obstacle list and the robot population from random genomes or from a genome file. run() repeats
 * a fixed cycle each time step: redraw the bitmap, measure target distances, compute network
 * inputs and outputs, optionally hand a frame to an applet, move the robots, resolve collisions
 * and accumulate four per-robot viability features. After the last step it writes one line per
 * robot to results.txt in the working directory. The paused and rendered flags, read and waited on
 * under this object's monitor, let whoever drives the applet pause the loop and report that a
 * frame was drawn.
 */
package simulator;

import environment.Environment;
import environment.Robot;
import environment.shapes.Rectangle;
import environment.shapes.Shape;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

import neural.NeuralNetwork;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.lang3.ClassUtils;

import utils.ArrayUtils;
import utils.MathUtils;
import utils.RandUtils;

public class Simulator implements Serializable
{
    // Simulator options
    private String propertyFile;
    /**
     * Second positional argument; checked to exist before parsing, and results.txt is written
     * inside it at the end of run().
     */
    private String workDir;
    /**
     * Optional genome file given with -f; when null, initializeRobots draws random genomes instead
     * of reading lines from it.
     */
    private String robotsFile;
    /**
     * Seeds the single RandUtils instance used for random genomes, initial fields and motor noise;
     * it defaults to the current time in milliseconds, so runs repeat only when -s is given.
     */
    protected long seed;
    private RandUtils randUtils;
    private boolean verbose = false;
    /**
     * When true, updateRobotControllers prints every robot's inputs and outputs each step, plus a
     * header of input and output names once at step 0.
     */
    private boolean printNNIO = false;
    private boolean debugCollisions = false;
    /**
     * Upper bound on the number of pairwise robot-robot separation passes in one step; the passes
     * stop early once a pass finds no overlap.
     */
    private int nrCollisionTrials = 10;
    /**
     * Enables drawing robots into the bitmap, so IR rays also detect other robots, and enables
     * robot-robot collision resolution.
     */
    private boolean checkRobotCollisions = false;

    // Parameters from properties file
    protected double[] basePhi;
    /**
     * Each of these flags adds one network input, so together with the number of sensor angles
     * they set the input layer size in initializeRobots.
     */
    protected boolean targetDistance = true;
    protected boolean targetBearing = true;

    /**
     * Overwritten by the properties file if present, and overwritten again with the line count of
     * the genome file when -f is used.
     */
    protected int nrRobots = 100;
    /**
     * Number of steps in one run() call; also the sentinel "never reached" value of the
     * time-to-goal viability feature.
     */
    protected int nrTimeStepsGen = 2400;
    /**
     * Simulated seconds per step: it scales movement and turning, the sleep between steps, and the
     * timeBase total.
     */
    protected double dt = 0.25;
    /**
     * Standard deviation of Gaussian noise added to both wheel outputs; any value above zero also
     * makes robots initialise their fields with the random generator.
     */
    protected double noiseLevel = 0;

    protected NeuralNetwork.NetworkType networkType = NeuralNetwork.NetworkType.FFNN;

    protected NeuralNetwork.ActivationType activationFunction = NeuralNetwork.ActivationType.TANH;
    protected int nrHiddenNodes = 0;
    /**
     * Every network input is mapped into this range: IR sensors are binary at the two ends, and
     * the distance and bearing inputs are scaled linearly across it.
     */
    protected double minInput = -1, maxInput = 1;
    /**
     * Random genome weights are drawn uniformly between these bounds; genomes read from a file are
     * not checked against them.
     */
    protected double geneMin = -3, geneMax = 3;

    /**
     * Real-world lengths are divided by this value to get grid cells; with the default 5, a
     * 1000-wide arena becomes 200 cells.
     */
    protected int spatialResolution = 5;
    protected int environmentWidth = 1000;
    protected int environmentHeigth = 1000;
    /**
     * Given in real units; the constructor divides them by spatialResolution, so 500,200 becomes
     * cell 100,40 at the default resolution.
     */
    protected int startingX = 500, startingY = 200;
    /**
     * Also scaled in the constructor; 500,800 becomes 100,160, and the bearing and distance inputs
     * measure from this cell.
     */
    protected int targetX = 500, targetY = 800;
    protected int robotRadius = 35;
    protected int rangeRadius = 210;

    /**
     * GUI refresh interval in steps; zero or less disables refreshes, and the last step always
     * refreshes when it is positive.
     */
    protected transient int updatePeriod = 10;
    /**
     * Milliseconds of real sleep per simulated second; each step sleeps dt times this, and any
     * value of zero or less means no sleep.
     */
    protected transient int updateDelay = -1;
    /**
     * Pixel values written into the byte bitmap; the sensors compare bitmap bytes masked with 0xFF
     * against them, so 255 still matches despite bytes being signed.
     */
    private int colorWalls = 0, colorEmpty = 255, colorRobot = 128;
    /**
     * Read by updateRobotControllers and handleCollisions to detect the first step, where they
     * print a header or allocate arrays.
     */
    private int currentTimeStep;
    /**
     * Total simulated seconds, advanced by dt each step; 2400 steps at 0.25 give 600 seconds.
     */
    private double timeBase;

    /**
     * Set by pause() and cleared by resume(); updateGui blocks on it after each rendered frame.
     */
    private transient boolean paused = false;
    private transient boolean running = false;
    /**
     * Cleared before each repaint request; updateGui waits until something sets it back to true
     * and wakes this object's monitor.
     */
    private transient boolean rendered = false;

    protected Environment environment;
    protected ArrayList<Robot> robots;
    protected ArrayList<Shape> obstacles;

    /**
     * Snapshot of walls drawn on empty ground, copied once and restored into the live bitmap at
     * the start of every later step.
     */
    protected transient byte[][] initialBitmap;
    protected transient String inputNameString;
    protected transient String outputNameString;
    /**
     * One flag per robot for the current step, true if any rectangle pushed it back; feeds the
     * collision-count viability feature.
     */
    protected transient boolean[] collidedRobots;
    /**
     * Compared against squared target distances, so no square root is needed: a robot counts as on
     * target when its centre is within one radius of the target cell.
     */
    private double robotRadiusSquared;
    /**
     * Two robots overlap when the squared distance between centres is below (2 × radius)²; with
     * radius 7 cells that is 196.
     */
    private double collisionRangeSquared;
    /**
     * Squared arena diagonal, used to map the squared target distance onto the input range; 200 by
     * 200 cells gives 80000.
     */
    private double maxDistanceSquared;

    /**
     * Lines containing this marker switch obstacle reading on and off; the marker line itself
     * begins with '#' and is skipped as data.
     */
    private static String obstacleTag = "# ---- obstacles ---- #";

    /*--------------------------------------------------------------*/

    protected Simulator(String[] args)
    {
        // Each setup failure prints its stack trace and exits with -1, so a constructed Simulator
        // has always loaded its options and properties.
        try
        {
            parseOptions(args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }

        try
        {
            readPropertiesFromFile();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }
        // Printed after the properties are loaded but before scaling, so the lengths shown are the
        // real-world values from the file.
        if (verbose) printOptions();

        randUtils = new RandUtils(seed);

        // fix ambiente, robot, etc...
        environmentWidth /= spatialResolution;
        // Integer division truncates, so with resolution 5 a width of 1003 becomes 200 cells; this
        // scaling must follow readPropertiesFromFile so file values are scaled too.
        environmentHeigth /= spatialResolution;

        robotRadius /= spatialResolution;
        rangeRadius /= spatialResolution;

        startingX /= spatialResolution;
        startingY /= spatialResolution;

        targetX /= spatialResolution;
        targetY /= spatialResolution;

        // Derived only after scaling, so they are in cells: radius 35 gives 7 cells, 49 squared, a
        // collision range of 196 and, for a 200 by 200 grid, a diagonal of 80000.
        robotRadiusSquared = robotRadius * robotRadius;
        collisionRangeSquared = (2 * robotRadius) * (2 * robotRadius);
        maxDistanceSquared = Math.pow(environmentHeigth, 2) + Math.pow(environmentWidth, 2);

        // Obstacles must exist before robots, and both need the scaled sizes computed above.
        initializeEnvironment();
        initializeRobots();

        timeBase = 0;
    }

    /*--------------------------------------------------------------*/

    protected void parseOptions(String[] args) throws Exception
    {
        Options options = createOptions();
        CommandLineParser parser = new BasicParser();

        // Two positional arguments are required and validated before any option is parsed, because
        // the parser is given the full argument array.
        if (args == null || args.length < 2)
        {
            showHelpMessage(options);
            System.exit(-1);
        }

        if (!new File(args[0]).exists())
        {
            showHelpMessage(options);
            System.err.println("The property file does not exist.");
            System.exit(-1);
        }

        if (!new File(args[1]).exists())
        {
            showHelpMessage(options);
            System.err.println("The working directory does not exist.");
            System.exit(-1);
        }

        propertyFile = args[0];
        workDir = args[1];

        CommandLine cmd = parser.parse(options, args);

        // Help is printed but execution continues, since the positional arguments have already
        // been checked.
        if (cmd.hasOption('?'))
        {
            showHelpMessage(options);
        }

        if (cmd.hasOption('v'))
        {
            verbose = true;
        }

        if (cmd.hasOption("robotsFile"))
        {
            String string = cmd.getOptionValue("robotsFile");
            if (!new File(string).exists())
            {
                System.err.println("The robots file does not exist.");
                System.exit(-1);
            }
            robotsFile = string;
        }

        if (cmd.hasOption("randSeed"))
        {
            String string = cmd.getOptionValue("randSeed");
            try
            {
                seed = Long.parseLong(string);
            }
            catch (Exception e)
            {
                System.err.println("The random seed must be a long value.");
                System.exit(-1);
            }
        }
        else
        {
            // Without -s the seed comes from the clock, so genomes and noise differ from run to
            // run.
            seed = System.currentTimeMillis();
        }
    }

    /*--------------------------------------------------------------*/

    private void showHelpMessage(Options options)
    {
        HelpFormatter formatter = new HelpFormatter();
        // HelpFormatter prints the usage line followed by one description line per registered
        // option.
        formatter.printHelp("java -jar Java2dRobotSim.jar propertyFile workDir [OPTIONS]", options);
    }

    /*--------------------------------------------------------------*/

    protected Options createOptions()
    {
        // The robotsFile option is also reachable as -f and randSeed as -s; parseOptions looks
        // them up by their long names.
        Options options = new Options();

        options.addOption("?", "help", false, "print this message");
        options.addOption("v", "verbose", false, "print simulator options");

        // OptionBuilder keeps these settings in static state until create() builds the option and
        // clears them, so these calls must stay together and in this order.
        OptionBuilder.withLongOpt("robotsFile");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("ROBOTS_FILE");
        OptionBuilder.withDescription("robot genotypes to evaluate.");
        OptionBuilder.withType(String.class);
        options.addOption(OptionBuilder.create("f"));

        OptionBuilder.withLongOpt("randSeed");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("SEED");
        OptionBuilder.withDescription("random seed");
        OptionBuilder.withType(Long.class);
        options.addOption(OptionBuilder.create("s"));

        return options;
    }

    /*--------------------------------------------------------------*/

    protected void run(Applet applet)
    {
        // Only robots from the constructor are simulated; calling run again reuses their current
        // positions and reuses the bitmap, while currentTimeStep restarts at zero.
        paused = false;
        running = true;
        long t1 = System.currentTimeMillis();

        double[][] tmpPos = null;

        currentTimeStep = 0;
        while (currentTimeStep < nrTimeStepsGen)
        {
            // aggiorna bitmap
            updateBitmap();
            // Distances are taken before the robots move, so each step's controller and viability
            // features see the position from the end of the previous step.
            updateRobotDistanceToTarget();

            // aggiorna controllore dei robot
            updateRobotControllers();

            // aggiorna interfaccia grafica
            if (updatePeriod > 0 && (currentTimeStep % updatePeriod == 0 || currentTimeStep == nrTimeStepsGen - 1))
            {
                // Blocks inside updateGui until the frame is drawn and, if paused, until resumed;
                // with a null applet nothing happens.
                updateGui(applet);
            }

            // sleep
            if (updateDelay > 0)
            {
                // Example: dt 0.25 and updateDelay 100 sleep 25 ms per step; an interrupt is
                // printed and the loop goes on.
                try
                {
                    Thread.sleep((long) (dt * updateDelay));
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // muove robot
            updateRobotPositions();

            // gestisce collisioni con ostacoli e altri robot (interni all'arena)
            handleCollisions();

            //////// Calcolo feature utilizzate nel viability sorting

            // Accumulated (squared) step distance travelled (basso: temi stai fermo)
            int viabilityIndex = 0;
            // At step 0 each robot gets its four viability slots appended in order, so feature
            // indices 0 to 3 line up with the four blocks below.
            if (currentTimeStep == 0)
            {
                tmpPos = new double[nrRobots][2];

                for (int i = 0; i < nrRobots; i++)
                {
                    Robot robot = robots.get(i);
                    robot.addViabilityFeatures(0);
                }
            }
            for (int i = 0; i < nrRobots; i++)
            {
                Robot robot = robots.get(i);

                if (currentTimeStep > 0)
                {
                    double distance = robot.getViabilityFeatures().get(viabilityIndex);
                    // Squared step length from the previous position to the new one, summed over
                    // steps; a robot moving 2 cells per step adds 4 each time.
                    distance += MathUtils.squaredEuclideanDistance(robot.circle.x, robot.circle.y, tmpPos[i][0], tmpPos[i][1]);
                    robot.getViabilityFeatures().set(viabilityIndex, distance);
                }

                // Stores this step's post-collision position, so step 0 only records and distances
                // start accumulating from step 1.
                tmpPos[i][0] = robot.circle.x;
                tmpPos[i][1] = robot.circle.y;
            }
            viabilityIndex++;

            // Number of time steps with a collision (basso: ti scontri già col mondo)
            if (currentTimeStep == 0)
            {
                for (int i = 0; i < nrRobots; i++)
                {
                    Robot robot = robots.get(i);
                    robot.addViabilityFeatures(0);
                }
            }
            for (int i = 0; i < nrRobots; i++)
            {
                Robot robot = robots.get(i);

                double collisionTimeSteps = robot.getViabilityFeatures().get(viabilityIndex);
                // Counts steps in which an obstacle pushed the robot back; robot-robot separations
                // do not set collidedRobots, so they are not counted here.
                collisionTimeSteps += collidedRobots[i] ? 1 : 0;
                robot.getViabilityFeatures().set(viabilityIndex, collisionTimeSteps);
            }
            viabilityIndex++;

            // Time to reach the goal (alto: impieghi un botto di tempo per tornare a casa)
            if (currentTimeStep == 0)
            {
                for (int i = 0; i < nrRobots; i++)
                {
                    Robot robot = robots.get(i);
                    robot.addViabilityFeatures(nrTimeStepsGen);
                }
            }
            for (int i = 0; i < nrRobots; i++)
            {
                Robot robot = robots.get(i);

                // Start value nrTimeStepsGen marks "not yet reached"; only the first step on
                // target overwrites it, so later visits keep the earliest step.
                if (robot.getDistanceToTarget() < robotRadiusSquared)
                {
                    double timestepsToReachTarget = robot.getViabilityFeatures().get(viabilityIndex);
                    if (timestepsToReachTarget == nrTimeStepsGen)
                    {
                        robot.getViabilityFeatures().set(viabilityIndex, (double) currentTimeStep);
                    }
                }
            }
            viabilityIndex++;

            // Time over the goal ("basso": non ottieni maxfit se non ti fermi a casa)
            if (currentTimeStep == 0)
            {
                for (int i = 0; i < nrRobots; i++)
                {
                    Robot robot = robots.get(i);
                    robot.addViabilityFeatures(0);
                }
            }
            for (int i = 0; i < nrRobots; i++)
            {
                Robot robot = robots.get(i);

                // getDistanceToTarget is squared, so it is compared against robotRadiusSquared,
                // as for the time to reach the goal.
                if (robot.getDistanceToTarget() < robotRadiusSquared)
                {
                    // Incremented on every step the robot is on target, whether or not it stays
                    // there continuously.
                    double timeStepsOnTarget = robot.getViabilityFeatures().get(viabilityIndex);
                    timeStepsOnTarget += 1;
                    robot.getViabilityFeatures().set(viabilityIndex, timeStepsOnTarget);
                }
            }
            viabilityIndex++;

            // timeBase and currentTimeStep advance last, so every method called in this iteration
            // saw the same step number.
            timeBase += dt;
            currentTimeStep++;
        }

        //////// Generate output file

        try
        {
            // Each line holds the last squared target distance, then the map-elites features, then
            // the four viability features, each printed with %f and a trailing space.
            String fileName = workDir + File.separator + "results.txt";
            //noinspection resource
            PrintWriter fout = new PrintWriter(fileName);
            for (Robot robot : robots)
            {
                fout.printf("%f ", robot.getDistanceToTarget());
                ArrayList<Double> mapElitesFeatures = robot.getMapElitesFeatures();
                ArrayList<Double> viabilityFeatures = robot.getViabilityFeatures();
                for (Double feature : mapElitesFeatures)
                {
                    fout.printf("%f ", feature);
                }
                for (Double feature : viabilityFeatures)
                {
                    fout.printf("%f ", feature);
                }
                fout.println();
            }
            fout.close();
            fout = null;
            fileName = null;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        long t2 = System.currentTimeMillis();
        long time = (t2 - t1);
        // Wall-clock time is converted from milliseconds to seconds with three decimals and shown
        // next to the simulated time.
        String endString = "Execution time: " + String.format("%.3f", (double) time / 1000) + " [s] (" + timeBase + " [s] simulated)";
        if (verbose)
        {
            int lenString = endString.length();
            char[] sepChars = new char[lenString];
            for (int i = 0; i < lenString; i++) sepChars[i] = '-';
            System.out.println(sepChars);
            sepChars = null;
        }
        System.out.println(endString);
        endString = null;

        tmpPos = null;
    }

    /*--------------------------------------------------------------*/

    protected void run()
    {
        run(null);
    }

    /*--------------------------------------------------------------*/

    private void initializeEnvironment()
    {
        // crea ambiente
        environment = new Environment(environmentWidth, environmentHeigth);
        // The properties file is read a second time here, as plain text, because obstacle lines
        // are not key-value properties.
        obstacles = new ArrayList<>();

        try
        {
            boolean startReadingObstacles = false;
            String line;
            BufferedReader reader = new BufferedReader(new FileReader(propertyFile));
            // One-based counter of lines read, used only in the format error message.
            int i = 1;
            while ((line = reader.readLine()) != null)
            {
                if (line.contains(obstacleTag))
                {
                    // Each marker line flips the mode, so obstacle lines lie between two markers
                    // and any later pair of markers opens another block.
                    startReadingObstacles = !startReadingObstacles;
                }

                // Comment and blank lines are skipped even inside the block; other lines must be
                // exactly four values separated by single spaces.
                if (startReadingObstacles && !line.startsWith("#") && !line.isEmpty())
                {
                    String[] coordinates = line.split(" ");
                    if (coordinates.length != 4)
                    {
                        System.err.println("Error reading line " + i + " from config file.\n"
                                + "Obstacle coordinates should be in the format: leftX topY widthX widthY");
                        System.exit(-1);
                    }
                    // Obstacle values stay as doubles when scaled, unlike the integer arena and
                    // robot sizes; 250 at resolution 5 becomes 50.0.
                    double leftX = Double.valueOf(coordinates[0]) / spatialResolution;
                    double topY = Double.valueOf(coordinates[1]) / spatialResolution;
                    double widthX = Double.valueOf(coordinates[2]) / spatialResolution;
                    double widthY = Double.valueOf(coordinates[3]) / spatialResolution;
                    Rectangle wall = new Rectangle(environment, leftX, topY, widthX, widthY);
                    obstacles.add(wall);
                }
                i++;
            }
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /*--------------------------------------------------------------*/

    private void initializeRobots()
    {
        robots = new ArrayList<>();

        // Input layer size is one node per sensor angle plus one for each target input enabled;
        // the two outputs are left and right wheel speeds.
        int nrInputNodes = (basePhi == null ? 0 : basePhi.length) + (targetDistance ? 1 : 0) + (targetBearing ? 1 : 0);
        int nrOutputNodes = 2;

        if (robotsFile == null)
        {
            for (int i = 0; i < nrRobots; i++)
            {
                Robot robot = new Robot(environment, robotRadius, startingX, startingY);
                // With noise enabled, robots initialise their fields from the shared random
                // generator; otherwise the no-argument variant is used.
                if (noiseLevel > 0) robot.initializeFields(randUtils);
                else robot.initializeFields();
                robot.initializeNeuralNetwork(networkType, activationFunction, nrInputNodes, nrHiddenNodes, nrOutputNodes);
                int nrWeights = robot.getNeuralNetwork().getNrWeights();
                double[] genotype = new double[nrWeights];
                for (int j = 0; j < nrWeights; j++)
                {
                    // Every weight is drawn from the same RandUtils, so a fixed seed reproduces
                    // the whole population.
                    genotype[j] = randUtils.uniform(geneMin, geneMax);
                }
                robot.getNeuralNetwork().setRealWeights(genotype);
                robots.add(robot);
            }
            return;
        }

        try
        {
            String line;
            BufferedReader reader = new BufferedReader(new FileReader(robotsFile));
            // The population size becomes the number of lines in the file, replacing the
            // configured nrRobots.
            nrRobots = 0;
            while ((line = reader.readLine()) != null)
            {
                // Values must be separated by single spaces; an empty line fails to parse, which
                // lands in the catch below and ends the program.
                String[] genotypeString = line.split(" ");
                int genotypeLength = genotypeString.length;
                double[] genotype = new double[genotypeLength];
                for (int i = 0; i < genotypeLength; i++)
                {
                    genotype[i] = Double.valueOf(genotypeString[i]);
                }
                Robot robot = new Robot(environment, robotRadius, startingX, startingY);
                if (noiseLevel > 0) robot.initializeFields(randUtils);
                else robot.initializeFields();
                // genotipi importati dal file, ma la topologia della rete è (e deve essere) quella definita nel file di configurazione
                robot.initializeNeuralNetwork(networkType, activationFunction, nrInputNodes, nrHiddenNodes, nrOutputNodes);
                // The network topology always comes from the configuration, so a genome line must
                // hold exactly as many numbers as the network has weights.
                int expectedGenomeSize = robot.getNeuralNetwork().getNrWeights();
                int readGenomeSize = genotype.length;
                if (readGenomeSize != expectedGenomeSize)
                {
                    System.err.println("Error: The genome size read from file (" + readGenomeSize + ") "
                            + "is different from the expected size (" + expectedGenomeSize + "). "
                            + "Please regenerate the genome files.");
                    System.exit(-1);
                }
                robot.getNeuralNetwork().setRealWeights(genotype);
                robots.add(robot);
                nrRobots++;
            }
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /*--------------------------------------------------------------*/

    private void updateGui(Applet applet)
    {
        if (applet != null)
        {
            // The flag is cleared before repaint so a frame completed earlier cannot satisfy the
            // wait below.
            rendered = false;
            applet.repaint();
            synchronized (this)
            {
                // wait() releases the monitor and returns only after a notify on this object or a
                // spurious wakeup, so the flag is checked again each time.
                while (!rendered)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            synchronized (this)
            {
                // Blocks here while paused; resume() clears the flag and notifies under the same
                // monitor.
                while (paused)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Prepares the bitmap that the IR sensors read. The first call allocates it, draws empty
     * ground and then walls, and keeps a copy; every later call restores that copy, erasing robots
     * drawn the step before. When checkRobotCollisions is on, robots are then drawn at their
     * current positions, and any exception from drawing one robot is swallowed so the loop moves
     * to the next.
     */
    private void updateBitmap()
    {
        int x, y;
        int sizeX = (int) environment.getSizeX();
        int sizeY = (int) environment.getSizeY();
        byte[][] bitmap = environment.getBitmap();

        if (bitmap == null)
        {
            bitmap = new byte[sizeX][sizeY];
            environment.setBitmap(bitmap);

            // disegna l'ambiente
            environment.draw((byte) colorEmpty);

            // disegna gli ostacoli
            for (Shape obstacle : obstacles)
            {
                obstacle.draw((byte) colorWalls);
            }

            // copia lo stato iniziale dell'ambiente
            if (initialBitmap == null)
            {
                initialBitmap = new byte[sizeX][sizeY];
            }
            for (x = 0; x < sizeX; x++)
            {
                System.arraycopy(bitmap[x], 0, initialBitmap[x], 0, sizeY);
            }
        }
        else
        {
            // ricarica lo stato iniziale dell'ambiente
            for (x = 0; x < sizeX; x++)
            {
                for (y = 0; y < sizeY; y++)
                {
                    bitmap[x][y] = initialBitmap[x][y];
                }
            }
        }

        // per controllare se i robot collidono tra loro a ogni iterazione
        if (checkRobotCollisions)
        {
            for (Robot r : robots)
            {
                try
                {
                    r.circle.draw((byte) colorRobot);
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    /*--------------------------------------------------------------*/

    private void updateRobotControllers()
    {
        int k, r;
        int envSizeX = (int) environment.getSizeX();
        int envSizeY = (int) environment.getSizeY();
        byte[][] bitmap = environment.getBitmap();
        int nrIRSensors = (basePhi == null ? 0 : basePhi.length);

        // All robots are reset first, before any network is run, in a separate loop.
        for (Robot robot : robots)
        {
            robot.resetInputsOutputs();
        }

        for (Robot robot : robots)
        {
            double robotX = robot.circle.x;
            double robotY = robot.circle.y;
            double theta = robot.getTheta();
            double[] inputs = robot.getNeuralNetwork().getInputs();
            int inputIndex = 0;

            // sensori IR
            for (k = 0; k < nrIRSensors; k++)
            {
                // Each sensor reads minInput until a hit is found; the loop then stops, so the
                // value is binary and only hit or no hit matters, not distance.
                inputs[inputIndex] = minInput;
                double phi = MathUtils.to360(theta + basePhi[k]);
                double sinPhi = Math.sin(phi);
                double cosPhi = Math.cos(phi);

                // Rays start two cells beyond the robot's radius so its own drawn disc is not
                // sensed; with radius 7 and range 42 the cells checked are at distances 9 to 42.
                for (r = robotRadius + 2; r <= rangeRadius && inputs[inputIndex] == minInput; r++)
                {
                    int i = (int) (robotX + r * cosPhi);
                    int j = (int) (robotY + r * sinPhi);
                    // Ray points past the grid are clamped to the nearest border cell, which keeps
                    // array indices in range.
                    int i1 = Math.max(0, Math.min(i, envSizeX - 1));
                    int j1 = Math.max(0, Math.min(j, envSizeY - 1));
                    // se il pixel contiene una parete o un altro robot, attiva il sensore IR
                    boolean sensorActive = false;
                    if (checkRobotCollisions)
                    {
                        // With robot drawing on, a cell holding either a wall or a robot triggers
                        // the sensor; without it only walls can.
                        if (((bitmap[i1][j1]) & 0xFF) == colorWalls || ((bitmap[i1][j1]) & 0xFF) == colorRobot)
                        {
                            sensorActive = true;
                        }
                    }
                    // se il pixel contiene una parete, attiva il sensore IR
                    else if (((bitmap[i1][j1]) & 0xFF) == colorWalls)
                    {
                        sensorActive = true;
                    }
                    if (sensorActive)
                    {
                        inputs[inputIndex] = maxInput;
                    }
                }
                inputIndex++;
            }

            // sensore di distanza target
            if (targetDistance)
            {
                double distance = robot.getDistanceToTarget();
                // Linear map of the squared distance: 0 gives minInput and maxDistanceSquared
                // gives maxInput, so 40000 of 80000 with range -1 to 1 gives 0.
                distance = distance * (maxInput - minInput) / maxDistanceSquared + minInput;
                inputs[inputIndex++] = distance;
            }

            // sensore di direzione target
            if (targetBearing)
            {
                // Bearing is measured from the robot centre to the target cell, then made relative
                // to the robot heading.
                double deltaX = targetX - robotX;
                double deltaY = targetY - robotY;
                double targetAngle = MathUtils.to360(Math.atan2(deltaY, deltaX));
                targetAngle = MathUtils.signedAngleDifference(targetAngle, theta);
                // Maps an angle of -π to minInput, 0 to the midpoint and π to maxInput; with range
                // -1 to 1, π/2 gives 0.5.
                targetAngle = ((targetAngle + Math.PI) * (maxInput - minInput)) / MathUtils.TwoPI + minInput;
                inputs[inputIndex++] = targetAngle;
            }

            // aggiorna l'attivazione degli hidden e output nodes
            double[] outputs = robot.getNeuralNetwork().computeOutput(inputs);

            // debug - stampa il mapping input/output
            if (printNNIO)
            {
                // The header is printed once, before the first robot's values at step 0.
                if (currentTimeStep == 0 && robot == robots.get(0))
                {
                    System.out.println(getInputNames() + " -> " + getOutputNames());
                }
                System.out.println((ArrayUtils.toString(inputs, "%+2.4f") + " -> " + ArrayUtils.toString(outputs, "%+2.4f")));
            }
        }
    }

    /*--------------------------------------------------------------*/

    private void updateRobotPositions()
    {
        // Output nodes of sigmoid or clipped linear 0-1 networks produce values in 0 to 1; all
        // other activations are mapped as if in -1 to 1.
        boolean outputRange01 = activationFunction == NeuralNetwork.ActivationType.SIGMOID
                || activationFunction == NeuralNetwork.ActivationType.CLIPPED_LINEAR_01;

        for (Robot robot : robots)
        {
            double[] robotOutputs = robot.getNeuralNetwork().getOutputs();

            double minWheelSpeed = -0.129;
            double maxWheelSpeed = +0.129;
            double dw = 0.053; // wheels distance

            double leftSpeed = robotOutputs[0];
            double rightSpeed = robotOutputs[1];

            // Noise is added before scaling, so it is in output units, and the result is not
            // clipped back into range.
            if (noiseLevel > 0)
            {
                leftSpeed += randUtils.gaussian(0, noiseLevel);
                rightSpeed += randUtils.gaussian(0, noiseLevel);
            }

            // controlla il range di attivazione degli output nodes
            if (outputRange01)
            {
                // [0,1] -> [minSpeed,maxSpeed]
                leftSpeed = leftSpeed * (maxWheelSpeed - minWheelSpeed) + minWheelSpeed;
                // 0 maps to -0.129 and 1 to +0.129, so 0.5 means the wheel is still.
                rightSpeed = rightSpeed * (maxWheelSpeed - minWheelSpeed) + minWheelSpeed;
            }
            else
            {
                // [-1,1] -> [minSpeed,maxSpeed]
                leftSpeed = (leftSpeed + 1) * (maxWheelSpeed - minWheelSpeed) / 2 + minWheelSpeed;
                // -1 maps to -0.129, 0 to 0 and 1 to +0.129; for example 0.5 gives 0.0645.
                rightSpeed = (rightSpeed + 1) * (maxWheelSpeed - minWheelSpeed) / 2 + minWheelSpeed;
            }

            // calcola lo spostamento sulle due assi
            double transSpeed = (leftSpeed + rightSpeed) / 2 * (1000 / spatialResolution);
            // Turning rate uses the wheel distance: full forward left and full reverse right give
            // 0.258 / 0.053, about 4.87, or about 1.22 per step at dt 0.25.
            double rotSpeed = (leftSpeed - rightSpeed) / (dw);

            double startX = robot.circle.x;
            double startY = robot.circle.y;
            double startTheta = robot.getTheta();
            // Heading is updated first and the robot then moves along the new heading, so turn and
            // move come from the same outputs in one step.
            double endTheta = startTheta + rotSpeed * dt;
            // normalizza l'angolo
            endTheta = MathUtils.to360(endTheta);
            robot.setTheta(endTheta);
            // 1000 / spatialResolution is integer division (200 at resolution 5), so full speed is
            // 0.129 × 200 = 25.8 cells per second, 6.45 cells per step at dt 0.25.
            double vX = transSpeed * Math.cos(endTheta);
            double vY = transSpeed * Math.sin(endTheta);
            // MOVIMENTO DIRETTO
            robot.circle.x = startX + vX * dt;
            robot.circle.y = startY + vY * dt;
        }
    }

    /*--------------------------------------------------------------*/

    private void updateRobotDistanceToTarget()
    {
        for (Robot robot : robots)
        {
            double robotX = robot.circle.x;
            double robotY = robot.circle.y;
            // Stored squared, which is why the on-target checks compare against robotRadiusSquared
            // and the distance input divides by maxDistanceSquared.
            double distance = MathUtils.squaredEuclideanDistance(robotX, robotY, targetX, targetY);
            robot.setDistanceToTarget(distance);
        }
    }

    /*--------------------------------------------------------------*/

    private void handleCollisions()
    {
        // Allocated at step 0 from the current nrRobots, so the count must not change during a
        // run.
        if (currentTimeStep == 0)
        {
            collidedRobots = new boolean[nrRobots];
        }
        for (int i = 0; i < nrRobots; i++)
        {
            collidedRobots[i] = false;
        }

        for (int i = 0; i < nrRobots; i++)
        {
            Robot robot = robots.get(i);

            for (Shape obstacle : obstacles)
            {
                // Only rectangles are resolved; any other Shape in the list is drawn but never
                // pushes robots.
                if (obstacle instanceof Rectangle)
                {
                    boolean collided = handleCollisionWithObstacle((Rectangle) obstacle, robot);
                    collidedRobots[i] = collidedRobots[i] || collided;
                }
            }
        }

        // Robot-robot resolution runs after obstacle resolution; each separation rechecks
        // obstacles for the two robots it moved.
        if (checkRobotCollisions)
        {
            // gestisce le collisioni tra robot
            boolean collision = true;

            // repeat this process a few times for the collisions to settle
            for (int n = 0; n < nrCollisionTrials && collision; n++)
            {
                // A pass that finds no overlapping pair ends the loop early; otherwise it repeats
                // up to nrCollisionTrials times, because pushing one pair apart can create new
                // overlaps.
                collision = false;
                // Checks every unordered pair once, so n robots cost n(n-1)/2 distance tests per
                // pass.
                for (int i = 0; i < nrRobots - 1; i++)
                {
                    Robot r1 = robots.get(i);
                    for (int j = i + 1; j < nrRobots; j++)
                    {
                        Robot r2 = robots.get(j);
                        double d = MathUtils.squaredEuclideanDistance(r1.circle.x, r1.circle.y, r2.circle.x, r2.circle.y);
                        if (d < collisionRangeSquared)
                        {
                            System.out.println("HANDLING COLLISON between:\n" +
                                    "robot " + r1 + " @(" + r1.circle.x + "," + r1.circle.y + ")" + "\n" +
                                    "robot " + r2 + " @(" + r2.circle.x + "," + r2.circle.y + ")" + "\n" +
                                    "(distance: " + d + "/" + collisionRangeSquared + ")");
                            collision = true;
                            handleCollisionWithRobot(r1, r2, d, environment);
                        }
                    }
                }
            }

            // debug: check for robot collisions which were not handled
            if (debugCollisions)
            {
                // Runs only after the passes are done; any pair still overlapping is printed with
                // the real distance and twice the radius.
                for (int i = 0; i < nrRobots - 1; i++)
                {
                    Robot r1 = robots.get(i);
                    for (int j = i + 1; j < nrRobots; j++)
                    {
                        Robot r2 = robots.get(j);
                        double d = MathUtils.squaredEuclideanDistance(r1.circle.x, r1.circle.y, r2.circle.x, r2.circle.y);
                        if (d < collisionRangeSquared)
                        {
                            System.out.println("UNHANDLED COLLISION between:\n" +
                                    "robot " + r1 + " @(" + r1.circle.x + "," + r1.circle.y + ")" + "\n" +
                                    "robot " + r2 + " @(" + r2.circle.x + "," + r2.circle.y + ")" + "\n" +
                                    "(distance: " + Math.sqrt(d) + "/" + (2 * robotRadius) + ")");
                        }
                    }
                }
            }
        }
    }

    /*--------------------------------------------------------------*/

    private boolean handleCollisionWithObstacle(Rectangle obstacle, Robot robot)
    {
        // Pushes the robot out of one rectangle along x and then y, using the circle's bounding
        // square. Returns true if either axis moved it.
        boolean collided = false;
        // prova ad aggiustare la coordinata x
        if ((robot.circle.y + robotRadius) > obstacle.getTopY() && (robot.circle.y + robotRadius) < obstacle.getTopY() + obstacle.getWidthY() ||
                (robot.circle.y - robotRadius) > obstacle.getTopY() && (robot.circle.y - robotRadius) < obstacle.getTopY() + obstacle.getWidthY())
        {
            // sta toccando sul lato sinistro
            if ((robot.circle.x + robotRadius) > obstacle.getLeftX() && robot.circle.x < obstacle.getLeftX())
            {
                // Centre is left of the rectangle and the right edge reaches into it, so the
                // centre is set one radius left of the wall: left edge 50, radius 7, x 45 becomes
                // 43.
                robot.circle.x = obstacle.getLeftX() - robotRadius;
                collided = true;
            }
            // sta toccando sul lato destro
            if ((robot.circle.x - robotRadius) < obstacle.getLeftX() + obstacle.getWidthX()
                    && robot.circle.x > obstacle.getLeftX() + obstacle.getWidthX())
            {
                // Mirror of the left case: the centre is placed one radius right of the
                // rectangle's right edge.
                robot.circle.x = obstacle.getLeftX() + obstacle.getWidthX() + robotRadius;
                collided = true;
            }
        }

        // prova ad aggiustare la coordinata y
        if ((robot.circle.x + robotRadius) > obstacle.getLeftX() && (robot.circle.x + robotRadius) < obstacle.getLeftX() + obstacle.getWidthX() ||
                (robot.circle.x - robotRadius) > obstacle.getLeftX() && (robot.circle.x - robotRadius) < obstacle.getLeftX() + obstacle.getWidthX())
        {
            // sta toccando sul lato alto
            if ((robot.circle.y + robotRadius) > obstacle.getTopY() && robot.circle.y < obstacle.getTopY())
            {
                // Runs after the x adjustment, so a corner contact may move the robot on both axes
                // in one call.
                robot.circle.y = obstacle.getTopY() - robotRadius;
                collided = true;
            }

            // sta toccando sul lato basso
            if ((robot.circle.y - robotRadius) < obstacle.getTopY() + obstacle.getWidthY()
                    && robot.circle.y > obstacle.getTopY() + obstacle.getWidthY())
            {
                // Centre is below the rectangle's bottom edge and overlaps it, so it is set one
                // radius below that edge.
                robot.circle.y = obstacle.getTopY() + obstacle.getWidthY() + robotRadius;
                collided = true;
            }
        }

        // Touching exactly at one radius is not a collision, because all comparisons are strict.
        return collided;
    }

    /*--------------------------------------------------------------*/

    private void handleCollisionWithRobot(Robot r1, Robot r2, double distance, Environment e)
    {
        // Posizioni originali
        double r1X = r1.circle.x;
        double r1Y = r1.circle.y;
        double r2X = r2.circle.x;
        double r2Y = r2.circle.y;
        // Callers pass the squared distance, so its square root is the true distance between
        // centres.
        double dist = Math.sqrt(distance);

        // Calcola informazioni di collisione
        double a = r2X - r1X;
        double b = r2Y - r1Y;
        // Direction from r1 to r2; r1 moves back along it and r2 forward, each by half the
        // overlap.
        double collisionAngle = Math.atan2(b, a);
        collisionAngle = MathUtils.to360(collisionAngle);
        // Example: radius 7 gives 14; centres 10 apart overlap by 4, so each robot moves 2 cells
        // and they end up exactly 14 apart.
        double minDist = 2 * robotRadius;
        double overlap = minDist - dist;
        double toMove = overlap / 2;
        double cosAngle = Math.cos(collisionAngle);
        double sinAngle = Math.sin(collisionAngle);
        double newXr1 = r1.circle.x - (toMove * cosAngle);
        double newYr1 = r1.circle.y - (toMove * sinAngle);
        double newXr2 = r2.circle.x + (toMove * cosAngle);
        double newYr2 = r2.circle.y + (toMove * sinAngle);

        // Salva le nuove posizioni
        r1.circle.x = newXr1;
        r1.circle.y = newYr1;
        r2.circle.x = newXr2;
        r2.circle.y = newYr2;

        // Gestisci le collisioni con gli ostacoli
        for (Shape obstacle : obstacles)
        {
            // The push-back can drive a robot into a wall, so both are resolved against every
            // rectangle again; that can reintroduce overlap, which the outer passes then check.
            if (obstacle instanceof Rectangle)
            {
                handleCollisionWithObstacle((Rectangle) obstacle, r1);
                handleCollisionWithObstacle((Rectangle) obstacle, r2);
            }
        }
    }

    /*--------------------------------------------------------------*/

    @SuppressWarnings("unused")
    protected void readPropertiesFromFile() throws Exception
    {
        InputStream input = null;
        try
        {
            input = new FileInputStream(propertyFile);
            Properties properties = new Properties();
            // load a properties file
            properties.load(input);

            // Fields are looked up on the runtime class, and each property name matches a field
            // whose name equals it ignoring case.
            Class<?> thisClass = this.getClass();
            Field[] classFields = thisClass.getDeclaredFields();

            // imposta tutte le variabili del simulatore
            Set<String> propertyNames = properties.stringPropertyNames();
            for (String propertyName : propertyNames)
            {
                String value = (String) properties.get(propertyName);
                for (Field field : classFields)
                {
                    if (field.getName().equalsIgnoreCase(propertyName))
                    {
                        // The field type decides the parsing: double, int, boolean and enum values
                        // are parsed from their strings; a bad number or enum name throws out of
                        // this method.
                        if (field.getType() == double.class)
                        {
                            field.setDouble(this, Double.parseDouble(value));
                        }
                        else if (field.getType() == int.class)
                        {
                            field.setInt(this, Integer.parseInt(value));
                        }
                        else if (field.getType() == boolean.class)
                        {
                            field.setBoolean(this, Boolean.parseBoolean(value));
                        }
                        else if (field.getType().isEnum())
                        {
                            // The value must equal an enum constant's name exactly, such as TANH
                            // for activationFunction.
                            field.set(this, Enum.valueOf(field.getType().asSubclass(Enum.class), value));
                        }
                        else if (!value.isEmpty())
                        {
                            // Any other field type with a non-empty value is parsed as a number
                            // array and converted from degrees to radians, so 90 becomes π/2.
                            double[] tmpArray = ArrayUtils.parse(value);
                            for (int k = 0; k < tmpArray.length; k++)
                            {
                                // converte gradi in radianti
                                tmpArray[k] = (tmpArray[k] / 180) * Math.PI;
                            }
                            field.set(this, tmpArray);
                        }
                    }
                }
            }
            classFields = null;
            input.close();
        }
        catch (Exception e)
        {
            // The stream is closed on failure too and the exception is rethrown, so the
            // constructor prints it and exits.
            if (input != null) input.close();
            throw e;
        }
    }

    /*--------------------------------------------------------------*/

    protected void printOptions()
    {
        System.out.println("############################## OPTIONS #############################");
        try
        {
            // && binds tighter than ||, so enum fields print regardless of visibility while
            // primitive or wrapper fields print only when not private.
            Class<?> thisClass = this.getClass();
            Field[] allFields = thisClass.getDeclaredFields();
            for (Field field : allFields)
            {
                // stampa le variabili primitive non private e gli enum
                if (!Modifier.isPrivate(field.getModifiers()) && ClassUtils.isPrimitiveOrWrapper(field.getType())
                        || field.getType().isEnum())
                {
                    System.out.println(field.getName() + ": " + field.get(this));
                }
                else if (field.getName().equalsIgnoreCase("basePhi"))
                {
                    // basePhi is not primitive, so it is printed separately, already in radians.
                    System.out.println(field.getName() + ": " + ArrayUtils.toString((double[]) field.get(this)));
                }
            }
            allFields = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.out.println("############################ SIMULATION ############################");
    }

    /*--------------------------------------------------------------*/

    protected void getIRInputs(Robot robot, double[] infraredInputs)
    {
        // Copies the first infraredInputs.length network inputs; the IR readings fill the front of
        // the input array, so a destination sized to the sensor count receives exactly them.
        System.arraycopy(robot.getNeuralNetwork().getInputs(), 0, infraredInputs, 0, infraredInputs.length);
    }

    /*--------------------------------------------------------------*/

    protected String getInputNames()
    {
        // Built once and cached, in the same order as the inputs are filled in
        // updateRobotControllers.
        if (inputNameString == null)
        {
            ArrayList<String> inputNames = new ArrayList<>();

            int nrIRSensors = (basePhi == null ? 0 : basePhi.length);
            // IR sensor values
            for (int m = 0; m < nrIRSensors; m++)
            {
                // The prefix is fixed, so index 12 gives IR_0012 rather than a zero-padded
                // three-digit name.
                inputNames.add("IR_00" + m);
            }

            if (targetDistance) inputNames.add("distnc");
            if (targetBearing) inputNames.add("bearng");

            inputNameString = "";
            int nrInputNames = inputNames.size();
            for (int i = 0; i < nrInputNames; i++)
            {
                inputNameString += inputNames.get(i);
                if (i < inputNames.size() - 1)
                {
                    inputNameString += " ";
                }
            }
            inputNames = null;
        }
        return inputNameString;
    }

    /*--------------------------------------------------------------*/

    protected String getOutputNames()
    {
        // Cached like the input names; the order matches outputs 0 and 1 used as left and right
        // wheel speeds.
        if (outputNameString == null)
        {
            ArrayList<String> outputNames = new ArrayList<>();

            // left, right wheel
            outputNames.add("leftspd");
            outputNames.add("rghtspd");

            outputNameString = "";
            int nrOutputNames = outputNames.size();
            for (int i = 0; i < nrOutputNames; i++)
            {
                outputNameString += outputNames.get(i);
                if (i < outputNames.size() - 1)
                {
                    outputNameString += " ";
                }
            }
            outputNames = null;
        }
        return outputNameString;
    }

    /*--------------------------------------------------------------*/

    protected void pause()
    {
        // Takes effect at the next frame handoff in updateGui; it does nothing when run has no
        // applet.
        paused = true;
    }

    /*--------------------------------------------------------------*/

    protected void resume()
    {
        synchronized (this)
        {
            paused = false;
            // Wakes one waiting thread, which rechecks the flag and leaves the pause loop.
            notify();
        }
    }

    /*--------------------------------------------------------------*/

    protected boolean isPaused()
    {
        return paused;
    }

    /*--------------------------------------------------------------*/

    protected boolean isRunning()
    {
        return running;
    }

    /*--------------------------------------------------------------*/

    protected boolean isRendered()
    {
        return rendered;
    }

    /*--------------------------------------------------------------*/

    protected void setRendered(boolean rendered)
    {
        // Setting this to true releases updateGui's wait only once this object is also notified.
        this.rendered = rendered;
    }

    /**
     * Ends of the network input range, used by the sensors and by the distance and bearing
     * scaling.
     */
    protected double getMinInput() {
        return minInput;
    }

    /*--------------------------------------------------------------*/

    protected double getMaxInput() {
        return maxInput;
    }

    /*--------------------------------------------------------------*/

    protected Environment getEnvironment()
    {
        return environment;
    }

    /*--------------------------------------------------------------*/

    public int getStartingX()
    {
        return startingX;
    }

    /*--------------------------------------------------------------*/

    public int getStartingY()
    {
        return startingY;
    }

    /*--------------------------------------------------------------*/

    public int getTargetX()
    {
        return targetX;
    }

    /*--------------------------------------------------------------*/

    public int getTargetY()
    {
        return targetY;
    }

    /*--------------------------------------------------------------*/

    protected ArrayList<Shape> getObstacles()
    {
        return obstacles;
    }

    /*--------------------------------------------------------------*/

    protected int getNrTimeStepsGen()
    {
        return nrTimeStepsGen;
    }

    /*--------------------------------------------------------------*/

    protected int getCurrentTimeStep()
    {
        return currentTimeStep;
    }

    /*--------------------------------------------------------------*/

    protected double getDt()
    {
        return dt;
    }

    /*--------------------------------------------------------------*/

    protected double[] getBasePhi()
    {
        return basePhi;
    }

    /*--------------------------------------------------------------*/

    protected ArrayList<Robot> getRobots()
    {
        return robots;
    }

    /*--------------------------------------------------------------*/

    protected int getRobotRadius()
    {
        return robotRadius;
    }

    /*--------------------------------------------------------------*/

    protected int getRangeRadius()
    {
        return rangeRadius;
    }

    /*--------------------------------------------------------------*/

    protected int getUpdateDelay()
    {
        return updateDelay;
    }

    /**
     * Read by run() at every step, so a change takes effect on the next sleep.
     */
    protected void setUpdateDelay(int updateDelay)
    {
        this.updateDelay = updateDelay;
    }

    /*--------------------------------------------------------------*/

    protected int getUpdatePeriod()
    {
        return updatePeriod;
    }

    /*--------------------------------------------------------------*/

    protected void setUpdatePeriod(int updatePeriod)
    {
        // Read by run() at every step; a value of zero or less stops further GUI refreshes.
        this.updatePeriod = updatePeriod;
    }

    /*--------------------------------------------------------------*/

    public static void main(String[] args)
    {
        // Runs without an applet, so updateGui returns at once and the simulation runs straight
        // through to writing results.txt.
        Simulator simulator = new Simulator(args);
        simulator.run();
    }

    /*--------------------------------------------------------------*/
}
