package rover.base;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * handles parsing of map's for the Mars roving problem.
 * 
 * 
 * 
 */
public class Map {

	// JSON keys
	private static final String ID_KEY = "id", AGENTS_KEY = "agents",
			DISPLAY_KEY = "display", ENERGY_KEY = "energy", GRID_KEY = "grid",
			OBSTACLES_KEY = "obstacles", RESOURCES_KEY = "resources",
			SCENARIOS_KEY = "scenarios", ADJUSTMENT_KEY = "adjustments",
			BAND_KEY = "band", BASELINE_KEY = "baseline",
			COUNT_KEY = "count", DEPOSITS_KEY = "deposits",
			HEIGHT_KEY = "height", IDLE_KEY = "idle_cost",
			PLACEMENT_KEY = "placement", TYPE_KEY = "type",
			WIDTH_KEY = "width", X_KEY = "x", Y_KEY = "y";

	// grid item types
	public enum GridItem {

		// enum values
		AGENT("Agent", 32), BASE("Base", 8), DIAMOND("Diamond", 4), GOLD("Gold",
				2), SCAN_REGION("Scan Region", 16), OBSTACLE("Obstacle", 64), UNDEFINED(
				"Null", -1);

		// fields
		private final int code;
		private final String name;

		// getters
		public int getCode() {
			return this.code;
		}

		public String getName() {
			return this.name;
		}

		// for obtaining a grid item from a string value.
		public static GridItem fromString(String strRep) {

			// agent.
			if (strRep.equalsIgnoreCase("agent"))
				return AGENT;

			// base.
			if (strRep.equalsIgnoreCase("base"))
				return BASE;

			// diamond.
			if (strRep.equalsIgnoreCase("diamond"))
				return DIAMOND;

			// gold.
			if (strRep.equalsIgnoreCase("gold"))
				return GOLD;

			// scan region.
			if (strRep.equalsIgnoreCase("scan region"))
				return SCAN_REGION;

			// obstacle.
			if (strRep.equalsIgnoreCase("obstacle"))
				return OBSTACLE;

			// return undefined.
			return UNDEFINED;
		}

		// for obtaining a grid item from an int value.
		public static GridItem fromCode(int code) {

			// handle each case.
			switch (code) {

			// gold.
			case 2:
				// Codes are distinct powers of two, so each maps back to one item. Any other
				// value, including -1, gives UNDEFINED.
				return GOLD;

			// diamond.
			case 4:
				return DIAMOND;

			// base.
			case 8:
				return BASE;

			// scan region.
			case 16:
				return SCAN_REGION;

			// agent.
			case 32:
				return AGENT;

			// obstacle.
			case 64:
				return OBSTACLE;

			// default case.
			default:
				return UNDEFINED;
			}
		}

		// constructor.
		private GridItem(String name, int code) {
			this.name = name;
			this.code = code;
		}
	}

	// fields.
	private JSONObject mapScenario = null;
	private Config config = null;
	private final String sId;
	private boolean isDynamic = false;
	/**
	 * Only toDynamicGrid sets this, so a dynamic map reports 0 agents until that has run.
	 */
	private int dynamicAgCount = 0;

	// constructor.
	public Map(String mapFile, String scenarioId) throws Exception {

		// set vars.
		this(readFile(mapFile), scenarioId);
	}

	// the file reader.
	private static JSONObject readFile(String fPath) throws Exception {

		// read in current configuration.
		BufferedReader fileReader = new BufferedReader(new FileReader(fPath));
		StringBuilder jsonContent = new StringBuilder();
		String line;
		// Line breaks are dropped, and the JSON parser reads them as whitespace.
		while ((line = fileReader.readLine()) != null) {

			// append line.
			jsonContent.append(line);
		}

		// close reader.
		fileReader.close();

		// convert to JSONObject.
		return new JSONObject(jsonContent.toString());

	}

	// constructor from parsed JSON.
	public Map(JSONObject scenarios, String scenarioId) throws Exception {

		// set vars.
		this.sId = scenarioId;

		// look for the scenario.
		JSONArray definedScenarios = scenarios.getJSONArray(SCENARIOS_KEY);
		// The first scenario whose id matches, ignoring case, is used.
		for (int i = 0; i < definedScenarios.length(); i++) {

			// retrieve obj.
			JSONObject definedScenario = definedScenarios.getJSONObject(i);
			String id = definedScenario.getString(ID_KEY);
			if (id.equalsIgnoreCase(scenarioId)) {
				mapScenario = definedScenario;
				break;
			}
		}

		// check if scenario could be found.
		if (mapScenario == null)
			throw new Exception("Could not find the scenario: " + scenarioId);

		// check for errors in the new map schema.
		String validationComments = runFieldValidation();
		// Null means every required property was present.
		if (validationComments != null)
			throw new Exception("Invalid scenario definition: "
					+ validationComments);
	}

