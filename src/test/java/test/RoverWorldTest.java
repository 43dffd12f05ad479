package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import jason.architecture.AgArch;
import jason.asSemantics.TransitionSystem;
import jason.asSemantics.Unifier;
import jason.asSyntax.ASSyntax;
import jason.asSyntax.Literal;
import jason.asSyntax.Structure;
import jason.asSyntax.Term;
import jason.asSyntax.VarTerm;
import jason.environment.EnvironmentInfraTier;
import jason.infra.local.RunLocalMAS;
import jason.runtime.RuntimeServices;
import rover.RoverWorld;
import rover.RoverWorldModel;
import rover.ia.check_config;

/**
 * The agents' actions through RoverWorld, with the tests' own Rovers.mas2j and scenarios.json.
 * In the scenario "world" (5 x 5) every rover starts on the base at (2, 2); gold (2 units) lies at
 * (3, 2), a diamond at (2, 3) and an obstacle at (0, 2). gold_rover carries 1 and scans 2,
 * diamond_rover carries 2 and cannot scan, big_rover asks for more than 6 and gets 3 and 3.
 */
public class RoverWorldTest {

    private final BlockingQueue<Object[]> outcomes = new LinkedBlockingQueue<>();
    private RoverWorld env;
    private int outcomeStep;

    /** Starts the world on a scenario, with this test playing Jason's side of the environment. */
    private void start(String scenario) {
        stop();
        env = new RoverWorld();
        env.setEnvironmentInfraTier(new EnvironmentInfraTier() {
            public void informAgsEnvironmentChanged(String... agents) {
            }

            public RuntimeServices getRuntimeServices() {
                return null;
            }

            public boolean isRunning() {
                return true;
            }

            public void actionExecuted(String agName, Structure action, boolean success, Object infraData) {
                outcomes.add(new Object[] {agName, success, env.getStep()});
            }
        });
        // The argument's name matches in any case; the path keeps its own.
        env.init(new String[] {"MAS2J_File = Rovers.mas2j", "scenario_id=" + scenario});
        // Each action makes a step of its own; the other rovers idle in it.
        env.setNbAgs(1);
    }

