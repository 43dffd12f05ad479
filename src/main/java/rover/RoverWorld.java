/*
 * Runs the rover scenario as a Jason environment: it reads the project and scenario arguments,
 * builds one static world model, applies each agent action to it and returns the results as
 * percepts. executeAction sends collect, deposit, move and scan to the model and stores one
 * ActionFeedback per agent. updateAgsPercept later turns each stored feedback into that agent's
 * percepts and closes the reasoning cycle, and isStartOfCycle links the two calls. isComposite and
 * getComposites split a move longer than one step into unit-step moves, and the static getters
 * expose agent and map figures while a model exists.
 */
package rover;

import jason.asSyntax.Literal;
import jason.asSyntax.NumberTerm;
import jason.asSyntax.NumberTermImpl;
import jason.asSyntax.Structure;
import jason.mas2j.AgentParameters;
import jason.mas2j.MAS2JProject;
import jason.mas2j.parser.ParseException;
import jason.mas2j.parser.mas2j;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import rover.base.Map;
import rover.jason_mods.StepSynchedEnvironment;

public class RoverWorld extends StepSynchedEnvironment{
	
	/**
	 * Argument names looked up by parseArgs; their order fixes the result order, so index 0 is the
	 * mas2j path and index 1 the scenario id used by init.
	 */
	private final static String[] requiredArgs = {"mas2j_file","scenario_id"};
	private final static String[] externalDebuggerArgs = {};
	
	//A complete record of the world state - NOT TO BE SHARED WITH THE AGENTS!!
	private static RoverWorldModel worldModel = null;

	//Feedback actions:
	private ActionFeedback[] agentsFeedback;
	private boolean[] maskAgentFeedback;
	
	/**
	 * Set again by updateAgsPercept so that the next executed action marks the start of a new
	 * cycle in the model.
	 */
	private boolean isStartOfCycle = true;
	
	@Override
	public void init(String[] args) {
		super.init(new String[]{"1000"});
		super.setSleep(100);
		
		try {
			String[] scenarioMeta = parseArgs(args);
			String[] agentsMeta = parseMas2J(scenarioMeta[0]);
	
			// The scenario id from parseArgs selects the scenario inside scenarios.json, and the
			// agent rows from parseMas2J go to the model, whose agent count sizes the feedback
			// arrays.
			Map map = new Map("scenarios.json",scenarioMeta[1]);
			RoverWorld.worldModel = RoverWorldModel.getOrCreate(map, agentsMeta);
			if(RoverWorld.worldModel != null){
				this.agentsFeedback = new ActionFeedback[worldModel.getAgentsCount()];
				this.maskAgentFeedback = new boolean[worldModel.getAgentsCount()];
			}else{
				System.out.println("Error initialising World Model.....");
				this.stop();
			}
		} catch(JSONException jEx){
			System.out.println("Error parsing Scenarios file...");
			System.out.println(jEx.getMessage());
			this.stop();
		} catch (Exception ex) {
			System.out.println("Setup error...");
			System.out.println(ex.getMessage());
			endSimulation("Setup Error");
			ex.printStackTrace();
			this.stop();
		}
	}
	
	@Override
	public boolean executeAction(String ag, Structure action) {
		
		if(isStartOfCycle && worldModel != null) {
			worldModel.onReasoningCycleStarted();
			isStartOfCycle = false;
		}
		
		int agent = -1;
		try {
			agent = worldModel.getAgentId(ag);
			if (action.getFunctor().equals("collect")) {
				// Quotes are stripped so that a string term and an atom name the same resource
				// type.
				String resourceType = action.getTerm(0).toString().replace("\"","");
				this.agentsFeedback[agent] = worldModel.collectResource(agent,resourceType);
			} else if(action.getFunctor().equals("deposit")) {	
				this.agentsFeedback[agent] = worldModel.depositResource(agent);
			} else if(action.getFunctor().equals("move")) {
				try {
					int nParams = action.getTerms().size();
					// Terms after x and y go to the model as extra integers. With fewer than two
					// terms the negative array size throws, and like a non-numeric term this ends
					// in the catch below as an invalid-parameter feedback.
					int[] extraInfo = new int[nParams - 2];
					int x = (int)((NumberTerm) action.getTerm(0)).solve();
					int y = (int)((NumberTerm) action.getTerm(1)).solve();
					if(nParams > 2){	
						for (int i = 0; i < extraInfo.length; i++) 
							extraInfo[i] = (int)((NumberTerm) action.getTerm(2 + i)).solve();
					}
					this.agentsFeedback[agent] = worldModel.move(agent, x, y, extraInfo);
				} catch (Exception ex) {
					this.agentsFeedback[agent] = new ActionFeedback("move", ActionFeedback.ActionOutcome.INVALID_ACTION, ActionFeedback.InvalidityCause.INVALID_PARAMETER,null);
				}
			} else if(action.getFunctor().equals("scan")){
				try {
					int range = (int)((NumberTerm) action.getTerm(0)).solve();
					this.agentsFeedback[agent] = worldModel.scanGrid(agent,range);
				} catch (Exception ex) {
					this.agentsFeedback[agent] = new ActionFeedback("scan", ActionFeedback.ActionOutcome.INVALID_ACTION, ActionFeedback.InvalidityCause.INVALID_PARAMETER,null);
				}
			}  else {
				this.agentsFeedback[agent] = new ActionFeedback(action.getFunctor(), ActionFeedback.ActionOutcome.INVALID_ACTION, ActionFeedback.InvalidityCause.UNPERMITTED,null);
			}
		} catch (NullPointerException npe) {
			if(RoverWorld.worldModel == null) {
				System.out.println("Scenario  has ended.");
				return true;
			} else {
				return false;
			}
		}
		// Success follows actionWasPositive, so an OBSTRUCTED feedback returns false while
		// RESOURCE_NOT_FOUND returns true.
		return agent > -1 ? this.agentsFeedback[agent].actionWasPositive() : false;
	}
	
