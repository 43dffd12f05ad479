/*
 * Calls internal actions directly, with no running world. One test checks that clear_movement_log
 * returns true for an agent made by RoverWorldTest.agentNamed. The other runs substring through
 * solve on argument lists parsed from text and compares the printed solutions. It also checks that
 * substring is loaded from a "/classes/" directory.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import jason.asSemantics.Unifier;
import jason.asSyntax.ASSyntax;
import jason.asSyntax.Term;
import jason.stdlib.substring;
import rover.ia.clear_movement_log;

/**
 * The agents' internal actions that need no running world.
 */
public class InternalActionsTest {

    @Test
    public void clearMovementLogSucceeds() throws Exception {
        assertEquals(true, new clear_movement_log().execute(RoverWorldTest.agentNamed("gold_rover"), new Unifier(), new Term[0]));
    }

    /** The examples of substring's @Manual, each as the list of its solutions. */
    @Test
    public void substringDoesWhatItsManualSays() throws Exception {
        assertEquals(List.of("false"), solve("\"b\",\"aaa\""));
        // With an index variable and no match, the iterator yields nothing, so the list is empty.
        assertEquals(List.of(), solve("\"b\",\"aaa\",X"));
        assertEquals(List.of("true"), solve("\"a\",\"bbacc\""));
        // Gives one unifier for each position of "a" in "abbacca".
        assertEquals(List.of("{X=0}", "{X=3}", "{X=6}"), solve("\"a\",\"abbacca\",X"));
        assertEquals(List.of(), solve("\"a\",\"bbacc\",0"));
        assertEquals(List.of("{}"), solve("\"a\",\"bbacc\",2"));
        // Non-string terms are searched as text: "a(10)" starts at index 5 of "b(t1,a(10))".
        assertEquals(List.of("{X=5}"), solve("a(10),b(t1,a(10)),X"));
        assertEquals(List.of("{X=6}"), solve("a(10),b(\"t1,a(10),kk\"),X"));
        // Binds R to the text of a(10,20) from index 5 to the end, which is "20)"; with 7 as the
        // end below, it is "20".
        assertEquals(List.of("true {R=\"20)\"}"), solve("a(10,20),R,5"));
        assertEquals(List.of("true {R=\"20\"}"), solve("a(10,20),R,5,7"));
        // The project's class stands before Jason's own.
        assertTrue(substring.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith("/classes/"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> solve(String args) throws Exception {
        Unifier un = new Unifier();
        // The arguments are the terms of a parsed f(...) structure, and no transition system is
        // passed.
        Object result = new substring().execute(null, un, ASSyntax.parseStructure("f(" + args + ")").getTermsArray());
        List<String> solutions = new ArrayList<>();
        // An iterator means one solution per unifier; otherwise the result is printed with any
        // bindings it made.
        if (result instanceof Iterator)
            ((Iterator<Unifier>) result).forEachRemaining(solution -> solutions.add(solution.toString()));
        else
            solutions.add(result + (un.size() > 0 ? " " + un : ""));
        return solutions;
    }
}
