package simulator;

import environment.Robot;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

import utils.MathUtils;

/**
 * SimulatorGui class.
 */
public class SimulatorGui extends Applet implements Runnable, ItemListener {

	/** the simulator. */
	private Simulator simulator;
	
	/** the mouse listener. */
	private SimulatorGuiMouseListener mouseListener;
	
	/** the scaling ratio. */
	private double scalingRatio;
		
	/** whether to try to fit real screen size. */
	private boolean fitScreenSize = true;
	
	/** whether to add a mouse listener. */
	private boolean useMouseListener = true;
	
	/** whether to enable controls. */
	private boolean enableControls = true;
	
	/** whether to draw borders. */
	private boolean drawBorders = true;
	
	/** whether to enable double buffering. */
	private boolean enableDoubleBuffering = true;
	
	/** whether to show the trajectory. */
	private boolean showTrajectory = true;
	
	/** whether to show the trajectory using fading color. */
	private boolean showFading = false;
	
	/** whether to show the range. */
	private boolean showRange = false;
	
	/** whether to show the IDs. */
	private boolean showId = false;
	
	/** whether to show the distance to target. */
	private boolean showDistanceToTarget = false;
	
	/** whether to show the compass. */
	private boolean showCompass = true;
	
	/** whether to show the infrared sensors activation. */
	private boolean showIRActivation = false;
	
	/** default frame size. */
	private static final int DEFAULT_WIDTH = 1024;
	
	/** default frame size. */
	private static final int DEFAULT_HEIGHT = 768;

	/** size of arrows. */
	private final static int ARR_SIZE = 3;
	
	/** big font. */
	private final static Font bigFont = new Font("Arial", Font.PLAIN, 16);
	
	/** small font. */
	private final static Font smallFont = new Font("Arial", Font.PLAIN, 10);
	
	/** robot color. */
	private Color[] robotColors = {
			new Color(0x008000),
		};
	
	/** color of the obstacles. */
	private Color obstaclesColor = Color.LIGHT_GRAY;
	
	/** color of the target. */
	private Color targetColor = Color.ORANGE;
	
	/** color of the start. */
	private Color startColor = Color.BLUE;
	
	/** color of the infrared input. */
	private Color irColor = Color.RED;
	
	private Color blackColor = Color.BLACK;
	
	/** the trajectories. */
	private ArrayList<ArrayList<environment.shapes.Point>> trajectories;
	
	/** fading colors. */
	private LinkedHashMap<Color, Color[]> fadingRobotColors;
	
	/** offscreen drawing object. */
	private Graphics bufferGraphics;
	
	/** offscreen drawing object. */
	private Image offscreen;
	
	/** the GUI thread. */
	private Thread guiThread;
	
	/** the show trajectory check box. */
	private Checkbox showTrajectoryCheckbox;

	/** the show trajectory using fading color check box. */
	private Checkbox showFadingCheckbox;

	/** the show range check box. */
	private Checkbox showRangeCheckbox;

	/** the show ID check box. */
	private Checkbox showIdCheckbox;

	/** the show distance to target check box. */
	private Checkbox showDistanceToTargetCheckbox;

	/** the show compass check box. */
	private Checkbox showCompassCheckbox;

	/** the show infrared sensors activation check box. */
	private Checkbox showIRActivationCheckbox;

	/** the adjust simulation speed scrollbar. */
	private Scrollbar adjustSpeedScrollbar;
	
	/** sin(PI/4). */
	private double sinPIdiv4 = Math.sin(MathUtils.PIdiv4);
	
	/** cos(PI/4). */
	private double cosPIdiv4 = Math.cos(MathUtils.PIdiv4);
	
	/** sin(phi) of each infrared sensor. */
	private double[] sinPhi;
	
	/** cos(phi) of each infrared sensor. */
	private double[] cosPhi;
	
	/** frame index for the video. */
	private int frameIndex = 0;
	
	/** folder used to save the video frames. */
	private File videoFolder = null;
	
