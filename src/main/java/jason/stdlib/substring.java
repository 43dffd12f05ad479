package jason.stdlib;

import jason.asSemantics.DefaultInternalAction;
import jason.asSemantics.InternalAction;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.NumberTerm;
import jason.asSyntax.NumberTermImpl;
import jason.asSyntax.StringTerm;
import jason.asSyntax.StringTermImpl;
import jason.asSyntax.Term;

import java.util.Iterator;

/**
 * <p>
 * Check whether a string is a substring of another.
 * Has two to four parameters: contained (string or literal),
 * container (string or literal) [begin InitialPosition LastPosition]
 * 
 * examples:
 * 
 *  - <code>.substring("a", "bbacc"):</code> true <p>
 *  - <code>.substring("a", "abbacca",X):</code> true and X assigned to 0,3,6<p>
 *  - <code>.substring("a", "bbacc",0):</code> false <p>
 *  - <code>.substring(a(10),b(t1,a(10)),X):</code> true and X assigned to 5<p>
 *  - <code>.substring(a(10),b("t1,a(10),kk"),X):</code> true and X assigned to 6<p>
 *  - <code>.substring(a(10,20),R,5):</code> true and R is bound to "20)"<p>
 *  - <code>.substring(a(10,20),R,5,7):</code> true and R is bound to "20"<p>
 * 
 * see also: jason.stdlib.concat, jason.stdlib.delete, jason.stdlib.length and jason.stdlib.reverse
 * </p>
 * 
 */
@Manual(
		literal=".substring(substring,string[,begin,end])",
		hint="checks if a string is sub-string of another",
		argsHint={"the substring to be checked","the string where the substring may occurs","the initial position of the string where the sub-string occurs [optional]","the last position of the string where the sub-string occurs [optional]"},
		argsType={"term","term","integer","integer"},
		examples={".substring(\"b\",\"aaa\"): false",
				".substring(\"b\",\"aaa\",X): false",
				".substring(\"a\",\"bbacc\"): true",
				".substring(\"a\",\"abbacca\",X): true and X unifies with 0, 3, and 6",
				".substring(\"a\",\"bbacc\",0): false",
				".substring(a(10),b(t1,a(10)),X): true and X unifies with 5",
				".substring(a(10),b(\"t1,a(10),kk\"),X): true and X unifies with 6",
				".substring(a(10,20),R,5): true and R unifies with \"20)\"",
				".substring(a(10,20),R,5,7): true and R unifies with \"20\""},
		seeAlso={"jason.stdlib.concat","jason.stdlib.delete","jason.stdlib.length","jason.stdlib.reverse"}
		)
public class substring extends DefaultInternalAction {

	private static InternalAction singleton = null;
	
    // Creates the shared instance on the first call. Every later call returns that same object.
    public static InternalAction create() {
		if (singleton == null) {
			singleton = new substring();
		}
		return singleton;
	}
    
	@Override
    public int getMinArgs() { return 2; }
	@Override
    public int getMaxArgs() { return 4; }

	@Override
	public Object execute(TransitionSystem ts, final Unifier un, final Term[] args) throws Exception {
		checkArguments(args);
        String subText;
        // A string argument contributes its content without quotes. Any other term is searched by
        // its printed form, so a(10) becomes the text "a(10)".
        if (args[0].isString())
        	subText = ((StringTerm)args[0]).getString();
        else
        	subText = args[0].toString();
        
        final String searchText;
        if (args[1].isString())
        	searchText = ((StringTerm)args[1]).getString();
        else
        	searchText = args[1].toString();
        
        // With two arguments the result is plain containment, so an empty first argument is always
        // contained.
        if (args.length == 2)
        	return searchText.indexOf(subText) >= 0;
        
        // make a substring of the text
        if (args[2].isGround() && args[2].isNumeric() && args[1].isVar()) {
        	// This branch slices the text of the first argument and unifies the slice with the
        	// second. The text "a(10,20)" from start 5 gives "20)", and with end 7 it gives "20".
        	int start = (int)((NumberTerm)args[2]).solve();
        	// End defaults to the text length and keeps it if the fourth argument is not numeric.
        	// Values outside 0 <= start <= end <= length make substring throw.
        	int end = subText.length();
        	if (args.length == 4 && args[3].isNumeric())
        		end = (int)((NumberTerm)args[3]).solve();
        	return un.unifies(args[1], new StringTermImpl(subText.substring(start, end)));
        }

        // at this point we will return modifiable
        // Unifiers (so the iterator.hasNext works properly)
        return new Iterator<Unifier>() {
        	
        	// current holds the solution prepared for the next call to next(). position is the
        	// index the next search starts from.
        	Unifier current = null;
        	int      position = 0;
			
			@Override
			public boolean hasNext() {
				if (current == null) find();
				return current != null;
			}

			@Override
			public Unifier next() {
				// next() hands out the prepared solution and searches again at once, so a call
				// after the last match returns null.
				if (current == null) find();
				Unifier result = current;
				find(); // search for the next pos
				return result;
			}

			void find() {
				while (position < searchText.length()) {
    				position = searchText.indexOf(subText, position);
    				if (position >= 0) {
    					// found a position
    					current = un.clone();
    					// the position is known for sure to be ground; a bound third argument
    					// keeps only the match at its own position.
    					boolean matches = current.unifiesNoUndo(args[2], new NumberTermImpl(position));
    					// Advancing by one rather than by the match length also yields overlapping
    					// matches, so "aa" in "aaa" gives 0 and 1.
    					position++; // advance
    					if (matches)
    						return;
    				} else {
    					// Moving to the end makes the loop above stop, so later calls search no
    					// further.
    					position = searchText.length(); // force not calculate anymore
    				}
    			}
				current = null; // failed
			}

			@Override
			public void remove() {
			}
        };

	}

}
