/*
 * Holds one simulated agent: a Circle body in an Environment, a heading theta, a
 * distance-to-target value, two feature lists filled during evaluation, and the NeuralNetwork that
 * drives it. The constructor only places the body. initializeNeuralNetwork and one
 * initializeFields overload must run before the network or the feature lists are used, since both
 * start null. resetInputsOutputs then readies the network buffers, and nullify releases body and
 * network.
 */
package environment;

import environment.shapes.Circle;

import java.io.Serializable;
import java.util.ArrayList;

import neural.NeuralNetwork;

import utils.MathUtils;
import utils.RandUtils;

public class Robot implements Serializable {
	
	/** Robot contour circle */
	public Circle circle;
	
	/** robot orientation (rad) */
	private double theta;
	
	/** represents the distance to the target */
	private double distanceToTarget;
	
	/** contains robot features used to assign individuals to cells in the map */
	private ArrayList<Double> mapElitesFeatures;
	
	/** contains robot features used to assess individual viability */
	private ArrayList<Double> viabilityFeatures;

	/** neural network controlling the robot */
	private NeuralNetwork neuralNetwork;
		
	// *****************************************************************
	
	
	public Robot(Environment e, double radius, double x, double y) {
		this.circle = new Circle(e, radius, x, y);
	}
	
	// *****************************************************************
	
	public void initializeNeuralNetwork(NeuralNetwork.NetworkType networkType, NeuralNetwork.ActivationType activationFcn, int nrInputNodes, int nrHiddenNodes, int nrOutputNodes) {
		// Replaces any earlier network; the new one has zeroed input and output arrays but no
		// realWeights yet.
		neuralNetwork = new NeuralNetwork(networkType, activationFcn, nrInputNodes, nrHiddenNodes, nrOutputNodes);
	}
	
	// *****************************************************************
	
	public void initializeFields(RandUtils randUtils) {
		// initialize internal dynamics
		this.theta = MathUtils.TwoPI * randUtils.random(); // robot orientation
		this.distanceToTarget = 0.0;
		// Fresh lists discard features from any earlier evaluation; addMapElitesFeatures and
		// addViabilityFeatures throw NullPointerException until an initializeFields overload has
		// run.
		this.mapElitesFeatures = new ArrayList<Double>();
		this.viabilityFeatures = new ArrayList<Double>();
	}
	
	/**
	 * Same resets as the random overload, but the heading is fixed at 0 instead of 2π times
	 * randUtils.random() (a draw of 0.25 would give π/2).
	 */
	public void initializeFields() {
		// initialize internal dynamics
		this.theta = 0; // robot orientation
		this.distanceToTarget = 0.0;
		this.mapElitesFeatures = new ArrayList<Double>();
		this.viabilityFeatures = new ArrayList<Double>();
	}
	
	// *****************************************************************
	
	public void resetInputsOutputs() {
		// Needs a network already attached. Its input and output arrays are transient, so after
		// deserialization they are null and are reallocated at the stored node counts before being
		// zeroed.
		int nrInputNodes = neuralNetwork.getNrInputNodes();
		int nrOutputNodes = neuralNetwork.getNrOutputNodes();
		
		if (neuralNetwork.getInputs() == null)
			neuralNetwork.setInputs(new double[nrInputNodes]); // linear outputs of input nodes
		if (neuralNetwork.getOutputs() == null)
			neuralNetwork.setOutputs(new double[nrOutputNodes]); // linear outputs of output nodes
		
		// Zeroing in place keeps the arrays the network already holds, so any reference to them
		// sees the reset.
		for (int i=0; i<nrInputNodes; i++)
			neuralNetwork.getInputs()[i] = 0;
		for (int i=0; i<nrOutputNodes; i++)
			neuralNetwork.getOutputs()[i] = 0;
	}
	
	
	
	// *****************************************************************

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public double getDistanceToTarget() {
		return distanceToTarget;
	}

	public void setDistanceToTarget(double distanceToTarget) {
		this.distanceToTarget = distanceToTarget;
	}
	
	public ArrayList<Double> getMapElitesFeatures() {
		return mapElitesFeatures;
	}

	public void setMapElitesFeatures(ArrayList<Double> mapElitesFeatures) {
		this.mapElitesFeatures = mapElitesFeatures;
	}
	
	public void addMapElitesFeatures(double feature) {
		mapElitesFeatures.add(feature);
	}
	
	public ArrayList<Double> getViabilityFeatures() {
		return viabilityFeatures;
	}

	public void setViabilityFeatures(ArrayList<Double> viabilityFeatures) {
		this.viabilityFeatures = viabilityFeatures;
	}

	public void addViabilityFeatures(double feature) {
		viabilityFeatures.add(feature);
	}

	public NeuralNetwork getNeuralNetwork() {
		return neuralNetwork;
	}

	public void setNeuralNetwork(NeuralNetwork nn) {
		this.neuralNetwork = nn;
	}
	
	// *****************************************************************
	
	@Override
	public String toString() {
		// Shows identity as the hash code in eight zero-padded hex digits, e.g. 0x1a2b gives
		// 00001a2b.
		return String.format("%08x", hashCode());
	}

	/**
	 * Requires an attached network; afterwards circle is null and the network has no weights or
	 * buffers.
	 */
	public void nullify() {
		circle = null;
		neuralNetwork.nullify();
	}
	
	// *****************************************************************
	
}
