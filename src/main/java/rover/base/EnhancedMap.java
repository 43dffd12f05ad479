package rover.base;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class used to define and represent an enhanced map.
 */
public class EnhancedMap {

    /**
     * The default ID. Not used ATM.
     */
    private static final String ID_KEY = "id";

    /**
     * The agent definition key.
     */
    private static final String AGENTS_KEY = "agents";

    /**
     * The agent can scan Agent key.
     */
    public static final String AGENTS_CAN_SCAN_AGENT_KEY = "can_scan_agent";

    /**
     * The agent can scan base key.
     */
    public static final String AGENTS_CAN_SCAN_BASE_KEY = "can_scan_base";

    /**
     * The agent can scan diamond key.
     */
    public static final String AGENTS_CAN_SCAN_DIAMOND_KEY = "can_scan_diamond";

    /**
     * The agent can scan gold key.
     */
    public static final String AGENTS_CAN_SCAN_GOLD_KEY = "can_scan_gold";

    /**
     * The agent can scan obstacle key.
     */
    public static final String AGENTS_CAN_SCAN_OBSTACLE_KEY = "can_scan_obstacle";

    /**
     * The energy key for agents.
     */
    public static final String AGENTS_ENERGY_KEY = "energy";

    /**
     * The max count of agents key.
     */
    public static final String AGENTS_MAX_COUNT_KEY = "max_agent_count";

    /**
     * The world key.
     */
    public static final String WORLD_KEY = "world";

    /**
     * The key for configurable points.
     */
    public static final String WORLD_CONF_POINTS_KEY = "configurable_points";

    /**
     * The key of full screen definition.
     */
    public static final String WORLD_FULL_SCREEN_KEY = "fullscreen";

    /**
     * The key of maze map definition.
     */
    public static final String WORLD_IS_MAZE_KEY = "maze";

    /**
     * The key of the world size.
     */
    public static final String WORLD_SIZE_KEY = "size";

    /**
     * The key of whether the world wrap.
     */
    public static final String WORLD_WRAPS_KEY = "wrap";

    /**
     * The key of the artefact definition.
     */
    public static final String ARTEFACT_KEY = "artefacts";

    /**
     * The key of dynamic layout definition.
     */
    public static final String ARTEFACT_DYNAMIC_KEY = "dynamic";

    /**
     * The key of enforced placement of dynamic layout definition.
     */
    public static final String ARTEFACT_DYNAMIC_ENFORCE_KEY = "enforce";

    /**
     * The key of resource stack.
     */
    public static final String ARTEFACT_DYNAMIC_RESOURCE_KEY = "rs_count";

    /**
     * The key of resource density.
     */
    public static final String ARTEFACT_DYNAMIC_DENSITY_KEY = "rs_density";

    /**
     * The key of resource type.
     */
    public static final String ARTEFACT_DYNAMIC_TYPE_KEY = "rs_type";

    /**
     * The key of obstacle density.
     */
    public static final String ARTEFACT_DYNAMIC_OBSTACLE_KEY = "ob_density";


    /**
     * The key of the base.
     */
    public static final String ARTEFACT_BASE_KEY = "base";


    /**
     * The key of diamond.
     */
    public static final String ARTEFACT_DIAMOND_KEY = "diamond";


    /**
     * The key of gold.
     */
    public static final String ARTEFACT_GOLD_KEY = "gold";


    /**
     * The key of obstacle.
     */
    public static final String ARTEFACT_OBSTACLE_KEY = "obstacle";

    /**
     * The energy costing key.
     */
    public static final String COSTING_KEY = "costing";

    /**
     * The key of energy cost for the collect action.
     */
    public static final String COSTING_COLLECT_KEY = "collect";


    /**
     * The key of collect action cost adjustment following healthy bands.
     */
    public static final String COSTING_COLLECT_ADJUSTMENT_KEY = "collect_adjustment";


    /**
     * The key of energy cost for the deposit action.
     */
    public static final String COSTING_DEPOSIT_KEY = "deposit";


    /**
     * The key of deposit action cost adjustment following healthy bands.
     */
    public static final String COSTING_DEPOSIT_ADJUSTMENT_KEY = "deposit_adjustment";


    /**
     * The key of energy cost for the idle action.
     */
    public static final String COSTING_IDLE_KEY = "idle";


    /**
     * The key of energy cost for the move action.
     */
    public static final String COSTING_MOVE_KEY = "move";


