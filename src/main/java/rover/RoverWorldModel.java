package rover;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rover.base.Grid;
import rover.base.Map;

/**
 * The model for the Rovers World environment.
 */
public class RoverWorldModel {
  //-- the names of all agents involved in this simulation
  private final String[] agentsNames;

  //-- the max capacity of each agent
  private final int[] agentsMaxCapacity;

  //-- the max scan range of each agent
  private final int[] agentsMaxScanRange;

  //-- the current payload of each agent (i.e. resources in possession)
  private String[] agentsPayload;

  //-- the resource type each agent is configured to collect
  private String[] agentsResourceConfig;

  //-- the X location of each agent in current cycle
  private int[] agentsXPos;

  //-- the y location of each agent in current cycle
  private int[] agentsYPos;

  //-- the energy of each agent in current cycle
  private double[] agentsEnergy;

  //-- the required energy of each agent
  private double[] agentsRequiredEnergy;

  //-- the payload of each agent in current cycle
  private double[] agentsPayloadCount;

  //-- whether each agent acted in the current cycle
  private boolean[] actedInCurrentCycle;

  /**
   * This is where each agent last scanned in the current cycle, used to remove its scan-region
   * marker.
   */
  private int[] scanLocationX;
  private int[] scanLocationY;

  //-- the actions as constants
  private static final int COLLECT_ACTION = 0;
  /**
   * These values index energyCost and energyAdjustments.
   */
  private static final int DEPOSIT_ACTION = 1;
  private static final int MOVE_ACTION = 2;
  private static final int SCAN_ACTION = 3;

  private double energyCostPerReasoningCycle;

  /**
   * This stays "UNKNOWN" until endOfScenarioDetected returns true.
   */
  private String terminationReason = "UNKNOWN";

  //-- deposited diamonds, deposited gold, total diamonds, total gold
  private int[] resourceCount = new int[]{0, 0, 0, 0};

  //-- simulate singleton model
  private static RoverWorldModel instance;
  private static Grid grid;

  // Map visual viewer
  private static RoverWorldView view;

  //-- factors for individual scenarios
  private final double[] energyAdjustments;

  //-- energy cost for each action
  private final double[] energyCost;

