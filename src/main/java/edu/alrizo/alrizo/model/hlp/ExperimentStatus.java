package edu.alrizo.alrizo.model.hlp;

/**
 * The state an experiment list row stands for, following Experiment.isActive.
 */
public enum ExperimentStatus {
	ACTIVE,
	INACTIVE
}
