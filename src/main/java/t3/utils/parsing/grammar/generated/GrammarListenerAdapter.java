/*
 * Supplies a do-nothing GrammarListener so that a subclass can override only the callbacks it
 * needs. Each of 116 context types gets an enterRule and an exitRule overload. These are Rule01
 * through Rule116, with ImportState, TargetPanel, StageTabView and StageOwner in the 25th, 47th,
 * 54th and 115th places. Four generic hooks take any ParserRuleContext, terminal node or error
 * node. The adapter itself holds no state. The order of calls comes entirely from whatever walks
 * the tree; ANTLR's ParseTreeWalker, for example, enters a node before its children and exits it
 * after them.
 */
package t3.utils.parsing.grammar.generated;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link GrammarListener},
 * which can be extended to create a listener which only needs to handle
 * a subset of the available methods.
 */
public class GrammarListenerAdapter implements GrammarListener {

	@Override
	public void enterRule(Rule01 ctx) {
	}

	/**
	 * Under ParseTreeWalker this runs when leaving a Rule01 node, after all of its children have
	 * been walked. That makes it the place to combine whatever the enter and child callbacks
	 * collected; the empty body means leaving the node has no effect.
	 */
	@Override
	public void exitRule(Rule01 ctx) {
	}

	@Override
	public void enterRule(Rule02 ctx) {
	}

	@Override
	public void exitRule(Rule02 ctx) {
	}

	@Override
	public void enterRule(Rule03 ctx) {
	}

	@Override
	public void exitRule(Rule03 ctx) {
	}

	@Override
	public void enterRule(Rule04 ctx) {
	}

	@Override
	public void exitRule(Rule04 ctx) {
	}

	@Override
	public void enterRule(Rule05 ctx) {
	}

	@Override
	public void exitRule(Rule05 ctx) {
	}

	@Override
	public void enterRule(Rule06 ctx) {
	}

	@Override
	public void exitRule(Rule06 ctx) {
	}

	@Override
	public void enterRule(Rule07 ctx) {
	}

	@Override
	public void exitRule(Rule07 ctx) {
	}

	@Override
	public void enterRule(Rule08 ctx) {
	}

	@Override
	public void exitRule(Rule08 ctx) {
	}

	@Override
	public void enterRule(Rule09 ctx) {
	}

	@Override
	public void exitRule(Rule09 ctx) {
	}

	@Override
	public void enterRule(Rule10 ctx) {
	}

	@Override
	public void exitRule(Rule10 ctx) {
	}

	@Override
	public void enterRule(Rule11 ctx) {
	}

	@Override
	public void exitRule(Rule11 ctx) {
	}

	@Override
	public void enterRule(Rule12 ctx) {
	}

	@Override
	public void exitRule(Rule12 ctx) {
	}

	@Override
	public void enterRule(Rule13 ctx) {
	}

	@Override
	public void exitRule(Rule13 ctx) {
	}

	@Override
	public void enterRule(Rule14 ctx) {
	}

	@Override
	public void exitRule(Rule14 ctx) {
	}

	@Override
	public void enterRule(Rule15 ctx) {
	}

	@Override
	public void exitRule(Rule15 ctx) {
	}

	@Override
	public void enterRule(Rule16 ctx) {
	}

	@Override
	public void exitRule(Rule16 ctx) {
	}

	@Override
	public void enterRule(Rule17 ctx) {
	}

	@Override
	public void exitRule(Rule17 ctx) {
	}

	@Override
	public void enterRule(Rule18 ctx) {
	}

	@Override
	public void exitRule(Rule18 ctx) {
	}

	@Override
	public void enterRule(Rule19 ctx) {
	}

	@Override
	public void exitRule(Rule19 ctx) {
	}

	@Override
	public void enterRule(Rule20 ctx) {
	}

	@Override
	public void exitRule(Rule20 ctx) {
	}

	@Override
	public void enterRule(Rule21 ctx) {
	}

	@Override
	public void exitRule(Rule21 ctx) {
	}

	@Override
	public void enterRule(Rule22 ctx) {
	}

	@Override
	public void exitRule(Rule22 ctx) {
	}

	@Override
	public void enterRule(Rule23 ctx) {
	}

	@Override
	public void exitRule(Rule23 ctx) {
	}

	@Override
	public void enterRule(Rule24 ctx) {
	}

	@Override
	public void exitRule(Rule24 ctx) {
	}

	/**
	 * ImportState sits in the sequence of numbered contexts and gets the same empty pair. A
	 * subclass that overrides only this enter method still inherits the empty exit below, so any
	 * state it pushes on entry must be popped by its own exitRule override.
	 */
	@Override
	public void enterRule(ImportState ctx) {
	}

	@Override
	public void exitRule(ImportState ctx) {
	}

