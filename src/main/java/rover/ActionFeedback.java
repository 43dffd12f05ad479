/*
 * Turns the outcome of one agent action into percept strings and tells whether the action counts
 * as a success. The constructor fixes the outcome, an invalidity cause for invalid actions and a
 * flat array of metadata strings. toPerceptString picks a percept functor for each outcome. For
 * obstruction and resource findings it calls stringifyFeedbackMeta, which cuts the flat array into
 * groups and yields one percept per group. actionWasPositive counts completed actions and both
 * resource outcomes, found or not, as success.
 */
package rover;

public class ActionFeedback {
	public static enum ActionOutcome{ACTION_COMPLETED, INSUFFICIENT_ENERGY, INVALID_ACTION, OBSTRUCTED, RESOURCE_FOUND, RESOURCE_NOT_FOUND};
	public static enum InvalidityCause{
		INVALID_PARAMETER("invalid_parameter"), 
		UNMET_REQUIREMENT("unmet_requirement"), 
		UNPERMITTED("unpermitted");
		
		private final String stringRep;
		private InvalidityCause(String representation){
			this.stringRep = representation;
		}
		
		@Override
		public String toString() {
			return this.stringRep;
		}
	};
	
	private final String  agentAction;
	private final ActionOutcome actionOutcome;
	
	private final InvalidityCause actionInvalidityCause;
	private final String[] actionFeedbackMeta;
	/**
	 * Group size used to split actionFeedbackMeta; 0 means the whole array forms one group. For
	 * example, 6 entries with an independent feedback count of 2 give 3 entries per group.
	 */
	private final int entriesPerFeedback;
	
	public ActionFeedback(String action, ActionOutcome outcome, InvalidityCause invalidityCause, String[] feedbackMeta){
		this(action, outcome, invalidityCause,feedbackMeta,0);
	}
	
	public ActionFeedback(String action, ActionOutcome outcome, InvalidityCause invalidityCause, String[] feedbackMeta, int independentFeedbackCount){
		this.agentAction = action;
		this.actionOutcome = outcome;
		this.actionInvalidityCause = invalidityCause;
		this.actionFeedbackMeta = feedbackMeta;
		this.entriesPerFeedback = independentFeedbackCount > 0? feedbackMeta.length/ independentFeedbackCount : 0;
	}
	
	public String[] toPerceptString(){
		switch(this.actionOutcome){
		case ACTION_COMPLETED :
			return new String[] {"action_completed("+this.agentAction+")"};
			
		case INSUFFICIENT_ENERGY :
			return new String[] {"insufficient_energy("+this.agentAction+")"};
			
		case INVALID_ACTION :
			return new String[] {"invalid_action("+
					this.agentAction+","+
					this.actionInvalidityCause.toString()+
					")"};
			
		case OBSTRUCTED :
			String[] metaStrings = stringifyFeedbackMeta();
			String[] responseStrings = new String[metaStrings.length];
			for(int i = 0 ; i < metaStrings.length; i++){
				responseStrings[i] = "obstructed("+metaStrings[i]+")";
			}
			
			return responseStrings;
			
		case RESOURCE_FOUND :
			metaStrings = stringifyFeedbackMeta();
			responseStrings = new String[metaStrings.length];
			
			for(int i = 0 ; i < metaStrings.length; i++){
				responseStrings[i] = "resource_found("+metaStrings[i]+")";
			}
			
			return responseStrings;
		case RESOURCE_NOT_FOUND :
			return new String [] {"resource_not_found"};
			
		default :
			break;
		}
		return null;
	}
	
	private String[] stringifyFeedbackMeta(){
		//If there is a single set of findings
		if(this.entriesPerFeedback == 0){
			StringBuilder builder = new StringBuilder();
			for(int i = 0 ; i < actionFeedbackMeta.length-1;i++){
				builder.append(actionFeedbackMeta[i]);
				builder.append(",");
			}
			builder.append(actionFeedbackMeta[actionFeedbackMeta.length-1]);
			
			return new String[]{builder.toString()};
		}
		
		// With 7 entries and 3 per group this gives 2 groups, so the entries past the last full
		// group appear in no percept.
		int returnVals = this.actionFeedbackMeta.length/this.entriesPerFeedback; //Safe: division by zero taken care of.
		String[] returnValsArr = new String[returnVals];
		
		StringBuilder builder;
		for(int i = 0 ; i < returnVals; i++){
			builder = new StringBuilder();

			// Appends every entry of group i except its last, each followed by a comma, and the
			// line after the loop adds the last one. For example, group 1 of size 3 joins indexes
			// 3, 4 and 5 with commas between them and none after.
			for(int j = i*entriesPerFeedback; j < this.entriesPerFeedback + (entriesPerFeedback*i)-1;j++){
				builder.append(this.actionFeedbackMeta[j]);
				builder.append(",");
			}
			builder.append(actionFeedbackMeta[this.entriesPerFeedback + (entriesPerFeedback*i)-1]);
			returnValsArr[i] = builder.toString();
		}
		return returnValsArr;
	}
	
	public boolean actionWasPositive(){
		switch(this.actionOutcome){
		case ACTION_COMPLETED:
		case RESOURCE_FOUND:
		case RESOURCE_NOT_FOUND:
			return true;
		case INSUFFICIENT_ENERGY:
		case INVALID_ACTION:
		case OBSTRUCTED:
		default:
			return false;
		}
	}
}
