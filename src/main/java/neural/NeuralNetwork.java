/*
 * Wraps an Encog BasicNetwork built from a chosen topology, activation and layer sizes, and
 * evaluates it with an externally supplied flat weight vector. The five-argument constructor
 * stores the sizes, allocates input and output buffers and builds the layers. realWeights must
 * then be set before computeOutput, which loads those weights into the network on every call. The
 * buffers are transient and are rebuilt by Robot.resetInputsOutputs; nullify drops buffers,
 * weights and network together.
 */
package neural;

import java.io.Serializable;
import java.util.Arrays;

import org.encog.engine.network.activation.ActivationClippedLinear;
import org.encog.engine.network.activation.ActivationFunction;
import org.encog.engine.network.activation.ActivationRamp;
import org.encog.engine.network.activation.ActivationSigmoid;
import org.encog.engine.network.activation.ActivationTANH;
import org.encog.neural.networks.BasicNetwork;
import org.encog.neural.networks.layers.BasicLayer;

public class NeuralNetwork implements Serializable {
	
	/** predefined neural network types */
	public enum NetworkType {FFNN, ELMAN, JORDAN};
	
	/** predefined activation functions for network nodes */
	public enum ActivationType {SIGMOID, TANH, CLIPPED_LINEAR, CLIPPED_LINEAR_01};
	
	/** number of input nodes */
	protected int nrInputNodes;
	
	/** number of hidden nodes */
	protected int nrHiddenNodes;
	
	/** number of output nodes */
	protected int nrOutputNodes;
	
	/** network type */
	protected NetworkType networkType;
	
	/** activation function of the nodes */
	protected ActivationType activationFunction;
	
	/** linear outputs of input nodes */
	protected transient double[] inputs;
		
	/** linear outputs of output nodes */
	protected transient double[] outputs;
	
	/** real weights in the connections of the network */
	protected double[] realWeights;

	/** neural network */
	private BasicNetwork neuralNetwork;
	
	// *****************************************************************
	
	public NeuralNetwork() {}
	
	// *****************************************************************
	
	private static ActivationFunction getActivationFunction(ActivationType activationFunction) {
		if (activationFunction == ActivationType.SIGMOID)
			return new ActivationSigmoid();
		if (activationFunction == ActivationType.TANH)
			return new ActivationTANH();
		if (activationFunction == ActivationType.CLIPPED_LINEAR)
			return new ActivationClippedLinear();
		if (activationFunction == ActivationType.CLIPPED_LINEAR_01)
			return new ActivationRamp();
		// Reached only for a null type, since each of the four enum values is handled above.
		return null;
	}
	
	// *****************************************************************
	
	public NeuralNetwork(NetworkType networkType, ActivationType activationFunction, int nrInputNodes, int nrHiddenNodes, int nrOutputNodes) {
		this.networkType = networkType;
		this.activationFunction = activationFunction;
		this.nrInputNodes = nrInputNodes;
		this.nrHiddenNodes = nrHiddenNodes;
		this.nrOutputNodes = nrOutputNodes;
		
		// Buffers match the layer sizes, e.g. 4 inputs and 2 outputs give arrays of length 4 and
		// 2.
		this.inputs = new double[nrInputNodes];
		this.outputs = new double[nrOutputNodes];
		this.initializeNetwork();
	}
	
	// *****************************************************************

	public void initializeNetwork() {
		// Each branch adds a bias-carrying input layer with no activation, an optional hidden
		// layer with bias and a bias-free output layer; finalizeStructure follows the last
		// addLayer so the flat network exists. Any other type leaves neuralNetwork unchanged.
		if (this.networkType == NetworkType.FFNN) {
			neuralNetwork = new BasicNetwork();
			neuralNetwork.addLayer(new BasicLayer(null, true, nrInputNodes));
			if (nrHiddenNodes > 0)
				neuralNetwork.addLayer(new BasicLayer(getActivationFunction(this.activationFunction), true, nrHiddenNodes));
			neuralNetwork.addLayer(new BasicLayer(getActivationFunction(this.activationFunction), false, nrOutputNodes));
			neuralNetwork.getStructure().finalizeStructure();
		}
		else if (this.networkType == NetworkType.ELMAN) {
			BasicLayer input = null;
			BasicLayer hidden = null;
			neuralNetwork = new BasicNetwork();
			neuralNetwork.addLayer(input = new BasicLayer(null, true, nrInputNodes));
			if (nrHiddenNodes > 0)
				neuralNetwork.addLayer(hidden = new BasicLayer(getActivationFunction(this.activationFunction), true, nrHiddenNodes));
			neuralNetwork.addLayer(new BasicLayer(getActivationFunction(this.activationFunction), false, nrOutputNodes));
			// Elman recurrence: the input layer gets a context copy of the hidden layer; with no
			// hidden layer none is added and the network is feedforward.
			if (hidden != null)
				input.setContextFedBy(hidden);
			neuralNetwork.getStructure().finalizeStructure();
		}
		else if (this.networkType == NetworkType.JORDAN) {
			BasicLayer hidden = null;
			BasicLayer output = null;
			neuralNetwork = new BasicNetwork();
			neuralNetwork.addLayer(new BasicLayer(null, true, nrInputNodes));
			if (nrHiddenNodes > 0)
				neuralNetwork.addLayer(hidden = new BasicLayer(getActivationFunction(this.activationFunction), true, nrHiddenNodes));
			neuralNetwork.addLayer(output = new BasicLayer(getActivationFunction(this.activationFunction), false, nrOutputNodes));
			// Jordan recurrence: the hidden layer's context is fed by the output layer, skipped as
			// for Elman when there is no hidden layer.
			if (hidden != null)
				hidden.setContextFedBy(output);
			neuralNetwork.getStructure().finalizeStructure();
		}
	}
	
