/*
 * Reads the calling agent's maximum capacity, maximum scan range and resource preference from
 * RoverWorld by agent name, and unifies them with the three arguments of a Jason internal action.
 */
package rover.ia;

import jason.asSemantics.DefaultInternalAction;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.NumberTerm;
import jason.asSyntax.NumberTermImpl;
import jason.asSyntax.StringTerm;
import jason.asSyntax.StringTermImpl;
import jason.asSyntax.Term;

import rover.RoverWorld;

public class check_config extends DefaultInternalAction {

    @Override
    public Object execute(TransitionSystem ts, Unifier un, Term[] args) throws Exception {
        NumberTerm cap = new NumberTermImpl(RoverWorld.getMaxCapacity(ts.getUserAgArch().getAgName()));
        NumberTerm range = new NumberTermImpl(RoverWorld.getMaxScanRange(ts.getUserAgArch().getAgName()));
        StringTerm resc = new StringTermImpl(RoverWorld.getResourcePref(ts.getUserAgArch().getAgName()));
        // Unification short-circuits in argument order, so a failed capacity match skips the rest;
        // the action succeeds only when all three unify.
        return un.unifies(cap,args[0]) && un.unifies(range,args[1]) && un.unifies(resc,args[2]);
    }
}