	private void endSimulation(String reason) {
		worldModel = null;
		RoverWorldModel.destroy();

		// Added as a percept for every agent rather than for one agent, so all agents can see that
		// the scenario ended.
		addPercept(Literal.parseLiteral("scenario_ended"));
		informAgsEnvironmentChanged();
	}
	
	@Override
	protected void updateAgsPercept(){
		if(worldModel == null) 
			return;
	
		// Percepts are rebuilt for every agent before the model is told the cycle ended; after a
		// 500 ms pause the next cycle is started.
		for (int i = 0; i < worldModel.getAgentsCount(); i++)
			updateAgPercept(i);

		worldModel.onReasoningCycleEnded();
		try{
			Thread.sleep(500L);

		}catch(InterruptedException ie){
			System.out.println("Process Interrupted... dont worry");
		}
		
		isStartOfCycle = true; //Signal start of new Reasoning Cycle
		worldModel.onReasoningCycleStarted();
	}

	private void updateAgPercept(int agent) {
		if(worldModel == null) 
			return;
	
		ActionFeedback agentFeedback = this.agentsFeedback[agent];
		String agentName = worldModel.getAgentName(agent);

		// Each agent's percepts are cleared before its stored feedback is added. The stored
		// feedback is not reset, so an agent that took no action in a cycle gets its last feedback
		// again.
		clearPercepts(agentName);
		if(agentFeedback != null)
			//Add the agent's feedback
			for(String perceptString : agentFeedback.toPerceptString()){
				addPercept(agentName, Literal.parseLiteral(perceptString));
			}
	}

	/**
	 * Picks the required (and optional debugger) argument values out of the environment arguments.
	 * 
	 * @param args
	 * @return
	 */
	private String[] parseArgs(String[] args) throws IOException{
		String[] argVals = new String[requiredArgs.length+externalDebuggerArgs.length]; 
		
		boolean foundAllRequiredArgs = true;
		
		for(int i = 0; i < requiredArgs.length; i++){
			String argVal = "";

			for(String arg : args){
				// Matching ignores case and surrounding spaces, and the value keeps its own case. For
				// example "Scenario_Id = 3" yields "3".
				if(arg.toLowerCase().trim().startsWith(requiredArgs[i])){
					argVal = arg.trim().substring(requiredArgs[i].length()).replace("=", "").trim();			
					break;
				}
			}
						
			if(argVal.length() <= 0){
				foundAllRequiredArgs = false;
				break;
			}else{
				argVals[i] = argVal;
			}
		}
		
		if(!foundAllRequiredArgs){
			throw new IOException("Error: Incomplete configuration.\nExpected the following arguments: mas2j, environment & scenario");
		}else{
			// Optional arguments are lowercased as a whole, and the loop stops at the first one
			// missing, leaving its slot and any later ones null.
			for(int i = 0; i <externalDebuggerArgs.length; i++ ){
				String argVal = "";

				for(String arg : args){
					if(arg.toLowerCase().trim().startsWith(externalDebuggerArgs[i])){
						argVal = arg.toLowerCase().replace(externalDebuggerArgs[i], "").replace("=", "").trim();			
						break;
					}
				}

				if(argVal.length() <= 0){					
					return argVals;
				}else{
					argVals[requiredArgs.length + i] = argVal;
				}
			}
		}
		
		return argVals;
	}
	
