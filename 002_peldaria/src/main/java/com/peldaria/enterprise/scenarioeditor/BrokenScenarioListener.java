package com.peldaria.enterprise.scenarioeditor;

/**
 * This interface can get notified whenever a broken scenario is encountered.
 * 
 *
 */
public interface BrokenScenarioListener {

  /**
   * Categories passed to broken(String, Reason); the constant names are the only identity a
   * listener receives.
   */
  static enum Reason {
    MissingResource, XMLSyntax, UnacceptableName, DuplicateResource, MissingAttribute, TestcasesPercentage, UnacceptableAttribute, InvalidLicense
  }

  void setScenarioPath(String path);

  void broken(String title , Reason reason);

  void broken(String error);

  void warning(String string);

}
