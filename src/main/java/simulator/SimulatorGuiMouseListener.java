/*
 * Handles mouse movement and clicks over the simulator view. While the simulator is paused, each
 * mouse move hit-tests the robots, swaps the cursor and writes the pointer position to the status
 * line. The robot under the pointer is kept in selectedRobot. A left click prints that robot's
 * state to standard output and shows a magnified screen capture of the spot in a popup. A right
 * click toggles pause. The popup exists only when the view has a parent frame.
 */
package simulator;

import environment.Robot;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.imgscalr.Scalr;

import utils.ArrayUtils;
import utils.MathUtils;

public class SimulatorGuiMouseListener implements MouseMotionListener, MouseListener {

	private SimulatorGui simulatorGui;
	/**
	 * Reciprocal of the view's scaling ratio, computed once in the constructor and used to turn
	 * panel pixels into simulation coordinates.
	 */
	private double inverseScaleRatio;
	/**
	 * Set by each mouse move while paused and null when no robot is under the pointer; a left
	 * click reads it.
	 */
	private Robot selectedRobot;
	private Cursor selectCursor;
	private Cursor moveCursor;

	/**
	 * Stays null when no parent frame is found, which is why every use checks it.
	 */
	private PopupFrame popup;

	public SimulatorGuiMouseListener(SimulatorGui simulatorGui) {
		this.simulatorGui = simulatorGui;
		inverseScaleRatio = 1.0 / simulatorGui.getScalingRatio();
		selectCursor = new Cursor(Cursor.HAND_CURSOR);
		moveCursor = new Cursor(Cursor.MOVE_CURSOR);

		Frame f = simulatorGui.findParentFrame();
		if (f != null) {
			popup = new PopupFrame();
		}

		simulatorGui.setCursor(moveCursor);
	}

	public void mouseMoved(MouseEvent e) {
		if (simulatorGui.getSimulator() != null && simulatorGui.getSimulator().isPaused()) {
			// Hit-testing happens only while paused, so during a run selectedRobot keeps whatever
			// value it last had.
			selectedRobot = findRobot(e);

			if (selectedRobot == null && popup != null)
				popup.setVisible(false);
		}

		e.consume();
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			printRobotInfo(selectedRobot);

			// Show image of the robot in a new window...
			if (selectedRobot != null && popup != null) {
				try {
					// Take a screen capture of the area around the mouse
					int w = 100, h = 100, scale = 2;
					java.awt.Robot robot = new java.awt.Robot();
					Rectangle rectangle = new Rectangle(e.getXOnScreen() - w / 2, e.getYOnScreen() - h / 2, w, h);
					BufferedImage bufferedImage = robot.createScreenCapture(rectangle);
					popup.setSize(rectangle.width * scale, rectangle.width * scale);
					popup.setImage(bufferedImage, scale);
					// Centres the 200x200 popup on the pointer: w / 2 * scale = 100, so the popup
					// starts 100 pixels left of and above the pointer.
					popup.setLocation(e.getXOnScreen() - w / 2 * scale, e.getYOnScreen() - h / 2 * scale);

					popup.repaint();
					popup.setVisible(true);
				} catch (AWTException ex) {
					ex.printStackTrace();
				}
			}
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			// A right click toggles between paused and running.
			if (simulatorGui.getSimulator().isPaused())
				simulatorGui.getSimulator().resume();
			else
				simulatorGui.getSimulator().pause();

			simulatorGui.repaint();
		}

