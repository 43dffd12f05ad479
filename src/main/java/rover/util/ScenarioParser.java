/*
 * Declares ScenarioParser as an empty class with no fields or methods.
 */
package rover.util;

public class ScenarioParser {

}
