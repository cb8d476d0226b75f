package commands;

/**
 * An action that can take a follow-up action into itself, so a continuous drag is one undo step.
 */
public interface MergeableAction {
	/**
	 * Returns true when next was merged into this action and must not be pushed on its own.
	 */
	boolean merge(UndoableAction next);
}