	// report missing property.
	private String reportMissingProperty(String object, String prop) {
		// Entries get a leading tab but no separator, so several reports run together in one
		// string.
		return "\t" + object + " object missing " + prop + " property";
	}

	// run validation for dynamic.
	private String runDynamicFieldValidation() {
		// Dynamic scenarios skip all field checks. The flag sends toGrid and getMaxAgCount down
		// the dynamic path.
		isDynamic = true;
		return null;
	}

	// run field validation.
	private String runFieldValidation() {

		// comments.
		StringBuilder comments = new StringBuilder();

		// validate dynamic map.
		if (mapScenario.has("dynamic_setup"))
			return runDynamicFieldValidation();

		// step 1: read to determine if all json fields exist.
		String[] objects = { AGENTS_KEY, ENERGY_KEY, GRID_KEY, OBSTACLES_KEY,
				RESOURCES_KEY }, fieldsToCheck[] = {
				{ COUNT_KEY, PLACEMENT_KEY },
				{ ADJUSTMENT_KEY, BAND_KEY, BASELINE_KEY, IDLE_KEY },
				{ HEIGHT_KEY, WIDTH_KEY }, { BAND_KEY, PLACEMENT_KEY },
				{ COUNT_KEY, DEPOSITS_KEY, TYPE_KEY, PLACEMENT_KEY } };
		// objects and fieldsToCheck are parallel, so entry i of one must describe entry i of the
		// other.
		for (int i = 0; i < objects.length; i++) {

			// retrieve objects.
			String objectKey = objects[i];
			// A whole missing object makes getJSONObject throw, which aborts the constructor
			// instead of being reported.
			JSONObject objectDef = mapScenario.getJSONObject(objectKey);
			for (String prop : fieldsToCheck[i])
				if (!objectDef.has(prop))
					comments.append(reportMissingProperty(objectKey, prop));
		}

		// convert comments to string.
		String commentsStr = comments.toString();

		// return.
		return (commentsStr.length() == 0) ? null : commentsStr;
	}

	// return max ag count.
	public int getMaxAgCount() {
		// For static maps this is agents.count even when explicit placements give a different
		// number of agents.
		return isDynamic ? this.dynamicAgCount : mapScenario.getJSONObject(AGENTS_KEY)
				.getInt(COUNT_KEY);
	}