    /**
     * The key of move action cost adjustment following healthy bands.
     */
    public static final String COSTING_MOVE_ADJUSTMENT_KEY = "move_adjustment";


    /**
     * The key of energy cost for the scan action.
     */
    public static final String COSTING_SCAN_KEY = "scan";


    /**
     * The key of scan action cost adjustment following healthy bands.
     */
    public static final String COSTING_SCAN_ADJUSTMENT_KEY = "scan_adjustment";

    /**
     * The json object representing the enhanced map read from the scenario file.
     */
    private JSONObject scenarioDefinition = null;

    /**
     * The config generated from the scenario file.
     */
    private EnhancedConfig config = null;


    /**
     * The enhanced scenario file name.
     */
    private String scenarioFile = "scenario.json";


    /**
     * Constructor.
     * @param path The scenario file path.
     * @throws Exception Map creation exception.
     */
    public EnhancedMap(String path) throws Exception {
        // The path is read and parsed first. It is then also passed on as the scenario name, which
        // becomes the config's scenario ID.
        this(readFile(path), path);
    }

    /**
     * Constructor.
     * @param map The JSON object inferred from the given scenario file.
     * @param scenarioName The scenario name.
     * @throws Exception Map creation exception.
     */
    public EnhancedMap(JSONObject map, String scenarioName) throws  Exception{
        this.scenarioFile = scenarioName;
        if (map == null){
            throw new Exception("Could not read the scenario file.\nEnsure the provided path is correct.");
        }
        this.scenarioDefinition = map;

        // validate the map here.
        String validationComments = this.validateMap();
        // Any non-null validation message aborts construction with an exception.
        if (validationComments != null){
            throw new Exception("Invalid scenario definition: " + validationComments);
        }
    }

    /**
     * Read the raw json file from the given path.
     * @param path The scenario file path.
     * @return The JSONObject parsed from the file content.
     * @throws Exception The file reading exception or JSON object parsing exception.
     */
    private static JSONObject readFile(String path) throws Exception {

        // Line breaks are dropped when joining lines. For well-formed JSON they are only
        // whitespace between tokens, so parsing gives the same object.
        BufferedReader fileReader = new BufferedReader(new FileReader(path));
        StringBuilder jsonContent = new StringBuilder();

        String line;
        while((line = fileReader.readLine()) != null){
            jsonContent.append(line);
        }
        fileReader.close();

        return new JSONObject(jsonContent.toString());
    }

    /**
     * Fill the missing property message.
     * @param object The type of the object that missing the property.
     * @param prop The missing property.
     * @return The constructed missing property message.
     */
    private String reportMissingProperty(String object, String prop){
        // The leading tab lets several messages be listed under one heading.
        return "\t" + object + " object missing " + prop + " property";
    }

    /**
     * Perform map validation.
     * @return Nullable validation message.
     */
    private String validateMap(){
        return null;
    }

    /**
     * Get the configuration generated from the enhanced map.
     * @return The configuration generated from the enhanced map.
     */
    public EnhancedConfig getConfig(){
        return this.config;
    }

    /**
     * Get the maximum agent count from the enhanced map.
     * @return The maximum agent count from the enhanced map.
     */
    public int getMaxAgCount(){
        // Throws JSONException if the agents object or its max_agent_count is missing or not an
        // int.
        return this.scenarioDefinition.getJSONObject(AGENTS_KEY).getInt(AGENTS_MAX_COUNT_KEY);
    }

    /**
     * Compute the initial energy for each agent.
     * @param energyBand Energy band.
     * @return The initial energy value for each agent.
     */
    private double calculateEnergy(String energyBand){
        // Customized band defined energy is not implemented yet.
        return 10000;
    }

