package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;

import rover.base.Config;
import rover.base.EnhancedConfig;
import rover.base.EnhancedMap;
import rover.base.Grid;
import rover.base.Map;
import rover.base.Map.GridItem;

/**
 * Scenarios read by Map and EnhancedMap, from the test folder's own files.
 */
public class MapTest {

    private static final String SCENARIOS = "scenarios.json";

    @Test
    public void staticScenarioPutsItemsWhereTheFileDoes() throws Exception {
        Map map = new Map(SCENARIOS, "world");
        Grid grid = map.toGrid();
        Config config = map.getConfig();

        assertEquals(5, grid.getWidth());
        // On a 5-wide grid the base can only stand at (2, 2); with no placements the agents start there.
        assertTrue(grid.hasItem(GridItem.BASE.getCode(), 2, 2));
        assertEquals(3, count(grid, GridItem.AGENT, 2, 2));
        assertEquals(2, count(grid, GridItem.GOLD, 3, 2));
        assertEquals(1, count(grid, GridItem.DIAMOND, 2, 3));
        assertTrue(grid.hasItem(GridItem.OBSTACLE.getCode(), 0, 2));
        assertArrayEquals(new int[][] {{2, 2}, {2, 2}, {2, 2}}, config.getAgLocs());

        assertArrayEquals(new double[] {2, 3, 4, 5}, config.getBaseEnergy(), 0);
        assertArrayEquals(new double[] {1, 1, 0.5, 2}, config.getEnergyAdjustments(), 0);
        assertEquals(0, config.getIdleCost(), 0);
        assertArrayEquals(new int[] {1, 2}, config.getRsCount());
        // band 2.0 times the estimate (movement 4*5*5, collect 2*1*2, deposit 3*1*2, scan 5*5/4,
        // idle 5*2/2) over 0.85 per agent, shared among the 3 agents.
        assertEquals(2.0 * (100 + 4 + 6 + 6.25 + 5) / (0.85 * 3) / 3, config.getStartEnergy(), 1e-9);
        assertEquals(3, map.getMaxAgCount());
        assertEquals("world", config.getScenarioId());
        assertFalse(config.shouldLaunchInFullScreen());
    }

    @Test(timeout = 20000)
    public void emptyPlacementsAreGeneratedFromTheBands() throws Exception {
        Map map = new Map(SCENARIOS, "generated");
        Grid grid = map.toGrid();
        int[] base = map.getConfig().getAgLocs()[0];

        assertTrue(grid.hasItem(GridItem.BASE.getCode(), base[0], base[1]));
        assertEquals(1, total(grid, GridItem.BASE));
        assertTrue(base[0] >= 2 && base[0] <= 17 && base[1] >= 2 && base[1] <= 9);
        assertEquals(2, count(grid, GridItem.AGENT, base[0], base[1]));
        // medium obstacles cover 10% of 20 * 12 cells.
        assertEquals(24, total(grid, GridItem.OBSTACLE));
        // 5 deposits of 2 units each, kept off the edges, the base and the obstacles.
        int[] rs = map.getConfig().getRsCount();
        assertEquals(10, rs[0] + rs[1]);
        assertEquals(rs[0], total(grid, GridItem.DIAMOND));
        assertEquals(rs[1], total(grid, GridItem.GOLD));
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 12; y++)
                if (grid.hasItem(GridItem.GOLD.getCode(), x, y) || grid.hasItem(GridItem.DIAMOND.getCode(), x, y)) {
                    assertTrue(x >= 2 && x <= 17 && y >= 2 && y <= 9);
                    assertFalse(grid.hasItem(GridItem.OBSTACLE.getCode(), x, y));
                    assertFalse(grid.hasItem(GridItem.BASE.getCode(), x, y));
                }
        assertTrue(map.getConfig().shouldLaunchInFullScreen());

