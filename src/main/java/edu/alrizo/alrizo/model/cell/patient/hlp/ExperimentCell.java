/*
 * Describes one experiment row as a cell of a type chosen by the caller. It carries either a
 * status with a label, or an experiment object, depending on the constructor used. Fields that a
 * constructor does not set keep their defaults.
 */
package edu.alrizo.alrizo.model.cell.patient.hlp;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.hlp.Experiment;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.hlp.ExperimentStatus;

public class ExperimentCell extends BaseCell {
  private Experiment experiment;
  /**
   * Defaults to an empty string rather than null for the constructors that don't set it; the
   * status constructor stores whatever label it is given, null included.
   */
  private String label = "";
  private ExperimentStatus status;

  public ExperimentCell(CellType cellType) {
    super(cellType);
  }

  public ExperimentCell(final CellType cellType, final ExperimentStatus status, final String label) {
    super(cellType);
    this.status = status;
    this.label = label;
  }

  /**
   * Status stays null and label stays empty for cells built this way.
   */
  public ExperimentCell(final CellType cellType, final Experiment experiment) {
    super(cellType);
    this.experiment = experiment;
  }

  public ExperimentStatus getStatus() {
    return status;
  }

  public Experiment getExperiment() {
    return experiment;
  }

  public String getLabel() {
    return label;
  }
}