    /**
     * Build the defined grid world and the configuration from this enhanced map.
     * @return The built grid world.
     */
    public Grid toGrid(){
        // A fresh config is built on every call. getConfig returns null until toGrid has run.
        this.config = new EnhancedConfig();
        this.config.setScenarioId(this.scenarioFile);

        double startEnergy = 0;

        // First, generate the config
        // step 1, do the agents first.
        JSONObject agentsDefinition = this.scenarioDefinition.getJSONObject(AGENTS_KEY);

        // Every can_scan flag is required, because getBoolean throws if it is missing. Names are
        // added in a fixed order: agent, base, diamond, gold, obstacle.
        ArrayList<String> scannableArtefacts = new ArrayList<>();
        if (agentsDefinition.getBoolean(AGENTS_CAN_SCAN_AGENT_KEY)){
            scannableArtefacts.add(Map.GridItem.AGENT.getName());
        }
        if (agentsDefinition.getBoolean(AGENTS_CAN_SCAN_BASE_KEY)){
            scannableArtefacts.add(Map.GridItem.BASE.getName());
        }
        if (agentsDefinition.getBoolean(AGENTS_CAN_SCAN_DIAMOND_KEY)){
            scannableArtefacts.add(Map.GridItem.DIAMOND.getName());
        }
        if (agentsDefinition.getBoolean(AGENTS_CAN_SCAN_GOLD_KEY)){
            scannableArtefacts.add(Map.GridItem.GOLD.getName());
        }
        if (agentsDefinition.getBoolean(AGENTS_CAN_SCAN_OBSTACLE_KEY)){
            scannableArtefacts.add(Map.GridItem.OBSTACLE.getName());
        }
        String[] scannableArtefactArray = new String[scannableArtefacts.size()];
        for (int i = 0; i< scannableArtefacts.size(); i++){
            scannableArtefactArray[i] = scannableArtefacts.get(i);
        }
        this.config.setScannableArtefacts(scannableArtefactArray);

        // calculate the initial energy for agent first.
        String eBand = agentsDefinition.getString(AGENTS_ENERGY_KEY);
        // Band names match case-insensitively. The value -1 marks text that is not a known band.
        double energyBandFactor = eBand.equalsIgnoreCase("Extremely High") ? 2 :
                eBand.equalsIgnoreCase("Very High") ? 1.5 :
                        eBand.equalsIgnoreCase("High") ? 1.2 : eBand.equalsIgnoreCase("Medium") ? 1.0 :
                                eBand.equalsIgnoreCase("Low") ? .8 : eBand.equalsIgnoreCase("Very Low") ? .6 :
                                        eBand.equalsIgnoreCase("Extremely Low") ? .5 : - 1;
        // An unknown band must be an integer string such as "4000", otherwise
        // NumberFormatException ends toGrid.
        if (energyBandFactor == -1){
            // band not found, then try to parse the string to an integer.
            startEnergy = Integer.parseInt(eBand);
        }else{
            // A named band scales the start energy of 2500, e.g. "High" gives 1.2 * 2500 = 3000.
            startEnergy = 2500 * energyBandFactor;
        }

        // Step 2, do the world part.
        JSONObject worldDefinition = this.scenarioDefinition.getJSONObject(WORLD_KEY);

        // All four world keys are required.
        this.config.setConfigurablePoints(worldDefinition.getInt(WORLD_CONF_POINTS_KEY));
        this.config.setLaunchInFullScreen(worldDefinition.getBoolean(WORLD_FULL_SCREEN_KEY));
        this.config.setIsMapMazeMode(worldDefinition.getBoolean(WORLD_IS_MAZE_KEY));
        this.config.setWorldWrap(worldDefinition.getBoolean(WORLD_WRAPS_KEY));


        // and then, let's create the grid world.
        int gridSize = worldDefinition.getInt(WORLD_SIZE_KEY);
        // The grid is square, gridSize by gridSize.
        Grid grid = new Grid(gridSize);

        // Step 3, let's handle the artefacts.
        int dcount = 0;
        int gcount = 0;

        JSONObject artefactDefinition = this.scenarioDefinition.getJSONObject(ARTEFACT_KEY);

        JSONObject dynamicArtefactDefinition = artefactDefinition.getJSONObject(ARTEFACT_DYNAMIC_KEY);
        if (dynamicArtefactDefinition.getBoolean(ARTEFACT_DYNAMIC_ENFORCE_KEY)){
            // dynamic artefact layouts are enforced. Now let's generate dynamic maps.
            // step 1 - obstacle
            String obstacleBand = dynamicArtefactDefinition.getString(ARTEFACT_DYNAMIC_OBSTACLE_KEY);
            // Coverage is a percentage of cells. Any text other than these bands must be an
            // integer percentage.
            int obsCoverage = obstacleBand.equalsIgnoreCase("none") ? 0 :
                    obstacleBand.equalsIgnoreCase("very_sparse") ? 3 :
                            obstacleBand.equalsIgnoreCase("sparse") ? 6 :
                                    obstacleBand.equalsIgnoreCase("medium") ? 10 :
                                            obstacleBand.equalsIgnoreCase("high") ? 14 :
                                                    Integer.parseInt(obstacleBand);
            // calculate the obstacle number.
            int obsCount = (int)(obsCoverage * 0.01 * gridSize * gridSize);
            // The obstacle count is truncated, e.g. medium (10) on a size-20 grid gives (int)(10 *
            // 0.01 * 400) = 40.
            int[][] obPos = Map.generateObstacles(obsCount, grid, gridSize);

            for (int[] obInstPos : obPos) {
                grid.addItem(Map.GridItem.OBSTACLE.getCode(), obInstPos[0], obInstPos[1], 1);
            }

            // step 2 - resources
            JSONArray types = dynamicArtefactDefinition.getJSONArray(ARTEFACT_DYNAMIC_TYPE_KEY);

            // Obstacles are placed before resources so that placeResources can skip obstacle
            // cells. The base comes after both and uses isFree.
            placeResources(grid, types,
                    dynamicArtefactDefinition.getInt(ARTEFACT_DYNAMIC_DENSITY_KEY),
                    dynamicArtefactDefinition.getInt(ARTEFACT_DYNAMIC_RESOURCE_KEY));

            // step 3 - base
            boolean basePlaced = false;
            // Coordinates fall in [2, gridSize - 3], keeping two cells clear of every edge.
            // gridSize must exceed 4, because nextInt needs a positive bound. Drawing repeats
            // until a free cell is found.
            while (!basePlaced){
                int baseX = 2 + (new Random().nextInt(gridSize -4));
                int baseY = 2 + (new Random().nextInt(gridSize -4));
                if (grid.isFree(baseX, baseY)){
                    grid.addItem(Map.GridItem.BASE.getCode(), baseX, baseY, 1);
                    // All agents start on the base cell, and the count comes from max_agent_count.
                    int maxAgCount = this.getMaxAgCount();
                    // placing agents.
                    int[][] agLocs = new int[maxAgCount][2];
                    for (int i = 0; i < maxAgCount; i++) {
                        agLocs[i] = new int[]{baseX, baseY};
                    }
                    // The agents go in as a single grid item whose count is the number of agents.
                    grid.addItem(Map.GridItem.AGENT.getCode(), baseX, baseY, maxAgCount);
                    this.config.setAgLocs(agLocs);
                    basePlaced = true;
                }
            }
        }else{
            // dynamic placement disabled, then read the artefact definition.
            Iterator<String> artefactLocations = artefactDefinition.keys();
            // Each key other than "dynamic" names a cell as "x_y", e.g. "3_7" gives x = 3, y = 7.
            while (artefactLocations.hasNext()){
                String artefactLocation = artefactLocations.next();
                if (artefactLocation.equalsIgnoreCase(ARTEFACT_DYNAMIC_KEY)){
                    continue;
                }

                // extract the x and y position here.
                String[] indices = artefactLocation.split("_");
                // A key without an underscore, or with non-numeric parts, throws here.
                int xPos = Integer.parseInt(indices[0]);
                int yPos = Integer.parseInt(indices[1]);

                // obtain the specs.
                JSONObject locationSpecification = artefactDefinition.getJSONObject(artefactLocation);
                // base first.
                if (locationSpecification.getInt(ARTEFACT_BASE_KEY) > 0){
                    // this location is the base.
                    grid.addItem(Map.GridItem.BASE.getCode(), xPos, yPos, 1);
                    // increase the agent count as well.
                    // placing agents.
                    int maxAgCount = this.getMaxAgCount();
                    // Each base entry replaces the agent locations set by any earlier one.
                    int[][] agLocs = new int[maxAgCount][2];
                    for (int i = 0; i < maxAgCount; i++) {
                        agLocs[i] = new int[]{xPos, yPos};
                    }
                    grid.addItem(Map.GridItem.AGENT.getCode(), xPos, yPos, maxAgCount);
                    this.config.setAgLocs(agLocs);
                }

                // resources
                int diamondCountAtLocation = locationSpecification.getInt(ARTEFACT_DIAMOND_KEY);
                int goldCountAtLocation = locationSpecification.getInt(ARTEFACT_GOLD_KEY);
                int obstacleCountAtLocation = locationSpecification.getInt(ARTEFACT_OBSTACLE_KEY);

                if (diamondCountAtLocation > 0){
                    grid.addItem(Map.GridItem.DIAMOND.getCode(), xPos, yPos, diamondCountAtLocation);
                    // This counts cells holding diamonds, not units. A cell with diamond 5 adds 1.
                    dcount++;
                }

                if (goldCountAtLocation > 0){
                    grid.addItem(Map.GridItem.GOLD.getCode(), xPos, yPos, goldCountAtLocation);
                    gcount++;
                }

                if (obstacleCountAtLocation > 0){
                    // Any positive obstacle count places exactly one obstacle.
                    grid.addItem(Map.GridItem.OBSTACLE.getCode(), xPos, yPos, 1);
                }
            }

            // The order is {diamond, gold}. In the dynamic branch this value is set by
            // placeResources instead.
            this.config.setRsCount(new int[]{dcount, gcount});
        }

        // Finally, the energy costing definitions.
        JSONObject costing = this.scenarioDefinition.getJSONObject(COSTING_KEY);
        // All costing keys are required.
        this.config.setIdleCost(costing.getDouble(COSTING_IDLE_KEY));
        // The order is collect, deposit, move, scan, and the adjustments below use the same order.
        this.config.setBaseEnergy(new double[]{
                costing.getDouble(COSTING_COLLECT_KEY),
                costing.getDouble(COSTING_DEPOSIT_KEY),
                costing.getDouble(COSTING_MOVE_KEY),
                costing.getDouble(COSTING_SCAN_KEY)
        });

        this.config.setEnergyAdjustments(new double[]{costing.getDouble(COSTING_COLLECT_ADJUSTMENT_KEY),
                costing.getDouble(COSTING_DEPOSIT_ADJUSTMENT_KEY),
                costing.getDouble(COSTING_MOVE_ADJUSTMENT_KEY),
                costing.getDouble(COSTING_SCAN_ADJUSTMENT_KEY)});

        this.config.setStartEnergy(startEnergy);

        return grid;
    }