	// returns a freshly parsed map.
	public Grid toGrid() {

		// Each call builds a new Config, so getConfig returns null until a grid has been built.
		if (isDynamic)
			return toDynamicGrid();

		// retrieve grid def.
		JSONObject grid = mapScenario.getJSONObject(GRID_KEY);
		int mapHeight = grid.getInt(HEIGHT_KEY), mapWidth = grid
				.getInt(WIDTH_KEY);

		// instantiate grid.
		Grid gridObj = new Grid(mapWidth, mapHeight);

		// instantiate config obj.
		config = new Config();

		// step 1: place the base.
		int baseX = 2 + new Random().nextInt(mapWidth - 4), baseY = 2
				+ new Random().nextInt(mapHeight - 4);
		// 2 + nextInt(w - 4) keeps the base two cells from every edge. Width 20 gives 2..17.
		// Dimensions below 5 make nextInt throw.
		gridObj.addItem(GridItem.BASE.getCode(), baseX, baseY, 1);

		// step 2: place agents.
		JSONObject agents = mapScenario.getJSONObject(AGENTS_KEY);
		JSONArray agentsPlacement = agents.getJSONArray(PLACEMENT_KEY);
		// agCount feeds the energy estimate. It is the placement length, or agents.count when no
		// placements are given.
		int agCount = agentsPlacement.length();
		// With no placements, every agent starts stacked on the base cell.
		if (agentsPlacement.length() == 0) {

			// retrieve agents count.
			agCount = agents.getInt(COUNT_KEY);
			int[][] agLocations = new int[agCount][];

			// add to grid.
			gridObj.addItem(GridItem.AGENT.getCode(), baseX, baseY, agCount);

			// add locs.
			for (int k = 0; k < agCount; k++)
				agLocations[k] = new int[] { baseX, baseY };
			config.setAgLocs(agLocations);
		} else {

			// init vars.
			int[][] agLocations = new int[agentsPlacement.length()][];
			for (int i = 0; i < agentsPlacement.length(); i++) {

				// retrieve placement obj.
				JSONObject agentPlacementObj = agentsPlacement.getJSONObject(i);
				gridObj.addItem(GridItem.AGENT.getCode(),
						agentPlacementObj.getInt(X_KEY),
						agentPlacementObj.getInt(Y_KEY), 1);
				agLocations[i] = new int[] { agentPlacementObj.getInt(X_KEY),
						agentPlacementObj.getInt(Y_KEY) };
			}
			config.setAgLocs(agLocations);
		}

		// step 3: place obstacles.
		JSONObject obstacles = mapScenario.getJSONObject(OBSTACLES_KEY);
		JSONArray obstaclesPlacements = obstacles.getJSONArray(PLACEMENT_KEY);
		// Named bands map to a percentage of cells. Any other text must be an integer percent, or
		// parseInt throws.
		if (obstaclesPlacements.length() == 0) {

			// retrieve obstacle level.
			String obstacleBand = obstacles.getString(BAND_KEY);

			// get obstacle coverage.
			int obsCoverage = obstacleBand.equalsIgnoreCase("none") ? 0
					: (obstacleBand.equalsIgnoreCase("very_sparse") ? 3
							: (obstacleBand.equalsIgnoreCase("sparse") ? 6
									: (obstacleBand.equalsIgnoreCase("medium") ? 10
											: (obstacleBand
													.equalsIgnoreCase("high") ? 14
													: Integer
															.parseInt(obstacleBand)))));

			// get relevant counts.
			int obsCount = (int) ((obsCoverage * 0.01) * mapWidth * mapHeight);
			// At 10 percent with width 20 and height 20, this gives 0.10 * 20 * 20 = 40 obstacle cells.
			int[][] obPos = generateObstacles(obsCount, gridObj, mapWidth);
			for (int l = 0; l < obPos.length && l < obsCount; l++)
				gridObj.addItem(GridItem.OBSTACLE.getCode(), obPos[l][0],
						obPos[l][1], 1);
		} else {

			// place obstacles.
			for (int k = 0; k < obstaclesPlacements.length(); k++) {
				JSONObject obstaclePlacement = obstaclesPlacements
						.getJSONObject(k);
				gridObj.addItem(GridItem.OBSTACLE.getCode(),
						obstaclePlacement.getInt(X_KEY),
						obstaclePlacement.getInt(Y_KEY), 1);
			}
		}

		// step 4: place rewards.
		JSONObject resources = mapScenario.getJSONObject(RESOURCES_KEY);
		JSONArray resourcePlacements = resources.getJSONArray(PLACEMENT_KEY);

		// define resource and energy attributes.
		int count = resources.getInt(COUNT_KEY), deposits = resources
				.getInt(DEPOSITS_KEY);

		// energy parsing.
		JSONObject energyDef = mapScenario.getJSONObject(ENERGY_KEY);
		JSONObject energyAdjustments = energyDef.getJSONObject(ADJUSTMENT_KEY);
		JSONObject energyBase = energyDef.getJSONObject(BASELINE_KEY);

		// set parameters in config.
		config.setIdleCost(energyDef.getDouble(IDLE_KEY));
		// Both arrays use the order collect, deposit, move, scan, and Config readers depend on it.
		config.setEnergyAdjustments(new double[] {
				energyAdjustments.getDouble("collect"),
				energyAdjustments.getDouble("deposit"),
				energyAdjustments.getDouble("move"),
				energyAdjustments.getDouble("scan") });
		config.setBaseEnergy(new double[] { energyBase.getDouble("collect"),
				energyBase.getDouble("deposit"), energyBase.getDouble("move"),
				energyBase.getDouble("scan") });

		// get base energy requirement.
		double minimumEnergy = getEnergyRequiredForScenario(
				energyBase.getDouble("collect"),
				energyBase.getDouble("deposit"), energyBase.getDouble("move"),
				energyBase.getDouble("scan"), count, deposits, mapWidth, agCount);

		// diamonds and gold count.
		int[] rsC = { 0, 0 };

		// system generated?
		if (resourcePlacements.length() == 0) {

			// parse accordingly.
			JSONArray types = resources.getJSONArray(TYPE_KEY);
			// firstTypeDraws counts draws of the first entry in types.
			int firstTypeDraws = 0;

			// add x amount of resources.
			for (int i = 0; i < deposits; i++) {

				// place deposit.
				int posX = 2 + new Random().nextInt(mapWidth - 4), posY = 2
						+ new Random().nextInt(mapHeight - 4);

				// check if position is valid.
				if (!gridObj.hasItem(GridItem.AGENT.getCode(), posX, posY)
						&& !gridObj.hasItem(GridItem.BASE.getCode(), posX, posY)
						&& !gridObj.hasItem(GridItem.OBSTACLE.getCode(), posX,
								posY)) {

					// obtain random deposit from grid objects.
					int typeIndex = new Random().nextInt(types.length());
					String type = types.getString(typeIndex);

					// add counter.
					if (typeIndex == 0)
						firstTypeDraws++;

					// if it's last value, ensure it's a diamond.
					if (i == deposits - 1 && firstTypeDraws >= deposits - 2
							&& typeIndex == 0) {
						typeIndex = types.length() - 1;
						type = types.getString(typeIndex);
					}

					// add item.
					gridObj.addItem(GridItem.fromString(type).getCode(), posX,
							posY, count);

					// increase the count.
					int pos = (type.equalsIgnoreCase("gold") ? 1 : 0);
					// Gold goes to index 1, and every other type, including unrecognised ones,
					// goes to index 0. Each deposit adds count units.
					rsC[pos] += count;
				} else
					i--;
			}
		}
		// user defined.
		else {

			// add in resources accordingly.
			for (int i = 0; i < resourcePlacements.length(); i++) {

				// retrieve resource position.
				JSONObject resourcePlacement = resourcePlacements
						.getJSONObject(i);
				gridObj.addItem(GridItem.fromString(
						resourcePlacement.getString(TYPE_KEY)).getCode(),
						resourcePlacement.getInt(X_KEY),
						resourcePlacement.getInt(Y_KEY),
						resourcePlacement.getInt(COUNT_KEY));

				// increase the count.
				int pos = resourcePlacement.getString(TYPE_KEY)
						.equalsIgnoreCase("gold") ? 1 : 0;
				rsC[pos] += resourcePlacement.getInt(COUNT_KEY);
			}
		}

		// set in config.
		config.setRsCount(rsC);

		// step 5: energy definition (determines starting energy levels).
		String eBand = energyDef.getString(BAND_KEY);

		// get energy band factor.
		double energyBandFactor = eBand.equalsIgnoreCase("extremely_high") ? 2.0
				: (eBand.equalsIgnoreCase("very_high") ? 1.5
						: (eBand.equalsIgnoreCase("high") ? 1.2
								: (eBand.equalsIgnoreCase("medium") ? 1.0
										: (eBand.equalsIgnoreCase("low") ? 0.8
												: (eBand.equalsIgnoreCase("very_low") ? 0.6
														: (eBand.equalsIgnoreCase("extremely_low") ? 0.5
																: Integer
																		.parseInt(eBand)))))));

		// final parsing.
		// get obstacle extra cost factor.
		double obstacleBandFactor = 0;

		// determine energy required for scenario.
		double startEnergy = ((energyBandFactor * minimumEnergy) + obstacleBandFactor)
				/ getMaxAgCount();
		config.setStartEnergy(startEnergy);

		// add display configurations to config.
		config.setLaunchInFullScreen(mapScenario.getJSONObject(DISPLAY_KEY)
				.getBoolean("full_screen"));

		// add in scenario id.
		config.setScenarioId(this.sId);

		// return parsed grid.
		return gridObj;
	}