	// *****************************************************************
	
	public int getNrWeights() {
		// Counts Encog's flat weights, bias links included; e.g. a feedforward 2-3-1 network has
		// (2+1)·3 + (3+1)·1 = 13, the size computeOutput decodes realWeights into.
		return neuralNetwork.getFlat().getWeights().length;
	}

	// *****************************************************************
	
	public double[] computeOutput(double[] inputs) {
		// 0. put inputs in the relevant objects
		for (int i=0; i<nrInputNodes; i++)
			this.inputs[i] = inputs[i];
		
		// 1. update weights
		neuralNetwork.decodeFromArray(Arrays.copyOf(realWeights, realWeights.length));
		
		// 2. compute outputs
		neuralNetwork.compute(inputs, outputs);
		// The first nrInputNodes values were copied into the inputs buffer, a copy of realWeights
		// loaded into the network, and the argument array evaluated. The result is the shared
		// outputs buffer, so the next call overwrites it. The argument needs at least nrInputNodes
		// entries and realWeights must be set.
		return outputs;
	}

	
	// *****************************************************************
	
	public int getNrInputNodes() {
		return nrInputNodes;
	}

	/**
	 * Changing a size does not rebuild layers or buffers; initializeNetwork reads these fields
	 * when called again.
	 */
	public void setNrInputNodes(int nrInputNodes) {
		this.nrInputNodes = nrInputNodes;
	}

	public int getNrHiddenNodes() {
		return nrHiddenNodes;
	}

	public void setNrHiddenNodes(int nrHiddenNodes) {
		this.nrHiddenNodes = nrHiddenNodes;
	}

	public int getNrOutputNodes() {
		return nrOutputNodes;
	}

	public void setNrOutputNodes(int nrOutputNodes) {
		this.nrOutputNodes = nrOutputNodes;
	}

	public ActivationType getActivationFunction() {
		return activationFunction;
	}

	public void setActivationFunction(ActivationType activationFunction) {
		this.activationFunction = activationFunction;
	}

	public double[] getInputs() {
		return inputs;
	}

	public void setInputs(double[] inputs) {
		this.inputs = inputs;
	}

	public double[] getOutputs() {
		return outputs;
	}

	public void setOutputs(double[] outputs) {
		this.outputs = outputs;
	}

	public double[] getRealWeights() {
		return realWeights;
	}

	public void setRealWeights(double[] realWeights) {
		this.realWeights = realWeights;
	}


	public BasicNetwork getNeuralNetwork() {
		return neuralNetwork;
	}

	public void setNeuralNetwork(BasicNetwork neuralNetwork) {
		this.neuralNetwork = neuralNetwork;
	}
	
	// *****************************************************************

	public String toString(boolean addWhiteSpaces, boolean prettify) {
		StringBuffer stringBuffer = new StringBuffer();
		// Each weight gets four decimals and an explicit plus sign when non-negative, e.g. 0.5
		// gives +0.5000 and -1.25 gives -1.2500.
		int nrGenes = realWeights.length;
		for (int j=0; j<nrGenes; j++) {
			stringBuffer.append((realWeights[j] >= 0? "+" : "") + String.format("%2.4f", realWeights[j]));
			if (addWhiteSpaces && j < (nrGenes-1))
				stringBuffer.append(" ");
			// Prettify breaks the line after every inputs.length weights except the last, so
			// inputs must be allocated; with 3 inputs and 7 weights the rows hold 3, 3 and 1.
			if (prettify && ((j+1) % inputs.length) == 0 && j < (nrGenes-1))
				stringBuffer.append("\n");
		}
		return stringBuffer.toString();
	}

	public void nullify() {
		// After this every reference is null, so computeOutput, getNrWeights and toString cannot
		// run until the object is refilled.
		inputs = null;
		outputs = null;
		realWeights = null;
		neuralNetwork = null;
	}
	
	// *****************************************************************

}