    @After
    public void stop() {
        if (env != null)
            env.stop();
        RoverWorldModel.destroy();
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    /** Hands an action to the world and waits for its outcome: whether it succeeded. */
    private boolean act(String agent, String action) throws Exception {
        env.scheduleAction(agent, ASSyntax.parseStructure(action), null);
        Object[] outcome = outcomes.poll(30, TimeUnit.SECONDS);
        assertEquals(agent, outcome[0]);
        outcomeStep = (Integer) outcome[2];
        return (Boolean) outcome[1];
    }

    private Set<String> percepts(String agent) {
        return env.consultPercepts(agent).stream().map(Object::toString).collect(Collectors.toSet());
    }

    private void assertAct(boolean succeeds, String agent, String action, String... percepts) throws Exception {
        assertEquals(action, succeeds, act(agent, action));
        Set<String> expected = Arrays.stream(percepts).map(p -> Literal.parseLiteral(p).toString()).collect(Collectors.toSet());
        assertEquals(action, expected, percepts(agent));
    }

    @Test
    public void moveTakesOneTileAStepAndReportsWhereItWasBlocked() throws Exception {
        start("world");
        assertAct(true, "gold_rover", "move(0,1)", "action_completed(move)");
        int before = outcomeStep;
        // Two tiles down, over the diamond: two steps, one answer.
        assertAct(true, "gold_rover", "move(0,2)", "action_completed(move)");
        assertEquals(before + 2, outcomeStep);
        // Back onto the base, where the other two rovers stand.
        assertAct(true, "gold_rover", "move(0,-3)", "action_completed(move)");

        // From (2,2) five tiles right: (3,2), (4,2), then the obstacle at (0,2); the rest is dropped.
        before = outcomeStep;
        assertAct(false, "gold_rover", "move(5,0)", "obstructed(2,0,3,0)");
        assertEquals(before + 3, outcomeStep);
        assertAct(false, "gold_rover", "move(1,0)", "obstructed(0,0,1,0)");

        // Another rover blocks the way (on the base, rovers block nobody).
        assertAct(true, "big_rover", "move(0,-1)", "action_completed(move)");
        assertAct(false, "diamond_rover", "move(0,-2)", "obstructed(0,0,0,-2)");

        assertAct(false, "gold_rover", "move(a,b)", "invalid_action(move,invalid_parameter)");
        assertAct(false, "gold_rover", "jump", "invalid_action(jump,unpermitted)");

        // Handed a long move at once, the model stops on the last tile before the obstacle.
        RoverWorldModel model = RoverWorldModel.getOrCreate(null, null);
        assertArrayEquals(new String[] {"obstructed(-3,0,-2,0)"},
                model.move(model.getAgentId("gold_rover"), -5, 0, new int[0]).toPerceptString());
    }

    @Test
    public void scanSeesADiscAroundTheRoverButNotBehindObstacles() throws Exception {
        start("scan");
        // gold_rover at (0,0) on a 9 x 9 grid: gold at (8,0) lies across the edge, gold at (7,7)
        // outside the disc, gold at (0,7) behind the obstacle at (0,8), a diamond at (1,1); obstacles
        // at (4,1) and (4,0), in the margin where the base, placed at random, never stands.
        assertAct(true, "gold_rover", "scan(2)", "resource_found(\"Gold\",1,8,0)",
                "resource_found(\"Obstacle\",1,0,8)", "resource_found(\"Diamond\",1,1,1)");
        assertAct(true, "big_rover", "scan(1)", "resource_not_found");
        // From (4,3) the obstacle at (4,1) hides the one at (4,0) behind it.
        assertAct(true, "big_rover", "scan(3)", "resource_found(\"Obstacle\",1,0,-2)");
        assertAct(false, "diamond_rover", "scan(1)", "invalid_action(scan,unmet_requirement)");
    }

    @Test
    public void collectTakesOnlyTheRoversOwnTypeUpToItsCapacity() throws Exception {
        start("world");
        assertAct(false, "gold_rover", "collect(\"gold\")", "invalid_action(collect,unmet_requirement)");
        // A diamond rover on gold collects nothing; on diamonds it collects one.
        assertAct(true, "diamond_rover", "move(1,0)", "action_completed(move)");
        assertAct(false, "diamond_rover", "collect(\"diamond\")", "invalid_action(collect,unmet_requirement)");
        assertAct(true, "diamond_rover", "move(-1,1)", "action_completed(move)");
        assertAct(true, "diamond_rover", "collect(\"diamond\")", "action_completed(collect)");
        assertAct(false, "diamond_rover", "collect(\"diamond\")", "invalid_action(collect,unmet_requirement)");

        assertAct(true, "gold_rover", "move(1,0)", "action_completed(move)");
        assertAct(true, "gold_rover", "collect(\"gold\")", "action_completed(collect)");
        // Full after one, with one unit left on the tile; the type may be written as an atom too.
        assertAct(false, "gold_rover", "collect(\"gold\")", "invalid_action(collect,unmet_requirement)");
        assertAct(false, "gold_rover", "collect(gold)", "invalid_action(collect,unmet_requirement)");
        assertAct(true, "gold_rover", "scan(1)", "resource_found(\"Gold\",1,0,0)");
    }

    @Test
    public void depositCountsAtTheBaseAndDropsElsewhereUntilAllIsIn() throws Exception {
        start("world");
        assertAct(false, "big_rover", "deposit", "invalid_action(deposit,unmet_requirement)");

        assertAct(true, "diamond_rover", "move(0,1)", "action_completed(move)");
        assertAct(true, "diamond_rover", "collect(\"diamond\")", "action_completed(collect)");
        assertAct(true, "diamond_rover", "move(0,1)", "action_completed(move)");
        assertAct(true, "diamond_rover", "deposit", "action_completed(deposit)");
        // Away from the base the diamond lies on the tile again.
        assertAct(true, "diamond_rover", "collect(\"diamond\")", "action_completed(collect)");
        assertAct(true, "diamond_rover", "move(0,-2)", "action_completed(move)");
        assertAct(true, "diamond_rover", "deposit", "action_completed(deposit)");

        RoverWorldModel model = RoverWorldModel.getOrCreate(null, null);
        for (int i = 0; i < 2; i++) {
            assertAct(true, "big_rover", "move(1,0)", "action_completed(move)");
            assertAct(true, "big_rover", "collect(\"gold\")", "action_completed(collect)");
            assertAct(true, "big_rover", "move(-1,0)", "action_completed(move)");
            assertFalse(model.endOfScenarioDetected());
            assertAct(true, "big_rover", "deposit", "action_completed(deposit)");
        }
        assertEquals("All resources collected", model.endOfScenarioReason());
        assertEquals("Scenario ended: All resources collected", endLabel().getText());
    }

    @Test
    public void actionsCostEnergyAndTheScenarioEndsWhenNoneIsLeft() throws Exception {
        start("world");
        double energy = RoverWorld.getEnergy("gold_rover");
        assertAct(true, "gold_rover", "scan(2)", "resource_found(\"Obstacle\",1,-2,0)",
                "resource_found(\"Gold\",2,1,0)", "resource_found(\"Diamond\",1,0,1)");
        // scan costs 5 with an adjustment of 2.
        assertEquals(energy - 10, RoverWorld.getEnergy("gold_rover"), 1e-9);
        energy -= 10;
        assertAct(true, "gold_rover", "move(0,2)", "action_completed(move)");
        // Two steps at 4 times 0.5.
        assertEquals(energy - 4, RoverWorld.getEnergy("gold_rover"), 1e-9);

        // Idle rovers pay the idle cost of 1000, down to 0 and no further.
        start("idle");
        act("gold_rover", "scan(1)");
        assertEquals(0.0, RoverWorld.getEnergy("diamond_rover"), 0);
        // All is collected; the idling that follows drains the last rover, and the end keeps its reason.
        for (String action : new String[] {"move(1,1)", "collect(\"gold\")", "move(-1,-1)", "deposit"})
            assertTrue(action, act("gold_rover", action));
        act("diamond_rover", "scan(1)");
        assertEquals(0.0, RoverWorld.getEnergy("gold_rover"), 0);
        assertEquals("Scenario ended: All resources collected", endLabel().getText());

        start("drained");
        assertAct(false, "gold_rover", "scan(1)", "insufficient_energy(scan)");
        assertEquals("All agents are out of energy", RoverWorldModel.getOrCreate(null, null).endOfScenarioReason());
        assertEquals("Scenario ended: All agents are out of energy", endLabel().getText());
    }

    @Test
    public void checkConfigGivesTheRoversSettings() throws Exception {
        start("world");
        assertEquals(List.of("1", "2", "\"gold\""), checkConfig("gold_rover"));
        // capacity 5 and scan range 2 make more than 6: both are reset to 3.
        assertEquals(List.of("3", "3", "\"gold\""), checkConfig("big_rover"));
        assertArrayEquals(new int[] {5, 5}, RoverWorld.getMapSize());
        assertEquals("diamond", RoverWorld.getResourcePref("diamond_rover"));
    }

    private List<String> checkConfig(String agent) throws Exception {
        Unifier un = new Unifier();
        Term[] args = {new VarTerm("C"), new VarTerm("R"), new VarTerm("T")};
        assertTrue((Boolean) new check_config().execute(agentNamed(agent), un, args));
        return Arrays.stream(args).map(arg -> un.get((VarTerm) arg).toString()).collect(Collectors.toList());
    }

    /** The transition system of an agent of that name, as an internal action sees it. */
    static TransitionSystem agentNamed(String name) {
        return new TransitionSystem(null, null, null, new AgArch() {
            @Override
            public String getAgName() {
                return name;
            }
        });
    }

    @Test
    public void setupErrorsEndTheScenarioForTheAgents() throws Exception {
        // "crowded" allows 2 rovers; Rovers.mas2j has 3.
        start("crowded");
        assertTrue(percepts("gold_rover").contains("scenario_ended"));
        assertEquals(0.0, RoverWorld.getEnergy("gold_rover"), 0);
        assertEquals(0, RoverWorld.getMaxCapacity("gold_rover"));
        assertEquals(0, RoverWorld.getMaxScanRange("gold_rover"));
        assertEquals("None", RoverWorld.getResourcePref("gold_rover"));
        assertArrayEquals(new int[] {0, 0}, RoverWorld.getMapSize());
    }

    @Test
    public void windowDrawsTheWorldAndItsSummary() throws Exception {
        start("world");
        JFrame frame = frame();
        assertTrue(frame.isVisible());
        assertEquals("Rover World - Scenario world", frame.getTitle());
        Component grid = layoutPart(frame, BorderLayout.CENTER);
        int cell = Math.min(grid.getWidth(), grid.getHeight()) / 5;
        BufferedImage image = paint(grid);
        assertEquals(Color.DARK_GRAY.getRGB(), image.getRGB(2, 2 * cell + cell / 2));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(2 * cell + 1, 2 * cell + 1));
        assertEquals(Color.RED.getRGB(), image.getRGB(2 * cell + cell / 2, 2 * cell + cell / 2));
        assertEquals(new Color(255, 200, 0).getRGB(), image.getRGB(3 * cell + cell / 2, 2 * cell + cell / 2));
        int emptyTile = image.getRGB(cell + cell / 2, cell + cell / 2);

        assertAct(true, "gold_rover", "scan(2)", "resource_found(\"Obstacle\",1,-2,0)",
                "resource_found(\"Gold\",2,1,0)", "resource_found(\"Diamond\",1,0,1)");
        // The scan region of that step covers the empty tile at (1,1).
        assertNotEquals(emptyTile, paint(grid).getRGB(cell + cell / 2, cell + cell / 2));
        JTextArea summary = (JTextArea) ((JScrollPane) layoutPart(frame(), BorderLayout.EAST)).getViewport().getView();
        assertTrue(summary.getText(), summary.getText().contains("Gold:    0 of 2"));
    }

    private static BufferedImage paint(Component component) throws Exception {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> component.paint(image.getGraphics()));
        return image;
    }

    @Test
    public void exampleRoversStartedByJasonBringEverythingHome() throws Exception {
        // Jason starts the example agent, rover.asl, twice, with the world of start.mas2j.
        RunLocalMAS mas = new RunLocalMAS();
        mas.init(new String[] {"start.mas2j"});
        mas.create();
        mas.start();
        try {
            RoverWorldModel model = RoverWorldModel.getOrCreate(null, null);
            for (int i = 0; i < 120 && !model.endOfScenarioDetected(); i++)
                Thread.sleep(500);
            assertEquals("All resources collected", model.endOfScenarioReason());
            assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && f.getTitle().startsWith("MAS Console")));
            assertEquals("Scenario ended: All resources collected", endLabel().getText());
        } finally {
            mas.finish(0, false, 0);
        }
    }

    private static JFrame frame() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        return (JFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isDisplayable() && f.getTitle().startsWith("Rover World")).findFirst().get();
    }

    private static Component layoutPart(JFrame frame, String place) {
        return ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(place);
    }

    private static JLabel endLabel() throws Exception {
        return (JLabel) layoutPart(frame(), BorderLayout.SOUTH);
    }
}