	/***
	 *  It takes a filepath to an mas2j file and picks out the agent information.
	 *  These agent specifications are then placed in a large string array and returned (4 entries per agent:
	 *  name, capacity, scan range and resource type). Otherwise it throws an error.
	 *  
	 * @param Path of the Agents.mas2j file containing the agent specs
	 * @return Information for all agents instantiated by the project.
	 * @throws IOException
	 * @throws ParseException
	 * @throws NumberFormatException
	 */
	private String[] parseMas2J(String path) throws IOException, ParseException, NumberFormatException{	
		String[] configs = new String[]{"capacity", "scan_range", "resource_type"};
		
		MAS2JProject project;
		try (FileInputStream in = new FileInputStream(path)) {
			mas2j mas2jParser = new mas2j(in);
			
			project = mas2jParser.mas();
		}
		
		int trueAgentCount = 0;
		for(int i = 0; i < project.getAgents().size(); i++){
			trueAgentCount += project.getAgents().get(i).getNbInstances();
		}
		
		String[] informationAboutAgents = new String[4*trueAgentCount]; //Store 4 properties per agent
		
		int row = 0;
		for(int agentIndex = 0; agentIndex < project.getAgents().size(); agentIndex++){			
			final AgentParameters params = project.getAgents().get(agentIndex);
			int agentInstances = params.getNbInstances();
			
			for(int instanceNumber = 0; instanceNumber < agentInstances; instanceNumber++){
				// Several instances get numbers from 1 after the declared name, so 3 instances of
				// one agent entry give that name with 1, 2 and 3 appended, while a single instance
				// keeps the plain name.
				informationAboutAgents[4*row] = agentInstances > 1? params.getAgName() + (instanceNumber+1) : params.getAgName(); 
				for(int configCounter = 0; configCounter < configs.length; configCounter++){
					informationAboutAgents[4*row + (configCounter+1)] = params.getOption(configs[configCounter]);
				}
				row++;
			}
			
		}
		return informationAboutAgents;
	}

	//*********************What follows is library methods for the agents ***********************************//
	@Override
	protected boolean isComposite(String agName, Structure action) {
		if(action.getFunctor().equals("move")) {
			try {
				int x = (int)((NumberTerm) action.getTerm(0)).solve();
				int y = (int)((NumberTerm) action.getTerm(1)).solve();
				// A move needs splitting when the model says it takes more than one unit step. A
				// malformed move counts as not composite and goes straight to executeAction.
				return worldModel.requiresMoreThanOneStep(worldModel.getAgentId(agName), x, y, 1);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	@Override
	protected ArrayList<Structure> getComposites(String agName, Structure action) {
		ArrayList<Structure> resp = new ArrayList<>();
		
		if(action.getFunctor().equals("move")) {
			try {
				int x = (int)((NumberTerm) action.getTerm(0)).solve();
				int y = (int)((NumberTerm) action.getTerm(1)).solve();
			
				// Each waypoint holds x and y first and any further integers after them, which
				// become extra terms of the cloned move.
				ArrayList<Integer[]> wayPoints = worldModel.splitJourneyIntoUnitSteps(worldModel.getAgentId(agName),x, y);
			
				for(Integer[] point : wayPoints){
					Structure newAction = (Structure) action.clone();
					newAction.setTerm(0, new NumberTermImpl(point[0]));
					newAction.setTerm(1, new NumberTermImpl(point[1]));
					
					// Adding more terms to the move structure
					for (int passedVar=2; passedVar<point.length; passedVar++) 
						newAction.addTerm(new NumberTermImpl(point[passedVar]));
					
					resp.add(newAction);
				}
			}catch(Exception ex){
				// If splitting fails, the original move is returned as the only step; actions
				// other than move give an empty list.
				resp.add(action);
			}
		}
		return resp;
	}

	/**
	 * These getters return defaults such as 0, 0.0, "None" or a 0 by 0 size while no world model
	 * exists, for example before init or after the scenario ended.
	 */
	public static double getEnergy(String agent){
		return worldModel != null? worldModel.getEnergy(worldModel.getAgentId(agent)) : 0.0;
	}
	
	public static int getMaxScanRange(String agent){
		return worldModel != null? worldModel.getMaxScanRange(worldModel.getAgentId(agent)) : 0;
	}
	
	public static int getMaxCapacity(String agent){
		return worldModel != null? worldModel.getMaxCapacity(worldModel.getAgentId(agent)) : 0;
	}
	
	public static String getResourcePref(String agent){
		return worldModel != null? worldModel.getResPref(worldModel.getAgentId(agent)) : "None";
	}

	public static int[] getMapSize(){
		return worldModel == null?  new int[]{0,0} : worldModel.getSize();
	}
}