	@Override
	public void enterRule(Rule26 ctx) {
	}

	@Override
	public void exitRule(Rule26 ctx) {
	}

	@Override
	public void enterRule(Rule27 ctx) {
	}

	@Override
	public void exitRule(Rule27 ctx) {
	}

	@Override
	public void enterRule(Rule28 ctx) {
	}

	@Override
	public void exitRule(Rule28 ctx) {
	}

	@Override
	public void enterRule(Rule29 ctx) {
	}

	@Override
	public void exitRule(Rule29 ctx) {
	}

	@Override
	public void enterRule(Rule30 ctx) {
	}

	@Override
	public void exitRule(Rule30 ctx) {
	}

	@Override
	public void enterRule(Rule31 ctx) {
	}

	@Override
	public void exitRule(Rule31 ctx) {
	}

	@Override
	public void enterRule(Rule32 ctx) {
	}

	@Override
	public void exitRule(Rule32 ctx) {
	}

	@Override
	public void enterRule(Rule33 ctx) {
	}

	@Override
	public void exitRule(Rule33 ctx) {
	}

	@Override
	public void enterRule(Rule34 ctx) {
	}

	@Override
	public void exitRule(Rule34 ctx) {
	}

	@Override
	public void enterRule(Rule35 ctx) {
	}

	@Override
	public void exitRule(Rule35 ctx) {
	}

	@Override
	public void enterRule(Rule36 ctx) {
	}

	@Override
	public void exitRule(Rule36 ctx) {
	}

	@Override
	public void enterRule(Rule37 ctx) {
	}

	@Override
	public void exitRule(Rule37 ctx) {
	}

	@Override
	public void enterRule(Rule38 ctx) {
	}

	@Override
	public void exitRule(Rule38 ctx) {
	}

	@Override
	public void enterRule(Rule39 ctx) {
	}

	@Override
	public void exitRule(Rule39 ctx) {
	}

	@Override
	public void enterRule(Rule40 ctx) {
	}

	@Override
	public void exitRule(Rule40 ctx) {
	}

	@Override
	public void enterRule(Rule41 ctx) {
	}

	@Override
	public void exitRule(Rule41 ctx) {
	}

	@Override
	public void enterRule(Rule42 ctx) {
	}

	@Override
	public void exitRule(Rule42 ctx) {
	}

	@Override
	public void enterRule(Rule43 ctx) {
	}

	@Override
	public void exitRule(Rule43 ctx) {
	}

	@Override
	public void enterRule(Rule44 ctx) {
	}

	@Override
	public void exitRule(Rule44 ctx) {
	}

	@Override
	public void enterRule(Rule45 ctx) {
	}

	@Override
	public void exitRule(Rule45 ctx) {
	}

	@Override
	public void enterRule(Rule46 ctx) {
	}

	@Override
	public void exitRule(Rule46 ctx) {
	}

	/**
	 * Overriding the TargetPanel hooks does not change the contexts around it, because each
	 * overload is a separate method. A listener interested in several types must override each
	 * one.
	 */
	@Override
	public void enterRule(TargetPanel ctx) {
	}

	@Override
	public void exitRule(TargetPanel ctx) {
	}

	@Override
	public void enterRule(Rule48 ctx) {
	}

	@Override
	public void exitRule(Rule48 ctx) {
	}

	@Override
	public void enterRule(Rule49 ctx) {
	}

	@Override
	public void exitRule(Rule49 ctx) {
	}

	@Override
	public void enterRule(Rule50 ctx) {
	}

	@Override
	public void exitRule(Rule50 ctx) {
	}

	@Override
	public void enterRule(Rule51 ctx) {
	}

	@Override
	public void exitRule(Rule51 ctx) {
	}

	@Override
	public void enterRule(Rule52 ctx) {
	}

	@Override
	public void exitRule(Rule52 ctx) {
	}

	@Override
	public void enterRule(Rule53 ctx) {
	}

	@Override
	public void exitRule(Rule53 ctx) {
	}

	/**
	 * With ParseTreeWalker, enterEveryRule runs before the node's own enter callback and
	 * exitEveryRule runs after its own exit callback. Both the generic and the typed hooks
	 * therefore fire for a StageTabView node, in that nested order.
	 */
	@Override
	public void enterRule(StageTabView ctx) {
	}

	@Override
	public void exitRule(StageTabView ctx) {
	}

	@Override
	public void enterRule(Rule55 ctx) {
	}

	@Override
	public void exitRule(Rule55 ctx) {
	}

	@Override
	public void enterRule(Rule56 ctx) {
	}

	@Override
	public void exitRule(Rule56 ctx) {
	}

	@Override
	public void enterRule(Rule57 ctx) {
	}

	@Override
	public void exitRule(Rule57 ctx) {
	}

