package rover.jason_mods;

import jason.asSyntax.Structure;
import jason.environment.EnvironmentInfraTier;
import jason.environment.TimeSteppedEnvironment;
import jason.runtime.RuntimeServices;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Queue;

/**
 * Jason's time-stepped environment, where every agent acts once a step, plus composite actions:
 * an action that {@link #isComposite} accepts is split by {@link #getComposites} into parts that
 * run one a step, in order, through executeAction. The agent hears the outcome once: failure as
 * soon as a part fails (the rest are dropped), success after the last part.
 */
public class StepSynchedEnvironment extends TimeSteppedEnvironment {

	/** A composite action under way: the action the agent asked for and its parts still to run. */
	private static class Composite {
		final String agName;
		final Structure action;
		final Object infraData;
		final Queue<Structure> parts;

		Composite(String agName, Structure action, Object infraData, ArrayList<Structure> parts) {
			this.agName = agName;
			this.action = action;
			this.infraData = infraData;
			this.parts = new ArrayDeque<>(parts);
		}
	}

	// Composites whose last part succeeded and whose next part waits for the next step.
	private final LinkedHashMap<String, Composite> nextParts = new LinkedHashMap<>();

	protected boolean isComposite(String agName, Structure action) {
		return false;
	}

	protected ArrayList<Structure> getComposites(String agName, Structure action) {
		ArrayList<Structure> parts = new ArrayList<>();
		parts.add(action);
		return parts;
	}

	@Override
	public void scheduleAction(String agName, Structure action, Object infraData) {
		if (isComposite(agName, action)) {
			Composite composite = new Composite(agName, action, infraData, getComposites(agName, action));
			if (!composite.parts.isEmpty()) {
				super.scheduleAction(agName, composite.parts.poll(), composite);
				return;
			}
		}
		super.scheduleAction(agName, action, infraData);
	}

	// The next part of each composite is scheduled once the step that ran the previous one is over.
	// Like actionExecuted below, this runs inside the step, under TimeSteppedEnvironment's lock.
	@Override
	protected void stepStarted(int step) {
		ArrayList<Composite> due = new ArrayList<>(nextParts.values());
		nextParts.clear();
		for (Composite composite : due)
			super.scheduleAction(composite.agName, composite.parts.poll(), composite);
	}

	// The agent is told the outcome of a part only when it ends the composite.
	@Override
	public void setEnvironmentInfraTier(final EnvironmentInfraTier tier) {
		super.setEnvironmentInfraTier(new EnvironmentInfraTier() {
			public void informAgsEnvironmentChanged(String... agents) {
				tier.informAgsEnvironmentChanged(agents);
			}

			public RuntimeServices getRuntimeServices() {
				return tier.getRuntimeServices();
			}

			public boolean isRunning() {
				return tier.isRunning();
			}

			public void actionExecuted(String agName, Structure actTerm, boolean success, Object infraData) {
				if (!(infraData instanceof Composite)) {
					tier.actionExecuted(agName, actTerm, success, infraData);
					return;
				}
				Composite composite = (Composite) infraData;
				if (success && !composite.parts.isEmpty()) {
					nextParts.put(agName, composite);
				} else {
					tier.actionExecuted(agName, composite.action, success, composite.infraData);
				}
			}
		});
	}
}
