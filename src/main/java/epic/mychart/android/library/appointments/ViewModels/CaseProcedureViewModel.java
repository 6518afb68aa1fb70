/*
 * Turns one surgical procedure into display strings for a case cell: the constructor reads the
 * procedure name and its provider, stores each as a DisplayText, and the label getters resolve
 * those against a Context when the view asks. A provider image source is kept only when the
 * provider has a non-blank name and ProviderImageView reports that its image can load, so callers
 * must handle a null source.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.SurgicalProcedure;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.FormattedText;
import epic.mychart.android.library.customobjects.DisplayText.LiteralText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * Class for storing information about surgical procedures that are populated on a case.
 */
public class CaseProcedureViewModel {

  /**
   * The procedure name.
   */
  private DisplayText primarySurgeonText;

  /**
   * The surgeons name.
   */
  private DisplayText procedureText;

  /**
   * The display string for the provider and their role.
   */
  private DisplayText providerNameText;

  private IProviderImageDataSource imageSource;

  /**
   * Gets the name of the surgeon.
   */
  public String getSurgeonLabel(Context context) {
    // Resolves the formatted primary-surgeon line that the constructor stores in procedureText;
    // null when the provider name was null or blank.
    if(procedureText == null)
      return null;

    return procedureText.resolveString(context);
  }

  /**
   * Gets the text for the procedures the surgeon is performing.
   */
  public String getProcedureLabel(Context context) {
    // Returns the procedure name, which the constructor stores in primarySurgeonText through
    // setSurgeonText.
    if (primarySurgeonText == null)
      return null;

    return primarySurgeonText.resolveString(context);
  }

  /**
   * Gets the name of the surgeon.
   */
  public String getProviderLabel(Context context) {
    // Plain provider name without the role formatting; null under the same blank-name rule.
    if(providerNameText == null)
      return null;

    return providerNameText.resolveString(context);
  }

  public void setProcedureText(DisplayText procedureText) {
    this.procedureText = procedureText;
  }

  public void setSurgeonText(DisplayText primarySurgeonText) {
    this.primarySurgeonText = primarySurgeonText;
  }

  public void setProviderNameText(DisplayText providerNameText) {
    this.providerNameText = providerNameText;
  }

  public IProviderImageDataSource getImageSource() {
    return imageSource;
  }

  public void setImageSource(IProviderImageDataSource imageSource) {
    this.imageSource = imageSource;
  }

  public CaseProcedureViewModel(@NonNull SurgicalProcedure surgicalProcedure) {
    setSurgeonText(new LiteralText(surgicalProcedure.getName()));
    Provider provider = surgicalProcedure.getProvider();
    String providerName = provider == null ? null : provider.getName();

    // A blank name such as "  " skips all provider output, leaving the surgeon line, provider name
    // and image source null.
    if (!StringUtils.isNullOrWhiteSpace(providerName)) {
      setProcedureText(new FormattedText(R.string.wp_appointment_primary_surgeon_for_procedure, providerName));
      setProviderNameText(new LiteralText(providerName));
      if (ProviderImageView.canLoadImage(provider)) {
        // The provider itself serves as the image data source.
        setImageSource(provider);
      }
    }
  }
}