	// returns a freshly parsed map.
	public Grid toDynamicGrid() {

		// instantiate config obj.
		config = new Config();

		// fetch pre-defined attributes.
		String energy = mapScenario.getString(ENERGY_KEY);
		double gridSizeFactor = energy.equalsIgnoreCase("very_large") ? 2.2 : (energy
				.equalsIgnoreCase("large") ? 1.9 : (energy
				.equalsIgnoreCase("normal") ? 1.0 : (energy
				.equalsIgnoreCase("small") ? 0.9 : (energy
				.equalsIgnoreCase("very_small") ? 0.7 : 1.0))));
		int gw = (int) (gridSizeFactor * 20);
		Grid gridObj = new Grid(gw, gw);

		// fetch agent count.
		int agCount = mapScenario.getInt("agents_count");
		dynamicAgCount = agCount;

		// fetch resource parameters.
		String resourceIntensity = mapScenario.getString("resource_intensity"), resourceDensity = mapScenario
				.getString("resource_density");
		// rsCount is units per deposit, and rsDist is the number of deposits. gw 20 with a dense
		// setting gives 6 deposits, gw 18 with a sparse one (int) 3.6 = 3.
		int rsCount = resourceIntensity.equalsIgnoreCase("low") ? 3 : 6, rsDist = (int) (gw / 20.0
				* (resourceDensity.equalsIgnoreCase("sparse") ? 4 : 6));

		// fetch energy band.
		double energyScaleFactor = energy.equalsIgnoreCase("very_high") ? 2.0
				: (energy.equalsIgnoreCase("high") ? 1.8
						: (energy.equalsIgnoreCase("medium") ? 1.0
								: (energy.equalsIgnoreCase("low") ? 0.9
										: (energy.equalsIgnoreCase("very_low") ? 0.7
												: 1.0))));

		// step 1: place the base.
		int baseX = 2 + new Random().nextInt(gw - 4), baseY = 2
				+ new Random().nextInt(gw - 4);
		gridObj.addItem(GridItem.BASE.getCode(), baseX, baseY, 1);

		// step 2: place the ags, before the obstacles, which keep off them.
		int[][] agLocations = new int[agCount][];
		gridObj.addItem(GridItem.AGENT.getCode(), baseX, baseY, agCount);
		for (int k = 0; k < agCount; k++)
			agLocations[k] = new int[] { baseX, baseY };
		config.setAgLocs(agLocations);

		// fetch obstacle level.
		String obstacleBand = mapScenario.getString(OBSTACLES_KEY);

		// get obstacle level.
		int obsCoverage = obstacleBand.equalsIgnoreCase("none") ? 0
				: (obstacleBand.equalsIgnoreCase("very_sparse") ? 3
						: (obstacleBand.equalsIgnoreCase("sparse") ? 6
								: (obstacleBand.equalsIgnoreCase("medium") ? 10
										: (obstacleBand.equalsIgnoreCase("high") ? 14
												: Integer
														.parseInt(obstacleBand)))));

		// define obstacle count.
		int obsCount = (int) (0.01 * obsCoverage * gw * gw);

		// generate obstacle positions.
		int[][] obPos = generateObstacles(obsCount, gridObj, gw);
		for (int l = 0; l < obPos.length && l < obsCount; l++)
			gridObj.addItem(GridItem.OBSTACLE.getCode(), obPos[l][0],
					obPos[l][1], 1);

		// get starting energy level (energy parameters are hardcoded).
		double startEnergyB = getEnergyRequiredForScenario(10, 10, 20, 25,
				rsCount, rsDist, gw, agCount);

		// setup energy costs.
		config.setEnergyAdjustments(new double[] { 1, 1, 1, 1 });
		config.setIdleCost(10);
		// Same order as the costs passed to getEnergyRequiredForScenario above.
		config.setBaseEnergy(new double[] { 10, 10, 20, 25 });

		// diamonds and gold count.
		int[] rsC = { 0, 0 };

		// parse accordingly.
		JSONArray types = mapScenario.getJSONArray("resource_type");
		int firstTypeDraws = 0;

		// add x amount of resources.
		for (int i = 0; i < rsDist; i++) {

			// place deposit.
			int posX = 2 + new Random().nextInt(gw - 4), posY = 2
					+ new Random().nextInt(gw - 4);

			// check if position is free.
			if (!gridObj.hasItem(GridItem.AGENT.getCode(), posX, posY)
					&& !gridObj.hasItem(GridItem.BASE.getCode(), posX, posY)
					&& !gridObj.hasItem(GridItem.OBSTACLE.getCode(), posX, posY)) {

				// obtain random deposit from grid objects.
				int typeIndex = new Random().nextInt(types.length());
				String type = types.getString(typeIndex);

				// add counter.
				if (typeIndex == 0)
					firstTypeDraws++;

				// if it's last value, ensure it's a diamond.
				if (i == rsDist - 1 && firstTypeDraws >= rsDist - 2 && typeIndex == 0) {
					typeIndex = types.length() - 1;
					type = types.getString(typeIndex);
				}

				// add item.
				gridObj.addItem(GridItem.fromString(type).getCode(), posX,
						posY, rsCount);

				// increase the count.
				int pos = (type.equalsIgnoreCase("gold") ? 1 : 0);
				rsC[pos] += rsCount;
			} else
				i--;
		}

		// set in config.
		config.setRsCount(rsC);

		// final parsing.
		double startEnergy = (gw / 9) * energyScaleFactor * startEnergyB + 100;
		config.setStartEnergy(startEnergy);

		// set launch full screen param.
		config.setLaunchInFullScreen(false);

		// add in scenario id.
		config.setScenarioId(this.sId);

		// return parsed grid.
		return gridObj;
	}