	@Override
	public void enterRule(Rule58 ctx) {
	}

	@Override
	public void exitRule(Rule58 ctx) {
	}

	@Override
	public void enterRule(Rule59 ctx) {
	}

	@Override
	public void exitRule(Rule59 ctx) {
	}

	@Override
	public void enterRule(Rule60 ctx) {
	}

	@Override
	public void exitRule(Rule60 ctx) {
	}

	@Override
	public void enterRule(Rule61 ctx) {
	}

	@Override
	public void exitRule(Rule61 ctx) {
	}

	@Override
	public void enterRule(Rule62 ctx) {
	}

	@Override
	public void exitRule(Rule62 ctx) {
	}

	@Override
	public void enterRule(Rule63 ctx) {
	}

	@Override
	public void exitRule(Rule63 ctx) {
	}

	@Override
	public void enterRule(Rule64 ctx) {
	}

	@Override
	public void exitRule(Rule64 ctx) {
	}

	@Override
	public void enterRule(Rule65 ctx) {
	}

	@Override
	public void exitRule(Rule65 ctx) {
	}

	@Override
	public void enterRule(Rule66 ctx) {
	}

	@Override
	public void exitRule(Rule66 ctx) {
	}

	@Override
	public void enterRule(Rule67 ctx) {
	}

	@Override
	public void exitRule(Rule67 ctx) {
	}

	@Override
	public void enterRule(Rule68 ctx) {
	}

	@Override
	public void exitRule(Rule68 ctx) {
	}

	@Override
	public void enterRule(Rule69 ctx) {
	}

	@Override
	public void exitRule(Rule69 ctx) {
	}

	@Override
	public void enterRule(Rule70 ctx) {
	}

	@Override
	public void exitRule(Rule70 ctx) {
	}

	@Override
	public void enterRule(Rule71 ctx) {
	}

	@Override
	public void exitRule(Rule71 ctx) {
	}

	@Override
	public void enterRule(Rule72 ctx) {
	}

	@Override
	public void exitRule(Rule72 ctx) {
	}

	@Override
	public void enterRule(Rule73 ctx) {
	}

	@Override
	public void exitRule(Rule73 ctx) {
	}

	@Override
	public void enterRule(Rule74 ctx) {
	}

	@Override
	public void exitRule(Rule74 ctx) {
	}

	@Override
	public void enterRule(Rule75 ctx) {
	}

	@Override
	public void exitRule(Rule75 ctx) {
	}

	@Override
	public void enterRule(Rule76 ctx) {
	}

	@Override
	public void exitRule(Rule76 ctx) {
	}

	@Override
	public void enterRule(Rule77 ctx) {
	}

	@Override
	public void exitRule(Rule77 ctx) {
	}

	@Override
	public void enterRule(Rule78 ctx) {
	}

	@Override
	public void exitRule(Rule78 ctx) {
	}

	@Override
	public void enterRule(Rule79 ctx) {
	}

	@Override
	public void exitRule(Rule79 ctx) {
	}

	@Override
	public void enterRule(Rule80 ctx) {
	}

	@Override
	public void exitRule(Rule80 ctx) {
	}

	@Override
	public void enterRule(Rule81 ctx) {
	}

	@Override
	public void exitRule(Rule81 ctx) {
	}

	@Override
	public void enterRule(Rule82 ctx) {
	}

	@Override
	public void exitRule(Rule82 ctx) {
	}

	@Override
	public void enterRule(Rule83 ctx) {
	}

	@Override
	public void exitRule(Rule83 ctx) {
	}

	@Override
	public void enterRule(Rule84 ctx) {
	}

	@Override
	public void exitRule(Rule84 ctx) {
	}

	@Override
	public void enterRule(Rule85 ctx) {
	}

	@Override
	public void exitRule(Rule85 ctx) {
	}

	@Override
	public void enterRule(Rule86 ctx) {
	}

	@Override
	public void exitRule(Rule86 ctx) {
	}

	@Override
	public void enterRule(Rule87 ctx) {
	}

	@Override
	public void exitRule(Rule87 ctx) {
	}

	@Override
	public void enterRule(Rule88 ctx) {
	}

	@Override
	public void exitRule(Rule88 ctx) {
	}

	@Override
	public void enterRule(Rule89 ctx) {
	}

	@Override
	public void exitRule(Rule89 ctx) {
	}

	@Override
	public void enterRule(Rule90 ctx) {
	}

	@Override
	public void exitRule(Rule90 ctx) {
	}

	@Override
	public void enterRule(Rule91 ctx) {
	}

	@Override
	public void exitRule(Rule91 ctx) {
	}

	@Override
	public void enterRule(Rule92 ctx) {
	}

	@Override
	public void exitRule(Rule92 ctx) {
	}

