package t3.utils.export.wizard.pages;

import t3.utils.export.gui.wizard.AddUnitWizard;

/** The export wizard started without sources: the user picks sources, format and target. */
public class NewExportModel extends AddUnitWizard {
}
