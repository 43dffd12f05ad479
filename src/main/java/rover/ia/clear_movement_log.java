/*
 * Jason internal action that clears the map held by the calling agent's MapBuilder instance, then
 * always succeeds.
 */
package rover.ia;

import jason.asSemantics.DefaultInternalAction;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.Term;

public class clear_movement_log extends DefaultInternalAction {

    @Override
    public Object execute(TransitionSystem ts, Unifier un, Term[] args) throws Exception {
        // The instance is looked up per agent name.
        MapBuilder.getInstance(ts.getUserAgArch().getAgName()).clearMap();
        return true;
    }
}
