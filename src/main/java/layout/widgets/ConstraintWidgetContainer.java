/*
 * Keeps an ordered list of child widgets and sets this container as each child's parent; reset and
 * resetSolverVariables act on the children as well as the container, and subclasses supply layout.
 */
package layout.widgets;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public abstract class ConstraintWidgetContainer extends ConstraintWidget {
   public ArrayList children = new ArrayList();

   public void addChild(ConstraintWidget widget) {
      this.children.add(widget);
      // The widget is appended first and only then detached from any previous parent, whose
      // removeChild resets it; setParent therefore runs last so the new link is the one that
      // remains.
      if (widget.getParent() != null) {
         ((ConstraintWidgetContainer)widget.getParent()).removeChild(widget);
      }

      widget.setParent(this);
   }

   /**
    * Returns the live list, not a copy, so changes made through it bypass addChild and
    * removeChild.
    */
   public ArrayList getChildren() {
      return this.children;
   }

   @Override
   public void reset() {
      this.children.clear();
      super.reset();
   }

   public void removeChild(ConstraintWidget widget) {
      this.children.remove(widget);
      widget.reset();
   }

   /**
    * Only empties the list; the children are not reset and keep their parent link, unlike with
    * removeChild.
    */
   public void removeAllChildren() {
      this.children.clear();
   }

   @Override
   public void resetSolverVariables(Cache cache) {
      super.resetSolverVariables(cache);
      int count = this.children.size();

      for(int i = 0; i < count; ++i) {
         ((ConstraintWidget)this.children.get(i)).resetSolverVariables(cache);
      }

   }

   public abstract void layout();
}
