package rover.base;

/**
 * A class used to wrap configuration information generated from enhanced scenarios.
 */
public class EnhancedConfig extends Config {

    /**
     * The configurable points.
     */
    private int configurablePoints;

    /**
     * Whether it is a maze map.
     */
    private boolean isMapInMazeMode;

    /**
     * The artefacts the agents can scan.
     */
    private String[] scannableArtefacts;

    /**
     * Whether the world wrap around in this scenario.
     */
    private boolean worldWraps;

    /**
     * Set configurable points.
     * @param points The configurable point number.
     */
    public void setConfigurablePoints(int points) {
        this.configurablePoints = points;
    }

    /**
     * Set whether it is a maze map.
     * @param mapIsMaze A flag of the maze map.
     */
    public void setIsMapMazeMode(boolean mapIsMaze){
        this.isMapInMazeMode = mapIsMaze;
    }

    /**
     * Set scannable artefacts.
     * @param artefacts The artefacts that can be scanned.
     */
    public void setScannableArtefacts(String[] artefacts){
        // The array is stored as given, not copied, so later changes to it by the caller change
        // what canScan reports.
        this.scannableArtefacts = artefacts;
    }

    /**
     * Set whether the world wraps around.
     * @param canWorldWrap A flag of wrap around.
     */
    public void setWorldWrap(boolean canWorldWrap){
        this.worldWraps = canWorldWrap;
    }


    /**
     * Names match case-insensitively. Returns false for an empty array. The array must be set
     * first, because iterating a null array throws NullPointerException.
     */
    public boolean canScan(String artefactInQuestion){
        for (String artefact : scannableArtefacts) {
            if (artefact.equalsIgnoreCase(artefactInQuestion)){
                return true;
            }
        }
        return false;
    }

    public boolean doesWorldWrap(){
        return this.worldWraps;
    }

    public int getConfigurablePoints(){
        return this.configurablePoints;
    }

    public boolean mazeModeIsEnabled(){
        return this.isMapInMazeMode;
    }

}