    /**
     * a private method to place resources for {@link #toGrid()}
     * @param gridObj The grid object that the resources will be placed in.
     * @param types The types of resources that will be placed.
     * @param rsDist The required resource distribution.
     * @param rsCount The required units of resources that will be spotted at location.
     */
    private void placeResources(Grid gridObj,
                               JSONArray types,
                               int rsDist,
                               int rsCount){
        // The width serves for both axes because the grid is square.
        int gridWidth = gridObj.getWidth();
        int firstTypeDraws = 0;

        int dCount = 0;
        int gCount = 0;

        // i-- repeats a draw that hit an agent, base or obstacle, so rsDist cells are filled.
        // Cells already holding a resource are not checked, so one cell can be chosen twice.
        for (int i = 0; i < rsDist; i++) {
            int posX = 2 + (new Random().nextInt(gridWidth - 4));
            int posY = 2 + (new Random().nextInt(gridWidth - 4));
            if (gridObj.hasItem(Map.GridItem.AGENT.getCode(), posX, posY) ||
                    gridObj.hasItem(Map.GridItem.BASE.getCode(), posX, posY) ||
                    gridObj.hasItem(Map.GridItem.OBSTACLE.getCode(), posX, posY)){
                // position is being taken.
                i--;
                continue;
            }

            // types must be non-empty, because nextInt(0) throws.
            int typeIndex = new Random().nextInt(types.length());

            String type = types.getString(typeIndex);
            // This counts draws of the first listed type.
            if (typeIndex == 0){
                firstTypeDraws++;
            }

            // On the last draw, if first-type draws (including this one) reach rsDist - 2 and this
            // draw is also first type, it is switched to the last listed type. With rsDist 5 the
            // threshold is 3. A one-entry list stays unchanged.
            if (i == rsDist - 1){
                // the last one, let's check the firstTypeDraws.
                if (firstTypeDraws >= rsDist - 2){
                    // which means the last few ones are filled with diamonds
                    // just allocate the last one as gold.
                    if (typeIndex == 0){
                        // the last one obtained diamond.
                        typeIndex = types.length() - 1;
                        type = types.getString(typeIndex);
                    }
                }
            }

            // Any type that is not gold is added to the diamond total.
            if (Map.GridItem.fromString(type).getCode() == Map.GridItem.GOLD.getCode()){
                gCount += rsCount;
            }else {
                dCount += rsCount;
            }

            // Each draw puts rsCount units on its cell. For example, rsDist 4 and rsCount 3 with
            // one gold draw gives totals {9, 3}.
            gridObj.addItem(Map.GridItem.fromString(type).getCode(), posX, posY, rsCount);
        }

        // This replaces any resource count already in the config.
        this.config.setRsCount(new int[]{dCount, gCount});
    }

}
