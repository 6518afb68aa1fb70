/*
 * Holds the result of an experiment as a cell of a type chosen by the caller. The result is set
 * only at construction and read through getResult; the CellType-only constructor leaves it null.
 */
package edu.alrizo.alrizo.model.cell.patient.hlp;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.hlp.Experiment;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.hlp.ExperimentResult;

public class EndExperimentCell extends BaseCell {
  private Experiment experiment;
  private ExperimentResult result;

  public EndExperimentCell(CellType cellType) {
    super(cellType);
  }

  public EndExperimentCell(final CellType cellType, final ExperimentResult result) {
    super(cellType);
    this.result = result;
  }

  public Experiment getExperiment() {
    return experiment;
  }

  public ExperimentResult getResult() {
    return result;
  }
}