  /**
   * Search for a string to match with available agent names. If a match is found, it returns their index otherwise -1.
   *
   * @param agent String parameter for which an match is sought of among the available agent names.
   * @return Position (0-based) index of the matched name within the agent names, -1 if no match is found.
   */
  public int getAgentId(String agent) {
    // The first matching name wins.
    for (int i = 0; i < agentsNames.length; i++) {
      if (agentsNames[i].equals(agent)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Retrieve agent name identified by an ID from the agent names.
   *
   * @param id The agent ID for which name is retrieved.
   * @return String The name of the agent for the given ID if the ID is within the bound else null.
   */
  public String getAgentName(int id) {
    // An out-of-range ID gives null rather than an exception.
    return (id >= 0 && id < agentsNames.length) ? agentsNames[id] : null;
  }

  /**
   * Retrieve total count of agents
   *
   * @return Integer the total count of agents
   */
  public int getAgentsCount() {
    return agentsNames.length;
  }

  /**
   * @param scenarioMap the map file for the scenario.
   * @param agentsMeta  the properties of all agents involved.
   * @return instance of Rovers World model to hold all data (singleton)
   * @throws Exception if agent count exceeds the threshold.
   */
  public synchronized static RoverWorldModel getOrCreate(Map scenarioMap, String[] agentsMeta) throws Exception {
    // Only the first call builds the model. Later calls ignore their arguments until destroy()
    // runs.
    if (instance == null) {
      instance = new RoverWorldModel(scenarioMap, agentsMeta);
    }
    return instance;
  }

  /**
   * @param scenarioMap the map file for the scenario.
   * @param agentsMeta  the properties of all agents involved.
   * @throws Exception if agent count exceeds the threshold.
   */
  private RoverWorldModel(Map scenarioMap, String[] agentsMeta) throws Exception {
    grid = scenarioMap.toGrid();
    // Agent properties arrive flattened, four per agent: name, capacity, scan range and resource
    // type. Integer division drops an incomplete trailing group, so 9 entries give 2 agents.
    final int metaPerAgent = 4;
    int agCount = agentsMeta.length / metaPerAgent;
    if (agCount > scenarioMap.getMaxAgCount()) {
      throw new Exception("Agent Count exceeds set threshold for scenario.\n\t" +
          "Expected: " + scenarioMap.getMaxAgCount() + " (maximum)\n\t" +
          "Found: " + agCount
      );
    }
    this.agentsNames = new String[agCount];
    this.agentsMaxCapacity = new int[agCount];
    this.agentsMaxScanRange = new int[agCount];
    this.agentsPayload = new String[agCount];
    this.agentsResourceConfig = new String[agCount];
    this.agentsXPos = new int[agCount];
    this.agentsYPos = new int[agCount];
    this.agentsEnergy = new double[agCount];
    this.agentsRequiredEnergy = new double[agCount];
    this.agentsPayloadCount = new double[agCount];
    this.actedInCurrentCycle = new boolean[agCount];
    this.scanLocationX = new int[agCount];
    this.scanLocationY = new int[agCount];

    this.energyCost = scenarioMap.getConfig().getBaseEnergy();
    this.energyAdjustments = scenarioMap.getConfig().getEnergyAdjustments();
    this.energyCostPerReasoningCycle = scenarioMap.getConfig().getIdleCost();

    // The layout is index 0 deposited diamonds, 1 deposited gold, 2 total diamonds and 3 total
    // gold.
    this.resourceCount[2] = scenarioMap.getConfig().getRsCount()[0]; // Diamond
    this.resourceCount[3] = scenarioMap.getConfig().getRsCount()[1]; // Gold

    for (int i = 0; i < agCount; i++) {
      this.agentsNames[i] = agentsMeta[i * metaPerAgent];
      this.agentsMaxCapacity[i] = Integer.parseInt(agentsMeta[i * metaPerAgent + 1]);
      this.agentsMaxScanRange[i] = Integer.parseInt(agentsMeta[i * metaPerAgent + 2]);
      this.agentsResourceConfig[i] = agentsMeta[i * metaPerAgent + 3];
      this.agentsPayload[i] = null;
      // The scenario must list a location for at least as many agents as are configured.
      this.agentsXPos[i] = scenarioMap.getConfig().getAgLocs()[i][0]; // read agLoc from map
      this.agentsYPos[i] = scenarioMap.getConfig().getAgLocs()[i][1]; // read agLoc from map
      this.agentsEnergy[i] = scenarioMap.getConfig().getStartEnergy();
      this.agentsRequiredEnergy[i] = 0;
      this.agentsPayloadCount[i] = 0;
      this.actedInCurrentCycle[i] = false;

      if (this.agentsMaxCapacity[i] < 0) {
        this.agentsMaxCapacity[i] = 0;
      }

      if (this.agentsMaxScanRange[i] < 0) {
        this.agentsMaxScanRange[i] = 0;
      }

      // Negative values are first raised to 0. A capacity plus scan range above 6 resets both to
      // 3, so 5 and 2 become 3 and 3, while 4 and 2 are kept.
      if ((this.agentsMaxCapacity[i] + this.agentsMaxScanRange[i]) > 6) {
        this.agentsMaxCapacity[i] = 3;
        this.agentsMaxScanRange[i] = 3;
        System.out.println("Config Error: " + this.agentsNames[i] +
            " configuration was beyond expectations.\nRefactored as: Max Capacity: 3, Max Scan Range: 3");
      }
    }

    // Start Map
    view = new RoverWorldView(grid, scenarioMap.getConfig().getScenarioId(), scenarioMap.getConfig().shouldLaunchInFullScreen());
  }

  /**
   * @param agId     agent ID to check the capacity
   * @param resourceType the resource type.
   * @return boolean value on whether the agent can collect a resource.
   */
  private boolean agentCanCollect(int agId, String resourceType) {
    // An agent with no configured type adopts the first type it tries to collect.
    if (this.agentsResourceConfig[agId] == null) {
      this.agentsResourceConfig[agId] = resourceType;
    }
    return ((agId < this.agentsMaxCapacity.length) && (this.agentsMaxCapacity[agId] - agentsPayloadCount[agId]) > 0)
        && (this.agentsResourceConfig[agId].equalsIgnoreCase(resourceType));
  }

  /**
   * @param agId agent ID to check the capacity
   * @return boolean value whether to check agent can deposit or not.
   */
  private boolean agentCanDeposit(int agId) {
    return (agId >= 0 && agId < this.agentsMaxCapacity.length) && (agentsPayloadCount[agId] > 0);
  }

  /**
   * @param agId agent ID to check whether they can scan the grid.
   * @return boolean value whether a drone can scan the grid
   */
  private boolean agentCanScan(int agId) {
    return (agId >= 0 && agId < this.agentsMaxScanRange.length) &&
        this.agentsMaxScanRange[agId] > 0;
  }

  /**
   * @param agent the agent ID to check for energy level.
   * @param task  the relevant task to check whether an agent has sufficient energy.
   * @return boolean value whether an agent has enough energy.
   */
  private boolean agentHasSufficientEnergy(int agent, int task) {
    // The cost of an action is its adjustment factor times its base cost. Both arrays are indexed
    // by the action constants, so each needs at least four entries.
    return this.agentsEnergy[agent] >= (this.energyAdjustments[task] * this.energyCost[task]);
  }

  /**
   * @param agent the agent ID to be charged energy
   * @param task  the relevant task for the agent that will determine charge amount.
   */
  private void chargeAgent(int agent, int task) {
    // This runs only after agentHasSufficientEnergy succeeds, so with non-negative costs energy
    // stays at or above zero.
    this.agentsEnergy[agent] = this.agentsEnergy[agent] - (this.energyAdjustments[task] * this.energyCost[task]);
  }

  /**
   * @param agent        the agent ID whose location is checked.
   * @param resourceType the type of resource to check.
   * @return boolean value whether an agent can collect a resource.
   */
  private boolean agentCanCollectAResourceFromHere(int agent, String resourceType) {
    return grid.hasItem(Map.GridItem.fromString(resourceType).getCode(), this.agentsXPos[agent], this.agentsYPos[agent]);
  }

  private void markAgentAsActiveInCurrentReasoningCycle(int agId) {
    if (agId >= 0 && agId < this.actedInCurrentCycle.length) {
      this.actedInCurrentCycle[agId] = true;
    }
  }

  /**
   * @param agent        the agent ID to collect resources.
   * @param resourceType the resource type.
   * @return action feedback of the success of an agent to collect a resource.
   */
  public ActionFeedback collectResource(int agent, String resourceType) {
    // Energy is charged and the agent marked active before the collect is validated. A failed
    // collect still costs energy but spares the agent idle billing.
    if (agentHasSufficientEnergy(agent, COLLECT_ACTION)) {
      chargeAgent(agent, COLLECT_ACTION);
      markAgentAsActiveInCurrentReasoningCycle(agent);
      if (agentCanCollectAResourceFromHere(agent, resourceType)) {
        if (agentCanCollect(agent, resourceType)) {
          this.agentsPayloadCount[agent] = this.agentsPayloadCount[agent] + 1;
          this.agentsPayload[agent] = this.agentsResourceConfig[agent];
          // The tile loses one unit of the agent's configured type.
          grid.reduceItem(Map.GridItem.fromString(this.agentsResourceConfig[agent]).getCode(), this.agentsXPos[agent], this.agentsYPos[agent], 1);
          return new ActionFeedback("collect", ActionFeedback.ActionOutcome.ACTION_COMPLETED, null, null);
        } else {
          return new ActionFeedback("collect", ActionFeedback.ActionOutcome.INVALID_ACTION, ActionFeedback.InvalidityCause.UNMET_REQUIREMENT, null);
        }
      } else {
        return new ActionFeedback("collect", ActionFeedback.ActionOutcome.INVALID_ACTION, ActionFeedback.InvalidityCause.UNMET_REQUIREMENT, null);
      }
    } else {
      return new ActionFeedback("collect", ActionFeedback.ActionOutcome.INSUFFICIENT_ENERGY, null, null);
    }
  }

  /**
   * Deposit a resource collected by the agent.
   *
   * @param agent the agent ID depositing a resource.
   * @return action feedback of the success of an agent to deposit a resource.
   */
  public ActionFeedback depositResource(int agent) {
    if (agentHasSufficientEnergy(agent, DEPOSIT_ACTION)) {
      chargeAgent(agent, DEPOSIT_ACTION);
      markAgentAsActiveInCurrentReasoningCycle(agent);
      if (agentCanDeposit(agent)) {
        if (grid.hasItem(Map.GridItem.BASE.getCode(), this.agentsXPos[agent], this.agentsYPos[agent])) {
          // Any configured type other than DIAMOND is counted as gold.
          int updateIndex = Map.GridItem.fromString(this.agentsResourceConfig[agent]) == Map.GridItem.DIAMOND ? 0 : 1;
          this.resourceCount[updateIndex] = this.resourceCount[updateIndex] + 1;
        } else {
          // Depositing away from a base drops the item back onto the current tile, where it can be
          // collected again. The payload still drops by one.
          grid.addItem(Map.GridItem.fromString(this.agentsResourceConfig[agent]).getCode(), this.agentsXPos[agent], this.agentsYPos[agent], 1);
        }
        this.agentsPayloadCount[agent] = this.agentsPayloadCount[agent] - 1;
        return new ActionFeedback("deposit", ActionFeedback.ActionOutcome.ACTION_COMPLETED, null, null);
      } else {
        return new ActionFeedback("deposit", ActionFeedback.ActionOutcome.INVALID_ACTION, ActionFeedback.InvalidityCause.UNMET_REQUIREMENT, null);
      }
    } else {
      return new ActionFeedback("deposit", ActionFeedback.ActionOutcome.INSUFFICIENT_ENERGY, null, null);
    }
  }

  /**
   * @param agent            the agent ID to check for ability to move.
   * @param xDisplacement    the displacement along the X.
   * @param yDisplacement    the displacement along the Y.
   * @param additionalInfo   the agent details for additional tracking.
   * @return action feedback of the success of an agent to move to a new location.
   */
  public ActionFeedback move(int agent, int xDisplacement, int yDisplacement, int[] additionalInfo) {
    if (agentHasSufficientEnergy(agent, MOVE_ACTION)) {
      chargeAgent(agent, MOVE_ACTION);
      markAgentAsActiveInCurrentReasoningCycle(agent);
      // An empty result means the path is clear. A length-1 result means the first step is blocked
      // and the agent stays put. Otherwise the returned step entry's distance travelled before it
      // (values 2 and 3) plus the step itself (values 0 and 1) is the displacement from the current
      // position, up to the last safe tile.
      Integer[] unitSteps = hasObstacleOnPath(agent, xDisplacement, yDisplacement);
      int[] endPoint = grid.getNewLocationWithWrapEnabled(this.agentsXPos[agent], this.agentsYPos[agent], xDisplacement, yDisplacement) ;
      boolean brokeOut = false;
      int skipX = 0;
      int skipY = 0;
      if (unitSteps.length == 1) {
        brokeOut = true;
        // When blocked on the first step the agent keeps its position, although the move was still
        // charged.
        endPoint = new int[]{this.agentsXPos[agent], this.agentsYPos[agent]};
      } else if (unitSteps.length > 1) {
        brokeOut = true;
        skipX = unitSteps[0] + unitSteps[2];
        skipY = unitSteps[1] + unitSteps[3];
        endPoint = grid.getNewLocationWithWrapEnabled(this.agentsXPos[agent], this.agentsYPos[agent], skipX, skipY);
      } else {
        brokeOut = false;
      }
      // The agent marker leaves the old tile before the position changes and is re-added at the
      // end point, keeping per-tile agent counts balanced.
      grid.reduceItem(Map.GridItem.AGENT.getCode(), this.agentsXPos[agent], this.agentsYPos[agent], 1);
      int xTravelled = 0, yTravelled = 0, xLeft = 0, yLeft = 0;
      if (brokeOut) {
        // Unit steps from splitJourneyIntoUnitSteps carry the journey start in indices 4 and 5 and
        // the total displacement in 6 and 7. Travelled distance is then measured from that start:
        // with start (2,2), current (4,2) and total (5,0), it reports travelled (2,0) and left (3,0).
        if (additionalInfo.length >= 8) {
          xTravelled = this.agentsXPos[agent] - additionalInfo[4];
          yTravelled = this.agentsYPos[agent] - additionalInfo[5];
          xLeft = additionalInfo[6] - xTravelled;
          yLeft = additionalInfo[7] - yTravelled;
        } else {
          xTravelled = skipX;
          yTravelled = skipY;
          xLeft = xDisplacement - xTravelled;
          yLeft = yDisplacement - yTravelled;
        }
      }
      this.agentsXPos[agent] = endPoint[0];
      this.agentsYPos[agent] = endPoint[1];
      grid.addItem(Map.GridItem.AGENT.getCode(), endPoint[0], endPoint[1], 1);
      // OBSTRUCTED feedback carries four strings: x travelled, y travelled, x left and y left.
      if (brokeOut) {
        int[] feedbackArray = {
            xTravelled, yTravelled,
            xLeft, yLeft
        };
        String[] fbArray = new String[feedbackArray.length];
        for (int k = 0; k < feedbackArray.length; k++) {
          fbArray[k] = "" + feedbackArray[k];
        }
        return new ActionFeedback("move", ActionFeedback.ActionOutcome.OBSTRUCTED, null, fbArray);
      } else {
        return new ActionFeedback("move", ActionFeedback.ActionOutcome.ACTION_COMPLETED, null, null);
      }
    } else {
      return new ActionFeedback("move", ActionFeedback.ActionOutcome.INSUFFICIENT_ENERGY, null, null);
    }
  }

  /**
   * Scans the square region around the agent up to the scan range and reports every visible,
   * unobstructed item other than bases, agents and scan regions.
   *
   * @param agent     The agent ID who has sent the scan request.
   * @param scanRange The scan range assigned to a drone.
   * @return Action feedback on the success of an agent to scan a region.
   */
  public ActionFeedback scanGrid(int agent, int scanRange) {

    if (agentCanScan(agent)) {
      if (agentHasSufficientEnergy(agent, SCAN_ACTION)) {
        chargeAgent(agent, SCAN_ACTION);
        markAgentAsActiveInCurrentReasoningCycle(agent);
        int x = this.agentsXPos[agent];
        int y = this.agentsYPos[agent];
        // The marker stores the scan range as its count and is kept only if larger. It is removed
        // when the next cycle starts.
        grid.addOrUpdateItemIfLarger(Map.GridItem.SCAN_REGION.getCode(), x, y, scanRange);
        this.scanLocationX[agent] = x;
        this.scanLocationY[agent] = y;
        ArrayList<Integer> findings = new ArrayList<Integer>();

        ArrayList<Integer[]> obsInRange = getObstaclesInRegion(x, y, scanRange);

        for (int i = x - scanRange; i <= (x + scanRange); i++) {
          // Wrapping shifts by one grid length at most, so it is only correct while the scan range
          // is smaller than the grid. On width 10, i=-2 maps to 8 and i=11 maps to 1.
          int normalisedX = i < 0 ? grid.getWidth() + i : i >= grid.getWidth() ? i - grid.getWidth() : i;
          for (int j = y - scanRange; j <= (y + scanRange); j++) {
            int normalisedY = j < 0 ? grid.getHeight() + j : j >= grid.getHeight() ? j - grid.getHeight() : j;
            // Visibility uses the unwrapped offsets, so the visible area is a disc rather than the
            // whole square. With range 2, the corner offset (2,2) lies 2.83 away and is skipped.
            boolean withinVR = withinVisibleRange(i, j, x, y, scanRange);
            boolean isNotFree = !grid.isFree(normalisedX, normalisedY);
            boolean isNotABase = !grid.hasItem(Map.GridItem.BASE.getCode(), normalisedX, normalisedY);
            boolean isNotObstructed = !isObstructed(x, y, i, j, obsInRange);

            if (withinVR && isNotFree && isNotABase && isNotObstructed) {
              int[] tileEntries = grid.getItems(normalisedX, normalisedY);
              int[] tileEntriesCount = grid.getItemsCount(normalisedX, normalisedY);
              for(int entryIndex = 0; entryIndex < tileEntries.length; entryIndex++) {
                // Each finding adds four integers: item code, count, x offset and y offset.
                if (tileEntries[entryIndex] != Map.GridItem.BASE.getCode() &&
                    tileEntries[entryIndex] != Map.GridItem.AGENT.getCode() &&
                    tileEntries[entryIndex] != Map.GridItem.SCAN_REGION.getCode()) {
                  findings.add(tileEntries[entryIndex]);
                  findings.add(tileEntriesCount[entryIndex]);
                  // Offsets come from the wrapped coordinates. On a width-10 grid, a scanner at
                  // x=1 that sees column i=-1 reports 9-1=8.
                  findings.add(normalisedX - x);
                  findings.add(normalisedY - y);
                }
              }
            }
          }
        }
        if(findings.size() == 0) {
          return new ActionFeedback("scan", ActionFeedback.ActionOutcome.RESOURCE_NOT_FOUND, null, null);
        } else {
          String[] additionalInfo = new String[findings.size()];
          for(int index = 0; index < findings.size(); index++) {
            // Every fourth entry is an item code, which is turned into its quoted name.
            if(index == 0 || (index % 4 == 0)) {
              additionalInfo[index] = "\"" + Map.GridItem.fromCode(findings.get(index)).getName() + "\"";
            } else {
              additionalInfo[index] = "" + findings.get(index);
            }
          }
          // The last argument is the number of findings.
          return new ActionFeedback("scan", ActionFeedback.ActionOutcome.RESOURCE_FOUND, null, additionalInfo, findings.size()/4);
        }
      } else {
        return new ActionFeedback("scan", ActionFeedback.ActionOutcome.INSUFFICIENT_ENERGY, null, null);
      }
    } else {
      // Scan capability is checked before energy, so an agent with zero scan range is refused
      // without being charged.
      return new ActionFeedback("scan", ActionFeedback.ActionOutcome.INVALID_ACTION, ActionFeedback.InvalidityCause.UNMET_REQUIREMENT, null);
    }
  }

  /**
   * Verifies whether the given displacement requires more than one reasoning cycle;
   * i.e. its bigger than the max speed of the agent.
   *
   * @param agent - Agent whose range is to be checked.
   * @param xDisp - displacement along x-axis
   * @param yDisp - displacement along y-axis
   * @param speed - maximum speed of the agent
   * @return true - if the agent requires more than one reasoning cycle, false otherwise.
   */
  boolean requiresMoreThanOneStep(int agent, int xDisp, int yDisp, int speed) {
    // A move of one tile in any direction, including diagonal, never needs more than one step. A
    // move of (3,4) has distance 5 and needs more than one step at speed 4.
    if (Math.abs(xDisp) <= 1 && Math.abs(yDisp) <= 1) {
      return false;
    }
    int distance = calculateDistance(xDisp, yDisp);
    return distance > speed;
  }

  /**
   * Process an agent's journey checks for obstacles along the way.
   * Returns an empty array if none along path;
   * or returns an array of size 1 {1} if the agent needs to break out of the journey;
   * or returns the unit step that marks the stop and break out of the journey.
   *
   * @param agent the agent ID who wants to move.
   * @param x     the displacement along the X.
   * @param y     the displacement along the Y.
   * @return array of integer
   * - (empty array) if none along path;
   * - (array of size = 1, contain a 1) if the agent needs to break out of the journey;
   * - (a unit step) the last safe unit step before the obstacle.
   */
  private Integer[] hasObstacleOnPath(int agent, int x, int y) {
    ArrayList<Integer[]> journeyAsUnitSteps = splitJourneyIntoUnitSteps(agent, x, y);
    boolean foundObstacle = false;
    int safeIndex = -1;
    int rollingX = this.agentsXPos[agent];
    int rollingY = this.agentsYPos[agent];
    for (int i = 0; i < journeyAsUnitSteps.size(); i++) {
      Integer[] entry = journeyAsUnitSteps.get(i);
      rollingX += entry[0];
      rollingY += entry[1];
      boolean hasObstacle = grid.hasItem(Map.GridItem.OBSTACLE.getCode(), rollingX, rollingY);
      boolean hasAgent = grid.hasItem(Map.GridItem.AGENT.getCode(), rollingX, rollingY);
      boolean isBase = grid.hasItem(Map.GridItem.BASE.getCode(), rollingX, rollingY);
      // Bases never block even when an agent stands on them, and neither does the mover's own
      // starting tile.
      boolean isMyLocation = this.agentsXPos[agent] == rollingX && this.agentsYPos[agent] == rollingY;
      if ((hasObstacle || hasAgent) && !isBase && !isMyLocation) {
        foundObstacle = true;
        // An obstacle on the first step leaves safeIndex at -1, which becomes the {1} result.
        safeIndex = i - 1;
        break;
      }
    }
    if (foundObstacle) {
      if (safeIndex == -1) {
        return new Integer[]{1};
      } else {
        return journeyAsUnitSteps.get(safeIndex);
      }
    } else {
      return new Integer[]{};
    }
  }

  /**
   * Executes tasks to be completed immediately after on an ending reasoning cycle.
   * i.e. :- charge inactive agents and update the view.
   */
  public void onReasoningCycleEnded() {
    // Idle billing runs before the summary and the end check, so both see this cycle's charges.
    billIdleAgents();
    if (view != null) {
      view.setGeneralMessage(getResourceSummary() + getAgentsSummary());
      view.refresh();
    }
    if (endOfScenarioDetected()) {
      System.out.println("....");
      view.endSim(
          endOfScenarioReason()
      );
    }
  }

  /**
   * Executes tasks to be completed immediately after starting a reasoning cycle.
   * i.e. :- clear scan regions from the map.
   */
  public void onReasoningCycleStarted() {
    clearScanRegionCache();
  }

  /**
   * Bills the energy for agents who didn't act in the current reasoning cycle
   * and resets the activity flags for the next cycle.
   * Energy never drops below zero.
   */
  private void billIdleAgents() {
    for (int i = 0; i < agentsEnergy.length; i++) {
      if (!actedInCurrentCycle[i]) {
        double energyLevel = this.agentsEnergy[i] - energyCostPerReasoningCycle;
        // Energy is clamped at zero rather than going negative.
        this.agentsEnergy[i] = energyLevel > 0 ? energyLevel : 0;
      }
      // Every flag is reset, whether or not the agent acted.
      actedInCurrentCycle[i] = false;
    }
  }

  public static void destroy() {
    // Only the instance is cleared. The static grid and view stay until the next construction
    // replaces them.
    instance = null;
  }

  /**
   * This method attempts to detect all obstacles within the scan range
   *
   * @param x     - Scanner's location x
   * @param y     y Scanner's location y
   * @param range range of the scanner
   * @return list of obstacles in the form of (x, y)
   */
  public ArrayList<Integer[]> getObstaclesInRegion(int x, int y, int range) {
    ArrayList<Integer[]> obstacles = new ArrayList<Integer[]>();
    for (int i = x - range; i <= x + range; i++) {
      int normalisedX = i < 0 ? grid.getWidth() + i : i >= grid.getWidth() ? i - grid.getWidth() : i;
      for (int j = y - range; j <= y + range; j++) {
        int normalisedY = j < 0 ? grid.getHeight() + j : j >= grid.getHeight() ? j - grid.getHeight() : j;
        if (grid.hasItem(Map.GridItem.OBSTACLE.getCode(), normalisedX, normalisedY)) {
          // The unwrapped coordinates are stored so they compare directly with the unwrapped i and
          // j that scanGrid passes to isObstructed.
          obstacles.add(new Integer[]{i, j});
        }
      }
    }
    return obstacles;
  }

  /**
   * This method checks if a location is within range or not
   *
   * @param x      - location's x
   * @param y      - location's y
   * @param cx     centre x
   * @param cy     - centre y
   * @param range -  the maximum allowed distance from the centre
   * @return true if within range
   */
  private boolean withinVisibleRange(int x, int y, int cx, int cy, int range) {
    int xDist = Math.abs(cx - x);
    int yDist = Math.abs(cy - y);
    double dist = Math.abs(Math.sqrt((xDist * xDist) + (yDist * yDist)));
    if (dist <= range) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * This method checks if the path from a scanner to a detected resource is obstructed or not
   *
   * @param x x-coordinate of the movable object
   * @param y y-coordinate of the movable object
   * @param cx x-coordinate of the static object
   * @param cy y-coordinate of the static object
   * @param obs list of obstacles within the region
   * @return boolean value
   */
  private boolean isObstructed(int x, int y, int cx, int cy, ArrayList<Integer[]> obs) {
    if (obs != null && obs.size() != 0) {
      for (Integer[] obstacle : obs) {
        if (cx == obstacle[0] && cy == obstacle[1]) {
          continue;
        } else {
          if (isBetweenPoints(x, y, cx, cy, obstacle[0], obstacle[1])) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * This method check if an intercept point lies within a specified range
   *
   * @param xStart x-coordinate of the movable object
   * @param yStart y-coordinate of the movable object
   * @param xStop x-coordinate of the static object
   * @param yStop y-coordinate of the static object
   * @param xCheck x-coordinate of the intercept
   * @param yCheck y-coordinate of the intercept
   * @return bool value
   */
  private boolean isBetweenPoints(int xStart, int yStart, int xStop, int yStop, int xCheck, int yCheck) {
    double distanceToEndpoint = calculateDistanceApart(xStart, yStart, xStop, yStop);
    double distanceToCheckpoint = calculateDistanceApart(xStart, yStart, xCheck, yCheck);
    // A point further from the start than the target cannot lie between them. Otherwise it must
    // share the target's direction on both axes and its gradient. With start (0,0) and stop (4,2),
    // the point (2,1) matches with gradient 0.5.
    if (distanceToCheckpoint > distanceToEndpoint) {
      return false;
    } else {
      boolean polarityMatch = (checkPolarity(xStart, xStop) == checkPolarity(xStart, xCheck)
          && checkPolarity(yStart, yStop) == checkPolarity(yStart, yCheck));
      return (calculateGradient(xStart, yStart, xCheck, yCheck) == calculateGradient(xStart, yStart, xStop, yStop) && polarityMatch);
    }
  }

  /**
   * @param xDisp - displacement along x-axis
   * @param yDisp - displacement along Y-axis
   * @return integer value
   */
  private int calculateDistance(int xDisp, int yDisp) {
    // The result is rounded up, so (1,2) gives ceil(2.236) = 3.
    return (int) Math.ceil(Math.sqrt((xDisp * xDisp) + (yDisp * yDisp)));
  }

  /**
   * @param start starting point
   * @param end end point
   * @return bool value on the direction
   */
  private boolean checkPolarity(int start, int end) {
    return (end - start) > 0;
  }

  /**
   * @param xStart x-coordinate of the mobile object
   * @param yStart y-coordinate of the mobile object
   * @param xStop x-coordinate of the static object
   * @param yStop y-coordinate of the static object
   * @return double value
   */
  private double calculateGradient(int xStart, int yStart, int xStop, int yStop) {
    // When x is unchanged the division yields an infinity, or NaN when both differences are zero.
    // NaN never compares equal, so a zero-length segment never matches a gradient.
    return ((double) (yStop - yStart)) / (xStop - xStart);
  }

  /**
   * @param x1 x-coordinate of a mobile object
   * @param y1 y-coordinate of a mobile object
   * @param x2 x-coordinate of a static object
   * @param y2 y-coordinate of a static object
   * @return double value
   */
  private double calculateDistanceApart(int x1, int y1, int x2, int y2) {
    double xDiff = x2 - x1;
    double yDiff = y2 - y1;
    return Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
  }

  /**
   * Clears scan data created for current cycle and resets scan regions for all droid agents.
   */
  private void clearScanRegionCache() {
    for (int i = 0; i < this.scanLocationX.length; i++) {
      try {
        grid.removeItem(Map.GridItem.SCAN_REGION.getCode(), this.scanLocationX[i], this.scanLocationY[i]);
      } catch (Exception ignore) {
      }
    }
    // Fresh zeroed arrays make the next clear also target (0,0) for agents that did not scan. The
    // empty catch absorbs any failed removal.
    this.scanLocationX = new int[this.agentsNames.length];
    this.scanLocationY = new int[this.agentsNames.length];
  }

  /**
   * Detects if all agents have depleted their energy resources or all the resources on the map have been collected.
   *
   * @return boolean value - true if one of the conditions are met, otherwise false.
   */
  public boolean endOfScenarioDetected() {
    boolean allOutOfEnergy = true;

    for (int i = 0; i < this.agentsEnergy.length; i++) {
      // This requires exactly 0. billIdleAgents floors energy at 0, which lets idle agents reach
      // this state.
      allOutOfEnergy = allOutOfEnergy && (this.agentsEnergy[i] == 0);
    }

    // Checked first: once all is deposited the reason stays, though idling drains the rovers later.
    // Deposits are compared with the initial totals across both types combined, not per type.
    if ((this.resourceCount[0] + this.resourceCount[1]) >= (this.resourceCount[2] + this.resourceCount[3])) {
      terminationReason = "All resources collected";
      return true;
    }

    if (allOutOfEnergy) {
      terminationReason = "All agents are out of energy";
      return true;
    }

    return false;
  }

  /**
   * Deconstructs an agents journey into multiple unit steps,i.e:
   * distances traveled under the maximum allowable distance per time unit as {@link Integer[]}.
   * The format of the splits contains the following information;
   * - {Actual Distance travelled along the X axis - for the current time unit, Actual Distance travelled along the Y axis - for the current time unit,
   * Rolling total distance travelled along the X axis, Rolling total distance travelled along the Y axis,
   * Remaining distance to be travelled along the X axis, Remaining distance to be travelled along the Y axis,
   * agent's current x position, agent's current y position, agent's x displacement, agent's y displacement
   * }
   *
   * @param agId the agent ID who wants to move.
   * @param x    the displacement of the agent along the X axis.
   * @param y    the displacement of the agent along the Y axis.
   * @return the deconstructed journey as {@link Integer[]} of unit steps as {@code ArrayList<Integer[]>}.
   */
  public ArrayList<Integer[]> splitJourneyIntoUnitSteps(int agId, int x, int y) {
    ArrayList<Integer[]> journeySteps = new ArrayList<Integer[]>();
    // A zero displacement yields a single all-zero step.
    if (x == 0 && y == 0) {
      journeySteps.add(
          new Integer[]{
              0, 0,
              0, 0,
              0, 0,
              this.agentsXPos[agId], this.agentsYPos[agId],
              x, y
          }
      );
      return journeySteps;
    }
    // With one tile per step, straight moves get one entry per tile and spillOff is always 0.
    int maxDistPerUnitTime = 1;
    int xDiff = Math.abs(x);
    int yDiff = Math.abs(y);

    if (x == 0 || y == 0) {
      boolean xVaries = x != 0;
      // For x=-3 this gives three steps of -1, with travelled 0, -1, -2 and left -3, -2, -1.
      int multiplier = (xVaries && x < 0) || (!xVaries && y < 0) ? -1 : 1;
      int distApart = xVaries ? xDiff : yDiff;
      int spillOff = distApart % maxDistPerUnitTime;

      int stepsRequired = (int) Math.ceil((double) distApart / maxDistPerUnitTime);
      int axisSum = 0;
      for (int step = 0; step < stepsRequired; step++) {
        int jump = maxDistPerUnitTime;
        if (step == (stepsRequired - 1) && spillOff != 0) {
          jump = spillOff;
        }
        int[] currentLocation = xVaries ? new int[]{jump * multiplier, 0} : new int[]{0, jump * multiplier};
        int[] distanceTravelled = xVaries ? new int[]{axisSum * multiplier, 0} : new int[]{0, axisSum * multiplier};
        int[] distanceLeft = xVaries ? new int[]{(distApart - axisSum) * multiplier, 0} : new int[]{0, (distApart - axisSum) * multiplier};
        journeySteps.add(
            new Integer[]{
                currentLocation[0], currentLocation[1],
                distanceTravelled[0], distanceTravelled[1],
                distanceLeft[0], distanceLeft[1],
                this.agentsXPos[agId], this.agentsYPos[agId],
                x, y
            }
        );
        axisSum += Math.abs(jump);
      }

      return journeySteps;
    } else {
      int xMult = x < 0 ? -1 : 1;
      int yMult = y < 0 ? -1 : 1;

      // For diagonal moves each step is the ceiling of cos and sin of the path angle, so both axes
      // advance by 1 until one axis is done. For a displacement of (3,1) the steps are (1,1),
      // (1,0), (1,0), and the fourth iteration stops early.
      double distApart = Math.ceil(Math.sqrt((xDiff * xDiff) + (yDiff * yDiff)));
      if (maxDistPerUnitTime > distApart) {
        maxDistPerUnitTime = (int) Math.ceil(distApart);
      }
      int stepsRequired = (int) Math.ceil(distApart / maxDistPerUnitTime);
      double theta = Math.atan((float) yDiff / xDiff);

      int xSum = 0;
      int ySum = 0;

      for (int i = 0; i < stepsRequired; i++) {
        if (xSum == xDiff && ySum == yDiff) {
          break;
        } else {
          int xDisp = (int) Math.ceil((maxDistPerUnitTime * Math.cos(theta)));
          int yDisp = (int) Math.ceil((maxDistPerUnitTime * Math.sin(theta)));

          if (xSum >= xDiff) {
            xDisp = 0;
          }
          if (ySum >= yDiff) {
            yDisp = 0;
          }

          if ((xDisp + yDisp) == 0) {
            return journeySteps;
          }

          // The final allowed step takes whatever remains on each axis.
          if (i == (stepsRequired - 1)) {
            xDisp = xDiff - xSum;
            yDisp = yDiff - ySum;
          }

          // This trims x so the rolling sum never overshoots the target.
          if (xSum + xDisp > xDiff) {
            xDisp = xDisp - (xSum + xDisp - xDiff);
          }

          if (ySum + yDisp > yDiff) {
            xDisp = xDisp - (xSum + xDisp - xDiff);
            yDisp = yDisp - (ySum + yDisp - yDiff);
          }

          int[] currentLocation = new int[]{xDisp * xMult, yDisp * yMult};
          journeySteps.add(
              new Integer[]{
                  currentLocation[0], currentLocation[1],
                  xSum * xMult, ySum * yMult,
                  (xDiff - xSum) * xMult, (yDiff - ySum) * yMult,
                  this.agentsXPos[agId], this.agentsYPos[agId],
                  x, y
              }
          );
          xSum = xSum + Math.abs(currentLocation[0]);
          ySum = ySum + Math.abs(currentLocation[1]);
        }
      }
    }
    return journeySteps;
  }

  /**
   * There is no bounds check here, so an invalid ID throws ArrayIndexOutOfBoundsException.
   */
  public int getMaxScanRange(int agent) {
    return this.agentsMaxScanRange[agent];
  }

  public int getMaxCapacity(int agent) {
    return this.agentsMaxCapacity[agent];
  }

  public String getResPref(int agent) {
    return this.agentsResourceConfig[agent];
  }

  public double getEnergy(int agent) {
    return this.agentsEnergy[agent];
  }

  public int[] getSize() {
    return new int[]{
        grid.getWidth(),
        grid.getHeight()
    };
  }

  private String getAgentsSummary() {
    StringBuilder summary = new StringBuilder("Agent Summary:-\n");
    for (int i = 0; i < this.agentsNames.length; i++) {
      summary.append("  " + this.agentsNames[i] + ":\n");
      // "#.##" prints at most two decimals and drops trailing zeros, so 3.0 shows as "3".
      summary.append("   energy: " + new DecimalFormat("#.##").format(this.agentsEnergy[i]) + "\n");
      // The payload line appears only while the agent is carrying something.
      if (this.agentsPayloadCount[i] > 0) {
        summary.append("   payload: " + this.agentsPayloadCount[i] + " " + this.agentsResourceConfig[i]);
      }
      summary.append("\n");
    }
    return summary.toString();
  }

  private String getResourceSummary() {
    StringBuilder summary = new StringBuilder("Deposited Resources:-\n");
    summary.append("Diamond: " + this.resourceCount[0] + " of " + this.resourceCount[2] + "\n");
    summary.append("Gold:    " + this.resourceCount[1] + " of " + this.resourceCount[3] + "\n");
    summary.append("\n");
    return summary.toString();
  }

  public String endOfScenarioReason() {
    return terminationReason;
  }
}
