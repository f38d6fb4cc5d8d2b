/*
 * Completion listener that mirrors the selected proposal's additional info into the
 * configuration's help panel. It also writes a status hint naming the help shortcut. Only
 * selectionChanged does any work.
 */
package t3.utils.editor;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.utils.help.UiAction;

class HelpSessionListener implements ICompletionListener {

	final CustomContentAssistant assistant;
	final EditorConfiguration configuration;

	HelpSessionListener(EditorConfiguration configuration, CustomContentAssistant assistant) {
		this.configuration = configuration;
		this.assistant = assistant;
	}

	@Override
	public void assistSessionStarted(ContentAssistEvent event) {
	}

	@Override
	public void assistSessionEnded(ContentAssistEvent event) {
	}

	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean userTyped) {
		// Without a help panel nothing changes, including the status line.
		if (configuration.helpPanel == null)
			return;

		// No selection, or a proposal without additional info, clears both the panel and the
		// status message.
		if (proposal == null || proposal.getAdditionalProposalInfo() == null) {
			configuration.helpPanel.showHelp(null);
			assistant.setStatusMessage("");
		} else {
			configuration.helpPanel.showHelp(proposal.getAdditionalProposalInfo());

			// The hint appears only when a key combination is bound; an empty string leaves the
			// status line blank.
			String shortuct = UiAction.CODE_EDITORS_SHOW_HELP.formatFirstKeyCombination();
			if (shortuct.isEmpty())
				assistant.setStatusMessage("");
			else
				assistant.setStatusMessage("Press " + shortuct + " to view help");
		}
	}

}
