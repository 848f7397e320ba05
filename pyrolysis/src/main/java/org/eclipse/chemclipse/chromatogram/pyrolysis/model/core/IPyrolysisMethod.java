/*
 * Gives read and write access to a pyrolysis method's pyrolysis and interface temperatures, as
 * integers.
 */
package org.eclipse.chemclipse.chromatogram.pyrolysis.model.core;

public interface IPyrolysisMethod {

  int getPyrolysisTemperature();

  void setPyrolysisTemperature(int pyrolysisTemperature);
  int getInterfaceTemperature();

  void setInterfaceTemperature(int interfaceTemperature);
}
