package edu.alrizo.alrizo.model.hlp;

/**
 * The outcome a patient gives when ending an experiment, held by the question rows of the end
 * experiment screen.
 */
public class ExperimentResult {

	public ExperimentResult() {
	}
}