	// getters
	public Config getConfig() {
		return this.config;
	}

	// for generating obstacles.
	static int[][] generateObstacles(int count, Grid grid, int width) {

		// obstacles are squares or straight lines of up to 8 cells.
		int usedUp = 0;
		ArrayList<Integer[]> generated = new ArrayList<Integer[]>();
		// Shape sizes are clamped so usedUp never passes count, and a shape is kept only if every
		// cell is free.
		while (usedUp < count && generated.size() < count) {

			// pick a random size between 0 and 8.
			Random random = new Random();
			// The sizes 0, 1 and 4 are perfect squares and become squares of side 0, 1 and 2. The
			// other sizes, up to 8, become straight lines.
			int size = random.nextInt(9);
			if (usedUp + size > count)
				size = count - usedUp;
			// Origins fall in 3..width-4 and 3..height-4 (row 3 on a grid under 7 high, which
			// wraps), so width must be at least 7 or nextInt throws.
			int xPos = 3 + new Random().nextInt(width - 6), yPos = 3
					+ new Random().nextInt(Math.max(1, grid.getHeight() - 6));

			// get valid square size
			int[][] gen = (Math.sqrt(size) == (int) Math.sqrt(size)) ? generateSquareObstacles(
					(int) Math.sqrt(size), xPos, yPos) : generateLineObstacle(
					size, xPos, yPos);

			// check if position is valid.
			boolean allClear = true;
			for (int[] ints : gen)
				if (ints == null)
					allClear = false;
				else if (!grid.isFree(ints[0], ints[1])) {
					allClear = false;
					break;
				}

			// check.
			if (allClear) {
				// A size-0 shape adds nothing, and the loop simply draws again.
				usedUp += size;
				for (int[] ints : gen)
					generated.add(new Integer[] { ints[0], ints[1] });
			}
		}

		// create array.
		int[][] pos = new int[generated.size()][];
		for (int i = 0; i < generated.size(); i++)
			pos[i] = new int[] { generated.get(i)[0], generated.get(i)[1] };
		return pos;
	}

