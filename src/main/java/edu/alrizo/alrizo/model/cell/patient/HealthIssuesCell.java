/*
 * Wraps a Problem in a HEALTH_ISSUE cell; the CellType constructor leaves it null, and setProblem
 * replaces it on an existing cell.
 */
package edu.alrizo.alrizo.model.cell.patient;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.Problem;

public class HealthIssuesCell extends BaseCell
{
    public HealthIssuesCell(CellType cellType)
    {
        super(cellType);
    }

    public Problem problem;

    public HealthIssuesCell(Problem problem)
    {
        super(CellType.HEALTH_ISSUE);
        this.problem = problem;
    }

    public Problem getProblem()
    {
        return problem;
    }

    public void setProblem(Problem problem)
    {
        this.problem = problem;
    }
}