	/** whether to save the images to a folder to make a video. */
	private boolean saveVideo = false;
	
	/**
	 * applet init function.
	 */
	public void init() {

		// if we are running the applet locally, simulator has not been initialized yet
		if(simulator == null) {
			try {
				
				String propertyFile = this.getParameter("propertyFile");
				String workDir = this.getParameter("workDir");
				String robotsFile = this.getParameter("robotsFile");
				String randomSeed = this.getParameter("randomSeed");
				
				if(propertyFile == null || propertyFile.isEmpty()) {
					propertyFile = "../config/config2d.txt";
				}
				if(workDir == null || workDir.isEmpty()) {
					workDir = ".";
				}
				// Without a seed, the current time is used, so runs without the parameter are not
				// reproducible.
				if(randomSeed == null || randomSeed.isEmpty()) {
					randomSeed = Long.toString(System.currentTimeMillis());
				}
				
				String[] args;
				if(robotsFile != null && !robotsFile.isEmpty()) {
					args = new String[] {propertyFile, workDir, "--robotsFile", robotsFile, "--randSeed", randomSeed};
				} else {
					args = new String[] {propertyFile, workDir, "--randSeed", randomSeed};
				}
				
				simulator = new Simulator(args);
				
				// precompute sin and cos
				if(simulator.getBasePhi() != null) {
					int nPhi = simulator.getBasePhi().length;
					this.sinPhi = new double[nPhi];
					this.cosPhi = new double[nPhi];
					for(int i = 0; i < nPhi; i++) {
						this.sinPhi[i] = Math.sin(simulator.getBasePhi()[i]);
						this.cosPhi[i] = Math.cos(simulator.getBasePhi()[i]);
					}
				}
			}
			catch(Exception e) {
				// A failed simulator setup is fatal, because every later method dereferences
				// simulator.
				e.printStackTrace();
				this.stop(); //stop the applet
				System.exit(-1); //stop the application
			}
		}

		// compute the scaling ratio according to the screen size and xsize, ysize
		// scale things so that can use up to the actual screen size
		// keep the scale ratio
		double trueXsize = simulator.getEnvironment().getSizeX();
		double trueYsize = simulator.getEnvironment().getSizeY();
		double screenWidth = DEFAULT_WIDTH;
		double screenHeight = DEFAULT_HEIGHT;
		if(fitScreenSize) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			screenWidth = screenSize.getWidth() - 100;
			screenHeight = screenSize.getHeight() - 100;
		}
		double scaledXsize, scaledYsize;
		// Fit the longer relative side to the screen and derive the other from the world aspect
		// ratio. For example, a 200x100 world on a 1024x768 screen gives 1024 wide and 512 high,
		// so scalingRatio is 5.12.
		if(trueXsize/trueYsize > screenWidth/screenHeight) { //decide which direction has the most room
			scaledXsize = (int)screenWidth;
			scaledYsize = (int)(scaledXsize*trueYsize/trueXsize);
		}
		else {
			scaledYsize = (int)screenHeight;
			scaledXsize = (int)(scaledYsize*trueXsize/trueYsize);
		}
		scalingRatio = scaledXsize/trueXsize;

		// set the new size
		setSize((int)scaledXsize+10, (int)scaledYsize+40);
		