	@Override
	public void enterRule(Rule93 ctx) {
	}

	@Override
	public void exitRule(Rule93 ctx) {
	}

	@Override
	public void enterRule(Rule94 ctx) {
	}

	@Override
	public void exitRule(Rule94 ctx) {
	}

	@Override
	public void enterRule(Rule95 ctx) {
	}

	@Override
	public void exitRule(Rule95 ctx) {
	}

	@Override
	public void enterRule(Rule96 ctx) {
	}

	@Override
	public void exitRule(Rule96 ctx) {
	}

	@Override
	public void enterRule(Rule97 ctx) {
	}

	@Override
	public void exitRule(Rule97 ctx) {
	}

	@Override
	public void enterRule(Rule98 ctx) {
	}

	@Override
	public void exitRule(Rule98 ctx) {
	}

	@Override
	public void enterRule(Rule99 ctx) {
	}

	@Override
	public void exitRule(Rule99 ctx) {
	}

	@Override
	public void enterRule(Rule100 ctx) {
	}

	@Override
	public void exitRule(Rule100 ctx) {
	}

	@Override
	public void enterRule(Rule101 ctx) {
	}

	@Override
	public void exitRule(Rule101 ctx) {
	}

	@Override
	public void enterRule(Rule102 ctx) {
	}

	@Override
	public void exitRule(Rule102 ctx) {
	}

	@Override
	public void enterRule(Rule103 ctx) {
	}

	@Override
	public void exitRule(Rule103 ctx) {
	}

	@Override
	public void enterRule(Rule104 ctx) {
	}

	@Override
	public void exitRule(Rule104 ctx) {
	}

	@Override
	public void enterRule(Rule105 ctx) {
	}

	@Override
	public void exitRule(Rule105 ctx) {
	}

	@Override
	public void enterRule(Rule106 ctx) {
	}

	@Override
	public void exitRule(Rule106 ctx) {
	}

	@Override
	public void enterRule(Rule107 ctx) {
	}

	@Override
	public void exitRule(Rule107 ctx) {
	}

	@Override
	public void enterRule(Rule108 ctx) {
	}

	@Override
	public void exitRule(Rule108 ctx) {
	}

	@Override
	public void enterRule(Rule109 ctx) {
	}

	@Override
	public void exitRule(Rule109 ctx) {
	}

	@Override
	public void enterRule(Rule110 ctx) {
	}

	@Override
	public void exitRule(Rule110 ctx) {
	}

	@Override
	public void enterRule(Rule111 ctx) {
	}

	@Override
	public void exitRule(Rule111 ctx) {
	}

	@Override
	public void enterRule(Rule112 ctx) {
	}

	@Override
	public void exitRule(Rule112 ctx) {
	}

	@Override
	public void enterRule(Rule113 ctx) {
	}

	@Override
	public void exitRule(Rule113 ctx) {
	}

	@Override
	public void enterRule(Rule114 ctx) {
	}

	@Override
	public void exitRule(Rule114 ctx) {
	}

	/**
	 * Nothing in this adapter catches exceptions, so an exception thrown by an override of a
	 * StageOwner hook propagates out of the walk and stops it. The empty defaults themselves
	 * cannot throw.
	 */
	@Override
	public void enterRule(StageOwner ctx) {
	}

	@Override
	public void exitRule(StageOwner ctx) {
	}

	/**
	 * Rule116 closes the typed hooks. Code that must run for every context belongs in the generic
	 * hooks below rather than in 116 separate overrides.
	 */
	@Override
	public void enterRule(Rule116 ctx) {
	}

	@Override
	public void exitRule(Rule116 ctx) {
	}

	/**
	 * ParseTreeWalker calls this for every rule node before the node's own enter callback, with
	 * the context typed only as ParserRuleContext. An override can tell rules apart with
	 * ctx.getRuleIndex() or instanceof.
	 */
	public void enterEveryRule(ParserRuleContext ctx) {
	}

	/**
	 * This is the last hook run for a node, after its own exit callback, so the two every-rule
	 * hooks nest like the typed ones. A subclass can track depth by adding one in enterEveryRule
	 * and subtracting one here; for a root with one child the counter goes 0, 1, 2, 1, 0.
	 */
	public void exitEveryRule(ParserRuleContext ctx) {
	}

	/**
	 * Receives each token leaf the walker reaches. Terminals have no enter/exit pair, so this
	 * single call per token is the only place to read the token, for example through
	 * node.getText().
	 */
	public void visitTerminal(TerminalNode node) {
	}

	/**
	 * Receives the nodes that the parser's error recovery placed in the tree. With the empty body,
	 * a walk over a tree with syntax errors finishes silently, so a subclass that must report them
	 * has to override this method.
	 */
	public void visitErrorNode(ErrorNode node) {
	}
}