	// line obstacle.
	private static int[][] generateLineObstacle(int count, int x, int y) {

		// determine whether to build a horizontal or vertical line.
		Random random = new Random();
		int polarity = random.nextInt(2);

		// determine polarity of orientation.
		int[][] pos = new int[count][];
		// Polarity 0 runs the line down the y axis, and 1 runs it along the x axis.
		if (polarity == 0)
			for (int i = 0; i < count; i++)
				pos[i] = new int[] { x, y + i };
		else
			for (int i = 0; i < count; i++)
				pos[i] = new int[] { x + i, y };

		// create array.
		return pos;

	}

	// square obstacle
	private static int[][] generateSquareObstacles(int size, int x, int y) {

		// acquire all possible positions for the square.
		ArrayList<Integer[]> squares = new ArrayList<Integer[]>();
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
				squares.add(new Integer[] { x + i, y + j });

		// return
		int[][] gen = new int[squares.size()][];
		for (int i = 0; i < gen.length; i++)
			gen[i] = new int[] { squares.get(i)[0], squares.get(i)[1] };

		// finish up.
		return gen;
	}

	// calculates the amount of energy required for a scenario.
	private double getEnergyRequiredForScenario(double collectionCost,
			double depositCost, double movementCost, double scanCost,
			int rscCount, int rscDist, int width, int ag) {

		// determine energy required for scenario.
		double energyReq = (movementCost * width * width) + // movement cost.
				(collectionCost * rscCount * rscDist) + // collection cost.
				(depositCost * rscCount * rscDist) + // deposit cost.
				(scanCost * width * 0.25) + // scan cost.
				(0.5 * width * rscDist); // idle cost.

		// return energy with probable loss.
		return energyReq / (0.85 * ag);
	}
}