		// make sure the window can not be resized
		findParentFrame().setResizable(false);
		// If the simulation is paused when the window closes, it is resumed first, so a thread
		// blocked in the pause is released before the exit.
		findParentFrame().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(simulator.isPaused()) {
					simulator.resume();
				}
				System.runFinalization();
				stop(); //stop the applet
				System.exit(0);
			}
		});

		// draw background in black if no borders
		if(!drawBorders) {
			setBackground(blackColor);
		}

		// use mouse listener
		if(useMouseListener) {
			mouseListener = new SimulatorGuiMouseListener(this);
			this.addMouseMotionListener(mouseListener);
			this.addMouseListener(mouseListener);
		}

		// initialize trajectories
		this.trajectories = new ArrayList<ArrayList<environment.shapes.Point>>();
		ArrayList<Robot> robots = simulator.getRobots();
		if(robots != null) {
			int nrRobots = robots.size();
			for(int i = 0; i < nrRobots; i++) {
				this.trajectories.add(new ArrayList<environment.shapes.Point>());
			}
		}
		
		// initialize fading colors
		this.fadingRobotColors = new LinkedHashMap<Color, Color[]>();
		for(Color robotColor : robotColors) {
			float[] rgbColor = robotColor.getRGBColorComponents(null);
			// There is one alpha per time step of a generation, decaying as exp(-0.1*step): step 0
			// is opaque and step 20 is about 0.14.
			Color[] fadingRobotColor = new Color[simulator.getNrTimeStepsGen()];
			for(int step = 0; step < simulator.getNrTimeStepsGen(); step++) {
				float alphaLevel = (float)Math.exp(-0.1*step);
				fadingRobotColor[step] = new Color(rgbColor[0], rgbColor[1], rgbColor[2], alphaLevel);
			}
			this.fadingRobotColors.put(robotColor, fadingRobotColor);
		}

		// enable double buffering
		if(enableDoubleBuffering) {
			// The buffer is sized once, after setSize, and this is safe because the frame is made
			// non-resizable.
			offscreen = createImage(getSize().width, getSize().height);
			bufferGraphics = offscreen.getGraphics();
		}

		// enable controls
		if(enableControls) {
			initializeControls();
		}

	}

	/**
	 * applet start function.
	 */
	public void start() {
		guiThread = new Thread(this);
		guiThread.start();
		repaint();
	}

	/**
	 * applet destroy function.
	 */
	public void destroy() {
		simulator = null;
		removeMouseListener(mouseListener);
	}

	/**
	 * run function.
	 */
	public void run() {

		// if the simulation was not yet started
		if(!simulator.isRunning()) {
			
			// run the simulator
			simulator.run(this);

			// stop everything
			System.exit(0);
		}
	}

	/**
	 * paint function.
	 * 
	 * @param screenGraphics the screen graphics.
	 */
	public void paint(Graphics screenGraphics) {

		// if we already rendered the current time step, return
		if(simulator.isRendered() && !simulator.isPaused()) {
			return;
		}

		// get the graphics object
		Graphics graphics;
		if(enableDoubleBuffering) {
			graphics = bufferGraphics;
		}
		else {
			graphics = screenGraphics;
		}
		
		// clear the screen
		graphics.clearRect(0, 0, getSize().width, getSize().height);
		
		// draw a border
		graphics.setColor(blackColor);
		// Every world coordinate is drawn at an offset of +5 in x and +30 in y, so it lands inside
		// this border, below the controls.
		graphics.drawRect(5, 30, getSize().width-10, getSize().height-40);
		
		// perform the rendering
		try {

			// get the obstacles
			ArrayList<environment.shapes.Shape> obstacles = simulator.getObstacles();

			// draw the obstacles
			for(environment.shapes.Shape obstacle : obstacles) {
				if(obstacle instanceof environment.shapes.Circle) {
					environment.shapes.Circle circle = (environment.shapes.Circle)obstacle;
					int x = (int)((circle.getX() - circle.getRadius()) * scalingRatio) + 5;
					int y = (int)((circle.getY() - circle.getRadius()) * scalingRatio) + 30;
					int width = (int)(2*circle.getRadius() * scalingRatio);
					int height = (int)(2*circle.getRadius() * scalingRatio);
					graphics.setColor(obstaclesColor);
					graphics.fillOval(x, y, width, height);
					if(drawBorders) {
						graphics.setColor(blackColor);
						graphics.drawOval(x, y, width, height);
					}
				} else if(obstacle instanceof environment.shapes.Rectangle) {
					environment.shapes.Rectangle rectangle = (environment.shapes.Rectangle)obstacle;
					int x = (int)(rectangle.getLeftX() * scalingRatio) + 5;
					int y = (int)(rectangle.getTopY() * scalingRatio) + 30;
					int width = (int)(rectangle.getWidthX() * scalingRatio);
					int height = (int)(rectangle.getWidthY() * scalingRatio);
					graphics.setColor(obstaclesColor);
					graphics.fillRect(x, y, width, height);
					if(drawBorders) {
						graphics.setColor(blackColor);
						graphics.drawRect(x, y, width, height);
					}
				}
			}
			
			// draw the start
			int radius = simulator.getRobotRadius() * 2;
			int circleX = simulator.getStartingX(); 
			int circleY = simulator.getStartingY();
			int x = (int)((circleX - radius) * scalingRatio) + 5;
			int y = (int)((circleY - radius) * scalingRatio) + 30;
			int width = (int)(2*radius * scalingRatio);
			int height = (int)(2*radius * scalingRatio);
			graphics.setColor(startColor);
			graphics.fillOval(x, y, width, height);
			if(drawBorders) {
				// draw a line around the circle
				graphics.setColor(blackColor);
				graphics.drawOval(x, y, width, height);
			}
			
			// draw the target
			circleX = simulator.getTargetX();
			circleY = simulator.getTargetY();
			x = (int)((circleX - radius) * scalingRatio) + 5;
			y = (int)((circleY - radius) * scalingRatio) + 30;
			width = (int)(2*radius * scalingRatio);
			height = (int)(2*radius * scalingRatio);
			graphics.setColor(targetColor);
			graphics.fillOval(x, y, width, height);
			if(drawBorders) {
				// draw a line around the circle
				graphics.setColor(blackColor);
				graphics.drawOval(x, y, width, height);
			}
			
			// draw the robots and trajectories
			ArrayList<Robot> robots = simulator.getRobots();
			if(robots != null) {
				int nrRobots = robots.size();
				if(showTrajectory) {
					boolean genUpdated = false;
					// Every paint that gets past the early return appends one point per robot, so
					// a trajectory holds one point per rendered frame, in scaled coordinates
					// without the 5/30 panel offset, which is added when drawing.
					for(int i = 0; i < nrRobots && !genUpdated; i++) {
						Robot robot = robots.get(i);
						ArrayList<environment.shapes.Point> trajectory = trajectories.get(i);
						trajectory.add(new environment.shapes.Point(robot.circle.x*scalingRatio, robot.circle.y*scalingRatio));
						int n = trajectory.size();
						if(n > 1) {
							for(int j = 1; j < n; j++) {
								int x1 = (int)trajectory.get(j).getX(); int y1 = (int)trajectory.get(j).getY();
								int x2 = (int)trajectory.get(j-1).getX(); int y2 = (int)trajectory.get(j-1).getY();
								// Segments longer than a tenth of the panel in either direction
								// are skipped, so a robot that jumps, for example when it is reset
								// to the start, does not leave a line across the arena.
								if(Math.abs(x1 - x2) < getSize().getWidth()/10 && Math.abs(y1 - y2) < getSize().getHeight()/10) {
									// With one robot the index is always 0. Otherwise robots are
									// split into equal consecutive groups per color, e.g. 6 robots
									// and 1 color gives 6/1=6, so i/6 is 0 for every robot. If
									// there are fewer robots than colors, nrRobots /
									// robotColors.length is 0 and this divides by zero.
									int colorIndex = nrRobots == 1 ? 0 : i / (nrRobots / robotColors.length);
									if(showFading) {
										// n - j counts segments back from the newest point, so the
										// newest segment gets index 1 and alpha exp(-0.1), about
										// 0.90, and at 10 segments back alpha is exp(-1), about
										// 0.37. Once a trajectory holds more than
										// getNrTimeStepsGen() points, the oldest segments keep the
										// last, faintest colour.
										graphics.setColor(fadingRobotColors.get(robotColors[colorIndex])[Math.min(n - j, simulator.getNrTimeStepsGen() - 1)]);
									} else {
										graphics.setColor(robotColors[colorIndex]);
									}
									graphics.drawLine(x1 + 5, y1 + 30, x2 + 5, y2 + 30);
								}
							}
						}
					}
				}
				for(int i = 0; i < nrRobots; i++) {
					Robot robot = robots.get(i);
					int colorIndex = nrRobots == 1 ? 0 : i / (nrRobots / robotColors.length);
					drawRobot(graphics, robot, this.robotColors[colorIndex],
						(int)(robot.circle.x * scalingRatio)+5, (int)(robot.circle.y * scalingRatio)+30,
						(int)(simulator.getRobotRadius() * scalingRatio), (int)(simulator.getRangeRadius() * scalingRatio), robot.getTheta(),
						showCompass, showRange, showId, showDistanceToTarget, showIRActivation);
				}
			}
			
			// draw the current time
			graphics.setColor(blackColor);
			graphics.setFont(bigFont);
			graphics.drawString("sec:" + Integer.toString((int)(simulator.getCurrentTimeStep()*simulator.getDt())), 55, 57);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// overlay the offscreen buffer on top of the screen graphics
		if(enableDoubleBuffering) {
			screenGraphics.drawImage(offscreen,0,0,this);
		}
		
		// save the offscreen frame
		if(saveVideo) {
			try {
				if(this.videoFolder == null) {
					this.videoFolder = new File("video");
					if(!this.videoFolder.exists()) {
						this.videoFolder.mkdirs();
					}
				}
				// Frame numbers are padded to three digits, so names sort in order up to img999,
				// and past that the width grows to four digits.
				String frameIndexString = String.format("%03d", this.frameIndex);
				File videoFile = new File(this.videoFolder + File.separator + "img" + frameIndexString + ".png");
				ImageIO.write((RenderedImage)offscreen, "png", videoFile);
				this.frameIndex++;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// notify that the current time step has been rendered
		synchronized(simulator) {
			simulator.setRendered(true);
			simulator.notify();
		}
	}

	/**
	 * update function.
	 * 
	 * @param g the graphics object to use.
	 */
	public void update (Graphics g) {
		paint(g);
	}

	/**
	 * draw this robot as a circle.
	 * 
	 * @param g graphics object on which to draw.
	 * @param robot the robot.
	 * @param robotColor the color to use for drawing the robot.
	 * @param x the x position (scaled).
	 * @param y the y position (scaled).
	 * @param radius the robot radius (scaled).
	 * @param rangeRadius the range radius (scaled).
	 * @param angle orientation angle of the robot.
	 * @param showCompass whether to show the compass.
	 * @param showRange whether to show the range.
	 * @param showId whether to show the ID.
	 * @param showDistanceToTarget whether to show the distance to target.
	 * @param showIRActivation whether to show the IR activation.
	 */
	private void drawRobot(Graphics g, Robot robot, Color robotColor, 
			int x, int y, int radius, int rangeRadius,
			double angle, boolean showCompass,
			boolean showRange, boolean showId, boolean showDistanceToTarget, boolean showIRActivation) {

		Graphics2D g2 = (Graphics2D)g.create();
		AffineTransform at = AffineTransform.getTranslateInstance(x, y);
		// g2 has its origin at the robot centre and its x axis along the heading, so the sensor
		// rays, the range circle and the compass are drawn in robot-local coordinates. g itself
		// stays in panel coordinates, so the robot body and the labels use x and y directly.
		at.concatenate(AffineTransform.getRotateInstance(angle));
		g2.transform(at);
		
		// draw the infrared sensor rays
		if(showIRActivation && simulator.getBasePhi() != null) {
			int nrIRSensors = simulator.getBasePhi().length;
			double[] infraredInputs = new double[nrIRSensors];
			simulator.getIRInputs(robot, infraredInputs);
			for(int i = 0; i < nrIRSensors; i++) {
				// A sensor still at the minimum input is drawn black, and any activated sensor is
				// drawn red.
				if(infraredInputs[i] == simulator.getMinInput()) {
					g2.setColor(blackColor);
				} else {
					g2.setColor(irColor);
				}
				// This uses the sin and cos values precomputed in init, so it relies on
				// getBasePhi() keeping the same length it had then.
				g2.drawLine(0, 0, (int)(rangeRadius * this.cosPhi[i]), (int)(rangeRadius * this.sinPhi[i]));
			}
			infraredInputs = null;
		}
		
		// draw the range
		if(showRange) {
			g2.setColor(blackColor);
			g2.drawOval(-rangeRadius, -rangeRadius, 2*rangeRadius, 2*rangeRadius);
		}
		
		// draw the robot
		g.setColor(robotColor);
		g.fillOval(x - radius, y - radius, 2*radius, 2*radius);
		// draw a line around the circle
		g.setColor(blackColor);
		g.drawOval(x - radius, y - radius, 2*radius, 2*radius);
		
		// draw the compass
		if(showCompass) {
			g.setColor(blackColor);
			// The compass is a plain line of length radius along the heading in g2, with no arrow
			// head.
			drawArrow(g2, x, y, radius, angle, false);
		}
		g2.dispose();
		
		// draw the robot ID
		if(showId) {
			g.setColor(blackColor);
			g.setFont(smallFont);
			String string = robot.toString();
			g.drawString(string, x - (int)(2*radius * cosPIdiv4), y - (int)(2*radius * sinPIdiv4));
		}
		
		// draw the distance to target
		if(showDistanceToTarget) {
			g.setColor(blackColor);
			g.setFont(smallFont);
			String string = String.format("%.4f", robot.getDistanceToTarget());
			g.drawString(string, x + (int)(2*radius * cosPIdiv4), y + (int)(2*radius * sinPIdiv4));
		}
	}

	/**
	 * draw a line of the given length along the x axis of the graphics object,
	 * optionally with an arrow head at its end.
	 *
	 * @param g the graphics object.
	 * @param x unused x position.
	 * @param y unused y position.
	 * @param len the length of the line.
	 * @param angle unused angle.
	 * @param arrow whether to draw the arrow head.
	 */ 
	private void drawArrow(Graphics g, int x, int y, int len, double angle, boolean arrow) {
		g.setColor(blackColor);
		g.drawLine(0, 0, len, 0);
		if(arrow) {
			int xPoints[] = { len, len - ARR_SIZE, len - ARR_SIZE, len };
			int yPoints[] = {     0,           -ARR_SIZE,        ARR_SIZE,     0 };
			g.fillPolygon(xPoints, yPoints, 4);
		}
	}
	
	/**
	 * initialize the controls.
	 */
	private void initializeControls() {
		
		// set the layout
		setLayout(new FlowLayout(FlowLayout.CENTER));
		
		// create all the checkboxes and scrollbar
		showTrajectoryCheckbox = new Checkbox("Trajectory", showTrajectory);
		showFadingCheckbox = new Checkbox("Fading", showFading);
		showIdCheckbox = new Checkbox("ID", showId);
		showDistanceToTargetCheckbox = new Checkbox("Distance", showDistanceToTarget);
		showCompassCheckbox = new Checkbox("Compass", showCompass);
		showRangeCheckbox = new Checkbox("Range", showRange);
		showIRActivationCheckbox = new Checkbox("IR", showIRActivation);
		adjustSpeedScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 1, 1, 1, 101);

		// add them and their listeners
		add(showTrajectoryCheckbox); showTrajectoryCheckbox.addItemListener(this);
		add(showFadingCheckbox); showFadingCheckbox.addItemListener(this);
		add(showRangeCheckbox); showRangeCheckbox.addItemListener(this);
		add(showIdCheckbox); showIdCheckbox.addItemListener(this);
		add(showDistanceToTargetCheckbox); showDistanceToTargetCheckbox.addItemListener(this);
		add(showCompassCheckbox); showCompassCheckbox.addItemListener(this);
		add(showIRActivationCheckbox); showIRActivationCheckbox.addItemListener(this);

		add(new Separator(1));
		add(new Label("Simulation Speed"));
		add(adjustSpeedScrollbar); 
		adjustSpeedScrollbar.addAdjustmentListener(new AdjustmentListener() {
			private int defaultUpdatePeriod;
			private int defaultUpdateDelay;
			{
				// The defaults are read here, before the slow start settings below overwrite them.
				defaultUpdatePeriod = simulator.getUpdatePeriod();
				defaultUpdateDelay = simulator.getUpdateDelay();
			}
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int scrollValue = e.getValue();
				if(scrollValue < 100) {
					// Slider values below 100 give an update period of max(v,10)/10 and a delay of
					// 101-v. For example, v=1 gives period 1 and delay 100, and v=50 gives period
					// 5 and delay 51. A value of 100 restores the defaults that were captured when
					// the listener was created.
					simulator.setUpdatePeriod(Math.max(scrollValue, 10)/10);
					simulator.setUpdateDelay(100-scrollValue+1);
				} else {
					simulator.setUpdatePeriod(defaultUpdatePeriod);
					simulator.setUpdateDelay(defaultUpdateDelay);
				}
			}
		});
		// setValue does not fire an adjustment event, so the starting speed is applied by hand
		// below.
		adjustSpeedScrollbar.setValue(1);
		
		int scrollValue = adjustSpeedScrollbar.getValue();
		simulator.setUpdatePeriod(Math.max(scrollValue, 10)/10);
		simulator.setUpdateDelay(100-scrollValue+1);
	}

	/**
	 * item state changed callback.
	 * 
	 * @param e the item event.
	 */
	public void itemStateChanged(ItemEvent e) {
		
		// if the trajectory checkbox changed its state, need to clear all the old trajectories
		if(e.getItemSelectable() == showTrajectoryCheckbox) {
			showTrajectory = showTrajectoryCheckbox.getState();
			ArrayList<Robot> robots = simulator.getRobots();
			if(robots != null) {
				int nrRobots = robots.size();
				for(int i = 0; i < nrRobots; i++) {
					this.trajectories.get(i).clear();
				}
			}
		}
		
		// other checkboxes
		else if(e.getItemSelectable() == showFadingCheckbox) {
			showFading = showFadingCheckbox.getState();
		}
		else if(e.getItemSelectable() == showRangeCheckbox) {
			showRange = showRangeCheckbox.getState();
		}
		else if(e.getItemSelectable() == showIdCheckbox) {
			showId = showIdCheckbox.getState();
		}
		else if(e.getItemSelectable() == showDistanceToTargetCheckbox) {
			showDistanceToTarget = showDistanceToTargetCheckbox.getState();
		}
		else if(e.getItemSelectable() == showCompassCheckbox) {
			showCompass = showCompassCheckbox.getState();
		}
		else if(e.getItemSelectable() == showIRActivationCheckbox) {
			showIRActivation = showIRActivationCheckbox.getState();
		}
		
		// repaint
		repaint();
	}

	/**
	 * simple class to draw vertical separator.
	 */
	public class Separator extends Panel {

		/** separator thickness. */
		int thickness;

		/**
		 * constructor.
		 * @param thickness thickness of the separator.
		 */
		public Separator(int thickness) {
			this.thickness = thickness;
		}

		/**
		 * paint function.
		 * */
		public void paint (Graphics g) {
			Dimension size = getSize();
			g.setColor(blackColor);
			g.fillRect(0, 0, thickness, size.height);
		}
	}
	
	/**
	 * find the frame of the Applet.
	 * 
	 * @return the surrounding frame.
	 */
	public Frame findParentFrame() {
		Container c = this;
		while (c !=null) {
			if (c instanceof Frame) {
				return (Frame)c;
			}
			c = c.getParent();
		}
		return null;  //no parent frame.
	}
	
	/**
	 * get the scaling ratio.
	 * 
	 * @return the scaling ratio.
	 */
	public double getScalingRatio() { return this.scalingRatio; }
	
	/**
	 * get the simulator.
	 * 
	 * @return the simulator.
	 */
	public Simulator getSimulator() { return this.simulator; }
}