		e.consume();
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	private Robot findRobot(MouseEvent e) {
		// The fixed offsets are subtracted before scaling; with a scaling ratio of 2, an event x
		// of 105 gives (105 - 5) * 0.5 = 50.
		double mouseX = (e.getX() - 5) * inverseScaleRatio;
		double mouseY = (e.getY() - 30) * inverseScaleRatio;

		Robot foundRobot = null;
		ArrayList<Robot> robots = simulatorGui.getSimulator().getRobots();
		if (robots != null) {
			int nrRobots = robots.size();
			double squaredRobotRadius = Math.pow(simulatorGui.getSimulator().getRobotRadius(), 2);
			
			// Squared distances avoid a square root, and the test is inclusive: with radius 10 the
			// limit is 100, and a pointer at (56,58) over a robot at (50,50) gives 36 + 64 = 100,
			// which is a hit. The loop stops at the first hit, so among overlapping robots the
			// lowest index wins.
			for (int i = 0; i < nrRobots && foundRobot == null; i++) {
				if (MathUtils.squaredEuclideanDistance(mouseX, mouseY, robots.get(i).circle.x, robots.get(i).circle.y) <= squaredRobotRadius) {
					foundRobot = robots.get(i);
				}
			}
		}

		if (foundRobot != null) {
			String str = "mouse @(" + (int) mouseX + "," + (int) mouseY + ")";

			String str2 = "robot " + foundRobot + " @(" + (int) foundRobot.circle.x + "," + (int) foundRobot.circle.y + ")";

			str += " " + str2;
			simulatorGui.setCursor(selectCursor);
			simulatorGui.showStatus(str);
		} else {
			String str = "mouse @(" + (int) mouseX + "," + (int) mouseY + ")";
			simulatorGui.setCursor(moveCursor);
			simulatorGui.showStatus(str);
		}

		return foundRobot;
	}

	private void printRobotInfo(Robot foundRobot) {
		// Print out some interesting information about the robot we selected
		if (foundRobot != null) {

			System.out.println("--------------------------");
			System.out.println("Robot: " + foundRobot);
			System.out.println("Position: (" + foundRobot.circle.x + "," + foundRobot.circle.y + ")");
			// Converts the heading from radians to degrees, so π/2 prints as 90.0000.
			System.out.println("Theta: " + String.format("%2.4f", (foundRobot.getTheta() / Math.PI) * 180.0));
			System.out.println();

			System.out.println("Distance to target: " + foundRobot.getDistanceToTarget());

			double[] inputs = foundRobot.getNeuralNetwork().getInputs();
			double[] outputs = foundRobot.getNeuralNetwork().getOutputs();

			System.out.println();
			System.out.println("Inputs -> Outputs");
			System.out.println(simulatorGui.getSimulator().getInputNames() + " -> " + simulatorGui.getSimulator().getOutputNames());
			System.out.println(ArrayUtils.toString(inputs, "%+2.4f") + " -> " + ArrayUtils.toString(outputs, "%+2.4f"));
			System.out.println();
			System.out.println("Genome (real values)");
			System.out.println(foundRobot.getNeuralNetwork().toString(true, true));

			foundRobot = null;
		}
	}

	/**
	 * Borderless, non-focusable window, so showing it does not take focus from the simulator
	 * window.
	 */
	public static class PopupFrame extends Frame {
		Image img;
		MediaTracker mt;
		int scale;

		public PopupFrame() {
			setUndecorated(true);
			setFocusableWindowState(false);
			setFocusable(false);
			setLayout(new FlowLayout());
			mt = new MediaTracker(this);

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					dispose();
				}
			});
		}

		public void setImage(Image img, int scale) {
			this.img = img;
			this.scale = scale;
			mt.addImage(img, 0);
		}

		public void paint(Graphics g) {
			if (img != null) {
				int w = img.getWidth(null);
				int h = img.getHeight(null);
				// Rescales on every paint; the cast needs a BufferedImage, which the screen
				// capture passed to setImage provides.
				BufferedImage scaledImg = Scalr.resize((BufferedImage) img, Scalr.Method.QUALITY, w * scale, h * scale, Scalr.OP_ANTIALIAS, Scalr.OP_BRIGHTER);

				g.drawImage(scaledImg, 0, 0, this);
			} else {
				g.clearRect(0, 0, getSize().width, getSize().height);
			}
		}

		/**
		 * Calls paint directly instead of the default update, which clears the background first.
		 */
		public void update(Graphics g) {
			paint(g);
		}
	}
}
