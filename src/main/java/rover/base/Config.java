/*
 * Mutable holder for one scenario's parsed settings: the map parser makes a fresh instance on each
 * grid build and fills it through the setters, and the getters return the stored array references
 * rather than copies.
 */
package rover.base;

/**
 * holds parsed config data for later use.
 * 
 * 
 * 
 */
public class Config {

	// fields
	private double startEnergy, energyAdjustments[], baseEnergy[], idleCost;
	private boolean launchInFullScreen;
	private String scenarioId;
	/**
	 * agLocs holds one {x, y} pair per agent; rsCount holds two unit totals, with index 0 for
	 * every non-gold type and index 1 for gold.
	 */
	private int agLocs[][], rsCount[];

	// rs count.
	public void setRsCount(int[] rsCount) {
		this.rsCount = rsCount;
	}

	// setters
	public void setStartEnergy(double startEnergy) {
		this.startEnergy = startEnergy;
	}

	public void setLaunchInFullScreen(boolean launchInFullScreen) {
		this.launchInFullScreen = launchInFullScreen;
	}

	/**
	 * Both energy arrays, adjustments and base, are ordered collect, deposit, move, scan.
	 */
	public void setEnergyAdjustments(double[] energyAdjustments) {
		this.energyAdjustments = energyAdjustments;
	}

	public void setBaseEnergy(double[] baseEnergy) {
		this.baseEnergy = baseEnergy;
	}

	public void setIdleCost(double idleCost) {
		this.idleCost = idleCost;
	}

	public void setScenarioId(String sId) {
		scenarioId = sId;
	}

	public void setAgLocs(int[][] agLocs) {
		this.agLocs = agLocs;
	}

	// getters
	public String getScenarioId() {
		return this.scenarioId;
	}

	public double getStartEnergy() {
		return startEnergy;
	}

	public boolean shouldLaunchInFullScreen() {
		return launchInFullScreen;
	}

	public double[] getEnergyAdjustments() {
		return energyAdjustments;
	}

	public double[] getBaseEnergy() {
		return baseEnergy;
	}

	public double getIdleCost() {
		return idleCost;
	}

	public int[][] getAgLocs() {
		return this.agLocs;
	}

	public int[] getRsCount() {
		return this.rsCount;
	}

}
