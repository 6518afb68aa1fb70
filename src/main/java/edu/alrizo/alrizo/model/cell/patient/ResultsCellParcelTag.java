/*
 * Empty final class whose type marks ResultsCell's tag-taking Parcel constructor.
 */
package edu.alrizo.alrizo.model.cell.patient;

public final class ResultsCellParcelTag {
}