        // On an 8 * 8 grid shapes start at (3..4, 3..4) only; medium still gives 10% of its cells.
        for (int i = 0; i < 200; i++)
            assertEquals(6, total(new Map(SCENARIOS, "tiny").toGrid(), GridItem.OBSTACLE));
        // Under 7 high the shapes start on row 3 and wrap: 10% of 20 * 5.
        assertEquals(10, total(new Map(SCENARIOS, "short").toGrid(), GridItem.OBSTACLE));
    }

    @Test
    public void dynamicScenarioFollowsItsWords() throws Exception {
        // The grid is the energy word's factor times 20: small 0.9 gives 18, large 1.9 gives 38.
        Grid small = new Map(SCENARIOS, "small").toGrid();
        assertEquals(18, small.getWidth());
        // Deposits grow with the grid: 18 / 20 of 4 sparse ones is 3, of 3 low-intensity units.
        assertEquals(9, total(small, GridItem.GOLD) + total(small, GridItem.DIAMOND));

        Map map = new Map(SCENARIOS, "large");
        Grid grid = map.toGrid();
        assertEquals(38, grid.getWidth());
        assertEquals(38, grid.getHeight());
        assertEquals(3, map.getMaxAgCount());
        int[] base = map.getConfig().getAgLocs()[0];
        assertEquals(3, count(grid, GridItem.AGENT, base[0], base[1]));
        // sparse obstacles cover 6% of the cells; 38 / 20 of 6 dense deposits is 11, of 3 units.
        assertEquals(86, total(grid, GridItem.OBSTACLE));
        assertEquals(33, total(grid, GridItem.GOLD) + total(grid, GridItem.DIAMOND));
        assertArrayEquals(new double[] {10, 10, 20, 25}, map.getConfig().getBaseEnergy(), 0);
        assertEquals(10, map.getConfig().getIdleCost(), 0);

        // The base and the rovers never stand on an obstacle (high: 14% of the cells).
        for (int i = 0; i < 50; i++) {
            map = new Map(SCENARIOS, "rich");
            grid = map.toGrid();
            base = map.getConfig().getAgLocs()[0];
            assertFalse(grid.hasItem(GridItem.OBSTACLE.getCode(), base[0], base[1]));
        }
        // very_high keeps the grid 20 wide and doubles the start energy: 20 / 9 (an integer, 2) times
        // 2.0 times the estimate (movement 20*20*20, collect and deposit 10*3*4 each, scan 25*20/4,
        // idle 20*4/2) over 0.85 per agent, plus 100.
        assertEquals(20, grid.getWidth());
        assertEquals(2 * 2.0 * (8000 + 120 + 120 + 125 + 40) / (0.85 * 2) + 100, map.getConfig().getStartEnergy(), 1e-9);
    }

    @Test
    public void setupErrorsSayWhatIsWrong() throws Exception {
        try {
            new Map(SCENARIOS, "nope");
            fail();
        } catch (Exception e) {
            assertEquals("Could not find the scenario: nope", e.getMessage());
        }
        try {
            new Map(SCENARIOS, "broken");
            fail();
        } catch (Exception e) {
            assertEquals("Invalid scenario definition: \tgrid object missing height property", e.getMessage());
        }
        try {
            new Map("broken.json", "1");
            fail();
        } catch (JSONException e) {
            // RoverWorld reports this one as a broken scenarios file.
        }
    }

    @Test
    public void enhancedMapPlacesFixedArtefacts() throws Exception {
        EnhancedMap map = new EnhancedMap("enhanced_fixed.json");
        Grid grid = map.toGrid();
        EnhancedConfig config = map.getConfig();

        assertEquals(10, grid.getWidth());
        assertTrue(grid.hasItem(GridItem.BASE.getCode(), 4, 5));
        assertEquals(2, count(grid, GridItem.AGENT, 4, 5));
        assertEquals(5, count(grid, GridItem.DIAMOND, 1, 2));
        assertEquals(3, count(grid, GridItem.GOLD, 8, 8));
        assertTrue(grid.hasItem(GridItem.OBSTACLE.getCode(), 0, 9));
        assertArrayEquals(new int[][] {{4, 5}, {4, 5}}, config.getAgLocs());
        // Cells holding each type, not units.
        assertArrayEquals(new int[] {1, 1}, config.getRsCount());
        assertEquals(2, map.getMaxAgCount());

        assertTrue(config.canScan("gold") && config.canScan("BASE"));
        assertFalse(config.canScan("Agent") || config.canScan("Obstacle"));
        assertEquals(4000, config.getStartEnergy(), 0);
        assertEquals(6, config.getConfigurablePoints());
        assertTrue(config.mazeModeIsEnabled());
        assertFalse(config.doesWorldWrap());
        assertArrayEquals(new double[] {1, 2, 3, 4}, config.getBaseEnergy(), 0);
        assertArrayEquals(new double[] {1.5, 1, 1, 2}, config.getEnergyAdjustments(), 0);
        assertEquals(0.5, config.getIdleCost(), 0);
        assertEquals("enhanced_fixed.json", config.getScenarioId());
    }

    @Test
    public void enhancedMapGeneratesDynamicArtefacts() throws Exception {
        EnhancedMap map = new EnhancedMap("enhanced_dynamic.json");
        Grid grid = map.toGrid();
        EnhancedConfig config = map.getConfig();

        assertEquals(20, grid.getWidth());
        // sparse: 6% of 20 * 20 cells.
        assertEquals(24, total(grid, GridItem.OBSTACLE));
        int[] rs = config.getRsCount();
        assertEquals(12, rs[0] + rs[1]);
        assertEquals(rs[0], total(grid, GridItem.DIAMOND));
        assertEquals(rs[1], total(grid, GridItem.GOLD));
        int[] base = config.getAgLocs()[0];
        assertEquals(3, config.getAgLocs().length);
        assertArrayEquals(new int[] {GridItem.BASE.getCode(), GridItem.AGENT.getCode()}, grid.getItems(base[0], base[1]));
        assertEquals(3, count(grid, GridItem.AGENT, base[0], base[1]));
        // High: 1.2 times 2500.
        assertEquals(3000, config.getStartEnergy(), 1e-9);
        assertTrue(config.doesWorldWrap());
    }

    private static int count(Grid grid, GridItem item, int x, int y) {
        int[] items = grid.getItems(x, y), counts = grid.getItemsCount(x, y);
        for (int i = 0; i < items.length; i++)
            if (items[i] == item.getCode())
                return counts[i];
        return 0;
    }

    private static int total(Grid grid, GridItem item) {
        int sum = 0;
        for (int x = 0; x < grid.getWidth(); x++)
            for (int y = 0; y < grid.getHeight(); y++)
                sum += count(grid, item, x, y);
        return sum;
    }
}
