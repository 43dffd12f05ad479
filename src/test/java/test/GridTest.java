package test;

/**
 * Declares no fields or test methods.
 */
public class GridTest {

}
