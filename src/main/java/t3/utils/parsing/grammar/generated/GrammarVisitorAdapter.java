/*
 * Supplies a GrammarVisitor in which each of the 116 visitRule overloads just recurses into the
 * node's children. A subclass can override only the context types it cares about and still reach
 * the nodes nested below them. The class extends the raw AbstractParseTreeVisitor, so results are
 * plain Object values that callers must cast. visit(tree) passes this visitor to the tree's accept
 * method, and visitChildren passes it on to each child's accept in turn. The adapter has no
 * fields; any state, such as a result being built, lives in the subclass.
 */
package t3.utils.parsing.grammar.generated;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides a default implementation of {@link GrammarVisitor}
 * that visits the children of every rule, which can be extended to create
 * a visitor which only needs to handle a subset of the available methods.
 */
public class GrammarVisitorAdapter extends AbstractParseTreeVisitor implements GrammarVisitor {

	/**
	 * visitChildren starts from defaultResult(), which is null, and visits each child in order
	 * while shouldVisitNextChild allows. It folds the child results with aggregateResult, which by
	 * default keeps the newest. For children returning A, B and C the result is C, and a context
	 * with no children yields null.
	 */
	@Override
	public Object visitRule(Rule01 ctx) {
		// Returning visitChildren rather than a fixed value keeps the walk going below this node.
		// An override that needs both its own result and its children's must call visitChildren
		// itself and combine the two.
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule02 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule03 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule04 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule05 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule06 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule07 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule08 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule09 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule10 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule11 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule12 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule13 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule14 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule15 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule16 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule17 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule18 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule19 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule20 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule21 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule22 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule23 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule24 ctx) {
		return visitChildren(ctx);
	}

	/**
	 * The named contexts behave like the numbered ones. With no override, an ImportState node
	 * yields whatever its last child produced. If that child is a terminal, the value comes from
	 * visitTerminal, which returns null by default.
	 */
	@Override
	public Object visitRule(ImportState ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule26 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule27 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule28 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule29 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule30 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule31 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule32 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule33 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule34 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule35 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule36 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule37 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule38 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule39 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule40 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule41 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule42 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule43 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule44 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule45 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule46 ctx) {
		return visitChildren(ctx);
	}

	/**
	 * To change how child results are merged, override aggregateResult once instead of overriding
	 * each visitRule. For example, summing Integer results turns children returning 1, 2 and 3
	 * into 6, for a TargetPanel node and for every other type.
	 */
	@Override
	public Object visitRule(TargetPanel ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule48 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule49 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule50 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule51 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule52 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule53 ctx) {
		return visitChildren(ctx);
	}

	/**
	 * shouldVisitNextChild returns true by default, so every child is visited. Overriding it to
	 * return false once a result is found lets a search stop early; visitChildren then returns the
	 * aggregate built so far.
	 */
	@Override
	public Object visitRule(StageTabView ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule55 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule56 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule57 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule58 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule59 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule60 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule61 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule62 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule63 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule64 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule65 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule66 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule67 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule68 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule69 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule70 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule71 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule72 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule73 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule74 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule75 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule76 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule77 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule78 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule79 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule80 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule81 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule82 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule83 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule84 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule85 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule86 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule87 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule88 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule89 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule90 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule91 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule92 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule93 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule94 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule95 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule96 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule97 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule98 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule99 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule100 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule101 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule102 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule103 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule104 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule105 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule106 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule107 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule108 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule109 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule110 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule111 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule112 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule113 ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule114 ctx) {
		return visitChildren(ctx);
	}

	/**
	 * Overriding this overload replaces the recursion only for StageOwner nodes. Children of other
	 * types inside a StageOwner node are still reached only if the override calls visitChildren or
	 * visit on them.
	 */
	@Override
	public Object visitRule(StageOwner ctx) {
		return visitChildren(ctx);
	}

	@Override
	public Object visitRule(Rule116 ctx) {
		return visitChildren(ctx);
	}
}
