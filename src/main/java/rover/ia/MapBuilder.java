package rover.ia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps each agent's movement log, one instance per agent name.
 */
public class MapBuilder {

    private static final HashMap<String, MapBuilder> instances = new HashMap<>();

    // The moves this agent has logged, as {x, y} displacements.
    private final List<int[]> movementLog = new ArrayList<>();

    // The first call for a name makes that agent's instance; later calls return it.
    public static synchronized MapBuilder getInstance(String agName) {
        return instances.computeIfAbsent(agName, name -> new MapBuilder());
    }

    public void clearMap() {
        movementLog.clear();
    }
}
